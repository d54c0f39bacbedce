/*
 * Checks the book menu's renew and return actions and how a renewal result is handled. setUp logs
 * in against a local server, stores one book borrowed an hour ago and due in two days, and opens
 * the shelf. The first test confirms renew, then return, through the confirm helper and checks
 * that the stored loan is unchanged. The second builds an AssetRenewTask, sets a successful result
 * and calls onPostExecute directly. It checks that the message shows the new due date and that the
 * database holds it. State is read back through new SyncDatabase(4) instances each time.
 */
package app.asset.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;
import app.zalnetor.ZalneTorCallback;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.vo.AssetMessageVO;
import com.ralrelix.zalnetor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Return and renew from the book menu: both are signed and end at the refused certificate; behind it, the replies. */
@RunWith(RobolectricTestRunner.class)
public class AssetRenewTaskTest {
    private LocalServer server;
    /**
     * Epoch seconds, the unit the loan dates are stored in, so 86400 is one day.
     */
    private final long now = System.currentTimeMillis() / 1000L;
    private String serialId;
    private StoreZalneTorActivity shelf;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        // Starts at now - 3600 and is due at now + 172800, two days ahead.
        serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 2);
        shelf = ShelfFixture.openShelf();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void renewAndReturnEndAtTheRefusedSignature() {
        // Read before renewing, so the unchanged date can be compared afterwards.
        long expire = new SyncDatabase(4).findAsset(serialId, null).getExpireDate();
        confirm(R.id.asset_box_renew_layout);
        // No signature: no request, no answer to show; the loan is as it was.
        assertTrue(AppConfig.logFlag);
        assertEquals("demo", AppConfig.buildChannel);
        // A hidden progress dialog shows the renewal attempt has finished and is not still
        // running.
        assertFalse(shelf.progressDialog.isShowing());
        assertEquals(expire, new SyncDatabase(4).findAsset(serialId, null).getExpireDate());

        confirm(R.id.asset_box_return_layout);
        // The return's missing answer is shown as the sign-in error, as coded; the book stays.
        assertEquals(shelf.getString(R.string.asset_box_incorrect_error, "demo library"), message());
        // The return left the asset row in the database.
        assertNotNull(new SyncDatabase(4).findAsset(serialId, null));
    }

    @Test
    public void aSignedRenewalMovesTheDueDate() {
        Asset book = new SyncDatabase(4).findAsset(serialId, null);
        AssetRenewTask task = new AssetRenewTask(shelf, book);
        // Registered before onPostExecute, so the task has a callback tied to this shelf when it
        // reports the result.
        task.callbacks.add(new ZalneTorCallback(task, shelf));
        // The signed state: the library's answer to the renewal.
        AssetMessageVO renewed = new AssetMessageVO();
        renewed.setResponseCode(200);
        // Sixteen days ahead: now + 1382400 seconds.
        renewed.setExpireDate(now + 86400 * 16);
        task.result = renewed;
        // Calling onPostExecute directly skips the background step and runs only the result
        // handling, on the test thread.
        task.onPostExecute(null);

        // The expected text is renew_success_msg followed directly by the new due date as
        // yyyy/MM/dd in the default time zone; the seconds are multiplied by 1000 because Date
        // takes milliseconds.
        assertEquals(shelf.getString(R.string.renew_success_msg) + new SimpleDateFormat("yyyy/MM/dd").format(new Date((now + 86400 * 16) * 1000L)),
                message());
        assertEquals(now + 86400 * 16, new SyncDatabase(4).findAsset(serialId, null).getExpireDate());
    }

    /** Opens the book's menu, taps the action and confirms it. */
    private void confirm(int action) {
        // Tapping the row's more area opens the book menu; the looper is idled so the menu is
        // shown before its view is searched.
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_more_area).performClick();
        ShadowLooper.idleMainLooper();
        shelf.menuDialog.rootView.findViewById(action).performClick();
        // The latest alert is the confirmation question raised by the action just tapped.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message() {
        // If no alert has been shown, getLatestAlertDialog returns null and this throws a
        // NullPointerException.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
