/*
 * Declares the operations a page view uses for sticker annotations: starting one from a touch,
 * dragging it, hit-testing, drawing onto a canvas with a PageZoomView, updating, committing,
 * removing or clearing stickers, and switching drawing mode and color index.
 */
package app.reader.note;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import model.Annotation;
import app.pdf.viewer.PageZoomView;

public interface StickerHandler {
    void clearAll();

    void commitSticker(Annotation sticker);

    void dragSticker(View view, MotionEvent motionEvent, Annotation sticker);

    void drawStickers(Canvas canvas, PageZoomView pageZoomView);

    boolean isDrawingEnabled();

    void onSizeChanged(int w, int h);

    Annotation onTouch(View view, MotionEvent event);

    void removeSticker(Annotation sticker);

    void setColorIndex(int index);

    void setDrawingEnabled(boolean enabled);

    Annotation startSticker(View view, MotionEvent motionEvent);

    void updateSticker(Annotation sticker);
}
