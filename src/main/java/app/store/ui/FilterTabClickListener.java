/*
 * Handles clicks in the store list dialog, with position selecting the action. 0 dismisses the
 * dialog, and 1 selects a type tab. 2 and 3 expand and collapse the search field with a slide of
 * the search icon. 4 and any other value dim the tab strip and open the region popup. Every action
 * reads and writes fields on the shared StoreListDialog, where dirty records whether the icon is
 * currently slid over.
 */
package app.store.ui;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import tw.com.jaltetix.r00.storeassetract.R;

public final class FilterTabClickListener implements View.OnClickListener {
    public final StoreListDialog dialog;
    public final int position;

    public FilterTabClickListener(StoreListDialog dialog, int position) {
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (position) {
            case 4:
                StoreListDialog maskDialog = this.dialog;
                maskDialog.typeScrollView.setAlpha(0.3f);
                maskDialog.maskView.setVisibility(View.VISIBLE);
                maskDialog.maskView.bringToFront();
                StoreListDialog.showRegionPopup(maskDialog);
                return;
            case 3:
                StoreListDialog clearDialog = this.dialog;
                clearDialog.searchInput.getText().clear();
                clearDialog.typeScrollView.setVisibility(View.VISIBLE);
                clearDialog.refreshList(false);
                if (clearDialog.dirty) {
                    // Slides the icon back from displayLimit to 0 and clears dirty, so only an
                    // expanded search is collapsed.
                    TranslateAnimation translateAnimation = new TranslateAnimation((float) clearDialog.displayLimit, 0.0f, 0.0f, 0.0f);
                    translateAnimation.setDuration(200);
                    translateAnimation.setAnimationListener(new FocusAnimationListener(clearDialog,1));
                    clearDialog.searchIcon.startAnimation(translateAnimation);
                    clearDialog.dirty = false;
                    return;
                }
                return;
            case 2:
                StoreListDialog focusDialog = this.dialog;
                focusDialog.typeScrollView.setVisibility(View.GONE);
                if (!focusDialog.dirty) {
                    // The shift is half the input width left after two icon widths. For example, a
                    // 600 px input with a 50 px icon gives (600 - 100) / 2 = 250.
                    focusDialog.displayLimit = (focusDialog.searchInput.getWidth() - focusDialog.searchIcon.getWidth() * 2) / 2;
                    if (!focusDialog.dirty) {
                        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) focusDialog.displayLimit, 0.0f, 0.0f);
                        translateAnimation.setDuration(200);
                        translateAnimation.setAnimationListener(new FocusAnimationListener(focusDialog,0));
                        focusDialog.searchIcon.startAnimation(translateAnimation);
                        focusDialog.dirty = true;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // The tab's tag holds the type key used to filter the list.
                String charSequence = view.getTag().toString();
                StoreListDialog tabDialog = this.dialog;
                tabDialog.selectedType = charSequence;
                tabDialog.refreshList(false);
                int childCount = tabDialog.typeTabsLayout.getChildCount();
                // Every text tab is reset to the normal colour with no background before the
                // clicked one gets the focus colour and underline.
                for (int i = 0; i < childCount; i++) {
                    if (tabDialog.typeTabsLayout.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) tabDialog.typeTabsLayout.getChildAt(i);
                        textView.setTextColor(tabDialog.normalColor);
                        textView.setBackgroundColor(0);
                    }
                }
                ((TextView) view).setTextColor(tabDialog.focusColor);
                view.setBackgroundResource(R.drawable.border_bottom);
                int indexOf = tabDialog.typeTabsLayout.indexOfChild(view);
                int width = view.getWidth();
                HorizontalScrollView horizontalScrollView = tabDialog.typeScrollView;
                // Aims to centre the tab by counting indexOf / 2 tab widths, floored at 0. For
                // example, width 100, index 6 and centerX 200 give 50 + 300 - 200 = 150.
                int screenCenter = ((width / 2) + ((indexOf / 2) * width)) - tabDialog.centerX;
                if (width / 2 + (indexOf / 2) * width < tabDialog.centerX) {
                    screenCenter = 0;
                }
                horizontalScrollView.smoothScrollTo(screenCenter, 0);
                return;
            case 0:
                this.dialog.dismiss();
                return;
            default:
                StoreListDialog defaultDialog = this.dialog;
                defaultDialog.typeScrollView.setAlpha(0.3f);
                defaultDialog.maskView.setVisibility(View.VISIBLE);
                defaultDialog.maskView.bringToFront();
                StoreListDialog.showRegionPopup(defaultDialog);
        }
    }
}
