package readers;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * What a starter hands a reader, behind the hidden extra keys: starter and reader put and read
 * the extras under hidden keys that differ, and several reads share one placeholder key. The
 * intent's extras answer each key's reads in the order that the reader makes them (HiddenSteps.Reads).
 */
public final class HandedIntent extends Intent {
    private final Bundle handed = new Bundle();

    public HandedIntent(Class<?> reader, Object... keysAndValues) {
        super(RuntimeEnvironment.getApplication(), reader);
        Map<String, Deque<Object>> reads = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reads.computeIfAbsent((String) keysAndValues[i], k -> new ArrayDeque<>()).add(keysAndValues[i + 1]);
            handed.putString((String) keysAndValues[i], "");
        }
        HiddenSteps.READS.put(handed, reads);
    }

    @Override
    public Bundle getExtras() {
        return handed;
    }
}
