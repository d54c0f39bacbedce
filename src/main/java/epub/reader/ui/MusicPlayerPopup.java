/*
 * Plays an EPUB media overlay clip by clip while the reader highlights the matching text.
 * loadManifest parses a page's overlay into mediaList, and playMedia plays one entry, reusing the
 * player when the audio file matches. progressTask is posted for each clip's length and moves on
 * to the next entry or page, and stopMedia tears everything down and resets the buttons. playing,
 * mediaIndex, the clip bounds and currentSrc are shared with the listener and runnable classes,
 * which read and write them directly, with timing driven by two Handlers bound to the constructing
 * thread.
 */
package epub.reader.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.epub.domain.EpubMedia;
import com.ralrelix.newepub.MediaOverlayCallback;

import app.media.MediaOverlayParser;

import java.util.ArrayList;
import java.util.Map;

public final class MusicPlayerPopup extends PopupWindow {
    public final ImageView stopButton;
    public final ImageView playButton;
    public final View contentView;
    /**
     * Index into the OPF navItems of the page whose overlay is loaded; advancePage moves it
     * forward.
     */
    public int pageIndex;
    public final Handler mediaHandler;
    /**
     * Carries the delayed auto-play posted after a page change; stopMedia clears it along with
     * mediaHandler.
     */
    public final Handler pageHandler;
    public boolean playing = false;
    public int mediaIndex = 0;
    public final MediaOverlayCallback reader;
    public ArrayList<EpubMedia> mediaList;
    public final Asset asset;
    public final Map manifestMap;
    public final String baseDir;
    public MediaPlayer mediaPlayer;
    /**
     * Clip bounds in milliseconds; their difference is the delay before progressTask runs.
     */
    public int clipBegin;
    public int clipEnd;
    /**
     * Full path of the audio file loaded in mediaPlayer, compared in playMedia to decide whether
     * the player can be reused.
     */
    public String currentSrc;

    public final MusicProgressRunnable progressTask;

    public MusicPlayerPopup(Context context, Asset asset, Map manifestMap, String baseDir, MediaOverlayCallback reader) {
        super(context);

        this.contentView = View.inflate(context, R.layout.epub_music_player_bar, null);
        this.setContentView(this.contentView);
        this.reader = reader;
        this.pageHandler = new Handler();
        this.mediaHandler = new Handler();
        this.asset = asset;
        this.manifestMap = manifestMap;
        this.baseDir = baseDir;
        this.stopButton = this.contentView.findViewById(R.id.epubMusicStopBtn);
        this.playButton = this.contentView.findViewById(R.id.epubMusicPlayBtn);
        SeekBar seekBar = this.contentView.findViewById(R.id.epubMusicSoundSeekBar);
        AudioManager audioManager = (AudioManager)context.getSystemService(com.bumptech.glide.e_2.c(391, ""));
        seekBar.setProgress(audioManager.getStreamVolume(3));
        // setMax comes after setProgress, so any progress already above 15 is clamped to 15.
        seekBar.setMax(15);
        seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(context, 0));
        this.playButton.setOnClickListener(new MusicPlayerClickListener(this, 0));
        this.stopButton.setOnClickListener(new MusicPlayerClickListener(this, 1));
        // Tag 0 is the clip-advance task; advancePage uses tag 1 to press play.
        this.progressTask = new MusicProgressRunnable(this, 0);
    }

    public void advancePage() {
        // Example: with 10 nav items and pageIndex 9, the check 10 > 10 fails and nothing changes,
        // so the last page ends playback.
        if (asset.getOpf().navItems.size() > pageIndex + 1) {
            pageIndex++;

            Object spineItem = asset.getOpf().navItems.get(pageIndex);
            // The nav item is the key into manifestMap, whose value is the overlay path appended
            // to baseDir.
            String manifestId = (String) manifestMap.get(spineItem);
            loadManifest(manifestId);

            // After 1.5 s the tag-1 task clicks play. When reached from MusicProgressRunnable,
            // stopMedia has already reset mediaIndex, so the new list starts at entry 0.
            pageHandler.postDelayed(new MusicProgressRunnable(this, 1),
                    1500L);
        }
    }

    public void loadManifest(String path) {
        // Skipped while playing, so the list is not swapped mid-playback; on a parse failure,
        // mediaList keeps its previous value.
        if (playing) return;
        try {
            mediaList = MediaOverlayParser.parse(baseDir + path);
        } catch (Exception e) {
            com.bumptech.glide.d_2.k(1647, "");
            e.getMessage();
        }
    }

    public void playMedia(EpubMedia media) {
        String resolvedSrc = null;
        if (media != null && media.getSrc() != null) {
            // The src has a fixed substring removed and is then resolved against baseDir.
            resolvedSrc = baseDir + media.getSrc().replace(
                    com.bumptech.glide.d_2.k(214, ""), "");
        }
        // Same file as the running player: only the clip window, the highlight and the timer
        // change, and the old timer is removed so that just one advance is pending.
        if (currentSrc != null && currentSrc.equals(resolvedSrc)) {
            clipBegin = media.getClipBeginWithMs();
            clipEnd = media.getClipEndWithMs();
            String textSrc = media.getTextSrc();
            MediaOverlayCallback reader = this.reader;
            reader.showMediaOverlay(textSrc);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            Handler mediaHandler = this.mediaHandler;
            MusicProgressRunnable progressTask = this.progressTask;
            mediaHandler.removeCallbacks(progressTask);
            mediaHandler.postDelayed(progressTask, clipEnd - clipBegin);
            reader.updateMediaBtn();
            return;
        }
        if (mediaPlayer != null) {
            // stopMedia also clears playing, mediaIndex, both handlers and the reader's overlay,
            // and it sets currentSrc to null.
            stopMedia();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                currentSrc = resolvedSrc;
                mediaPlayer.setDataSource(resolvedSrc);
                clipBegin = media.getClipBeginWithMs();
                clipEnd = media.getClipEndWithMs();
                // prepare() blocks until ready, so a failure in setDataSource or prepare lands in
                // the catch below.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be played ends playback instead of keeping an unprepared player.
                mediaPlayer.release();
                mediaPlayer = null;
                stopMedia();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this, media));
        }
    }

    public void stopMedia() {
        if (mediaPlayer != null) {
            // Stopping and releasing frees the player, and nulling it makes playMedia create a
            // fresh one next time.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaHandler != null) {
            mediaHandler.removeCallbacks(progressTask);
            // Passing null drops every pending task and message on this handler, not only
            // progressTask.
            mediaHandler.removeCallbacksAndMessages(null);
        }
        if (pageHandler != null) {
            pageHandler.removeCallbacksAndMessages(null);
        }
        clipBegin = 0;
        clipEnd = 0;
        MediaOverlayCallback reader = this.reader;
        reader.cancelMediaOverlay();
        currentSrc = null;
        playing = false;
        mediaIndex = 0;
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        // The reader refreshes its media button only after all state is reset.
        reader.updateMediaBtn();
    }
}
