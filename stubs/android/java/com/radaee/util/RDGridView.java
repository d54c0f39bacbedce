// Plain stand-in for the Radaee PDF SDK's com.radaee.util.RDGridView: only the two shared icon bitmaps
// the program compares against (none is made here).
package com.radaee.util;

import android.graphics.Bitmap;

public class RDGridView {
    public static Bitmap a;
    public static Bitmap b;
}
