/*
 * Feeds a staggered grid of magazine cards with a fixed layout: position 0 is a full-width header
 * image, position 1 a section header, the last position a footer, and every position between them
 * a card for one Asset. getItemViewType assigns these types, onCreateViewHolder inflates and
 * caches a holder per type, and onBindViewHolder fills it from items, extraCount and sizes kept by
 * the base adapter. bindItem must run before cards are bound, since it sets the card width and
 * height they use. The context must be a StoreActivity, because binding and recycling cast it.
 */
package app.store.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui.ImageRecycler;

import com.ralrelix.domain.Asset;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreAssetAdapter2 extends AssetMenuBaseAdapter {

    // 0: header image, 1: section header, 2: magazine item, 3: footer
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so with two rows position 1 is the section header, not the
        // footer; with five rows positions 2 and 3 are cards and 4 is the footer.
        if (position == 0) { return 0; }
        if (position == 1) { return 1; }
        return (position == getItemCount() - 1) ? 3 : 2;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Breaking the drawable callback and clearing the Glide request lets the old cover be
        // released and cancels a pending load before the card shows other data.
        if (holder instanceof BookItemViewHolder) {
            BookItemViewHolder card = (BookItemViewHolder) holder;
            if (card.coverImage.getDrawable() != null) {
                card.coverImage.getDrawable().setCallback(null);
            }
            card.coverImage.setImageDrawable(null);
            card.coverImage.setImageBitmap(null);
            // Glide.with throws on a destroyed activity, so the request is only cleared while the
            // activity is alive.
            if (!((Activity)this.context).isDestroyed()) {
                com.bumptech.glide.Glide.with(this.context).clear(card.coverImage);
            }
        }
        if (holder instanceof FrameViewHolder) {
            FrameViewHolder image = (FrameViewHolder) holder;
            if (image.imageView.getDrawable() != null) {
                image.imageView.getDrawable().setCallback(null);
            }
            image.imageView.setImageDrawable(null);
            image.imageView.setImageBitmap(null);
            if (!((Activity)this.context).isDestroyed()) {
                com.bumptech.glide.Glide.with(this.context).clear(image.imageView);
            }
        }
        // This runs only when the recycled holder is the header that headerImage refers to.
        if (this.headerImage != null && holder instanceof FrameViewHolder
                && ((FrameViewHolder) holder).imageView == this.headerImage) {
            if (this.headerImage.getDrawable() != null) {
                this.headerImage.getDrawable().setCallback(null);
            }
            this.headerImage.setImageDrawable(null);
            this.headerImage.setImageBitmap(null);
        }
    }

    @Override
    public void bindItem(int width) {
        spanWidth = width;
        // The card height is 1.35 times its width, rounded: width 200 gives 270.
        padding = (int) Math.round((double) width * 1.35);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2:
                BookItemViewHolder card = (BookItemViewHolder) holder;
                card.itemView.setOnClickListener(onItemClick);
                // The position is kept as the tag, since one onItemClick listener is shared by
                // every card.
                card.itemView.setTag(position);
                // Card positions are shifted by extraCount minus 1 to index items; if extraCount
                // is 3, position 2 reads item 0. With no items, all texts are empty.
                String imgUrl = this.items == null ? "" : ((Asset) items.get(position - (extraCount - 1))).getCoverUrl();
                String title = this.items == null ? "" : ((Asset) items.get(position - (extraCount - 1))).getIssue();
                // The subtitle puts the publish date on the first line and the title on the
                // second.
                String subtitle = this.items == null ? "" : ((Asset) items.get(position - (extraCount - 1))).getPublishDate() + "\n" + ((Asset) items.get(position - (extraCount - 1))).getTitle();
                ImageRecycler.loadFromManager(this.requestManager, imgUrl, card.coverImage);
                card.titleView.setText(title);
                card.subtitleView.setText(subtitle);
                // Cover and container heights and card width all come from bindItem, so every card
                // in the grid has the same size.
                card.coverImage.getLayoutParams().height = this.padding;
                card.cardView.getLayoutParams().width = this.spanWidth;
                card.container.getLayoutParams().height = this.padding;
                break;
            case 1:
                BookSectionViewHolder category = (BookSectionViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams headerLayoutParams = (StaggeredGridLayoutManager.LayoutParams) category.headerLayout.getLayoutParams();
                // Showing either the arrow and name or the checkbox gives the section header
                // itemSizePx height; with neither it stays at height 0, so the row keeps its
                // position but takes no space.
                if (this.showHeader || this.showFooter) {
                    headerLayoutParams.height = this.itemSizePx;
                    String categoryName = callback.category.getName();
                    category.categoryNameView.setText(categoryName);
                    category.subCategoryArrowButton.setImageResource(R.drawable.subcategory_arrow_icon);
                    category.subCategoryArrowButton.setVisibility(this.showHeader ? View.VISIBLE : View.GONE);
                    category.categoryNameLayout.setVisibility(this.showHeader ? View.VISIBLE : View.GONE);
                    category.sampleCheckBox.setVisibility(this.showFooter ? View.VISIBLE : View.GONE);
                } else {
                    headerLayoutParams.height = 0;
                }
                // Full span makes the row cross every grid column instead of sitting in one.
                headerLayoutParams.setFullSpan(true);
                break;
            case 3:
                // The footer spans all columns so it sits below every card.
                StaggeredGridLayoutManager.LayoutParams footerLayoutParams = (StaggeredGridLayoutManager.LayoutParams) ((TitleViewHolder) holder).titleView.getLayoutParams();
                footerLayoutParams.setFullSpan(true);
                break;
            case 0:
                FrameViewHolder image = (FrameViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) image.frameLayout.getLayoutParams();
                params.setFullSpan(true);
                ViewGroup.LayoutParams layoutParams = image.imageView.getLayoutParams();
                int maxHeight = (int)context.getResources().getDimension(R.dimen.navigation_bar_image_bg_max_height);
                int minHeight = (int)context.getResources().getDimension(R.dimen.navigation_bar_image_bg_min_height);
                // The header image uses the tall height only while the announcement strip shows,
                // as StoreAssetRectRecyclerView sizes it, and the short height otherwise.
                if (((StoreActivity) context).navigationToolBar.isShowAnnounce){
                    layoutParams.height = maxHeight;
                } else {
                    layoutParams.height = minHeight;
                }
                // setLayoutParams is called so the changed height triggers a new layout.
                image.imageView.setLayoutParams(layoutParams);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 2:
                View itemView = this.inflater.inflate(R.layout.store_ract_magazine_item_layout, parent, false);
                BookItemViewHolder card = new BookItemViewHolder(itemView);
                card.container = itemView.findViewById(R.id.cardRL);
                card.cardView = itemView.findViewById(R.id.card);
                card.coverImage = itemView.findViewById(R.id.img);
                card.titleView = itemView.findViewById(R.id.title);
                card.subtitleView = itemView.findViewById(R.id.subTitle);
                return card;
            case 1:
                itemView = this.inflater.inflate(R.layout.magazine_recommendation_section_layout, parent, false);
                BookSectionViewHolder category = new BookSectionViewHolder(itemView);
                category.headerLayout = itemView.findViewById(R.id.header);
                category.categoryNameLayout = itemView.findViewById(R.id.categoryNameRL);
                category.categoryNameView = itemView.findViewById(R.id.categoryName);
                // The category name and the arrow share dispatcher, so tapping either runs the
                // same handler.
                category.categoryNameView.setOnClickListener(dispatcher);
                // emptyView keeps the most recently created section name view.
                emptyView = category.categoryNameView;
                category.subCategoryArrowButton = itemView.findViewById(R.id.subCategoryArrowIcon);
                category.subCategoryArrowButton.setOnClickListener(dispatcher);
                category.sampleCheckBox = itemView.findViewById(R.id.sampleCB);
                // The box is checked when the stored SCOPE_VALUE is "2", and this is set before
                // the listener is attached so the initial state does not fire onCheckChanged.
                category.sampleCheckBox.setChecked(ImageRecycler.getString(context, "SCOPE_VALUE").equals("2"));
                category.sampleCheckBox.setOnCheckedChangeListener(onCheckChanged);
                return category;
            case 3:
                itemView = this.inflater.inflate(R.layout.store_asset_footer_layout, parent, false);
                TitleViewHolder footer = new TitleViewHolder(itemView);
                footer.titleView = itemView.findViewById(R.id.footerTextView);
                return footer;
            case 0:
                itemView = this.inflater.inflate(R.layout.new_store_asset_header_layout, parent, false);
                FrameViewHolder image = new FrameViewHolder(itemView);
                image.frameLayout = itemView.findViewById(R.id.header);
                image.imageView = itemView.findViewById(R.id.img);
                // Remembered so onViewRecycled can clear this header image's drawable.
                headerImage = image.imageView;
                return image;
        }
        // An unknown view type gets no holder.
        return null;
    }

    public ImageView headerImage;
    public com.bumptech.glide.RequestManager requestManager;
    public StoreAssetAdapter2(Context context) {
        super(context);
    }
}
