/*
 * Holds the look of a text marker: required text, typefaces, size limits, padding, colors, an
 * icon, visibility flags and bounds. The constructor and setTypeface throw
 * IllegalArgumentException on null input. The color fields default to -1, the value that
 * resolveColor treats as having no resource.
 */
package app.reader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

public class TextMarkerStyle {
    public final CharSequence text;

    public final CharSequence subtitle;

    public Typeface typeface;
    public Typeface fallbackTypeface;
    public final float scale = 0.96f;
    public int minHeight = 44;
    public int textColor = -1;

    public int subtitleColor = -1;

    public BitmapDrawable icon;
    public int iconColor = -1;
    public int backgroundColor = -1;
    public int outlineColor = -1;
    public final int highlightColor = -1;
    public final int dimColor = -1;
    public int paddingH = 20;
    public int paddingV = 18;

    public boolean shadowEnabled = false;
    public boolean animated = true;

    public boolean visible = true;
    public boolean dimmed = false;
    public final float dimAmount = 0.54f;
    public final boolean enabled = true;
    public final boolean clickable = true;

    public Rect bounds;


    /**
     * Text is required, and this constructor always leaves subtitle null.
     */
    public TextMarkerStyle(CharSequence text) {
        if (text == null) {
            throw new IllegalArgumentException(com.bumptech.glide.e_2.c(345, "\u001a;522*\u007f0 10d+3+$i>\"8!+"));
        }

        this.text = text;
        this.subtitle = null;
    }

    public final void setTypeface(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException(com.bumptech.glide.e_2.c(297, "Jkebbz/ebw3u5xbtu:oem{y!\"'"));
        }
        // Both typefaces get the same value, so the fallback matches the primary until one of them
        // is changed.
        this.fallbackTypeface = this.typeface = typeface;
    }

    // Returns null when no color resource is set (-1)
    public static Integer resolveColor(Context context, int colorRes) {
        return colorRes != -1 ? ContextCompat.getColor(context, colorRes) : null;
    }

    /**
     * Runs the action synchronously on the calling thread.
     */
    public void runAction(TapTargetTaskRunnable action) {
        action.run();
    }

}
