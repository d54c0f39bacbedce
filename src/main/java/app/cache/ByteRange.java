/*
 * Holds a start and end byte offset as final longs, unchecked.
 */
package app.cache;

public final class ByteRange {
    public final long start;
    public final long end;

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
