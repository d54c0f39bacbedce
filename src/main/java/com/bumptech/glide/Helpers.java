package com.bumptech.glide;

import q1.AuthScheme;
import q1.HttpRequestBase;

/**
 * The request factory (as e_2.e) and a hidden-string stand-in: lookup(n, s) decodes nothing and
 * returns a placeholder made of this class's name, '#', the number and the text as given.
 */
public final class Helpers {
    private Helpers() {
    }

    public static String lookup(int n, String s) {
        return "Helpers#" + n + s;
    }

    public static HttpRequestBase createRequest(AuthScheme scheme) {
        return e_2.e(scheme);
    }
}
