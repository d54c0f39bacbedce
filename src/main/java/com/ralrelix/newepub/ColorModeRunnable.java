/*
 * Runnable posted for the epub activity. Mode 0 only hides the waiting view. Any other mode
 * reapplies the current color mode, stores the annotation panel's measured size and then hides the
 * panel.
 */
package com.ralrelix.newepub;

import android.view.View;

public final class ColorModeRunnable implements Runnable {
    public final int mode;
    public final NewEpubActivity activity;

    public ColorModeRunnable(NewEpubActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                this.activity.waitingView.setVisibility(View.GONE);
                return;
            default:
                final NewEpubActivity activity = this.activity;
                activity.setColorMode(activity.colorMode);
                // The size is read before the panel is set to GONE, so the stored width and height
                // come from the pass where it was still visible.
                this.activity.annotationPanelHeight = this.activity.annotationPanel.getMeasuredHeight();
                this.activity.annotationPanelWidth = this.activity.annotationPanel.getMeasuredWidth();
                this.activity.annotationPanel.setVisibility(View.GONE);
        }
    }
}
