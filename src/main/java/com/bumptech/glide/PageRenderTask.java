package com.bumptech.glide;

/**
 * The hash spreader of ReadingUtils' compact hash table, and a hidden-string stand-in:
 * decodeString(n, s) decodes nothing and returns a placeholder made of this class's name, '#', the
 * number and the text as given.
 */
public final class PageRenderTask {
    private PageRenderTask() {
    }

    /** The key's hash code with its bits spread, so that the low bits pick well-mixed buckets. */
    public static int hashOf(Object key) {
        int h = key == null ? 0 : key.hashCode();
        return 0x1b873593 * Integer.rotateLeft(h * 0xcc9e2d51, 15);
    }

    public static String decodeString(int n, String s) {
        return "PageRenderTask#" + n + s;
    }
}
