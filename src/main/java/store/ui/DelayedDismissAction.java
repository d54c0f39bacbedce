/*
 * Dismisses a tap-target tooltip when its target is tapped, then half a second later posts a
 * TapTargetTaskRunnable carrying this listener and a follow-up code chosen by kind. The new
 * Handler is tied to the calling thread's looper, so the runnable runs on the thread that handled
 * the tap.
 */
package store.ui;

import android.os.Handler;

import com.getkeepsafe.taptargetview.TapTargetView;
import app.reader.ui.TapTargetTaskRunnable;

public final class DelayedDismissAction extends TapTargetView.Listener {
    /**
     * Kinds 0, 1 and 2 each pick their own follow-up code for the runnable, and any other value
     * falls through to the default code.
     */
    public final int kind;
    public final Object target;

    public DelayedDismissAction(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onTargetClick(TapTargetView dialog) {
        switch (this.kind) {
            case 0:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 7), 500L);
                return;
            case 1:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 9), 500L);
                return;
            case 2:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 11), 500L);
                return;
            default:
                dialog.dismiss(true);
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 12), 500L);
        }
    }
}
