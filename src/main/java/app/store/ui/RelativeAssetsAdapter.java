/*
 * A RecyclerView adapter for the related assets of an AssetMenuView, reading the view's
 * relativeAssets list on every call instead of keeping a copy. Each row gets a cover loaded
 * through the view's Glide request manager, a title, the shared click listener and its position as
 * tag. RelativeAssetClickListener turns that tag back into an index. When a row is recycled, its
 * Glide load is cleared unless the activity is destroyed.
 */
package app.store.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ralrelix.domain.AssetMeta;

import tw.com.jaltetix.r00.storeassetract.R;

public final class RelativeAssetsAdapter extends RecyclerView.Adapter {
	public final LayoutInflater inflater;
	public final AssetMenuView detail;
	public final View.OnClickListener clickListener;

	public RelativeAssetsAdapter(AssetMenuView detail, RelativeAssetClickListener relativeAssetClickListener) {
		this.detail =  detail;
		this.inflater = LayoutInflater.from(detail.getContext());
		this.clickListener = relativeAssetClickListener;
	}

	@Override
	public final int getItemCount() {
		// A null list shows zero rows.
		return detail.relativeAssets != null ? detail.relativeAssets.size() : 0;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final AssetMenuView adapter = this.detail;
		final RelativeAssetViewHolder viewHolder = (RelativeAssetViewHolder) holder;

		// A failed cover load is caught and printed, so the title and the click handler are still
		// bound.
		try {
			((RequestBuilder) adapter.requestManager
					.load(((AssetMeta.RelativeAssets) adapter.relativeAssets.get(position)).getCoverUrl()).dontAnimate())
					.into(viewHolder.cover);
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.title.setText(((AssetMeta.RelativeAssets) adapter.relativeAssets.get(position)).getTitle());
		viewHolder.itemView.setOnClickListener(clickListener);
		// The tag is reset on every bind because a holder is reused for other positions.
		viewHolder.itemView.setTag(position);

	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View convertView;
		final RelativeAssetViewHolder vh;
		// attachToRoot is false because RecyclerView attaches the row itself.
		convertView = inflater.inflate(R.layout.relative_assets_item, parent, false);
		vh = new RelativeAssetViewHolder(convertView);
		vh.cover = (ImageView) convertView.findViewById(R.id.relativeImg);
		vh.title = (TextView) convertView.findViewById(R.id.relativeAssetTitle);

		return vh;
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof RelativeAssetViewHolder) {
			RelativeAssetViewHolder pvh = (RelativeAssetViewHolder) holder;
			final View view = detail;
			// Glide.with rejects a destroyed activity, so clearing is skipped in that case.
			if (((Activity) view.getContext()).isDestroyed() == false) {
				Glide.with(view.getContext()).clear(pvh.cover);
			}
		}
	}

}
