package tw.com.jaltetix.storeassetract.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.drm.CryptoUtils;
import app.storage.SyncDatabase;
import app.store.ui.LibraryState;

import com.jaltetix.drm.agent.DrmAgent;
import com.jaltetix.drm.agent.domain.DrmInfo;
import com.jaltetix.drm.agent.domain.FuhuDomain;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import config.ServerConfig;
import database.DatabaseProvider;
import parser.EntranceParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** The account jobs' common ground: the app's settings pointed at the local stand-in, and the states tests begin from. */
public final class AccountTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalServer server;

    public AccountTestSupport() throws Exception {
        server = LocalServer.start(0);
        ServerConfig.baseUrl = server.baseUrl();
        ServerConfig.connectivityUrl = server.baseUrl() + "/connectivity";
        ServerConfig.announcementUrl = server.baseUrl() + "/ebookservice/announcement";
        ((DrmInfo) AppConfig.drmInfoMap.get("default")).serverUrl = server.baseUrl();
        DatabaseProvider.database = null;
        EntranceRegistry.instance = null;
        LibraryState.defaultLibrary = null;
        LibraryState.currentLibrary = null;
        shadowOf(app).grantPermissions("android.permission.HIDE_OVERLAY_WINDOWS", Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A library as the directory sync saves it once past its hidden keys (EntranceParser reads the ids of
     * library types and areas under ""): the stand-in's entrance read by the program's parser and saved.
     */
    public DrmContent library(String vendor) throws Exception {
        JSONObject root;
        try (InputStream in = new URL(server.baseUrl() + "/ebookhub/v3/entrances").openStream()) {
            root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String list : new String[]{"libTypes", "areas"}) {
            JSONArray items = root.getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).put("", String.valueOf(i + 1));
            }
        }
        for (DrmContent entrance : (List<DrmContent>) new EntranceParser(root.toString()).result.entrances) {
            if (entrance.drmKey.equals(vendor)) {
                entrance.locale = android.text.TextUtils.join(",", entrance.resourceList);
                new SyncDatabase(9).insertEntrance(entrance);
                return entrance;
            }
        }
        throw new IllegalArgumentException(vendor);
    }

    /** The store as the running app starts it, then that library chosen. */
    public StoreAssetRactActivity store(DrmContent library) {
        StoreAssetRactActivity store = Robolectric.buildActivity(StoreAssetRactActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        LibraryState.defaultLibrary = library;
        return store;
    }

    /** The state a login past the licence server leaves: the user saved and registered for the library. */
    public static UserInfo loggedIn(DrmContent library, String account, String password, String userId, String serialId) {
        UserInfo user = new UserInfo();
        user.account = account;
        user.password = password;
        user.userId = userId;
        user.serialId = serialId;
        user.vendor = library.drmKey;
        user.email = "";
        user.domainId = library.drmKey + "-" + userId;
        EntranceRegistry.getInstance().register(library, user);
        new SyncDatabase(21).insertUser(user);
        return user;
    }

    /**
     * The state a downloaded user certificate leaves (the licence server stand-in refuses to give one): an
     * agent for the user's domain that signs with a key of its own.
     */
    public static void certificateInstalled(DrmContent library) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        FuhuDomain domain = new FuhuDomain();
        domain.domain = library.contentInfo.account;
        library.drmHelper.agent = new DrmAgent(domain, library.drmInfo) {
            @Override
            public byte[] getMessageDigest(byte[] digest) {
                try {
                    return CryptoUtils.rsaEncrypt(digest, keys.getPrivate());
                } catch (Exception e) {
                    return null;
                }
            }
        };
        library.drmHelper.agent.setContext(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper while the background tasks answer, until the condition holds (at most 15 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public void stop() {
        server.stop();
    }
}
