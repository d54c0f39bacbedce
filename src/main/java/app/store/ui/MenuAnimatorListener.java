/*
 * Releases an AssetDetailView's view when an animation it listens to ends; the start, repeat and
 * cancel callbacks do nothing.
 */
package app.store.ui;

public final class MenuAnimatorListener implements android.animation.Animator.AnimatorListener {
    /**
     * Both branches of onAnimationEnd call releaseView, so the kind does not change behaviour.
     */
    public final int kind;
    public final AssetDetailView owner;

    public MenuAnimatorListener(AssetDetailView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationRepeat(android.animation.Animator animator) {
    }

    @Override
    public final void onAnimationCancel(android.animation.Animator animator) {
    }

    @Override
    public final void onAnimationStart(android.animation.Animator animator) {
    }

    /**
     * A cancelled Android animator also reports its end, so cancelling reaches releaseView too.
     */
    @Override
    public final void onAnimationEnd(android.animation.Animator animator) {
        switch(this.kind) {
            case 0: {
                this.owner.releaseView();
                return;
            }
            default: {
                this.owner.releaseView();
            }
        }
    }
}
