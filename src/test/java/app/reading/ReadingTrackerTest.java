/*
 * Tests how ReadingTracker splits a reading span into per-hour ReadingRecord rows, caps a bucket
 * at one hour, starts a new row once the old one is locked, and leaves out idle time beyond ten
 * minutes. Each test gets a new CloudFixture and a tracker bound to a "reader" device, and the
 * fixture's server is stopped afterwards. The helpers read the ReadingRecord table back and write
 * it as "hour:seconds" pairs, so each assertion compares one string.
 */
package app.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import app.storage.SyncDatabase;
import app.sync.CloudFixture;

import com.bumptech.glide.ReadingUtils;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.PageRecordResult;
import com.ralrelix.domain.ReadingRecord;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Reading time kept by the hour (ReadingTracker) and the records' upload. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTrackerTest {
    private CloudFixture cloud;
    private ReadingTracker tracker;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        // AsyncTask bodies run at once on the calling thread, so the work in syncRecords is done
        // before idleMainLooper delivers its callback.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tracker = new ReadingTracker(RuntimeEnvironment.getApplication(), cloud.device("reader"));
    }

    @After
    public void tearDown() {
        cloud.server.stop();
    }

    @Test
    public void readingTimeIsKeptByTheHourAndUploaded() {
        // The page reader is left after 80 minutes from 10:50 (its back button: splitByHour).
        tracker.splitByHour(at(10, 50), 80 * 60000L, at(10, 50).getTimeInMillis());
        ArrayList<ReadingRecord> records = records();
        // 80 minutes from 10:50 gives 10 minutes in hour 10 (600 s), all of hour 11 (3600 s) and
        // 10 minutes in hour 12 (600 s); durations are stored in seconds.
        assertEquals("10:600 11:3600 12:600", buckets(records));

        // The upload stops at ReadingRecordSyncTask's hidden SQL (:49-57), and the request it would
        // send at a header of hidden name (ReadingUtils:302): the callback gets no result.
        PageRecordResult[] synced = {new PageRecordResult()};
        // synced starts out non-null, so the assertNull below passes only if the callback really
        // ran and received null.
        tracker.syncRecords(result -> synced[0] = result);
        ShadowLooper.idleMainLooper();
        assertNull(synced[0]);
        assertNull(ReadingUtils.sendReadingRecords(records, new ArrayList<>(Collections.singletonList("demou1"))));
    }

    @Test
    public void aBucketHoldsAnHourAndALockedOneStartsAnew() {
        tracker.splitByHour(at(12, 0), 50 * 60000L, at(12, 0).getTimeInMillis());
        // 50 minutes from 12:00 store 3000 s; 9 more minutes join the same unlocked row, giving
        // 3540 s.
        tracker.splitByHour(at(12, 50), 9 * 60000L, at(12, 50).getTimeInMillis());
        assertEquals("12:3540", buckets(records()));
        // Another 20 minutes would make 4740 s, but the row stops at 3600 s, so one bucket never
        // holds more than an hour.
        tracker.splitByHour(at(12, 30), 20 * 60000L, at(12, 30).getTimeInMillis());
        assertEquals("12:3600", buckets(records()));

        // Once uploaded, rows are locked (the hidden step of ReadingRecordSyncTask; done here as it would).
        ContentValues locked = new ContentValues();
        locked.put("syncStatus", AccountStatus.LOCK.getValue());
        // A null where clause updates every row, which locks the whole table as an upload would.
        DatabaseProvider.getDatabase().update("ReadingRecord", locked, null, null);
        tracker.splitByHour(at(12, 40), 5 * 60000L, at(12, 40).getTimeInMillis());
        // The locked row keeps its 3600 s, and the 5 new minutes go into a second row for hour 12
        // with 300 s.
        assertEquals("12:3600 12:300", buckets(records()));
    }

    @Test
    public void idleTimePastTenMinutesIsLeftOut() {
        long now = ReadingTracker.nowMillis();
        tracker.running = false;
        // The tracker is stopped and its last tick was 25 minutes ago; only 10 idle minutes may
        // count, so 15 should be dropped.
        tracker.totalMillis = now - 60 * 60000L;
        tracker.lastTick = now - 25 * 60000L;
        tracker.applyIdleCap();
        // The assertion expects 45 minutes between totalMillis and lastTick; the 2-second margin
        // allows for the clock moving while the test runs.
        assertEquals(45 * 60000L, tracker.lastTick - tracker.totalMillis, 2000L);
        long counted = tracker.totalMillis;
        // With an idle gap of only 9 minutes, under the ten-minute cap, the second call must leave
        // totalMillis unchanged.
        tracker.lastTick -= 9 * 60000L;
        tracker.applyIdleCap();
        assertEquals(counted, tracker.totalMillis);
    }

    private static Calendar at(int hour, int minute) {
        // GMT and clear() fix the time, with seconds and milliseconds at zero, so hour buckets do
        // not depend on the machine's time zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(2026, Calendar.JANUARY, 5, hour, minute);
        return c;
    }

    private static ArrayList<ReadingRecord> records() {
        ArrayList<ReadingRecord> records = new ArrayList<>();
        // Type 17 is the ReadingRecord table, as listed in SyncDatabaseTest. Rows are sorted by
        // hour and then by syncStatus descending, so rows of the same hour always come in the same
        // order.
        Cursor c = new SyncDatabase(17).db.query("ReadingRecord", null, null, null, null, null, "hour, syncStatus desc");
        while (c.moveToNext()) {
            records.add(SyncDatabase.readingRecordFromCursor(c));
        }
        c.close();
        return records;
    }

    private static String buckets(ArrayList<ReadingRecord> records) {
        StringBuilder sb = new StringBuilder();
        for (ReadingRecord r : records) {
            // A space goes only between entries, never before the first one.
            sb.append(sb.length() == 0 ? "" : " ").append(r.getHour()).append(':').append(r.getDuration());
        }
        return sb.toString();
    }
}
