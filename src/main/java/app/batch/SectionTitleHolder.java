/*
 * Holds a section header's container and title text. BatchAdapter sets the container's height to
 * zero to hide a section with no items.
 */
package app.batch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class SectionTitleHolder extends RecyclerView.ViewHolder {
    public final LinearLayout header;
    public final TextView title;

    public SectionTitleHolder(View itemView) {
        super(itemView);
        header = itemView.findViewById(R.id.header);
        title = itemView.findViewById(R.id.multiActionSectionTitle);
    }
}
