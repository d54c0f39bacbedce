/*
 * Draws a byte waveform as vertical bars, optionally as a small round badge. Callers set the
 * public waveform field and trigger a redraw. onDraw renders into an offscreen layer, so that in
 * mini mode a circle drawn with DST_IN can cut away everything outside it. setMini changes the bar
 * stride, height scale and inset used by the bar loop, and it reads the public fullSize and
 * currentSize fields, so those should be set before switching.
 */
package com.ralrelix.assetreader.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.d_2;
import com.ralrelix.assetreader.R;

public class VisualizerView extends View {
    private final Rect clipRect = new Rect();
    private final Paint paint = new Paint();

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view.
     */
    public final Handler handler;

    // 0: single channel, 1: bar chart, 2: line chart
    private final int drawMode = 1;
    private boolean mini = false;
    /**
     * barStep is the index stride between bars, barScale multiplies bar height, and barOffset
     * shifts bars right and up.
     */
    private int barStep = 18;
    private int barScale = 2;
    private int barOffset = 0;
    public boolean animate = true;
    private final int miniMargin;

    private float[] linePoints;

    public int fullSize;
    public int currentSize;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3.0F);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(d_2.k(1911, "")));
        miniMargin = context.getResources().getDimensionPixelSize(R.dimen.reader_audio_visualizer_view_margin);
        handler = new Handler();
    }

    public void setMini(boolean mini) {
        this.mini = mini;
        if (mini) {
            barStep = 144;
            barOffset = miniMargin;
            // In mini mode barScale becomes 3 only below half size; otherwise it keeps whatever
            // value it had before.
            if (currentSize < fullSize / 2) {
                barScale = 3;
            }
        } else {
            barStep = 18;
            barScale = 2;
            barOffset = 0;
        }
    }

    // draw animation frame
    public byte[] waveform = null;


    @Override
    protected void onDraw(Canvas canvas) {
        // A separate layer lets the DST_IN mask remove pixels of this view only, not what is
        // already drawn behind it.
        final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                null, Canvas.ALL_SAVE_FLAG);

        if (mini) {
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            final float radius = Math.min(centerX, centerY);
            final Path path = new Path();
            final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            // In mini mode a filled circle is painted first as the badge background.
            eraserPaint.setColor(Color.parseColor(d_2.k(139, "")));
            canvas.drawPath(path, eraserPaint);
        }

        super.onDraw(canvas);
        // With no data, only the mask is applied and the method returns early.
        if (waveform == null) {
            drawMiniMask(canvas);
            return;
        }

        clipRect.set(0, 0, getWidth(), getHeight());

        if (mini) {
            clipRect.set(miniMargin, 0, getWidth() - miniMargin, getHeight());
        }

        switch (drawMode) {
            case 1: // bar chart
                for (int i = 0; i < waveform.length - 1; i += barStep) {
                    float xStart = clipRect.width() * i / (waveform.length - 1);
                    // Values pass through (byte)(v+128) in integer arithmetic. With height 200 and
                    // scale 2, v=-64 gives 64, so 200*64/128*2=200 and the bar reaches the top.
                    // v=-128 gives 0, which makes a zero-height bar.
                    float yStart = clipRect.height() - clipRect.height() * (byte) (waveform[i + 1] + 128) / 128 * barScale;
                    float xEnd = xStart + 7;
                    float yEnd = (float) clipRect.height();
                    xStart += barOffset;
                    xEnd += barOffset;
                    yStart -= barOffset;
                    // This clamp uses miniMargin in both modes, keeping tall bars below the top
                    // inset.
                    if (yStart < miniMargin) {
                        yStart = miniMargin;
                    }
                    yEnd -= barOffset;
                    canvas.drawRect(xStart, yStart, xEnd, yEnd, paint);
                }

                break;
            case 0: // single channel
                for (int i = 0; i < waveform.length - 1; i++) {
                    // Uses the full view width and 1 px bars, unlike the bar mode, which uses the
                    // clip width and 7 px bars.
                    final float x1 = getWidth() * i / (waveform.length - 1);
                    final float x2 = x1 + 1;
                    canvas.drawRect(x1, clipRect.height() - clipRect.height() * (byte) (waveform[i + 1] + 128) / 128, x2, clipRect.height(), paint);
                }
                break;
            case 2: // line chart
                // The point buffer is kept between frames and is regrown only when the waveform
                // gets longer; each segment takes four floats.
                if (linePoints == null || linePoints.length < waveform.length * 4) {
                    linePoints = new float[waveform.length * 4];
                }

                for (int i = 0; i < waveform.length - 1; i++) {
                    linePoints[i * 4] = clipRect.width() * i / (waveform.length - 1);
                    linePoints[i * 4 + 1] = clipRect.height() / 2 + ((byte) (waveform[i] + 128)) * 128 / (clipRect.height() / 2);
                    linePoints[i * 4 + 2] = clipRect.width() * (i + 1) / (waveform.length - 1);
                    linePoints[i * 4 + 3] = clipRect.height() / 2 + ((byte) (waveform[i + 1] + 128)) * 128 / (clipRect.height() / 2);
                }

                canvas.drawLines(linePoints, paint);

                break;
        }

        drawMiniMask(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * DST_IN keeps existing layer pixels only where the circle is drawn, trimming the mini view to
     * a disc; outside mini mode this does nothing.
     */
    private void drawMiniMask(Canvas canvas) {
        if (mini) {
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            final float radius = Math.min(centerX, centerY);
            final Path path = new Path();
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            eraserPaint.clearShadowLayer();
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, eraserPaint);
        }
    }

}
