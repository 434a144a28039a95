/*
 * Month grid of row layouts, each holding seven WnlCellView, which turns a year, month and day
 * into bound cells, a selected cell and a dispatched DayVo. showDate loads the month from
 * CalendarHelper and fillCalendar binds and selects cells; the selected DayVo then goes to a
 * weakly held WnlDispatcher. onTouchEvent tells taps from drags and flings. Taps go through
 * handleTap to onCellClicked, flings go through handleSwipe and shiftDate back into showDate with
 * a slide animation, and late vertical drags scroll the enclosing ScrollView. setWnlDispatcher
 * must be called before showDate or any cell click, since both read dispatcherRef.
 */
package wnl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import calendar.lunar.CalendarHelper;
import calendar.lunar.model.DayVo;
import calendar.lunar.model.LunarYearInfo;
import app.util.BitmapUtil;
import app.util.ImageSlideAnimator;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class WnlTableView extends LinearLayout {
	/**
	 * Set while filling the grid and on each click. getSelectedDayVo and shiftDate read it, so a
	 * month must be shown first.
	 */
	private WnlCellView selectedCell;
	private WeakReference dispatcherRef;

	// Fields Required for touch events
	private WeakReference scrollViewRef;
	private boolean isClick;
	private float downX;
	private float downY;
	private long downTime;
	/**
	 * Compared with the squared move distance, so no square root is needed.
	 */
	private int touchSlopSquared;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private VelocityTracker velocityTracker;

	public WnlTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchConfig(context);
	}

	public WnlTableView(Context context) {
		super(context);
		initTouchConfig(context);
	}

	public WnlTableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTouchConfig(context);
	}

	/**
	 * Returns 0 for a rightward swipe, 1 leftward, 2 downward and 3 upward. Down at (100,50) and
	 * up at (300,60) give deltaX -200 and deltaY -10, so the result is 0. Equal deltas count as
	 * vertical.
	 */
	private int getSwipeDirection(float downX, float downY, float upX,
			float upY) {
		float deltaX = downX - upX;
		float deltaY = downY - upY;
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			if (deltaX < 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (deltaY < 0) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
		isClick = false;
	}

	/**
	 * Captures the parent before the date changes, so the animator gets an image of the old month.
	 * Right and left swipes move a year back or forward; down and up swipes move a month back or
	 * forward.
	 */
	private void handleSwipe(int swipeDirection) {
		ViewGroup container = (ViewGroup) this.getParent();
		Bitmap capturedImage = BitmapUtil.captureView(container);

		switch (swipeDirection) {
		case 0:
			ImageSlideAnimator.slideInImage(container, capturedImage, swipeDirection);
			shiftDate(1, -1);
			break;
		case 1:
			ImageSlideAnimator.slideInImage(container, capturedImage, swipeDirection);
			shiftDate(1, 1);
			break;
		case 2:
			ImageSlideAnimator.slideInImage(container, capturedImage, swipeDirection);
			shiftDate(2, -1);
			break;
		case 3:
			ImageSlideAnimator.slideInImage(container, capturedImage, swipeDirection);
			shiftDate(2, 1);
			break;
		}
	}

	/**
	 * Keeps the day of month and lets showDate resolve it against the new month.
	 */
	private void shiftDate(int unit, int offset) {
		DayVo dayVo = selectedCell.getDayVo();
		int newYear = dayVo.year;
		int newMonth = dayVo.month;
		int newDay = dayVo.day;

		switch (unit) {
		case 1:
			// year
			newYear += offset;
			break;
		case 2:
			// month
			newMonth += offset;
			// Month 13 becomes January of the next year (13 % 12 = 1), and month 0 becomes
			// December of the previous year (0 + 12).
			if (newMonth > 12) {
				// past December: wrap into the next year
				newYear += 1;
				newMonth %= 12;
			} else if (newMonth <= 0) {
				// before January: wrap into the previous year
				newYear -= 1;
				newMonth += 12;
			}
			break;
		}

		showDate(newYear, newMonth, newDay, true);
	}

	private void initTouchConfig(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		touchSlopSquared = touchSlop * touchSlop;

		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void onCellClicked(View view) {
		final WnlCellView cell = (WnlCellView) view;

		// Ignores taps on the cell that is already selected and on blank cells, whose monthTag is
		// not 1.
		if (selectedCell != cell && cell.getMonthTag() == 1) {
			selectedCell.setSelected(false);
			cell.setSelected(true);
			setSelectedCell(cell);

			WnlDispatcher dispatcher = (WnlDispatcher) dispatcherRef.get();
			dispatcher.dispatch(getSelectedDayVo());
		}
	}

	private void fillCalendar(LunarYearInfo lunarYearInfo, int day) {
		Calendar calendar = Calendar.getInstance();
		final int yearNow = calendar.get(Calendar.YEAR);
		final int monthNow = calendar.get(Calendar.MONTH) + 1;
		final int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
		// Today is judged from the first day's year and month, so the sun appears only on today's
		// date within the current month.
		final boolean isThisMonth = (yearNow == lunarYearInfo.days[0].year && monthNow == lunarYearInfo.days[0].month);

		int childIndex = 0;
		LinearLayout rowContainer = (LinearLayout) getChildAt(0);
		int cellIndex = 0;

		for (int i = 0; i < lunarYearInfo.leadingBlanks; i++) {
			((WnlCellView) rowContainer.getChildAt(i)).bind(0, null, false,
					false);
		}

		// Starts one column before the first day because the loop increments first. With 3 leading
		// blanks, day 1 lands in column 3 and day 5 wraps to column 0 of the next row.
		cellIndex = lunarYearInfo.leadingBlanks - 1;

		for (int i = 0; i < lunarYearInfo.dayCount; i++) {
			final DayVo dayVo = lunarYearInfo.days[i];

			if (++cellIndex == 7) {
				cellIndex = 0;
				rowContainer = (LinearLayout) getChildAt(++childIndex);
			}
			// Rows are made visible again here because an earlier, shorter month may have hidden
			// them below.
			rowContainer.setVisibility(View.VISIBLE);

			final WnlCellView cellView = (WnlCellView) rowContainer
					.getChildAt(cellIndex);
			final boolean isSelected = (day == dayVo.day);
			if (isSelected) {
				setSelectedCell(cellView);
			}
			cellView.bind(1, dayVo, isSelected, isThisMonth
					&& dayNow == dayVo.day);
		}

		// Pads the rest of the last used row with tag-2 blanks. When the last day falls in column
		// 6, nothing is padded.
		int c = cellIndex + 1;
		if (c < 7) {
			for (int i = 0; c < 7; i++, c++) {
				((WnlCellView) rowContainer.getChildAt(c)).bind(2, null,
						false, false);
			}
		}

		// Hides every row after the last one used.
		for (int child = childIndex + 1; child < getChildCount(); child++) {
			final ViewGroup parent = (ViewGroup) getChildAt(child);
			parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks for a ScrollView among up to eleven ancestors and caches the first one found in a weak
	 * reference.
	 */
	private ScrollView getScrollView() {
		if (scrollViewRef == null) {
			ViewGroup par = this;
			int i = 0;
			do {
				par = (ViewGroup) par.getParent();
				if (par instanceof ScrollView) {
					scrollViewRef = new WeakReference(par);
					break;
				}
			} while (++i <= 10);
		}
		return (ScrollView) scrollViewRef.get();
	}

	public void showDate(int year, int month, int day) {
		showDate(year, month, day, false);
	}

	public void showDate(int year, int month, int day, boolean scrollToTop) {
		LunarYearInfo lunarYear = CalendarHelper.getYearInfo(year, month);
		DayVo dayVo = lunarYear.getDay(day);
		// Uses the day from the DayVo that getDay returned, which fillCalendar compares to pick
		// the selected cell.
		day = dayVo.day;
		fillCalendar(lunarYear, day);

		// Dispatches after filling, so the listener gets the newly selected day.
		WnlDispatcher dispatcher = (WnlDispatcher) dispatcherRef.get();
		dispatcher.dispatch(getSelectedDayVo());

		if (scrollToTop) {
			final ScrollView scrollView = getScrollView();
			if (scrollView.getScrollY() > 0) {
				scrollView.smoothScrollTo(0, 0);
			}
		}
	}

	public boolean handleTap(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		int i, j;
		for (i = 0; i < getChildCount(); i++) {
			ViewGroup parent = (ViewGroup) getChildAt(i);

			// Finds the row by y in this view's coordinates, then the cell by x against cell
			// bounds given in the row's coordinates. The tap is consumed even when no cell
			// matches.
			if (y >= parent.getTop() && y <= parent.getBottom()) {
				for (j = 0; j < parent.getChildCount(); j++) {
					View child = parent.getChildAt(j);

					if (x >= child.getLeft() && x <= child.getRight()) {
						onCellClicked(child);
						return true;
					}
				}
				return true;
			}
		}
		return true;
	}

	public DayVo getSelectedDayVo() {
		return selectedCell.getDayVo();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout parent = (LinearLayout) getChildAt(i);

			for (int child = 0; child < parent.getChildCount(); child++) {
				WnlCellView cell = (WnlCellView) parent.getChildAt(child);
				// The column index doubles as the weekday, so columns 0 and 6 get weekend
				// colouring. Re-applying selection sets the initial text colours.
				cell.setWeek(child);
				cell.setSelected(cell.isSelected());
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();
			isClick = true;
			// Keeps ancestors such as the ScrollView from intercepting until the gesture is
			// classified.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (downX - event.getX());
			int deltaY = (int) (downY - event.getY());

			if (((deltaX * deltaX) + (deltaY * deltaY)) > touchSlopSquared) {
				isClick = false;
			}

			// moved past the slop and held longer than 0.3 seconds: hand the gesture to the parent
			if (!isClick && System.currentTimeMillis() - downTime > 300) {
				// mostly vertical drag scrolls the enclosing ScrollView
				if (Math.abs(deltaY) > Math.abs(deltaX)) {
					ScrollView scrollView = getScrollView();
					// deltaY is measured from the down point, so each move event scrolls by the
					// total drag distance so far.
					scrollView.scrollBy(0, deltaY);
				}
				// stop blocking the parent from intercepting
				getParent().requestDisallowInterceptTouchEvent(false);
				// Recycling clears the tracker and isClick, so the next event obtains a new
				// tracker.
				recycleVelocityTracker();
				return false;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isClick) {
				handleTap(event);
			}
			// Not clicking
			else {
				final int pointerId = event.getPointerId(0);
				// Velocities are in pixels per second, capped at the system maximum. A fling needs
				// either axis above the minimum, but its direction comes from the total
				// displacement, not the velocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				final float velocityY = velocityTracker.getYVelocity(pointerId);
				final float velocityX = velocityTracker.getXVelocity(pointerId);

				if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) {
					float upX = event.getX();
					float upY = event.getY();
					handleSwipe(getSwipeDirection(downX, downY, upX, upY));
				}
			}
			recycleVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	public void setSelectedCell(WnlCellView selectedCell) {
		this.selectedCell = selectedCell;
	}

	public void setWnlDispatcher(WnlDispatcher dispatcher) {
		dispatcherRef = new WeakReference(dispatcher);
	}
}
