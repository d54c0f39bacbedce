package tasks;

import android.widget.ImageView;

import app.login.LoginTask;

import com.ralrelix.newepub.NewPagenationWebView;

import java.util.HashMap;

/**
 * Runs a scheduled step of the paginated EPUB reader, chosen by kind. Kind 5 starts counting pages
 * at the given chapter: from there the counting walks outward (value, +1, -1, +2, ...). Kind 7
 * shows the loading frame on a login that is still running.
 */
public final class ActivityTask implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public ActivityTask(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 5) {
            NewPagenationWebView view = (NewPagenationWebView) target;
            if (view.pageCounts == null) {
                view.pageCounts = new HashMap();
            }
            if (view.smallNcxPageNumbers == null) {
                view.smallNcxPageNumbers = new HashMap();
            }
            view.startNode = value;
            view.nodeOffset = 0;
            view.retryCount = 0;
            view.firstPass = true;
            view.paginating = true;
            view.paginateNext();
        }
        if (kind == 7) {
            LoginTask task = (LoginTask) target;
            ImageView image = task.viewRef == null ? null : (ImageView) task.viewRef.get();
            if (image != null) {
                image.setImageResource(tw.com.jaltetix.r00.storeassetract.R.drawable.lc_login_loading_1);
            }
        }
    }
}
