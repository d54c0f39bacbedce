package com.bumptech.glide;

/**
 * Stands in for the program's hidden-string table: decode(n, s) decodes nothing and returns a
 * placeholder made of this class's name, '#', the number and the text as given.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String decode(int n, String s) {
        return "TextCodec#" + n + s;
    }
}
