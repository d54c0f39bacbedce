/*
 * Task with two jobs chosen by tag. Tag 0 runs when a clip's time is up: it plays the next entry
 * in the popup's mediaList, or, at the end of the list, stops playback and moves to the next page.
 * Before moving, it turns the reader's page unless canPlaySpreadAnotherPage allows staying on the
 * current spread. Tag 1 presses the play button to start the page just loaded.
 */
package epub.reader.ui;

import com.ralrelix.epub.domain.EpubMedia;
import com.ralrelix.newepub.MediaOverlayCallback;

public final class MusicProgressRunnable implements Runnable {
    public final int kind;
    public final MusicPlayerPopup owner;

    public MusicProgressRunnable(MusicPlayerPopup owner, int tag) {
        kind = tag;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) { case 0: {
            MusicPlayerPopup self = owner;
            // Has no effect once stopMedia has nulled the player, so a task still queued after
            // stopping changes nothing.
            if (self.mediaPlayer != null) {
                try {
                    // Example: with 3 entries and mediaIndex 1, the check 2 > 1 passes and entry 2
                    // plays; at mediaIndex 2 the list is finished.
                    if (self.mediaList.size() - 1 > self.mediaIndex) {
                        self.mediaIndex++;
                        EpubMedia media = (EpubMedia) self.mediaList.get(self.mediaIndex);
                        self.playMedia(media);
                    } else {
                        self.stopMedia();
                        MediaOverlayCallback reader = self.reader;
                        if (reader.canPlaySpreadAnotherPage(self.pageIndex)) {
                            self.advancePage();
                        } else {
                            reader.turnToNextPage();
                            self.advancePage();
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
            break; }
        default: {
            MusicPlayerPopup self = owner;
            self.playButton.performClick();
            break; }
        }
    }
}
