/*
 * Static pass-through helpers for newer Android builder, window, exception and callback APIs; most
 * methods forward their arguments to one platform call, and the abstract class is used only
 * through its statics.
 */
package background;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.Window;

public abstract class BuilderCompat {
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    /**
     * Starts a builder preloaded with every field of an existing ContentInfo, so only the setters
     * called afterward change the result.
     */
    public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo existing) {
        return new ContentInfo.Builder(existing);
    }

    public static void setSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void setClip(ContentInfo.Builder builder, ClipData clip) {
        builder.setClip(clip);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setAuthenticationRequired(Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }

    public static void setForegroundServiceBehavior(Notification.Builder builder, int behavior) {
        builder.setForegroundServiceBehavior(behavior);
    }

    /**
     * Always passes true, so this helper can turn hiding on but never off.
     */
    public static void setHideOverlayWindows(Window window) {
        window.setHideOverlayWindows(true);
    }

    public static void noop() {}

    public static void logForegroundException(ForegroundServiceStartNotAllowedException exception) {
        // Reads the message and discards it; nothing is logged or rethrown.
        exception.getMessage();
    }

    public static OutcomeReceiver toOutcomeReceiver(Object callback) {
        // Unchecked cast: a callback that is not an OutcomeReceiver throws ClassCastException,
        // while null passes through as null.
        return (OutcomeReceiver) callback;
    }
}
