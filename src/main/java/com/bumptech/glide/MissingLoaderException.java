/*
 * Unchecked exception for a type that has no loader, with its message either built from the class
 * or passed in directly.
 */
package com.bumptech.glide;

import util.StringUtils;

public final class MissingLoaderException extends RuntimeException {
    public MissingLoaderException(Class cls) {
        super(StringUtils.buildMessage("", 3, new StringBuilder().append(HttpSupport.decodeString(6, "")).append(cls)));
    }

    public MissingLoaderException(String str) {
        super(str);
    }
}
