package com.bumptech.glide;

/**
 * Stands in for the program's hidden-string table: lookup(n, s) decodes nothing and returns a
 * placeholder made of this class's name, '#', the number and the text as given.
 */
public final class StringTable {
    private StringTable() {
    }

    public static String lookup(int n, String s) {
        return "StringTable#" + n + s;
    }
}
