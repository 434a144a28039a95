/*
 * One week row of the grid that draws its own separators: six vertical lines splitting seven
 * columns and a bottom line, all one pixel wide and light grey.
 */
package wnl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WnlRowView extends LinearLayout {
	private Paint paint;
	private final int lineWidth;

	public WnlRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineWidth = 1;
		initPaint();
	}

	public WnlRowView(Context context) {
		this(context, null);
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFD3D3D3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int bottom = getHeight() - 1;
		final int right = getWidth();
		// integer division: column width in whole pixels
		final float columnWidth = right / 7;

		// vertical lines
		float x = 0;
		// Width 700 gives columnWidth 100 and lines at 100 through 600. With width 703 the three
		// extra pixels fall in the last column.
		for (int i = 1; i < 7; i++) {
			x += columnWidth;
			canvas.drawLine(x, 1f, x, bottom, paint);
		}

		// horizontal line
		canvas.drawLine(1f, bottom, right, bottom, paint);
	}
}
