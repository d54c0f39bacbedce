package com.bumptech.glide;

import q1.AuthScheme;
import q1.HttpRequestBase;

/**
 * The request factory (as e_2.e) and a hidden-string stand-in: decodeString(n, s) decodes nothing
 * and returns a placeholder made of this class's name, '#', the number and the text as given.
 */
public final class HttpSupport {
    private HttpSupport() {
    }

    public static String decodeString(int n, String s) {
        return "HttpSupport#" + n + s;
    }

    public static HttpRequestBase create(AuthScheme scheme) {
        return e_2.e(scheme);
    }
}
