package com.bumptech.glide;

/**
 * Stands in for the program's hidden-string table: decode(n, s) decodes nothing and returns a
 * placeholder made of this class's name, '#', the number and the text as given.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(int n, String s) {
        return "StringCodec#" + n + s;
    }
}
