/*
 * RecyclerView adapter for the related assets list that reads relativeAssets and the Glide request
 * manager from the detail view on each call, so replacing the list on the view and notifying the
 * adapter is enough to change the rows. Each row loads its cover with Glide, shows the title and
 * carries its position as a tag so the shared click listener can find the asset. Recycled rows
 * have their Glide load cleared unless the activity is already destroyed.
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

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class RelatedAssetAdapter
extends RecyclerView.Adapter {
	public final LayoutInflater inflater;
	public final View.OnClickListener itemClickListener;
	public final AssetDetailView detail;

	public RelatedAssetAdapter(AssetDetailView detail, RelatedAssetClickListener itemClickListener) {
		this.detail = detail;
		this.inflater = LayoutInflater.from(detail.getContext());
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		AssetDetailView acc = this.detail;
		List list = acc.relativeAssets;
		// A null list counts as zero rows.
		int n = 0;
		if (list != null) {
			n = list.size();
		}
		return n;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder hold, int pos) {
		AssetDetailView acc = this.detail;
		RelatedAssetViewHolder holder = (RelatedAssetViewHolder) hold;
		try {
			// Covers load without animation and fall back to the launcher icon on error; any
			// exception while building the request is printed and the row still gets its title.
			RequestBuilder glideRequest = (RequestBuilder) ((RequestBuilder) acc.glideRequestManager
					.load(((AssetMeta.RelativeAssets) acc.relativeAssets.get(pos)).getCoverUrl()).dontAnimate()).error(R.drawable.ic_launcher);
			glideRequest.into(holder.coverView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.titleView.setText(((AssetMeta.RelativeAssets) acc.relativeAssets.get(pos)).getTitle());
		// All rows share one listener, and the Integer position tag is how it tells rows apart, so
		// the tag must be set on every bind, reused holders included.
		holder.itemView.setOnClickListener(this.itemClickListener);
		holder.itemView.setTag(Integer.valueOf(pos));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
		// Every view type inflates the same item layout, not attached to the parent here so
		// RecyclerView can attach it.
		View view = this.inflater.inflate(R.layout.relative_assets_item, parent, false);
		RelatedAssetViewHolder holder = new RelatedAssetViewHolder(view);
		holder.coverView = (ImageView) view.findViewById(R.id.relativeImg);
		holder.titleView = (TextView) view.findViewById(R.id.relativeAssetTitle);
		return holder;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof RelatedAssetViewHolder) {
			RelatedAssetViewHolder vh = (RelatedAssetViewHolder) holder;
			AssetDetailView detail = this.detail;
			// Glide.with throws on a destroyed activity, so clearing is skipped then; the context
			// must be an Activity or this cast fails.
			if (!((Activity) detail.getContext()).isDestroyed()) {
				Glide.with(detail.getContext()).clear(vh.coverView);
			}
		}
	}
}
