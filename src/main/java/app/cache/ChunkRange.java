/*
 * Holds a start and end chunk position as final longs, unchecked.
 */
package app.cache;

public final class ChunkRange {
    public final long start;
    public final long end;

    public ChunkRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
