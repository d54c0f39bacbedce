package app.zalnetor;

import app.storage.SyncDatabase;

import com.jaltetix.drm.agent.domain.DrmInfo;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.UserInfo;

import app.download2.DownloadManager;
import app.download2.DownloadScheduler;

import config.ServerConfig;

import database.DatabaseProvider;

import util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.edu.fenveza.reader.StoreZalneTorActivity;
import org.robolectric.Shadows;

/**
 * The state that a passed login and borrow leave (test code, not the program): the library's Entrance row, its
 * logged-in user, and borrowed books saved as the borrow saves them.
 */
public final class ShelfFixture {
    public static final String VENDOR = "demo";
    public static final String USER = "u1";
    /** The stand-in's address. */
    public static String base;

    private ShelfFixture() {
    }

    /** A fresh database with the library and its logged-in user; base is the stand-in's address. */
    public static void loggedIn(String base) {
        ShelfFixture.base = base;
        // The install grants the manifest's normal permissions.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.HIDE_OVERLAY_WINDOWS");
        // The app's tasks run in order, each onPostExecute on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseProvider.database = null;
        EntranceRegistry.instance = null;
        DownloadScheduler.instance = null;
        DownloadManager.instance = null;
        // A phone storage of this test's own (AppConfig keeps its folder for the whole process).
        try {
            AppConfig.sdcardPath = Files.createTempDirectory("sdcard").toString() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.appFolderPath = AppConfig.sdcardPath + AppConfig.appName + "/";
        // The application's server settings, pointed at the stand-in as the start does.
        ServerConfig.baseUrl = base;
        ServerConfig.connectivityUrl = base + "/connectivity";
        DrmInfo drm = (DrmInfo) AppConfig.drmInfoMap.get("default");
        drm.serverUrl = base;
        library(VENDOR, base);
    }

    /** A library's Entrance row as the directory sync saves it, and its user as a login saves it. */
    public static void library(String vendor, String base) {
        DrmContent library = new DrmContent();
        library.setVendor(vendor);
        library.token = vendor + " library";
        library.status = base + "/libraries/demo";
        library.contentId = base + "/libraries/demo/home/";
        library.contentCode = base + "/content";
        library.isbnCode = "demo";
        new SyncDatabase(9).insertEntrance(library);
        ContentValues names = new ContentValues();
        names.put("vendor", vendor);
        // The store's directory sync saves the names under the store's language setting.
        AppConfig.setLanguage(RuntimeEnvironment.getApplication().getString(tw.com.jaltetix.r00.storeassetract.R.string.language));
        names.put("language", AppConfig.language);
        names.put("multiDescription", library.token);
        new SyncDatabase(14).db.insert("MultiEntrance", null, names);
        UserInfo user = new UserInfo();
        user.account = "reader1";
        user.userId = USER;
        user.serialId = "s1";
        user.vendor = vendor;
        user.password = "pw1";
        user.loggedIn = true;
        user.domainId = "d1";
        new SyncDatabase(21).insertUser(user);
        EntranceRegistry.instance = null;
    }

    /** A borrowed book saved as the borrow saves it; returns its serialId. */
    public static String borrowed(String uuid, String title, String mimetype, long startDate, long expireDate) {
        return book(VENDOR, uuid, title, mimetype, startDate, expireDate);
    }

    /** A book of the given library saved as the borrow (or purchase) saves it; returns its serialId. */
    public static String book(String vendor, String uuid, String title, String mimetype, long startDate, long expireDate) {
        Asset a = new Asset();
        a.setUserId(USER);
        a.setVendor(vendor);
        a.setUuid(uuid);
        a.setId(uuid);
        a.setTitle(title);
        a.setType("book");
        a.setStartDate(startDate);
        a.setExpireDate(expireDate);
        a.setRenewDay(3);
        a.setRefId("L-" + uuid);
        a.setContentServer(base + "/content");
        Format format = new Format();
        format.setMimetype(mimetype);
        format.setSize(1000);
        List<Format> formats = new ArrayList<>();
        formats.add(format);
        a.setFormats(formats);
        SyncDatabase assets = new SyncDatabase(4);
        new SyncDatabase(5);
        assets.insertAsset(a);
        return String.valueOf(assets.findSerialId(USER, vendor, uuid));
    }

    /** Opens the shelf as the store's shelf button does and lets its first posted steps run. */
    public static StoreZalneTorActivity openShelf() {
        StoreZalneTorActivity shelf = Robolectric.buildActivity(StoreZalneTorActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shelf;
    }

    /** The bound row of the borrowed page's inner item i. */
    public static View row(ZalneTorActivity shelf, int i) {
        ZalneTorAdapter2 page = shelf.shelfAdapter.adapter;
        for (int p = 0; p < page.getItemCount(); p++) {
            if (page.toInnerPosition(p) == i) {
                return shelf.shelfAdapter.recyclerView.findViewHolderForAdapterPosition(p).itemView;
            }
        }
        throw new AssertionError("no row " + i);
    }

    /** The last-read time a reader leaves on the book's format row. */
    public static void read(String serialId, long time) {
        ContentValues values = new ContentValues();
        values.put("lastReadTime", time);
        new SyncDatabase(5).db.update("AssetFormat", values, "assetSerialId=?", new String[]{serialId});
    }

    /**
     * The state a finished download leaves: all pages counted on the format row, the format COMPLETED, and the book's
     * folder (its cover and a page) under the app folder. Returns the folder.
     */
    public static File downloaded(String serialId) throws IOException {
        Asset asset = new SyncDatabase(4).findAsset(serialId, null);
        String mimetype = asset.getFormats().get(0).getMimetype();
        ContentValues counts = new ContentValues();
        counts.put("downloadedItem", 3);
        counts.put("totalItemOrSize", 3);
        new SyncDatabase(5).db.update("AssetFormat", counts, "assetSerialId=?", new String[]{serialId});
        new SyncDatabase(4).updateAssetColumn(serialId, mimetype.contains("epub+zip") ? "downloadEpubStatus" : "downloadHejStatus",
                String.valueOf(DownloadStatus.COMPLETED.value));
        File folder = new File(AppConfig.appFolderPath + asset.getVendor() + "/" + asset.getDelegateUserId() + "/"
                + IoUtils.appendMimeSuffix(asset.getId(), mimetype));
        for (String name : new String[]{"mimetype", "JALTETIX/Cover/000.jpg", "JALTETIX/001.jpg"}) {
            File file = new File(folder, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        return folder;
    }

    /** Waits for the download workers to finish the queue, then runs what they posted. */
    public static void awaitDownloads() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!DownloadScheduler.getInstance().allFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
