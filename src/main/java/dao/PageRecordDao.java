/*
 * The constructor creates the table if it is missing, on the shared database, and fromCursor turns
 * one row of a query that joins Asset into a PageRecord.
 */
package dao;

import android.database.Cursor;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.PageRecord;
import com.ralrelix.domain.PageRecordTime;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The HejPageRecord rows: the reading times of one page of an asset, as the page-record sync
 * reads and updates them (times is the JSON list of {startTime, endTime}).
 */
public class PageRecordDao {
    /**
     * A field initializer runs before the constructor body, so the database is open when the table
     * is created.
     */
    public final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public PageRecordDao() {
        // ON DELETE CASCADE removes a book's page records with its Asset row; it acts because
        // DatabaseProvider turns foreign keys on. The syncStatus default is AccountStatus.ACTIVE
        // as a string.
        db.execSQL("create table if not exists HejPageRecord(pageRecordSerialId Integer,assetSerialId Integer not null,spineId varchar(200),progress double default 0,lastReadTime long default 0,times text,syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '"
                + AccountStatus.ACTIVE + "',primary key(pageRecordSerialId),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
    }

    /** One joined HejPageRecord,Asset row; the Asset's id column is the record's brn. */
    public PageRecord fromCursor(Cursor cursor) {
        PageRecord record = new PageRecord();
        record.setPageRecordSerialId(cursor.getString(cursor.getColumnIndex("pageRecordSerialId")));
        record.setAssetSerialId(cursor.getString(cursor.getColumnIndex("assetSerialId")));
        // The query must select Asset's id column, or this lookup has no column to read.
        record.setBrn(cursor.getString(cursor.getColumnIndex("id")));
        record.setSpineId(cursor.getString(cursor.getColumnIndex("spineId")));
        record.setProgress(cursor.getDouble(cursor.getColumnIndex("progress")));
        record.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
        String times = cursor.getString(cursor.getColumnIndex("times"));
        // A null times leaves the record's time list as PageRecord sets it.
        if (times != null) {
            try {
                // For example, a JSON list with one {startTime, endTime} object gives a list of
                // one PageRecordTime; Arrays.asList is fixed-size, so it is copied into an
                // ArrayList that can grow.
                record.setPageRecordTimeList(new ArrayList<>(Arrays.asList(new ObjectMapper().readValue(times, PageRecordTime[].class))));
            } catch (Exception e) {
                // Unreadable JSON is only printed; the rest of the record is still filled.
                e.printStackTrace();
            }
        }
        record.setSyncObjectId(cursor.getString(cursor.getColumnIndex("syncObjectId")));
        record.setSyncCreateTime(cursor.getLong(cursor.getColumnIndex("syncCreateTime")));
        record.setSyncUpdateTime(cursor.getLong(cursor.getColumnIndex("syncUpdateTime")));
        record.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
        record.setSyncStatus(AccountStatus.getStatus(cursor.getString(cursor.getColumnIndex("syncStatus"))));
        return record;
    }
}
