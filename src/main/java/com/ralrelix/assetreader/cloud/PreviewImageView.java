/*
 * Image view that draws its image and then lets an optional PenTool paint an overlay onto the same
 * canvas.
 */
package com.ralrelix.assetreader.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.pen.PenTool;

@SuppressLint("AppCompatCustomView")
public class PreviewImageView extends ImageView {

    private PenTool lightPenController;

    public PreviewImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no controller set, this draws as a plain ImageView; the setter doesn't invalidate,
        // so a new controller shows from the next redraw.
        if (lightPenController != null) {
            lightPenController.drawOverlay(canvas, this);
        }
    }

    public void setLightPenController(PenTool lightPenController) {
        this.lightPenController = lightPenController;
    }
}
