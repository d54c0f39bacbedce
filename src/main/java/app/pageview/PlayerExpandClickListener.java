/*
 * Handles the video player's expand button (mode 0) and shrink button (any other mode) by
 * animating the player between its docked size and the full screen. Each click reads the current
 * display metrics and checks that topView2's height matches the expected start state. It then
 * flips the owner's expanded flag, changes visibilities and builds the ValueAnimators: eight for
 * expand, and eight for collapse on a landscape phone or seven elsewhere. Their updaters write
 * every frame into the views. All animators play together in one 200 ms AnimatorSet, and the
 * draggable view's clickability is switched to match the new state.
 */
package app.pageview;

import app.store.ui.AnimatorSetEndListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.util.ArrayList;

public final class PlayerExpandClickListener implements View.OnClickListener {

    /**
     * 0 selects the expand path; every other value takes the collapse path in onClick.
     */
    public final int mode;
    public final ReaderVideoPlayerView owner;
    /**
     * The layout that mode 0 of each updater resizes, animated between playerWidth and the screen
     * width.
     */
    public final RelativeLayout layout;

    public PlayerExpandClickListener(ReaderVideoPlayerView readerVideoPlayerView, RelativeLayout relativeLayout, int i) {
        this.mode = i;
        this.owner = readerVideoPlayerView;
        this.layout = relativeLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Metrics are read again on each click, so the full-screen targets follow the
                // current screen size and orientation.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Expands only from the docked height. While an animation is running, the height
                // lies between its endpoints, so a second click in that time does nothing.
                if (this.owner.topView2.getLayoutParams().height == this.owner.playerHeight) {
                    // Set before the animation starts, so a refreshLayout call made during the
                    // animation already applies the full-screen layout.
                    this.owner.expanded = true;
                    this.owner.maskShrinkButton.setVisibility(0);
                    ArrayList<Animator> arrayList = new ArrayList<>();
                    ValueAnimator ofInt = ValueAnimator.ofInt(this.owner.playerWidth, displayMetrics.widthPixels);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 0));
                    ofInt = ValueAnimator.ofInt(this.owner.topViewWidth, displayMetrics.widthPixels);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 1));
                    ofInt = ValueAnimator.ofInt(this.owner.playerHeight, displayMetrics.heightPixels);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 2));
                    // The audio bar moves to bottomOffset above the screen bottom; for example, a
                    // 1920 px tall screen with a bottomOffset of 200 takes its Y from
                    // audioLayoutMarginTop to 1720.
                    ofInt = ValueAnimator.ofInt((int) this.owner.audioLayoutMarginTop, displayMetrics.heightPixels - this.owner.bottomOffset);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 3));
                    // The bar's target width leaves room for both time labels; for example, a 1080
                    // px wide screen with two 120 px labels gives 1080 - 120 - 120 = 840.
                    ofInt = ValueAnimator.ofInt(this.owner.listWidth, (displayMetrics.widthPixels - this.owner.currentTimeText.getWidth()) - this.owner.durationText.getWidth());
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 4));
                    // The time row's target centres it on the progress bar; for example, with a
                    // 1920 px screen, a progressBottomOffset of 160 and a progressHeight of 40,
                    // the target Y is 1920 - 160 - 20 = 1740.
                    ofInt = ValueAnimator.ofInt((int) this.owner.timeLayoutMarginTop, (displayMetrics.heightPixels - this.owner.progressBottomOffset) - (this.owner.progressHeight / 2));
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 5));
                    ofInt = ValueAnimator.ofInt(this.owner.maskWidth, displayMetrics.widthPixels);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 6));
                    // Targeting the screen height moves the list's top edge to the bottom of the
                    // screen.
                    ofInt = ValueAnimator.ofInt(this.owner.listMarginTop, displayMetrics.heightPixels);
                    arrayList.add(ofInt);
                    ofInt.addUpdateListener(new PlayerAnimatorUpdater(this, 7));
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The set's interpolator and duration apply to every child animator, so all
                    // the views move in step.
                    animatorSet.playTogether(arrayList);
                    animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
                    animatorSet.setDuration(200L);
                    // Work at the end of the animation is handed to AnimatorSetEndListener with
                    // mode 4; the collapse path uses mode 5.
                    animatorSet.addListener(new AnimatorSetEndListener(this, 4));
                    animatorSet.start();
                    this.owner.draggableView.requestLayout();
                    this.owner.draggableView.invalidate();
                    // While the player is full screen, the draggable view is made unclickable and
                    // disabled, and both its click-to-minimise and click-to-maximise are turned
                    // off.
                    this.owner.draggableView.setClickToMinimizeEnabled(false);
                    this.owner.draggableView.setClickToMaximizeEnabled(false);
                    this.owner.draggableView.setClickable(false);
                    this.owner.draggableView.setEnabled(false);
                    this.owner.videoView.requestLayout();
                    this.owner.videoView.invalidate();
                    // Hidden while full screen; the mask's own shrink button, made visible above,
                    // is the one the user sees instead.
                    this.owner.shrinkButton.setVisibility(4);
                    return;
                }
                return;
            default:
                // Collapse animates only while expanded is set and topView2 still fills the screen
                // height; a click in the middle of an animation falls through and does nothing.
                if (this.owner.expanded) {
                    displayMetrics = new DisplayMetrics();
                    this.owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    if (this.owner.topView2.getLayoutParams().height == displayMetrics.heightPixels) {
                        this.owner.expanded = false;
                        // The docked-state controls are made visible before the animation starts,
                        // so they show while the views shrink back.
                        this.owner.maskLayout.setVisibility(4);
                        this.owner.closeButton.setVisibility(0);
                        this.owner.expandButton.setVisibility(0);
                        this.owner.bottomView2.setVisibility(0);
                        this.owner.audioLayout.setVisibility(0);
                        this.owner.listWrap.setVisibility(0);
                        ArrayList<Animator> arrayList2 = new ArrayList<>();
                        ValueAnimator ofInt2 = ValueAnimator.ofInt(displayMetrics.widthPixels, this.owner.playerWidth);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 0));
                        // The top view's width is animated back only on a landscape phone; in
                        // other configurations this path leaves its width unchanged.
                        if (this.owner.isPhone && this.owner.isLandscape) {
                            ofInt2 = ValueAnimator.ofInt(displayMetrics.widthPixels, this.owner.topViewWidth);
                            arrayList2.add(ofInt2);
                            ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 1));
                        }
                        ofInt2 = ValueAnimator.ofInt(displayMetrics.heightPixels, this.owner.playerHeight);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 2));
                        // Each collapse animator runs between the same endpoints as the matching
                        // expand animator, computed by the same formulas but in reverse, so the
                        // views end at their docked values.
                        ofInt2 = ValueAnimator.ofInt(displayMetrics.heightPixels - this.owner.bottomOffset, (int) this.owner.audioLayoutMarginTop);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 3));
                        ofInt2 = ValueAnimator.ofInt((displayMetrics.widthPixels - this.owner.currentTimeText.getWidth()) - this.owner.durationText.getWidth(), this.owner.listWidth);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 4));
                        ofInt2 = ValueAnimator.ofInt((displayMetrics.heightPixels - this.owner.progressBottomOffset) - (this.owner.progressHeight / 2), (int) this.owner.timeLayoutMarginTop);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 5));
                        ofInt2 = ValueAnimator.ofInt(displayMetrics.widthPixels, this.owner.maskWidth);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 6));
                        ofInt2 = ValueAnimator.ofInt(displayMetrics.heightPixels, this.owner.listMarginTop);
                        arrayList2.add(ofInt2);
                        ofInt2.addUpdateListener(new PlayerCollapseAnimatorUpdater(this, 7));
                        AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.playTogether(arrayList2);
                        animatorSet2.setInterpolator(new LinearOutSlowInInterpolator());
                        animatorSet2.addListener(new AnimatorSetEndListener(this, 5));
                        animatorSet2.setDuration(200L);
                        animatorSet2.start();
                        this.owner.draggableView.requestLayout();
                        this.owner.draggableView.invalidate();
                        // Only click-to-maximize is enabled again here; click-to-minimize is not
                        // changed on this path.
                        this.owner.draggableView.setClickToMaximizeEnabled(true);
                        this.owner.draggableView.setClickable(true);
                        this.owner.draggableView.setEnabled(true);
                        this.owner.videoView.requestLayout();
                        this.owner.videoView.invalidate();
                        this.owner.shrinkButton.setVisibility(0);
                        return;
                    }
                    return;
                }
                // When the player is not expanded, no animation runs and the click is passed to
                // the draggable view's n().
                this.owner.draggableView.n();
                return;
        }
    }
}
