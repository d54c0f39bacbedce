/*
 * Moves an onboarding sequence of tap-target prompts forward. Each listener dismisses the prompt
 * that was tapped, then schedules the next step on a Handler 500 ms later.
 */
package app.zalnetor;

import android.os.Handler;

import com.getkeepsafe.taptargetview.TapTargetView;

import app.reader.ui.TapTargetTaskRunnable;

public final class ZalneTorDelayedCallback extends TapTargetView.Listener {
    public final int kind;
    public final ZalneTorActivity activity;

    public ZalneTorDelayedCallback(ZalneTorActivity zalneTorActivity, int i) {
        super();
        this.kind = i;
        this.activity = zalneTorActivity;
    }

    // Dismiss the current prompt, then run the next step after a short delay
    @Override
    public final void onTargetClick(TapTargetView dialog) {
        // Kind 0 leads to step 1, kind 1 to step 2, and kind 2 to step 3. Any other kind leads to
        // step 4. The listener passes itself to the runnable.
        switch (this.kind) {
            case 0:
                dialog.dismiss(true);
                // The Handler is created on the thread that delivers the click, so the next step
                // runs on that same thread.
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 1), 500L);
                return;
            case 1:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 2), 500L);
                return;
            case 2:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 3), 500L);
                return;
            default:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 4), 500L);
                return;
        }
    }
}
