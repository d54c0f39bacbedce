package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.NetworkCheckTask;
import app.reader.DelayedTask;
import app.storage.SyncDatabase;
import app.store.ui.SyncPopup;
import app.sync.CloudFixture;
import app.sync.SyncManager;
import app.sync.page.BookmarkSyncTask;
import app.sync.page.PenMarkSyncTask;
import app.sync.page.ProgressSyncTask;
import app.sync.page.SyncAction;

import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ContentEntry;
import com.ralrelix.domain.EditRecord;
import com.ralrelix.domain.HejDataType;
import com.ralrelix.domain.MergeMode;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.ReadingProgress;

import pen.PenMark;
import request.EncryptedRequest;
import tw.edu.fenveza.reader.RalrelixReaderActivity;
import tw.edu.fenveza.reader.StoreZalneTorActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The page reader's cloud sync: the switch, the five-minute timer, the progress popup, a pen conflict. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSyncTest {
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        // Background work runs in turn on the test's thread; its results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        cloud.server.stop();
    }

    @Test
    public void theSwitchAndTheTimerSyncAndTheProgressPopupCountsDown() {
        EncryptedRequest request = cloud.request();
        Asset a = cloud.device("deviceA");
        ContentEntry bookmark = new ContentEntry(a.getSerialId(), "p2");
        bookmark.newSData();
        new SyncDatabase(3).insertAssetBookmark(bookmark);
        new BookmarkSyncTask(request, a, "u1", "demo", HejDataType.HEJBOOKMARK.value).runUpload();
        ReadingProgress progress = new ReadingProgress(a.getSerialId(), AssetType.HEJ, "device A");
        progress.itemId = "p3";
        progress.newSData();
        new SyncDatabase(16).insertReadingProgress(progress);
        new ProgressSyncTask(request, a, "u1", "demo", HejDataType.HEJREADINGPROGRESS.value).runUpload();
        RalrelixReaderActivity reader = reader(cloud.device("deviceB"));
        reader.exitReason = SyncAction.READING;

        // The switch: off shows sync off; on checks the network and shows it done.
        SyncPopup popup = new SyncPopup(reader, "");
        CheckBox enable = popup.getContentView().findViewById(R.id.enableSyncChkbox);
        enable.setChecked(false);
        assertEquals(5, reader.syncState);
        enable.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, reader.syncState);
        assertEquals(reader.getString(R.string.cloud_sync_completed), ((TextView) popup.titleView).getText().toString());

        // The timer box writes its choice under a hidden key that scheduleAutoSave does not read (a
        // stop); behind it, the key scheduleAutoSave reads set as the box would set it.
        ((CheckBox) popup.timerCheckBox).setChecked(true);
        assertNull(reader.autoSaveTimer);
        reader.globalPrefs.edit().putBoolean(e_2.c(-53, ""), true).commit();
        reader.scheduleAutoSave();
        assertNotNull(reader.autoSaveTimer);
        reader.autoSaveTimer.cancel();

        // What the timer runs every five minutes: the reader's sync; the other device's bookmark comes
        // down, and its page is offered (kept here: the reader keeps the cloud's progress object).
        new DelayedTask(reader, 1).run();
        assertTrue(reader.isSyncing);
        ShadowLooper.idleMainLooper();
        assertFalse(reader.isSyncing);
        assertEquals(1, reader.syncState);
        assertEquals(Arrays.asList("p2"), reader.bookmarks);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.cloud_sync_read_progress, "2"), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(reader.syncObjectId);

        // Leaving while a sync runs: the popup counts down five seconds, then offers going back.
        reader.isSyncing = true;
        reader.showSyncProgress();
        TextView back = reader.syncProgressPopup.timerView;
        ShadowLooper.idleMainLooper();
        assertEquals(reader.getString(R.string.cloud_sync_interrupt_back_timer, "4"), back.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(reader.getString(R.string.cloud_sync_interrupt_back), back.getText().toString());
        back.performClick();
        assertTrue(SyncManager.getInstance().cancelled);
        assertTrue(reader.isFinishing());
        assertEquals(StoreZalneTorActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPenConflictKeepsEachPageAsChosen() {
        EncryptedRequest request = cloud.request();
        Asset a = cloud.device("deviceA");
        SyncDatabase pens = new SyncDatabase(25);
        pens.insertPenMark(stroke(a, "p1", 1));
        pens.insertPenMark(stroke(a, "p2", 2));
        new PenMarkSyncTask(request, a, "u1", "demo", HejDataType.HEJFREEHAND.value).runUpload();

        // The second device drew on both pages meanwhile (PenMarkTool.savePageRecord marks them).
        Asset b = cloud.device("deviceB");
        pens = new SyncDatabase(25);
        for (String page : new String[]{"p1", "p2"}) {
            pens.insertPenMark(stroke(b, page, 9));
            EditRecord edit = new EditRecord();
            edit.userId = "u1";
            edit.vendor = "demo";
            edit.brn = "b1";
            edit.itemId = page;
            edit.type = HejDataType.HEJFREEHAND.value;
            edit.status = MergeMode.EDIT.value;
            new SyncDatabase(19).insertSyncData(edit);
        }
        new PenMarkSyncTask(request, b, "u1", "demo", HejDataType.HEJFREEHAND.value).runSync();
        ArrayList<FreehandSData> clashes = SyncManager.getInstance().records;
        assertEquals(2, clashes.size());

        // The conflict list's choices (its date pattern is hidden, SyncConflictAdapter:78, so the
        // list cannot open): the cloud copy of p1, this device's p2.
        int[] chosen = new int[2];
        for (int i = 0; i < 2; i++) {
            chosen[i] = clashes.get(i).getSpineId().equals("p1") ? 1 : 2;
        }
        RalrelixReaderActivity reader = reader(b);
        NetworkCheckTask online = new NetworkCheckTask();
        online.connected = true;
        new SyncWorker(reader, online, chosen).onResult();
        ShadowLooper.idleMainLooper();

        assertEquals(1, reader.syncState);
        assertEquals(1.0f, firstPoint(b, "p1"), 0f);
        assertEquals(9.0f, firstPoint(b, "p2"), 0f);
    }

    /** The reader as its start leaves it (its extras are read under hidden keys, ReaderActivity:1173). */
    private static RalrelixReaderActivity reader(Asset asset) {
        RalrelixReaderActivity reader = Robolectric.buildActivity(RalrelixReaderActivity.class).get();
        PublicationMetadata opf = new PublicationMetadata();
        opf.spineItems = Arrays.asList("p1", "p2", "p3");
        asset.setOpf(opf);
        reader.asset = asset;
        reader.syncButton = new ImageButton(reader);
        reader.bookmarkButton = new ImageButton(reader);
        reader.pagerWrapper = new RelativeLayout(reader);
        reader.globalPrefs = reader.getSharedPreferences(e_2.c(203, ""), Context.MODE_PRIVATE);
        SyncManager.getInstance().primaryAction = new SyncToolbarAction(reader, 0);
        SyncManager.getInstance().secondaryAction = new SyncToolbarAction(reader, 1);
        return reader;
    }

    private static PenMark stroke(Asset asset, String page, float x) {
        PenMark mark = new PenMark(600, 800, page, asset.getSerialId(), 0);
        mark.penUuid = UUID.randomUUID().toString();
        mark.newSData();
        mark.addPoint(x, x);
        return mark;
    }

    private static float firstPoint(Asset asset, String page) {
        ArrayList marks = new SyncDatabase(25).findPenMarks(asset.getSerialId(), page);
        assertEquals(1, marks.size());
        return ((PenMark) marks.get(0)).points.get(0).x;
    }
}
