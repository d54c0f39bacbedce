package app.prepare;

import android.app.Activity;
import android.view.View;

import app.reader2.ReaderPrepareOverlay;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

/**
 * The JS EPUB reader's prepare overlay (download progress, errors); its back button leaves the
 * reader.
 */
public final class ReaderPrepareView extends ReaderPrepareOverlay {
    public final RalrelixFrontEpubActivity owner;

    public ReaderPrepareView(RalrelixFrontEpubActivity owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public void onClickBackBtn(View view) {
        this.owner.onClickBackBtn(view);
    }
}
