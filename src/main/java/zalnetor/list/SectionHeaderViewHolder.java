/*
 * Holds the title text and divider line views of a section header row, both found by id in the
 * view passed to the constructor.
 */
package zalnetor.list;

import com.ralrelix.zalnetor.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public final View titleLine;
    public final TextView titleText;

    public SectionHeaderViewHolder(View view) {
        super(view);
        this.titleLine = view.findViewById(R.id.filter_section_title_line);
        this.titleText = (TextView) view.findViewById(R.id.filter_section_title);
    }
}
