/*
 * Returns false for every MediaPlayer error, marking it unhandled, so the completion listener is
 * called next.
 */
package app.pageview;

/** MediaPlayer.OnErrorListener that leaves errors unhandled. */
public final class PlayerErrorListener implements android.media.MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(android.media.MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
