/*
 * Handles the library drawer's toolbar buttons for a StoreListController, with the behaviour
 * picked by kind. Kind 0 toggles edit mode. Kind 1 deletes the selected entrances unless one of
 * them is still registered. Kind 2 opens the add-library dialog fragment, or shows a wait alert
 * when LibraryState.pendingFlag is set. Any other kind forwards the click to the edit area.
 */
package store.ui;

import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;
import app.store.ui.StoreListDialog;

import app.zalnetor.ui.ActionDialogListener;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import java.util.ArrayList;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final StoreListController panel;

    public StoreToolbarClickListener(StoreListController panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                StoreListController panel = this.panel;
                // XOR with true flips the flag, and setEditMode then applies it to the views and
                // adapter.
                panel.editMode ^= true;
                panel.getClass();
                panel.setEditMode(panel.editMode);
                return;
            case 1:
                panel = this.panel;
                FavoriteAdapter adapter = panel.adapter;
                int i = 0;
                // Delete only when none of the selected entrances is still logged in
                while (true) {
                    ArrayList selectedPositions = adapter.selectedPositions;
                    if (i >= selectedPositions.size()) {
                        StoreListController.deleteSelected(panel);
                        break;
                    }
                    DrmContent item = adapter.getEntrance((Integer) selectedPositions.get(i));
                    if (EntranceRegistry.getInstance().findById(item.drmKey) == null) {
                        i++;
                    } else {
                        Context context = panel.context;
                        // The alert is skipped when the context is null or the activity is
                        // finishing, so no dialog is attached to an activity that is going away.
                        if (context != null && !((StoreActivity) context).isFinishing()) {
                            new AlertDialog.Builder(panel.context)
                                    .setTitle(R.string.common_alert)
                                    .setMessage(panel.context.getString(R.string.lib_list_help_logout))
                                    .setPositiveButton(R.string.lib_list_logout, new ActionDialogListener(this, 6))
                                    .setNegativeButton(R.string.common_cancel, null)
                                    .show();
                        }
                        break;
                    }
                }
                // The plain edit icon is restored whichever branch ran, even when the alert was
                // shown and nothing was deleted.
                panel.editButton.setImageResource(R.drawable.ll_edit_library);
                return;
            case 2:
                if (LibraryState.pendingFlag) {
                    panel = this.panel;
                    Context context = panel.context;
                    if (context != null && !((StoreActivity) context).isFinishing()) {
                        new AlertDialog.Builder(panel.context)
                                .setTitle(R.string.common_wait)
                                .setMessage(panel.context.getString(R.string.store_update_library_list))
                                .setPositiveButton(R.string.common_confirm, null)
                                .show();
                    }
                } else {
                    panel = this.panel;
                    panel.storeDao.loadEntrances(AppConfig.language);
                    ArrayList entrances = panel.storeDao.loadEntrances(AppConfig.language);
                    // The dialog opens only when the store DAO returns at least one entrance for
                    // AppConfig.language.
                    if (entrances.size() != 0) {
                        StoreActivity storeActivity = (StoreActivity) panel.context;
                        storeActivity.showLoading();
                        FragmentTransaction transaction = storeActivity.getFragmentManager().beginTransaction();
                        // Any existing fragment tagged ADD_STORE_DIALOG_FRAGMENT is removed in the
                        // same transaction, so only one copy is ever added.
                        Fragment fragment = storeActivity.getFragmentManager().findFragmentByTag("ADD_STORE_DIALOG_FRAGMENT");
                        if (fragment != null) {
                            transaction.remove(fragment);
                        }
                        transaction.addToBackStack(null);
                        storeActivity.swipeBackHelper = new StoreListDialog();
                        int width = (int) storeActivity.getResources().getDimension(R.dimen.store_entrance_list_width);
                        int height = (int) storeActivity.getResources().getDimension(R.dimen.store_entrance_list_height);
                        // When the width dimension resolves to 0, the dialog uses the drawer
                        // layout's current width and height instead. Both sizes are truncated to
                        // int pixels.
                        if (width == 0) {
                            width = storeActivity.drawerLayout.getWidth();
                            height = storeActivity.drawerLayout.getHeight();
                        }
                        StoreListDialog dialog = storeActivity.swipeBackHelper;
                        dialog.width = width;
                        dialog.height = height;
                        transaction.add(dialog, "ADD_STORE_DIALOG_FRAGMENT");
                        // The commit is skipped while the activity is finishing, even though
                        // showLoading has already run and swipeBackHelper already holds the new
                        // dialog.
                        if (!storeActivity.isFinishing()) {
                            transaction.commit();
                        }
                    }
                }
                return;
            default:
                this.panel.editArea.performClick();
        }
    }
}
