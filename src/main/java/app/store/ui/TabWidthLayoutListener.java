/*
 * Global layout listener that keeps the store dialog's centerX at half the type scroll view's
 * width, recomputed on every layout pass; odd widths round down.
 */
package app.store.ui;

import android.view.ViewTreeObserver;

public final class TabWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StoreListDialog dialog;

    public TabWidthLayoutListener(StoreListDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onGlobalLayout() {
        StoreListDialog dialog = this.dialog;
        dialog.centerX = dialog.typeScrollView.getWidth() / 2;
    }
}
