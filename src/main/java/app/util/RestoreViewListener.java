/*
 * Resets the animated view to full opacity, unit scale and visible, and brings it to front,
 * whether the animation ends or is cancelled, so an interrupted slide leaves no partial state.
 */
package app.util;

import android.animation.Animator;
import android.view.View;

class RestoreViewListener implements Animator.AnimatorListener {

	private final View view;

	RestoreViewListener(View view) {
		this.view = view;
	}

	private void restoreView() {
		view.setAlpha(1);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		restoreView();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		restoreView();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
}
