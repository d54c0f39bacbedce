/*
 * Supplies a ViewPager with one ZoomablePageView per navigation item of the publication. A page
 * whose bitmap is in the PageCache singleton is shown from the cache and marked big, which is what
 * lets it be zoomed; any other page is loaded through CommonUtils and cannot be zoomed. The page
 * count comes from opf, while loading goes through asset, so both fields must be set before the
 * pager asks for pages. Zoom callbacks are empty.
 */
package app.reader3;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.cache2.PageCache;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.vo.CommonUtils;

public final class PagePagerAdapter extends PagerAdapter implements ZoomListener {
  public Asset asset;
  
  public ReaderFlowActivity activity;
  
  public PublicationMetadata opf;
  
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View)object);
  }
  
  @Override
  public final int getCount() {
    PublicationMetadata publicationMetadata = this.opf;
    // With no opf the pager shows no pages at all.
    return (publicationMetadata != null) ? publicationMetadata.navItems.size() : 0;
  }
  
  @Override
  public final int getItemPosition(Object object) {
    // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged rebuilds
    // all of them, including ones already on screen.
    return -2;
  }
  
  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    Asset epub = this.asset;
    ZoomablePageView zoomablePageView = new ZoomablePageView(this.activity);
    zoomablePageView.setPageNumber(position);
    zoomablePageView.setPosition(position);
    zoomablePageView.setSetBigPage(false);
    try {
      Bitmap bitmap = PageCache.getInstance().getBitmap(position);
      // Only a cached bitmap sets the big-page flag; a freshly loaded page stays at its default
      // and ignores pinch and double-tap zoom in.
      if (bitmap != null) {
        zoomablePageView.setSetBigPage(true);
        zoomablePageView.setImageBitmap(bitmap);
      } else {
        zoomablePageView.setImageBitmap(CommonUtils.loadBitmap(epub.getOpf().titleText, (String)epub.getOpf().navItems.get(position)));
      } 
    } catch (Exception exception) {
      com.bumptech.glide.d_2.k(97, "%'");
      Log.e("PagePagerAdapter", "Failed to load page bitmap at position " + position, exception);
    } 
    // FIT_CENTER replaces the MATRIX scale type set in the view's constructor.
    zoomablePageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    container.addView(zoomablePageView);
    return zoomablePageView;
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return (view == object);
  }
  
  @Override
  public final void onZoomChanged(float scale) {}
  
  @Override
  public final void onZoomReset() {}
}
