package app.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import pen.PenMode;

/**
 * A toolbar icon: either a bitmap tinted with tintColor (0 leaves it as drawn), or, without a
 * bitmap, the pen stroke sample: path for a curve pen, a straight line over the same ends
 * otherwise, drawn with paint.
 */
public final class ToolDrawable extends Drawable {
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public Paint paint;
    public Path path;
    public PenMode mode;
    public float density;
    public int tintColor;

    public ToolDrawable() {
    }

    public ToolDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            bitmapPaint.setColorFilter(tintColor != 0 ? new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP) : null);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        } else if (mode == PenMode.CURVE) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawLine(3.0F * density, 25.0F * density, 27.0F * density, 5.0F * density, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : (int) (30 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : (int) (30 * density);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
