/*
 * RecyclerView adapter for a staggered grid of store assets. Position 0 is a full-span header
 * image, 1 a category bar, 2 a full-span margin section and the last position a full-span footer,
 * with asset cards in between. Card sizes come from spanWidth and padding, which bindItem sets.
 * Covers load through Glide into a CoverMaskTarget and are cleared again when a card is recycled.
 */
package app.store.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.reader.ui.ClickDispatcher;
import app.ui.ImageRecycler;
import com.ralrelix.domain.Asset;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreAssetAdapter3 extends AssetMenuBaseAdapter {
    /**
     * Drawn under every card, and its aspect ratio sets the card height, so it must be set before
     * any card binds.
     */
    public Bitmap placeholderBitmap;
    public Bitmap shadowBitmap;
    /**
     * Header ImageView from the latest onCreateViewHolder call, kept so its recycling can be
     * recognised.
     */
    public ImageView headerImage;
    /**
     * Used for every cover load and must be set before cards bind.
     */
    public com.bumptech.glide.RequestManager glideRequestManager;

    /**
     * Builds a new width-by-height ARGB bitmap: the source is scaled to fit and centred, with a
     * gray blurred edge shifted one pixel right and three down. Height comes before width in the
     * parameters. The source is fitted into a box 1 by 3 pixels smaller to leave room for that
     * shift, so 100 by 200 gives a 99 by 197 box.
     */
    public static Bitmap createShadowBitmap(Bitmap bitmap, int height, int width) {
        Bitmap shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0f, 0.0f, width - 1.0f, height - 3.0f), Matrix.ScaleToFit.CENTER);
        Matrix matrix1 = new Matrix(matrix);
        matrix1.postTranslate(1.0f, 3.0f);
        Canvas canvas = new Canvas(shadowBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, matrix, paint);
        // With SRC_OUT, inside the shifted copy's bounds only pixels it covers and the first copy
        // did not survive. The first copy is erased there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(bitmap, matrix1, paint);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setMaskFilter(blurMaskFilter);
        paint.setFilterBitmap(true);
        Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap1);
        canvas.drawBitmap(shadowBitmap, 0.0f, 0.0f, paint);
        canvas.drawBitmap(bitmap, matrix, null);
        // The alpha mask is only an intermediate; the caller owns the returned bitmap.
        shadowBitmap.recycle();
        return bitmap1;
    }

    /**
     * Stores the column width and sets padding to three quarters of it, rounded, which later
     * serves as the cover height: 200 gives 150, and 101 gives 76.
     */
    @Override
    public final void bindItem(int totalWidth) {
        this.spanWidth = totalWidth;
        this.padding = (int) Math.round(150.0d / 200.0d * (double) this.spanWidth);
    }

    /**
     * Turns an adapter position into an asset index by subtracting extraCount - 1, so with
     * extraCount 4, position 3 reads index 0. A null list gives an empty URL.
     */
    public final String getCoverUrl2(int position) {
        return items != null ? ((Asset) items.get(position - (extraCount - 1))).getCoverUrl() : "";
    }

    /**
     * The checks run in order, so with three or fewer items the fixed types 0 to 2 win over the
     * footer type 4.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) return 0;
        if (position == 1) return 1;
        if (position == 2) return 2;
        if (position == getItemCount() - 1) return 4;
        return 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Nested checks on the holder's own type: 4 footer, 3 card, 2 margin section, 1 category
        // bar, and 0 reaches the header code at the end.
        int itemViewType = viewHolder.getItemViewType();
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                if (itemViewType != 2) {
                    if (itemViewType != 3) {
                        if (itemViewType == 4) {
                            TitleHolder footerHolder = (TitleHolder) viewHolder;
                            StaggeredGridLayoutManager.LayoutParams footerParams = (StaggeredGridLayoutManager.LayoutParams) footerHolder.titleView.getLayoutParams();
                            footerParams.setFullSpan(true);
                        }
                        return;
                    }
                    Bitmap bitmap = this.placeholderBitmap;
                    int bitmapWidth = bitmap.getWidth();
                    // The card keeps the placeholder's aspect ratio at the column width: a 300 by
                    // 450 placeholder with spanWidth 200 gives 300.
                    int targetHeight = (int) Math.round(((double) bitmap.getHeight() / bitmapWidth) * this.spanWidth);
                    MagazineItemHolder itemHolder = (MagazineItemHolder) viewHolder;
                    itemHolder.itemView.setOnClickListener(this.onItemClick);
                    // Every card shares onItemClick, and the tag is what tells the cards apart.
                    itemHolder.itemView.setTag(position);
                    // A failed cover request is printed and skipped, so the title and sizes are
                    // still bound.
                    try {
                        com.bumptech.glide.RequestBuilder requestBuilder = glideRequestManager.asBitmap().load(getCoverUrl2(position));
                        CoverMaskTarget target = new CoverMaskTarget(this, this.spanWidth, padding, itemHolder);
                        requestBuilder.into(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageView btmImg = itemHolder.badgeImage;
                    btmImg.setImageBitmap(bitmap);
                    String title = this.items != null ? ((Asset) items.get(position - (extraCount - 1))).getTitle() : "";
                    TextView titleText = itemHolder.titleText;
                    titleText.setText(title);
                    ViewGroup.LayoutParams titleLayKwargs = titleText.getLayoutParams();
                    // The title area is 70 percent of the card height, truncated: 300 gives 210.
                    titleLayKwargs.height = (int) ((double) targetHeight * 0.7d);

                    ViewGroup.LayoutParams rlKwargs = itemHolder.itemLayout.getLayoutParams();
                    rlKwargs.width = this.spanWidth;
                    ImageView coverImg = itemHolder.coverImage;
                    ViewGroup.LayoutParams coverKwargs = coverImg.getLayoutParams();
                    coverKwargs.width = this.spanWidth;
                    // The cover uses padding from bindItem as its height, while the placeholder
                    // below gets the ratio-based height.
                    coverKwargs.height = padding;
                    ViewGroup.LayoutParams btmKwargs = btmImg.getLayoutParams();
                    btmKwargs.width = this.spanWidth;
                    btmKwargs.height = targetHeight;
                } else {
                    LayoutHolder layoutHolder = (LayoutHolder) viewHolder;
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutHolder.itemLayout.getLayoutParams();
                    layoutParams.setFullSpan(true);
                }
                return;
            }
            CategoryHolder categoryHolder = (CategoryHolder) viewHolder;
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) categoryHolder.headerLayout.getLayoutParams();
            // The bar takes itemSizePx when either flag is on and collapses to height 0 otherwise.
            // showHeader shows the name and arrow, and showFooter shows the sample checkbox.
            if (this.showHeader || this.showFooter) {
                layoutParams.height = itemSizePx;
                String categoryName = callback.category.getName();
                categoryHolder.categoryName.setText(categoryName);
                categoryHolder.arrowButton.setImageResource(R.drawable.subcategory_arrow_icon);
                categoryHolder.arrowButton.setVisibility(this.showHeader ? View.VISIBLE : View.GONE);
                categoryHolder.categoryLayout.setVisibility(this.showHeader ? View.VISIBLE : View.GONE);
                categoryHolder.sampleCheckBox.setVisibility(this.showFooter ? View.VISIBLE : View.GONE);
            } else {
                layoutParams.height = 0;
            }
            layoutParams.setFullSpan(true);
            return;
        }
        ImageCellHolder headerHolder = (ImageCellHolder) viewHolder;
        StaggeredGridLayoutManager.LayoutParams headerLayoutParams = (StaggeredGridLayoutManager.LayoutParams) headerHolder.container.getLayoutParams();
        headerLayoutParams.setFullSpan(true);
        ImageView coverView = headerHolder.coverView;
        ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
        int maxHeight = (int) this.context.getResources().getDimension(R.dimen.navigation_bar_image_bg_max_height);
        int minHeight = (int) this.context.getResources().getDimension(R.dimen.navigation_bar_image_bg_min_height);
        coverParams.height = LibraryState.getCategoryIndex(LibraryState.defaultLibrary.copyright) == 1 ? maxHeight : minHeight;
        coverView.setLayoutParams(coverParams);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = this.inflater;
        // Inflates one layout per view type and caches its child views on the holder; an unknown
        // type returns null.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) {
                    if (viewType != 3) {
                        if (viewType != 4) {
                            return null;
                        }
                        View itemView = inflater.inflate(R.layout.store_asset_footer_layout, parent, false);
                        TitleHolder footerHolder = new TitleHolder(itemView);
                        footerHolder.titleView = (TextView) itemView.findViewById(R.id.footerTextView);
                        return footerHolder;
                    }
                    View itemView = inflater.inflate(R.layout.store_ract_video_item_layout, parent, false);
                    MagazineItemHolder itemHolder = new MagazineItemHolder(itemView);
                    itemHolder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.cardRL);
                    itemHolder.coverImage = (ImageView) itemView.findViewById(R.id.img);
                    itemHolder.badgeImage = (ImageView) itemView.findViewById(R.id.btmImg);
                    itemHolder.titleText = (TextView) itemView.findViewById(R.id.title);
                    return itemHolder;
                }
                View itemView = inflater.inflate(R.layout.margin_section_layout, parent, false);
                LayoutHolder layoutHolder = new LayoutHolder(itemView);
                layoutHolder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.header);
                return layoutHolder;
            }
            View itemView = inflater.inflate(R.layout.video_recommendation_section_layout, parent, false);
            CategoryHolder categoryHolder = new CategoryHolder(itemView);
            categoryHolder.headerLayout = (RelativeLayout) itemView.findViewById(R.id.header);
            categoryHolder.categoryLayout = (RelativeLayout) itemView.findViewById(R.id.categoryNameRL);
            categoryHolder.categoryName = (TextView) itemView.findViewById(R.id.categoryName);
            ClickDispatcher dispatcher = this.dispatcher;
            categoryHolder.categoryName.setOnClickListener(dispatcher);
            // emptyView follows the category name of the most recently created bar.
            this.emptyView = categoryHolder.categoryName;
            categoryHolder.arrowButton = (ImageButton) itemView.findViewById(R.id.subCategoryArrowIcon);
            categoryHolder.arrowButton.setOnClickListener(dispatcher);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.sampleCB);
            categoryHolder.sampleCheckBox = checkBox;
            // Starts checked only when the stored SCOPE_VALUE equals "2".
            checkBox.setChecked(ImageRecycler.getString(context, "SCOPE_VALUE").equals("2"));
            checkBox.setOnCheckedChangeListener(onCheckChanged);
            return categoryHolder;
        }
        View itemView = inflater.inflate(R.layout.new_store_asset_header_layout, parent, false);
        ImageCellHolder headerHolder = new ImageCellHolder(itemView);
        headerHolder.container = (FrameLayout) itemView.findViewById(R.id.header);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        headerHolder.coverView = imageView;
        // Remembered so onViewRecycled can tell whether the recycled header is the current one.
        this.headerImage = imageView;
        return headerHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Glide.with throws on a destroyed activity, so the clear is skipped then; the context
        // must be an Activity for this cast.
        if (holder instanceof MagazineItemHolder) {
            MagazineItemHolder itemHolder = (MagazineItemHolder) holder;
            itemHolder.coverImage.setImageBitmap(null);
            Context ctx = this.context;
            if (!((Activity) ctx).isDestroyed()) {
                com.bumptech.glide.Glide.with(ctx).clear(itemHolder.coverImage);
            }
        }
        if (holder instanceof ImageCellHolder) {
            ImageCellHolder headerHolder = (ImageCellHolder) holder;
            headerHolder.coverView.setImageBitmap(null);
            // Clears headerImage only when it is the view being recycled.
            if (this.headerImage == headerHolder.coverView) {
                this.headerImage.setImageBitmap(null);
            }
        }
    }

    public StoreAssetAdapter3(Context context) {
        super(context);
    }
}
