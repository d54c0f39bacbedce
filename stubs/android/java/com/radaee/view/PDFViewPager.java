// Plain stand-in for the Radaee PDF SDK's com.radaee.view.PDFViewPager: the program only casts to it.
package com.radaee.view;

import android.content.Context;
import android.view.View;

public class PDFViewPager extends View {
    public PDFViewPager(Context context) {
        super(context);
    }
}
