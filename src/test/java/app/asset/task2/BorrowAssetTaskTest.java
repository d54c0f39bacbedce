/*
 * Checks borrowing an expired book again from the shelf. Each test stores a loan that ran from
 * thirty days ago until yesterday, so the shelf lists the book as expired. Two tests tap the
 * cover, then the expired dialog's borrow-again button, and read the alert that follows. For "a1"
 * the lend is asked for and ends with borrow_again_error. For "a4" the no-copy message ends it
 * before any lend. The third test builds a RequestAssetTask, sets a 200 response carrying a user
 * message and calls onPostExecute. It checks that the library's text is shown and the progress
 * dialog is closed.
 */
package app.asset.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.vo.AssetMessageVO;
import com.ralrelix.zalnetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Borrow an expired book again: the copies list is read, then the signed lend ends at the refused certificate. */
@RunWith(RobolectricTestRunner.class)
public class BorrowAssetTaskTest {
    private LocalServer server;
    /**
     * Epoch seconds, matching the stored loan dates.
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
    public void borrowAgainFindsAFreeCopyThenTheLendIsRefused() {
        // Started at now - 2592000 and ended at now - 86400, so the loan is already past its end.
        ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 86400 * 30, now - 86400);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        // First section, first row: the only stored book, marked EXPIRED because its end date has
        // passed.
        assertEquals(ReadableType.EXPIRED, ((Asset) shelf.adapterAt(0).getAsset(0)).getStatus());

        // Tapping an expired book's cover opens expiredDialog; idling lets it show before its
        // button is looked up.
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_cover).performClick();
        ShadowLooper.idleMainLooper();
        View again = shelf.expiredDialog.getView().findViewById(R.id.expired_borrow_again);
        again.performClick();
        ShadowLooper.idleMainLooper();

        // The library has a copy (its copies list), so the lend is asked for; unsigned, it gets no answer.
        assertEquals(shelf.getString(com.ralrelix.assetboxbasic.R.string.borrow_again_error), message());
    }

    @Test
    public void noFreeCopyIsSaidBeforeAnyLend() {
        ShelfFixture.borrowed("a4", "Mountain Letters", "application/epub+zip", now - 86400 * 30, now - 86400);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_cover).performClick();
        ShadowLooper.idleMainLooper();
        shelf.expiredDialog.getView().findViewById(R.id.expired_borrow_again).performClick();
        ShadowLooper.idleMainLooper();
        // Same path as above with book "a4"; the different message shows the flow stopped at the
        // copies check.
        assertEquals(shelf.getString(com.ralrelix.assetboxbasic.R.string.borrow_again_error_no_available), message());
    }

    @Test
    public void aSignedLendIsAnsweredWithTheLibrarysMessage() {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 86400 * 30, now - 86400);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        RequestAssetTask lend = new RequestAssetTask(shelf, new SyncDatabase(4).findAsset(serialId, null), "demo", "demo");
        // The signed state: the library's answer to the lend.
        AssetMessageVO lent = new AssetMessageVO();
        lent.setResponseCode(200);
        lent.setUserMessage("lent");
        // Set in place of the background step's result, so onPostExecute handles a signed answer.
        lend.response = lent;
        lend.onPostExecute(null);
        assertEquals("lent", message());
        // The progress dialog is closed once the answer has been handled.
        assertTrue(!shelf.progressDialog.isShowing());
    }

    private static String message() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
