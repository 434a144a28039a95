/*
 * Shows its children as full-width pages side by side and moves between them by scrolling itself.
 * Drags scroll directly. On release, a fling or a snap starts a Scroller animation that
 * computeScroll replays frame by frame. Each page change updates the dots in a sibling
 * bannerIndicatorView. While auto-play is on, a Handler re-posts this Runnable every 4 seconds,
 * looping back to the first page.
 */
package framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.divination.R;

public class BannerImageView extends ViewGroup implements Runnable {
	private int currentItem;
	private float lastX;
	private float downX;
	private float downY;

	// 0 未确定，1 水平滑动，2 垂直滑动
	private int scrollDirection;
	private float density;
	private int maxFlingVelocity;
	private VelocityTracker velocityTracker;

	/**
	 * autoPlayed is the setting. autoPlaying marks whether an advance is currently scheduled, and
	 * run re-posts only while it is true.
	 */
	private boolean autoPlayed = true;
	private boolean autoPlaying = false;
	private final Handler handler = new Handler();
	private Scroller scroller;

	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public BannerImageView(Context context) {
		super(context);
		initScroller(context);
	}

	private void initScroller(Context context) {
		currentItem = 0;
		scroller = new Scroller(context);
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		density = m.density;
	}

	/**
	 * Blocks dragging past either end. With 3 pages 1080 px wide, scrollX is kept to 0..2160,
	 * though a single step may overshoot before the next one is refused.
	 */
	private boolean canScrollBy(int delta) {
		if (getScrollX() <= 0 && delta < 0)
			return false;
		if (getScrollX() >= (getChildCount() - 1) * getWidth() && delta > 0)
			return false;
		return true;
	}

	public void snapToNearest() {
		int itemWidth = getWidth();
		// Rounds to the nearest page. With a width of 1080, scrollX 1700 gives (1700+540)/1080 =
		// 2, and 1500 gives 1.
		int idx = (getScrollX() + itemWidth / 2) / itemWidth;
		scrollToItem(idx, false);
	}

	// support smooth page
	public void scrollToItem(int itemIndex, boolean forceLayout) {
		// Skips when already exactly on the page unless forceLayout is set; run always forces.
		if (!forceLayout && getScrollX() == getWidth() * itemIndex)
			return;
		int x = getWidth() * itemIndex - getScrollX();
		scroller.startScroll(getScrollX(), 0, x, 0);
		currentItem = itemIndex;
		invalidate();
		// Requires the parent to contain a bannerIndicatorView with at least itemIndex + 1 dots.
		// All dots are blurred first, then the current one is focused.
		LinearLayout indicatorView = (LinearLayout) ((ViewGroup) getParent())
				.findViewById(R.id.bannerIndicatorView);
		for (int i = 0; i < indicatorView.getChildCount(); i++) {
			View indicator = indicatorView.getChildAt(i);
			indicator.setBackgroundResource(R.drawable.banner_point_blur);
		}
		View focusedIndicator = indicatorView
				.getChildAt(currentItem);
		focusedIndicator.setBackgroundResource(R.drawable.banner_point_focus);
		// With auto-play off, the finishGuidButton is visible only on the last page.
		if (!autoPlayed) {
			ViewGroup container = (ViewGroup) getParent();
			if (container == null)
				return;
			View view = container.findViewById(R.id.finishGuidButton);
			if (view != null) {
				view.setVisibility((currentItem + 1 == indicatorView
						.getChildCount()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void startAutoPlay() {
		// With one page or none there is nothing to cycle. Stopping first keeps at most one
		// advance pending.
		if (getChildCount() <= 1)
			return;
		stopAutoPlay();
		autoPlaying = true;
		handler.postDelayed(this, 4000);
	}

	public void stopAutoPlay() {
		autoPlaying = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public int getItemIndex() {
		return currentItem;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlayed)
			startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAutoPlay();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = 0;
		int count = getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Lays pages edge to edge from x 0, skipping GONE children.
				int childWidth = child.getMeasuredWidth();
				child.layout(width, 0, width + childWidth,
						child.getMeasuredHeight());
				width += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		View child;
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Resets the scroll to the current page, so a width change keeps the same page in view.
		scrollTo(currentItem * measuredWidth, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Any touch pauses auto-play, and release or cancel restarts it, so the 4-second timer
		// begins again after each gesture.
		if (autoPlayed) {
			// 触摸时暂停自动播放，手指放开或手势被取消则重新开启
			if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {

				startAutoPlay();

			} else {

				stopAutoPlay();

			}
		}

		float x = event.getX();
		float y = event.getY();
		int deltaX = Math.abs((int) (downX - x));
		int deltaY = Math.abs((int) (downY - y));
		// The slop is 2 dp in pixels, for example 6 px at density 3.
		float scaledTouchSlop = density * 2;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			downX = x;
			downY = y;
			scrollDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is settled on the first move away from the down point. More than the
			// slop horizontally means horizontal, and the parent is told not to intercept;
			// otherwise the gesture counts as vertical and the parent may take it.
			if (scrollDirection == 0) {
				if (deltaX > 0 || deltaY > 0) {
					if (deltaX > scaledTouchSlop) {
						// 如果左右移动则父类不拦截Touch事件(默认自身拦截所有Touch事件)
						scrollDirection = 1;
					} else {
						scrollDirection = 2;
					}
					getParent().requestDisallowInterceptTouchEvent(
							scrollDirection == 1);
				}
			}

			// lastX advances only when a step is applied, so refused steps add up into the next
			// one.
			deltaX = (int) (lastX - x);
			if (canScrollBy(deltaX)) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				lastX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// A release within the slop on both axes counts as a tap: ACTION_UP calls performClick
			// and ACTION_CANCEL goes to the default handling.
			if (deltaX < scaledTouchSlop && deltaY < scaledTouchSlop) {
				return MotionEvent.ACTION_UP == event.getAction() ? performClick()
						: super.onTouchEvent(event);
			}
			// 如果是click点击事件，则不进行滑动
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			// Velocity is in px per second, capped at the system maximum. A fling beyond 300 moves
			// one page, with positive (rightward) going to the previous page. On the last page
			// with auto-play off, a release that left the page in place clicks instead of snapping.
			if (velocityX > 300 && currentItem > 0) {
				scrollToItem(currentItem - 1, false);
			} else if (velocityX < -300 && currentItem < getChildCount() - 1) {
				scrollToItem(currentItem + 1, false);
			} else if ((!autoPlayed) && currentItem == getChildCount() - 1 && getScrollX() == getWidth() * currentItem) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					performClick();
				}
			} else {
				// Slower releases settle on whichever page is nearest the current offset.
				snapToNearest();
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (autoPlayed) {
			if (visibility == View.VISIBLE) {
				startAutoPlay();
			} else {
				stopAutoPlay();
			}
		}
	}

	@Override
	public void run() {
		// Wraps from the last page to the first: with 3 pages, index 2 becomes 0.
		int n = getChildCount();
		if (n > 0) {
			currentItem++;
			currentItem %= n;
			scrollToItem(currentItem, true);
			if (autoPlaying)
				startAutoPlay();
		}
	}

	public void setAutoPlayed(boolean autoPlayed) {
		this.autoPlayed = autoPlayed;
		if (this.autoPlayed)
			startAutoPlay();
		else
			stopAutoPlay();
	}

}
