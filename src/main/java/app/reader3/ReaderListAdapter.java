/*
 * Backs a list reader in which each row shows one navigation item as an image, sized to the screen
 * width times the current zoom scale while keeping the page's aspect ratio. The constructor
 * registers the adapter with the PageCache singleton and clears the cache's listener and
 * viewPager. When scrolling stops, prefetchPages hands the visible rows and their neighbours to
 * the cache and starts a PageLoadTask, and getView then prefers cached bitmaps. A zoom change
 * rebuilds every row at the new scale and turns off row reuse until onZoomReset turns it back on.
 */
package app.reader3;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.cache2.PageCache;
import app.cache2.PageLoadTask;

import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.pageFlow.ReaderListView;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.vo.CommonUtils;

import app.media.MediaOverlayParser;

import java.util.ArrayList;

public final class ReaderListAdapter extends BaseAdapter implements ZoomListener {
  public final Asset asset;
  
  public int bitmapHeight;
  
  public int bitmapWidth;
  
  public final LayoutInflater inflater;
  
  /**
   * Last page bitmap loaded in getView, whose size the row layout is computed from.
   */
  public Bitmap lastBitmap;
  
  public final ReaderListView listView;
  
  public final PublicationMetadata opf;
  
  /**
   * When true, getView may hand back recycled rows instead of rebuilding them.
   */
  public boolean refreshNeeded;
  
  public float scale;
  
  public ReaderListAdapter(Context context, Asset asset, ReaderListView listView) {
    this.scale = 1.0F;
    this.refreshNeeded = true;
    this.asset = asset;
    this.opf = asset.getOpf();
    this.inflater = LayoutInflater.from(context);
    this.listView = listView;
    PageCache cache = PageCache.getInstance();
    cache.adapter = this;
    cache.listener = null;
    cache.viewPager = null;
  }
  
  // Queues the visible pages and their neighbours for loading into the page cache.
  public final void prefetchPages(int first, boolean idle) {
    // While the list is still scrolling nothing is queued.
    if (!idle)
      return; 
    int last;
    // An explicit first row queues that row and the next; -1 means use the rows the list shows.
    if (first != -1) {
      last = first + 1;
    } else {
      first = this.listView.getFirstVisiblePosition();
      last = this.listView.getLastVisiblePosition();
    } 
    // When the list reports no last visible row, last falls back to 1.
    if (last == -1)
      last = 1; 
    ArrayList<Integer> pages = new ArrayList<>();
    // A span of two queues first, the row between and last, with no neighbours; e.g. first 4, last
    // 6 gives 4, 5, 6.
    if (last - first == 2) {
      pages.add(Integer.valueOf(first));
      pages.add(Integer.valueOf(first + 1));
      pages.add(Integer.valueOf(last));
    } else {
      // Otherwise first, last (once if equal) and the rows just outside them when in range; e.g.
      // first 4, last 5 gives 4, 5, 3, 6, and first 0 skips the row before.
      pages.add(Integer.valueOf(first));
      if (first != last)
        pages.add(Integer.valueOf(last)); 
      int previous = first - 1;
      if (previous >= 0)
        pages.add(Integer.valueOf(previous)); 
      int next = last + 1;
      if (next < getCount())
        pages.add(Integer.valueOf(next)); 
    } 
    // The cache gets the list before the load task that works on it is started.
    PageCache.getInstance().replacePages(pages);
    PageCache cache = PageCache.getInstance();
    new PageLoadTask(cache).execute(new Integer[0]);
  }
  
  @Override
  public final int getCount() {
    PublicationMetadata publicationMetadata = this.opf;
    return (publicationMetadata != null) ? publicationMetadata.navItems.size() : 0;
  }
  
  @Override
  public final Object getItem(int position) {
    return null;
  }
  
  @Override
  public final long getItemId(int position) {
    return position;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    Asset epub = this.asset;
    // While reuse is on, a recycled row more than three positions above the first visible row is
    // returned unchanged.
    if (convertView != null && this.refreshNeeded && this.listView.getFirstVisiblePosition() - position > 3)
      return convertView; 
    // A recycled row already tagged with this position and filled from the cache is kept as it is,
    // avoiding a reload.
    if (this.refreshNeeded && convertView != null && Integer.valueOf(position).equals(convertView.getTag(R.id.reader_flow_tag_position)) && Boolean.TRUE.equals(convertView.getTag(R.id.reader_flow_tag_rendered)))
      return convertView; 
    // Every other case inflates a new row, so convertView is not refilled; both tags start out as
    // not rendered for this position.
    View itemView = this.inflater.inflate(R.layout.reader_list_item, null);
    itemView.setTag(R.id.reader_flow_tag_rendered, Boolean.FALSE);
    itemView.setTag(R.id.reader_flow_tag_position, Integer.valueOf(position));
    ImageView imageView = (ImageView)itemView.findViewById(R.id.reader_list_image);
    try {
      // The page is loaded from the publication even when a cached bitmap will be shown, because
      // its size fixes the row size.
      this.lastBitmap = CommonUtils.loadBitmap(epub.getOpf().titleText, (String)epub.getOpf().navItems.get(position));
      this.bitmapWidth = this.lastBitmap.getWidth();
      this.bitmapHeight = this.lastBitmap.getHeight();
      int width = (int)(MediaOverlayParser.screenWidth * this.scale);
      // Height keeps the page's aspect ratio at the scaled width; e.g. screen width 1080 at scale
      // 1.5 gives width 1620, and an 800 x 1200 page gives ratio 2.025 and height 2430.
      double ratio = (width * 1.0D) / this.bitmapWidth;
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int)(this.bitmapHeight * ratio));
      imageView.setLayoutParams(layoutParams);
      Bitmap bitmap = PageCache.getInstance().getBitmap(position);
      // Only a cached bitmap marks the row rendered, so a row showing the loaded page is rebuilt
      // on its next getView call.
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
        itemView.setTag(R.id.reader_flow_tag_rendered, Boolean.TRUE);
      } else {
        imageView.setImageBitmap(this.lastBitmap);
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
      // Without a loaded page, a cached bitmap still sizes and fills the row.
      Bitmap cached = PageCache.getInstance().getBitmap(position);
      // A zero width would make the ratio infinite, so such a bitmap is not used to size the row.
      if (cached != null && cached.getWidth() > 0) {
        int width = (int)(MediaOverlayParser.screenWidth * this.scale);
        double ratio = (width * 1.0D) / cached.getWidth();
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(cached.getHeight() * ratio)));
        imageView.setImageBitmap(cached);
        itemView.setTag(R.id.reader_flow_tag_rendered, Boolean.TRUE);
      } 
    } 
    return itemView;
  }
  
  @Override
  public final void onZoomChanged(float scale) {
    // Turning reuse off makes notifyDataSetChanged rebuild every row at the new scale instead of
    // returning old rows.
    this.refreshNeeded = false;
    this.scale = scale;
    notifyDataSetChanged();
  }
  
  @Override
  public final void onZoomReset() {
    // Only re-enables reuse; rows are not redrawn until the list asks for them again.
    this.refreshNeeded = true;
  }
}
