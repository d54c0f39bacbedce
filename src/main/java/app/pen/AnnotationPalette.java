/*
 * A popup window with no behaviour of its own that exposes its swatch and opacity buttons, chosen
 * colour ids, translucency flag and owning toolbar as public fields; AnnotationToolbar reads the
 * flag and clicks these buttons to restore a saved colour and opacity.
 */
package app.pen;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

public final class AnnotationPalette extends PopupWindow {
    public View contentView;
    public ImageButton opacityButton;
    public ImageButton greyButton;
    public ImageButton purpleButton;
    public ImageButton yellowButton;
    public ImageButton redButton;
    public ImageButton blueButton;
    public ImageButton greenButton;
    public ImageButton blackButton;
    public int selectedColor;
    public AnnotationToolbar toolbar;
    /** The chosen swatch's colour and drawable resource ids. */
    public int colorResId;
    public int colorDrawableResId;
    public boolean translucent;

    public AnnotationPalette(Context context) {
        super(context);
    }
}
