/*
 * Popup for editing one EPUB annotation, with a note field, five color buttons and buttons for
 * delete, close, search, wiki, translate and share. The hosting Context doubles as the
 * AnnotationActionListener that receives every result. The caller must assign annotation before
 * the popup is used, since every button and the dismiss listener read it. Color taps send an
 * update at once. Dismissal commits the rest: the dismiss listener deletes the annotation if
 * deleteRequested was set, and otherwise saves the note text and sends an update.
 */
package epub.reader.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.epub.EpubCFIAnnotation;

public final class MemoPopup extends PopupWindow {
    public final View contentView;
    private final ImageButton colorBtn0;
    private final ImageButton colorBtn1;
    private final ImageButton colorBtn2;
    private final ImageButton colorBtn3;
    private final ImageButton colorBtn4;
    private final ImageButton deleteBtn;
    private final ImageButton closeBtn;
    private final ImageButton searchBtn;
    private final ImageButton wikiBtn;
    private final ImageButton translateBtn;
    private final ImageButton shareBtn;
    public final RelativeLayout wrap;
    public final EditText editText;
    public final AnnotationActionListener listener;
    /**
     * Left null by the constructor; it must be set before showing so that clicks and dismissal
     * have an annotation to act on.
     */
    public EpubCFIAnnotation annotation;
    public final Context context;
    /**
     * Makes the dismiss listener delete rather than save; the delete handlers set it just before
     * dismissing.
     */
    public boolean deleteRequested;

    public MemoPopup(Context context) {
        super(context);

        // Shared by all color buttons; the clicked view decides the color
        View.OnClickListener actionClick = new MemoClickListener(this, 6);

        this.deleteRequested = false;
        this.contentView = View.inflate(context, R.layout.reader_memo_epub, null);
        this.setContentView(contentView);
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // AnnotationActionListener.
        this.listener = (AnnotationActionListener) context;
        this.wrap = contentView.findViewById(R.id.memo_wrap);
        this.editText = contentView.findViewById(R.id.memo_edit_text);

        colorBtn4 = contentView.findViewById(R.id.epub_annotation_color4);
        colorBtn4.setOnClickListener(actionClick);

        colorBtn3 = contentView.findViewById(R.id.epub_annotation_color3);
        colorBtn3.setOnClickListener(actionClick);

        colorBtn2 = contentView.findViewById(R.id.epub_annotation_color2);
        colorBtn2.setOnClickListener(actionClick);

        colorBtn1 = contentView.findViewById(R.id.epub_annotation_color1);
        colorBtn1.setOnClickListener(actionClick);

        colorBtn0 = contentView.findViewById(R.id.epub_annotation_color0);
        colorBtn0.setOnClickListener(actionClick);

        deleteBtn = contentView.findViewById(R.id.memo_delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss() so the dismiss listener sees it and deletes instead
                // of saving notes.
                MemoPopup.this.deleteRequested = true;
                MemoPopup.this.dismiss();
            }
        });

        closeBtn = contentView.findViewById(R.id.epub_annotation_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoPopup.this.dismiss();
            }
        });

        searchBtn = contentView.findViewById(R.id.epub_annotation_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which saves the edited notes before
                // the text goes to search; the wiki, translate and share buttons follow the same
                // order.
                MemoPopup.this.dismiss();
                MemoPopup.this.listener.searchAnnotation(MemoPopup.this.annotation.getText());
            }
        });

        wikiBtn = contentView.findViewById(R.id.epub_annotation_wiki);
        wikiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoPopup.this.dismiss();
                MemoPopup.this.listener.wikiAnnotation(MemoPopup.this.annotation.getText());
            }
        });

        translateBtn = contentView.findViewById(R.id.epub_annotation_translate);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoPopup.this.dismiss();
                MemoPopup.this.listener.translateAnnotation(MemoPopup.this.annotation.getText());
            }
        });

        shareBtn = contentView.findViewById(R.id.epub_annotation_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoPopup.this.dismiss();
                MemoPopup.this.listener.shareAnnotation(MemoPopup.this.annotation.getText());
            }
        });

        // Runs on every dismissal, whatever triggered it, so leaving the popup always either
        // deletes the annotation or saves it.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (MemoPopup.this.deleteRequested) {
                    listener.deleteAnnotation(annotation);
                } else {
                    // Surrounding whitespace is never stored, and an empty field stores an empty
                    // note.
                    annotation.setNotes(editText.getEditableText().toString().trim());
                    listener.updateAnnotation(annotation);
                }
            }
        });

    }

}
