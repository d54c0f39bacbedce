package app.rights;

import android.content.Context;

import org.sqlite.database.sqlite.SQLiteDatabase;

public  abstract  class AgentDatabase {

    public static String dbPath;
    public static boolean initialized = false;
    public static SQLiteDatabase database;

    /**
     * Must run before the first getDatabase call, otherwise dbPath is null and the path becomes
     * "null/agent.db".
     */
    public static void init(Context cxt) {
        dbPath = cxt.getFilesDir().getAbsolutePath();
    }

    public static SQLiteDatabase getDatabase() {
        if (!initialized) {
            System.loadLibrary("sqliteX");
            database = SQLiteDatabase.openOrCreateDatabase(dbPath + "/agent.db", null);
            database.execSQL("PRAGMA foreign_keys=ON;");
                byte[] key = new byte[]{};
                database.execSQL("PRAGMA key = '" + new String(key) + "';");
                initialized = true;
        }
        return database;
    }
}
