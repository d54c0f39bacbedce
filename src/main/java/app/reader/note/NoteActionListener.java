/*
 * Handles taps on the note popup's buttons. In mode 0 (delete), it marks the popup as deleted and
 * dismisses it. In any other mode, it reads which color button was tapped and restyles the popup's
 * note from that index: style string, icon image and color resource. It then tints the popup and
 * passes the note to the popup's handler to be committed.
 */
package app.reader.note;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrelix.assetreader.R;

import text.TextBuilder;

public final class NoteActionListener
implements View.OnClickListener {
    /**
     * Popup whose note, context, wrap view and handler this listener reads and writes.
     */
    public final NoteEditPopup popup;
    /**
     * 0 means delete; every other value means color selection.
     */
    public final int mode;

    public NoteActionListener(NoteEditPopup noteEditPopup, int mode) {
        this.mode = mode;
        this.popup = noteEditPopup;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 returns early here; any other mode falls through to the color handling
        // below.
        switch (this.mode) {
            case 0: {
                NoteEditPopup noteEditPopup = this.popup;
                noteEditPopup.deleted = true;
                noteEditPopup.dismiss();
                return;
            }
        }
        // Button ids map to indexes, for example memo_color_2_btn gives 2; any other id,
        // memo_color_0_btn included, gives 0.
        int colorIndex = view.getId() == R.id.memo_color_3_btn ? 3 : (view.getId() == R.id.memo_color_2_btn ? 2 : (view.getId() == R.id.memo_color_1_btn ? 1 : 0));
        NoteEditPopup noteEditPopup = this.popup;
        noteEditPopup.note.memoStyle = TextBuilder.build(-5, "", new StringBuilder(), colorIndex);
        Context context = noteEditPopup.context;
        Resources resources = context.getResources();
        // The same index-based name is resolved twice, under two resource types: once here to
        // decode the icon image, and once on the next line for the color resource.
        noteEditPopup.note.iconBitmap = BitmapFactory.decodeResource(resources, context.getResources().getIdentifier(TextBuilder.build(6, "", new StringBuilder(), colorIndex), com.bumptech.glide.e_2.c(75, ""), context.getPackageName()));
        noteEditPopup.note.colorResId = context.getResources().getIdentifier(TextBuilder.build(6, "", new StringBuilder(), colorIndex), com.bumptech.glide.e_2.c(903, ""), context.getPackageName());
        // The color must be resolved after colorResId is stored, because it is read back from the
        // note.
        int color = ContextCompat.getColor(context, noteEditPopup.note.colorResId);
        noteEditPopup.wrap.setBackgroundColor(color);
        // With NoteManager as the handler, this refreshes the note's update time, writes it to the
        // database and redraws the page view.
        noteEditPopup.listener.commitSticker(noteEditPopup.note);
    }
}
