/*
 * RecyclerView adapter that lists three sections of filter choices, read from string arrays:
 * format, type and download names, all as the same kind of row. sectionSizes holds each section's
 * length, and sectionStart turns these into cumulative end positions. sectionName and
 * onBindViewHolder use those ends to map an adapter position to a section and an index inside it.
 * Each row's check mark comes from a boolean in the SharedPreferences file named after its
 * section, keyed by the row's label. Every row view is tagged with its position and shares one
 * click listener.
 */
package zalnetor.list;

import com.ralrelix.zalnetor.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;

public final class FilterAdapter extends RecyclerView.Adapter {
    public final View.OnClickListener clickListener;
    public final Context context;
    public final String[] downloadNames;
    public final String[] formatNames;
    public int itemCount;
    public final String[] typeNames;
    /**
     * Lengths of the format, type and download sections, in that order, filled by refreshCounts.
     */
    public final ArrayList sectionSizes = new ArrayList();

    public FilterAdapter(Context context2, View.OnClickListener onClickListener) {
        this.context = context2;
        this.clickListener = onClickListener;
        this.formatNames = context2.getResources().getStringArray(R.array.filter_format);
        this.typeNames = context2.getResources().getStringArray(R.array.filter_type);
        this.downloadNames = context2.getResources().getStringArray(R.array.filter_download);
        refreshCounts();
    }

    /**
     * Maps a position to the preferences file name of its section; any position past the last
     * section gives null.
     */
    public final String sectionName(int i) {
        if (i < sectionStart(0)) {
            return "FILTER_FORMAT";
        }
        if (i < sectionStart(1)) {
            return "FILTER_TYPE";
        }
        if (i < sectionStart(2)) {
            return "FILTER_DOWNLOAD";
        }
        return null;
    }

    /**
     * Returns the exclusive end of section i by summing sizes up to and including it. With sizes
     * 3, 4 and 2, index 0 gives 3, index 1 gives 7 and index 2 gives 9. An index past the last
     * section, or a negative one, gives the total.
     */
    public final int sectionStart(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < this.sectionSizes.size(); i3++) {
            i2 += ((Integer) this.sectionSizes.get(i3)).intValue();
            if (i == i3) {
                break;
            }
        }
        return i2;
    }

    public final void refreshCounts() {
        this.sectionSizes.clear();
        this.sectionSizes.add(Integer.valueOf(this.formatNames.length));
        this.sectionSizes.add(Integer.valueOf(this.typeNames.length));
        this.sectionSizes.add(Integer.valueOf(this.downloadNames.length));
        // The total row count is the end of the last section, for example 9 for sizes 3, 4 and 2.
        this.itemCount = sectionStart(2);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // All rows share one layout, so there is a single view type.
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        if (i < sectionStart(0)) {
            str = this.formatNames[i];
        } else if (i < sectionStart(1)) {
            // Subtracting the previous section's end gives the index inside the section; with
            // sizes 3, 4 and 2, position 5 is typeNames[2].
            str = this.typeNames[i - sectionStart(0)];
        } else if (i < sectionStart(2)) {
            str = this.downloadNames[i - sectionStart(1)];
        } else {
            str = null;
        }
        FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) viewHolder;
        filterItemViewHolder.label.setText(str);
        // Mode 0 opens the section's preferences file as private.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(sectionName(i), 0);
        boolean z = true;
        // An unset key reads false and hides the mark; only a null preferences object leaves the
        // row shown as checked.
        if (sharedPreferences != null) {
            z = sharedPreferences.getBoolean(str, false);
        }
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the icon's space in the layout.
        filterItemViewHolder.checkIcon.setVisibility(z ? 0 : 4);
        // The position tag lets the shared click listener tell which row was tapped.
        viewHolder.itemView.setTag(Integer.valueOf(i));
        viewHolder.itemView.setOnClickListener(this.clickListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.asset_box_filter_item, viewGroup, false));
    }
}
