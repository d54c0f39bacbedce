package app.store.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.SessionInfo;
import com.ralrelix.domain.TextTriplet;

import api.ApiResult;
import app.storage.SyncDatabase;
import app.ui.ImageRecycler;
import database.DatabaseProvider;
import parser.EntranceParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    /**
     * The state the directory sync leaves once past its hidden keys (EntranceParser reads the ids of
     * library types and areas under ""): the stand-in's directory read by the program's parser, with
     * each type's and area's position as its id, saved in the tables as EntranceLoader saves them.
     */
    public void saveDirectory() throws Exception {
        String json;
        try (InputStream in = new URL(server.baseUrl() + "/ebookhub/v3/entrances?develop=false&modifyTime=").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject root = new JSONObject(json);
        for (String list : new String[]{"libTypes", "areas"}) {
            JSONArray items = root.getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).put("", String.valueOf(i + 1));
            }
        }
        ApiResult result = new EntranceParser(root.toString()).result;
        AppConfig.setLanguage(app.getString(R.string.language));
        String language = AppConfig.language;
        SyncDatabase types = new SyncDatabase(11);
        new SyncDatabase(15);
        for (SessionInfo type : (List<SessionInfo>) result.libTypes) {
            types.db.insert("Libtype", null, values("id", type.id, "description", type.token, "sort", type.count));
            types.db.insert("MultiLibtype", null, values("id", type.id, "language", language, "multiDescription", type.token));
        }
        SyncDatabase entrances = new SyncDatabase(9);
        new SyncDatabase(14);
        for (DrmContent entrance : (List<DrmContent>) result.entrances) {
            entrance.locale = android.text.TextUtils.join(",", entrance.resourceList);
            entrances.insertEntrance(entrance);
            entrances.db.insert("MultiEntrance", null, values("vendor", entrance.drmKey, "language", language,
                    "multiHelp", entrance.seed, "multiDescription", entrance.token));
        }
        SyncDatabase areas = new SyncDatabase(2);
        new SyncDatabase(13);
        for (TextTriplet area : (List<TextTriplet>) result.areas) {
            areas.db.insert("Area", null, values("cid", area.first, "codeName", area.second, "sort", area.third));
            areas.db.insert("MultiArea", null, values("cid", area.first, "language", language, "multiCodeName", area.second));
        }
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
