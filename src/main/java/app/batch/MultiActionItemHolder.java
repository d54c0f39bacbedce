/*
 * Holds the cover image, selection mask and title views of one item cell. They are looked up once
 * when the holder is created, so BatchAdapter can fill them on every bind without searching the
 * layout again.
 */
package app.batch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class MultiActionItemHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final View mask;
    public final TextView title;

    public MultiActionItemHolder(View itemView) {
        super(itemView);
        LinearLayout item = itemView.findViewById(R.id.multiActionItem);
        cover = itemView.findViewById(R.id.multiActionCover);
        mask = itemView.findViewById(R.id.multiActionMask);
        title = itemView.findViewById(R.id.multiActionTitle);
    }
}
