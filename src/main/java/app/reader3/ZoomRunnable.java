/*
 * Runnable carrying a layout and a zoom scale fixed at construction, which it passes to
 * applyZoom() when run.
 */
package app.reader3;

import com.ralrelix.assetreader.pageFlow.FlowReaderFrameLayout;

public final class ZoomRunnable implements Runnable {
    public final FlowReaderFrameLayout layout;
    public final float scale;

    public ZoomRunnable(FlowReaderFrameLayout layout, float scale) {
        this.layout = layout;
        this.scale = scale;
    }

    public final void run() {
        layout.applyZoom(scale);
    }
}
