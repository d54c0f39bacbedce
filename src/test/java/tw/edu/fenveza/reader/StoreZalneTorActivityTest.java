package tw.edu.fenveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ParallaxHeaderHolder;
import app.zalnetor.ShelfFixture;
import app.zalnetor.ZalneTorAdapter2;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.ReadableType;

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

/** The shelf as the store's shelf button opens it, over the books a login and borrow left. */
@RunWith(RobolectricTestRunner.class)
public class StoreZalneTorActivityTest {
    private LocalServer server;
    /**
     * Seconds since the epoch, taken when JUnit builds the test instance, which happens once per
     * test method. Every borrow and end time below is an offset from it.
     */
    private final long now = System.currentTimeMillis() / 1000L;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void borrowedTabShowsItsSectionsAndMovesLapsedBooksToNotDownloaded() {
        // Borrowed an hour ago and due in 172800 s (two days), so it belongs in the New section,
        // which the comment below gives as borrowed within 48 h.
        ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 2);
        // Borrowed five days ago and due in ten, which is too old for New but still current, so it
        // goes under Borrowed.
        ShelfFixture.borrowed("a2", "River Maps", "application/epub+zip", now - 86400 * 5, now + 86400 * 10);
        // Borrowed 30 days ago with an end time a day in the past. Its serial id is kept so the
        // stored status can be read back later.
        String lapsed = ShelfFixture.borrowed("a3", "Stars Tonight", "application/epub+zip", now - 86400 * 30, now - 86400);

        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        // Only a borrowed tab exists here, so it sits at index 0 while purchasedIndex stays -1 and
        // its title is hidden.
        assertEquals(0, shelf.borrowedIndex);
        assertEquals(-1, shelf.purchasedIndex);
        assertEquals(View.VISIBLE, shelf.borrowedTitle.getVisibility());
        assertEquals(View.GONE, shelf.purchasedTitle.getVisibility());
        // Sections new (borrowed within 48 h), borrowed, reserve, not downloaded, in that order.
        assertEquals(Arrays.asList(1, 1, 0, 1), shelf.shelfAdapter.sections);
        ZalneTorAdapter2 page = shelf.shelfAdapter.adapter;
        // Sections [1, 1, 0, 1] give three labels, not four: the empty reserve section shows no
        // header.
        assertEquals(Arrays.asList("New", "Borrowed", "Not downloaded"), labels(page));
        List<String> titles = new ArrayList<>();
        // The loop bound is the inner adapter's item count, while titles come from adapterAt(0).
        // The expected three titles follow the section order New, Borrowed, Not downloaded.
        for (int i = 0; i < page.innerAdapter.getItemCount(); i++) {
            titles.add(shelf.adapterAt(0).getAsset(i).getTitle());
        }
        assertEquals(Arrays.asList("The Quiet River", "River Maps", "Stars Tonight"), titles);
        // The expiry rule ran before the shelf was read.
        assertEquals(ReadableType.EXPIRED, ((Asset) shelf.adapterAt(0).getAsset(2)).getStatus());
        // Reads the lapsed book through a new SyncDatabase(4) instead of the shelf's Asset, so
        // this check covers the stored status and not just the one shown.
        assertEquals(ReadableType.EXPIRED, new SyncDatabase(4).findAsset(lapsed, null).getStatus());
        // The bound row of the book lent for two more days counts its days to the end of the expiry day.
        TextView days = ShelfFixture.row(shelf, 0).findViewById(com.ralrelix.zalnetor.R.id.box_item_days);
        // Due 172800 s from now; counting to the end of the expiry day gives 2 or 3 depending on
        // the time of day the test runs, so both are accepted. The first argument only serves as
        // the failure message.
        assertTrue(days.getText().toString(), Arrays.asList("2", "3").contains(days.getText().toString()));
    }

    @Test
    public void recentlyReadHeaderListsReadBooksLastReadFirst() {
        String first = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 86400 * 5, now + 86400 * 10);
        ShelfFixture.borrowed("a2", "River Maps", "application/epub+zip", now - 86400 * 5, now + 86400 * 10);
        String last = ShelfFixture.borrowed("a3", "Stars Tonight", "application/epub+zip", now - 86400 * 5, now + 86400 * 10);
        // All three books share one borrow window, so only the read times order the header. Stars
        // Tonight, read at 2000, comes before The Quiet River at 1000, and River Maps, never read,
        // is not listed.
        ShelfFixture.read(first, 1000L);
        ShelfFixture.read(last, 2000L);

        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        // Adapter position 0 is expected to hold the header; any other holder type there makes
        // this cast throw ClassCastException.
        ParallaxHeaderHolder header = (ParallaxHeaderHolder) shelf.shelfAdapter.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, header.parallaxHeader.getVisibility());
        assertEquals(View.GONE, header.parallaxHeaderDefault.getVisibility());
        List<String> recent = new ArrayList<>();
        for (int i = 0; i < header.parallaxHeader.getChildCount(); i++) {
            // Each child's content description carries the book's title, which is how the test
            // reads the order.
            recent.add(header.parallaxHeader.getChildAt(i).getContentDescription().toString());
        }
        assertEquals(Arrays.asList("Stars Tonight", "The Quiet River"), recent);
    }

    @Test
    public void readingOnlineStopsAtTheSignedAddressesHiddenStrings() throws Exception {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        ShelfFixture.downloaded(serialId);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        ShelfFixture.row(shelf, 0).findViewById(com.ralrelix.zalnetor.R.id.box_item_cover).performClick();
        // Runs what the click posted to the main looper, so the fragment transaction is committed
        // before the lookup by tag.
        ShadowLooper.idleMainLooper();

        // SignedUrlTask builds the reading address from hidden strings (its date format comes first, its cipher
        // name later): no address is made, and the web dialog opens with none.
        book.webview.WebDialogFragment web = (book.webview.WebDialogFragment) shelf.getFragmentManager().findFragmentByTag("d_2#1");
        // If no fragment had that tag, web would be null and this line would throw a
        // NullPointerException instead of failing the assertion.
        assertNull(web.url);
        // No activity is started either, so reading online stays inside the dialog.
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void aLocalBookIsHandedToTheReaderItsFormatNames() throws Exception {
        String epub = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        String pages = ShelfFixture.borrowed("a2", "River Maps", "application/phej+zip", now - 3600, now + 86400 * 5);
        ShelfFixture.downloaded(epub);
        ShelfFixture.downloaded(pages);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        // The entrance registered as demo is passed to every openLocalAsset call below as the
        // book's library.
        DrmContent library = EntranceRegistry.getInstance().findById("demo");

        // What the hidden step would have led to: the book opened from its folder.
        Asset book = new SyncDatabase(4).findAsset(epub, null);
        shelf.openLocalAsset(book, library, "/books/a1/");
        // The reader receives the folder under the extra key e_2#43 and the Asset itself, as a
        // Serializable, under e_2#-80.
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(RalrelixFrontEpubActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("/books/a1/", reader.getStringExtra("e_2#43"));
        assertEquals("a1", ((Asset) reader.getSerializableExtra("e_2#-80")).getUuid());
        // Reading the book again from storage shows that opening it also stored a last-read time
        // on its first format.
        assertTrue(new SyncDatabase(4).findAsset(epub, null).getFormats().get(0).getLastReadTime() > 0);
        // The shelf is already finishing after the first open, yet the calls below still start
        // readers, and the shadow keeps them in order.
        assertTrue(shelf.isFinishing());

        shelf.openLocalAsset(new SyncDatabase(4).findAsset(pages, null), library, "/books/a2/");
        assertEquals(RalrelixReaderActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        Asset video = new SyncDatabase(4).findAsset(pages, null);
        video.setType("video");
        shelf.openLocalAsset(video, library, "/books/a2/");
        // The same book with its type set to video goes to the video reader even though its format
        // is unchanged, so for this pair the type decides before the format.
        assertEquals(RalrelixVideoReaderActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAudiobookAsksBeforePlayingAndPlaysOnline() {
        ShelfFixture.borrowed("a6", "River Songs", "application/audiobook+lpf+zip", now - 3600, now + 86400 * 5);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        ShelfFixture.row(shelf, 0).findViewById(com.ralrelix.zalnetor.R.id.box_item_cover).performClick();
        // The latest AlertDialog is the one the cover click showed, and its message must equal the
        // audiobook_alert_message string.
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(com.ralrelix.zalnetor.R.string.audiobook_alert_message),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button and then idling the looper lets the play step run before
        // the fragment lookup below.
        ShadowLooper.idleMainLooper();

        // Playing reads online, through the same signed address as reading online (stops at its hidden strings).
        assertNull(((book.webview.WebDialogFragment) shelf.getFragmentManager().findFragmentByTag("d_2#1")).url);
    }

    /**
     * Collects the header labels in the order headerViews holds them by index. Each header view is
     * cast to LabelledCode, so a view of another type there throws.
     */
    private static List<String> labels(ZalneTorAdapter2 page) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < page.headerViews.size(); i++) {
            labels.add(String.valueOf(((app.zalnetor.LabelledCode) page.headerViews.valueAt(i)).label));
        }
        return labels;
    }
}
