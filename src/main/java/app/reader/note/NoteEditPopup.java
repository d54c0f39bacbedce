/*
 * Builds the popup used to edit one note. It inflates the memo layout and keeps its wrap and text
 * views. The four color buttons share one NoteActionListener in color mode, and the delete button
 * gets one in delete mode. A PopupDismissListener built with the same handler runs on dismiss. The
 * note field must be set before a color button is tapped, because the listener writes straight
 * into it.
 */
package app.reader.note;

import app.store.ui.PopupDismissListener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrelix.assetreader.R;

import model.Annotation;

public final class NoteEditPopup extends PopupWindow {
    public final Context context;
    /**
     * Receives commitSticker calls when a color is picked.
     */
    public final StickerHandler listener;
    /**
     * Set to true only by the delete button, just before the popup dismisses itself.
     */
    public boolean deleted = false;
    /**
     * The note being edited; it stays null until assigned from outside.
     */
    public Annotation note;
    public final View contentView;
    public final RelativeLayout wrap;
    public final EditText editText;

    public NoteEditPopup(Context ctx, StickerHandler handler) {
        super(ctx);
        NoteActionListener ac;
        this.contentView = View.inflate(ctx, R.layout.reader_memo, null);
        this.setContentView(this.contentView);
        this.listener = handler;
        this.context = ctx;
        this.wrap = (RelativeLayout)this.contentView.findViewById(R.id.memo_wrap);
        this.editText = (EditText)this.contentView.findViewById(R.id.memo_edit_text);
        ((ImageButton)this.contentView.findViewById(R.id.memo_color_3_btn)).setOnClickListener(ac = new NoteActionListener(NoteEditPopup.this, 1));
        ((ImageButton)this.contentView.findViewById(R.id.memo_color_2_btn)).setOnClickListener(ac);
        ((ImageButton)this.contentView.findViewById(R.id.memo_color_1_btn)).setOnClickListener(ac);
        ((ImageButton)this.contentView.findViewById(R.id.memo_color_0_btn)).setOnClickListener(ac);
        ((ImageButton)this.contentView.findViewById(R.id.memo_delete_btn)).setOnClickListener(new NoteActionListener(NoteEditPopup.this, 0));
        // Registered last, after every field it may read has been assigned.
        this.setOnDismissListener(new PopupDismissListener(NoteEditPopup.this, handler, 1));
    }
}
