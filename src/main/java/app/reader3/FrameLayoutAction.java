/*
 * Runnable that calls refresh() on the layout for action 0, and reset() for 1 or any other value.
 */
package app.reader3;

import com.ralrelix.assetreader.pageFlow.FlowReaderFrameLayout;

public final class FrameLayoutAction implements Runnable {
    public final int action;
    public final FlowReaderFrameLayout layout;

    public FrameLayoutAction(FlowReaderFrameLayout layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    public final void run() {
        switch (action) {
            case 0:
                layout.refresh();
                break;
            case 1:
            default:
                layout.reset();
        }
    }
}
