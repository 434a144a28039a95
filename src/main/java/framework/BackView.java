/*
 * Draws a left-pointing arrow with a horizontal tail at the left edge of a TextView, in the same
 * colour as its text. Touch down turns both grey and release or cancel restores white. The arrow
 * path is rebuilt each time the view's size changes.
 */
package framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import app.util.ScreenUtils;

public class BackView extends TextView {
	private float halfArrowSize;
	private Path arrowPath;
	private Paint paint;
	private float arrowSize;
	private boolean showTail;

	public BackView(Context context) {
		this(context, null);
	}

	public BackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void setIconColor(int color) {
		paint.setColor(color);
		setTextColor(color);
	}

	private void initPaint(Context context) {
		// showTail is only set here, so the tail is always drawn.
		showTail = true;
		arrowSize = ScreenUtils.dpToPixelsF(context, 14);
		halfArrowSize = arrowSize / 2;
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		float strokeWidth = ScreenUtils.dpToPixelsF(context, 2);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The colour changes before super handles the event, and super's result is returned
		// unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setIconColor(0xFFD3D3D3);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setIconColor(0xFFFFFFFF);
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// arrowPath is created in onSizeChanged, so drawing relies on a size change having
		// happened first.
		canvas.drawPath(arrowPath, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float leftMargin = ScreenUtils.dpToPixelsF(getContext(), 10);
		// Centres the arrow vertically. With a height of 48 px and a 42 px arrow, topMargin is 3
		// and the chevron runs from y 3 through centerY 24 to y 45.
		float topMargin = (getHeight() - arrowSize) / 2;
		float centerY = getHeight() / 2;
		if (arrowPath == null) {
			arrowPath = new Path();
		} else {
			// Resetting the reused path stops old segments from piling up across resizes.
			arrowPath.reset();
		}
		arrowPath.moveTo(leftMargin + halfArrowSize, topMargin);
		arrowPath.lineTo(leftMargin, centerY);
		arrowPath.lineTo(leftMargin + halfArrowSize, getHeight() - topMargin);
		if (showTail) {
			arrowPath.moveTo(leftMargin, centerY);
			arrowPath.lineTo(leftMargin + arrowSize, centerY);
		}
		arrowPath.close();
	}
}
