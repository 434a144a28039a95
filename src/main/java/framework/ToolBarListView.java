/*
 * Keeps a header view inside a list header row. Once the list has scrolled past that row, it moves
 * the header into the list's parent and slides it in or out with a translationY animation.
 * dispatchTouchEvent records the finger's last direction, and onScrollStateChanged animates the
 * header in that direction when scrolling stops beyond getMinScrollIndex. Scrolling back near the
 * top returns the header to its row. hideHeader and animateHeader share a one-permit Semaphore.
 */
package framework;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.util.ScreenUtils;

public class ToolBarListView extends ListView implements AbsListView.OnScrollListener {
	private final Semaphore lock;
	private final float touchSlop;
	private ObjectAnimator animator;

	// 放在列表的顶部，滚动时隐藏，当手指向下滑时显示
	private ViewGroup headerContainer;
	private WeakReference headerRef;
	private TextView titleView;
	private int cachedMinIndex = -1;

	private float downY = 0;
	private int scrollDirection = -1; // -1 未确定，0 手指向下滑动，1 手指向上滑动

	public ToolBarListView(Context context) {
		this(context,null);
	}

	public ToolBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lock = new Semaphore(1);
		setOnScrollListener(this);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Three times the system touch slop, so small finger jitter leaves the direction unset.
		touchSlop = 3 * configuration.getScaledTouchSlop();
	}

	final void hideHeader() {
		// Waits up to 100 ms for the permit and skips the call if it doesn't arrive. Any exception
		// inside is swallowed, and the permit is released in finally.
		if (tryLock())
			try {
				if (animator != null && animator.isRunning()) {
					animator.cancel();
					animator = null;
				}
				View view = (View) headerRef.get();
				// Moves the header back from the list's parent into its row and clears its offset,
				// so it scrolls with the list again.
				if (view.getParent() != headerContainer) {
					// 移除父类的header引用
					ViewGroup viewGroup = (ViewGroup) view.getParent();
					viewGroup.removeView(view);
					headerContainer.addView(view);
				}
				view.setTranslationY(0);
			} catch (Exception e) {
			} finally {
				unlock();
			}
	}

	private void unlock() {
		lock.release();
	}

	private boolean tryLock() {
		try {
			return lock.tryAcquire(100, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 计算最小收缩位置
	 */
	private int getMinScrollIndex() {
		// Computed once a row with a height is shown and cached, so later row or header height
		// changes are not picked up.
		if (cachedMinIndex != -1) {
			return cachedMinIndex;
		}
		// Counts the rows of child 1's height needed to cover the header, rounded up: a 130 px
		// header and 60 px rows give 3. With no such row yet, no row is needed.
		View view = getChildAt(1);
		int height = view == null ? 0 : view.getHeight();
		if (height == 0) {
			return 0;
		}
		cachedMinIndex = headerContainer.getHeight() / height;
		if (headerContainer.getHeight() % height != 0) {
			cachedMinIndex++;
		}
		return cachedMinIndex;
	}

	private int getMyScrollY() {
		int dy;
		View c = getChildAt(1);
		// Estimates scroll distance by assuming every row above has child 1's height. For example,
		// position 4 with 60 px rows, child top -20 and a 130 px header gives 20 + 240 + 130 =
		// 390.
		if (getFirstVisiblePosition() > 0 || c.getTop() <= 0) {
			int offsetY = -c.getTop();
			int prePosition = getFirstVisiblePosition();
			int preH = c.getHeight() * prePosition;
			dy = offsetY + preH + headerContainer.getHeight();// 当前ListView的滚动的Y轴距离
		} else {
			dy = -headerContainer.getTop();
		}
		return dy;
	}

	public void animateHeader(int scrollDirection) {
		// -1 means no direction has been recorded since the last touch down, so the header is left
		// alone.
		if (scrollDirection == -1) {
			return;
		}
		if (tryLock())
			try {
				View view = (View) headerRef.get();
				if (view.getParent() == headerContainer) {
					// 移除父类的header引用
					ViewGroup viewGroup = (ViewGroup) view.getParent();
					viewGroup.removeView(view);
					// On the first call after scrolling away, the header moves to the list's
					// parent and starts one header height above, out of view, so it can slide in.
					view.setTranslationY(-view.getHeight());
					viewGroup = (ViewGroup) this.getParent();
					viewGroup.addView(view);
				}

				if (animator != null && animator.isRunning()) {
					animator.cancel();
					animator = null;
				}
				float startY = view.getTranslationY();
				// 0 (finger moving down) slides the header fully into view. 1 slides it up by the
				// header row's height.
				if (scrollDirection == 0) {
					animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { startY, 0 });
				} else {// 动画执行收起顶部导航条
					animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { startY, -headerContainer.getHeight() });
				}

				if (animator != null) {
					animator.start();
				}
			} catch (Exception e) {
			} finally {
				unlock();
			}
	}

	public void setHeaderView(View headerView) {
		headerRef = new WeakReference(headerView);
		headerContainer = new FrameLayout(getContext());
		headerContainer.setBackgroundColor(0xFFEFEFF4);
		int titleHeight = ScreenUtils.dpToPxRounded(getContext(), 22);
		// The row is 22 dp taller than the header's height at the time of the call, which leaves
		// room for the title at its bottom-left.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHeight +headerView.getHeight());
		headerContainer.setLayoutParams(lp);

		titleView = new TextView(getContext());
		titleView.setTextColor(0xFF828282);
		titleView.setTextSize(12);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.START);
		params.leftMargin = ScreenUtils.dpToPxRounded(getContext(), 10);
		headerContainer.addView(titleView, params);

		addHeaderView(headerContainer);

		post(new ToolBarListRunnable(this));
	}

	public void setTitleAndAdapter(String title, BaseAdapter adapter) {
		// Requires setHeaderView to have run first, since titleView is created there. The header
		// is returned to its row before the title and adapter change.
		hideHeader();
		titleView.setText(title);
		this.setAdapter(null);
		this.setAdapter(adapter);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Tracks direction only when the list has items. Each touch down clears it, and each move
		// past touchSlop sets it, so the last such move wins.
		if (getCount() > 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				scrollDirection = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				float curY = event.getY();
				if ((curY - downY) > touchSlop) {
					scrollDirection = 0;
				} else if ((downY - curY) > touchSlop) {
					scrollDirection = 1;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollDirection == -1 || totalItemCount <= 0)
			return;
		// While the first visible row is within the range the header row covers, the header is
		// kept in its row.
		if (firstVisibleItem <= getMinScrollIndex()) { //当显示的优先item已经接近最小index时
			hideHeader();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// Only when scrolling settles beyond that range does the header float and animate.
		if (getFirstVisiblePosition() > getMinScrollIndex()) {
			animateHeader(scrollDirection);
		}
	}
}
