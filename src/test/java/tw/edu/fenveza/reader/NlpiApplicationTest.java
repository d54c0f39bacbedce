/*
 * Checks the ground the screens stand on. Starting the store creates the app's database file, and
 * a LoginApi login for a library with no DRM settings of its own reaches the local server.
 * ConnectionMonitor reports access depending on whether ServerConfig.connectivityUrl answers, and
 * the manifest registers TaskLaunchReceiver for the "broadcast.send.log" action.
 */
package tw.edu.fenveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.network.ConnectionMonitor;
import app.store.ui.StoreTestSupport;
import background.TaskLaunchReceiver;

import com.jaltetix.drm.agent.domain.DrmInfo;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.LoginResult;

import config.ServerConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralrelix.asset.LoginApi;
import stubs.server.LocalServer;

/** What every screen stands on: the application's set-up, with its server settings pointed at the local stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NlpiApplicationTest {

    @Test
    public void storeStartsOnTheSetUpAndALibraryCallReachesTheStandIn() throws Exception {
        StoreTestSupport support = new StoreTestSupport(); // the stand-in, permissions granted, no state of earlier tests
        try {
            ((DrmInfo) AppConfig.drmInfoMap.get("default")).serverUrl = support.server.baseUrl();
            Robolectric.buildActivity(StoreAssetRactActivity.class).setup();
            // Setting up the store creates the database file at AppConfig.filesDirPath under
            // AppConfig.databaseName.
            assertTrue(new File(AppConfig.filesDirPath, AppConfig.databaseName).exists());

            // A library with no DRM settings of its own takes the application's default ones.
            DrmContent library = new DrmContent();
            library.setVendor("demo");
            library.status = support.server.baseUrl() + "/libraries/demo";
            LoginResult result = new LoginApi(library).login("reader1", "pw1", null);
            assertEquals(200, result.getResponseCode());
        } finally {
            // Runs even when an assertion fails, so the server started by StoreTestSupport is
            // always stopped.
            support.stop();
        }
    }

    @Test
    public void connectivityCheckAsksTheSettingsPage() throws Exception {
        LocalServer server = LocalServer.start(0);
        ServerConfig.connectivityUrl = server.baseUrl() + "/connectivity";
        // The same monitor is asked first of a path the server answers, then of one it does not,
        // giving true and then false.
        assertTrue(ConnectionMonitor.getInstance().checkInternetAccess());
        ServerConfig.connectivityUrl = server.baseUrl() + "/not-there";
        assertFalse(ConnectionMonitor.getInstance().checkInternetAccess());
        server.stop();
    }

    @Test
    public void theEventLogBroadcastReachesTaskLaunchReceiver() {
        Intent log = new Intent("broadcast.send.log");
        // Robolectric builds its receivers from the manifest, so the match shows
        // TaskLaunchReceiver is declared for this action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(log).stream()
                .anyMatch(receiver -> receiver instanceof TaskLaunchReceiver));
    }
}
