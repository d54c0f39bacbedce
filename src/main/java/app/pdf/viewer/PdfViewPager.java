package app.pdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.cache2.PageCache;
import app.cache2.PageLoadTask;
import app.reader2.ReaderActivity;
import com.ralrelix.domain.Asset;

import java.util.ArrayList;
import java.util.List;

public class PdfViewPager extends ViewPager {
    public boolean editMode = false;
    public boolean cropMode = false;
    public boolean canScroll = true;
    public Asset asset;
    public boolean reversed;
    public float scale;
    public boolean touchActive;
    public boolean trialMode;
    public ReaderActivity activity;

    public PdfViewPager(Context context) {
        super(context);
    }

    public void setup(ReaderActivity activity, Asset asset, boolean rightToLeft, boolean trial) {
        this.reversed = rightToLeft;
        this.trialMode = trial;
        this.asset = asset;
        this.activity = activity;

        PageCache cache = PageCache.getInstance();
        cache.listener = this;
        cache.adapter = null;
        cache.viewPager = null;

        PageChangeListener listener = new PageChangeListener(this, activity);
        this.addOnPageChangeListener(listener);
    }

    public void refreshBitmaps() {
        for (int i = 0; i < this.getChildCount(); i++) {
            PageZoomView pageZoomView = (PageZoomView) this.getChildAt(i);
            if (!pageZoomView.bigPageMode) {
                Bitmap bitmap = PageCache.getInstance().getBitmap(pageZoomView.getPageNumber());
                if (bitmap != null) {
                    pageZoomView.setSetBigPage(true);
                    pageZoomView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void preloadPages(int adjacentPageNumber) {
        // 현재 페이지 주변 페이지를 PageCache에 로드
        ArrayList<Integer> pages = new ArrayList<>();

        int currentPage;
        if (reversed) {
            currentPage = adjacentPageNumber;
        } else {
            // adapter.instantiateItem과 같은 변환: 총 페이지 수 - position - 1
            int totalCount = trialMode ? Integer.valueOf(asset.getTrial().getPage()) : asset.getOpf().navItems.size();
            currentPage = totalCount - adjacentPageNumber - 1;
        }

        pages.add(currentPage);
        // 이전 페이지
        if (currentPage - 1 >= 0) {
            pages.add(currentPage - 1);
        }
        // 다음 페이지
        if (currentPage + 1 < asset.getOpf().navItems.size()) {
            pages.add(currentPage + 1);
        }

        PageCache cache = PageCache.getInstance();
        cache.replacePages(pages);
        new PageLoadTask(cache).execute(new Integer[0]);

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchActive = true;
        }
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            this.touchActive = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touchActive = true;
        }
        if (!canScroll) {
            PageZoomView child = getCurrentChild();
            if (child != null) {
                return child.dispatchTouchEvent(event);
            }
            return false;
        }
        try {
            return this.touchActive && super.dispatchTouchEvent(event);
        } catch (Exception e) {
            com.bumptech.glide.d_2.k(1815, "s}");
            com.bumptech.glide.d_2.k(104, ", 9;-9-'\u0004>'0<\u0010 26-z>$>;/thmm*+(");
            e.toString();
            return false;
        }
    }

    public PageZoomView getCurrentChild() {
        int position = this.getCurrentItem();
        for (int i = 0; i < this.getChildCount(); i++) {
            PageZoomView child = (PageZoomView) this.getChildAt(i);
            if (child.getPosition() == position) {
                return child;
            }
        }
        return null;
    }

    public int getCurrentPageNumber() {
        return ((PdfPagerAdapter) this.getAdapter()).currentView.getPageNumber();
    }

    public int getLeftPageNumber() {
        return 0;
    }

    public int getRightPageNumber() {
        return 0;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCropMode(boolean cropMode) {
        this.setCanScroll(true);
        this.cropMode = cropMode;
        if (cropMode) {
            PageZoomView currentChild = null;
            for (int i = 0; i < this.getChildCount(); i++) {
                PageZoomView child = (PageZoomView) this.getChildAt(i);
                if (child.getPageNumber() == this.getCurrentPageNumber()) {
                    currentChild = child;
                    break;
                }
            }
            // 현재 페이지를 찾지 못하면 첫 번째 자식을 기준으로 삼는다.
            if (currentChild == null) {
                currentChild = (PageZoomView) this.getChildAt(0);
            }
            currentChild.setScaleMode(false);
            this.setCanScroll(true);
            Matrix cropStatus = currentChild.getStatusMatrixForAll();
            this.scale = currentChild.getScale();

            for (int j = 0; j < this.getChildCount(); j++) {
                PageZoomView child = (PageZoomView) this.getChildAt(j);
                child.enterCropMode(cropStatus, this.scale, new RectF(0.0F, 0.0F, this.getWidth(), this.getHeight()));
            }

            PdfPagerAdapter adapter = (PdfPagerAdapter) this.getAdapter();
            float scale = this.scale;
            RectF cropRect = new RectF(0.0F, 0.0F, this.getWidth(), this.getHeight());
            adapter.cropActive = true;
            adapter.matrix = new Matrix(cropStatus);
            adapter.scale = scale;
            adapter.cropRect = new RectF(cropRect);
        } else {
            ((PdfPagerAdapter) this.getAdapter()).cropActive = false;
            for (int i = 0; i < this.getChildCount(); i++) {
                PageZoomView child = (PageZoomView) this.getChildAt(i);
                child.zoomScale = child.fitScale = 1.0F;
                child.cropStatusMatrix = new Matrix();
                child.zoomMatrix = new Matrix();
                child.cropMatrix = null;
                child.fitMatrix = null;
                child.clipBounds = null;
                child.scaleMode = false;
                child.cropEnabled = false;

                if (child.host.isRightToLeft()) {
                    child.startPartialRender();
                }
                child.invalidate();
            }
        }

    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            this.setCanScroll(false);
        } else {
            PageZoomView child = this.getCurrentChild();
            this.setCanScroll(child == null || !child.scaleMode);
        }

        this.getCurrentChild().setEditMode(this.editMode);
    }
}
