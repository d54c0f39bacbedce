/*
 * Holds the views, adapter and database handles behind the library drawer and carries out its list
 * operations. queryEntrances reads the enabled entrances for the current language from the
 * Entrance and MultiEntrance tables, and reloadList passes them to the FavoriteAdapter.
 * setEditMode keeps the button text, edit icon, header and adapter in step. deleteSelected clears
 * isSelected for each selected entrance, drops it from the list and from EntranceRegistry, then
 * leaves edit mode. No constructor here assigns the fields, so they are set from outside before
 * use.
 */
package store.ui;

import app.storage.SyncDatabase;
import app.store.ui.LibraryState;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import tw.com.jaltetix.r00.store.StoreDrawerLayout;
import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreListController {
    public RelativeLayout drawerPanel;
    public RelativeLayout editArea;
    public RelativeLayout bottomBar;
    public SyncDatabase entranceDao;
    public SyncDatabase storeDao;
    public boolean editMode;
    public FavoriteAdapter adapter;
    public StoreDrawerLayout drawer;
    public ListView listView;
    public Button actionButton;
    public ImageButton editButton;
    public TextView headerText;
    public Context context;

    public static void deleteSelected(StoreListController panel) {
        FavoriteAdapter adapter = panel.adapter;
        // When an entrance being removed is the current default library, adapter.dirty is set so
        // the first remaining entrance can be reselected afterwards.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            int intValue = ((Integer) adapter.selectedPositions.get(i)).intValue();
            DrmContent item = adapter.getEntrance(intValue);
            if (item.drmKey.equals(LibraryState.defaultLibrary.drmKey)) {
                adapter.dirty = true;
            }
            // Saving isSelected as false takes the entrance out of the user-selected rows that
            // queryEntrances reads.
            item.loaded = false;
            String[] whereArgs = new String[]{item.drmKey};
            SyncDatabase entranceDao = adapter.entranceDao;
            entranceDao.getClass();
            ContentValues values = new ContentValues();
            values.put("isSelected", Boolean.valueOf(false));
            entranceDao.db.update("Entrance", values, "vendor=?", whereArgs);
            adapter.items.remove(intValue);
            // An entrance still registered in EntranceRegistry is unregistered as well.
            if (EntranceRegistry.getInstance().findById(item.drmKey) != null) {
                EntranceRegistry.getInstance().unregister(EntranceRegistry.getInstance().findById(item.drmKey));
            }
        }
        adapter.selectedPositions.clear();
        panel.adapter.notifyDataSetChanged();
        boolean dirty = panel.adapter.dirty;
        panel.editMode = false;
        panel.setEditMode(false);
        // The current library was removed: select the first remaining one
        if (dirty && panel.adapter.items.size() > 0) {
            AdapterView listView = panel.listView;
            // performItemClick calls whatever item click listener the list has, with position 0
            // and id 0, so reselection takes the same path as a user tap.
            View view = panel.adapter.getView(0, null, null);
            panel.adapter.getClass();
            listView.performItemClick(view, 0, 0L);
        }
    }

    public final void setEditMode(boolean editMode) {
        Button button = this.actionButton;
        Context context = this.context;
        // In edit mode, the action button reads Cancel, the edit button is shown (visibility 0,
        // VISIBLE) and the header is hidden (8, GONE). Leaving edit mode restores the edit label,
        // reverses both visibilities and drops any selection.
        int textRes = editMode ? R.string.common_cancel : R.string.lib_list_edit_library_btn_text;
        button.setText(context.getString(textRes));
        ImageButton editButton = this.editButton;
        int visibility = editMode ? 0 : 8;
        editButton.setVisibility(visibility);
        FavoriteAdapter adapter = this.adapter;
        adapter.editMode = editMode;
        if (!editMode) {
            adapter.selectedPositions.clear();
        }
        this.adapter.notifyDataSetChanged();
        TextView headerText = this.headerText;
        int visibility2 = !editMode ? 0 : 8;
        headerText.setVisibility(visibility2);
    }

    public void onClickStoreListBtn(View view) {
        StoreDrawerLayout drawer = this.drawer;
        RelativeLayout drawerPanel = this.drawerPanel;
        if (!drawer.isDrawerOpen(drawerPanel)) {
            drawer.openDrawer(drawerPanel);
        }
    }

    // Pinned entrances that are not selected come first, then the user-selected ones
    public final ArrayList queryEntrances() {
        ArrayList result = new ArrayList();
        SyncDatabase dao = this.entranceDao;
        String language = AppConfig.language;
        ArrayList defaults = new ArrayList();
        Cursor cursor = null;
        try {
            // The first query returns enabled entrances (disable = 0) in AppConfig.language that
            // are pinned by default (defaultPin = 1) but not selected, read in cursor order.
            cursor = dao.db.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor = MultiEntrance.vendor and Entrance.disable=? and MultiEntrance.language=? and Entrance.isSelected=? and Entrance.defaultPin=?",
                    new String[]{"0", language, "0", "1"});
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    defaults.add(SyncDatabase.entranceFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Each cursor is closed in finally even if the query or the row mapping throws, and
            // releaseMemory runs after each read.
            SQLiteDatabase.releaseMemory();
        }
        SyncDatabase dao2 = this.entranceDao;
        String language2 = AppConfig.language;
        ArrayList selected = new ArrayList();
        Cursor cursor2 = null;
        try {
            // The second query returns enabled entrances in the current language with isSelected =
            // 1, whatever their defaultPin.
            cursor2 = dao2.db.rawQuery("SELECT * FROM Entrance INNER JOIN MultiEntrance ON Entrance.vendor = MultiEntrance.vendor and Entrance.disable=? and MultiEntrance.language=? and Entrance.isSelected=?",
                    new String[]{"0", language2, "1"});
            if (cursor2.moveToFirst()) {
                int count = cursor2.getCount();
                for (int i = 0; i < count; i++) {
                    selected.add(SyncDatabase.entranceFromCursor(cursor2));
                    cursor2.moveToNext();
                }
            }
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        // For example, pinned rows A and B plus selected row C give [A, B, C]. An entrance that is
        // both pinned and selected appears only once, in the second group, because the first query
        // requires isSelected = 0.
        result.addAll(defaults);
        result.addAll(selected);
        return result;
    }

    /**
     * Linear search by drmKey that returns the first match, or null.
     */
    public final DrmContent findByVendor(String vendor) {
        FavoriteAdapter adapter = this.adapter;
        for (int i = 0; i < adapter.items.size(); i++) {
            DrmContent item = (DrmContent) adapter.items.get(i);
            if (item.drmKey.equals(vendor)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares host against the host parsed from each entrance's contentId and returns the first
     * matching index, or -1 when none matches.
     */
    public final int indexOfHost(String host) {
        List items = this.adapter.items;
        for (int i = 0,
                size = items.size(); i < size; i++) {
            if (Uri.parse(((DrmContent) items.get(i)).contentId).getHost().equals(host)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads both groups from the database again and hands the result to the adapter through
     * updateItems.
     */
    public final void reloadList() {
        ArrayList entrances = queryEntrances();
        this.adapter.updateItems(entrances);
        this.adapter.notifyDataSetChanged();
    }
}
