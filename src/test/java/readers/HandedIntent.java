package readers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.RuntimeEnvironment;

/**
 * What a starter hands a reader, behind the hidden extra keys: starter and reader put and read
 * the extras under hidden keys that differ, and several reads share one placeholder key. Each
 * getExtras() that the reader (not the platform or a library) makes answers its next (key, value), in the order of its reads.
 */
public final class HandedIntent extends Intent {
    private final Deque<Bundle> reads = new ArrayDeque<>();
    private Bundle last = new Bundle();

    public HandedIntent(Class<?> reader, Object... keysAndValues) {
        super(RuntimeEnvironment.getApplication(), reader);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Bundle b = new Bundle();
            String key = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof Boolean) {
                b.putBoolean(key, (Boolean) v);
            } else if (v instanceof Integer) {
                b.putInt(key, (Integer) v);
            } else if (v instanceof Parcelable) {
                b.putParcelable(key, (Parcelable) v);
            } else {
                b.putSerializable(key, (Serializable) v);
            }
            reads.add(b);
        }
    }

    @Override
    public Bundle getExtras() {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        if (!reads.isEmpty() && !caller.matches("^(android|androidx|com\\.google|org\\.robolectric)\\..*")) {
            last = reads.poll();
        }
        return last;
    }
}
