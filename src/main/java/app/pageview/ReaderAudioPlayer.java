/*
 * Runs an audio playlist panel for the reader: the constructor finds the panel's views in the root
 * layout and attaches listeners, one MediaPlayer plays tracks and a second is prepared track by
 * track to fill in playlist durations. Work is sequenced through four handlers; playIndex stops
 * playback, highlights the row and posts an ActivityTask after 500 ms, and playAudio prepares a
 * file and posts progressRunnable after 300 ms. stopPlayback is the shared reset that empties all
 * four handlers, resets the player and restores the visualizer, labels and play icon.
 * refreshLayout resizes the sub-views from dimension resources and refreshes the cached metrics
 * given to the draggable view.
 */
package app.pageview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import epub.reader.ui.VolumeSeekListener;
import app.reader.CompletionListener;
import app.reader.MediaPreparedListener;
import app.reader2.ReaderActivity;
import store.ui.StoreItemClickListener;
import tasks.ActivityTask;
import util.StringUtils;
import app.store.ui.VideoSeekBarListener;

import com.bumptech.glide.e_2;
import com.github.drag.DraggableView;
import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.media.VisualizerView;
import com.ralrelix.domain.Asset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReaderAudioPlayer {
    /**
     * Plays the chosen track; created on the first playAudio and reused, reset by stopPlayback and
     * released by releasePlayers.
     */
    public MediaPlayer mediaPlayer;
    public Runnable progressRunnable;
    /**
     * Used only by playTrack to prepare tracks for their durations, so probing does not touch the
     * playing mediaPlayer.
     */
    public MediaPlayer preparedPlayer;
    public int topViewHeight;
    public float timeLayoutMarginTop;
    public int listMarginTop;
    public boolean isLandscape;
    public boolean isPhone;
    public float audioLayoutMarginTop;
    /**
     * Elements are cast to PageInfo wherever they are read; the constructor and setPlaylist
     * replace this list.
     */
    public List playlist = new ArrayList<>();
    public boolean isShowing = false;
    public RepeatMode repeatMode = RepeatMode.NONE;
    public AutoFlipState playMode = AutoFlipState.ON;
    public int currentIndex = 0;
    public boolean isMini = false;
    public boolean isVisible = false;
    public boolean isStopped = true;
    public boolean isInitialized = false;
    public float playbackSpeed = 1.0F;
    public final PlayerRunnable hideControlsRunnable;
    public final Asset asset;
    public final Context context;
    public final ReaderActivity activity;
    public final Handler handler;
    public final Handler hideHandler;
    public final Handler uiHandler;
    /**
     * Parallel to playlist: entry i holds the "mm:ss" text for track i, or null until
     * updateDuration records it.
     */
    public String[] durationTexts;
    public final PlayListAdapter adapter;
    public final Handler mainHandler;
    public final RelativeLayout rootLayout;
    public final View parentView;
    public final ListView listView;
    public final TextView currentTimeText;
    public final TextView durationText;
    public final SeekBar progressBar;
    public final VisualizerView visualizerView;
    public final ImageButton playButton;
    public final ImageButton modeButton;
    public final ImageView flipOffView;
    public final ImageView flipOnView;
    public final ImageButton shrinkButton;
    public final ImageButton closeButton;
    public final DraggableView draggableView;
    public final AudioManager audioManager;
    /**
     * Maximum music stream volume index, used as the volume bar's max and as the visualizer's full
     * size.
     */
    public final int volumeWidth;
    public final SeekBar volumeBar;
    public final TextView speedView;
    public final RelativeLayout audioLayout;
    public final RelativeLayout timeLayout;
    public final LinearLayout listWrap;
    public final RelativeLayout topView;
    public final LinearLayout bottomView;

    public ReaderAudioPlayer(ReaderActivity activity, Asset asset, RelativeLayout rootLayout, ArrayList playlist, View parentView) {
        super();

        PlayerClickListener flipListener = new PlayerClickListener(this, 2);
        PlayerClickListener playListener = new PlayerClickListener(this, 3);
        PlayerClickListener modeListener = new PlayerClickListener(this, 4);
        PlayerClickListener closeListener = new PlayerClickListener(this, 5);
        this.hideControlsRunnable = new PlayerRunnable(this, 4);

        this.asset = asset;
        this.context = activity;
        this.activity = activity;
        this.playlist = playlist;
        this.handler = new Handler();
        this.hideHandler = new Handler();
        this.uiHandler = new Handler();
        List playlistList = this.playlist;
        // A null playlist gives a zero-length array.
        this.durationTexts = new String[playlistList == null ? 0 : playlistList.size()];
        this.adapter = new PlayListAdapter(activity, (ArrayList) this.playlist);
        this.mainHandler = new Handler();
        // Reads only activity, already assigned above, so it can run before any view is bound.
        this.updateScreenMetrics();
        this.rootLayout = rootLayout;
        this.parentView = parentView;

        ListView listView = rootLayout.findViewById(R.id.reader_player_list_view);
        this.listView = listView;
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new StoreItemClickListener(this, 2));

        this.currentTimeText = rootLayout.findViewById(R.id.reader_player_audio_current_time);
        this.durationText = rootLayout.findViewById(R.id.reader_player_audio_duration_time);

        SeekBar progressBar = rootLayout.findViewById(R.id.reader_player_audio_progress);
        this.progressBar = progressBar;
        progressBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this, 2));

        this.visualizerView = rootLayout.findViewById(R.id.reader_player_visualizer_view);

        ImageButton playButton = rootLayout.findViewById(R.id.reader_player_play_btn);
        this.playButton = playButton;
        playButton.setOnClickListener(playListener);

        ImageButton modeButton = rootLayout.findViewById(R.id.reader_player_mode_btn);
        this.modeButton = modeButton;
        modeButton.setOnClickListener(modeListener);

        ImageView flipOffView = rootLayout.findViewById(R.id.reader_player_flip_off);
        this.flipOffView = flipOffView;
        flipOffView.setOnClickListener(flipListener);

        ImageView flipOnView = rootLayout.findViewById(R.id.reader_player_flip_on);
        this.flipOnView = flipOnView;
        flipOnView.setOnClickListener(flipListener);

        ImageButton shrinkButton = rootLayout.findViewById(R.id.reader_player_shrink_btn);
        this.shrinkButton = shrinkButton;
        shrinkButton.setOnClickListener(new PlayerClickListener(this, 0));

        ImageButton closeButton = rootLayout.findViewById(R.id.reader_player_close_btn);
        this.closeButton = closeButton;
        closeButton.setOnClickListener(closeListener);

        DraggableView draggableView = rootLayout.findViewById(R.id.draggable_view);
        this.draggableView = draggableView;
        draggableView.setClickToMaximizeEnabled(true);
        draggableView.setHorizontalAlphaEffectEnabled(false);
        draggableView.setHorizontalFadingEdgeEnabled(false);

        Object systemService = activity.getSystemService(e_2.c(33, "`wgmj"));
        AudioManager audioManager = (AudioManager) systemService;
        this.audioManager = audioManager;
        // Stream 3 is AudioManager.STREAM_MUSIC.
        this.volumeWidth = audioManager.getStreamMaxVolume(3);

        SeekBar volumeBar = this.rootLayout.findViewById(R.id.reader_player_sound_bar);
        this.volumeBar = volumeBar;
        volumeBar.setMax(this.volumeWidth);
        volumeBar.setProgress(audioManager.getStreamVolume(3));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, 1));

        TextView speedView = rootLayout.findViewById(R.id.reader_player_speed_btn);
        this.speedView = speedView;
        // 0 is View.VISIBLE; with the default speed the label reads "1.0x".
        speedView.setVisibility(0);
        speedView.setText(this.playbackSpeed + "x");
        speedView.setOnClickListener(new PlayerClickListener(this, 1));

        RelativeLayout audioLayout = rootLayout.findViewById(R.id.reader_player_audio_layout);
        this.audioLayout = audioLayout;
        RelativeLayout timeLayout = rootLayout.findViewById(R.id.reader_player_audio_time_layout);
        this.timeLayout = timeLayout;
        LinearLayout listWrap = rootLayout.findViewById(R.id.reader_player_list_wrap);
        this.listWrap = listWrap;
        RelativeLayout topView = rootLayout.findViewById(R.id.reader_player_top_view);
        this.topView = topView;
        LinearLayout bottomView = rootLayout.findViewById(R.id.reader_player_bottom_view);
        this.bottomView = bottomView;

        draggableView.setDraggableListener(new PlayerDragListener(this, parentView, rootLayout));
        draggableView.setDragOffsetListener(new PlayerDragOffsetListener(this, rootLayout));

        // Fills the cached margins and top-view height, which refreshLayout's mini branch reads
        // before it rereads them.
        this.updateLayoutMetrics();
    }

    // Formats milliseconds as zero-padded "mm:ss".
    public static String formatMillis(long millis) {
        // The value is truncated to whole seconds and minutes are not capped: 125,400 ms gives 125
        // s and "02:05", 6,000,000 ms gives "100:00".
        int totalSeconds = (int) (millis / 1000L);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String minuteText = String.valueOf(minutes);
        String paddedMinutes = minuteText.length() == 1 ? "0".concat(minuteText) : minuteText;
        String secondText = String.valueOf(seconds);
        return StringUtils.concat(StringUtils.concat(paddedMinutes, ":"), secondText.length() == 1 ? "0".concat(secondText) : secondText);
    }

    /**
     * Shares this object's lock with playTrack, which it calls while still holding it.
     */
    public final synchronized void updateDuration(long duration, int index, boolean autoPlay) {
        // A non-positive duration, such as the -1 playTrack reports on failure, records nothing
        // but still lets autoPlay move on.
        if (duration > 0L) {
            durationTexts[index] = formatMillis(duration);
            PlayListAdapter adapter = this.adapter;
            // Handing the array over again covers a durationTexts reallocated by setPlaylist since
            // the adapter last got it.
            adapter.durations = this.durationTexts;
            adapter.notifyDataSetChanged();
        }

        if (autoPlay) {
            // The autoPlay flag travels on to the next index; playTrack ends a chain when the
            // index is past the end or the file is missing, since neither case calls back here.
            playTrack(index + 1, true);
        }
    }

    public final void playIndex(int index) {
        // Stopping first also drops a pending start from an earlier playIndex, because
        // stopPlayback empties handler; two calls within 500 ms start only the second index.
        stopPlayback();
        currentIndex = index;

        PlayListAdapter adapter = this.adapter;
        adapter.selectedIndex = index;
        adapter.notifyDataSetChanged();

        handler.postDelayed(new ActivityTask(this, index, 4), 500L);
    }

    public final void hidePlayer() {
        // 0 is View.VISIBLE and 4 View.INVISIBLE; isVisible is cleared only when the panel was
        // actually showing.
        if (rootLayout.getVisibility() == 0) {
            rootLayout.setVisibility(4);
            isVisible = false;
        }
    }

    // Prepares the track at the given index to read its duration for the playlist.
    public final synchronized void playTrack(int i, boolean z) {
        // Created lazily and reused across probes.
        if (this.preparedPlayer == null) {
            this.preparedPlayer = new MediaPlayer();
        }

        // An index at or past the end does nothing.
        if (i < this.playlist.size()) {
            PageInfo item = (PageInfo) this.playlist.get(i);
            File file = new File(item.path);
            // A missing file is skipped without reporting back.
            if (file.exists()) {
                try {
                    MediaPlayer player = this.preparedPlayer;
                    // Reset returns the reused player to its idle state, which setDataSource
                    // requires.
                    player.reset();
                    PlayerPreparedListener listener = new PlayerPreparedListener(this, i, z);
                    player.setOnPreparedListener(listener);
                    player.setDataSource(item.path);
                    player.prepare();
                } catch (Exception e) {
                    // Any failure reports -1, so no duration text is stored but updateDuration
                    // still honours z.
                    updateDuration(-1L, i, z);
                }
            }
        }
    }

    public final int getDimenPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Each of these getters rereads the resource on every call rather than using the cached
     * fields.
     */
    public int getListMarginTop() {
        return getDimenPixelSize(R.dimen.reader_audio_player_list_layout_margin_top);
    }

    public int getAudioTimeLayoutMarginTop() {
        return getDimenPixelSize(R.dimen.reader_audio_player_audio_time_layout_margin_top);
    }

    public int getAudioLayoutMarginTop() {
        return getDimenPixelSize(R.dimen.reader_audio_player_audio_layout_margin_top);
    }

    public int getTopViewHeight() {
        return getDimenPixelSize(R.dimen.reader_audio_player_top_view_height);
    }

    public boolean isPlaying() {
        MediaPlayer player = mediaPlayer;
        return player != null && player.isPlaying();
    }

    public final void playByPath(String path) {
        int i = 0;
        while (i < playlist.size()) {
            PageInfo item = (PageInfo) playlist.get(i);
            // Matches by substring, not equality: "a.mp3" also matches ".../data.mp3". Only the
            // first match is used, with autoPlay false; no match does nothing.
            if (item.path.contains(path)) {
                playTrack(i, false);
                break;
            }
            i++;
        }
    }

    public void updateVisualizer(int maxAmplitude) {
        VisualizerView visualizerView = this.visualizerView;
        if (visualizerView != null) {
            // Only the fields are set; no invalidate is issued here.
            visualizerView.fullSize = this.volumeWidth;
            visualizerView.currentSize = maxAmplitude;
        }
    }

    public void onMaximized() {
        VisualizerView visualizerView = this.visualizerView;
        Context context = this.context;
        if (visualizerView != null) {
            visualizerView.setMini(isMini);
            topView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSubBarBlue));
            int margin = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.reader_audio_visualizer_view_margin);
            // The cast requires the visualizer's parent to be a RelativeLayout.
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) this.visualizerView.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            this.visualizerView.setLayoutParams(layoutParams);
        }
        // The buttons are shown even when there is no visualizer.
        closeButton.setVisibility(0);
        shrinkButton.setVisibility(0);
        shrinkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reader_video_player_shrink));
    }

    public void onMinimized() {
        if (visualizerView != null) {
            // Color 0 is transparent, clearing the blue set by onMaximized.
            topView.setBackgroundColor(0);
            visualizerView.setMini(isMini);
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) visualizerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            visualizerView.setLayoutParams(layoutParams);
        }
        closeButton.setVisibility(4);
        shrinkButton.setVisibility(4);
        shrinkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reader_video_player_expand));
    }

    public void togglePlayback() {
        playButton.performClick();
    }

    public void clickPlayButton() {
        playButton.performClick();
    }

    public final void playNextTrack() {
        stopPlayback();

        RepeatMode repeatMode = this.repeatMode;
        // With 3 tracks, REPEAT_ALL moves from index 2 back to 0; REPEAT_ONE replays currentIndex;
        // any other mode leaves playback stopped.
        if (repeatMode == RepeatMode.REPEAT_ALL) {
            int index;
            if (currentIndex == this.playlist.size() - 1) {
                index = 0;
            } else {
                index = currentIndex + 1;
            }
            currentIndex = index;
            playIndex(index);
        } else if (repeatMode == RepeatMode.REPEAT_ONE) {
            playIndex(currentIndex);
        }
    }

    public void applyDragScaleFactors() {
        TypedValue typedValue = new TypedValue();

        ReaderActivity readerActivity = activity;
        Resources resources = readerActivity.getResources();
        // Both entries must be float-typed resources, since getFloat reads the raw value as a
        // float.
        resources.getValue(R.dimen.reader_audio_drag_view_x_factor, typedValue, true);
        float xFactor = typedValue.getFloat();
        draggableView.setXTopViewScaleFactor(xFactor);

        Resources resources2 = readerActivity.getResources();
        resources2.getValue(R.dimen.reader_audio_drag_view_y_factor, typedValue, true);
        float yFactor = typedValue.getFloat();
        draggableView.setYTopViewScaleFactor(yFactor);
    }

    public final void updateScreenMetrics() {
        DisplayMetrics metricsObject = new DisplayMetrics();
        ReaderActivity activityObj = activity;
        activityObj.getWindowManager().getDefaultDisplay().getMetrics(metricsObject);

        int width = metricsObject.widthPixels;
        int height = metricsObject.heightPixels;
        // A square display counts as portrait.
        isLandscape = width > height;
        isPhone = activityObj.getResources().getBoolean(R.bool.is_phone);
    }

    public void updateLayoutMetrics() {
        // Caches four dimensions in pixels; refreshLayout calls it after applying the layout
        // params so the cache matches them.
        audioLayoutMarginTop = getAudioLayoutMarginTop();
        timeLayoutMarginTop = getAudioTimeLayoutMarginTop();
        topViewHeight = getTopViewHeight();
        listMarginTop = getListMarginTop();
    }

    public final void releasePlayers() {
        // Stops first so the handlers and the playing track are cleared before the players are
        // freed.
        stopPlayback();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (preparedPlayer != null) {
            preparedPlayer.pause();
            preparedPlayer.stop();
            preparedPlayer.reset();
            preparedPlayer.release();
        }

        // Nulling lets playTrack create a fresh prepared player on its next call.
        preparedPlayer = null;
        listView.setAdapter(null);
    }

    public void refreshLayout() {
        RelativeLayout layout = this.rootLayout;

        // In mini mode the panel is hidden and its parts are returned to full opacity at their
        // cached offsets; these Y values come from the previous updateLayoutMetrics, not from the
        // resources reread below.
        if (this.isMini) {
            layout.setVisibility(4);

            if (this.isPhone) {
                // Only phones reset the horizontal offset.
                layout.setX(0.0f);
            }

            listWrap.setAlpha(1.0f);
            listWrap.setY(listMarginTop);
            listWrap.setVisibility(0);

            bottomView.setVisibility(0);
            audioLayout.setVisibility(0);
            timeLayout.setVisibility(0);
            audioLayout.setY(audioLayoutMarginTop);
            audioLayout.setAlpha(1.0f);
            timeLayout.setY(timeLayoutMarginTop);
            timeLayout.setAlpha(1.0f);
        }

        updateScreenMetrics();

        DisplayMetrics metricsObject = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metricsObject);

        int getDimenSize1 = getDimenPixelSize(R.dimen.reader_player_width);
        RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lParams1.width = getDimenSize1;
        // The panel spans the full display height with a fixed width from resources.
        lParams1.height = metricsObject.heightPixels;
        layout.setLayoutParams(lParams1);

        // The top-view width is reused below for the draggable view, top view, bottom view and
        // audio and time layouts; only the list has its own width.
        int screenWidth = getDimenPixelSize(R.dimen.reader_audio_player_top_view_width);
        int viewHeight = getDimenPixelSize(R.dimen.reader_audio_player_top_view_height);

        RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) draggableView.getLayoutParams();
        lParams2.width = screenWidth;
        draggableView.setLayoutParams(lParams2);

        applyDragScaleFactors();

        RelativeLayout.LayoutParams lParams3 = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        lParams3.height = viewHeight;
        lParams3.width = screenWidth;
        topView.setLayoutParams(lParams3);

        ViewGroup.LayoutParams lpParams = bottomView.getLayoutParams();
        lpParams.width = screenWidth;

        int m = getAudioLayoutMarginTop();
        RelativeLayout.LayoutParams lpParams2 = (RelativeLayout.LayoutParams) audioLayout.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) lpParams2).setMargins(0, m, 0, 0);
        lpParams2.width = screenWidth;
        audioLayout.setLayoutParams(lpParams2);

        int timeM = getAudioTimeLayoutMarginTop();
        RelativeLayout.LayoutParams lpParams3 = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) lpParams3).setMargins(0, timeM, 0, 0);
        lpParams3.width = screenWidth;
        timeLayout.setLayoutParams(lpParams3);

        int listM = getListMarginTop();
        int listW = getDimenPixelSize(R.dimen.reader_audio_player_list_width);
        RelativeLayout.LayoutParams lpParams4 = (RelativeLayout.LayoutParams) listWrap.getLayoutParams();
        lpParams4.width = listW;
        ((ViewGroup.MarginLayoutParams) lpParams4).setMargins(0, listM, 0, 0);
        listWrap.setLayoutParams(lpParams4);

        updateLayoutMetrics();

        // These use the values updateLayoutMetrics just refreshed, so the draggable view matches
        // the params applied above.
        draggableView.setTopViewHeight(topViewHeight);
        draggableView.setTopViewWidth(screenWidth);

        // Both runnables go to uiHandler, so a stopPlayback within 850 ms cancels whichever has
        // not yet run.
        if (isVisible && this.isMini) {
            Handler handler = this.uiHandler;
            handler.postDelayed(new PlayerRunnable(this, 2), 500L);
            handler.postDelayed(new PlayerRunnable(this, 3), 850L);
        }
    }

    public final void setPlaylist(ArrayList playlist) {
        this.playlist = playlist;
        e_2.c(1075, "wq");
        e_2.c(5, "vcsElnbmAg|d1\u007fvp|w[qjn&");
        Objects.toString(playlist);

        // The fresh array is empty; the adapter keeps its previous durations array until
        // updateDuration hands it this one.
        this.durationTexts = new String[playlist == null ? 0 : playlist.size()];
        PlayListAdapter adapter = this.adapter;
        adapter.items = playlist;
        adapter.notifyDataSetChanged();
    }

    public final void showPlayer() {
        RelativeLayout layout = rootLayout;
        // The slide-in runs only when the panel was hidden: it starts one panel width to the right
        // and reaches 0 in 200 ms.
        if (layout.getVisibility() != 0) {
            layout.setVisibility(0);

            float[] animValues = new float[]{(float) layout.getWidth(), 0.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, animValues);
            LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
            animator.setInterpolator(interpolator);
            animator.setDuration(200L);
            animator.start();
        }

        draggableView.m();
        isVisible = true;

        // With the music stream at zero a short toast is shown on every call.
        int volume = audioManager.getStreamVolume(3);
        if (volume == 0) {
            Toast toast = Toast.makeText(context, R.string.reader_media_player_sound_alert, 0);
            toast.show();
        }

        // hideControlsRunnable is posted only on the call that sets isShowing; once it is set,
        // calls return here.
        if (isShowing) {
            return;
        }

        isShowing = true;
        hideHandler.postDelayed(hideControlsRunnable, 500L);
    }

    public void playAudio(PageInfo playInfo) {
        ReaderActivity readerActivity = activity;
        // Other reader audio is stopped first so two tracks do not play together.
        if (readerActivity.getIsAudioPlaying()) {
            readerActivity.stopAudioPlayback();
        }

        File audioFile = new File(playInfo.path);
        // A missing file only shows a centred toast (gravity 17 is Gravity.CENTER); execution
        // still continues into setDataSource below.
        if (!audioFile.exists()) {
            Toast toast = Toast.makeText(context, R.string.reader_ncx_page_all_media_unready, 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        }

        if (progressRunnable == null) {
            progressRunnable = new PlayerRunnable(this, 1);
        }

        // Removing before posting keeps a single copy of progressRunnable queued when playAudio is
        // called repeatedly.
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.postDelayed(progressRunnable, 300L);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            mediaPlayer.setDataSource(playInfo.path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // playNextTrack calls stopPlayback, which removes the progressRunnable just posted,
            // then follows the repeat mode.
            playNextTrack();
        }

        mediaPlayer.setOnErrorListener(new PlayerErrorListener());
        mediaPlayer.setOnCompletionListener(new CompletionListener(this, 3));
        mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this, 3));
    }

    public void stopPlayback() {
        isStopped = true;
        mainHandler.removeCallbacks(progressRunnable);
        // Every handler is emptied, which cancels pending track starts, progress updates, layout
        // runnables and the hide timer queued on them.
        mainHandler.removeCallbacksAndMessages(null);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideControlsRunnable);
            hideHandler.removeCallbacksAndMessages(null);
        }

        if (mediaPlayer != null) {
            // pause, stop and reset bring the player back to idle, so playAudio can set a new data
            // source on it.
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        VisualizerView visualizer = this.visualizerView;
        // Clearing the waveform and the visualizer's own handler, then invalidating, redraws it
        // empty.
        visualizer.animate = true;
        visualizer.waveform = null;

        Handler visualizerHandler = visualizer.handler;
        if (visualizerHandler != null) {
            visualizerHandler.removeCallbacksAndMessages(null);
        }

        visualizer.invalidate();
        progressBar.setProgress(0);
        // Both labels read "00:00" after a stop.
        durationText.setText(formatMillis(0L));
        currentTimeText.setText(formatMillis(0L));
        playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reader_player_play));
    }
}
