/*
 * Animator listener that sends its AssetMenuView to recycle once an animation finishes. Start,
 * repeat and cancel do nothing in any mode, and end calls recycle in every mode, so the stored
 * mode changes no behaviour.
 */
package app.store.ui;

import android.animation.Animator;

public final class AnimationEndListener implements Animator.AnimatorListener {
	/**
	 * Values 0 to 4 and any other value all take the same paths in every callback below.
	 */
	public final int mode;
	public final AssetMenuView owner;

	public AnimationEndListener(AssetMenuView owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		switch (mode) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			default: {
				break;
			}
		}
	}

	/**
	 * Animator calls onAnimationEnd after onAnimationCancel, so a cancelled animation still
	 * reaches recycle.
	 */
	@Override
	public final void onAnimationEnd(Animator animation) {
		switch (mode) {
			case 0:
				owner.recycle();
				break;
			default: {
				owner.recycle();
				break;
			}
		}
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
		switch (mode) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			default: {
				break;
			}
		}
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		switch (mode) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			default: {
				break;
			}
		}
	}

	private void ignoreAnimA(Animator animation) {
	}
	private void ignoreAnimB(Animator animation) {
	}
	private void ignoreAnimC(Animator animation) {
	}
	private void ignoreAnimD(Animator animation) {
	}
	private void ignoreAnimE(Animator animation) {
	}
	private void ignoreAnimF(Animator animation) {
	}
}
