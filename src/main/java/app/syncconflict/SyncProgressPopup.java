/*
 * A popup for sync progress that holds an animation, a timer label, an interrupt countdown and a
 * context, all assigned by callers; dismissing it also stops the animation.
 */
package app.syncconflict;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class SyncProgressPopup extends PopupWindow {
    public AnimationDrawable animation;
    public TextView timerView;
    public InterruptCountDown timer;
    public Context context;

    @Override
    public final void dismiss() {
        super.dismiss();
        // The animation is stopped after the window closes, so it must be assigned before dismiss
        // is called.
        this.animation.stop();
    }

    public SyncProgressPopup(Context context) {
        super(context);
    }
}
