/*
 * Dialog behind WebDialogFragment that turns a back action into two steps. It has the fragment
 * load its reload URL at once, then posts a DismissTask that loads a final URL and closes the
 * fragment a second later.
 */
package book.webview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;

public final class ReaderDialog extends Dialog {
    public final WebDialogFragment fragment;

    public ReaderDialog(WebDialogFragment fragment, Activity activity, int theme) {
        super(activity, theme);
        this.fragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a BACK press is handled, so holding the key does not queue
        // several DismissTasks. Other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            com.bumptech.glide.d_2.k(-41, "");
            com.bumptech.glide.d_2.k(77, "");
            fragment.reload();
            new Handler().postDelayed(new DismissTask(this, 0), 1000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        com.bumptech.glide.e_2.c(4, "");
        com.bumptech.glide.e_2.c(22, "");
        // Runs the same sequence with mode 1 and does not call super, so the dialog is not
        // dismissed here and DismissTask does the closing.
        fragment.reload();
        new Handler().postDelayed(new DismissTask(this, 1), 1000);
    }
}
