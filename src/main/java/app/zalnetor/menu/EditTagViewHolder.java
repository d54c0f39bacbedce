/*
 * Holds the icon and text field of one editable tag row, plus the watcher attached to that field,
 * so EditTagAdapter can detach the watcher before rebinding.
 */
package app.zalnetor.menu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class EditTagViewHolder extends RecyclerView.ViewHolder {
    public final EditText editText;
    public final ImageView imageView;
    // The watcher of the position bound now; a rebind replaces it.
    public TagTextWatcher watcher;

    public EditTagViewHolder(View itemView) {
        super(itemView);
        this.imageView = (ImageView) itemView.findViewById(R.id.asset_box_add_tag_img);
        this.editText = (EditText) itemView.findViewById(R.id.asset_box_add_tag_edit);
    }
}
