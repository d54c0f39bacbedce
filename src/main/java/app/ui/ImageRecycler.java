package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Small UI helpers of the store: string preferences, the catalogue scope setting, releasing the
 * images and backgrounds of views that are going away, and collapsing a view.
 */
public final class ImageRecycler {

    /** The catalogue scope ("1" all, "2" with trial only; "" not chosen), read by SearchTask. */
    public static String scopeValue = "";

    /** The string stored under key in the app's default preferences, or "" when there is none. */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** Detaches and drops the view's image, so its bitmap can be freed. */
    public static void releaseImage(ImageView view) {
        if (view != null) {
            if (view.getDrawable() != null) {
                view.getDrawable().setCallback(null);
            }
            view.setImageDrawable(null);
        }
    }

    /** Loads the image at url into view through Glide. */
    public static void loadFromContext(Context context, String url, ImageView view) {
        loadFromManager(Glide.with(context), url, view);
    }

    public static void loadFromManager(RequestManager manager, String url, ImageView view) {
        manager.load(url).into(view);
    }

    /** Detaches and drops the view's background. */
    public static void releaseBackground(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            view.setBackgroundResource(0);
        }
    }

    /** Shrinks the view to nothing and hides it (HeightAnimation mode 1), at one ms a dp. */
    public static void collapseView(View view) {
        int height = view.getMeasuredHeight();
        HeightAnimation animation = new HeightAnimation(view, height, 1);
        animation.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Mixes two colours: ratio of color1 and the rest of color2, channel by channel. */
    public static int blendColors(float ratio, int color1, int color2) {
        float rest = 1.0F - ratio;
        return Color.argb((int) (Color.alpha(color1) * ratio + Color.alpha(color2) * rest),
                (int) (Color.red(color1) * ratio + Color.red(color2) * rest),
                (int) (Color.green(color1) * ratio + Color.green(color2) * rest),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * rest));
    }
}
