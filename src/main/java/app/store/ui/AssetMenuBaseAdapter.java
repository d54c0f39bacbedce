/*
 * Base RecyclerView adapter that holds the state shared by the asset menu lists: an inflater, a 60
 * dp item size, layout values, listener fields and the backing item list. The row count is the
 * list size plus extraCount, and subclasses fill rows through bindItem.
 */
package app.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.category.CategoryGroup;
import app.reader.ui.ClickDispatcher;
import util.IoUtils;

import java.util.List;

public abstract class AssetMenuBaseAdapter extends RecyclerView.Adapter {

    public boolean showHeader = false;
    public boolean showFooter = false;
    public final ClickDispatcher dispatcher = new ClickDispatcher(this, 12);
    public final Context context;
    public final LayoutInflater inflater;
    public final int itemSizePx;

    public CategoryGroup callback;
    public int columnCount;
    public int padding;
    public int spanWidth;
    public List items;
    public int extraCount;
    /** Rows the current category has in all (its total count and the extra rows); paging stops there. */
    public int maxCount;
    public TextView emptyView;
    public View.OnClickListener onItemClick;
    public View.OnClickListener onActionClick;
    public CompoundButton.OnCheckedChangeListener onCheckChanged;

    public AssetMenuBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The 60 dp size is converted to pixels once, at construction, so later density changes
        // are not reflected.
        this.itemSizePx = IoUtils.dpToPx(60);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows, so the total is extraCount alone; for example, null
        // items with extraCount 2 gives 2.
        int count = (items != null) ? items.size() : 0;
        return extraCount + count;
    }

    public abstract void bindItem(int position);
}
