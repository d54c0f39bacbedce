/*
 * Holds a filter row's label and the check icon that marks it selected, both found by id once when
 * the holder is created.
 */
package zalnetor.list;

import com.ralrelix.zalnetor.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class FilterItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView checkIcon;
    public final TextView label;

    public FilterItemViewHolder(View view) {
        super(view);
        this.label = (TextView) view.findViewById(R.id.asset_box_filter_text);
        this.checkIcon = (ImageView) view.findViewById(R.id.asset_box_filter_select_img);
    }
}
