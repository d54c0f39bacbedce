package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.pageview.PlayerClickListener;
import app.pdf.viewer.PageZoomView;

/**
 * Runs what follows an animation, by kind. 3: the audio player has slid out to the right; it is put
 * back in place (hidden) for its next showing. 6: a fling pan of a zoomed page has ended; the page
 * is rendered again at its new position.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimatorEndListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 3:
                ((PlayerClickListener) target).player.rootLayout.setTranslationX(0f);
                break;
            case 6:
                ((PageZoomView) target).refreshPartialRender();
                break;
            default:
                break;
        }
    }
}
