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
        // Build the palette from the top and bottom 12 pixel rows only.
        Bitmap temp = Bitmap.createBitmap(width, 12 * 2, image.getConfig());
        // One 12-row buffer is reused for both bands.
        int[] pixels = new int[12 * width];
        image.getPixels(pixels, 0, width, 0, 0, width, 12);
        temp.setPixels(pixels, 0, width, 0, 0, width, 12);
        image.getPixels(pixels, 0, width, 0, height - 12, width, 12);
        temp.setPixels(pixels, 0, width, 0, 12, width, 12);
        // The palette is generated asynchronously, and the listener then sets the background.
        Palette.generateAsync(temp, new PaletteColorListener(this));
    }
    
    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
