/*
 * Works with the tags of books from a second library, "ralrelix", whose books are saved with start
 * and expiry 0. One test tags a book from its menu with the first of three default tags, renames
 * that tag, untags and tags again, and then filters the purchased tab by it. The other test
 * rebinds one edit field to a second position and checks that each edit lands only in tagNames at
 * its own position.
 */
package app.zalnetor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DomainConfig;
import com.ralrelix.zalnetor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Tags of purchased books: the default tags, tagging a book from its menu, renaming, untagging, the tag filter. */
@RunWith(RobolectricTestRunner.class)
public class TagMenuDialogTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        // Adds the second library and its user next to demo; every book in these tests belongs to
        // it.
        ShelfFixture.library("ralrelix", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tagRenameUntagAndFilterByTag() {
        String poems = ShelfFixture.book("ralrelix", "p1", "Poems", "application/epub+zip", 0, 0);
        ShelfFixture.book("ralrelix", "p2", "Maps", "application/epub+zip", 0, 0);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        List<DomainConfig> tags = new SyncDatabase(20).findTags("ralrelix", ShelfFixture.USER);
        // Three tags exist once the shelf has opened, and the tag menu lists them in this order.
        assertEquals(3, tags.size());

        Asset book = new SyncDatabase(4).findAsset(poems, null);
        shelf.showMenuDialog(book);
        ShadowLooper.idleMainLooper();
        View tagAction = shelf.menuDialog.rootView.findViewById(R.id.asset_box_tag_layout);
        assertEquals(View.VISIBLE, tagAction.getVisibility());
        tagAction.performClick();
        ShadowLooper.idleMainLooper();
        TagMenuDialog tagMenu = shelf.assetMenuFragment;
        assertEquals(Arrays.asList("Favourite", "To read", "Study"), texts(tagMenu.recyclerView, R.id.asset_box_add_tag_text));

        // Tag the book with the first tag.
        tagMenu.recyclerView.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a row toggles that tag on the book, so the first tag gives active id "1" for p1.
        assertEquals(Arrays.asList("1"), new SyncDatabase(6).findActiveTagIds("ralrelix", ShelfFixture.USER, "p1"));

        // Rename it.
        tagMenu.editButton.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) tagMenu.recyclerView.getChildAt(0).findViewById(R.id.asset_box_add_tag_edit)).setText("Poetry");
        tagMenu.backButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Poetry", texts(tagMenu.recyclerView, R.id.asset_box_add_tag_text).get(0));
        assertEquals("Poetry", ((DomainConfig) new SyncDatabase(20).findTags("ralrelix", ShelfFixture.USER).get(0)).secret);

        // Untag, then tag again.
        tagMenu.recyclerView.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new SyncDatabase(6).findActiveTagIds("ralrelix", ShelfFixture.USER, "p1").isEmpty());
        tagMenu.recyclerView.getChildAt(0).performClick();
        tagMenu.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        // The purchased tab's filter offers the tag in use; choosing it leaves the tagged book.
        shelf.onClickPurchasedTab(null);
        ShadowLooper.idleMainLooper();
        // Both ralrelix books are on the purchased tab before any filter.
        assertEquals(2, shelf.adapterAt(shelf.purchasedIndex).getItemCount());
        // The filter opens for currentTabIndex, so it is set to the purchased tab first.
        shelf.currentTabIndex = shelf.purchasedIndex;
        shelf.onClickFilter(null);
        ShadowLooper.idleMainLooper();
        // The renamed tag is at filter row 1, and choosing it leaves only the tagged book.
        View tagRow = shelf.filterRecyclerView.getChildAt(1);
        assertEquals("Poetry", ((TextView) tagRow.findViewById(R.id.asset_box_filter_text)).getText().toString());
        tagRow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shelf.adapterAt(shelf.purchasedIndex).getItemCount());
        assertEquals("Poems", shelf.adapterAt(shelf.purchasedIndex).getAsset(0).getTitle());
    }

    @Test
    public void aRecycledTagFieldWritesOnlyTheNameOfItsNewPosition() {
        String poems = ShelfFixture.book("ralrelix", "p1", "Poems", "application/epub+zip", 0, 0);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        shelf.showMenuDialog(new SyncDatabase(4).findAsset(poems, null));
        ShadowLooper.idleMainLooper();
        shelf.menuDialog.rootView.findViewById(R.id.asset_box_tag_layout).performClick();
        ShadowLooper.idleMainLooper();
        TagMenuDialog tagMenu = shelf.assetMenuFragment;
        tagMenu.editButton.performClick();
        ShadowLooper.idleMainLooper();
        EditTagAdapter adapter = tagMenu.editAdapter;

        // One field bound to the first tag and renamed, then recycled for the second, as a scrolling list does.
        EditTagViewHolder holder = (EditTagViewHolder) adapter.onCreateViewHolder(tagMenu.recyclerView, 0);
        // Binding to position 0 and then to 1 copies what a scrolling list does with one recycled
        // holder.
        adapter.onBindViewHolder(holder, 0);
        holder.editText.setText("Poetry");
        adapter.onBindViewHolder(holder, 1);
        // The second tag has no name yet: the field shows its hint, not the first tag's text.
        assertEquals("", holder.editText.getText().toString());
        holder.editText.setText("Novels");

        // Each edit is stored only at the position bound when it was typed. The third tag was
        // never edited and stays null.
        assertEquals(Arrays.asList("Poetry", "Novels", null), adapter.tagNames);
    }

    /**
     * Reads the given TextView from each laid-out row, in order.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
