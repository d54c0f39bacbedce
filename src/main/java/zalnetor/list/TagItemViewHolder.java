/*
 * Holds the three views of a tag row in the filter list: the tag's icon, its label and the check
 * icon shown when the tag is selected, each found by id in the view passed to the constructor.
 */
package zalnetor.list;

import com.ralrelix.zalnetor.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class TagItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView checkIcon;
    public final TextView label;
    public final ImageView tagIcon;

    public TagItemViewHolder(View view) {
        super(view);
        this.tagIcon = (ImageView) view.findViewById(R.id.asset_box_filter_tag);
        this.label = (TextView) view.findViewById(R.id.asset_box_filter_text);
        this.checkIcon = (ImageView) view.findViewById(R.id.asset_box_filter_select_img);
    }
}
