// Plain stand-in for the Radaee PDF SDK's com.radaee.util.PDFPageGridView: only the grid mode constant
// the program reads.
package com.radaee.util;

public class PDFPageGridView {
    public static int a = 0;
}
