/*
 * Runs once the popup's MediaPlayer is prepared. It jumps to the current clip's start, schedules
 * the popup's progress task for the clip's length, starts playback if it is idle, and asks the
 * reader to highlight the clip's text.
 */
package epub.reader.ui;

import android.media.MediaPlayer;

import com.ralrelix.epub.domain.EpubMedia;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MusicPlayerPopup popup;
    public final EpubMedia media;

    public MediaPreparedListener(MusicPlayerPopup popup, EpubMedia media) {
        this.popup = popup;
        this.media = media;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reads the popup's own player and clip fields rather than the mp argument, so those
        // fields must already describe this media.
        popup.mediaPlayer.seekTo(popup.clipBegin);
        // Example: clipBegin 2000 and clipEnd 5500 schedule the next step 3500 ms later.
        popup.mediaHandler.postDelayed(popup.progressTask, popup.clipEnd - popup.clipBegin);
        if (!popup.mediaPlayer.isPlaying()) popup.mediaPlayer.start();
        String textSrc = media.getTextSrc();
        popup.reader.showMediaOverlay(textSrc);
    }
}
