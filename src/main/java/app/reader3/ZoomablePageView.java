/*
 * Displays one reader page with pinch and double-tap zoom up to maxScale and drag panning while
 * zoomed. All zoom and pan is kept in statusMatrix, which onDraw appends to the image matrix for
 * drawing and then cancels with its inverse. clampTranslation keeps the page inside the view and
 * tells the activity whether the pager may swipe and in which direction. A double-tap zoom runs as
 * a chain of steps, each posting a PageViewAction that is recorded in pendingZoomSteps so a new
 * double tap can cancel it. The scale and the zoom pivot are mirrored into the PageCache
 * singleton, and spread books re-render the visible region through PageRenderTask.
 */
package app.reader3;

import util.StringUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.cache2.PageCache;
import app.pdf.viewer.PageRenderState;

import com.ralrelix.domain.EpubUtils;

import java.util.ArrayList;

public final class ZoomablePageView extends AppCompatImageView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

  // Moves base 30% of the way toward big, snapping to big once the step gets below 0.1 or would overshoot.
  public static float easeTowardCoarse(float base, float big) {
    if (base == big)
      return big; 
    float movement = StringUtils.scaleOffset(big, base, 0.3F, base);
    if (Math.abs(movement - base) < 0.1F)
      return big; 
    if (movement == base)
      return big; 
    return (base > big && movement < big) ? big : ((base < big && movement > big) ? big : movement);
  }
  
  // Same easing as easeTowardCoarse, but only snaps once the step gets below 0.0001.
  public static float easeTowardPrecise(float base, float big) {
    if (base == big)
      return big; 
    float movement = StringUtils.scaleOffset(big, base, 0.3F, base);
    if (Math.abs(movement - base) < 1.0E-4F)
      return big; 
    if (movement == base)
      return big; 
    return (base > big && movement < big) ? big : ((base < big && movement > big) ? big : movement);
  }
  
  /**
   * Last touch point, the reference for drag deltas.
   */
  public float lastX;
  
  public float lastY;
  
  /**
   * High-resolution render of part of the page, drawn over it in onDraw; null when there is none.
   */
  public PageRenderState bigPageRegion;
  
  /**
   * Set only for pages shown from the cache; pinch and double-tap zoom in are refused without it.
   */
  public boolean bigPage;
  
  public final ReaderFlowActivity activity;
  
  public final RectF tempRect;
  
  public final GestureDetector gestureDetector;
  
  /**
   * Zoom and pan applied on top of the view's fitted image matrix.
   */
  public Matrix statusMatrix;
  
  public final float minScale;
  
  public final float maxScale;
  
  public float scale;
  
  public final ScaleGestureDetector scaleDetector;
  
  /**
   * True while zoomed in; only then do drags pan the page.
   */
  public boolean scaleMode;
  
  /**
   * Zoom steps posted to the view; accessed under its own lock and cleared before a double tap
   * starts a new zoom.
   */
  public final ArrayList<Runnable> pendingZoomSteps;
  
  /**
   * Region renders in flight; renderVisiblePage cancels all of them before starting a new one.
   */
  public final ArrayList<PageRenderTask> renderTasks;
  
  public int position;
  
  public int pageNumber;
  
  /**
   * Reused by each onDraw to hold the inverse of statusMatrix.
   */
  public final Matrix tempMatrix;
  
  public boolean doubleTapped;
  
  /**
   * Set by a pan so that lifting the finger re-renders the visible region once for spread books.
   */
  public boolean dragged;
  
  public ZoomablePageView(ReaderFlowActivity activity) {
    super(activity);
    this.tempMatrix = new Matrix();
    this.maxScale = 3.0F;
    this.minScale = 1.0F;
    this.scale = 1.0F;
    this.bigPage = false;
    this.scaleMode = false;
    this.doubleTapped = false;
    this.dragged = false;
    this.tempRect = new RectF();
    this.activity = activity;
    this.scaleDetector = new ScaleGestureDetector(activity, this);
    this.gestureDetector = new GestureDetector(activity, this);
    this.gestureDetector.setOnDoubleTapListener(this);
    setOnTouchListener(this);
    setScaleType(ImageView.ScaleType.MATRIX);
    this.renderTasks = new ArrayList<>();
    this.statusMatrix = new Matrix();
    this.pendingZoomSteps = new ArrayList<>();
  }
  
  // Keeps the page inside the view while it is zoomed and tells the activity in which directions it may swipe.
  public final float[] clampTranslation(float dx, float dy) {
    ReaderFlowActivity readerActivity = this.activity;
    // Swiping starts off and is turned back on below only when the page fits vertically or rests
    // on its top or bottom edge.
    readerActivity.setPagerScrollable(false);
    readerActivity.setSwipeDirection(BoxClickListener.NONE);
    RectF rect = getCurrentRect();
    // Above maxScale the deltas pass through unclamped.
    if (this.scale <= this.maxScale) {
      float f;
      // A page wider than the view is kept from opening a gap at either edge; e.g. left at -50
      // with dx 80 becomes dx 50, bringing left to 0. A narrower page is centred instead.
      if (rect.width() > getWidth()) {
        f = dx;
        if (rect.left + dx > 0.0F)
          f = -rect.left; 
        if (rect.right + dx < getWidth())
          f = getWidth() - rect.right; 
        dx = f;
      } else {
        dx = (getWidth() / 2) - rect.centerX();
      } 
      if (rect.height() > getHeight()) {
        f = dy;
        if (rect.top + dy > 0.0F)
          f = -rect.top; 
        if (rect.bottom + dy < getHeight())
          f = getHeight() - rect.bottom; 
        dy = f;
      } else {
        dy = (getHeight() / 2) - rect.centerY();
      } 
    } 
    // The fit test uses the intrinsic height times scale, and the edge tests use the rect from
    // before this call's translation.
    if (getDrawable().getIntrinsicHeight() * this.scale < getHeight()) {
      readerActivity.setSwipeDirection(BoxClickListener.ALL);
      readerActivity.setPagerScrollable(true);
    } else if (Math.abs(rect.top) < 1.0F) {
      readerActivity.setSwipeDirection(BoxClickListener.TOP);
      readerActivity.setPagerScrollable(true);
    } else if (Math.abs(rect.bottom - getHeight()) < 1.0F) {
      readerActivity.setSwipeDirection(BoxClickListener.DOWN);
      readerActivity.setPagerScrollable(true);
    } 
    return new float[] { dx, dy };
  }
  
  /**
   * Screen rectangle of the page: the drawable fitted and centred in the view, then mapped through
   * statusMatrix alone, not through the image matrix.
   */
  private RectF getCurrentRect() {
    RectF rect = new RectF(0.0F, 0.0F, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    RectF bounds = new RectF(0.0F, 0.0F, getWidth(), getHeight());
    rect = EpubUtils.centerAndFitRect(rect, bounds);
    Matrix matrix = new Matrix();
    matrix.postConcat(this.statusMatrix);
    matrix.mapRect(rect, rect);
    return rect;
  }
  
  /**
   * Cancels every running region render and starts one task, owned by this view, for the part of
   * the page now visible.
   */
  public final void renderVisiblePage() {
    ArrayList<PageRenderTask> tasks = this.renderTasks;
    if (tasks != null) {
      for (PageRenderTask pageRenderTask : tasks)
        pageRenderTask.cancel(true); 
      tasks.clear();
    } 
    PageRenderState[] regions = new PageRenderState[] { getImageVisibleRect() };
    PageRenderTask task = new PageRenderTask(this);
    tasks.add(task);
    task.execute(regions);
  }
  
  /**
   * Returns to the minimum scale: leaves scale mode so drags stop panning, centres the cache
   * pivot, refreshes the cache layout, re-enables swiping in all directions and clears
   * statusMatrix.
   */
  public final void resetZoom() {
    this.scale = this.minScale;
    this.scaleMode = false;
    PageCache.getInstance().heightScale = this.scale;
    PageCache.getInstance().pivotX = getWidth() / 2;
    PageCache.getInstance().pivotY = getHeight() / 2;
    PageCache.getInstance().updateLayout();
    ReaderFlowActivity readerActivity = this.activity;
    readerActivity.setPagerScrollable(true);
    readerActivity.setSwipeDirection(BoxClickListener.ALL);
    this.statusMatrix.reset();
  }
  
  /**
   * Pushes the scale to the cache and refreshes its layout; swiping in all directions is allowed
   * when the scaled page height fits, and the current directions are left alone otherwise.
   */
  public final void updateReaderState() {
    float height = getHeight();
    if (getDrawable().getIntrinsicHeight() * this.scale <= height)
      this.activity.setSwipeDirection(BoxClickListener.ALL); 
    PageCache.getInstance().heightScale = this.scale;
    PageCache.getInstance().updateLayout();
  }
  
  // One animation step of zooming in toward maxScale; schedules the next step until the target is reached.
  public final void zoomInAt(float x, float y) {
    // The step reads and extends pendingZoomSteps while holding its lock.
    synchronized (this.pendingZoomSteps) {
      // Each step covers part of the remaining gap and snaps within 0.1; e.g. from 1 the scale
      // goes 1.6, 2.02, 2.314 and so on, reaching 3 after the ninth step.
      float targetScale = easeTowardPrecise(this.scale, this.maxScale);
      if (this.maxScale - targetScale < 0.1F)
        targetScale = this.maxScale; 
      // Each step moves the content under (x, y) to an eased point, so the tapped spot drifts
      // toward the view centre.
      float centerX = easeTowardCoarse(x, (getWidth() / 2));
      float centerY = easeTowardCoarse(y, (getHeight() / 2));
      if (getWidth() - centerX < 0.1D)
        centerX = (getWidth() / 2); 
      if (getHeight() - centerY < 0.1D)
        centerY = (getHeight() / 2); 
      // The factor takes the matrix from the old scale to the new one around (x, y); e.g. 1.6 to
      // 2.02 gives 1.2625.
      float factor = targetScale / this.scale;
      this.statusMatrix.postScale(factor, factor, x, y);
      this.scale = targetScale;
      float[] translation = clampTranslation(centerX - x, centerY - y);
      this.statusMatrix.postTranslate(translation[0], translation[1]);
      invalidate();
      // The chain ends only at maxScale with no clamped shift left; then the cache pivot is stored
      // and a spread book renders its visible region. Any other outcome posts another step.
      if (this.scale == this.maxScale && translation[0] == 0.0F && translation[1] == 0.0F) {
        PageCache.getInstance().pivotX = centerX;
        PageCache.getInstance().pivotY = centerY;
        updateReaderState();
        this.doubleTapped = false;
        if (this.activity.isSpreadBook())
          renderVisiblePage(); 
      } else {
        PageViewAction pageViewAction = new PageViewAction(this, centerX, centerY, 1);
        this.pendingZoomSteps.add(pageViewAction);
        post(pageViewAction);
      } 
    } 
  }
  
  // One animation step of zooming out toward 1.0; resets the zoom once the scale drops below 1.1.
  public final void zoomOutAt(float x, float y) {
    synchronized (this.pendingZoomSteps) {
      // From 3 the scale goes 2.4, 1.98, 1.686 and so on; after nine steps it is about 1.08, which
      // triggers the reset below.
      float targetScale = easeTowardPrecise(this.scale, 1.0F);
      float centerX = easeTowardCoarse(x, (getWidth() / 2));
      float centerY = easeTowardCoarse(y, (getHeight() / 2));
      if (getWidth() - centerX < 0.1D)
        centerX = (getWidth() / 2); 
      if (getHeight() - centerY < 0.1D)
        centerY = (getHeight() / 2); 
      float factor = targetScale / this.scale;
      this.statusMatrix.postScale(factor, factor, x, y);
      this.scale = targetScale;
      float[] translation = clampTranslation(centerX - x, centerY - y);
      this.statusMatrix.postTranslate(translation[0], translation[1]);
      // The reset clears statusMatrix, discarding the translation just applied, and sets the scale
      // back to minScale.
      if (this.scale < 1.1F) {
        resetZoom();
        invalidate();
        return;
      } 
      invalidate();
      if (this.scale != 1.0F) {
        PageViewAction pageViewAction = new PageViewAction(this, centerX, centerY, 0);
        this.pendingZoomSteps.add(pageViewAction);
        post(pageViewAction);
        return;
      } 
      PageCache.getInstance().pivotX = centerX;
      PageCache.getInstance().pivotY = centerY;
      updateReaderState();
      this.doubleTapped = false;
    } 
  }
  
  // Returns the part of the drawable that is currently visible, in drawable coordinates.
  public PageRenderState getImageVisibleRect() {
    RectF rect = new RectF(0.0F, 0.0F, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    // Drawable bounds mapped through the image matrix plus statusMatrix give the page's on-screen
    // rectangle.
    Matrix matrix = new Matrix(getImageMatrix());
    matrix.postConcat(this.statusMatrix);
    matrix.mapRect(rect);
    // Each cut is how far the page reaches past that view edge in screen pixels, or zero when that
    // side is inside the view.
    float cutLeft;
    if (rect.left > 0.0F) {
      cutLeft = 0.0F;
    } else {
      cutLeft = -rect.left;
    } 
    float cutRight = rect.right > getWidth() ? rect.right - getWidth() : 0.0F;
    float cutTop;
    if (rect.top > 0.0F) {
      cutTop = 0.0F;
    } else {
      cutTop = -rect.top;
    } 
    float cutBottom = rect.bottom > getHeight() ? rect.bottom - getHeight() : 0.0F;
    // The kept fraction sets the visible size and the cuts, scaled back to drawable pixels, set
    // its origin; e.g. a 1000 px drawable shown 3000 px wide at left -1200 in a 1080 px view gives
    // cutLeft 1200, cutRight 720, left 400 and width 360.
    float widthRatio = (rect.width() - cutLeft - cutRight) / rect.width();
    float heightRatio = (rect.height() - cutTop - cutBottom) / rect.height();
    float scaleX = getDrawable().getIntrinsicWidth() / rect.width();
    float scaleY = getDrawable().getIntrinsicHeight() / rect.height();
    float left = cutLeft * scaleX;
    float top = cutTop * scaleY;
    RectF visibleRect = new RectF(left, top, getDrawable().getIntrinsicWidth() * widthRatio + left, getDrawable().getIntrinsicHeight() * heightRatio + top);
    // Pivot and x/y both hold the visible top-left, and scale records the zoom the region was
    // taken at.
    PageRenderState pageRenderState = new PageRenderState();
    float visibleLeft = pageRenderState.pivotX = visibleRect.left;
    float visibleTop = pageRenderState.pivotY = visibleRect.top;
    pageRenderState.x = visibleLeft;
    pageRenderState.y = visibleTop;
    pageRenderState.scale = this.scale;
    pageRenderState.width = visibleRect.width();
    pageRenderState.height = visibleRect.height();
    return pageRenderState;
  }
  
  public int getPageNumber() {
    return this.pageNumber;
  }
  
  public int getPosition() {
    return this.position;
  }
  
  public float getScale() {
    return this.scale;
  }
  
  public Matrix getStatusMatrixForAll() {
    return this.statusMatrix;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event) {
    // When zoomed, drops the high-resolution region, cancels pending steps and zooms out at the
    // tap. At scale 1 only a big page zooms in; otherwise the tap is not consumed.
    this.doubleTapped = true;
    if (this.scale > 1.0F) {
      this.bigPageRegion = null;
      synchronized (this.pendingZoomSteps) {
        for (Runnable runnable : this.pendingZoomSteps)
          removeCallbacks(runnable); 
        this.pendingZoomSteps.clear();
      } 
      zoomOutAt(event.getX(), event.getY());
    } else {
      if (!this.bigPage)
        return false; 
      this.scaleMode = true;
      this.activity.setPagerScrollable(false);
      synchronized (this.pendingZoomSteps) {
        for (Runnable runnable : this.pendingZoomSteps)
          removeCallbacks(runnable); 
        this.pendingZoomSteps.clear();
      } 
      zoomInAt(event.getX(), event.getY());
    } 
    return true;
  }
  
  @Override
  public final boolean onDoubleTapEvent(MotionEvent event) {
    return false;
  }
  
  @Override
  public final boolean onDown(MotionEvent event) {
    return false;
  }
  
  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(Color.parseColor(com.bumptech.glide.d_2.k(969, "jr{t}v\u007f")));
    // getImageMatrix hands back the view's own matrix, so statusMatrix is appended in place for
    // the second draw and undone with its inverse at the end, leaving the fitted matrix for the
    // next frame.
    getImageMatrix().postConcat(this.statusMatrix);
    // The fill covers the first, unzoomed draw before the zoomed page is drawn over it.
    canvas.drawColor(Color.parseColor(com.bumptech.glide.d_2.k(5, "&>7092;")));
    super.onDraw(canvas);
    if (this.bigPageRegion != null && this.bigPage) {
      RectF rect = this.tempRect;
      rect.set(0.0F, 0.0F, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
      getImageMatrix().mapRect(rect);
      Matrix matrix = new Matrix(getImageMatrix());
      float regionScale = this.bigPageRegion.scale;
      // Bitmap pixel p maps to drawable point pivot + p / scale; e.g. at scale 3 with pivot (400,
      // 0), bitmap pixel (300, 0) lands on drawable point (500, 0).
      matrix.preScale(1.0F / regionScale, 1.0F / regionScale, 0.0F, 0.0F);
      PageRenderState region = this.bigPageRegion;
      matrix.preTranslate(region.pivotX * region.scale, region.pivotY * region.scale);
      canvas.drawBitmap(this.bigPageRegion.bitmap, matrix, null);
    } 
    Matrix inverse = this.tempMatrix;
    inverse.reset();
    this.statusMatrix.invert(inverse);
    getImageMatrix().postConcat(inverse);
  }
  
  @Override
  public final boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
    return false;
  }
  
  @Override
  public final void onLongPress(MotionEvent event) {}
  
  @Override
  public final boolean onScale(ScaleGestureDetector detector) {
    // The factor is capped so the scale never passes maxScale; e.g. at 2.5 a factor of 1.4 becomes
    // 1.2 and the scale ends at 3. There is no lower cap while pinching.
    float f = this.scale;
    ScaleGestureDetector ownDetector = this.scaleDetector;
    f = ownDetector.getScaleFactor() * f;
    if (f > this.maxScale) {
      f = this.maxScale / this.scale;
    } else {
      f = ownDetector.getScaleFactor();
    } 
    this.scale *= f;
    this.statusMatrix.postScale(f, f, ownDetector.getFocusX(), ownDetector.getFocusY());
    PageCache.getInstance().pivotX = detector.getFocusX();
    PageCache.getInstance().pivotY = detector.getFocusY();
    return true;
  }
  
  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector) {
    // Pinching is refused on pages that are not big; otherwise pan mode starts and the pager stops
    // swiping.
    if (!this.bigPage)
      return false; 
    this.scaleMode = true;
    this.activity.setPagerScrollable(false);
    return true;
  }
  
  @Override
  public final void onScaleEnd(ScaleGestureDetector detector) {
    // A pinch ending below minScale resets the zoom and drops the region; every pinch end also
    // turns off fit-width mode and pushes the scale to the cache.
    if (this.scale < this.minScale) {
      resetZoom();
      this.bigPageRegion = null;
      this.activity.setPagerScrollable(true);
    } 
    PageCache.getInstance().fitWidthMode = false;
    updateReaderState();
    invalidate();
  }
  
  @Override
  public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
    return false;
  }
  
  @Override
  public final void onShowPress(MotionEvent event) {}
  
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event) {
    return true;
  }
  
  @Override
  public final boolean onSingleTapUp(MotionEvent event) {
    return false;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Both detectors see every event; anything the gesture detector consumes, such as a double
    // tap, skips the manual handling.
    this.scaleDetector.onTouchEvent(event);
    if (this.gestureDetector.onTouchEvent(event))
      return true; 
    int action = event.getAction();
    // Raw action codes: 0 down, 1 up, 2 move, 5 and 261 a pointer going down, 6 the first pointer
    // lifting.
    if (action != 0) {
      if (action != 1) {
        if (action != 2) {
          if (action != 5) {
            if (action == 6) {
              // When the first pointer lifts, tracking moves to pointer 1 so the next move delta
              // does not jump.
              this.lastX = event.getX(1);
              this.lastY = event.getY(1);
            } else if (action == 261) {
              this.lastX = event.getX();
              this.lastY = event.getY();
            } 
          } else {
            this.lastX = event.getX();
            this.lastY = event.getY();
          } 
        } else {
          // Pans only in scale mode, clamped to the page edges; the last point advances by the raw
          // delta even when the pan was clamped.
          float dx = event.getX() - this.lastX;
          float dy = event.getY() - this.lastY;
          if (this.scaleMode) {
            float[] translation = clampTranslation(dx, dy);
            this.statusMatrix.postTranslate(translation[0], translation[1]);
            this.dragged = true;
          } 
          this.lastX += dx;
          this.lastY += dy;
        } 
      } else if (this.activity.isSpreadBook() && this.dragged) {
        this.dragged = false;
        renderVisiblePage();
      } 
    } else {
      this.doubleTapped = false;
      this.lastX = event.getX();
      this.lastY = event.getY();
    } 
    // Every event that reaches here triggers a redraw and is consumed.
    invalidate();
    return true;
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    return this.scaleDetector.onTouchEvent(event);
  }
  
  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }
  
  public void setPosition(int position) {
    this.position = position;
  }
  
  public void setScale(float scale) {
    this.scale = scale;
  }
  
  public void setScaleMode(boolean scaleMode) {
    this.scaleMode = scaleMode;
  }
  
  public void setSetBigPage(boolean bigPage) {
    this.bigPage = bigPage;
  }
  
  /**
   * Stores the given matrix object itself, so later zoom and pan changes go into the caller's
   * matrix.
   */
  public void setStatusMatrixForAll(Matrix statusMatrix) {
    this.statusMatrix = statusMatrix;
  }
}
