// Plain stand-in for the Radaee PDF SDK's com.radaee.pdf.Document: only the members the program calls.
// It reads no PDF: OpenMem answers -3 (cannot open) and the document stays closed.
package com.radaee.pdf;

public final class Document {
    public int OpenMem(byte[] data, String password) {
        return -3;
    }

    /** No page of a closed document: null. */
    public Page GetPage(int index) {
        return null;
    }

    public float GetPageWidth(int index) {
        return 0;
    }

    public float GetPageHeight(int index) {
        return 0;
    }

    public void Close() {
    }
}
