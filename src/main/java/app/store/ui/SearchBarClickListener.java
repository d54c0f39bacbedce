/*
 * Handles clicks from SearchBar, with mode selecting the action. 0 expands the search view, and 1
 * toggles the advanced filter popup below the activity's filter button. 2 forwards to
 * onSearchBarButtonClick, and any other value calls onSearchBtnClick with null. The activity is
 * reached through the bar's activityRef, and mode 1 does nothing when that reference is empty.
 */
package app.store.ui;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.IoUtils;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.r00.storeassetract.SearchBar;

public final class SearchBarClickListener implements View.OnClickListener {
    public final SearchBar searchBar;
    public final int mode;

    public SearchBarClickListener(SearchBar searchBar, int mode) {
        this.mode = mode;
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View oclick) {
        switch (mode) {
            case 2:
                ((StoreActivity) this.searchBar.activityRef.get()).onSearchBarButtonClick();
                return;
            case 1:
                SearchBar bar = this.searchBar;
                if (bar.activityRef.get() != null) {
                    StoreActivity activity = (StoreActivity) bar.activityRef.get();
                    // The popup is built once and cached on the activity as categoryUpdater, and
                    // later clicks reuse it.
                    if (activity.categoryUpdater == null) {
                        activity.categoryUpdater = new SyncPopup();
                        SyncPopup popup = activity.categoryUpdater;
                        popup.preferences = "";
                        popup.context =  activity;
                        View inflate = LayoutInflater.from(activity).inflate(R.layout.advanced_search_popup_window, null);
                        popup.setContentView(inflate);
                        RelativeLayout allLayout = (RelativeLayout) inflate.findViewById(R.id.filterAllLayout);
                        RelativeLayout epubLayout = (RelativeLayout) inflate.findViewById(R.id.filterEpubLayout);
                        RelativeLayout pdfLayout = (RelativeLayout) inflate.findViewById(R.id.filterPdfLayout);
                        popup.imageView = (ImageView) inflate.findViewById(R.id.filterAllView);
                        popup.titleView = (ImageView) inflate.findViewById(R.id.filterEpubView);
                        popup.timerCheckBox = (ImageView) inflate.findViewById(R.id.filterPdfView);
                        TextView doneTxtView = (TextView) inflate.findViewById(R.id.filterDoneView);
                        // The three filter rows and the done label share one listener class, told
                        // apart by index 0 to 3.
                        allLayout.setOnClickListener(new SyncPopupClickListener(popup,0));
                        epubLayout.setOnClickListener(new SyncPopupClickListener(popup,1));
                        pdfLayout.setOnClickListener(new SyncPopupClickListener(popup,2));
                        doneTxtView.setOnClickListener(new SyncPopupClickListener(popup,3));
                        activity.categoryUpdater.setOutsideTouchable(true);
                        activity.categoryUpdater.setFocusable(true);
                        activity.categoryUpdater.setWidth(IoUtils.dpToPx(220));
                        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
                        // content.
                        activity.categoryUpdater.setHeight(-2);
                        // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE.
                        activity.categoryUpdater.setSoftInputMode(16);
                        activity.categoryUpdater.setBackgroundDrawable(ContextCompat.getDrawable(activity,R.color.transparent));
                    }
                    // A click while the popup is showing dismisses it, which makes the button a
                    // toggle.
                    if (activity.categoryUpdater.isShowing()) {
                        activity.categoryUpdater.dismiss();
                        return;
                    }
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Drops 15 dp below the button; at density 2.0 that is 30 px.
                    int dropDownOffset = (int) (15.0f * displayMetrics.density);
                    activity.categoryUpdater.showAsDropDown(activity.filterButton,0,dropDownOffset);
                    return;
                }
                return;
            case 0:
                SearchBar owner = this.searchBar;
                // isInEditMode is true only inside a layout editor, so on a device this branch
                // always expands the view.
                if (!owner.searchView.isInEditMode()) {
                    owner.searchView.onActionViewExpanded();
                    return;
                }
                return;
            default:
                ((StoreActivity) this.searchBar.activityRef.get()).onSearchBtnClick(null);
        }
    }
}
