/*
 * Serves two unrelated click uses through untyped fields: actions 0 and 1 switch the pen toolbar
 * between its two tabs, and any other action records a font file choice for a FontAdapter row. For
 * the tabs, owner is the AnnotationToolbar and target and key are the layouts to show and hide.
 */
package app.pen;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrelix.assetreader.R;
import com.ralrelix.newepub.FontAdapter;
import com.ralrelix.newepub.FontViewHolder;

public final class ToolbarModeListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object target;
    public final Object key;

    public ToolbarModeListener(Object owner, Object target, Object key, int action) {
        this.action = action;
        this.owner = owner;
        this.target = target;
        this.key = key;
    }

    @Override
    public final void onClick(View v) {
        AnnotationToolbar toolbar;
        int id;
        FontViewHolder viewHolder;

        switch (action) {
            case 0:
                toolbar = (AnnotationToolbar) owner;
                // Without a memo controller this tab click does nothing at all.
                if (toolbar.memoController != null) {
                    toolbar.selectMode = false;
                    ((RelativeLayout) target).setVisibility(View.VISIBLE);
                    ((RelativeLayout) key).setVisibility(View.GONE);

                    id = R.drawable.reader_edit_toolbar_selected;
                    toolbar.selectTab.setBackgroundResource(id);

                    id = 0; // transparent
                    toolbar.drawTab.setBackgroundColor(id);

                    // This tab stops pen input and memo drawing; action 1 turns both back on,
                    // checking only memoController for null.
                    toolbar.lightPen.setInputEnabled(false);
                    toolbar.memoController.setDrawingEnabled(false);
                }
                break;

            case 1:
                toolbar = (AnnotationToolbar) owner;
                toolbar.selectMode = true;
                ((RelativeLayout) target).setVisibility(View.VISIBLE);
                ((RelativeLayout) key).setVisibility(View.GONE);

                id = R.drawable.reader_edit_toolbar_selected;
                toolbar.drawTab.setBackgroundResource(id);

                id = 0;
                toolbar.selectTab.setBackgroundColor(id);

                toolbar.lightPen.setInputEnabled(true);
                if (toolbar.memoController != null) {
                    toolbar.memoController.setDrawingEnabled(true);
                }
                break;

            default:
                viewHolder = (FontViewHolder) target;
                // Shows the row's progress bar, then stores state 1 under the font key and the
                // file at the row's adapter position under the returned prefix plus the font key;
                // apply() writes asynchronously.
                viewHolder.progressBar.setVisibility(View.VISIBLE);

                FontAdapter adapter = (FontAdapter) owner;
                android.content.SharedPreferences.Editor editor = adapter.fontStatePrefs.edit();
                String fontKey = (String) key;
                editor.putInt(fontKey, 1);

                String keyPrefix = com.bumptech.glide.e_2.c(-37, "\u001d\u0015\u0011\u001b\0");
                editor.putString(keyPrefix + fontKey, adapter.fontFiles[viewHolder.getAdapterPosition()]);
                editor.apply();
        }
    }
}
