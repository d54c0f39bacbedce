package app.sync;

import app.storage.SyncDatabase;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.UserInfo;

import config.ServerConfig;
import database.DatabaseProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import request.EncryptedRequest;
import stubs.server.LocalServer;
import tw.edu.fenveza.reader.NlpiApplication;

/**
 * The local stand-in with the app's server settings pointed at it, and a device's database as a
 * login and a download leave it: library "demo", its user u1 (account reader1) and the page book b1.
 */
public final class CloudFixture {
    public final LocalServer server;

    public CloudFixture() throws IOException {
        server = LocalServer.start(0);
        NlpiApplication.CloudConfig cloud = new NlpiApplication.CloudConfig();
        cloud.cloudService = server.baseUrl() + "/cloud/";
        cloud.cloudAppId = "reader";
        cloud.cloudApiKey = "local";
        NlpiApplication.cloudConfig = cloud;
        ServerConfig.baseUrl = server.baseUrl();
        ServerConfig.connectivityUrl = server.baseUrl() + "/connectivity";
        ServerConfig.readingRecordUrl = server.baseUrl() + "/reading_record/send";
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        SyncManager.instance = null;
    }

    /** The cloud endpoint as the program builds it when a sync starts. */
    public EncryptedRequest request() {
        SyncManager.getInstance().reset();
        return SyncManager.getInstance().request;
    }

    /** Switches to a fresh database of its own, as another device's, and returns its copy of b1. */
    public Asset device(String name) {
        AppConfig.databaseName = name + ".db";
        DatabaseProvider.database = null;
        EntranceRegistry.instance = null;
        DrmContent library = new DrmContent();
        library.setVendor("demo");
        library.status = server.baseUrl() + "/libraries/demo";
        new SyncDatabase(9).insertEntrance(library);
        UserInfo user = new UserInfo();
        user.account = "reader1";
        user.userId = "u1";
        user.vendor = "demo";
        user.password = "pw1";
        user.loggedIn = true;
        user.domainId = "d1";
        new SyncDatabase(21).insertUser(user);
        Asset asset = new Asset();
        asset.setUserId("u1");
        asset.setVendor("demo");
        asset.setUuid("uuid-b1");
        asset.setId("b1");
        asset.setOwner("demo");
        asset.setTitle("River Maps");
        Format format = new Format();
        format.setMimetype("application/hej");
        List<Format> formats = new ArrayList<>();
        formats.add(format);
        asset.setFormats(formats);
        new SyncDatabase(5);
        SyncDatabase assets = new SyncDatabase(4);
        assets.insertAsset(asset);
        asset.setSerialId(String.valueOf(assets.findSerialId("u1", "demo", "b1")));
        return asset;
    }

    public String get(String path) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
