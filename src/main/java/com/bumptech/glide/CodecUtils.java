package com.bumptech.glide;

import java.nio.charset.StandardCharsets;

/**
 * The Domain-Id header encoder (as d_2.a), the text to sign as bytes, and a hidden-string stand-in:
 * decode(n, s) decodes nothing and returns a placeholder made of this class's name, '#', the
 * number and the text as given.
 */
public final class CodecUtils {
    private CodecUtils() {
    }

    public static String decode(int n, String s) {
        return "CodecUtils#" + n + s;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String encodeHeader(String domainId) {
        return d_2.a(domainId);
    }
}
