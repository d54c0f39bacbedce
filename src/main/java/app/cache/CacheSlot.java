/*
 * Wraps one byte range in a final field, stored unchecked.
 */
package app.cache;

public final class CacheSlot {
    public final ByteRange range;

    public CacheSlot(ByteRange range) {
        this.range = range;
    }
}
