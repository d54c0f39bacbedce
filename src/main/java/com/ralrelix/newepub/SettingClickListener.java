/*
 * Performs one settings action picked by action code. Codes 0, 7 and any other value set night,
 * brown and white colour modes. 1 shows the font panel, 2 swaps the scroll view for the font
 * layout, 3 and 4 turn traditional display off and on, and 5 and 6 change font size. Each change
 * updates the drawer's buttons before it is pushed to the activity.
 */
package com.ralrelix.newepub;

import android.view.View;

public final class SettingClickListener implements View.OnClickListener
{
    public final NewSettingDrawerLayout drawer;
    public final int action;

    public SettingClickListener(NewSettingDrawerLayout newSettingDrawerLayout, int action)
    {
        this.action = action;
        this.drawer = newSettingDrawerLayout;
    }

    @Override
    public final void onClick(View view)
    {
        switch (action)
        {
            case 0:
                drawer.activity.setColorMode(ColorMode.NIGHT);
                drawer.updateColorButtons();
                break;
            case 1:
                drawer.showFontPanel();
                break;
            case 2:
                drawer.scrollView.setVisibility(View.GONE);
                drawer.fontLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                drawer.traditional = false;
                drawer.updateFontStyleButtons();
                drawer.activity.setDisplayLanguageTraditional(drawer.traditional);
                break;
            case 4:
                drawer.traditional = true;
                drawer.updateFontStyleButtons();
                drawer.activity.setDisplayLanguageTraditional(drawer.traditional);
                break;
            case 5:
                // Steps are 10 each way, so 100 becomes 90 here and 110 under action 6; no limit
                // is checked in this method.
                drawer.fontSize = drawer.fontSize - 10;
                drawer.updateFontSizeButtons();
                drawer.activity.setTextSize(drawer.fontSize);
                break;
            case 6:
                drawer.fontSize = drawer.fontSize + 10;
                drawer.updateFontSizeButtons();
                drawer.activity.setTextSize(drawer.fontSize);
                break;
            case 7:
                drawer.activity.setColorMode(ColorMode.BROWN);
                drawer.updateColorButtons();
                break;
            // Every code not handled above, for example 8, selects white.
            default:
                drawer.activity.setColorMode(ColorMode.WHITE);
                drawer.updateColorButtons();
        }
    }
}
