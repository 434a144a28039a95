/*
 * Removes the overlay ImageView from its parent when the slide-out animation ends or is cancelled,
 * so the temporary view does not stay in the layout; start and repeat need no action.
 */
package app.util;

import android.animation.Animator;
import android.view.ViewGroup;
import android.widget.ImageView;

class RemoveViewListener implements Animator.AnimatorListener {

	private final ViewGroup parent;
	private final ImageView imageView;

	RemoveViewListener(ViewGroup parent, ImageView imageView) {
		this.parent = parent;
		this.imageView = imageView;
	}

	private void removeImageView() {
		parent.removeView(imageView);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		removeImageView();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		removeImageView();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
}
