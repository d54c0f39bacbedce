package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.storage.SyncDatabase;
import app.zalnetor.ShelfFixture;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DPage;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ResourceType;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recorder.DownloadRecorder;
import stubs.server.LocalServer;

/**
 * The download queue behind the rights step, from the state a granted right leaves (the book's status DOWNLOADING and
 * its items queued): the workers fetch from the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
    private LocalServer server;
    private final long now = System.currentTimeMillis() / 1000L;
    private final List<Long> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        ShelfFixture.loggedIn(server.baseUrl());
        DownloadScheduler.getInstance().addListener(item -> progress.add(item.asset.getFormats().get(0).getDownloadedItem()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void epubIsFetchedWholeAndADamagedResumeFailsItsChecksumAndStartsOver() throws Exception {
        String serialId = ShelfFixture.borrowed("a1", "The Quiet River", "application/epub+zip", now - 3600, now + 86400 * 5);
        Asset asset = granted(serialId, "downloadEpubStatus");
        new DownloadRecorder().addRecord(asset, "application/epub+zip", true, true, server.baseUrl() + "/content/a1/_epub");
        // An earlier, interrupted download left a damaged first part: the ranged GET continues it.
        File zip = new File(AppConfig.appFolderPath + "demo/" + asset.getDelegateUserId() + "/a1_EPUB/a1.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new byte[1000]);

        DownloadScheduler.getInstance().startDownloads();
        ShelfFixture.awaitDownloads();

        HttpURLConnection head = (HttpURLConnection) new URL(server.baseUrl() + "/content/a1/epub.zip").openConnection();
        head.setRequestMethod("HEAD");
        long size = Long.parseLong(head.getHeaderField("Content-Length"));
        assertEquals(head.getHeaderField("MD5-CheckSum"), com.bumptech.glide.e_2.h(zip.getPath()).toLowerCase());
        Asset done = new SyncDatabase(4).findAsset(serialId, null);
        assertEquals(DownloadStatus.COMPLETED, done.getEpubDownloadStatus());
        Format row = done.getFormats().get(0);
        assertEquals(size, row.getDownloadedItem());
        assertEquals(size, row.getTotalItemOrSize());
        // The failed check reset the progress to 0 before the second, whole download.
        assertEquals(Arrays.asList(0L, size), progress);
        assertTrue(finished("a1"));
    }

    @Test
    public void pageBookQueueUnpacksItsInfosFetchesItsPagesAndCountsNoContentAsNotDone() throws Exception {
        String serialId = ShelfFixture.borrowed("a2", "River Maps", "application/phej+zip", now - 3600, now + 86400 * 5);
        Asset asset = granted(serialId, "downloadHejStatus");
        // The queue the recorder makes from the OPF's pages (its reading stops at a literal the first commit left
        // empty): the infos, each page, and one page the content server has no content for.
        ArrayList<DPage> pages = new ArrayList<>();
        pages.add(new DPage("u1", "demo", "a2", "infos.zip", "application/phej+zip", serialId, ResourceType.INFO, false));
        for (String page : new String[]{"p1.jpg", "p2.jpg", "p9.jpg"}) {
            pages.add(new DPage("u1", "demo", "a2", page, "application/phej+zip", serialId, ResourceType.PAGE, false));
        }
        new SyncDatabase(8).insertDPages(pages);
        Format format = asset.getFormats().get(0);
        format.setTotalItemOrSize(pages.size());
        new SyncDatabase(5).updateAssetFormat(format);

        DownloadScheduler.getInstance().startDownloads();
        ShelfFixture.awaitDownloads();

        File book = new File(AppConfig.appFolderPath + "demo/" + asset.getDelegateUserId() + "/a2_ELSE/JALTETIX/");
        assertTrue(new File(book, "Cover/000.jpg").exists());
        assertTrue(new File(book, "p1.jpg").exists() && new File(book, "p2.jpg").exists());
        assertTrue(!new File(book, "p9.jpg").exists());
        Asset after = new SyncDatabase(4).findAsset(serialId, null);
        assertEquals(3, after.getFormats().get(0).getDownloadedItem());
        // The page without content was asked for three times, then the download was set aside as paused.
        assertEquals(DownloadStatus.PAUSE_DOWNLOAD, after.getNonepubDownloadStatus());
        assertTrue(!finished("a2"));
    }

    @Test
    public void pageBookOfAVendorWithNoEntranceRowDownloadsIntoTheVendorsFolder() throws Exception {
        String serialId = ShelfFixture.borrowed("a2", "Hill Roads", "application/phej+zip", now - 3600, now + 86400 * 5);
        Asset asset = granted(serialId, "downloadHejStatus");
        // A fresh database: the library's Entrance row is not (yet) there.
        new SyncDatabase(9).db.delete("Entrance", "vendor=?", new String[]{"demo"});
        ArrayList<DPage> pages = new ArrayList<>();
        pages.add(new DPage("u1", "demo", "a2", "infos.zip", "application/phej+zip", serialId, ResourceType.INFO, false));
        pages.add(new DPage("u1", "demo", "a2", "p1.jpg", "application/phej+zip", serialId, ResourceType.PAGE, false));
        new SyncDatabase(8).insertDPages(pages);
        Format format = asset.getFormats().get(0);
        format.setTotalItemOrSize(pages.size());
        new SyncDatabase(5).updateAssetFormat(format);

        // The queue hands out only pages of vendors with an Entrance row, so the pages go to the downloader directly.
        AssetDownloader downloader = new AssetDownloader();
        for (DPage page : pages) {
            downloader.download(page);
        }

        File book = new File(AppConfig.appFolderPath + "demo/" + asset.getDelegateUserId() + "/a2_ELSE/JALTETIX/");
        assertTrue(new File(book, "p1.jpg").exists());
        assertEquals(DownloadStatus.COMPLETED, new SyncDatabase(4).findAsset(serialId, null).getNonepubDownloadStatus());
        assertTrue(finished("a2"));
    }

    /** The status a granted download right leaves (AssetDownloadTask sets it before queueing). */
    private static Asset granted(String serialId, String column) {
        new SyncDatabase(4).updateAssetColumn(serialId, column, String.valueOf(DownloadStatus.DOWNLOADING.value));
        return new SyncDatabase(4).findAsset(serialId, null);
    }

    private static boolean finished(String uuid) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("broadcast.send.log".equals(intent.getAction()) && uuid.equals(intent.getStringExtra("uuid"))
                    && "finish".equals(intent.getStringExtra("logType"))) {
                return true;
            }
        }
        return false;
    }
}
