/*
 * Handles checkbox changes in one of three ways, picked by mode. Mode 0 sets every selection flag
 * in the BatchActivity's adapter, puts the header slots back to true, then refreshes the grid and
 * the selection count. Mode 1 saves the checked state as "isAutoSync" in shared preferences. Any
 * other mode stores a scope value of "2" or "1" and refetches store info from the StoreActivity.
 * The context must be the activity type its mode casts to.
 */
package app.batch;

import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;
import app.ui.ImageRecycler;

import android.content.Context;
import android.widget.CompoundButton;

import com.ralrelix.zalnetor.batch.BatchActivity;

public final class BatchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Context context;
    public final int mode;

    public BatchCheckListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                BatchActivity activity = (BatchActivity) context;
                BatchAdapter adapter = activity.adapter;
                for (int i = 0; i < adapter.selection.length; i++) {
                    adapter.selection[i] = isChecked;
                }

                // The loop above also overwrote the header slots, so they are restored to true,
                // matching resetSelection.
                adapter.selection[0] = true;
                adapter.selection[adapter.borrowedItems.size() + 1] = true;
                adapter.selection[adapter.borrowedItems.size() + 1 + adapter.purchasedItems.size() + 1] = true;

                adapter.notifyDataSetChanged();
                adapter.activity.updateSelectCount();
                break;
            }

            case 1: {
                // A mode argument of 0 is Context.MODE_PRIVATE.
                context.getSharedPreferences("asset_box_setting", 0).edit()
                        .putBoolean("isAutoSync", isChecked)
                        .apply();
                break;
            }

            default: {
                String scope = isChecked ? "2" : "1";

                StoreActivity storeActivity = (StoreActivity) context;
                ImageRecycler.putString(storeActivity, "SCOPE_VALUE", scope);
                // The static field is re-read from storage rather than assigned directly, so it
                // holds what was actually saved.
                ImageRecycler.scopeValue = ImageRecycler.getString(storeActivity, "SCOPE_VALUE");

                LibraryState.selectedUrl = storeActivity.navigationToolBar.getCurrentFocusCategoryItem().getPostCategory().getName();
                storeActivity.fetchStoreInfo();
                break;
            }
        }
    }
}
