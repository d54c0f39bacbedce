/*
 * Adapts the reader prepare overlay for the epub reader: the superclass gets the second activity,
 * and back-button clicks go to the epub activity.
 */
package com.ralrelix.newepub;

import android.app.Activity;
import android.view.View;

import app.reader2.ReaderPrepareOverlay;

public final class BackButtonCallback extends ReaderPrepareOverlay {
    public final NewEpubActivity activity;

    public BackButtonCallback(NewEpubActivity activity, Activity activity2) {
        super(activity2);
        this.activity = activity;
    }

    @Override
    public void onClickBackBtn(View view) {
        this.activity.onClickBackBtn(view);
    }
}
