/*
 * Opens a shelf book's menu and checks which actions it shows for a borrowed EPUB that is not
 * downloaded, that closing and clicking again gives a new visible dialog, when renew is offered
 * around a renewDay of 3, and that the e-course action opens a browser view of the library's auth
 * centre and closes the menu.
 */
package app.zalnetor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.zalnetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** The book menu opened from a shelf row: its actions by the book's state, and the renew window. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuDialogTest {
    private LocalServer server;
    /**
     * Epoch seconds, fixed when the instance is built; JUnit builds a new instance for each test.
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
    public void menuShowsTheBooksActionsAndOpensAgainAfterClosing() {
        // Expiry two days away is within the fixture's renewDay of 3, which is why renew is
        // visible below.
        ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 2);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();

        // row(shelf, 0) maps inner item 0 to its adapter position before finding the bound row.
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_more_area).performClick();
        ShadowLooper.idleMainLooper();
        ItemMenuDialog first = shelf.menuDialog;
        assertTrue(first.isVisible());
        View menu = first.rootView;
        assertEquals("The Quiet River", first.menu.getMenuTitleView().getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.asset_box_action_read).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.asset_box_return_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.asset_box_renew_layout).getVisibility());
        // Not yet downloaded: nothing to delete; not a purchased book: no tags; no e-course.
        assertEquals(View.GONE, menu.findViewById(R.id.asset_box_delete_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.asset_box_tag_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.asset_box_ecourse_layout).getVisibility());

        first.menu.getCloseButton().performClick();
        ShadowLooper.idleMainLooper();
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_more_area).performClick();
        ShadowLooper.idleMainLooper();
        // A new dialog object after closing shows that the menu is built again, not reused.
        assertNotSame(first, shelf.menuDialog);
        assertTrue(shelf.menuDialog.isVisible());
    }

    @Test
    public void renewIsOfferedFromRenewDayDaysBeforeTheEndOfTheExpiryDay() {
        // renewDay is 3: the last day counted to 23:59:59 of the expiry day.
        assertEquals(View.VISIBLE, renewVisibility("a1", now + 86400 * 3));
        // Expiry four days away is past the window of 3 days, while one minute away is still
        // inside it.
        assertEquals(View.GONE, renewVisibility("a2", now + 86400 * 4));
        assertEquals(View.VISIBLE, renewVisibility("a3", now + 60));
    }

    @Test
    public void eCourseOpensTheLibrarysAuthCentreInTheBrowser() {
        // Expiry five days away keeps the book outside the renew window. Only ecourseOpen decides
        // the e-course row.
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        // A book whose e-course is open, as the sync saves it.
        new SyncDatabase(4).updateAssetColumn(serialId, "ecourseOpen", "1");
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_more_area).performClick();
        ShadowLooper.idleMainLooper();
        View ecourse = shelf.menuDialog.rootView.findViewById(R.id.asset_box_ecourse_layout);
        assertEquals(View.VISIBLE, ecourse.getVisibility());

        ecourse.performClick();
        ShadowLooper.idleMainLooper();

        // After the homepage's server time, the request (sealed with the app's key) goes to the auth centre.
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        // The prefix is the library's contentId that ShelfFixture saves (base +
        // "/libraries/demo/home/") with the auth centre page added.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.baseUrl() + "/libraries/demo/home/service/authCenter.jsp?data="));
        assertTrue(!shelf.menuDialog.isVisible());
    }

    /**
     * Each call saves a new book under its own uuid, opens a new shelf and calls showMenuDialog
     * with the stored asset, skipping the row click. The loan started five days ago, so only
     * expireDate varies.
     */
    private int renewVisibility(String uuid, long expireDate) {
        String serialId = ShelfFixture.borrowed(uuid, uuid, "application/epub+zip", now - 86400 * 5, expireDate);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        shelf.showMenuDialog(new SyncDatabase(4).findAsset(serialId, null));
        ShadowLooper.idleMainLooper();
        return shelf.menuDialog.rootView.findViewById(R.id.asset_box_renew_layout).getVisibility();
    }
}
