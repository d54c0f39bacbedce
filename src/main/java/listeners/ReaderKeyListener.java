package listeners;

import com.ralrelix.frontepub.FontFace;
import com.ralrelix.frontepub.FontFallback;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

/**
 * Set on the JS reader's web view for touches and key presses: names the activity whose reading
 * tracker counts them as user activity.
 */
public final class ReaderKeyListener implements FontFace, FontFallback {
    public final RalrelixFrontEpubActivity activity;

    public ReaderKeyListener(RalrelixFrontEpubActivity activity) {
        this.activity = activity;
    }
}
