/*
 * Lists every tag of one vendor and user in a RecyclerView and marks the tags already attached to
 * a single asset. Both the tag list and the attached ids are loaded once in the constructor, so
 * changes made elsewhere appear only after a new adapter is built. Each row shows the tag's own
 * name, or the default name at the same position when that name is blank. It also shows an icon
 * picked by the tag's timeout value and a check mark when that value is among the attached ids.
 */
package app.zalnetor.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.DomainConfig;

import app.reader.ui.ClickDispatcher;
import app.storage.SyncDatabase;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class AddTagAdapter extends RecyclerView.Adapter {
    /**
     * Tags as DomainConfig rows in database order. A row's position also indexes defaultTags.
     */
    public final ArrayList assets;
    public final Context context;
    public final String[] defaultTags;
    public final String id;
    /**
     * One listener shared by all rows. Rows identify themselves through the position stored as
     * their view tag.
     */
    public final ClickDispatcher clickListener = new ClickDispatcher(this, 2);
    public final SyncDatabase repository;
    public final String userId;
    public final String vendor;
    /**
     * String ids that are compared against String.valueOf(tag.timeout) when a row is bound.
     */
    public List selectedTags;

    public AddTagAdapter(Activity context, String vendor, String userId, String id) {
        this.context = context;
        this.vendor = vendor;
        this.userId = userId;
        this.id = id;
        this.assets = new SyncDatabase(20).findTags(vendor, userId);
        this.repository = new SyncDatabase(6);

        this.selectedTags = this.repository.findActiveTagIds(vendor, userId, id);

        this.defaultTags = context.getResources().getStringArray(R.array.asset_box_default_tag);
    }

    @Override
    public final int getItemCount() {
        return this.assets.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddTagViewHolder addTagViewHolder = (AddTagViewHolder) holder;
        DomainConfig tag = (DomainConfig) this.assets.get(position);
        // A null or empty name falls back to defaultTags[position], which requires at least as
        // many default names as tags.
        if (tag.secret == null || tag.secret.length() <= 0) {
            addTagViewHolder.textView.setText(this.defaultTags[position]);
        } else {
            addTagViewHolder.textView.setText(tag.secret);
        }
        String timeout = String.valueOf(tag.timeout);
        ImageView imageView = addTagViewHolder.addImageView;
        Context context = this.context;
        // The drawable name is built from the timeout, e.g. timeout 3 looks up drawable tag_3.
        // getIdentifier returns 0 when no such drawable exists.
        imageView.setImageResource(context.getResources().getIdentifier(StringUtils.concat("tag_", timeout), "drawable", context.getPackageName()));
        // 0 is VISIBLE and 4 is INVISIBLE, so unselected rows keep their check-mark space in the
        // layout.
        int visibility = this.selectedTags.contains(timeout) ? 0 : 4;
        addTagViewHolder.selectImageView.setVisibility(visibility);
        addTagViewHolder.itemView.setTag(Integer.valueOf(position));
        addTagViewHolder.itemView.setOnClickListener(this.clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddTagViewHolder(LayoutInflater.from(this.context).inflate(R.layout.asset_box_add_tag_item, parent, false));
    }


}
