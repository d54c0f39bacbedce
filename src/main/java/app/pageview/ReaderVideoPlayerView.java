/*
 * Adds video playback to the reader's audio player base class. A VideoView plays each page's file,
 * while the inherited progress bar, time labels, list and draggable view are reused. The
 * constructor looks up the video-specific views and wires their listeners, including the expand
 * and shrink buttons handled by PlayerExpandClickListener, and schedules a runnable for 500 ms
 * later. The overridden layout getters and updateLayoutMetrics supply video dimensions to the base
 * layout code. refreshLayout re-applies full-screen sizes after the base pass whenever expanded is
 * set, and playAudio and stopPlayback start and tear down playback together with the pending
 * handler tasks.
 */
package app.pageview;

import app.zalnetor.ActionClickListener;
import app.reader.CompletionListener;
import app.reader2.ReaderActivity;
import app.store.ui.VideoSeekBarListener;

import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.Asset;

import java.util.ArrayList;

public final class ReaderVideoPlayerView extends ReaderAudioPlayer {
    public final LinearLayout bottomView2;
    public final ImageButton expandButton;
    /**
     * Set by PlayerExpandClickListener when the full-screen animation starts and cleared when the
     * collapse starts; refreshLayout reads it to decide whether to restore full-screen sizes.
     */
    public boolean expanded = false;
    /**
     * Queue for the delayed runnables posted by resetHideTimer; stopPlayback empties it.
     */
    public final Handler hideHandler2 = new Handler();
    public final RelativeLayout maskLayout;
    /**
     * Docked width of the mask, set equal to listWidth in updateLayoutMetrics and used as the end
     * value of the collapse animation.
     */
    public int maskWidth;
    public final ImageButton maskShrinkButton;
    /**
     * Wall-clock time in milliseconds of the latest resetHideTimer call.
     */
    public long lastTouchTime;
    public final Handler initHandler;
    public final ImageButton playButton2;
    /**
     * Docked top-view height; the expand listener only starts when topView2's height equals this
     * value.
     */
    public int playerHeight;
    public int listWidth;
    public int topViewWidth;
    public final RelativeLayout topView2;
    public int progressHeight;
    /**
     * True until playAudio starts a video, and true again after stopPlayback.
     */
    public boolean stopped = true;
    public final VideoView videoView;
    public int playerWidth;
    public int bottomOffset;
    public int progressBottomOffset;
    public int spareOffset;

    public ReaderVideoPlayerView(ReaderActivity readerActivity, Asset asset, RelativeLayout relativeLayout, ArrayList<PageInfo> arrayList, View view) {
        super(readerActivity, asset, relativeLayout, arrayList, view);
        // setOn...Listener replaces any listener already attached, so these video listeners take
        // over the inherited seek bar and play button.
        this.progressBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this, 3));
        this.playButton.setOnClickListener(new ActionClickListener(this, readerActivity, 5));
        this.videoView = (VideoView) relativeLayout.findViewById(R.id.reader_player_video_view);
        this.modeButton.setVisibility(4);
        this.topView2 = (RelativeLayout) relativeLayout.findViewById(R.id.reader_player_top_view);
        this.bottomView2 = (LinearLayout) relativeLayout.findViewById(R.id.reader_player_bottom_view);
        this.playButton2 = (ImageButton) relativeLayout.findViewById(R.id.reader_player_action_btn);
        this.playButton2.setOnClickListener(new PlayerClickForwarder(this, 0));
        this.draggableView.setOnTouchListener(new PlayerTouchHandler(this, 0));
        this.expandButton = (ImageButton) relativeLayout.findViewById(R.id.reader_player_expand_btn);
        // Mode 0 runs the expand path and mode 1 runs the collapse path of
        // PlayerExpandClickListener; both receive the same root layout.
        this.expandButton.setOnClickListener(new PlayerExpandClickListener(this, relativeLayout, 0));
        this.shrinkButton.setOnClickListener(new PlayerExpandClickListener(this, relativeLayout, 1));
        this.maskLayout = (RelativeLayout) relativeLayout.findViewById(R.id.reader_player_mask_layout);
        this.maskLayout.setOnTouchListener(new PlayerTouchHandler(this, 1));
        this.maskShrinkButton = (ImageButton) relativeLayout.findViewById(R.id.reader_player_mask_shrink_btn);
        this.maskShrinkButton.setOnClickListener(new PlayerClickForwarder(this, 1));
        this.initHandler = new Handler();
        // Runs PlayerRunnable2 with mode 1 once, half a second after construction; stopPlayback
        // cancels it if it has not run yet.
        this.initHandler.postDelayed(new PlayerRunnable2(this, 1), 500L);
    }

    public final void resetHideTimer() {
        // Each call posts another runnable for 1.5 s later without removing the earlier ones, so
        // several may be queued at once; lastTouchTime records when the latest one was posted.
        this.lastTouchTime = System.currentTimeMillis();
        this.hideHandler2.postDelayed(new PlayerRunnable2(this, 2), 1500L);
    }

    @Override
    public final int getListMarginTop() {
        // These overrides give the base layout code video-specific pixel sizes read from dimension
        // resources.
        return getDimenPixelSize(R.dimen.reader_video_player_list_layout_margin_top);
    }

    @Override
    public final int getAudioTimeLayoutMarginTop() {
        return getDimenPixelSize(R.dimen.reader_video_player_progress_time_margin_top);
    }

    @Override
    public final int getAudioLayoutMarginTop() {
        return getDimenPixelSize(R.dimen.reader_video_player_progress_margin_top);
    }

    @Override
    public final int getTopViewHeight() {
        return getDimenPixelSize(R.dimen.reader_video_player_top_view_height);
    }

    @Override
    public final boolean isPlaying() {
        // False when there is no VideoView; otherwise reports the VideoView's own playing state.
        return this.videoView != null && this.videoView.isPlaying();
    }

    @Override
    public final void updateVisualizer(int i) {
    }

    @Override
    public final void onMaximized() {
        // Docked controls are shown (0, VISIBLE) when the player is maximised and hidden (4,
        // INVISIBLE) when it is minimised, so they keep their layout space.
        this.closeButton.setVisibility(0);
        this.shrinkButton.setVisibility(0);
        this.expandButton.setVisibility(0);
    }

    @Override
    public final void onMinimized() {
        this.closeButton.setVisibility(4);
        this.shrinkButton.setVisibility(4);
        this.expandButton.setVisibility(4);
    }

    @Override
    public final void togglePlayback() {
        // Clicks the play button only while a video is playing, so this can stop playback but
        // never start it; clickPlayButton, by contrast, clicks unconditionally.
        if (isPlaying()) {
            this.playButton.performClick();
        }
    }

    @Override
    public final void clickPlayButton() {
        this.playButton.performClick();
    }

    @Override
    public final void applyDragScaleFactors() {
        TypedValue typedValue = new TypedValue();
        // Each factor is read as a float resource with references resolved; the same TypedValue is
        // reused for both reads.
        this.activity.getResources().getValue(R.dimen.reader_video_drag_view_x_factor, typedValue, true);
        this.draggableView.setXTopViewScaleFactor(typedValue.getFloat());
        this.activity.getResources().getValue(R.dimen.reader_video_drag_view_y_factor, typedValue, true);
        this.draggableView.setYTopViewScaleFactor(typedValue.getFloat());
    }

    @Override
    public final void updateLayoutMetrics() {
        // Runs the base metrics first, then overrides the sizes that serve as the docked endpoints
        // of the expand and collapse animations.
        super.updateLayoutMetrics();
        this.topViewWidth = getDimenPixelSize(R.dimen.reader_audio_player_top_view_width);
        this.playerHeight = getDimenPixelSize(R.dimen.reader_video_player_top_view_height);
        // The list and the mask share the top view's docked width.
        this.listWidth = this.topViewWidth;
        this.maskWidth = this.listWidth;
        this.playerWidth = getDimenPixelSize(R.dimen.reader_player_width);
    }

    @Override
    public final void refreshLayout() {
        int previousPlayerHeight = this.playerHeight;
        // On a phone, the list is moved back to its docked position before the base refresh runs.
        if (this.expanded && this.isPhone) {
            this.listWrap.setX(this.topViewWidth);
            this.listWrap.setY(this.listMarginTop);
        }
        super.refreshLayout();
        if (this.expanded) {
            // shift caused by the player height changing during the refresh
            int i = previousPlayerHeight - this.playerHeight;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The root layout is stretched to fill the whole screen.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = displayMetrics.heightPixels;
            this.rootLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.audioLayout.getLayoutParams();
            // The left and right margins equal the widths of the two time labels, which matches
            // the bar width computed two lines further on.
            layoutParams2.setMargins(this.currentTimeText.getWidth(), layoutParams2.topMargin, this.durationText.getWidth(), layoutParams2.bottomMargin);
            this.audioLayout.setLayoutParams(layoutParams2);
            // These use the same targets as the end values of the expand animation, each shifted
            // by i.
            this.audioLayout.setY((displayMetrics.heightPixels - this.bottomOffset) + i);
            this.audioLayout.getLayoutParams().width = (displayMetrics.widthPixels - this.currentTimeText.getWidth()) - this.durationText.getWidth();
            this.timeLayout.setY(((displayMetrics.heightPixels - this.progressBottomOffset) - (this.progressHeight / 2)) + i);
            this.timeLayout.getLayoutParams().width = displayMetrics.widthPixels;
            // All three branches apply the same full-screen sizes to the top view and the
            // draggable view; they differ only in that a landscape phone also moves the list's X.
            if (!this.isLandscape) {
                // The list's top edge is placed i px below the bottom of the screen.
                this.listWrap.setY(displayMetrics.heightPixels + i);
                ViewGroup.LayoutParams topLayoutParams = this.topView2.getLayoutParams();
                topLayoutParams.width = displayMetrics.widthPixels;
                topLayoutParams.height = displayMetrics.heightPixels;
                this.topView2.setLayoutParams(topLayoutParams);
                ViewGroup.LayoutParams layoutParams3 = this.draggableView.getLayoutParams();
                layoutParams3.width = displayMetrics.widthPixels;
                this.draggableView.setLayoutParams(layoutParams3);
                this.draggableView.setTopViewHeight(displayMetrics.heightPixels);
            } else if (this.isPhone) {
                // timeLayout's width was just set to the screen width, so this places the
                // list past the right edge.
                this.listWrap.setX(this.timeLayout.getLayoutParams().width);
                this.listWrap.setY(displayMetrics.heightPixels + i);
                ViewGroup.LayoutParams topLayoutParams = this.topView2.getLayoutParams();
                topLayoutParams.width = displayMetrics.widthPixels;
                topLayoutParams.height = displayMetrics.heightPixels;
                this.topView2.setLayoutParams(topLayoutParams);
                ViewGroup.LayoutParams layoutParams4 = this.draggableView.getLayoutParams();
                layoutParams4.width = displayMetrics.widthPixels;
                this.draggableView.setLayoutParams(layoutParams4);
                this.draggableView.setTopViewHeight(displayMetrics.heightPixels);
            } else {
                this.listWrap.setY(displayMetrics.heightPixels + i);
                ViewGroup.LayoutParams topLayoutParams = this.topView2.getLayoutParams();
                topLayoutParams.width = displayMetrics.widthPixels;
                topLayoutParams.height = displayMetrics.heightPixels;
                this.topView2.setLayoutParams(topLayoutParams);
                ViewGroup.LayoutParams layoutParams5 = this.draggableView.getLayoutParams();
                layoutParams5.width = displayMetrics.widthPixels;
                this.draggableView.setLayoutParams(layoutParams5);
                this.draggableView.setTopViewHeight(displayMetrics.heightPixels);
            }
        }
    }

    @Override
    public final void playAudio(PageInfo pageInfo) {
        // The phone listener is registered only when ensurePhonePermission returns true.
        if (this.activity.ensurePhonePermission()) {
            this.activity.registerPhoneListener();
        }
        this.playButton2.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.reader_player_video_stop));
        this.topView2.setBackgroundColor(Color.parseColor(com.bumptech.glide.e_2.c(1029, "&6789:;")));
        this.videoView.setVisibility(0);
        // The progress runnable is created once and then reused. Removing it before posting keeps
        // a single pending copy, whose first run is 300 ms from now.
        if (this.progressRunnable == null) {
            Runnable playerRunnable2 = new PlayerRunnable2(this, 0);
            this.progressRunnable = playerRunnable2;
        }
        this.mainHandler.removeCallbacks(this.progressRunnable);
        this.mainHandler.postDelayed(this.progressRunnable, 300L);
        // Cleared before the path is set, so stopped is already false even if start() below
        // throws.
        this.stopped = false;
        this.videoView.setVideoPath(pageInfo.path);
        this.videoView.setOnCompletionListener(new CompletionListener(this, 4));
        // Failures from requestFocus or start are caught, so the play button and the hide timer
        // below are still set up.
        try {
            this.videoView.requestFocus();
            this.videoView.start();
        } catch (Exception e) {
            com.bumptech.glide.e_2.c(-68, "xx");
            com.bumptech.glide.e_2.c(4, "Rlbbg)ljeakk*15");
            e.getMessage();
        } catch (Error e2) {
            com.bumptech.glide.e_2.c(1265, "57");
            com.bumptech.glide.e_2.c(64, "\u0016(&&+e &!%//vmi");
            e2.getMessage();
        }
        this.playButton2.setVisibility(0);
        resetHideTimer();
    }

    @Override
    public final void stopPlayback() {
        // suspend() releases the VideoView's media player; stopped changes only when a VideoView
        // exists.
        if (this.videoView != null) {
            this.videoView.suspend();
            this.stopped = true;
        }
        if (this.hideHandler2 != null) {
            // Passing null removes every queued runnable and message, which cancels any pending
            // hide or init task.
            this.hideHandler2.removeCallbacksAndMessages(null);
        }
        if (this.initHandler != null) {
            this.initHandler.removeCallbacksAndMessages(null);
        }
        this.mainHandler.removeCallbacks(this.progressRunnable);
        // Clears everything queued on the shared main handler, including the progress runnable
        // removed just above.
        this.mainHandler.removeCallbacksAndMessages(null);
        // The progress bar and both time labels return to zero, and both play buttons show their
        // play icon.
        this.progressBar.setProgress(0);
        this.durationText.setText(ReaderAudioPlayer.formatMillis(0L));
        this.currentTimeText.setText(ReaderAudioPlayer.formatMillis(0L));
        this.playButton2.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.reader_player_video_play));
        this.playButton2.setVisibility(0);
        this.playButton.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.reader_player_play));
    }
}
