/*
 * Pairs a string key with a raw list of items; both references are final and kept exactly as
 * passed in.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheGroup {

    public final String key;
    public final List items;
    public static final int EMPTY = 0;


    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public CacheGroup(String key, List items) {
        this.key = key;
        this.items = items;
    }
}
