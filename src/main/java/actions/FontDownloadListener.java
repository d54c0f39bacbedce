package actions;

import android.view.View;

import com.ralrelix.newepub.FontAdapter;

/**
 * Font list of the paginated reader (kind 6): a tap on a downloaded font makes it the book's font.
 */
public final class FontDownloadListener implements View.OnClickListener {
    public final FontAdapter adapter;
    public final String fontId;
    public final int kind;

    public FontDownloadListener(FontAdapter adapter, String fontId, int kind) {
        this.adapter = adapter;
        this.fontId = fontId;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        adapter.selectionPrefs.edit().putString(adapter.selectedFontKey, fontId).apply();
        adapter.updateSelectedIndex();
        adapter.notifyDataSetChanged();
    }
}
