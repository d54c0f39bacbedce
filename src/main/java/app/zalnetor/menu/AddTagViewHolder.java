/*
 * Holds the icon, check mark and name views of one tag row inflated by AddTagAdapter, so that
 * binding does not search the view tree again.
 */
package app.zalnetor.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class AddTagViewHolder extends RecyclerView.ViewHolder {
    public final ImageView addImageView;
    public final ImageView selectImageView;
    public final TextView textView;

    public AddTagViewHolder(View itemView) {
        super(itemView);
        // Uses the same icon id as EditTagViewHolder, so both row layouts define
        // asset_box_add_tag_img.
        this.addImageView = (ImageView) itemView.findViewById(R.id.asset_box_add_tag_img);
        this.selectImageView = (ImageView) itemView.findViewById(R.id.asset_box_add_tag_select_img);
        this.textView = (TextView) itemView.findViewById(R.id.asset_box_add_tag_text);
    }
}
