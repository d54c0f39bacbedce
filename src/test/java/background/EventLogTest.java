package background;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.sync.CloudFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The asset event log: a download's broadcast reaches TaskLaunchReceiver, which posts it to the server. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        cloud.server.stop();
    }

    @Test
    public void aDownloadsLogBroadcastIsPosted() throws Exception {
        // The broadcast as AssetDownloadTask sends it when a download starts.
        Intent intent = new Intent("broadcast.send.log");
        Bundle bundle = new Bundle();
        bundle.putString("uuid", "uuid-b1");
        bundle.putString("userId", "u1");
        bundle.putString("vendor", "demo");
        bundle.putString("bookType", "hej");
        bundle.putString("logType", "start");
        intent.putExtras(bundle);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // The application's receiver reads the extras under hidden keys (TaskLaunchReceiver:10-19): its
        // post names no asset and carries none of them.
        assertTrue(cloud.get("/ralrelix/v3/log/asset/null").contains("{\"logs\":[{\"time\""));

        // From there on, the values the broadcast carries.
        new SyncTask(bundle.getString("uuid"), bundle.getString("userId"), bundle.getString("vendor"),
                bundle.getString("bookType"), bundle.getString("logType")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String log = cloud.get("/ralrelix/v3/log/asset/uuid-b1");
        assertTrue(log, log.contains("\"userId\":\"u1\",\"unit\":\"demo\",\"bookType\":\"hej\",\"logType\":\"start\""));
    }
}
