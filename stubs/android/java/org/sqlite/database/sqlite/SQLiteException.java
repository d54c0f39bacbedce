// Stand-in for the SQLite Android bindings' org.sqlite.database.sqlite.SQLiteException (not on Maven
// Central): an android.database.sqlite.SQLiteException under the bindings' name.
package org.sqlite.database.sqlite;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
