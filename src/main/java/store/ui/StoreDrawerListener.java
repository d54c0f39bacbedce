/*
 * Reacts to the library drawer opening and closing for a StoreListController. On close, a vendor
 * key left in LibraryState.selectedName is looked up among the adapter's entrances. If it is
 * found, it becomes the default library, the category state is reset and the StoreActivity is
 * asked to apply it. The pending name is cleared whenever one was set. On the first opening of the
 * drawer panel, a one-shot preference flag lets a tooltip appear over the edit area. The context
 * is cast to Activity and StoreActivity, so it must be the store activity.
 */
package store.ui;

import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;

import com.getkeepsafe.taptargetview.TapTargetView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralrelix.domain.DrmContent;

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreDrawerListener implements DrawerLayout.DrawerListener {
    public final StoreListController panel;
    public final Context context;

    public StoreDrawerListener(StoreListController panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public final void onDrawerSlide(View view, float offset) {}

    @Override
    public final void onDrawerClosed(View view) {
        // Nothing happens unless a name was queued. The first entrance whose drmKey equals that
        // name wins, and a name with no match leaves the current library unchanged.
        if (LibraryState.selectedName != null) {
            StoreListController panel = this.panel;
            FavoriteAdapter adapter = panel.adapter;
            DrmContent match = null;
            for (DrmContent item : (List<DrmContent>) adapter.items) {
                if (item.drmKey.equals(LibraryState.selectedName)) {
                    match = item;
                    break;
                }
            }
            if (match != null) {
                LibraryState.defaultLibrary = match;
                LibraryState.categoryIndex = 0;
                LibraryState.categoryList = null;
                panel.adapter.notifyDataSetChanged();
                ((StoreActivity) this.context).applyCurrentLibrary();
            }
            LibraryState.selectedName = null;
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        StoreListController panel = this.panel;
        // Only the panel's own drawer view triggers the hint; other drawer views are ignored.
        if (view == panel.drawerPanel) {
            Context context = this.context;
            // Show the "add library" hint only the first time the list is opened
            SharedPreferences prefs = context.getSharedPreferences("FIRST_TIME", 0);
            if (!prefs.getBoolean("OPEN_LIBRARY_LIST", false)) {
                // The flag is stored before the tooltip is shown, so every later opening skips the
                // hint no matter how this tooltip is dismissed.
                prefs.edit().putBoolean("OPEN_LIBRARY_LIST", true).apply();
                TapTargetView.showFor((Activity) context,
                        StoreActivity.createTooltip(panel.editArea,
                                context.getString(R.string.hint_add_library_title)),
                        new DelayedDismissAction(this, 0));
            }
        }
    }

    @Override
    public final void onDrawerStateChanged(int state) {}
}
