/*
 * GLSurfaceView for PDF rendering with a translucent RGBA8888 surface, a fixed DEFAULT_MODE, an
 * opaque grey background and fling turned off. The constructor configures EGL and the surface
 * format, then installs PdfGlRenderer. Surface creation and destruction each queue a PdfViewTask
 * onto the GL thread before calling super. onTouchEvent returns false, so the view does not
 * consume touches itself.
 */
package app.pdf.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import annotation.AnnotationMenu;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class PdfGlView extends GLSurfaceView {

    public static final int DEFAULT_MODE = 0;


    public final int mode;

    /**
     * Packed ARGB; the renderer turns it into the GL clear colour.
     */
    public final int backgroundColor;
    public final boolean flingEnabled;
    public int viewWidth;
    public int viewHeight;

    public Ink ink;
    public Page page;

    public GL10 gl;

    public void setReadOnly(boolean readOnly) {
    }

    public PdfGlView(Context context) {
        super(context);
        mode = DEFAULT_MODE;
        // Alpha 0xFF makes the background opaque, with R, G and B each 0xC0.
        backgroundColor = 0xFFC0C0C0;
        flingEnabled = false;
        new PdfViewTask(this, 0);
        new PdfVertexTask(this, 0);
        new PdfVertexTask(this, 1);
        new PdfViewTask(this, 1);
        new PdfVertexTask(this, 2);
        new PdfViewTask(this, 2);
        new ActivityManager.MemoryInfo();
        new Paint();
        new Vector();
        new GestureDetector(context, new PdfGestureHandler(this));
        // 8 bits for each of RGBA with no depth or stencil buffer; GLSurfaceView requires this
        // call before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // TRANSLUCENT matches the 8-bit alpha channel chosen above, letting the surface blend with
        // views beneath it.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(new PdfGlRenderer(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setAnnotMenu(AnnotationMenu menu) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        d_2.k(-17, "");
        d_2.k(6, "");
        // Task type 3 runs on the GL thread and only touches the view when gl has already been set
        // by the renderer.
        queueEvent(new PdfViewTask(this, 3));
        super.surfaceCreated(surfaceHolder);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        e_2.c(3, "");
        e_2.c(155, "");
        // Task type 4 falls to PdfViewTask's default branch, which also checks gl before use.
        queueEvent(new PdfViewTask(this, 4));
        super.surfaceDestroyed(surfaceHolder);
    }
}
