/*
 * Drives the page seek bar. During a user drag it shows a preview with the chapter title for the
 * chosen page and "progress, separator, max". On release it hides the preview and turns to the
 * chosen page, so the page changes only once per drag.
 */
package com.ralrelix.newepub;

import android.view.View;
import android.widget.SeekBar;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.ContentGroup;

import java.util.List;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final NewEpubActivity activity;

    public SeekBarListener(NewEpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
        // Programmatic progress changes leave the preview untouched.
        if (fromUser) {
            NewEpubActivity activity = this.activity;
            String chapterTitle = null;
            final List<ContentGroup> list = activity.leftSlideDrawerView.getNcxAdapter().items;
            if (list != null && list.size() != 0) {
                int index;
                // skip the entries that begin before the chosen page
                for (index = 0; index < list.size() && list.get(index).count < progress; index++) {
                }
                // With entry counts 0, 10 and 25 and progress 12, the loop stops at index 2, so
                // entry 1 is used. Progress 0 stays at entry 0, and progress past every count
                // lands on the last entry.
                final ContentGroup contentGroup = list.get(index != 0 ? index - 1 : index);
                chapterTitle = contentGroup.summary;
            }
            // With an empty or null list the title stays null, and TextView shows that as empty
            // text.
            activity.seekTv.setVisibility(View.VISIBLE);
            activity.seekTitleTv.setText((CharSequence)chapterTitle);
            activity = this.activity;
            final StringBuilder sb = new StringBuilder();
            sb.append(progress);
            // The page number and the bar's maximum are joined by the string this call returns.
            sb.append(e_2.c(275, "3;5"));
            sb.append(String.valueOf(seekBar.getMax()));
            activity.seekPageTv.setText((CharSequence)sb.toString());
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        final NewEpubActivity activity = this.activity;
        activity.seekTv.setVisibility(View.GONE);
        // The final progress is read from the bar itself and passed as the page number of the
        // book.
        activity.turnPageByPageNumOfBook(seekBar.getProgress());
    }
}
