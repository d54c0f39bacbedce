package tasks;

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
 * once its highlights changed; kind 4 starts the audio player's track at index value.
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
        }
    }
}
