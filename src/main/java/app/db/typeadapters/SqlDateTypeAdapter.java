/*
 * Converts java.sql Date, Time and Timestamp values to and from JSON with Gson, and one class
 * covers all three, chosen by `kind`. Kinds 0 and 1 parse and format strings with the
 * SimpleDateFormat held in `format`, inside synchronized(this) because SimpleDateFormat instances
 * are not thread-safe. Any other kind hands the value to a delegate TypeAdapter, stored in the
 * same `format` field, and turns the java.util.Date it reads into a Timestamp. JSON null maps to
 * Java null in both directions for all kinds.
 */
package app.db.typeadapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter {
    public static final e0.a_2 DATE_FACTORY = new e0.a_2(3);
    public static final e0.a_2 TIME_FACTORY = new e0.a_2(4);
    public static final e0.a_2 TIMESTAMP_FACTORY = new e0.a_2(5);
    /**
     * Holds a SimpleDateFormat for kinds 0 and 1 or a delegate TypeAdapter for other kinds; read
     * and write cast it according to `kind`, so the two must agree.
     */
    public final Object format;
    // 0: java.sql.Date, 1: java.sql.Time, anything else: java.sql.Timestamp via a delegate adapter
    public final int kind;

    /**
     * Any n other than 1 gets the "MMM d, yyyy" pattern; n == 1 gets an empty pattern.
     */
    public SqlDateTypeAdapter(final int n) {
        this.kind = n;
        switch (n) {
            default: {
                this.format = new SimpleDateFormat("MMM d, yyyy");
                return;
            }
            case 1: {
                this.format = new SimpleDateFormat("");
            }
        }
    }

    /**
     * Delegate form: kind is fixed at 2, and dateAdapter must read and write java.util.Date, which
     * Timestamp extends.
     */
    public SqlDateTypeAdapter(final TypeAdapter dateAdapter) {
        super();
        kind = 2;
        format = dateAdapter;
    }

    @Override
    public final Object read(final JsonReader jsonReader) throws IOException {
        // The default label is written before case 1, but Java still matches kind 1 to case 1;
        // only kinds other than 0 and 1 reach default.
        switch (kind) {
            case 0: {
                synchronized (this) {
                    // A JSON null must be consumed with nextNull, or the reader would stay on the
                    // same token.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                        return null;
                    }
                    try {
                        return new Date(((SimpleDateFormat) format).parse(jsonReader.nextString()).getTime());
                    }
                    catch (ParseException ex) {
                        // Wrapping the ParseException lets Gson report a malformed date as a JSON
                        // syntax error.
                        throw new JsonSyntaxException(ex);
                    }
                }
            }
            default: {
                final java.util.Date date = (java.util.Date) ((TypeAdapter) format).read(jsonReader);
                Timestamp timestamp;
                // A null from the delegate stays null; otherwise only the epoch milliseconds are
                // copied into the new Timestamp.
                if (date != null) {
                    timestamp = new Timestamp(date.getTime());
                }
                else {
                    timestamp = null;
                }
                return timestamp;
            }
            case 1: {
                synchronized (this) {
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                        return null;
                    }
                    try {
                        return new Time(((SimpleDateFormat) format).parse(jsonReader.nextString()).getTime());
                    }
                    catch (ParseException ex2) {
                        throw new JsonSyntaxException(ex2);
                    }
                }
            }
        }
    }

    @Override
    public final void write(final JsonWriter jsonWriter, final Object o) throws IOException {
        switch (kind) {
            case 0: {
                final Date date = (Date) o;
                synchronized (this) {
                    String format;
                    // A null value is written through value((String) null), which Gson emits as
                    // JSON null.
                    if (date == null) {
                        format = null;
                    }
                    else {
                        format = ((SimpleDateFormat) this.format).format(date);
                    }
                    jsonWriter.value(format);
                }
                return;
            }
            default: {
                final Timestamp timestamp = (Timestamp) o;
                ((TypeAdapter) format).write(jsonWriter, timestamp);
                return;
            }
            case 1: {
                synchronized (this) {
                    String format2;
                    if (((Time) o) == null) {
                        format2 = null;
                    }
                    else {
                        format2 = ((SimpleDateFormat) format).format((Time) o);
                    }
                    jsonWriter.value(format2);
                }
                return;
            }
        }
    }
}
