package storage;

import org.sqlite.database.sqlite.SQLiteDatabase;

/** The shared cpu.db connection (certificate pins), opened once by E0.TaggedDelegate.openDatabase. */
public final class DatabaseHolder {
    public static boolean initialized;
    public static SQLiteDatabase database;
    /** The folder of cpu.db. */
    public static String directory;
}
