/*
 * Runs the page-book sync tasks against the local server that CloudFixture starts and points the
 * app's cloud settings at. Each test gets a new fixture in setUp and stops its server in tearDown,
 * because the fixture writes static settings and clears SyncManager.instance. The round-trip test
 * fills device A's database with a bookmark, two strokes, a memo, a page record and a reading
 * progress, uploads them, then switches to device B's database and pulls them back. The other
 * tests check that an empty reply ends every pull, that a pull fetches more than 500 bookmarks,
 * and how downloaded curves are stored as pen marks.
 */
package app.sync.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.asset.task2.ReserveTask;
import app.storage.SyncDatabase;
import app.store.ui.StoreTestSupport;
import app.sync.CloudFixture;
import app.sync.SyncManager;

import com.ralrelix.cloud.FreehandCurves;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ContentEntry;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.ReadingProgress;

import dao.PageRecordDao;
import model.Annotation;
import pen.PenMark;
import request.EncryptedRequest;
import tw.edu.fenveza.reader.NlpiApplication;
import util.IoUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync tasks against the cloud stand-in: one device pushes, a second device's pull gets it. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Replaced before each test, so every test has its own server and freshly written static cloud
     * settings.
     */
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one has to be stopped here.
        cloud.server.stop();
    }

    @Test
    public void whatGoesUpComesDownOnASecondDevice() throws Exception {
        // The request is taken once and shared by both devices, since both sync the same account
        // u1 against the same server.
        EncryptedRequest request = cloud.request();
        // Switches AppConfig.databaseName to deviceA.db and stores the library, user u1 and book
        // b1; serial is b1's serialId in that database only.
        Asset a = cloud.device("deviceA");
        String serial = a.getSerialId();
        // The bookmark's mimeType carries the text "chapter 2", which the check on device B reads
        // back.
        ContentEntry bookmark = new ContentEntry(serial, "p2");
        bookmark.newSData();
        bookmark.mimeType = "chapter 2";
        new SyncDatabase(3).insertAssetBookmark(bookmark);
        // Two strokes on page p1, one with plain points and one with a pressure point, so the pull
        // must keep their deviceType apart.
        SyncDatabase pens = new SyncDatabase(25);
        pens.insertPenMark(stroke(serial, "p1", false));
        pens.insertPenMark(stroke(serial, "p1", true));
        Annotation memo = new Annotation(600, 800, "memo-1", "p3", serial);
        memo.addPoint(12.5f, 30f);
        memo.memoText = "see map";
        memo.memoStyle = "1";
        memo.newSData();
        new SyncDatabase(26).insertPenMemo(memo);
        // The page record is written straight into the HejPageRecord table: progress 0.25, one
        // reading span ending at 160 and syncUpdateTime 5. The checks on B read the progress and
        // look for "160" in times.
        ContentValues page = new ContentValues();
        page.put("assetSerialId", serial);
        page.put("spineId", "p1");
        page.put("progress", 0.25);
        page.put("times", "[{\"startTime\":100,\"endTime\":160}]");
        page.put("syncUpdateTime", 5L);
        new PageRecordDao().db.insert("HejPageRecord", null, page);
        // Progress at item p3, which must come back as device B's latest progress.
        ReadingProgress progress = new ReadingProgress(serial, AssetType.HEJ, "device A");
        progress.itemId = "p3";
        progress.position = 2;
        progress.progress = 0.5f;
        progress.newSData();
        new SyncDatabase(16).insertReadingProgress(progress);

        // Up: the reader's upload (SyncManager.persist, SyncTask mode 1) sends the memos; the page book's class
        // names are hidden (SyncTask:96), so its four tasks run behind that stop as SyncTask would run them.
        SyncManager.getInstance().lastAction = SyncAction.READING;
        // persist returns before the memo upload is done, so the test polls A's stored memo until
        // it has a sync object id.
        SyncManager.getInstance().persist(a);
        assertTrue(StoreTestSupport.waitFor(() ->
                ((Annotation) new SyncDatabase(26).findPenMemos(serial, "p3").get(0)).getSyncObjectId() != null));
        // Each task uploads one data type from device A through the shared request.
        new PenMarkSyncTask(request, a, "u1", "demo", HejDataType.HEJFREEHAND.value).runUpload();
        new BookmarkSyncTask(request, a, "u1", "demo", HejDataType.HEJBOOKMARK.value).runUpload();
        new PageRecordSyncTask(request, a, "u1", "demo", HejDataType.HEJREADINGRECORD.value).runUpload();
        new ProgressSyncTask(request, a, "u1", "demo", HejDataType.HEJREADINGPROGRESS.value).runUpload();

        // Down: the page reader's pull (ReserveTask mode 2) on a second device.
        Asset b = cloud.device("deviceB");
        // Fields are set as the task reads them, and doInBackground runs on the test thread, so
        // the pull is finished before the checks.
        ReserveTask pull = new ReserveTask(2);
        pull.mSendRequest = request;
        pull.mRestResult = b;
        pull.doInBackground(new Object[0]);

        // Device B's copy of b1 has its own serialId, so every lookup below uses serialB and not
        // serial.
        String serialB = b.getSerialId();
        assertEquals("chapter 2", new SyncDatabase(3).findAssetBookmark(serialB, "p2").mimeType);
        ArrayList<PenMark> strokes = new SyncDatabase(25).findPenMarks(serialB, "p1");
        assertEquals(2, strokes.size());
        // Only the pressure stroke is stored as "eink", so the two strokes that come back must
        // differ here.
        assertNotEquals(strokes.get(0).deviceType, strokes.get(1).deviceType);
        Cursor c = new PageRecordDao().db.query("HejPageRecord", null, "assetSerialId=?", new String[]{serialB}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0.25, c.getDouble(c.getColumnIndex("progress")), 0);
        assertTrue(c.getString(c.getColumnIndex("times")).contains("160"));
        c.close();
        assertEquals("p3", new SyncDatabase(16).findLatestReadingProgress(serialB, "hej").itemId);
    }

    @Test
    public void anEmptyReplyEndsEachPull() throws Exception {
        // A server that answers every path with 200 and no body at all (length -1 means no
        // response body).
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // Only the cloud service address moves to the empty server, and it moves before
            // cloud.request() resets the sync manager that builds the request.
            NlpiApplication.cloudConfig.cloudService = "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + empty.getAddress().getPort() + "/cloud/";
            EncryptedRequest request = cloud.request();
            Asset b = cloud.device("deviceB");
            for (BaseSyncTask task : new BaseSyncTask[] {
                    new BookmarkSyncTask(request, b, "u1", "demo", HejDataType.HEJBOOKMARK.value),
                    new PenMarkSyncTask(request, b, "u1", "demo", HejDataType.HEJFREEHAND.value),
                    new PageRecordSyncTask(request, b, "u1", "demo", HejDataType.HEJREADINGRECORD.value),
                    new ProgressSyncTask(request, b, "u1", "demo", HejDataType.HEJREADINGPROGRESS.value),
                    new MemoSyncTask(request, "u1", "demo", b)}) {
                // Each pull runs on a daemon thread that is joined for at most 10 seconds. A task
                // that kept waiting or looping on the empty reply would still be alive and fail
                // with its class name, and as a daemon it does not hold the JVM open.
                Thread pull = new Thread(task::runSync);
                pull.setDaemon(true);
                pull.start();
                pull.join(10000);
                assertFalse(task.getClass().getSimpleName(), pull.isAlive());
            }
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void aPullReadsPagesOf500() {
        // The loop runs for i = 0 to 500, so 501 bookmarks: one more than a page of 500. Device B
        // only gets all 501 if the pull asks for a second page.
        EncryptedRequest request = cloud.request();
        Asset a = cloud.device("deviceA");
        SyncDatabase bookmarks = new SyncDatabase(3);
        for (int i = 0; i <= 500; i++) {
            ContentEntry bookmark = new ContentEntry(a.getSerialId(), "s" + i);
            bookmark.newSData();
            bookmarks.insertAssetBookmark(bookmark);
        }
        new BookmarkSyncTask(request, a, "u1", "demo", HejDataType.HEJBOOKMARK.value).runUpload();

        Asset b = cloud.device("deviceB");
        new BookmarkSyncTask(request, b, "u1", "demo", HejDataType.HEJBOOKMARK.value).runSync();
        assertEquals(501, new SyncDatabase(3).findBookmarkedItemIds(b.getSerialId()).size());
    }

    @Test
    public void eachStoredCurveIsFlaggedEinkOnlyForItsOwnPressurePoints() throws Exception {
        Asset b = cloud.device("deviceB");
        // pressed has two points with a pressure value each, and plain has three points without
        // one. The array holds pressed twice, so three marks are stored and two of them are
        // pressure marks.
        FreehandCurves pressed = new FreehandCurves("{1,2,0.5};{3,4,0.7}", 1, "#FF0000", 3, 600, 800);
        FreehandCurves plain = new FreehandCurves("{5,6};{7,8};{9,10}", 1, "#00FF00", 3, 600, 800);
        FreehandSData page = new FreehandSData();
        page.setSpineId("p1");
        // The curves go in as a JSON array, gzipped, then Base64 with flags 10 (NO_WRAP |
        // URL_SAFE).
        page.setCurves(Base64.encodeToString(IoUtils.compressGzip(new ObjectMapper().writeValueAsString(
                new FreehandCurves[]{pressed, plain, pressed})), 10));
        assertTrue(PenMarkSyncTask.saveCurves(page, b));

        int eink = 0;
        for (Object o : new SyncDatabase(25).findPenMarks(b.getSerialId(), "p1")) {
            PenMark mark = (PenMark) o;
            // Only pressed has two points, so the point count tells which curve a stored mark came
            // from.
            boolean pressure = mark.points.size() == 2;
            assertEquals(pressure, "eink".equals(mark.deviceType));
            // Points are written back as floats, and each point ends with ';'.
            assertEquals(pressure ? "{1.0,2.0,0.5};{3.0,4.0,0.7};" : "{5.0,6.0};{7.0,8.0};{9.0,10.0};", mark.pointsString());
            eink += pressure ? 1 : 0;
        }
        assertEquals(2, eink);
    }

    /**
     * A plain stroke gets two points and a pressure stroke gets one pressure point. The random
     * penUuid keeps the two strokes distinct records.
     */
    private static PenMark stroke(String serial, String page, boolean pressure) {
        PenMark mark = new PenMark(600, 800, page, serial, 0);
        mark.penUuid = UUID.randomUUID().toString();
        mark.newSData();
        if (pressure) {
            mark.addPressurePoint(5, 6, 0.5f);
        } else {
            mark.addPoint(1, 2);
            mark.addPoint(3, 4);
        }
        return mark;
    }
}
