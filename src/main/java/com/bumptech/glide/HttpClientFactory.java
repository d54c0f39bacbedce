package com.bumptech.glide;

import q1.AuthScheme;
import q1.HttpRequestBase;

/** The request factory under another name: a plain request for HTTP, a signed one for HTTPDIGEST (as e_2.e). */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static HttpRequestBase create(AuthScheme scheme) {
        return e_2.e(scheme);
    }
}
