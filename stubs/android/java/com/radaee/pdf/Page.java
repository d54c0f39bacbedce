// Plain stand-in for the Radaee PDF SDK's com.radaee.pdf.Page: only the members the program calls.
// Document.GetPage never hands one out; this one holds no text, no annotations and draws nothing.
package com.radaee.pdf;

import android.graphics.Bitmap;

public final class Page {
    public void ObjsStart() {
    }

    public Finder FindOpen(String text, boolean matchCase, boolean wholeWord) {
        return new Finder();
    }

    public boolean AddAnnotMarkup(int firstChar, int lastChar, int type) {
        return false;
    }

    public int GetAnnotCount() {
        return 0;
    }

    public Annotation GetAnnot(int index) {
        return null;
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        return false;
    }

    public void Close() {
    }

    public static final class Finder {
        public int GetCount() {
            return 0;
        }

        public int GetFirstChar(int index) {
            return -1;
        }

        public void Close() {
        }
    }

    public static final class Annotation {
        public int GetType() {
            return 0;
        }

        public void SetHide(boolean hide) {
        }
    }
}
