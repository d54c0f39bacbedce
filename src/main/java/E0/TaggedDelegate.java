package E0;

import storage.DatabaseHolder;
import app.storage.SyncDatabase;

import com.jaltetix.cert.manager.HostData;

import java.util.ArrayList;

import org.sqlite.database.sqlite.SQLiteDatabase;

import android.database.Cursor;

/**
 * The certificate-pin store (kind 5) that q1.HttpRequestBase reads: the Cp table of cpu.db, opened
 * by openDatabase. This role stood inside app.reader.data.TaggedDelegate, which holds the app's
 * other tagged roles.
 */
public final class TaggedDelegate {
    public final int kind;
    /**
     * Null until openDatabase runs; a query before then fails inside its try block and yields an
     * empty list or null.
     */
    public Object payload;

    public TaggedDelegate(int kind) {
        this.kind = kind;
    }

    public ArrayList getHostDataList(String firstArg, String secondArg) {
        SyncDatabase syncDatabase = (SyncDatabase) this.payload;
        ArrayList arrayList = new ArrayList();
        try {
            try {
                // Each row becomes one HostData, with the data and domain columns parsed from JSON
                // string arrays; three rows give three entries.
                Cursor query = syncDatabase.db.query("", null, "", new String[]{firstArg, secondArg}, null, null, null);
                if (query.moveToFirst()) {
                    for (int i = 0; i < query.getCount(); i++) {
                        HostData hostData = new HostData();
                        hostData.setHost(query.getString(query.getColumnIndex("host")));
                        hostData.setType(query.getString(query.getColumnIndex("type")));
                        hostData.setData(SyncDatabase.parseJsonStringArray(query.getString(query.getColumnIndex("data"))));
                        hostData.setDomain(SyncDatabase.parseJsonStringArray(query.getString(query.getColumnIndex("domain"))));
                        arrayList.add(hostData);
                        query.moveToNext();
                    }
                }
                query.close();
            } catch (Exception e) {
                // The error is dropped, so the caller gets an empty or partly filled list, never
                // an exception.
                e.getMessage();
            }
            return arrayList;
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    public String queryLatestDataType(String type) {
        SyncDatabase syncDatabase = (SyncDatabase) this.payload;
        String result = null;
        try {
            try {
                // Sorting by createTime descending with a limit of 1 picks the newest row of that
                // type; no match leaves result null.
                Cursor query = syncDatabase.db.query("", null, "type=?", new String[]{type}, null, null, "createTime desc", "1");
                if (query.moveToFirst()) {
                    result = query.getString(query.getColumnIndex(""));
                    query.moveToNext();
                }
                query.close();
            } catch (Exception e) {
                e.getMessage();
            }
            return result;
        } finally {
            SQLiteDatabase.releaseMemory();
        }
    }

    public void openDatabase() {
        SyncDatabase syncDatabase = new SyncDatabase(0);
        SQLiteDatabase database;
        // The class lock makes the open-and-key step happen once even if several delegates open at
        // the same time; later calls reuse the same handle.
        synchronized (DatabaseHolder.class) {
            // Opens the shared encrypted database once
            if (!DatabaseHolder.initialized) {
                System.loadLibrary("sqliteX");
                (DatabaseHolder.database = SQLiteDatabase.openOrCreateDatabase(DatabaseHolder.directory + "/cpu.db", null))
                        .execSQL("PRAGMA foreign_keys=ON;");
                DatabaseHolder.database.execSQL("PRAGMA key = '"
                        + new String(new byte[]{/* database key placeholder */})
                        + "';");
                DatabaseHolder.initialized = true;
            }
            database = DatabaseHolder.database;
        }
        syncDatabase.db = database;
        // Runs on every openDatabase call, and "if not exists" makes repeats harmless. createTime
        // defaults to 0, so rows without it sort last.
        database.execSQL("create table if not exists Cp(seq integer primary key, cpcmh text,host text,domain text,type varchar(100),data text,createTime long default 0);");
        // Set last, so payload only ever holds a handle whose Cp table exists.
        this.payload = syncDatabase;
    }
}
