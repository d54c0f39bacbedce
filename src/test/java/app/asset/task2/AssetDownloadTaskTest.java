package app.asset.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.zalnetor.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

/** Download a book from its shelf row: the content server's container and OPF come in, then the rights step. */
@RunWith(RobolectricTestRunner.class)
public class AssetDownloadTaskTest {
    private LocalServer server;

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
    public void downloadFetchesTheOpfThenStopsAtTheHiddenCharsetNamesOfTheRightsStep() {
        long now = System.currentTimeMillis() / 1000L;
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        TextView state = ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_download_text);
        assertEquals(shelf.getString(R.string.asset_load_status_download), state.getText().toString());

        // The DRM agent reads the rights id from the OPF's envelope, whose decoding looks up charsets by hidden names.
        RuntimeException stop = assertThrows(RuntimeException.class,
                () -> ShelfFixture.row(shelf, 0).findViewById(R.id.box_item_download_layout).performClick());
        StringBuilder causes = new StringBuilder();
        for (Throwable cause = stop; cause != null; cause = cause.getCause()) {
            causes.append(cause).append('\n');
        }
        // The first use fails the class's set-up with the hidden name; a later one finds the class unusable.
        assertTrue(causes.toString(), causes.toString().contains("IllegalCharsetNameException: d_2#61")
                || causes.toString().contains("Could not initialize class app.charset.Charsets"));
        String folder = AppConfig.appFolderPath + "demo/" + AppConfig.buildSignature("u1") + "/a1_EPUB/";
        assertTrue(new File(folder, "META-INF/container.xml").exists());
        assertTrue(new File(folder, "OEBPS/content.opf").exists());
        assertEquals(DownloadStatus.UN_DOWNLOAD, new SyncDatabase(4).findAsset(serialId, null).getEpubDownloadStatus());
    }

    @Test
    public void behindItTheRightsAreRefusedAndTheShelfSaysNoDownloadRight() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        StoreZalneTorActivity shelf = ShelfFixture.openShelf();
        DrmContent library = EntranceRegistry.getInstance().findById("demo");
        // The rights id the envelope holds: without a certificate (the licence server gives none) the rights
        // request cannot be signed, and both tries fail.
        Exception refused = assertThrows(Exception.class,
                () -> library.drmHelper.agent.acquireRights(com.bumptech.glide.e_2.g("a1".getBytes()).toLowerCase(), null, null));
        assertEquals("A015", refused.getMessage());

        AssetDownloadTask task = new AssetDownloadTask(new SyncDatabase(4).findAsset(serialId, null), shelf, true, true, library, "epub");
        // What the task's background step leaves when the install of the rights fails.
        task.connected = true;
        task.hasRight = false;
        task.onPostExecute(null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("No download right", message.getText().toString());
    }
}
