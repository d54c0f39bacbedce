/*
 * Runs one of many small deferred UI actions, picked by an integer type given at construction,
 * against a target object whose class depends on that type. Callers build an instance and hand it
 * to a handler, a view or a helper that later calls run. Each case casts the target to the class
 * it expects, so pairing a type with the wrong target throws ClassCastException when the task
 * runs. Some cases reschedule themselves or chain another instance. Cases 16 and 19 do this
 * through a handler.
 */
package app.reader.ui;

import app.store.ui.ScrollTouchListener;
import app.store.ui.LibraryDrawerListener;
import app.store.ui.LibraryState;
import app.store.ui.AssetMenuView;
import app.store.ui.AssetDetailView;
import store.ui.DelayedDismissAction;
import store.ui.StoreDrawerListener;
import app.zalnetor.ZalneTorDelayedCallback;
import app.reader.ControlClickListener;
import app.reader.TimeoutThread;
import app.pdf.viewer.PageChangeListener;
import app.reader2.ReaderBaseActivity;
import app.pdf.view.PdfGestureHandler;
import book.webview.WebDialogFragment;
import util.IoUtils;

import com.ralrelix.assetreader.media.VisualizerView;
import com.ralrelix.frontepub.ScriptResultCallback;
import com.ralrelix.frontepub.TtsProgressListener;
import com.ralrelix.newepub.DelayedCallThread;
import com.ralrelix.newepub.MultiTaskRunnable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.net.Socket;

import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;
import tw.com.jaltetix.r00.storeassetract.category.CategoryList;

/**
 * Runs one of several deferred tasks, selected by its type, on the given target.
 */
public final class TapTargetTaskRunnable implements Runnable {

    /**
     * The type of the task to be run.
     */
    public final int type;

    /**
     * The object the task works on.
     */
    public final Object target;

    /**
     * Creates a new instance which runs the task of the specified type on the specified target.
     *
     * @param task The object the task works on.
     * @param type The type of the task.
     */
    public TapTargetTaskRunnable(Object task, int type) {
        // The type alone decides how run casts and uses the target. Nothing is checked here, so
        // the pairing must already be correct when the task is built.
        this.type = type;
        this.target = task;
    }

    @Override
    public void run() {
        // Types with no case of their own, including 0 from the layout listener and any unknown
        // value, reach the default branch and do nothing.
        switch (type) {
            // Kinds 0 (tap-target layout pass), 5, 20 and 23 (Glide's lifecycle hook and released
            // resources) and the socket accept loop were the libraries' own tasks; TapTargetView,
            // Glide and NanoHTTPD run them.
            case 1: {
                ((ZalneTorDelayedCallback) target).activity.onClickPurchasedTab(((ZalneTorDelayedCallback) target).activity.purchasedTitle);
                // Cases 1 to 4 each open one library tab on the activity held by the callback,
                // passing that tab's own title view.
                break;
            }
            case 2: {
                ((ZalneTorDelayedCallback) target).activity.onClickBorrowedTab(((ZalneTorDelayedCallback) target).activity.borrowedTitle);
                break;
            }
            case 3: {
                ((ZalneTorDelayedCallback) target).activity.onClickFreeTab(((ZalneTorDelayedCallback) target).activity.freeTitle);
                break;
            }
            case 4: {
                ((ZalneTorDelayedCallback) target).activity.onClickCollectionTab(((ZalneTorDelayedCallback) target).activity.collectionTitle);
                break;
            }
            // Only invalidates the owner's video view, so it is redrawn on the next frame.
            case 6: {
                ((ControlClickListener) target).owner.videoView.invalidate();
                break;
            }
            // The action's inner target is cast to the drawer listener; the click is simulated on
            // the panel's action button.
            case 7: {
                ((StoreDrawerListener) ((DelayedDismissAction) target).target).panel.actionButton.performClick();
                break;
            }
            case 8: {

                // Both views are checked first, because this task keeps rescheduling itself and
                // may still run when they are null.
                if (((FullScreenMediaPlayerActivity) target).videoView != null && ((FullScreenMediaPlayerActivity) target).seekBar != null) {
                    // A zero duration would make the division below fail, so nothing is updated
                    // and no further update is posted until the video reports a length.
                    if (((FullScreenMediaPlayerActivity) target).videoView.getDuration() > 0) {
                        ProgressBar pb = ((FullScreenMediaPlayerActivity) target).seekBar;
                        int max = pb.getMax();
                        // The product is computed in long so a long position times max cannot
                        // overflow int. For example, position 30000 ms, max 1000 and duration
                        // 120000 ms give 30000000 / 120000 = 250.
                        int progress = (int) (((long) ((FullScreenMediaPlayerActivity) target).videoView.getCurrentPosition() * max) / ((FullScreenMediaPlayerActivity) target).videoView.getDuration());
                        pb.setProgress(progress);

                        ((FullScreenMediaPlayerActivity) target).handler.postDelayed(((FullScreenMediaPlayerActivity) target).progressUpdater, 300);

                        ((FullScreenMediaPlayerActivity) target).durationText.setText(FullScreenMediaPlayerActivity.formatTime(((FullScreenMediaPlayerActivity) target).videoView.getDuration()));
                        ((FullScreenMediaPlayerActivity) target).currentTimeText.setText(FullScreenMediaPlayerActivity.formatTime(((FullScreenMediaPlayerActivity) target).videoView.getCurrentPosition()));
                    }
                }

                // Posting progressUpdater again after 300 ms keeps the seek bar and time labels
                // refreshing while playback has a duration.
                break;
            }
            // Cases 9 and 11 unwrap the dismiss action's target and click its like button; they
            // differ only in the view class expected.
            case 9: {
                ((AssetMenuView) ((DelayedDismissAction) target).target).likeButton.performClick();
                break;
            }
            case 10: {
                // The boolean from ellipsizeText decides whether the matching "more" label is
                // shown; each label is looked up and changed only if the layout contains it.
                boolean introMore = AssetMenuView.ellipsizeText((AssetMenuView) target, ((AssetMenuView) target).descriptionView);
                if (((AssetMenuView) target).findViewById(tw.com.jaltetix.r00.storeassetract.R.id.introMoreText) != null) {
                    ((AssetMenuView) target).findViewById(tw.com.jaltetix.r00.storeassetract.R.id.introMoreText).setVisibility(introMore ? View.VISIBLE : View.GONE);
                }

                boolean tocMore = AssetMenuView.ellipsizeText((AssetMenuView) target, ((AssetMenuView) target).tocView);
                if (((AssetMenuView) target).findViewById(tw.com.jaltetix.r00.storeassetract.R.id.tocMoreText) != null) {
                    ((AssetMenuView) target).findViewById(tw.com.jaltetix.r00.storeassetract.R.id.tocMoreText).setVisibility(tocMore ? View.VISIBLE : View.GONE);
                }

                break;
            }
            case 11: {
                ((AssetDetailView) ((DelayedDismissAction) target).target).likeButton.performClick();
                break;
            }
            // Case 12 reaches the activity through the drawer listener wrapped in the dismiss
            // action and clicks the toolbar's login button.
            case 12: {
                ((LibraryDrawerListener) ((DelayedDismissAction) target).target).activity.navigationToolBar.getLoginButton().performClick();
                break;
            }
            // Case 13 takes the activity straight from the scroll listener and clicks the
            // toolbar's box button.
            case 13: {
                ((ScrollTouchListener) target).activity.navigationToolBar.getBoxButton().performClick();
                break;
            }
            // Only sets the adapter flag; whatever reads refreshNeeded does the actual refresh
            // later.
            case 14: {
                ((ReaderBaseActivity) target).adapter.refreshNeeded = true;
                break;
            }
            // The horizontal offset is one 111 dp step per category index, converted to pixels.
            // Index 3 scrolls by dpToPx(111) * 3 pixels.
            case 15: {
                ((CategoryList) target).categoryScrollView.scrollTo(IoUtils.dpToPx(111) * LibraryState.categoryIndex, 0);
                break;
            }
            case 16: {
                VisualizerView visualizerView = (VisualizerView) target;
                // The body runs and reposts only while animate is false, and it sets animate to
                // false again. The loop therefore continues every 100 ms until another part of the
                // program sets animate.
                if (!visualizerView.animate) {
                    byte[] model = new byte[1000];
                    for (int i = 0; i < 1000; i++) {
                        model[i] = (byte) (Math.random() * 250 - 200);
                    }

                    visualizerView.waveform = model;
                    visualizerView.invalidate();
                    visualizerView.animate = false;

                    // A new instance of the same type is posted, so the handler runs this branch
                    // again after 100 ms.
                    visualizerView.handler.postDelayed(new TapTargetTaskRunnable(visualizerView, 16), 100);
                }

                break;
            }
            case 17: {
                // Starts a new TimeoutThread with 6 on each run; no reference to it is kept.
                new TimeoutThread(6).start();
                break;
            }
            case 18: {
                // The target is another TapTargetTaskRunnable, as created by case 19, so the
                // dialog is its inner target.
                WebDialogFragment dialog = (WebDialogFragment) ((TapTargetTaskRunnable) target).target;
                if (dialog.webView != null) {
                    com.bumptech.glide.e_2.c(8, "");
                    com.bumptech.glide.e_2.c(765, "");
                    dialog.webView.loadUrl(com.bumptech.glide.e_2.c(2065, ""));
                }

                // The dialog is dismissed even when its web view is null and no page is loaded.
                dialog.dismiss();
                break;
            }
            case 19: {
                // Wraps this task as the target of a type 18 task. After one second that task
                // reads this task's target as the dialog.
                new Handler().postDelayed(new TapTargetTaskRunnable(this, 18), 1000);
                break;
            }
            case 21: {
                ((TtsProgressListener) target).initListener.host.webView.evaluateJavascript("", new ScriptResultCallback(0));
                break;
            }
            case 22: {
                // The thread carries both the listener and the value, so the page number is read
                // at run time rather than stored here.
                DelayedCallThread callThread = (DelayedCallThread) target;
                ((PageChangeListener) callThread.target).activity.updatePageProgress(callThread.value);
                break;
            }
            case 24: {
                // The gesture task has no work to do and always fails when run.
                throw new NullPointerException();
            }
            default:
                break;
        }
    }

    /**
     * Creates the gesture task for the specified handler; the coordinates are not kept.
     *
     * @param handler The gesture handler the task belongs to.
     * @param fromX   The horizontal start coordinate.
     * @param fromY   The vertical start coordinate.
     * @param toX     The horizontal end coordinate.
     * @param toY     The vertical end coordinate.
     */
    public TapTargetTaskRunnable(PdfGestureHandler handler, float fromX, float fromY, float toX, float toY) {
        // Whatever this constructor builds always carries type 24 and the handler, so run takes
        // the throwing branch.
        this.type = 24;
        this.target = handler;
    }

}
