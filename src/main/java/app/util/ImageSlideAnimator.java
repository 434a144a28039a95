/*
 * Lays a bitmap over containerView in an ImageView of the same size and slides it out over 300 ms.
 * Meanwhile the container slides in from the opposite side and fades from half to full opacity
 * over 500 ms. RemoveViewListener drops the overlay when its animation stops, and
 * RestoreViewListener resets the container when its set stops.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageSlideAnimator {

	public static void slideInImage(final View containerView, Bitmap image, int direction) {
		final ViewGroup parent = (ViewGroup) containerView.getParent();
		final int width = containerView.getWidth();
		final int height = containerView.getHeight();
		FrameLayout.LayoutParams animImageLP = new FrameLayout.LayoutParams(width, height);
		ImageView animImage = new ImageView(containerView.getContext());
		animImage.setLayoutParams(animImageLP);
		animImage.setImageBitmap(image);
		parent.addView(animImage);

		ObjectAnimator oaOut;
		String propName = null;
		float distance = 0;
		// Only directions 0 to 3 set a property and a distance.
		switch (direction) {
		case 0: // 向右移出
			propName = "translationX";
			distance = width;
			break;
		case 1: // 向左移出
			propName = "translationX";
			distance = -width;
			break;
		case 2: // 向下移出
			propName = "translationY";
			distance = height;
			break;
		case 3: // 向上移出
			propName = "translationY";
			distance = -height;
			break;
		}
		oaOut = ObjectAnimator.ofFloat(animImage, propName, 0, distance);
		oaOut.setDuration(300).addListener(new RemoveViewListener(parent, animImage));

		AnimatorSet as = new AnimatorSet();
		as.setTarget(containerView);
		// Starting at -distance makes both move the same way: with direction 0 and width 480, the
		// overlay goes 0 to 480 while the container goes -480 to 0.
		ObjectAnimator oaIn = ObjectAnimator.ofFloat(containerView, oaOut.getPropertyName(), -distance, 0);
		oaIn.setDuration(500);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(containerView, "alpha", 0.5f, 1f);
		animAlpha.setDuration(500);
		as.playTogether(animAlpha, oaIn);
		as.addListener(new RestoreViewListener(containerView));
		// 开始动画
		oaOut.start();
		as.start();
	}

}
