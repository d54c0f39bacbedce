/*
 * Mutable holder for one page region, its scale and pivot, and the bitmap rendered for it.
 */
package app.pdf.viewer;

import android.graphics.Bitmap;

public final class PageRenderState {
    public float scale = 1f;
    public float x, y, width, height;
    public float pivotX, pivotY;
    public Bitmap bitmap;

    public PageRenderState() {
    }
}
