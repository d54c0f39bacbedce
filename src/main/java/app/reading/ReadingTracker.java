/*
 * Tracks how long an asset is read and stores that time in a ReadingRecord SQLite table, one row
 * per calendar hour. pause folds the open segment into totalMillis, and applyIdleCap adds any
 * paused gap beyond ten minutes. splitByHour cuts a span at each hour boundary, and saveSegment
 * turns each piece into date fields and whole seconds. saveRecord then merges those seconds into
 * that hour's row, capped at 3600, or inserts a new row. syncRecords loads every non-deleted row,
 * builds a key list from the entrance registry, and starts uploadChunk at index 0, which runs a
 * ReadingRecordSyncTask on the serial executor together with a SyncChunk describing that chunk.
 */
package app.reading;

import util.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.download.ReadingRecordSyncTask;
import app.storage.SyncDatabase;

import com.google.gson.Gson;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.ReadingRecord;
import com.ralrelix.domain.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.sqlite.database.sqlite.SQLiteDatabase;

import database.DatabaseProvider;

/**
 * 열람 기록(ReadingRecord) 트래킹 엔진.
 *
 * <ul>
 *   <li>열람 시간을 ReadingRecord 테이블에 시간(hour) 단위로 적재.</li>
 *   <li>레코드 1건당 최대 3600초 캡.</li>
 *   <li>시간 경계를 넘는 구간은 시간 단위로 분할 저장.</li>
 *   <li>미동기화 레코드는 {@link ReadingRecordSyncTask} 를 통해 1000건 단위 청크로 업로드.</li>
 * </ul>
 */
public final class ReadingTracker {

    /**
     * Passed to each ReadingRecordSyncTask created by uploadChunk.
     */
    public final Context context;

    /**
     * Source of the identifying fields copied into new records, and of the vendor, serial and user
     * keys that saveRecord queries by.
     */
    public final Asset asset;

    /**
     * Inserted unchanged by saveRecord instead of a freshly built record when canUseRecord is
     * true.
     */
    public ReadingRecord currentRecord;

    /**
     * Cleared by pause; applyIdleCap adds idle time only while this is false.
     */
    public boolean running;

    /**
     * Accumulated milliseconds, grown by pause with the closed segment's length and by
     * applyIdleCap with idle time beyond the threshold.
     */
    public long totalMillis;

    /**
     * Wall-clock milliseconds of the last pause or idle check; 0 means none yet, and applyIdleCap
     * then has no gap to measure.
     */
    public long lastTick = 0L;

    /**
     * Start of the open segment in milliseconds; 0 means no segment is open, and pause does
     * nothing then.
     */
    public long segmentStart;

    /**
     * Epoch seconds at the moment of the last pause.
     */
    public long lastSecond;

    /**
     * Epoch seconds at which a paused gap crossed the idle threshold; reset to 0 by pause.
     */
    public long idleCheckpoint;

    public int chunkIndex = 0;

    public SyncCallback listener;

    public ReadingTracker(Context context, Asset asset) {
        this.context = context;
        this.asset = asset;
    }

    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }

    /**
     * Calendar time converted back to a Date is epoch milliseconds, so the time zone chosen here
     * does not change the returned value.
     */
    public static long nowMillis() {
        return Calendar.getInstance(TimeZone.getTimeZone(e_2.c(-25, ""))).getTime().getTime();
    }

    /**
     * Uploads the records in [startIndex, min(startIndex + 1000, size)); with 2500 records and
     * startIndex 2000 the chunk is 2000..2500, 500 records. The chunk is a subList view backed by
     * allRecords, so that list must not be structurally changed while the task runs. syncRecords
     * passes the chunk count as syncRecordCount.
     */
    public void uploadChunk(final ArrayList<ReadingRecord> allRecords, final int startIndex, final int syncRecordCount, final ArrayList<String> allUUIDs, final SyncCallback syncCallback) {
        int endIndex = Math.min(startIndex + 1000, allRecords.size());
        List<ReadingRecord> chunk = allRecords.subList(startIndex, endIndex);
        ReadingRecordSyncTask task = new ReadingRecordSyncTask(context, chunk, allUUIDs);
        SyncChunk syncChunk = new SyncChunk(this, syncRecordCount, startIndex, endIndex, syncCallback, task, allRecords, allUUIDs);
        // The SyncChunk is added before execution starts, and the serial executor runs these tasks
        // one at a time in submission order.
        task.pendingItems.add(syncChunk);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Builds a new active record with a random UUID and the asset's identifying fields;
     * syncRecordCount becomes the duration in seconds, and todayMills and toDateMills become the
     * create and update times.
     */
    public ReadingRecord createRecord(long todayMills, long toDateMills, int syncRecordCount, int year, int month, int date, int hour) {
        ReadingRecord readingRecord = new ReadingRecord();
        readingRecord.setUuid(UUID.randomUUID().toString());
        Asset asset = this.asset;
        readingRecord.setAssetSerialId(asset.getSerialId());
        readingRecord.setVendor(asset.getVendor());
        readingRecord.setOwnerCode(asset.getOwner());
        readingRecord.setUserId(asset.getUserId());
        // A non-empty epub format string decides the type; otherwise the first matching substring
        // test on the non-epub format string decides it, and with no match or no format strings
        // the type stays empty.
        String type = "";
        if (!TextUtils.isEmpty(asset.getEpubFormatString())) {
            type = d_2.k(127, "");
        } else if (asset.getNonepubFormatString() != null) {
            if (asset.getNonepubFormatString().contains(d_2.k(615, ""))) {
                type = d_2.k(6, "");
            } else if (asset.getNonepubFormatString().contains(d_2.k(-83, ""))) {
                type = d_2.k(49, "");
            } else if (asset.getNonepubFormatString().contains(d_2.k(-60, ""))) {
                type = d_2.k(6, "");
            } else if (asset.getNonepubFormatString().contains(d_2.k(74, "")))
                type = d_2.k(465, "");
        }
        readingRecord.setType(type);
        readingRecord.setAssetUUID(asset.getUuid());
        readingRecord.setCategoryName(asset.getCategoryName());
        readingRecord.setBrn(asset.getId());
        readingRecord.setReadingId(asset.getReadingId());
        readingRecord.setReadingType(asset.getReadingType());
        readingRecord.setStartDate(asset.getStartDate());
        readingRecord.setOs(d_2.k(1833, ""));
        readingRecord.setPlatform(Build.MODEL);
        readingRecord.setYear(year);
        readingRecord.setMonth(month);
        readingRecord.setDate(date);
        readingRecord.setHour(hour);
        readingRecord.setDuration(syncRecordCount);
        readingRecord.setSyncCreateTime(todayMills);
        readingRecord.setSyncUpdateTime(toDateMills);
        readingRecord.setSyncStatus(AccountStatus.ACTIVE);
        return readingRecord;
    }

    /**
     * Merges seconds of reading into the row for one vendor, serial, user and hour slot. The
     * newest non-deleted row is used: if it is LOCK, a separate row is inserted; otherwise its
     * duration grows, capped at 3600. With no row, a new one is inserted, again capped at 3600.
     */
    public void saveRecord(long todayMills, long toDateMills, int syncRecordCount, int year, int month, int date, int hour, boolean canUseRecord) {
        SyncDatabase syncDatabase = new SyncDatabase(17);
        Asset asset = this.asset;
        String vendor = asset.getVendor();
        String serialId = asset.getSerialId();
        String userId = asset.getUserId();
        String yearString = String.valueOf(year);
        String monthString = String.valueOf(month);
        String dateString = String.valueOf(date);
        String hourString = String.valueOf(hour);
        Cursor cursor = null;
        ReadingRecord record = null;
        try {
            // Any query error is swallowed and record stays null, so the method falls through to
            // inserting a new row for the hour.
            cursor = syncDatabase.db.query("ReadingRecord", null, "vendor =? and assetSerialId=? and userId=? and year=? and month=? and date=? and hour=? and syncStatus!='deleted'", new String[]{vendor, serialId, userId, yearString, monthString, dateString, hourString}, null, null, "syncUpdateTime desc", "");
            if (cursor.moveToFirst()) {
                // 커서를 이동하지 않으므로 첫 행(가장 최근 갱신)이 사용됨
                for (int i = 0; i < cursor.getCount(); i++) {
                    record = SyncDatabase.readingRecordFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        if (record != null) {
            ReadingRecord dbRecord = record;
            // A LOCK row is left untouched, and the new seconds go into an additional row for the
            // same hour.
            if (dbRecord.getSyncStatus() == AccountStatus.LOCK) {
                // For example, 4000 seconds are stored as 3600, and 1200 stay 1200.
                int durationSecond = syncRecordCount > 3600 ? 3600 : syncRecordCount;
                e_2.c(65, "");
                e_2.c(6, "");
                e_2.c(16, "");
                e_2.c(1323, "");
                e_2.c(52, "");
                e_2.c(-57, "");
                e_2.c(15, "");
                ReadingRecord newRecord;
                // When canUseRecord is true, currentRecord is inserted as it stands, so the capped
                // duration above is not applied to it.
                if (canUseRecord) {
                    newRecord = currentRecord;
                } else {
                    newRecord = createRecord(todayMills, toDateMills, durationSecond, year, month, date, hour);
                }
                syncDatabase.insertReadingRecord(newRecord);
                return;
            }
            // For example, a stored 3000 seconds plus 900 new seconds gives 3900, written as 3600.
            int duration = dbRecord.getDuration() + syncRecordCount;
            int totalDuration = duration;
            if (duration > 3600) {
                totalDuration = 3600;
            }
            dbRecord.setDuration(totalDuration);
            e_2.c(1593, "");
            e_2.c(4, "");
            e_2.c(19, "");
            e_2.c(6, "");
            e_2.c(113, "");
            e_2.c(173, "");
            e_2.c(1365, "");
            try {
                SQLiteDatabase db = syncDatabase.db;
                ContentValues values = new ContentValues();
                // Every other column is taken from the stored record, so duration is the only
                // value that changes; toDateMills is not applied on this path.
                values.put("vendor", dbRecord.getVendor());
                values.put("ownerCode", dbRecord.getOwnerCode());
                values.put("userId", dbRecord.getUserId());
                values.put("type", dbRecord.getType());
                values.put("assetUUID", dbRecord.getAssetUUID());
                values.put("categoryName", dbRecord.getCategoryName());
                values.put("brn", dbRecord.getBrn());
                values.put("startDate", Long.valueOf(dbRecord.getStartDate()));
                values.put("os", dbRecord.getOs());
                values.put("platform", dbRecord.getPlatform());
                values.put("year", Integer.valueOf(dbRecord.getYear()));
                values.put("month", Integer.valueOf(dbRecord.getMonth()));
                values.put("date", Integer.valueOf(dbRecord.getDate()));
                values.put("hour", Integer.valueOf(dbRecord.getHour()));
                values.put("duration", Integer.valueOf(dbRecord.getDuration()));
                values.put("readingId", dbRecord.getReadingId());
                values.put("readingType", dbRecord.getReadingType());
                values.put("syncCreateTime", Long.valueOf(dbRecord.getSyncCreateTime()));
                values.put("syncUpdateTime", Long.valueOf(dbRecord.getSyncUpdateTime()));
                values.put("syncTime", Long.valueOf(dbRecord.getSyncTime()));
                values.put("syncStatus", dbRecord.getSyncStatus().getValue());
                // Leaving syncObjectId out of the values when null keeps whatever value the column
                // already holds.
                if (dbRecord.getSyncObjectId() != null) {
                    values.put("syncObjectId", dbRecord.getSyncObjectId());
                }
                // The row is matched by its uuid, so exactly the row read above is rewritten.
                if (db.update("ReadingRecord", values, "uuid=?", new String[]{dbRecord.getUuid()}) > 0) {
                    dbRecord.getUuid();
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                SQLiteDatabase.releaseMemory();
            }
            return;
        }
        // No usable row exists for this hour, so a new one is inserted.
        int durationSecond2 = syncRecordCount > 3600 ? 3600 : syncRecordCount;
        e_2.c(1281, "");
        e_2.c(765, "");
        e_2.c(88, "");
        e_2.c(6, "");
        e_2.c(110, "");
        e_2.c(-37, "");
        e_2.c(143, "");
        ReadingRecord newRecord;
        if (canUseRecord) {
            newRecord = currentRecord;
        } else {
            newRecord = createRecord(todayMills, toDateMills, durationSecond2, year, month, date, hour);
        }
        syncDatabase.insertReadingRecord(newRecord);
    }

    /**
     * Closes the open segment; starting at 10:00:00 and pausing at 10:05:30 adds 330000 ms to
     * totalMillis. lastTick comes from a second clock reading, which can be slightly later than
     * now.
     */
    public void pause() {
        running = false;

        if (segmentStart != 0L) {
            final long now = nowMillis();
            final long delta = now - segmentStart;
            segmentStart = 0L;
            totalMillis += delta;
            lastSecond = now / 1000L;
            lastTick = nowMillis();
            idleCheckpoint = 0L;

        }

    }

    /**
     * While paused with a previous tick, only the part of the gap beyond 600000 ms counts; a
     * 900000 ms gap adds 300000 ms and sets idleCheckpoint to the second at which the threshold
     * was crossed. lastTick is always moved to now, so the next call measures from here.
     */
    public void applyIdleCap() {
        long now = nowMillis();
        if (!running && lastTick > 0L) {
            long gap = now - lastTick;
            long idleThreshold = 600000L;
            if (gap > idleThreshold) {
                long excessIdle = gap - idleThreshold;
                totalMillis += excessIdle;
                idleCheckpoint = (lastTick + idleThreshold) / 1000L;
            }
        }
        lastTick = now;
    }

    /**
     * Calendar fields 1, 2, 5 and 11 are YEAR, MONTH, DAY_OF_MONTH and HOUR_OF_DAY; MONTH counts
     * from 0, hence the + 1. Seconds are truncated, so 59999 ms becomes 59. canUseRecord is false,
     * so an inserted row is always freshly built.
     */
    public void saveSegment(long startMillis, long endMillis, long duration) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(d_2.k(176, "")));
        calendar.setTimeInMillis(startMillis);
        final int year = calendar.get(1);
        final int month = calendar.get(2) + 1;
        final int day = calendar.get(5);
        final int hour = calendar.get(11);
        final int seconds = (int) (duration / 1000L);
        d_2.k(4, "");
        d_2.k(117, "");
        d_2.k(72, "");
        d_2.k(153, "");
        d_2.k(52, "");
        d_2.k(11, "");
        saveRecord(startMillis, endMillis, seconds, year, month, day, hour, false);
    }

    /**
     * The calendar must already sit in the same hour as segmentStart; fields 11, 12 and 13 move it
     * to the next whole hour. Starting at 10:40 with 50 minutes, 20 minutes go to hour 10, then
     * the call recurses from 11:00 with 30 minutes, which fit before 12:00 and are saved for hour
     * 11. Recursion depth equals the number of hour boundaries crossed.
     */
    public void splitByHour(Calendar calendar, long totalDuration, long segmentStart) {
        final long cursorLong = segmentStart;
        calendar.add(11, 1);
        calendar.set(12, 0);
        calendar.set(13, 0);
        final long remainMillis = calendar.getTimeInMillis() - cursorLong;
        if (totalDuration > remainMillis) {
            final long willStart = cursorLong + remainMillis;
            d_2.k(158, "");
            d_2.k(105, "");
            d_2.k(8, "");
            d_2.k(5, "");
            d_2.k(6, "");
            saveSegment(cursorLong, willStart, remainMillis);
            splitByHour(calendar, totalDuration - remainMillis, willStart);
            return;
        }
        d_2.k(-9, "");
        d_2.k(429, "");
        d_2.k(1593, "");
        d_2.k(-26, "");
        d_2.k(159, "");
        saveSegment(cursorLong, cursorLong + totalDuration, totalDuration);
    }

    public void syncRecords(SyncCallback syncCallback) {
        SQLiteDatabase writableDatabase = DatabaseProvider.getDatabase();
        StringBuilder sb = new StringBuilder("create table if not exists ReadingRecord(uuid varchar(200) not null,assetSerialId Integer not null, vendor varchar(200), ownerCode varchar(200), userId varchar(200), type varchar(200), assetUUID varchar(200), categoryName varchar(200), brn varchar(100), refId varchar(200), startDate long, os varchar(100), platform varchar(100), year int, month int, date int, hour int, duration int, readingId varchar(200), readingType varchar(200), syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
        String createSql = StringUtils.appendToString(AccountStatus.ACTIVE, sb, "',primary key(uuid),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
        // Creating the table if it is missing lets the query below run on a database that has
        // never stored a record; deleting an Asset row cascades to its records.
        writableDatabase.execSQL(createSql);
        Gson gson = new Gson();
        ArrayList<ReadingRecord> readingRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back grouped by vendor, user and asset; a read error is swallowed, leaving
            // the list partial or empty.
            cursor = writableDatabase.query("ReadingRecord", null, "syncStatus!='deleted'", null, null, null, "vendor, userId, assetSerialId");
            // The cursor is advanced on each pass, so every row is read once.
            if (cursor.moveToFirst()) {
                for (int count = 0; count < cursor.getCount(); count++) {
                    readingRecords.add(SyncDatabase.readingRecordFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase.releaseMemory();
        }
        for (int count = 0; count < readingRecords.size(); count++) {
        }
        ArrayList<String> uuidStrings = new ArrayList<>();

        EntranceRegistry drmContents = EntranceRegistry.getInstance();
        drmContents.loadEntrances();
        ArrayList<DrmContent> entries = drmContents.entries;
        // Entries without user info, or with an empty userId, contribute no key.
        for (int count = 0; count < entries.size(); count++) {
            DrmContent drmContent = entries.get(count);
            UserInfo userInfo = drmContent.contentInfo;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
                uuidStrings.add(drmContent.drmKey + "" + userInfo.userId);
            }
        }
        e_2.c(76, "");
        e_2.c(3, "");
        uuidStrings.toString();
        if (!uuidStrings.isEmpty()) {
            // This rounds up to whole chunks: 2500 records give 3 and 1000 give 1. With no records
            // it is 0, yet uploadChunk still runs with an empty chunk.
            int totalChunks = (readingRecords.size() + 999) / 1000;
            // chunkIndex restarts at 0 for each sync.
            chunkIndex = 0;
            uploadChunk(readingRecords, 0, totalChunks, uuidStrings, syncCallback);
        } else {
            // With no keys nothing is uploaded, and the callback runs immediately on this thread
            // with null.
            e_2.c(-13, "");
            e_2.c(4, "");
            syncCallback.onSynced(null);
        }
    }

}
