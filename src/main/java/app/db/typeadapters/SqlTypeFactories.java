/*
 * Checks once, when the class is initialised, whether java.sql.Date can be loaded, and records the
 * result in SQL_TYPES_AVAILABLE. If it can, it publishes the two ClassAdapterFactory instances and
 * the three SqlDateTypeAdapter factory constants. If it cannot, every factory field stays null, so
 * callers must check the flag or test for null before using them.
 */
package app.db.typeadapters;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class SqlTypeFactories {
    public static final boolean SQL_TYPES_AVAILABLE;

    public static ClassAdapterFactory dateAdapterFactory;
    public static ClassAdapterFactory timestampAdapterFactory;

    public static e0.a_2 dateFactory;

    public static e0.a_2 timeFactory;

    public static e0.a_2 timestampFactory;

    static {
        boolean b = false;
        try {
            // If the class cannot be loaded, the exception is swallowed and b stays false.
            Class.forName("java.sql.Date");
            b = true;
        }
        catch (ClassNotFoundException ex) {}
        SQL_TYPES_AVAILABLE = b;
        if (b) {
            SqlTypeFactories.dateAdapterFactory = new ClassAdapterFactory(Date.class, 0);
            SqlTypeFactories.timestampAdapterFactory = new ClassAdapterFactory(Timestamp.class, 1);
            SqlTypeFactories.dateFactory = SqlDateTypeAdapter.DATE_FACTORY;
            SqlTypeFactories.timeFactory = SqlDateTypeAdapter.TIME_FACTORY;
            SqlTypeFactories.timestampFactory = SqlDateTypeAdapter.TIMESTAMP_FACTORY;
        }
        else {
            SqlTypeFactories.dateAdapterFactory = null;
            SqlTypeFactories.timestampAdapterFactory = null;
            SqlTypeFactories.dateFactory = null;
            SqlTypeFactories.timeFactory = null;
            SqlTypeFactories.timestampFactory = null;
        }
    }
}
