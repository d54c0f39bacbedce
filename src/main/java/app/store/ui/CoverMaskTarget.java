/*
 * Takes a cover bitmap from a Glide load, scales it and the adapter's shadow bitmap to the
 * adapter's card size, keeps the cover only where the shadow is opaque, adds a shadow through
 * StoreAssetAdapter3.createShadowBitmap and shows the result in the holder's cover image.
 */
package app.store.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class CoverMaskTarget extends com.bumptech.glide.request.target.CustomTarget {

    public final StoreAssetAdapter3 cardInfo;

    public final MagazineItemHolder holder;

    public CoverMaskTarget(StoreAssetAdapter3 cardInfo, int width, int height, MagazineItemHolder holder) {
        super(width, height);
        this.cardInfo = cardInfo;
        this.holder = holder;
    }

    /**
     * Left empty, so the ImageView keeps the last masked bitmap when the request is cleared.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    // Masks the loaded cover with the shadow bitmap and shows the result.
    @Override
    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        ImageView imageView = holder.coverImage;
        // spanWidth is the target width and padding the target height, so both bitmaps are the
        // same size and line up pixel for pixel.
        Bitmap cover = Bitmap.createScaledBitmap(bitmap, cardInfo.spanWidth, cardInfo.padding, false);
        Bitmap shadow = Bitmap.createScaledBitmap(cardInfo.shadowBitmap, cardInfo.spanWidth, cardInfo.padding, false);
        Bitmap shadowCover = Bitmap.createBitmap(cardInfo.spanWidth, cardInfo.padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowCover);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the cover already drawn and multiplies its alpha by the shadow's, so
        // transparent parts of the shadow cut the cover away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(cover, 0, 0, null);
        canvas.drawBitmap(shadow, 0, 0, paint);
        paint.setXfermode(null);
        shadowCover = StoreAssetAdapter3.createShadowBitmap(shadowCover, shadowCover.getHeight(), shadowCover.getWidth());
        imageView.setImageBitmap(shadowCover);
    }
}
