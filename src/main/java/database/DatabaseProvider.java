package database;

import com.ralrelix.domain.AppConfig;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The app database, AppConfig.databaseName under the app's files folder (AppConfig.initialize
 * must have run), opened once with foreign keys on, like AgentDatabase and the Cp database.
 */
public final class DatabaseProvider {
    public static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(AppConfig.filesDirPath + "/" + AppConfig.databaseName, null);
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
        return database;
    }

    public static SQLiteDatabase getInstance() {
        return getDatabase();
    }
}
