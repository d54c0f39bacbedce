// Stand-in for the SQLite Android bindings' org.sqlite.database.sqlite.SQLiteConstraintException (not
// on Maven Central): thrown by the stand-in SQLiteDatabase where android.database.sqlite throws its
// SQLiteConstraintException.
package org.sqlite.database.sqlite;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
