package tasks;

import android.widget.ImageView;
import app.login.LoginTask;
import app.pageview.PageInfo;
import app.pageview.ReaderAudioPlayer;
import app.pdf.viewer.PageZoomView;
import app.reader2.ReaderActivity;

import com.ralrelix.newepub.NewPagenationWebView;

import java.util.HashMap;

/**
 * Runs a scheduled step of the paginated EPUB reader, chosen by kind. Kind 5 starts counting pages
 * at the given chapter: from there the counting walks outward (value, +1, -1, +2, ...). Kind 2
 * renders again the visible part of the page reader's zoomed or cropped page (child index value)
 * once its highlights changed; kind 4 starts the audio player's track at index value. Kind 7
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
        if (kind == 2) {
            ((PageZoomView) ((ReaderActivity) target).pager.getChildAt(value)).startPartialRender();
        } else if (kind == 4) {
            ReaderAudioPlayer player = (ReaderAudioPlayer) target;
            player.playAudio((PageInfo) player.playlist.get(value));
        } else if (kind == 5) {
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
        } else if (kind == 1) {
            // A prepare loader's progress (0-100) or, below 0, its app.download.DownloadStatus code
            app.reader2.ReaderPrepareOverlay overlay = (app.reader2.ReaderPrepareOverlay) target;
            android.app.Activity activity = (android.app.Activity) overlay.activityRef.get();
            if (value >= 0) {
                if (overlay.prepareBar != null) {
                    overlay.prepareBar.setProgress(value);
                }
            } else if (activity != null) {
                overlay.showErrorDialog(activity.getString(value == -1
                        ? com.ralrelix.assetreader.R.string.reader_loader_network_error
                        : com.ralrelix.assetreader.R.string.reader_loader_dcf_check_error));
            }
        } else if (kind == 6) {
            // The flow reader's chapter value has its scroll range: the chapter it opened at goes to
            // the saved fraction, measured as onClickBackBtn measures it, and the mask comes off.
            app.reader4.FlowReaderActivity host = (app.reader4.FlowReaderActivity) target;
            if (value == host.initialPosition && host.maskView.getVisibility() != android.view.View.GONE) {
                for (int i = 0; i < host.pager.getChildCount(); i++) {
                    com.ralrelix.epub.flow.ObservableWebView view =
                            (com.ralrelix.epub.flow.ObservableWebView) host.pager.getChildAt(i);
                    if (view.getIndex() == value) {
                        if (host.rtl) {
                            float width = view.getContentHeight() * view.getScale() + view.getWidth();
                            view.scrollTo((int) ((1 - host.progress) * width), 0);
                        } else {
                            view.scrollTo(0, (int) (host.progress * view.getContentHeight() * view.getScale()));
                        }
                    }
                }
                host.maskView.setVisibility(android.view.View.GONE);
            }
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
