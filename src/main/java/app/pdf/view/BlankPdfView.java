/*
 * A View whose draw override skips super.draw, so nothing is drawn: no background, content or
 * children.
 */
package app.pdf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class BlankPdfView extends View {
    public BlankPdfView(Context context) {
        super(context);
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
