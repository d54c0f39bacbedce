/*
 * Checks downloading a book from its shelf row and deleting it from the book menu. The first test
 * stores a book as DOWNLOADING and records a queued download from the stub server's content path.
 * It then taps the row's download area twice, waiting for the workers each time: the first tap
 * leaves PAUSE_DOWNLOAD and the pause label, the second runs the download to COMPLETED. The second
 * test stores a downloaded copy and deletes it through the menu and its confirmation. It checks
 * that the page file is gone, the progress is zero, the status is UN_DOWNLOAD and the row offers a
 * download again, while the asset row itself remains.
 */
package app.asset.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.zalnetor.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import recorder.DownloadRecorder;
import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Pause and resume a download from its shelf row; delete a downloaded book from its menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusTaskTest {
    private LocalServer server;
    /**
     * Epoch seconds, as the stored loan dates use.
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
    public void pausedDownloadResumesToTheEnd() throws Exception {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        // A download under way, as a granted right leaves it: DOWNLOADING with the book queued.
        new SyncDatabase(4).updateAssetColumn(serialId, "downloadEpubStatus", String.valueOf(DownloadStatus.DOWNLOADING.value));
        Asset asset = new SyncDatabase(4).findAsset(serialId, null);
        new DownloadRecorder().addRecord(asset, "application/epub+zip", true, true, server.baseUrl() + "/content/a1/_epub");
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        // Nothing has been fetched yet, so the row shows zero percent.
        assertEquals("0 %", downloadText(shelf));

        // A tap on a row that is downloading pauses it; awaitDownloads lets the workers settle
        // before the status is read.
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_download_layout).performClick();
        ShelfFixture.awaitDownloads();
        assertEquals(DownloadStatus.PAUSE_DOWNLOAD, new SyncDatabase(4).findAsset(serialId, null).getEpubDownloadStatus());
        assertEquals(shelf.getString(R.string.asset_load_status_download_pause), downloadText(shelf));

        // A second tap on the paused row resumes it, and this time it runs to the end.
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_download_layout).performClick();
        ShelfFixture.awaitDownloads();
        assertEquals(DownloadStatus.COMPLETED, new SyncDatabase(4).findAsset(serialId, null).getEpubDownloadStatus());
    }

    @Test
    public void deleteFromTheMenuRemovesTheFilesAndKeepsTheLoan() throws Exception {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        // Returns the folder that holds the stored downloaded files.
        File folder = ShelfFixture.downloaded(serialId);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_more_area).performClick();
        ShadowLooper.idleMainLooper();
        View delete = shelf.menuDialog.rootView.findViewById(R.id.asset_box_delete_layout);
        // The delete entry has to be visible for the downloaded book before it can be tapped.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Confirms the delete in the question dialog it raises.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A page file inside the book folder is gone after the delete.
        assertFalse(new File(folder, "JALTETIX/001.jpg").exists());
        Asset after = new SyncDatabase(4).findAsset(serialId, null);
        assertEquals(DownloadStatus.UN_DOWNLOAD, after.getEpubDownloadStatus());
        // The downloaded count of the first format is reset to 0.
        assertEquals(0, after.getFormats().get(0).getDownloadedItem());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(shelf.getString(R.string.delete_successfully), message.getText().toString());
        // The row shows the download label again, not a percentage.
        assertEquals(shelf.getString(R.string.asset_load_status_download), downloadText(shelf));
    }

    private static String downloadText(StoreZalneTorActivity shelf) {
        // Reads the status text of the shelf's first row.
        return ((TextView) ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_download_text)).getText().toString();
    }
}
