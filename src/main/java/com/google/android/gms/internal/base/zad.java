/*
 * Declares one Feature with version 1, and builds zab as a one-element array holding it.
 */
package com.google.android.gms.internal.base;

import com.bumptech.glide.e_2;
import com.google.android.gms.common.Feature;

public final class zad {
    public static final Feature zaa = new Feature(e_2.c(6,
            ""), 1L);
    public static final Feature[] zab;

    static {
        Feature[] featureArr = new Feature[1];
        featureArr[0] = zaa;
        zab = featureArr;
    }
}
