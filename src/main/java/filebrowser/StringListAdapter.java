/*
 * A ListAdapter over a public String array in which each row is a new TextView with black text on
 * a pale yellow background. A null array counts as an empty list. It holds at most one
 * DataSetObserver, the last one registered.
 */
package filebrowser;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

//For ListView
public final class StringListAdapter implements ListAdapter {
    public String[] items;
    /**
     * unregisterDataSetObserver clears this field no matter which observer is passed in.
     */
    public DataSetObserver observer;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observer = null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call allocates a new TextView.
        TextView text = new TextView(parent.getContext());
        text.setText(items[position]);
        text.setTextColor(Color.BLACK);
        // 0xFFFFFFC0 is opaque ARGB with full red and green and blue at 0xC0.
        text.setBackgroundColor(0xFFFFFFC0);
        return text;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.length <= 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
