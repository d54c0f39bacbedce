/*
 * Bundles a chunk range, a raw list of parts, a slot and a name behind final fields; the
 * constructor stores each argument as given, with no copying or checks.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheEntry {
    public final ChunkRange range;
    public final List parts;
    public final CacheSlot slot;
    public final String name;

    public static final int NONE = 0;

    static {
        Collections.unmodifiableList(new ArrayList());
    }

    public CacheEntry(ChunkRange range, List parts, CacheSlot slot, String name) {
        this.range = range;
        this.parts = parts;
        this.slot = slot;
        this.name = name;
    }
}
