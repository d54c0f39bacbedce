// Plain stand-in for the Radaee PDF SDK's com.radaee.pdf.Global (licensed, not on Maven Central):
// only the members the program calls. Init never activates: no licence is checked or passed here.
package com.radaee.pdf;

import android.content.Context;

public final class Global {
    public static String mCompany;
    public static String mEmail;
    public static String mKey;
    public static String tmp_path;
    public static int gridview_icon_color = 0xFF0000FF;

    private Global() {
    }

    /** Sets tmp_path to the app's cache folder; the SDK is never activated, so it answers false. */
    public static boolean Init(Context context) {
        tmp_path = context.getCacheDir().getAbsolutePath();
        return false;
    }
}
