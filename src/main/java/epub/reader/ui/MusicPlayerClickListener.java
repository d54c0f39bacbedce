/*
 * Click handler for the music bar's buttons: tag 0 is play and any other tag is stop. Both act
 * directly on the owning MusicPlayerPopup's state. Play always closes the popup, while stop acts
 * and closes it only during playback.
 */
package epub.reader.ui;

import android.view.View;

import com.ralrelix.epub.domain.EpubMedia;

public final class MusicPlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final MusicPlayerPopup owner;

    public MusicPlayerClickListener(MusicPlayerPopup owner, int tag) {
        kind = tag;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) { case 0: {
            MusicPlayerPopup self = owner;
            // From stopped, it either resumes an existing player with a fresh progress timer or,
            // when there is no player, starts the entry at mediaIndex of a non-empty list.
            if (!self.playing) {
                self.playing = true;
                self.playButton.setVisibility(View.GONE);
                self.stopButton.setVisibility(View.VISIBLE);
                if (self.mediaPlayer != null) {
                    self.mediaPlayer.start();
                    self.mediaHandler.postDelayed(self.progressTask,
                            self.clipEnd - self.clipBegin);
                } else if (self.mediaList != null && self.mediaList.size() > 0) {
                    EpubMedia media = (EpubMedia) self.mediaList.get(self.mediaIndex);
                    self.playMedia(media);
                }
            } else if (self.mediaPlayer != null && !self.mediaPlayer.isPlaying()) {
                self.mediaPlayer.start();
            }
            self.dismiss();
            break; }
        default: {
            MusicPlayerPopup self = owner;
            if (self.playing) {
                self.stopMedia();
                self.dismiss();
            }
            break; }
        }
    }
}
