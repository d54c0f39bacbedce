/*
 * Drives the video player's expand animation. PlayerExpandClickListener builds one ValueAnimator
 * per view property, and each animator gets an instance of this class with a mode from 0 to 7. On
 * every frame, onAnimationUpdate reads the animator's Integer value and writes it into the view
 * that the mode picks. That view is either the listener's own layout or one of its owning player's
 * views: top view, draggable view, audio bar, time row or list wrapper. The value is written as a
 * layout-param width or height, or as an X or Y position. Nothing is kept between frames.
 */
package app.pageview;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Update listener shared by several animators, with the mode choosing the view property that gets
 * the animated value. Modes 0–7 expect the target to be a PlayerExpandClickListener and the value
 * an Integer; other modes do nothing (the tap-target overlay's animators are the TapTargetView
 * library's own).
 */
public final class PlayerAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Selects the branch in onAnimationUpdate; any value outside 0–7 makes every frame a no-op.
     */
    public final int mode;
    /**
     * Typed as Object but cast to PlayerExpandClickListener in every handled mode, so a target of
     * another type throws ClassCastException on the first frame.
     */
    public final Object target;

    public PlayerAnimatorUpdater(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams layoutParams;
        switch (this.mode) {
            case 0:
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                // Sizes go through getLayoutParams and setLayoutParams because setLayoutParams
                // requests a new layout; changing the params object alone would not resize the
                // view on screen.
                layoutParams = ((PlayerExpandClickListener) this.target).layout.getLayoutParams();
                layoutParams.width = intValue;
                ((PlayerExpandClickListener) this.target).layout.setLayoutParams(layoutParams);
                return;
            case 1:
                int intValue2 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = ((PlayerExpandClickListener) this.target).owner.topView2.getLayoutParams();
                layoutParams.width = intValue2;
                ((PlayerExpandClickListener) this.target).owner.topView2.setLayoutParams(layoutParams);
                // The draggable view's width is set to the same frame value so it stays as wide as
                // the top view throughout the animation.
                ViewGroup.LayoutParams layoutParams2 = ((PlayerExpandClickListener) this.target).owner.draggableView.getLayoutParams();
                layoutParams2.width = intValue2;
                ((PlayerExpandClickListener) this.target).owner.draggableView.setLayoutParams(layoutParams2);
                // Only on a landscape phone does the list's X follow the width, so a frame value
                // of 700 puts the list at x = 700; in other configurations its X is left alone.
                ReaderAudioPlayer readerAudioPlayer = ((PlayerExpandClickListener) this.target).owner;
                if (readerAudioPlayer.isPhone && readerAudioPlayer.isLandscape) {
                    readerAudioPlayer.listWrap.setX(intValue2);
                    return;
                }
                return;
            case 2:
                int intValue3 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = ((PlayerExpandClickListener) this.target).owner.topView2.getLayoutParams();
                layoutParams.height = intValue3;
                ((PlayerExpandClickListener) this.target).owner.topView2.setLayoutParams(layoutParams);
                ((PlayerExpandClickListener) this.target).owner.draggableView.setTopViewHeight(intValue3);
                return;
            case 3:
                ((PlayerExpandClickListener) this.target).owner.audioLayout.setY((Integer) valueAnimator.getAnimatedValue());
                return;
            case 4:
                int intValue4 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = ((PlayerExpandClickListener) this.target).owner.audioLayout.getLayoutParams();
                layoutParams.width = intValue4;
                ((PlayerExpandClickListener) this.target).owner.audioLayout.setLayoutParams(layoutParams);
                return;
            case 5:
                ((PlayerExpandClickListener) this.target).owner.timeLayout.setY((Integer) valueAnimator.getAnimatedValue());
                return;
            case 6:
                int intValue5 = (Integer) valueAnimator.getAnimatedValue();
                layoutParams = ((PlayerExpandClickListener) this.target).owner.timeLayout.getLayoutParams();
                layoutParams.width = intValue5;
                ((PlayerExpandClickListener) this.target).owner.timeLayout.setLayoutParams(layoutParams);
                return;
            case 7:
                ((PlayerExpandClickListener) this.target).owner.listWrap.setY((Integer) valueAnimator.getAnimatedValue());
                return;
            default:
                return;
        }
    }
}
