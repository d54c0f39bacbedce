// Stand-in for the SQLite Android bindings' org.sqlite.database.sqlite.SQLiteStatement (not on Maven
// Central): hands each call on to an android.database.sqlite.SQLiteStatement.
package org.sqlite.database.sqlite;

public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
