/*
 * Supplies the reader pager with one PageZoomView per page. instantiateItem maps a pager position
 * to a page number and fills the view from the PageCache bitmap or a direct load. Outside trial
 * reading it attaches pen, sticker and bookmark overlays, and it reapplies crop mode when
 * PdfViewPager has stored crop settings in cropActive, matrix, scale and cropRect. setPrimaryItem
 * records the visible view for PdfViewPager.getCurrentPageNumber, and destroyItem releases overlay
 * bitmaps when a page leaves.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.cache2.PageCache;
import app.pageview.PageOverlay;
import app.pageview.HighlightLayer;
import app.pen.StrokeAnnotation;
import app.reader.note.StickerManager;
import app.reader2.ReaderActivity;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.vo.CommonUtils;

public class PdfPagerAdapter extends PagerAdapter {
	public final Asset asset;
	public final ReaderActivity activity;
	public final boolean rightToLeft;
	public final int longSide;
	public final int shortSide;
	public final PublicationMetadata opf;
	public final boolean trial;
	public int trialPageCount;
	public boolean cropActive = false;
	public RectF cropRect;
	public Matrix matrix;
	public float scale;
	public PageZoomView currentView;

	public PdfPagerAdapter(ReaderActivity activity, Asset asset, boolean rightToLeft, boolean trial) {
		this.activity = activity;
		LayoutInflater.from(activity);
		this.asset = asset;
		this.opf = asset.getOpf();
		this.rightToLeft = rightToLeft;
		this.trial = trial;

		if (trial) {
			// The trial page limit is parsed from a string, so a non-numeric value throws
			// NumberFormatException here.
			trialPageCount = Integer.parseInt(asset.getTrial().getPage());
		}

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPx = metrics.heightPixels;
		int widthPx = metrics.widthPixels;
		// shortSide is the smaller screen dimension; longSide takes the width as reported.
		shortSide = heightPx > widthPx ? widthPx : heightPx;
		longSide = widthPx;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		PageZoomView view = (PageZoomView) object;
		PageOverlay pageOverlay = view.getMediaAreaController();
		if (pageOverlay != null) {
			pageOverlay.clearBitmaps();
		}
	}

	@Override
	public int getCount() {
		if (opf != null) {
			// With no publication metadata the pager is empty.
			return trial ? trialPageCount : opf.navItems.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Asset asset = this.asset;
		ReaderActivity activity = this.activity;
		PageZoomView view = new PageZoomView(activity);

		// 역방향일 때는 position을 뒤에서부터 센 페이지 번호로 바꾼다.
		int pageNumberVar;
		if (rightToLeft) {
			pageNumberVar = position;
		} else {
			// Example: with 10 pages, position 0 shows page 9 and position 9 shows page 0.
			pageNumberVar = getCount() - position - 1;
		}

		view.setPageNumber(pageNumberVar);
		view.setPosition(position);
		view.setSetBigPage(false);

		try {
			// PageCache에서 bitmap 확인
			Bitmap bitmap = PageCache.getInstance().getBitmap(pageNumberVar);
			if (bitmap != null) {
				// The big-page flag is set only for cached bitmaps. Otherwise the image is loaded
				// from the page's navItems entry.
				view.setSetBigPage(true);
				view.setImageBitmap(bitmap);
			} else {
				view.setImageBitmap(CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(pageNumberVar)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Trial reading gets no overlay controllers, which is why PageChangeListener null-checks
		// them.
		if (!activity.isTrial) {
			String spinePath = (String) asset.getOpf().spineItems.get(pageNumberVar);
			int shortSide = this.shortSide;
			int longSide = this.longSide;
			Asset asset2 = this.asset;
			ReaderActivity activity2 = this.activity;
			view.setLightPenController(new StrokeAnnotation(asset2, spinePath, activity2, shortSide, longSide));

			int longSide2 = this.longSide;
			view.setMemoController(new StickerManager(asset, spinePath, activity, longSide2));

			HighlightLayer highlightLayer = new HighlightLayer();
			highlightLayer.items = activity.getPageBookmarks(pageNumberVar);
			view.setMediaAreaController(highlightLayer);
		}

		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(view);
		// Pages created after crop mode starts get the same matrix, scale and rectangle as the
		// pages already on screen.
		if (cropActive) {
			view.enterCropMode(matrix, scale, cropRect);
		}
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentView = (PageZoomView) object;
	}
}
