/*
 * Opens the shelf with two borrowed books of different formats, then chooses Epub in the filter
 * drawer. It checks that the shelf narrows to the EPUB book, that the choice is stored under its
 * label in the FILTER_FORMAT preferences and marked on its row, and that a newly opened shelf
 * starts already narrowed.
 */
package app.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The shelf's filter panel: a format chosen there narrows the shelf and stays chosen for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFilterTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        // A new database with library demo and logged-in user u1, pointed at this test's server.
        ShelfFixture.loggedIn(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formatFilterNarrowsTheShelfAndIsSaved() {
        // Times are in seconds. Both loans began five days ago and end in ten, so the books differ
        // only in mimetype.
        long now = System.currentTimeMillis() / 1000L;
        ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 86400 * 5, now + 86400 * 10);
        ShelfFixture.borrowed("a2", "River Maps", "application/phej+zip", now - 86400 * 5, now + 86400 * 10);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        assertEquals(2, shelf.adapterAt(0).getItemCount());

        shelf.findViewById(R.id.asset_filter).performClick();
        // Lets the work posted by the click run before the panel is checked.
        ShadowLooper.idleMainLooper();
        // The drawer slides in only as frames are drawn; its filter panel is the one shown.
        assertEquals(View.VISIBLE, shelf.filterPanel.getVisibility());
        filterRow(shelf.filterRecyclerView, "Epub").performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, shelf.adapterAt(0).getItemCount());
        assertEquals("The Quiet River", shelf.adapterAt(0).getAsset(0).getTitle());
        // The preference key is the row's label, the same "Epub" that was clicked.
        assertTrue(shelf.getSharedPreferences("FILTER_FORMAT", 0).getBoolean("Epub", false));
        assertEquals(View.VISIBLE, filterRow(shelf.filterRecyclerView, "Epub").findViewById(R.id.asset_box_filter_select_img).getVisibility());

        // A second activity has only the saved preference to go on, so one book here shows the
        // choice outlived the first shelf.
        StoreZalneTorActivity again = ShelfFixture.openShelf();
        assertEquals(1, again.adapterAt(0).getItemCount());
    }

    /**
     * Looks only at the rows the RecyclerView has laid out, comparing each label with
     * contentEquals. It fails, naming the row, when none matches.
     */
    static View filterRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.asset_box_filter_text);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no filter row " + name);
    }
}
