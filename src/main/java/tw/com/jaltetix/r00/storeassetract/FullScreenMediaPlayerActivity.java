/*
 * Plays one video full-screen, using the URL, start position and expand flag passed as intent
 * extras. onCreate binds the views and listeners, then calls seekAndPlay, which seeks, starts
 * playback and posts progressUpdater to the shared handler one second later. resetPlayer undoes
 * that state and suspends the video. onPause and onResume toggle playback by clicking the play
 * button, with wasPlaying carrying the state between the two calls.
 */
package tw.com.jaltetix.r00.storeassetract;

import app.reader.CompletionListener;
import app.reader.MediaPreparedListener;
import app.reader.ui.TapTargetTaskRunnable;

import app.context.ServiceRedirectContext;

import app.store.ui.MediaControlClickListener;
import app.store.ui.VideoSeekBarListener;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

public class FullScreenMediaPlayerActivity extends Activity {

    public static final int INITIAL_STATE = 0;

    public Handler handler;
    public VideoView videoView;
    public ImageButton playButton;
    public SeekBar seekBar;
    public ImageButton expandButton;
    public TextView durationText;
    public TextView currentTimeText;
    public ProgressBar progressBar;

    /**
     * Playback position in milliseconds, the unit VideoView.seekTo takes. onCreate replaces it
     * with the currentPosition extra, and each seekAndPlay call replaces it again.
     */
    public int currentPosition = INITIAL_STATE;
    public boolean showExpand = true;
    public String mediaUrl;
    public boolean isPrepared = false;
    /**
     * onPause sets this to whether the video was playing, and onResume reads it to decide whether
     * to click play again.
     */
    public boolean wasPlaying = false;

    public final TapTargetTaskRunnable progressUpdater = new TapTargetTaskRunnable(this, 8);

    /**
     * Static helper that takes the activity as an argument. It removes progressUpdater and then
     * all callbacks and messages, since a null token matches everything. This stops further
     * progress updates before the seek bar and both labels are reset to 00:00.
     */
    public static void resetPlayer(FullScreenMediaPlayerActivity playerActivity) {
        playerActivity.playButton.setImageResource(R.drawable.asset_video_preview_play);
        playerActivity.handler.removeCallbacks(playerActivity.progressUpdater);
        playerActivity.handler.removeCallbacksAndMessages(null);

        playerActivity.seekBar.setProgress(0);
        playerActivity.durationText.setText(formatTime(0L));
        playerActivity.currentTimeText.setText(formatTime(0L));
        playerActivity.seekBar.setOnSeekBarChangeListener(null);
        playerActivity.videoView.suspend();
    }

    /**
     * Pads minutes and seconds to two digits. For example, 125000 ms is 125 s, which is 2 min 5 s
     * and gives "02:05". Minutes are never wrapped into hours, so 6000000 ms gives "100:00".
     */
    public static String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        String minutesTxt = String.valueOf(minutes);
        if (minutesTxt.length() == 1) {
            minutesTxt = "0" + minutesTxt;
        }

        String secondsTxt = String.valueOf(seconds);
        if (secondsTxt.length() == 1) {
            secondsTxt = "0" + secondsTxt;
        }
        return minutesTxt + ":" + secondsTxt;
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(new ServiceRedirectContext(context, 0));
    }

    /**
     * The position is stored before the updater is posted and the seek is made. Progress is the
     * position's share of the duration, scaled to the bar's maximum. For example, 30000 of 120000
     * ms with a max of 100 gives 25.
     */
    public final void seekAndPlay(int pos) {
        // Start progress updates
        currentPosition = pos;
        handler.postDelayed(progressUpdater, 1000L);
        videoView.seekTo(currentPosition);

        // Update progress bar
        int newProgress = (int) ((double) currentPosition / (double) videoView.getDuration() * seekBar.getMax());
        seekBar.setProgress(newProgress);
        // Start play
        videoView.start();
        updatePlayButton(true);
    }

    /**
     * While playing, the button shows the stop icon with the pause description; otherwise it shows
     * the play icon with the start description.
     */
    public final void updatePlayButton(boolean playing) {
        int imgResId = playing ?
                R.drawable.asset_video_preview_stop : R.drawable.asset_video_preview_play;
        playButton.setImageResource(imgResId);
        String contentDesc;
        if (playing) {
            contentDesc = getString(R.string.store_menu_pause_video_btn_desc);
        } else {
            contentDesc = getString(R.string.store_menu_start_video_btn_desc);
        }
        playButton.setContentDescription(contentDesc);
    }

    @Override
    public final void onBackPressed() {
        // Because super is not called, back goes through the expand button's click listener
        // instead of finishing the activity by default.
        expandButton.performClick();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar
        requestWindowFeature(1);

        // Full-screen
        getWindow().setFlags(1024, 1024);

        // The intent must carry extras, because getExtras returns null when there are none. A
        // missing currentPosition reads as 0 and a missing showExpand reads as false.
        Bundle extras = getIntent().getExtras();
        mediaUrl = extras.getString("mediaUrl");
        currentPosition = getIntent().getExtras().getInt("currentPosition");
        showExpand = getIntent().getExtras().getBoolean("showExpand");

        // This comes after requestWindowFeature, which Android only accepts before content is set.
        setContentView(R.layout.full_screen_media_player_activity);

        // Obtain ProgressBar view reference and bring it to front.
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        progressBar.bringToFront();

        // Show/hide top bar
        int topBarViewState = showExpand ? 8 : 0;
        RelativeLayout topBarView = (RelativeLayout) findViewById(R.id.full_media_top_bar);
        // Visibility 8 is GONE and 0 is VISIBLE, so the top bar is removed whenever the expand
        // button is shown, and the reverse.
        topBarView.setVisibility(topBarViewState);

        // Close button
        Button closeButton = (Button) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new MediaControlClickListener(this, 0));

        // Playback control buttons
        handler = new Handler();

        currentTimeText = (TextView) findViewById(R.id.mediaCurrentTimeTV);
        durationText = (TextView) findViewById(R.id.mediaDurationTimeTV);

        playButton = (ImageButton) findViewById(R.id.mediaPlayBtn);
        playButton.setOnClickListener(new MediaControlClickListener(this, 1));

        seekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
        seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this, 0));

        expandButton = (ImageButton) findViewById(R.id.mediaExpandBtn);
        int expandButtonState = showExpand ? 0 : 4;
        // 0 is VISIBLE and 4 is INVISIBLE, so a hidden expand button still keeps its layout space.
        expandButton.setVisibility(expandButtonState);
        expandButton.setOnClickListener(new MediaControlClickListener(this, 2));

        // VideoView
        videoView = (VideoView) findViewById(R.id.videoView);
        Uri parsedUri = Uri.parse(mediaUrl);
        videoView.setVideoURI(parsedUri);
        videoView.setOnCompletionListener(new CompletionListener(this, 1));
        videoView.setOnPreparedListener(new MediaPreparedListener(this, 1));
        // This must stay last, because seekAndPlay uses the handler, seek bar, video view and play
        // button assigned above.
        seekAndPlay(currentPosition);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The assignment inside the condition records the playing state. The play button is
        // clicked only when the video was playing.
        if (videoView != null && (wasPlaying = videoView.isPlaying())) {
            playButton.performClick();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (videoView != null && wasPlaying) {
            playButton.performClick();
        }
    }
}
