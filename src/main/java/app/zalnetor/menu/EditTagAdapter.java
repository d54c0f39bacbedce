/*
 * Shows one editable row per tag of a vendor and user, and keeps the names being typed in
 * tagNames, a list parallel to the loaded tags. Each bound row gets a TagTextWatcher for its
 * position, which writes edits into tagNames. SaveTagClickListener later compares tagNames with
 * the tags to decide which names to store.
 */
package app.zalnetor.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.DomainConfig;

import app.storage.SyncDatabase;

import java.util.ArrayList;

public final class EditTagAdapter extends RecyclerView.Adapter {
    public final ArrayList assets;
    public final Context context;
    public final String[] defaultTags;
    /**
     * Starts as a copy of each tag's current name, nulls included, at the same index as in assets.
     */
    public final ArrayList tagNames;

    public EditTagAdapter(Activity context, String vendor, String userId) {
        this.context = context;
        this.defaultTags = context.getResources().getStringArray(R.array.asset_box_default_tag);
        this.assets = new SyncDatabase(20).findTags(vendor, userId);
        this.tagNames = new ArrayList();
        for (int position = 0; position < this.assets.size(); position++) {
            this.tagNames.add(((DomainConfig) this.assets.get(position)).secret);
        }
    }

    @Override
    public final int getItemCount() {
        return this.assets.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditTagViewHolder editTagViewHolder = (EditTagViewHolder) holder;
        DomainConfig tag = (DomainConfig) this.assets.get(position);
        // The old watcher is detached before setText. Otherwise setting the text of a recycled row
        // would write this row's name into the slot of the position the row showed before.
        editTagViewHolder.editText.removeTextChangedListener(editTagViewHolder.watcher);
        if (tag.secret == null || tag.secret.length() <= 0) {
            editTagViewHolder.editText.setText("");
            // A blank name shows an empty field with the default name only as a hint. tagNames
            // keeps its loaded value until the user types.
            editTagViewHolder.editText.setHint(this.defaultTags[position]);
        } else {
            editTagViewHolder.editText.setText(tag.secret);
        }
        editTagViewHolder.watcher = new TagTextWatcher(this, position);
        editTagViewHolder.editText.addTextChangedListener(editTagViewHolder.watcher);

        Context context = this.context;
        // The icon is chosen as in AddTagAdapter, e.g. timeout 2 uses drawable tag_2.
        int drawable = context.getResources().getIdentifier("tag_" + tag.timeout, "drawable", context.getPackageName());
        editTagViewHolder.imageView.setImageResource(drawable);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new EditTagViewHolder(LayoutInflater.from(this.context).inflate(R.layout.asset_box_edit_tag_item, viewGroup, false));
    }


}
