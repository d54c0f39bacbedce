/*
 * Two-section version of the filter list: format names, then type names, all as one kind of row.
 * sectionStart sums section lengths into cumulative ends. onBindViewHolder uses those ends to pick
 * a row's label and to choose its SharedPreferences file, FILTER_FORMAT or FILTER_TYPE. The
 * boolean stored under that label decides whether the check mark shows. Each row view is tagged
 * with its position and shares one click listener.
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

public final class SimpleFilterAdapter extends RecyclerView.Adapter {
    public final View.OnClickListener clickListener;
    public final Context context;
    public final String[] formatNames;
    public int itemCount;
    public final String[] typeNames;
    public final ArrayList sectionSizes = new ArrayList();

    public SimpleFilterAdapter(Context context2, View.OnClickListener onClickListener) {
        this.context = context2;
        this.clickListener = onClickListener;
        this.formatNames = context2.getResources().getStringArray(R.array.filter_format);
        this.typeNames = context2.getResources().getStringArray(R.array.filter_type);
        updateSections();
    }

    /**
     * Returns the exclusive end of section i as a running sum. With sizes 3 and 4, index 0 gives
     * 3, and index 1 or any larger index gives 7.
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

    public final void updateSections() {
        this.sectionSizes.clear();
        this.sectionSizes.add(Integer.valueOf(this.formatNames.length));
        this.sectionSizes.add(Integer.valueOf(this.typeNames.length));
        // Only two sections exist, so sectionStart(2) runs past the list and returns the full
        // total, for example 7.
        this.itemCount = sectionStart(2);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        if (i < sectionStart(0)) {
            str = this.formatNames[i];
        } else if (i < sectionStart(1)) {
            // The position minus the format count indexes typeNames; with 3 formats, position 4 is
            // typeNames[1].
            str = this.typeNames[i - sectionStart(0)];
        } else {
            str = null;
        }
        FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) viewHolder;
        filterItemViewHolder.label.setText(str);
        // The file name defaults to the type section. Positions before the first end use the
        // format file, and positions at or past the second end get no file name.
        String str2 = "FILTER_TYPE";
        if (i < sectionStart(0)) {
            str2 = "FILTER_FORMAT";
        } else if (i >= sectionStart(1)) {
            str2 = null;
        }
        // Mode 0 opens the file as private.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(str2, 0);
        boolean z = true;
        // An unset key reads false and hides the mark; only a null preferences object leaves it
        // shown.
        if (sharedPreferences != null) {
            z = sharedPreferences.getBoolean(str, false);
        }
        // 0 is View.VISIBLE and 4 is View.INVISIBLE.
        filterItemViewHolder.checkIcon.setVisibility(z ? 0 : 4);
        // The position tag tells the shared click listener which row was tapped.
        viewHolder.itemView.setTag(Integer.valueOf(i));
        viewHolder.itemView.setOnClickListener(this.clickListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.asset_box_filter_item, viewGroup, false));
    }
}
