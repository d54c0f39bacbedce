package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.jaltetix.storeassetract.login.AccountTestSupport.waitFor;

import android.os.AsyncTask;

import app.storage.SyncDatabase;

import com.google.gson.JsonParser;
import com.ralrelix.Collect;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.ReserveAsset;
import com.ralrelix.vo.AssetMessageVO;
import com.ralrelix.vo.CollectVO;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ralrelix.asset.AssetClient;
import ralrelix.asset.LoginApi;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.storeassetract.login.AccountTestSupport;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** Borrow, reserve and cancel, collect and remove, for a logged-in user of the demo library. */
@RunWith(RobolectricTestRunner.class)
public class LendTaskTest {
    private AccountTestSupport support;
    private DrmContent demo;
    private StoreAssetRactActivity store;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        demo = support.library("demo");
        store = support.store(demo);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static AssetMeta asset(String uuid) {
        AssetMeta meta = new AssetMeta();
        meta.setUuid(uuid);
        meta.setTitle(uuid);
        return meta;
    }

    private int copies(String uuid) throws Exception {
        try (InputStream in = new URL(support.server.baseUrl() + "/libraries/demo/assets/" + uuid).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("copies").get(0).getAsJsonObject().get("available").getAsInt();
        }
    }

    private String run(AsyncTask<Void, ?, ?> task) throws InterruptedException {
        task.execute();
        assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void borrowSignsInAgainAndMeetsTheLicenceServersRefusal() throws Exception {
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1");
        // No certificate: the request cannot be signed; the user signs in again, the certificate is asked for
        // and the licence server refuses it, so nothing is sent to the library.
        String message = run(new LendTask(store, demo, asset("a1"), "demo", "demo", null));
        assertEquals(support.app.getString(R.string.incorrect_error, "Demo Library"), message);
        assertEquals(1, copies("a1"));
    }

    @Test
    public void anEndedSessionSignsInAgainAndBorrowsOnce() throws Exception {
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s0"); // the serial of an ended session
        AccountTestSupport.certificateInstalled(demo);
        LendTask task = new LendTask(store, demo, asset("a1"), "demo", "demo", null);
        String message = run(task);
        // The library answered 403/-101, the user signed in again (serial s1, saved), the loan was sent once more
        // and the copy taken. Checking its signed answer needs app.charset.Charsets, whose charset names are
        // hidden (d_2.k(61) first): the error escapes the task, whose answer stays the 403 and whose progress
        // dialog stays up.
        assertEquals("s1", demo.contentInfo.serialId);
        assertEquals("s1", new SyncDatabase(21).findUser("u1", "demo").serialId);
        assertEquals(0, copies("a1"));
        assertEquals(-101, task.response.getErrorCode());
        assertEquals(support.app.getString(R.string.lending) + "...", message);

        // No copy left: the library's refusal is shown as it comes.
        AssetMessageVO none = new AssetClient(demo).lendAsset("s1", "a1", "demo", null, "demo", null);
        assertEquals(403, none.getResponseCode());
        assertEquals("no copy left", none.getUserMessage());
    }

    @Test
    public void reserveQueuesTheUserAndCancellingTakesThemOut() throws Exception {
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1").email = "reader1@example.org";
        AccountTestSupport.certificateInstalled(demo);
        // After the e-mail is confirmed the reservation is made; its signed answer stops at the hidden charset
        // names, and the progress dialog stays up. The library holds the user in the queue.
        assertEquals(support.app.getString(R.string.reserving) + "...",
                run(new ReserveTask(store, demo, asset("a4"), "demo", null, "demo", null)));
        AssetMessageVO again = new AssetClient(demo).reserveAsset("s1", "a4", "demo", null, "demo", null);
        assertEquals(403, again.getResponseCode());
        assertEquals("already reserved", again.getUserMessage());

        ReserveAsset reservation = new ReserveAsset();
        reservation.setVendor("demo");
        reservation.setUuid("a4");
        reservation.setRefId("R1");
        app.asset.task2.ReserveTask cancel = new app.asset.task2.ReserveTask(store, reservation);
        assertThrows(LinkageError.class, () -> cancel.doInBackground(new Object[0])); // the same stop
        // Out of the queue: a new reservation is taken (and its answer meets the same stop).
        assertThrows(LinkageError.class, () -> new AssetClient(demo).reserveAsset("s1", "a4", "demo", null, "demo", null));
    }

    @Test
    public void collectAddsToTheListAndATapAgainRemoves() throws Exception {
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1");
        CollectTask add = new CollectTask(demo, false, "a2");
        add.execute();
        assertTrue(waitFor(() -> add.getStatus() == AsyncTask.Status.FINISHED));
        assertTrue(((CollectVO) add.result).isResult());
        Collect[] collected = new LoginApi(demo).getCollects("u1");
        assertEquals(1, collected.length);
        assertEquals("River Maps", collected[0].getTitle());

        CollectTask remove = new CollectTask(demo, true, "a2");
        remove.execute();
        assertTrue(waitFor(() -> remove.getStatus() == AsyncTask.Status.FINISHED));
        assertTrue(((CollectVO) remove.result).isResult());
        assertEquals(0, new LoginApi(demo).getCollects("u1").length);
    }
}
