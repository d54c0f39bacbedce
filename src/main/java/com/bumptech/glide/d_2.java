package com.bumptech.glide;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The program's helpers: the PDF search text, the domain id header and the removable storage path.
 * k(n, s) stands in for the hidden-string table: it decodes nothing and returns a placeholder made
 * of this class's name, '#', the number and the text as given.
 */
public final class d_2 {
    /** The text that PDF pages mark as search hits; null hides the search marks. */
    public static String a;

    private d_2() {
    }

    public static String k(int n, String s) {
        return "d_2#" + n + s;
    }

    /** The Ralrelix-Domain-Id header value: the domain id in Base64. */
    public static String a(String domainId) {
        return Base64.encodeToString(domainId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The app's folder on removable storage (an SD card), or null when there is none. */
    public static String d(Context context, String type) {
        File[] dirs = context.getExternalFilesDirs(type);
        return dirs.length > 1 && dirs[1] != null ? dirs[1].getAbsolutePath() : null;
    }
}
