/*
 * Shows one page bitmap in an ImageView positioned by its image matrix, and turns touch gestures
 * into zooming, panning, page turns, annotation editing and taps on media links. Zoom and pan
 * state lives in zoomMatrix (mirrored into cropStatusMatrix when a crop is active) together with
 * zoomScale; onDraw adds the crop and zoom matrices to the image matrix for one frame and then
 * removes them again. Double taps zoom step by step and post PageScrollRunnable objects that are
 * tracked in pendingRunnables. Pinches go through onScale, and drags and flings are limited by
 * computeCenteringOffset, which measures the page with getCurrentRect. In edit mode, touches go to
 * the pen and sticker handlers instead of panning. For right-to-left hosts, a PageRenderTask is
 * started for the area returned by getImageVisibleRect, and in big-page mode the PageRenderState
 * held in partialRender is drawn over the page.
 */
package app.pdf.viewer;

import app.store.ui.AnimatorEndListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.EpubUtils;

import app.reader2.ReaderActivity;
import app.reader.note.NoteEditPopup;
import app.reader.note.StickerHandler;
import app.pen.PenTool;
import app.pen.AnnotationToolbar;
import app.pageview.PageOverlay;
import app.pageview.PageInfo;
import app.pageview.PageItem;
import app.pageview.PlayerRunnable;
import app.pageview.ReaderAudioPlayer;
import database.DatabaseProvider;
import model.Annotation;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The view listens to its own touches and feeds every event to both a ScaleGestureDetector and a
 * GestureDetector. Callbacks that return false let the raw event fall through to the manual pan
 * and edit handling in onTouch.
 */
public class PageZoomView extends ImageView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
    public final ReaderActivity host;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Holds the PageRenderTask instances started by startPartialRender so that cancelPartialTasks
     * can cancel all of them before a new one starts.
     */
    public final ArrayList partialTasks;
    /**
     * Holds the PageScrollRunnable objects posted by zoomInAt and zoomOutAt. Every access is
     * synchronized on the list itself, so a double tap can remove all queued steps with
     * removeCallbacks before it starts a new zoom.
     */
    public final ArrayList pendingRunnables;
    public PenTool lightPenController;
    public StickerHandler memoController;
    /**
     * Holds the user's pinch, double-tap and pan transform in view coordinates. resetToFit and
     * enterCropMode replace it with a new identity matrix instead of resetting it in place.
     */
    public Matrix zoomMatrix;
    public int pageNumber, position;
    public NoteEditPopup annotationPopup;
    /**
     * Holds the current zoom factor, which is kept in step with zoomMatrix. onScale caps it at
     * maxScale, and resetToFit sets it back to fitScale.
     */
    public float zoomScale = 1.0f;
    public boolean cropEnabled = false, bigPageMode = false, doubleTapActive = false;
    public boolean scaleMode = false, editMode = false, needsReload = false, resumeEditMode = false;
    /**
     * cropMatrix is applied before zoomMatrix when cropEnabled is set. fitMatrix is used only to
     * place the crop rectangle in getCurrentRect. enterCropMode fills both from the same source
     * matrix.
     */
    public Matrix cropMatrix, fitMatrix;
    public PageOverlay mediaAreaController;
    public int mediaFlags;
    /**
     * fitScale is the scale that resetToFit returns to. It stays 1.0 until enterCropMode sets it.
     * touchDownX and touchDownY hold the last pointer position, which onTouch uses to compute move
     * deltas.
     */
    public float maxScale = 3.0f, fitScale = 1.0f, touchDownX, touchDownY;
    public RectF clipBounds, cropRect;
    /**
     * These flags are set in onFling when the page rectangle touches the left or right side of the
     * view, and cleared on ACTION_UP once it no longer does. A fling can turn the page only while
     * the matching flag is already set.
     */
    public boolean atRightEdge = false, atLeftEdge = false;
    /**
     * Gets the same scale and translate steps as zoomMatrix, but only while a crop is active.
     * onDraw maps clipBounds through it, so it must be non-null whenever clipBounds is set.
     */
    public Matrix cropStatusMatrix;
    /**
     * Holds a bitmap with its pivot and scale that onDraw draws over the page at the zoomed
     * position. Setting it to null removes the overlay.
     */
    public PageRenderState partialRender;
    /**
     * These preallocated scratch objects are reset and refilled on every onDraw, so drawing needs
     * no new allocations.
     */
    public final Matrix invCropMatrix = new Matrix();
    public final Matrix invZoomMatrix = new Matrix();
    public final RectF imageBounds = new RectF();
    public final RectF clipBoundsTemp = new RectF();
    /**
     * Holds the sticker grabbed on ACTION_DOWN in edit mode. It is dragged on ACTION_MOVE, saved
     * with updateSticker on ACTION_UP, and then cleared.
     */
    public Annotation pendingAnnotation;

    public PageZoomView(ReaderActivity activity) {
        super(activity);
        this.maxScale = 3.0f;
        this.host = activity;
        this.gestureDetector = new GestureDetector(activity, this);
        this.gestureDetector.setOnDoubleTapListener(this);
        this.setOnTouchListener(this);
        // MATRIX scale type makes the ImageView draw through getImageMatrix, which onDraw changes
        // in place for each frame.
        this.setScaleType(ScaleType.MATRIX);
        this.scaleDetector = new ScaleGestureDetector(activity, this);
        this.zoomMatrix = new Matrix();

        this.partialTasks = new ArrayList();
        this.pendingRunnables = new ArrayList();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setMemoController(StickerHandler controller) {
        this.memoController = controller;
    }

    public void setLightPenController(PenTool controller) {
        this.lightPenController = controller;
    }

    public void setMediaAreaController(PageOverlay controller) {
        this.mediaAreaController = controller;
    }

    public PageOverlay getMediaAreaController() {
        return this.mediaAreaController;
    }

    /**
     * Returning false means a DOWN is not consumed by the gesture detector, so onTouch still
     * records touchDownX and touchDownY from it.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returns false without changing anything in edit mode, when a cropped page sits exactly at
     * fitScale, or while the host's freeEndLayout panel is visible.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        if (this.editMode) {
            return false;
        } else if (this.cropEnabled && this.zoomScale == this.fitScale) {
            return false;
        } else {
            View panel = this.host.freeEndLayout;
            if (panel != null && panel.getVisibility() == VISIBLE) {
                return false;
            }

            this.doubleTapActive = true;
            // Above 1.0 a double tap zooms out. Otherwise it zooms in, but only in big-page mode.
            // In both cases any queued zoom steps are removed first, so two animations never fight
            // over zoomMatrix.
            if (this.zoomScale > 1.0f) {
                // The partial render overlay is dropped because it matches the zoomed-in view that
                // is about to change.
                this.partialRender = null;

                synchronized (this.pendingRunnables) {
                    ArrayList runnables = this.pendingRunnables;
                    Iterator iterator = runnables.iterator();

                    while (iterator.hasNext()) {
                        Object obj = iterator.next();
                        this.removeCallbacks((Runnable) obj);
                    }

                    this.pendingRunnables.clear();
                }

                this.zoomOutAt(motionEvent.getX(), motionEvent.getY());
            } else {
                if (!this.bigPageMode) {
                    return false;
                }

                // Entering scale mode also stops the pager from scrolling, so drags pan the page
                // instead of flipping it. resetToFit turns paging back on.
                this.scaleMode = true;
                PdfViewPager pager = this.host.pager;
                if (pager != null) {
                    pager.setCanScroll(false);
                }

                this.host.getClass();
                synchronized (this.pendingRunnables) {
                    ArrayList runnables = this.pendingRunnables;
                    Iterator iterator = runnables.iterator();

                    while (iterator.hasNext()) {
                        Object obj1 = iterator.next();
                        this.removeCallbacks((Runnable) obj1);
                    }

                    this.pendingRunnables.clear();
                }

                this.zoomInAt(motionEvent.getX(), motionEvent.getY());
            }

            return true;
        }
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Runs one zoom-in step. The scale moves toward maxScale through interpolateScale and snaps to
     * maxScale within 0.1 of it, for example 2.95 becomes 3.0 when maxScale is 3.0. The tap point
     * is scaled about itself, then moved toward the view center through computeCenteringOffset,
     * and the same steps are applied to cropStatusMatrix.
     */
    public final void zoomInAt(float scaleX, float scaleY) {
        synchronized (this.pendingRunnables) {
            if (!this.cropEnabled) {
                this.host.getClass();
            }

            float scaleResult = interpolateScale(this.zoomScale, this.maxScale);
            if (this.maxScale - scaleResult < 0.1F) {
                scaleResult = this.maxScale;
            }

            // The focus point moves toward the view center, which uses integer halves: a width of
            // 1081 gives a center of 540. If the result lands within 0.1 px of the right or bottom
            // edge, the plain center is used instead.
            float center = interpolateScaleLoose(scaleX, this.getWidth() / 2);
            float centery = interpolateScaleLoose(scaleY, this.getHeight() / 2);
            if ((float) this.getWidth() - center < 0.1) {
                center = (float) (this.getWidth() / 2);
            }

            if ((float) this.getHeight() - centery < 0.1) {
                centery = (float) (this.getHeight() / 2);
            }

            // The ratio scaleResult / zoomScale is applied, not scaleResult itself, because
            // zoomMatrix already holds the old scale. For example, going from 2.0 to 2.6
            // post-scales by 1.3.
            this.zoomMatrix.postScale(scaleResult / this.zoomScale, scaleResult / this.zoomScale, scaleX, scaleY);
            if (this.cropStatusMatrix != null) {
                this.cropStatusMatrix.postScale(scaleResult / this.zoomScale, scaleResult / this.zoomScale, scaleX, scaleY);
            }

            this.zoomScale = scaleResult;
            float[] npos = this.computeCenteringOffset(center - scaleX, centery - scaleY);
            this.zoomMatrix.postTranslate(npos[0], npos[1]);
            if (this.cropStatusMatrix != null) {
                this.cropStatusMatrix.postTranslate(npos[0], npos[1]);
            }

            this.invalidate();
            // While the target scale or position has not been reached, a PageScrollRunnable with
            // flag 1 is posted and recorded in pendingRunnables. Once both are reached, the
            // double-tap flag is cleared and, for right-to-left hosts, a partial render is started
            // for the final view.
            if (this.zoomScale != this.maxScale || npos[0] != 0.0F || npos[1] != 0.0F) {
                PageScrollRunnable runnable = new PageScrollRunnable(this, center, centery, 1);
                this.pendingRunnables.add(runnable);
                this.post(runnable);
            } else {
                this.host.getClass();
                this.doubleTapActive = false;
                if (this.host.isRightToLeft()) {
                    this.startPartialRender();
                }

            }
        }
    }

    /**
     * Mirrors zoomInAt with 1.0 as the target scale. It posts PageScrollRunnable objects with flag
     * 0 until the scale drops below 1.1.
     */
    public final void zoomOutAt(float anchorX, float anchorY) {
        synchronized (this.pendingRunnables) {
            if (!this.cropEnabled) {
                this.host.getClass();
            }

            float targetScale = interpolateScale(this.zoomScale, 1.0F);
            float positionX = interpolateScaleLoose(anchorX, this.getWidth() / 2);
            float positionY = interpolateScaleLoose(anchorY, this.getHeight() / 2);
            if ((float) this.getWidth() - positionX < 0.1) {
                positionX = (float) (this.getWidth() / 2);
            }

            if ((float) this.getHeight() - positionY < 0.1) {
                positionY = (float) (this.getHeight() / 2);
            }

            this.zoomMatrix.postScale(targetScale / this.zoomScale, targetScale / this.zoomScale, anchorX, anchorY);
            if (this.cropStatusMatrix != null) {
                this.cropStatusMatrix.postScale(targetScale / this.zoomScale, targetScale / this.zoomScale, anchorX, anchorY);
            }

            this.zoomScale = targetScale;
            float[] nposition = this.computeCenteringOffset(positionX - anchorX, positionY - anchorY);
            this.zoomMatrix.postTranslate(nposition[0], nposition[1]);
            if (this.cropStatusMatrix != null) {
                this.cropStatusMatrix.postTranslate(nposition[0], nposition[1]);
            }

            // Below 1.1, resetToFit jumps straight to fitScale with identity matrices rather than
            // taking more small steps. Note that this lands on fitScale, not on 1.0.
            if (this.zoomScale < 1.1F) {
                this.resetToFit();
                this.invalidate();
            } else {
                this.invalidate();
                if (this.zoomScale != 1.0F) {
                    PageScrollRunnable runnable = new PageScrollRunnable(this, positionX, positionY, 0);
                    this.pendingRunnables.add(runnable);
                    this.post(runnable);
                } else {
                    this.doubleTapActive = false;
                }
            }
        }
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Switches the view into crop mode. fitScale becomes the given scale, so later resets return
     * to it. The zoom and crop-status matrices start from identity, and cropMatrix starts from the
     * given fit matrix. The bounds rectangle is copied, so the caller's RectF is not kept.
     */
    public final void enterCropMode(Matrix fitMatrix, float scale, RectF emptySpaceBounds) {
        this.fitMatrix = new Matrix(fitMatrix);
        this.zoomScale = scale;
        this.scaleMode = false;
        this.cropStatusMatrix = new Matrix();
        this.zoomMatrix = new Matrix();
        this.cropMatrix = new Matrix(fitMatrix);
        this.fitScale = scale;
        this.clipBounds = new RectF(emptySpaceBounds);
        this.cropEnabled = true;
    }

    /**
     * Creates the popup only once and reuses it for each note. The -2 sizes are WRAP_CONTENT, soft
     * input mode 16 resizes the popup for the keyboard, and gravity 17 centers it over this view.
     */
    public final void showAnnotationPopup(Annotation note) {
        if (this.annotationPopup == null) {
            this.annotationPopup = new NoteEditPopup(this.host, this.memoController);
            this.annotationPopup.setWidth(-2);
            this.annotationPopup.setHeight(-2);
            this.annotationPopup.setOutsideTouchable(true);
            this.annotationPopup.setBackgroundDrawable(ContextCompat.getDrawable(this.host, R.color.transparent));
            this.annotationPopup.setSoftInputMode(16);
            this.annotationPopup.setFocusable(true);
        }

        NoteEditPopup popup = this.annotationPopup;
        // Clears the deleted flag left from the previous note before the popup is loaded with a
        // new one. The background comes from the note's colorResId, which must therefore be a
        // color resource.
        popup.deleted = false;
        popup.note = note;
        popup.editText.setText(note.memoText);
        int colorAttr = popup.note.colorResId;
        int bgColor = ContextCompat.getColor(popup.context, colorAttr);
        popup.wrap.setBackgroundColor(bgColor);
        this.annotationPopup.showAtLocation(this, 17, 0, 0);
    }

    // Moves value 30% of the way to target, snapping to target once the step gets tiny or overshoots
    public static float interpolateScale(float value, float target) {
        if (value == target) {
            return target;
        } else {
            float result = StringUtils.interpolate(target, value, 0.3F, value);
            if (Math.abs(result - value) < 1.0E-4F) {
                return target;
            } else if (result == value) {
                return target;
            } else if (value > target && result < target) {
                return target;
            } else {
                return value < target && result > target ? target : result;
            }
        }
    }

    /**
     * Works like interpolateScale but snaps to target once a step is below 0.1 instead of 1e-4. It
     * is used for pixel positions, where a tenth of a pixel is not visible.
     */
    public static float interpolateScaleLoose(float value, float target) {
        if (value == target) {
            return target;
        } else {
            float result = StringUtils.interpolate(target, value, 0.3F, value);
            if (Math.abs(result - value) < 0.1F) {
                return target;
            } else if (result == value) {
                return target;
            } else if (value > target && result < target) {
                return target;
            } else {
                return value < target && result > target ? target : result;
            }
        }
    }

    /**
     * In edit mode a tap selects an existing sticker, or creates a new one when drawing is off,
     * and opens its note popup. Outside edit mode, a sticker hit comes first, then a media link
     * hit, then the tap zones.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (this.editMode) {
            if (this.memoController != null && this.getDrawable() != null) {
                Annotation existing = this.memoController.onTouch(this, motionEvent);
                if (existing == null && !this.memoController.isDrawingEnabled()) {
                    existing = this.memoController.startSticker(this, motionEvent);
                }

                if (existing != null && !this.memoController.isDrawingEnabled()) {
                    this.showAnnotationPopup(existing);
                }
            }

            return true;
        } else {
            Annotation touched;
            if (this.memoController != null && this.getDrawable() != null) {
                touched = this.memoController.onTouch(this, motionEvent);
                if (touched != null) {
                    this.showAnnotationPopup(touched);
                    return true;
                }
            }

            if (this.mediaAreaController != null && this.getDrawable() != null) {
                PageItem link = this.mediaAreaController.hitTest(motionEvent.getX(), motionEvent.getY(), this);
                if (link != null) {
                    this.host.getClass();
                    List pages = link.links;
                    // A link with an empty target list still consumes the tap, so it never falls
                    // through to page turning.
                    if (pages == null || pages.size() == 0) {
                        return true;
                    }

                    PageInfo firstPage = (PageInfo) pages.get(0);
                    // mediaType stays empty when the page id matches none of the markers. In that
                    // case, and for one excluded value, the database readiness check is skipped.
                    String mediaType = "";
                    String pageId = firstPage.id;
                    String title = firstPage.path;
                    if (pageId.contains(com.bumptech.glide.d_2.k(435, "zytqr"))) {
                        mediaType = com.bumptech.glide.d_2.k(39, "nehmn");
                    } else if (pageId.contains(com.bumptech.glide.d_2.k(5, "dscaf"))) {
                        mediaType = com.bumptech.glide.d_2.k(163, "bqaoh");
                    } else if (pageId.contains(com.bumptech.glide.d_2.k(693, "c\u007fs}v"))) {
                        mediaType = com.bumptech.glide.d_2.k(6, "pnlle");
                    } else if (pageId.contains(com.bumptech.glide.d_2.k(36, "lvb"))) {
                        mediaType = com.bumptech.glide.d_2.k(65, ")1'");
                    } else if (pageId.contains(com.bumptech.glide.d_2.k(-24, "<,2?"))) {
                        mediaType = com.bumptech.glide.d_2.k(-11, "!3/,");
                    }

                    if (!mediaType.equals("") && !mediaType.equals(com.bumptech.glide.d_2.k(33, "iqg"))) {
                        // A matching DPage record means this media is not ready yet
                        SQLiteDatabase db = DatabaseProvider.getDatabase();
                        db.execSQL("create table if not exists DPage(userId varchar(200),vendor varchar(200),assetId varchar(100), assetSeq int(100), pageId varchar(100), pageSeq int(100),dPageType varchar(200),mediaType varchar(200),assetSerialId varchar(200), isEpub int(100) default 0, requestCount int(100) default 0, FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
                        // title must contain "JALTETIX/"; otherwise indexing [1] of the split result
                        // throws.
                        Cursor cursor = db.query("DPage", new String[]{"userId"}, "userId=? and vendor=? and assetId=? and pageId=? and dPageType=?", new String[]{this.host.asset.getUserId(), this.host.asset.getVendor(), this.host.asset.getId(), title.split("JALTETIX/")[1], mediaType}, (String) null, (String) null, (String) null);
                        // Any matching row means the media is not ready. A short centered toast is
                        // shown and the tap is consumed before any navigation or playback starts.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                        } else {
                            cursor.close();
                            Toast toast = Toast.makeText(this.host, R.string.reader_ncx_page_all_media_unready, 0);
                            toast.setGravity(17, 0, 0);
                            toast.show();
                            return true;
                        }
                    }

                    int pageIndex;
                    if (pageId.contains(com.bumptech.glide.e_2.c(135, "nehmn")) || pageId.contains(com.bumptech.glide.e_2.c(3, "btujnkh~bcc!\u007ftw"))) {
                        // Looks up the last path segment of the link target in the OPF navigation
                        // list. If it is not found (-1), the code falls through to the audio
                        // checks instead of navigating.
                        pageIndex = this.host.asset.getOpf().navItems.indexOf(title.substring(title.lastIndexOf("/") + 1));
                        if (pageIndex != -1) {
                            this.host.goToPage(pageIndex);
                            return true;
                        }
                    }

                    if (pageId.contains(com.bumptech.glide.e_2.c(3, "bqaoh"))) {
                        // Only one audio panel plays at a time. Both panels are stopped, the left
                        // one is shown and the right one hidden, and then the playlist entry whose
                        // path equals the link target starts playing.
                        this.host.leftPanelController.isInitialized = true;
                        this.host.leftPanelController.stopPlayback();
                        this.host.leftPanelController.showPlayer();
                        this.host.rightPanelController.stopPlayback();
                        this.host.rightPanelController.hidePlayer();
                        ReaderAudioPlayer player = this.host.leftPanelController;
                        player.listWrap.setVisibility(INVISIBLE);
                        player.rootLayout.setVisibility(INVISIBLE);

                        for(int i = 0; i < player.playlist.size(); ++i) {
                            if (((PageInfo)player.playlist.get(i)).path.equals(title)) {
                                player.playIndex(i);
                                break;
                            }
                        }

                        // Two PlayerRunnable steps are posted on the player's UI handler, with
                        // flag 5 at 500 ms and flag 0 at 850 ms after playback starts.
                        Handler handler = player.uiHandler;
                        handler.postDelayed(new PlayerRunnable(player, 5), 500L);
                        handler.postDelayed(new PlayerRunnable(player, 0), 850L);
                    } else if (pageId.contains(com.bumptech.glide.e_2.c(-18, "8&44="))) {
                        this.host.rightPanelController.stopPlayback();
                        this.host.rightPanelController.showPlayer();
                        this.host.leftPanelController.stopPlayback();
                        this.host.leftPanelController.hidePlayer();
                        ReaderAudioPlayer player = this.host.rightPanelController;

                        // The right panel takes the same path as the left one, but without the
                        // hidden list and without the delayed handler steps.
                        for (pageIndex = 0; pageIndex < player.playlist.size(); ++pageIndex) {
                            if (((PageInfo)player.playlist.get(pageIndex)).path.equals(title)) {
                                player.playIndex(pageIndex);
                                break;
                            }
                        }
                    } else if (com.bumptech.glide.e_2.c(12, "m}~cyrsg}zx8`4oip").equals(pageId)) {
                        Intent intent = new Intent(com.bumptech.glide.e_2.c(3, "bjatham$bbykad?sp`|yy6OS^K"));
                        intent.setData(Uri.parse(title));
                        this.host.startActivity(intent);
                    }

                    // Every link hit consumes the tap, even when no branch above matched its page
                    // id.
                    return true;
                }
            }

            // In scale mode every remaining tap toggles the toolbars. Otherwise the view is split
            // into fifths with integer arithmetic: for a width of 1000, x above 800 goes to the
            // next page, x below 200 to the previous page, and anything in between toggles the
            // toolbars.
            if (this.scaleMode) {
                this.host.toggleToolBars();
                return true;
            } else if (motionEvent.getX() > (float)(this.getWidth() / 5 * 4)) {
                ViewPager pager = this.host.pager;
                if (pager != null) {
                    int nextPage = pager.getCurrentItem() + 1;
                    this.host.pager.setCurrentItem(nextPage, false);
                }

                return true;
            } else if (!(motionEvent.getX() < (float)(this.getWidth() / 5))) {
                this.host.toggleToolBars();
                return true;
            } else {
                ViewPager pager = this.host.pager;
                if (pager != null) {
                    int previousPage = pager.getCurrentItem() - 1;
                    this.host.pager.setCurrentItem(previousPage, false);
                }

                return true;
            }
        }
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The crop and zoom matrices are added to the image matrix only while the page and its overlay
     * are drawn. Afterwards the inverse of each is added, so the stored image matrix does not
     * compound on the next frame. Pen marks, stickers and media areas are drawn after that
     * restore.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor(com.bumptech.glide.d_2.k(-18, "mw`ibkd")));
        RectF tRect;
        if (this.clipBounds != null) {
            tRect = this.clipBoundsTemp;
            tRect.set(0.0F, 0.0F, 0.0F, 0.0F);
            // clipBounds is mapped through cropStatusMatrix, so the clip follows the zoom and pan
            // while a crop is active.
            this.cropStatusMatrix.mapRect(tRect, this.clipBounds);
            canvas.clipRect(tRect);
        }

        if (this.cropEnabled) {
            this.getImageMatrix().postConcat(this.cropMatrix);
        }

        this.getImageMatrix().postConcat(this.zoomMatrix);
        canvas.drawColor(Color.parseColor(com.bumptech.glide.d_2.k(53, "6.' )\"+")));
        super.onDraw(canvas);
        if (this.partialRender != null && this.bigPageMode) {
            tRect = this.imageBounds;
            tRect.set(0.0F, 0.0F, (float)this.getDrawable().getIntrinsicWidth(), (float)this.getDrawable().getIntrinsicHeight());
            this.getImageMatrix().mapRect(tRect);
            // The overlay bitmap is drawn at partialRender.scale times the page's intrinsic
            // resolution. Scaling by 1/scale and shifting by pivot * scale puts bitmap pixel (u,
            // v) at intrinsic point (pivot + u/scale). For example, with scale 2 and pivot (250,
            // 100), pixel (100, 0) lands at (300, 100) before the zoomed image matrix is applied.
            Matrix overlayMatrix = new Matrix(this.getImageMatrix());
            PageRenderState partial = this.partialRender;
            float scaleFactor = 1.0F / partial.scale;
            overlayMatrix.preScale(scaleFactor, scaleFactor, 0.0F, 0.0F);
            PageRenderState sRender = this.partialRender;
            overlayMatrix.preTranslate(sRender.pivotX * sRender.scale, sRender.pivotY * sRender.scale);
            canvas.drawBitmap(this.partialRender.bitmap, overlayMatrix, null);
        }

        // The inverses are added in the reverse order of the forward step (zoom first, then crop),
        // which restores the matrix that the ImageView had before this frame.
        Matrix inverseZoom = this.invZoomMatrix;
        inverseZoom.reset();
        this.zoomMatrix.invert(inverseZoom);
        this.getImageMatrix().postConcat(inverseZoom);
        if (this.cropEnabled) {
            Matrix inverseCrop = this.invCropMatrix;
            inverseCrop.reset();
            this.cropMatrix.invert(inverseCrop);
            this.getImageMatrix().postConcat(inverseCrop);
        }

        if (this.bigPageMode && this.lightPenController != null) {
            this.lightPenController.drawMarks(canvas, this);
        }

        if (this.bigPageMode && this.memoController != null) {
            this.memoController.drawStickers(canvas, this);
        }

        if (this.bigPageMode && this.mediaAreaController != null) {
            this.mediaAreaController.draw(canvas, this, this.mediaFlags);
        }

    }

    /**
     * Velocity is divided by densityDpi so the threshold behaves the same across screens. For
     * example, -3500 px/s at 420 dpi gives -8.33, which is past -8, so a leftward fling turns to
     * the next page, but only if atRightEdge was already set.
     */
    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        float velocity = velocityX / (float)this.host.getResources().getDisplayMetrics().densityDpi;
        if (this.scaleMode && !this.editMode) {
            if (velocity < -8.0F && this.atRightEdge) {
                this.zoomOutAt(300.0F, 100.0F);
                ViewPager pager = this.host.pager;
                if (pager != null) {
                    int nextPage = pager.getCurrentItem() + 1;
                    this.host.pager.setCurrentItem(nextPage, false);
                }

                return true;
            } else if (velocity > 8.0F && this.atLeftEdge) {
                this.zoomOutAt(0.0F, 100.0F);
                ViewPager pager = this.host.pager;
                if (pager != null) {
                    int previousPage = pager.getCurrentItem() - 1;
                    this.host.pager.setCurrentItem(previousPage, false);
                }

                return true;
            } else {
                // A fling that does not turn the page records whether the page now touches a side,
                // so a second fling in the same direction can turn it.
                RectF pageRect = this.getCurrentRect();
                this.atLeftEdge = pageRect.left == 0.0F;
                this.atRightEdge = pageRect.right == (float)this.getWidth();

                if (this.scaleMode) {
                    // The fling glides 30% of its velocity, clamped by computeCenteringOffset. Two
                    // integer animators run from 0 to that offset over 500 ms, with axis 0 for x
                    // and axis 1 for y.
                    float[] adjustPos = this.computeCenteringOffset(velocityX * 0.3F, velocityY * 0.3F);
                    AnimatorSet animSet = new AnimatorSet();
                    ArrayList<Animator> animators = new ArrayList<>();
                    ValueAnimator animX = ValueAnimator.ofInt(new int[]{0, (int)adjustPos[0]});
                    animX.addUpdateListener(new PageScrollAnimator(this, 0));
                    animators.add(animX);
                    animX = ValueAnimator.ofInt(new int[]{0, (int)adjustPos[1]});
                    animX.addUpdateListener(new PageScrollAnimator(this, 1));
                    animators.add(animX);
                    animSet.playTogether(animators);
                    animSet.setInterpolator(new LinearOutSlowInInterpolator());
                    animSet.setDuration(500L);
                    animSet.addListener(new AnimatorEndListener(this, 6));
                    animSet.start();
                }

                // Returning false lets ACTION_UP reach onTouch, which clears an edge flag unless
                // the page still touches that side.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Pinch zoom is refused while the freeEndLayout panel is visible or outside big-page mode.
     * Edit mode is paused for the pinch by resetting the pen, and resumeEditMode is set so
     * onScaleEnd can restore it.
     */
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        View panel = this.host.freeEndLayout;
        boolean drawing = panel != null && panel.getVisibility() == VISIBLE;

        if (drawing) {
            return false;
        } else if (!this.bigPageMode) {
            return false;
        } else {
            if (this.editMode) {
                this.lightPenController.reset();
                this.editMode = false;
                this.resumeEditMode = true;
            }

            this.scaleMode = true;
            PdfViewPager pager = this.host.pager;
            if (pager != null) {
                pager.setCanScroll(false);
            }

            return true;
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Caps the result at maxScale. For example, zoomScale 2.5 with a factor of 1.5 would give
        // 3.75, so 3.0 / 2.5 = 1.2 is applied instead and the scale ends at exactly 3.0. There is
        // no lower bound here; onScaleEnd handles zooming too far out.
        float scaleToApply = this.zoomScale * scaleGestureDetector.getScaleFactor();
        if (scaleToApply > this.maxScale) {
            scaleToApply = this.maxScale / this.zoomScale;
        } else {
            scaleToApply = scaleGestureDetector.getScaleFactor();
        }

        this.zoomScale *= scaleToApply;
        this.zoomMatrix.postScale(scaleToApply, scaleToApply, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        if (this.cropStatusMatrix != null) {
            this.cropStatusMatrix.postScale(scaleToApply, scaleToApply, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        }

        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (this.resumeEditMode) {
            this.resumeEditMode = false;
            this.editMode = true;
        }

        // Zooming out below fitScale snaps back to the fitted state. A cropped page gets a new
        // partial render, while an uncropped one just drops its overlay. The pager may scroll
        // again only outside edit mode.
        if (this.zoomScale < this.fitScale) {
            this.resetToFit();
            if (!this.cropEnabled) {
                this.partialRender = null;
            } else {
                this.startPartialRender();
            }

            boolean scrollable = !this.editMode;
            PdfViewPager pager = this.host.pager;
            if (pager != null) {
                pager.setCanScroll(scrollable);
            }
        }

        this.invalidate();
    }

    /**
     * The scale detector sees every event first. If the gesture detector consumes an event, manual
     * handling is skipped. Action codes follow MotionEvent: 0 down, 1 up, 2 move, 5 and 6 pointer
     * down and up for the first pointer, and 261 pointer down for the second pointer.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.scaleDetector.onTouchEvent(motionEvent);
        if (this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        } else {
            if (this.editMode) {
                // In edit mode the pen controller gets every event. Stickers are grabbed on down,
                // dragged on move and saved on up, and the toolbar buttons are hidden during a
                // selection gesture.
                this.lightPenController.onTouch(view, motionEvent);
                switch (motionEvent.getAction()) {
                    case 0:
                        this.touchDownX = motionEvent.getX();
                        this.touchDownY = motionEvent.getY();
                        AnnotationToolbar paintController = this.host.paintController;
                        if (paintController.selectMode) {
                            paintController.highlightButton.setVisibility(GONE);
                            paintController.penButton.setVisibility(GONE);
                            paintController.panel.setVisibility(GONE);
                        }

                        // A sticker can only be grabbed when sticker drawing is off. Otherwise
                        // pendingAnnotation stays null and move and up leave stickers unchanged.
                        if (!this.memoController.isDrawingEnabled()) {
                            this.pendingAnnotation = this.memoController.onTouch(this, motionEvent);
                        }
                        break;
                    case 1:
                        if (this.pendingAnnotation != null) {
                            this.memoController.updateSticker(this.pendingAnnotation);
                        }

                        this.pendingAnnotation = null;
                        AnnotationToolbar paintController2 = this.host.paintController;
                        if (paintController2.selectMode) {
                            paintController2.highlightButton.setVisibility(VISIBLE);
                            paintController2.penButton.setVisibility(VISIBLE);
                            paintController2.panel.setVisibility(VISIBLE);
                            paintController2.updateUndoRedoIcons();
                        }

                        // Calling refreshPartialRender on release renders the visible area only
                        // after a gesture ends, not on each move.
                        this.refreshPartialRender();
                        break;
                    case 2:
                        if (this.pendingAnnotation != null) {
                            this.memoController.dragSticker(this, motionEvent, this.pendingAnnotation);
                        }
                }
            } else {
                float deltaX;
                float deltaY;
                switch (motionEvent.getAction()) {
                    case 0:
                        this.doubleTapActive = false;
                        this.touchDownX = motionEvent.getX();
                        this.touchDownY = motionEvent.getY();
                        break;
                    case 1:
                        if (this.getDrawable() != null) {
                            RectF pageRect = this.getCurrentRect();
                            if (pageRect.left != 0.0F || !this.atLeftEdge) {
                                this.atLeftEdge = false;
                            }

                            if (pageRect.right != (float)this.getWidth() || !this.atRightEdge) {
                                this.atRightEdge = false;
                            }

                            this.refreshPartialRender();
                        }
                        break;
                    case 2:
                        deltaX = motionEvent.getX() - this.touchDownX;
                        deltaY = motionEvent.getY() - this.touchDownY;
                        if (this.scaleMode) {
                            // A move pans by the delta from the last point, clamped by
                            // computeCenteringOffset. The anchor then moves forward by the raw,
                            // unclamped delta, so dragging past an edge does not build up a
                            // backlog. needsReload marks that the visible area changed.
                            float[] npos = this.computeCenteringOffset(deltaX, deltaY);
                            this.zoomMatrix.postTranslate(npos[0], npos[1]);
                            if (this.cropStatusMatrix != null) {
                                this.cropStatusMatrix.postTranslate(npos[0], npos[1]);
                            }
                            this.needsReload = true;
                        }

                        this.touchDownX += deltaX;
                        this.touchDownY += deltaY;
                        break;
                    case 5:
                        this.touchDownX = motionEvent.getX();
                        this.touchDownY = motionEvent.getY();
                        break;
                    case 6:
                        // Action 6 means the first pointer lifted, so the anchor moves to pointer
                        // index 1 to keep the pan from jumping.
                        this.touchDownX = motionEvent.getX(1);
                        this.touchDownY = motionEvent.getY(1);
                        break;
                    case 261:
                        this.touchDownX = motionEvent.getX();
                        this.touchDownY = motionEvent.getY();
                        break;
                }

                this.invalidate();
            }

            return true;
        }
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Returns the page's current on-screen rectangle and requires a drawable. The drawable is
     * fitted into the view, and in crop mode it is also mapped through fitMatrix and clamped to
     * the view bounds, with the result stored in cropRect. Finally it goes through
     * cropStatusMatrix in crop mode or zoomMatrix otherwise.
     */
    private RectF getCurrentRect() {
        if (this.cropEnabled) {
            this.cropRect = EpubUtils.centerAndFitRect(
                    new RectF(
                            0.0F,
                            0.0F,
                            (float)this.getDrawable().getIntrinsicWidth(),
                            (float)this.getDrawable().getIntrinsicHeight()
                    ),
                    new RectF(
                            0.0F,
                            0.0F,
                            (float)this.getWidth(),
                            (float)this.getHeight()
                    )
            );
            this.fitMatrix.mapRect(this.cropRect, this.cropRect);
            if (this.cropRect.left < 0.0F) {
                this.cropRect.left = 0.0F;
            }

            if (this.cropRect.top < 0.0F) {
                this.cropRect.top = 0.0F;
            }

            if (this.cropRect.right > (float)this.getWidth()) {
                this.cropRect.right = (float)this.getWidth();
            }

            if (this.cropRect.bottom > (float)this.getHeight()) {
                this.cropRect.bottom = (float)this.getHeight();
            }
        }

        RectF rect;
        if (this.cropEnabled) {
            rect = new RectF(this.cropRect);
        } else {
            rect = EpubUtils.centerAndFitRect(
                    new RectF(
                            0.0F,
                            0.0F,
                            (float)this.getDrawable().getIntrinsicWidth(),
                            (float)this.getDrawable().getIntrinsicHeight()
                    ),
                    new RectF(
                            0.0F,
                            0.0F,
                            (float)this.getWidth(),
                            (float)this.getHeight()
                    )
            );
        }

        Matrix matrix = new Matrix();
        if (this.cropEnabled) {
            matrix.postConcat(this.cropStatusMatrix);
        } else {
            matrix.postConcat(this.zoomMatrix);
        }

        matrix.mapRect(rect, rect);
        return rect;
    }

    // Limits a pan so the page keeps covering the view, or centers it on an axis where it is smaller than the view
    public final float[] computeCenteringOffset(float deltaX, float deltaY) {
        // If zoomScale is above maxScale, the deltas are returned unchanged.
        float offsetX = deltaX;
        float offsetY = deltaY;
        RectF rect = this.getCurrentRect();
        if (this.zoomScale <= this.maxScale) {
            if (rect.width() > (float)this.getWidth()) {
                // With a view width of 1000 and a page spanning -50 to 1450, a delta of +80 would
                // push the left edge to 30, so the offset becomes 50 and the page stops flush at
                // 0. The right-side check runs afterwards and wins if both sides would open a gap.
                if (rect.left + deltaX > 0.0F) {
                    offsetX = -rect.left;
                } else {
                    offsetX = deltaX;
                }

                if (rect.right + deltaX < (float)this.getWidth()) {
                    offsetX = (float)this.getWidth() - rect.right;
                }
            } else {
                // A page narrower than the view is centered on that axis whatever the delta is.
                // For example, a centerX of 450 in a view 1000 wide gives an offset of 50.
                offsetX = (float)(this.getWidth() / 2) - rect.centerX();
            }

            if (rect.height() > (float)this.getHeight()) {
                if (rect.top + deltaY > 0.0F) {
                    offsetY = -rect.top;
                } else {
                    offsetY = deltaY;
                }

                if (rect.bottom + deltaY < (float)this.getHeight()) {
                    offsetY = (float)this.getHeight() - rect.bottom;
                }
            } else {
                offsetY = (float)(this.getHeight() / 2) - rect.centerY();
            }
        }

        return new float[]{offsetX, offsetY};
    }

    /**
     * Only right-to-left hosts with a drawable get partial renders. Earlier tasks are cancelled
     * first, so only the newest task for the current visible rectangle stays in partialTasks.
     */
    public void startPartialRender() {
        if (this.host.isRightToLeft() && this.getDrawable() != null) {
            this.cancelPartialTasks();
            PageRenderState state = this.getImageVisibleRect();
            PageRenderState[] states = new PageRenderState[]{state};
            AsyncTask task = new PageRenderTask(this);
            this.partialTasks.add(task);
            task.execute(states);
        }

    }

    /**
     * Each task is cancelled with interruption allowed, and the list is then emptied so finished
     * and cancelled tasks are not kept.
     */
    public final void cancelPartialTasks() {
        if (this.partialTasks != null) {
            ArrayList tasks = this.partialTasks;
            Iterator iterator = tasks.iterator();

            while(iterator.hasNext()) {
                PageRenderTask task = (PageRenderTask)iterator.next();
                task.cancel(true);
            }

            this.partialTasks.clear();
        }
    }

    /**
     * Clears needsReload before starting, so only the first release after a pan move starts a
     * render.
     */
    public final void refreshPartialRender() {
        if (this.host.isRightToLeft() && this.needsReload) {
            this.needsReload = false;
            this.startPartialRender();
        }
    }

    /**
     * Returns to the fitted scale, turns paging back on and installs new identity matrices. Any
     * reference previously obtained from getStatusMatrixAfterCrop keeps the old object.
     */
    public final void resetToFit() {
        this.zoomScale = this.fitScale;
        this.scaleMode = false;
        PdfViewPager pager = this.host.pager;
        if (pager != null) {
            pager.setCanScroll(true);
        }

        this.cropStatusMatrix = new Matrix();
        this.zoomMatrix = new Matrix();
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public int getPosition() {
        return this.position;
    }

    public float getScale() {
        return this.zoomScale;
    }

    /**
     * Requires lightPenController to be set, because the pen's undo history is cleared each time
     * the mode changes.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        this.lightPenController.clearUndo();
    }

    public void setPageNumber(int page) {
        this.pageNumber = page;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public List<PageRenderTask> getPartialPDFTaskList() {
        return this.partialTasks;
    }

    /**
     * Converts the on-screen part of the page into intrinsic drawable coordinates. For example, an
     * intrinsic size of 1000x1400 shown at (-500,-200)-(1500,2600) in a 1000x1800 view has crops
     * of 500, 500, 200 and 800. That gives ratios of 0.5 and 0.643 and a visible rectangle at
     * (250,100) of size 500x900.
     */
    public PageRenderState getImageVisibleRect() {
        RectF imageRect = new RectF(0.0F, 0.0F, (float)this.getDrawable().getIntrinsicWidth(), (float)this.getDrawable().getIntrinsicHeight());
        Matrix transform = new Matrix(this.getImageMatrix());
        if (this.cropEnabled) {
            transform.postConcat(this.cropMatrix);
        }

        transform.postConcat(this.zoomMatrix);
        transform.mapRect(imageRect);
        // An edge that lies inside the view contributes no crop, so a page smaller than the view
        // on an axis keeps a ratio of 1 there.
        float leftCrop = imageRect.left > 0.0F ? 0.0F : -imageRect.left;
        float rightCrop = imageRect.right > (float)this.getWidth() ? imageRect.right - (float)this.getWidth() : 0.0F;
        float topCrop = imageRect.top > 0.0F ? 0.0F : -imageRect.top;
        float bottomCrop = imageRect.bottom > (float)this.getHeight() ? imageRect.bottom - (float)this.getHeight() : 0.0F;
        float widthRatio = (imageRect.width() - leftCrop - rightCrop) / imageRect.width();
        float heightRatio = (imageRect.height() - topCrop - bottomCrop) / imageRect.height();
        float scaleX = (float)this.getDrawable().getIntrinsicWidth() / imageRect.width();
        float scaleY = (float)this.getDrawable().getIntrinsicHeight() / imageRect.height();
        RectF visibleRect = new RectF(
                leftCrop * scaleX,
                topCrop * scaleY,
                leftCrop * scaleX + (float)this.getDrawable().getIntrinsicWidth() * widthRatio,
                topCrop * scaleY + (float)this.getDrawable().getIntrinsicHeight() * heightRatio
        );
        // The pivot and the origin both take the visible top-left corner, and scale takes the
        // current zoom, which onDraw later uses to place the overlay bitmap.
        PageRenderState renderState = new PageRenderState();
        renderState.pivotX = visibleRect.left;
        renderState.pivotY = visibleRect.top;
        renderState.x = visibleRect.left;
        renderState.y = visibleRect.top;
        renderState.scale = this.zoomScale;
        renderState.width = visibleRect.width();
        renderState.height = visibleRect.height();
        return renderState;
    }

    public void setSetBigPage(boolean set) {
        this.bigPageMode = set;
    }

    /**
     * A copy is returned, so callers cannot change the live crop matrix. This requires that
     * enterCropMode has already run.
     */
    public Matrix getCropMatrix() {
        return new Matrix(this.cropMatrix);
    }

    /**
     * Unlike the other matrix getters, this returns the live object, which is null before
     * enterCropMode and is replaced by each reset.
     */
    public Matrix getStatusMatrixAfterCrop() {
        return this.cropStatusMatrix;
    }

    /**
     * A copy is returned, so changes made by the caller do not affect zooming or drawing.
     */
    public Matrix getStatusMatrixForAll() {
        return new Matrix(this.zoomMatrix);
    }

    public StickerHandler getMemoController() {
        return this.memoController;
    }

    public PenTool getLightPenController() {
        return this.lightPenController;
    }
}
