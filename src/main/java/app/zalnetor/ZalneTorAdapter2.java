package app.zalnetor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.ReadableType;
import com.ralrelix.domain.UserInfo;

import app.zalnetor.ui2.AssetListAdapter;
import app.storage.SyncDatabase;
import util.StringUtils;
import util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class ZalneTorAdapter2 extends RecyclerView.Adapter {
    public final View.OnClickListener itemClickListener;
    public final ZalneTorActivity activity;
    public final LayoutInflater inflater;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter innerAdapter;
    public final GridLayoutManager gridManager;
    /**
     * The single top row at position 0. Inner positions are shifted back by this count.
     */
    public final int headerCount = 1;
    /**
     * Display density read in the constructor, which multiplies baseSize in getScaledSize.
     */
    public float density = 1;
    public ScrollAnimator parallaxListener;
    /**
     * When enabled is false, getItemCount returns 0 and every row is hidden. parallax chooses the
     * parallax top row over the blank one.
     */
    public boolean enabled = true, parallax = false;
    /**
     * Map an adapter position to a LabelledCode, whose position field toInnerPosition reads.
     * Entries must be in ascending position order for its early break to count correctly.
     */
    public final SparseArray headerViews = new SparseArray(), footerViews = new SparseArray();
    public final Drawable mediaSticker, pdfSticker, epubSticker, jpgSticker, audioSticker;
    /**
     * Compared with the activity's borrowedIndex and purchasedIndex to choose which accounts feed
     * the recent strip.
     */
    public final int vendorType;
    public final int baseSize = 20;
    /**
     * Holds the most recently created top row, of either kind.
     */
    public FrameLayout headerFrame;
    public LinearLayout footerLayout;
    /**
     * Only the first format's mimetype is checked. Null or empty formats, or a null mimetype, give
     * false.
     */
    public static boolean isLpfAsset(Asset asset) {
        return asset.getFormats() != null && !asset.getFormats().isEmpty() && ((Format)asset.getFormats().get(0)).getMimetype() != null
            && ((Format)asset.getFormats().get(0)).getMimetype().contains("lpf+zip");
    }
    public ZalneTorAdapter2(ZalneTorActivity a, RecyclerView rv, AssetListAdapter inner, boolean hasParallax, int vendor, ZalneTorClickListener clickListener) {
        // Density comes from the default display's metrics, for example 2.0 at 320 dpi.
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        innerAdapter = inner;
        activity = a;
        epubSticker = a.getResources().getDrawable(R.drawable.bs_asset_epub_sticker);
        mediaSticker = a.getResources().getDrawable(R.drawable.bs_asset_media_sticker);
        pdfSticker = a.getResources().getDrawable(R.drawable.bs_asset_pdf_sticker);
        jpgSticker = a.getResources().getDrawable(R.drawable.bs_asset_jpg_sticker);
        audioSticker = a.getResources().getDrawable(R.drawable.bs_asset_audio_sticker);
        vendorType = vendor;
        parallax = hasParallax;
        recyclerView = rv;
        itemClickListener = clickListener;
        // Registers a scroll listener, an observer of the inner adapter's data and a span lookup,
        // each built around this adapter. setSpanSizeLookup replaces any lookup already on the
        // grid.
        rv.addOnScrollListener(new ParallaxScrollListener(this, a));
        inner.registerAdapterDataObserver(new DataChangeObserver(this));
        // The cast fails unless the RecyclerView already uses a GridLayoutManager.
        gridManager = (GridLayoutManager)rv.getLayoutManager();
        gridManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this));
        if (hasParallax) {
            // Places position 1 at the parallax height minus the scaled size from the top. For
            // example, a 300px height at density 2 gives 300 - 40 = 260px.
            gridManager.scrollToPositionWithOffset(1, this.getParallaxHeight() - this.getScaledSize());
            parallaxListener = new ScrollAnimator(this, 0);
        }
    }
    public final int getScaledSize() {
        // baseSize 20 times density, truncated: 20 * 1.5 = 30px, 20 * 2.75 = 55px.
        return (int)((float)this.baseSize * this.density);
    }
    public final int getParallaxHeight() {
        // Uses the total container height when parallax is on, otherwise only the container's top
        // margin. The float dimension is truncated to whole pixels.
        return (int)(this.parallax ? this.activity.getResources().getDimension(R.dimen.asset_box_parallax_container_total_height) :
                this.activity.getResources().getDimension(R.dimen.asset_box_parallax_container_margin_top));
    }

    public final boolean isLastPosition(int position) {
        return this.getItemCount() - 1 == position;
    }
    public final boolean isFooterPosition(int position) {
        return footerViews.get(position) != null;
    }
    public final boolean isHeaderPosition(int position) {
        return headerViews.get(position) != null;
    }
    public final int toInnerPosition(int position) {
        // The top row and every decoration row have no inner position, which -1 signals.
        if (position == 0 && headerCount == 1) return -1;
        if (isHeaderPosition(position) || isFooterPosition(position) || isLastPosition(position)) return -1;
        // every section header or footer at or before the position shifts it back by one
        int diff = 0;
        int i = 0;
        for (; i < headerViews.size(); i++) {
            // The break assumes values in ascending position order; an entry out of order would
            // stop the count early.
            if (((LabelledCode)headerViews.valueAt(i)).position > position) break;
            diff--;
        }
        i = 0;
        for (; i < footerViews.size(); i++) {
            if (((LabelledCode)footerViews.valueAt(i)).position > position) break;
            diff--;
        }
        // Example: section headers at 1 and 6, no footers, position 3. The header at 1 counts and
        // the one at 6 stops the loop, so 3 - 1 - 1 = 1. That is the second inner item, after top
        // row 0, header 1 and inner item 0 at position 2.
        return position + diff - headerCount;
    }
    @Override
    public final int getItemCount() {
        int headerCount = this.headerViews.size(), footerCount = this.footerViews.size();
        // The local headerCount counts section headers and shadows the field, which is read
        // through this. For example, 10 inner items with 2 headers and 1 footer give 10 + 1 + 2 +
        // 1 + 1 = 15 rows.
        return this.enabled ? (this.innerAdapter.getItemCount() + this.headerCount + headerCount + footerCount + 1) : 0;
    }
    @Override
    public final long getItemId(int position) {
        if (isHeaderPosition(position)) return Integer.MAX_VALUE - headerViews.indexOfKey(position);
        else if (isFooterPosition(position)) return Integer.MAX_VALUE - footerViews.indexOfKey(position);
        else if (isLastPosition(position)) return Integer.MAX_VALUE;
        return innerAdapter.getItemId(toInnerPosition(position));
    }
    @Override
    public final int getItemViewType(int position) {
        // Position 0 is decided first, so it never reaches the SparseArray lookups.
        if (!parallax && position == 0) return -1;

        if (parallax && position == 0) return 0;

        if (isHeaderPosition(position)) return 1;
        else if (isFooterPosition(position)) return 2;
        else if (isLastPosition(position)) return 3;
        // Inner types are offset by 4 to stay clear of the decoration types -1 to 3. This keeps
        // them apart only while every inner type is 0 or more.
        return innerAdapter.getItemViewType(toInnerPosition(position)) + 4;
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // At position 0 only a ParallaxHeaderHolder is bound; a BlankHolder there is left
        // untouched.
        if (position == 0 && headerCount == 1) {
            if (holder instanceof ParallaxHeaderHolder) {
                ParallaxHeaderHolder parallaxHolder = (ParallaxHeaderHolder)holder;
                ZalneTorActivity activity = this.activity;
                List users = new ArrayList();
                EntranceRegistry registry = EntranceRegistry.getInstance();
                // Entrances are reloaded on each bind of the top row, before entries are read.
                registry.loadEntrances();
                Iterator iterator = registry.entries.iterator();
                DrmContent drmContent;
                while (iterator.hasNext()) {
                    drmContent = (DrmContent)iterator.next();
                    // When borrowedIndex equals vendorType, accounts whose drmKey is neither
                    // "ralrelix" nor AppConfig.freeEdition are taken. When purchasedIndex matches,
                    // only "ralrelix" accounts are taken.
                    if ((activity.borrowedIndex == vendorType && !"ralrelix".equals(drmContent.drmKey) && !AppConfig.freeEdition.equals(drmContent.drmKey))
                            || (activity.purchasedIndex == vendorType && "ralrelix".equals(drmContent.drmKey))) {
                        users.add(drmContent.contentInfo);
                    }
                }
                // With no matching account nothing is queried and the header is left as it was.
                if (users.size() == 0) return;
                SyncDatabase syncDb = new SyncDatabase(4);
                List recentAssets = new ArrayList();
                List queryArgs = new ArrayList();
                String conditionString = "";
                // Builds one userId/vendor pair per account, joined by or; AND binds tighter than
                // OR. Two accounts give "Asset.userId=? and Asset.vendor=? or Asset.userId=? and
                // Asset.vendor=? " with four arguments in the same order.
                for (int index = 0; index < users.size(); ++index) {
                    conditionString = StringUtils.append(conditionString, "Asset.userId=? and Asset.vendor=? ");
                    queryArgs.add(String.valueOf(((UserInfo)users.get(index)).userId));
                    queryArgs.add(String.valueOf(((UserInfo)users.get(index)).vendor));
                    if (index != users.size() - 1) conditionString = StringUtils.append(conditionString, "or ");
                }
                Cursor savedCursor = null;
                try {
                    // Joins each asset to its formats, keeps those whose lastReadTime is above
                    // '0', and returns at most ten, newest read first. The LIMIT rides on the
                    // orderBy argument.
                    savedCursor = syncDb.db.query("Asset,AssetFormat", null, "(" + conditionString + ") and AssetFormat.assetSerialId = Asset.serialId and AssetFormat.lastReadTime > '0'", (String[])queryArgs.toArray(new String[0]), null, null, "AssetFormat.lastReadTime desc LIMIT 10");
                    if (savedCursor.moveToFirst()) recentAssets = syncDb.assetsFromCursor(savedCursor);

                } catch (Exception exception) {
                    // A failing query is only printed, so recentAssets stays empty and no strip is
                    // built. The finally block still closes the cursor and releases SQLite memory.
                    exception.printStackTrace();
                } finally {
                    if (savedCursor != null)
                        savedCursor.close();
                    SQLiteDatabase.releaseMemory();
                }
                if (recentAssets.size() > 0) {
                    // Walks backward so that removing an asset does not shift the ones not yet
                    // checked.
                    for (int index = recentAssets.size() - 1; index >= 0; --index) {
                        if (((Asset)recentAssets.get(index)).getStatus() != ReadableType.READABLE) {
                            recentAssets.remove(index);
                        }
                    }
                    parallaxHolder.parallaxHeader.setVisibility(View.VISIBLE);
                    parallaxHolder.parallaxHeaderDefault.setVisibility(View.GONE);
                    // Old cover items are removed before new ones are added, so rebinding does not
                    // stack duplicates.
                    parallaxHolder.clearHeader();
                    for (int index = 0; index < recentAssets.size(); ++index) {
                        Asset asset = (Asset)recentAssets.get(index);
                        drmContent = EntranceRegistry.getInstance().findById(asset.getVendor());
                        Bitmap bitmap = null;
                        // Path example: drmKey "k", delegate user 7 and an id with its mime suffix
                        // of "s" give appFolderPath + "k/7/s/JALTETIX/Cover/000.jpg".
                        String coverPath = AppConfig.appFolderPath + drmContent.drmKey + "/" + asset.getDelegateUserId() + "/" + IoUtils.appendMimeSuffix(asset.getId(), ((Format)asset.getFormats().get(0)).getMimetype()) + "/JALTETIX/Cover/000.jpg";
                        if ((new File(coverPath)).exists()) {
                            bitmap = BitmapFactory.decodeFile(coverPath);
                        }
                        // A missing or undecodable cover falls back to the bs_recentread drawable
                        // before the size math divides by its width.
                        if (bitmap == null) bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bs_recentread);
                        int resizeFactor = (int)activity.getResources().getDimension(R.dimen.asset_box_recent_item_gap);
                        int canvasWidth = (int)activity.getResources().getDimension(R.dimen.asset_box_recent_item_width);
                        // Height keeps the cover's aspect ratio at the fixed item width. A width
                        // of 100px and a 600x900 cover give 100 / 600 * 900 = 150px.
                        int canvasHeight = (int)((double)canvasWidth * 1.0D / (double)bitmap.getWidth() * (double)bitmap.getHeight());
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
                        iconParams.addRule(12, 1);
                        // Items sit side by side through their left margins. With a 10px gap and
                        // 100px width, item 2 starts at 10 + (100 + 10) * 2 = 230px.
                        iconParams.setMargins((int)(float)(resizeFactor + (canvasWidth + resizeFactor) * index), 0, 0, 0);
                        View itemLayout = View.inflate(activity, R.layout.asset_box_recent_item, null);
                        itemLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        itemLayout.setMinimumHeight((int)activity.getResources().getDimension(R.dimen.asset_box_recent_item_mini_height));
                        ((ImageView)itemLayout.findViewById(R.id.recentImg)).setImageBitmap(bitmap);
                        ((ImageView)itemLayout.findViewById(R.id.recentImg)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageView stickerImage = (ImageView)itemLayout.findViewById(R.id.sticker);
                        // Sticker order matters: lpf first, then the video type, then an epub
                        // format, then a non-epub format, where "phej" in it picks pdfSticker and
                        // anything else jpgSticker. No format clears the sticker.
                        if (isLpfAsset(asset)) {
                            stickerImage.setImageDrawable(this.audioSticker);
                        } else if ("video".equals(asset.getType())) {
                            stickerImage.setImageDrawable(this.mediaSticker);
                        } else if (asset.getEpubFormatString() != null) {
                            stickerImage.setImageDrawable(this.epubSticker);
                        } else if (asset.getNonepubFormatString() != null) {
                            if (asset.getNonepubFormatString().contains("phej")) {
                                stickerImage.setImageDrawable(this.pdfSticker);
                            } else {
                                stickerImage.setImageDrawable(this.jpgSticker);
                            }
                        } else {
                            stickerImage.setImageDrawable(null);
                        }
                        itemLayout.setTag(asset);
                        itemLayout.setContentDescription(asset.getTitle());
                        // lpf assets get their own ActionClickListener bound to the asset. Every
                        // other item shares itemClickListener, and the asset is also on the view's
                        // tag.
                        if (isLpfAsset(asset)) {
                            itemLayout.setOnClickListener(new ActionClickListener(this, asset, 0));
                        } else {
                            itemLayout.setOnClickListener(this.itemClickListener);
                        }
                        parallaxHolder.parallaxHeader.addView(itemLayout, iconParams);
                    }
                }
                return;
            }
        } else if (isHeaderPosition(position)) {
            ((SectionHeaderHolder)holder).headerText.setText(((LabelledCode)headerViews.get(position)).label);
        } else if (!isFooterPosition(position) && !isLastPosition(position)) {
            innerAdapter.onBindViewHolder(holder, toInnerPosition(position));
        }
    }
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycled parallax rows clear their cover items, and detail holders recycle their cover,
        // before the holder is reused.
        if (holder instanceof ParallaxHeaderHolder) {
            ((ParallaxHeaderHolder)holder).clearHeader();
        } else {
            if (holder instanceof BoxItemDetailHolder) {
                ((BoxItemDetailHolder)holder).recycleCover();
            }
        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View v = inflater.inflate(R.layout.asset_box_inset_header, parent, false);
            // headerFrame is overwritten each time a top row is created, blank or parallax.
            headerFrame = (FrameLayout)v;
            return new BlankHolder(v);
        } else if (viewType == 0) {
            View v = inflater.inflate(R.layout.asset_box_parallax_header, parent, false);
            headerFrame = (FrameLayout)v;
            return new ParallaxHeaderHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.asset_box_section_header, parent, false);
            return new SectionHeaderHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.asset_box_section_footer, parent, false);
            return new SpacerHolder(v);
        } else if (viewType == 3) {
            View v = inflater.inflate(R.layout.asset_box_bottom_footer, parent, false);
            TextView copyright = v.findViewById(R.id.footerTextView);
            // The footer message has the app name formatted into it.
            copyright.setText(this.activity.getString(R.string.asset_box_right_reserved_msg, activity.getString(R.string.app_name)));
            return new EmptyItemHolder(v);
        }
        // Types 4 and above go back to the inner adapter with the offset removed, matching
        // getItemViewType.
        return innerAdapter.onCreateViewHolder(parent, viewType - 4);
    }
}
