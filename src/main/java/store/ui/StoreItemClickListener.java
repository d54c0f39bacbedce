/*
 * Handles item taps in three lists, picked by kind. Kind 0 is a StoreListController's library
 * drawer. Outside edit mode, a tap makes the entrance the default library, resets the category
 * state and closes the drawer; in edit mode it toggles the position in the adapter's selection and
 * swaps the edit button icon. Kind 1 is a StoreListDialog's entrance list: a tap flips the
 * entrance's loaded flag and saves it to the isSelected column of the Entrance table. Any other
 * kind tells a ReaderAudioPlayer to play the tapped position.
 */
package store.ui;

import app.store.ui.LibraryState;
import app.store.ui.PricedAsset;
import app.store.ui.StoreActivity;
import app.store.ui.StoreListDialog;

import app.sort.ItemComparator;
import app.ui.ImageRecycler;

import android.content.ContentValues;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.ralrelix.domain.DrmContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import database.DatabaseProvider;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public StoreItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                StoreListController panel = (StoreListController) this.target;
                if (!panel.editMode) {
                    ImageRecycler.putString(panel.context, "SCOPE_VALUE", "2");
                    LibraryState.defaultLibrary = panel.adapter.getEntrance(position);
                    LibraryState.categoryIndex = 0;
                    LibraryState.categoryList = null;
                    // Clearing selectedName stops StoreDrawerListener.onDrawerClosed from
                    // replacing this choice when the drawer closes.
                    LibraryState.selectedName = null;
                    panel.adapter.notifyDataSetChanged();
                    ((StoreActivity) panel.context).applyCurrentLibrary();
                    panel.drawer.closeDrawer(panel.drawerPanel);
                } else {
                    FavoriteAdapter adapter = panel.adapter;
                    // Entrances with state 1 cannot be selected, but the tap still refreshes the
                    // list. Selected positions are stored as Integers: a position is added if
                    // absent and removed if present, then the list is sorted again.
                    if (adapter.getEntrance(position).state != 1) {
                        ArrayList selectedPositions = adapter.selectedPositions;
                        if (!selectedPositions.contains(position)) {
                            selectedPositions.add(position);
                        } else {
                            // indexOf boxes the position and finds where it sits in the list,
                            // because calling remove with an int removes by index, not by value.
                            selectedPositions.remove(selectedPositions.indexOf(position));
                        }
                        Collections.sort(selectedPositions, new ItemComparator(8));
                    }
                    panel.adapter.notifyDataSetChanged();
                    panel.editButton.setImageResource(panel.adapter.selectedPositions.size() != 0
                            ? R.drawable.ll_edit_delete_library
                            : R.drawable.ll_edit_library);
                }
                return;
            case 1:
                StoreListDialog dialog = (StoreListDialog) this.target;
                View searchInput = dialog.searchInput;
                // Clearing focus and hiding the soft keyboard stop the search field from taking
                // input. Making it focusable in touch mode lets a later tap focus it again.
                searchInput.clearFocus();
                ((InputMethodManager) dialog.activity.getSystemService("input_method"))
                        .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(true);

                StoreListAdapter adapter = dialog.adapter;
                boolean loaded = ((PricedAsset) adapter.items.get(position)).asset.loaded;
                ((PricedAsset) adapter.items.get(position)).asset.loaded = !loaded;
                adapter.notifyDataSetChanged();

                List items = dialog.adapter.items;
                PricedAsset priced = items != null ? (PricedAsset) items.get(position) : null;
                String[] whereArgsEntry = new String[1];
                DrmContent asset = priced.asset;
                SQLiteDatabase database = DatabaseProvider.getDatabase();
                // Creating the table when it is absent means the update cannot fail on a fresh
                // database. The update matches the vendor primary key against the entrance's
                // drmKey.
                database.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
                whereArgsEntry[0] = asset.drmKey;
                boolean isSelected = asset.loaded;
                ContentValues values = new ContentValues();
                values.put("isSelected", isSelected);
                database.update("Entrance", values, "vendor=?", whereArgsEntry);
                // recentSearches tracks the keys of entrances that are now loaded: a key is added
                // on select and removed on deselect only if it is present.
                if (asset.loaded) {
                    dialog.recentSearches.add(asset.drmKey);
                } else if (dialog.recentSearches.contains(asset.drmKey)) {
                    dialog.recentSearches.remove(asset.drmKey);
                }
                return;
            default:
                ((app.pageview.ReaderAudioPlayer) this.target).playIndex(position);
        }
    }
}
