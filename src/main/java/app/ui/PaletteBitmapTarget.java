/*
 * Shows a bitmap loaded by Glide in an image view, then derives that view's background from the
 * image edges. The top and bottom bands are copied into a small bitmap, which goes to asynchronous
 * palette generation, and PaletteColorListener later sets the color on the same view.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PaletteBitmapTarget extends CustomTarget
{
    public final ImageView imageView;
    
    public PaletteBitmapTarget(ImageView imageView)
    {
        super();
        this.imageView = imageView;
    }
    
    @Override
    public final void onResourceReady(Object resource, Transition transition)
    {
        Bitmap image = (Bitmap)resource;
        imageView.setImageBitmap(image);
        int width = image.getWidth(), height = image.getHeight();
        // Short images shrink the band. For example, a 5-pixel-tall image gives band 5 and a
        // 10-row temp, so both copies hold the whole image.
        int band = Math.min(12, height);
        // Build the palette from the top and bottom pixel rows (up to 12 each) only.
        Bitmap temp = Bitmap.createBitmap(width, band * 2, image.getConfig());
        // One band-sized buffer is reused for both bands.
        int[] pixels = new int[band * width];
        image.getPixels(pixels, 0, width, 0, 0, width, band);
        temp.setPixels(pixels, 0, width, 0, 0, width, band);
        // Reading from `height - band` makes the bottom band end on the last pixel row.
        image.getPixels(pixels, 0, width, 0, height - band, width, band);
        temp.setPixels(pixels, 0, width, 0, band, width, band);
        Palette.generateAsync(temp, new PaletteColorListener(this));
    }
    
    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
