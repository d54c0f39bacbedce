// Stand-in for the SQLite Android bindings' org.sqlite.database.sqlite.SQLiteDatabase (not on Maven
// Central; the real one runs on the native libsqliteX). Hands each call on to the platform's
// android.database.sqlite.SQLiteDatabase; constraint failures come out as this package's
// SQLiteConstraintException, other SQLite failures as this package's SQLiteException.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public final class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(String path,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public static int releaseMemory() {
        return android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    private static SQLiteException map(android.database.sqlite.SQLiteException e) {
        if (e instanceof SQLiteException) {
            return (SQLiteException) e;
        }
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            return new SQLiteConstraintException(e.getMessage(), e);
        }
        return new SQLiteException(e.getMessage(), e);
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            db.execSQL(sql, args);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            return db.rawQuery(sql, args);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, args, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, args, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return db.query(distinct, table, columns, selection, args, groupBy, having, orderBy, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    /** Like the platform's insert: a failed insert is logged and gives -1. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw map(e);
        }
    }

    /**
     * These three transaction calls pass platform exceptions through without map. A failure here
     * therefore comes out as android.database.sqlite's own exception type and not this package's,
     * unlike the SQLite Android bindings, which throw their own exception classes.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
