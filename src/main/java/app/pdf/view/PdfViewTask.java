/*
 * Runnable that PdfGlView queues on the GL thread, choosing its work by taskType. Type 3 is queued
 * on surface creation and type 4 on surface destruction, reaching the default branch. Both check
 * view.gl before touching the view, because gl stays null until the renderer's first surface
 * change.
 */
package app.pdf.view;

import javax.microedition.khronos.opengles.GL10;

public final class PdfViewTask implements Runnable {
    public final PdfGlView view;
    public final int taskType;

    public PdfViewTask(PdfGlView view, int taskType) {
        this.taskType = taskType;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                view.getClass();
                throw null;
            case 1:
                view.getClass();
                throw null;
            case 2:
                view.getClass();
                GL10 gl10 = view.gl;
                throw null;
            case 3:
                if (view.gl != null) {
                    view.getClass();
                }
                return;
            default:
                if (view.gl != null) {
                    view.getClass();
                }
                return;
        }
    }
}
