// Plain stand-in for the Radaee PDF SDK's com.radaee.reader.PDFLayoutView: the program only holds one.
package com.radaee.reader;

import android.content.Context;
import android.view.View;

public class PDFLayoutView extends View {
    public PDFLayoutView(Context context) {
        super(context);
    }
}
