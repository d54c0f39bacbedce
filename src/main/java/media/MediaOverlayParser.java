package media;

import android.content.Context;

/**
 * Marks a one-time hint as shown in the "Box" preferences; the shelf shows a hint only while its
 * key is empty there.
 */
public final class MediaOverlayParser {
    public static void markShown(Context context, String key) {
        context.getSharedPreferences("Box", 0).edit().putString(key, key).apply();
    }
}
