package app.store.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.EntranceRegistry;

import app.storage.SyncDatabase;
import app.ui.ImageRecycler;
import database.DatabaseProvider;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import store.ui.EntranceLoader;
import stubs.server.LocalServer;
import tw.edu.fenveza.reader.R;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** The store as the running app starts it, against the local stand-in, for the store's tests. */
public final class StoreTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalServer server;

    public StoreTestSupport() throws Exception {
        server = LocalServer.start(0);
        config.ServerConfig.baseUrl = server.baseUrl();
        config.ServerConfig.connectivityUrl = server.baseUrl() + "/connectivity";
        // A fresh database and no library state from an earlier test in this JVM.
        DatabaseProvider.database = null;
        EntranceRegistry.instance = null;
        LibraryState.defaultLibrary = null;
        LibraryState.currentLibrary = null;
        LibraryState.selectedName = null;
        LibraryState.categories = null;
        LibraryState.categoryIndex = 0;
        LibraryState.libraryId = null;
        LibraryState.loadedFlag = false;
        LibraryState.busyFlag = false;
        LibraryState.categoryIndexMap.clear();
        LibraryState.items.clear();
        ImageRecycler.scopeValue = "";
        // The manifest's normal permissions as an install grants them, and the ones the user allows.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.HIDE_OVERLAY_WINDOWS", Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** The directory as the store's sync saves it: EntranceLoader asks the stand-in and saves its answer. */
    public void saveDirectory() {
        AppConfig.setLanguage(app.getString(R.string.language));
        new EntranceLoader(app).loadInBackground();
    }

    /** A library added to the drawer, as the add-a-library dialog saves a tapped one. */
    public void select(String vendor) {
        new SyncDatabase(9).db.update("Entrance", values("isSelected", 1), "vendor=?", new String[]{vendor});
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    public StoreAssetRactActivity startStore(Intent intent) {
        return Robolectric.buildActivity(StoreAssetRactActivity.class, intent).setup().get();
    }

    /** Runs the main looper, its clock going with the wall clock, while the background tasks answer, until the condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** Stops the stand-in once the test's background tasks are done, so that none answers into the next test. */
    public void stop() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        server.stop();
    }
}
