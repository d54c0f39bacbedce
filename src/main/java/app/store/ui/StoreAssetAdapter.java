/*
 * Feeds a staggered-grid RecyclerView of store assets: position 0 is a header image, 1 a category
 * bar, 2 a spacer, the last position a footer, and every position between is a book card.
 * getItemViewType picks the type from the position alone, onCreateViewHolder inflates the matching
 * layout and caches its views in a holder, and onBindViewHolder fills that holder, giving every
 * non-card row the full span. Cards are sized from spanWidth and padding, which bindItem sets.
 * onViewRecycled detaches and clears drawables and cancels pending Glide loads so a reused row
 * shows no stale image.
 */
package app.store.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralrelix.domain.Asset;

import app.ui.ImageLoadRequest;
import app.ui.ImageRecycler;
import app.ui.PaletteBitmapTarget;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreAssetAdapter extends AssetMenuBaseAdapter {
	public Context context2;
	public ImageView headerImage;
	
	public StoreAssetAdapter(Context context) {
		super(context);
	}

	/**
	 * Positions 0, 1 and 2 are tested before the last position, so with three or fewer items no
	 * footer type is returned; with 10 items, positions 3 to 8 are cards (3) and 9 is the footer
	 * (4).
	 */
	@Override
	public int getItemViewType(int itemPosition) {
		int viewType = 3;
		if (itemPosition == 0) {
			viewType = 0;
		} else if(itemPosition == 1) {
			viewType = 1;
		} else if(itemPosition == 2) {
			viewType = 2;
		} else {
			if(itemPosition == getItemCount() - 1) {
				viewType = 4;
			} else {
			 	viewType = 3;
			}
		}
		return viewType;
	}

	/**
	 * Any viewType outside 0 to 4 leaves result null.
	 */
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        switch (viewType) {

            case 0: {
                View view = inflater.inflate(R.layout.new_store_asset_header_layout, parent,
                        false);
                ImageItemHolder holder = new ImageItemHolder(view);
                holder.frameLayout = (FrameLayout) view.findViewById(R.id.header);
                holder.imageView = (ImageView) view.findViewById(R.id.img);
                // Kept so onViewRecycled can recognise the header's own image view.
                headerImage = holder.imageView;
                result = holder;
                break;
            }

            case 1: {
                View view = (View) inflater.inflate(R.layout
                        .book_recommendation_section_layout, parent, false);
                VendorItemHolder holder = new VendorItemHolder(view);
                holder.topLayout = (RelativeLayout) view
                        .findViewById(R.id.header);
                holder.bottomLayout = (RelativeLayout) view
                        .findViewById(R.id.categoryNameRL);
                holder.titleView = (TextView) view
                        .findViewById(R.id.categoryName);
                holder.titleView.setOnClickListener(dispatcher);
                emptyView = holder.titleView;
                holder.actionButton = (ImageButton) view
                        .findViewById(R.id.subCategoryArrowIcon);
                holder.actionButton.setOnClickListener(dispatcher);
                holder.checkBox = (CheckBox) view
                        .findViewById(R.id.sampleCB);
                // context2 is read here, so it must be set before this row is created; the box
                // starts checked only when the stored SCOPE_VALUE is "2", and the listener is
                // attached afterwards so this initial setChecked does not fire it.
                boolean isChecked = ImageRecycler.getString(context2, "SCOPE_VALUE").equals("2");
                holder.checkBox.setChecked(isChecked);
                holder.checkBox.setOnCheckedChangeListener(onCheckChanged);
                result = holder;
                break;
            }

            case 2: {
                View view = inflater.inflate(R.layout.margin_section_layout, parent, false);
                LayoutItemHolder holder = new LayoutItemHolder(view);
                holder.layout = (RelativeLayout) view.findViewById(R.id.header);
                result = holder;
                break;
            }

            case 3: {
                View view = inflater.inflate(R.layout.store_ract_book_item_layout, parent, false);
                CardItemHolder holder = new CardItemHolder(view);
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.cardRL);
                holder.cardView = (CardView) view.findViewById(R.id.card);
                holder.coverImage = (ImageView) view.findViewById(R.id.img);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                result = holder;
                break;
            }

            case 4: {
                View view = inflater.inflate(R.layout.store_asset_footer_layout, parent, false);
                TitleItemHolder holder = new TitleItemHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.footerTextView);
                result = holder;
                break;
            }
        }

        return result;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
		// The branch follows the holder's own view type, so each cast below matches the holder
		// built in onCreateViewHolder.
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case 0: {
				ImageItemHolder headerHolder = (ImageItemHolder)holder;
				StaggeredGridLayoutManager.LayoutParams header =
					(StaggeredGridLayoutManager.LayoutParams) headerHolder.frameLayout.getLayoutParams();
				header.setFullSpan(true);
				View v = headerHolder.imageView;
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				// context2 must be a StoreActivity here, because the height choice reads its
				// navigation toolbar.
				int navImgMaxHeight = (int) context2.getResources().getDimension(
						R.dimen.navigation_bar_image_bg_max_height);
				int navPanelMinHeight = (int) context2.getResources().getDimension(
						R.dimen.navigation_bar_image_bg_min_height);
				// The tall header goes with the announcement strip, as StoreAssetRectRecyclerView sizes it.
				lp.height = ((StoreActivity) context2).navigationToolBar.isShowAnnounce ?
					navImgMaxHeight :
					navPanelMinHeight;
				v.setLayoutParams(lp);
				break;
			}

			case 1: {
				VendorItemHolder vendorHolder = (VendorItemHolder)holder;
				StaggeredGridLayoutManager.LayoutParams layoutParams =
					(StaggeredGridLayoutManager.LayoutParams) vendorHolder.topLayout.getLayoutParams();
				// The bar shows when either flag is on: the arrow and category row follow
				// showHeader, the checkbox follows showFooter; with both off its height is 0, so
				// position 1 still exists but takes no space.
				if (showHeader || showFooter) {
					layoutParams.height = itemSizePx;
					String categoryName = callback.category.getName();
					vendorHolder.titleView.setText(categoryName);
					int resId = R.drawable.subcategory_arrow_icon;
					vendorHolder.actionButton.setImageResource(resId);
					vendorHolder.actionButton.setVisibility(showHeader ? View.VISIBLE : View.GONE);
					vendorHolder.bottomLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
					vendorHolder.checkBox.setVisibility(showFooter ? View.VISIBLE : View.GONE);
				} else {
					layoutParams.height = 0;
				}
				layoutParams.setFullSpan(true);
				break;
			}

			case 2: {
				LayoutItemHolder headerHolder = (LayoutItemHolder)holder;
				StaggeredGridLayoutManager.LayoutParams layoutParams =
					(StaggeredGridLayoutManager.LayoutParams) headerHolder.layout.getLayoutParams();
				layoutParams.setFullSpan(true);
				break;
			}

			case 3: {
				CardItemHolder bookHolder = (CardItemHolder)holder;
				bookHolder.itemView.setOnClickListener(onItemClick);
				// The tag is the adapter position, not the index into items.
				bookHolder.itemView.setTag(itemPosition);
				String title = "";
				if (items != null) {
					// The adapter position is shifted to a list index; with extraCount 4, position
					// 3 maps to item 0 and position 5 to item 2.
					Asset asset = (Asset) items.get(itemPosition - (extraCount - 1));
					title = asset.getTitle();
				}
				bookHolder.titleView.setText(title);
				View cardView = bookHolder.cardView;
				ViewGroup.LayoutParams cv = cardView.getLayoutParams();
				// Card, content layout and cover all take the column width, and the cover height
				// is padding, so cards stay uniform across columns.
				cv.width = spanWidth;
				bookHolder.contentLayout.getLayoutParams().width = spanWidth;
				ImageView coverView = bookHolder.coverImage;
				coverView.getLayoutParams().width = spanWidth;
				coverView.getLayoutParams().height = padding;
				// The white background shows until the bitmap arrives, or stays if the load fails.
				coverView.setBackgroundColor(Color.WHITE);
				// Stays empty when items is null, and the load below is still started with it.
				String url = "";
				if (items != null)
					url = ((Asset) items.get(itemPosition - (extraCount - 1))).getCoverUrl();
				try {
					// Any exception while building or starting the Glide load is only printed,
					// leaving the cover blank.
					com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context2).asBitmap().load(url).dontAnimate();
					// A 300 ms cross-fade of the bitmap.
					com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions transitionOptions =
						com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(300);
					com.bumptech.glide.RequestBuilder request = builder.transition(transitionOptions).listener(
						new ImageLoadRequest(context2, url, coverView, 1));
					request.into(new PaletteBitmapTarget(coverView));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			}

			case 4: {
				TitleItemHolder footerHolder = (TitleItemHolder)holder;
				StaggeredGridLayoutManager.LayoutParams layout =
					(StaggeredGridLayoutManager.LayoutParams)
						footerHolder.titleView.getLayoutParams();
				layout.setFullSpan(true);
				break;
			}
		}

	}

	@Override
	public void bindItem(int spanWidth) {
		// The cover height is 1.35 times the column width, rounded: width 200 gives 270, width 333
		// gives 449.55, rounded to 450.
		this.spanWidth = spanWidth;
		padding = (int) Math.round(1.35 * spanWidth);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof CardItemHolder) {
			CardItemHolder cardHolder = (CardItemHolder) holder;
			if (cardHolder.coverImage.getDrawable() != null) {
				Drawable drawable = cardHolder.coverImage.getDrawable();
				drawable.setCallback(null);
			}
			cardHolder.coverImage.setImageDrawable(null);
			cardHolder.coverImage.setImageBitmap(null);
			cardHolder.itemView.setOnClickListener(null);
			// Glide.with rejects a destroyed Activity, so the pending load is cancelled only while
			// the activity is alive; context2 must be an Activity.
			if (!((Activity) context2).isDestroyed()) {
				com.bumptech.glide.Glide.with(context2).clear(cardHolder.coverImage);
			}
		}
		if (holder instanceof ImageItemHolder) {
			ImageItemHolder imageHolder = (ImageItemHolder)holder;
			if (imageHolder.imageView.getDrawable() != null) {
				imageHolder.imageView.getDrawable().setCallback(null);
			}
			imageHolder.imageView.setImageDrawable(null);
			imageHolder.imageView.setImageBitmap(null);
			ImageRecycler.releaseImage(imageHolder.imageView);
		}
		if (holder instanceof VendorItemHolder) {
			VendorItemHolder vendorHolder = (VendorItemHolder) holder;
			if (vendorHolder.actionButton.getDrawable() != null) {
				vendorHolder.actionButton.getDrawable().setCallback(null);
			}
			vendorHolder.actionButton.setImageDrawable(null);
			vendorHolder.actionButton.setImageBitmap(null);
			ImageRecycler.releaseImage(vendorHolder.actionButton);
		}
		if (headerImage != null && holder instanceof ImageItemHolder
				&& ((ImageItemHolder) holder).imageView == headerImage) {
			if (headerImage.getDrawable() != null) {
				headerImage.getDrawable().setCallback(null);
			}
			headerImage.setImageDrawable(null);
			headerImage.setImageBitmap(null);
			ImageRecycler.releaseImage(headerImage);
		}
	}
}
