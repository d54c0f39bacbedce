/*
 * Consumes every touch on the view it is attached to, whatever the mode, so that view's own touch
 * and click handling never runs.
 */
package app.store.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public final int mode;

    public ConsumeTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 1:
                return true;
            case 2:
                return true;
            default:
                return true;
        }
    }
}
