package app.pen;

import android.view.View;

import app.store.ui.SyncPopup;
import pen.PenMode;

/** A pen style button of the style popup: kind 0 the curve pen, 1 the straight line. */
public final class PaintStyleClickListener implements View.OnClickListener {
    public final SyncPopup popup;
    public final AnnotationToolbar toolbar;
    public final int kind;

    public PaintStyleClickListener(SyncPopup popup, AnnotationToolbar toolbar, int kind) {
        this.popup = popup;
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PenMode mode = kind == 0 ? PenMode.CURVE : PenMode.STRAIGHT;
        popup.updateThicknessSelection(mode);
        toolbar.setTool(mode);
        popup.dismiss();
        toolbar.dropdownPopup.dismiss();
    }
}
