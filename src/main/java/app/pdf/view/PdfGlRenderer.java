/*
 * Renderer for PdfGlView, run on the GLSurfaceView render thread. Surface creation sets on-demand
 * rendering and prepares a Looper once. Surface changes record the size on the view, set a
 * pixel-space orthographic projection with blending and texturing, disable depth and the other
 * tests, derive the clear colour from view.backgroundColor and publish the GL handle to view.gl.
 * Each frame clears the surface.
 */
package app.pdf.view;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class PdfGlRenderer implements GLSurfaceView.Renderer {
    public final PdfGlView view;
    /**
     * Guards Looper.prepare, which throws if called a second time on the same thread, as happens
     * when the surface is recreated.
     */
    public boolean initialized;

    public PdfGlRenderer(PdfGlView view) {
        this.view = view;
        initialized = false;
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        view.getClass();
        gl10.glClear(16384);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The size is stored on the view before it is used for the viewport and projection.
        view.viewWidth = width;
        view.viewHeight = height;
        gl10.glViewport(0, 0, view.viewWidth, view.viewHeight);
        gl10.glMatrixMode(5889);
        gl10.glLoadIdentity();
        // Maps x 0..width left to right and y 0..height top to bottom, so coordinates are pixels
        // with the origin at the top-left.
        gl10.glOrthof(0.0f, view.viewWidth, view.viewHeight, 0.0f, 1.0f, -1.0f);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glEnableClientState(32884);
        gl10.glEnableClientState(32888);
        gl10.glEnable(3042);
        gl10.glBlendFunc(770, 771);
        gl10.glDisable(GL10.GL_ALPHA_TEST);
        gl10.glDisable(GL10.GL_STENCIL_TEST);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glDisable(GL10.GL_CULL_FACE);
        gl10.glDepthMask(false);
        // Unpacks ARGB into RGBA floats; for the view's 0xFFC0C0C0 each of R, G and B is 0xC0/255
        // ≈ 0.753 and alpha is 1.0.
        gl10.glClearColor(((view.backgroundColor >> 16) & 0xFF) / 255.0f, ((view.backgroundColor >> 8) & 0xFF) / 255.0f, (view.backgroundColor & 0xFF) / 255.0f, ((view.backgroundColor >> 24) & 0xFF) / 255.0f);
        // view.gl becomes non-null only here, so PdfViewTask's null checks skip GL work until the
        // first surface change.
        view.gl = gl10;
        view.getClass();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // From here on, frames are drawn only when a render is requested, not continuously.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (!initialized) {
            Looper.prepare();
            initialized = true;
        }
        gl10.glEnable(3042);
        gl10.glBlendFunc(770, 771);
        view.getClass();
    }
}
