/*
 * Backs the reader's settings drawer. Its public fields hold the colour, font size, script and
 * font controls, and its methods bring those controls' images and clickability in line with the
 * current state. showFontPanel shows scrollView, hides fontLayout and writes the selected font's
 * name. The three update methods each redraw one button group from activity.getColorMode(),
 * fontSize or traditional. The constructor assigns none of these fields, so activity and the
 * buttons must be set before any method here runs.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.assetreader.R;

public class NewSettingDrawerLayout extends LinearLayout {

    public ImageButton whiteButton;
    public ImageButton brownButton;
    public ImageButton nightButton;

    public ImageButton fontSizePlusButton;
    public ImageButton fontSizeMinusButton;

    public ImageButton simplifiedButton;
    public ImageButton traditionalButton;

    public TextView fontNameText;
    public RelativeLayout fontLayout;
    public ScrollView scrollView;
    public RecyclerView fontList;
    public FontAdapter fontAdapter;

    public NewEpubActivity activity;

    /**
     * Starts at 110; updateFontSizeButtons treats 250 and above as the top of the range and 80 and
     * below as the bottom.
     */
    public int fontSize = 110;
    public SharedPreferences prefs;
    /**
     * true lights the traditional button and false the simplified one.
     */
    public boolean traditional = true;
    public boolean enabled = true;
    public String fontPrefKey;
    public PreferenceChangeHandler helper;
    public String tag;

    public NewSettingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showFontPanel() {
        scrollView.setVisibility(VISIBLE);
        int idx = 0;
        fontLayout.setVisibility(GONE);
        // Without fontNameText the panel is still switched, but the name lookup is skipped.
        if (fontNameText != null) {
            String[] fonts = activity.getResources().getStringArray(R.array.font_array);
            String[] fontIds = activity.getResources().getStringArray(R.array.font_array_id);
            SharedPreferences selectionPrefs =
                    activity.getSharedPreferences(com.bumptech.glide.d_2.k(184, ""),
                            Context.MODE_PRIVATE);
            String selectedId =
                    selectionPrefs.getString(fontPrefKey, com.bumptech.glide.d_2.k(-115,
                            ""));
            // Stops at the first id equal to the stored one, and that index also picks the display
            // name; e.g. a match at fontIds[2] shows fonts[2].
            while (idx < fontIds.length && !fontIds[idx].equals(selectedId)) {
                idx++;
            }
            fontNameText.setText(fonts[idx]);
        }
    }

    public final void updateColorButtons() {
        // Exactly one button gets its _on image; any mode that is neither BROWN nor WHITE lights
        // the night button.
        if (activity.getColorMode() == ColorMode.BROWN) {
            brownButton.setImageResource(R.drawable.epub_setting_brown_on);
            whiteButton.setImageResource(R.drawable.epub_setting_white);
            nightButton.setImageResource(R.drawable.epub_setting_night);
        } else if (activity.getColorMode() == ColorMode.WHITE) {
            brownButton.setImageResource(R.drawable.epub_setting_brown);
            whiteButton.setImageResource(R.drawable.epub_setting_white_on);
            nightButton.setImageResource(R.drawable.epub_setting_night);
        } else {
            brownButton.setImageResource(R.drawable.epub_setting_brown);
            whiteButton.setImageResource(R.drawable.epub_setting_white);
            nightButton.setImageResource(R.drawable.epub_setting_night_on);
        }
    }

    public final void updateFontSizeButtons() {
        // Both buttons are re-enabled first so that a size moved back inside the range restores
        // them; e.g. 250 disables only plus, 80 only minus, and 110 leaves both active.
        fontSizePlusButton.setClickable(true);
        fontSizeMinusButton.setClickable(true);
        fontSizePlusButton.setImageResource(R.drawable.epub_setting_fontsize_plus);
        fontSizeMinusButton.setImageResource(R.drawable.epub_setting_fontsize_minus);

        if (250 <= fontSize) {
            fontSizePlusButton.setClickable(false);
            fontSizePlusButton.setImageResource(R.drawable.epub_setting_fontsize_plus_off);
        }

        if (80 >= fontSize) {
            fontSizeMinusButton.setClickable(false);
            fontSizeMinusButton.setImageResource(R.drawable.epub_setting_fontsize_minus_off);
        }
    }

    public final void updateFontStyleButtons() {
        // Resets both buttons, then disables the one for the active script so the current choice
        // can't be tapped again; the two checks are complementary, so exactly one button ends
        // disabled.
        simplifiedButton.setClickable(true);
        traditionalButton.setClickable(true);
        simplifiedButton.setImageResource(R.drawable.epub_setting_simplified);
        traditionalButton.setImageResource(R.drawable.epub_setting_traditional);

        if (!traditional) {
            simplifiedButton.setClickable(false);
            simplifiedButton.setImageResource(R.drawable.epub_setting_simplified_on);
        }

        if (traditional) {
            traditionalButton.setClickable(false);
            traditionalButton.setImageResource(R.drawable.epub_setting_traditional_on);
        }
    }
}
