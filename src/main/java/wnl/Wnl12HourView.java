/*
 * A horizontal row of Wnl12HourCellView children. selectHour highlights the cell for an hour,
 * updateLabels rewrites the leading stem character of each cell from the day's stem, and onDraw
 * frames the row with a top and a bottom line.
 */
package wnl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import almanac.FlyingStarTables;
import calendar.lunar.model.DayVo;

public class Wnl12HourView extends LinearLayout {
	private Paint paint;

	public Wnl12HourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public Wnl12HourView(Context context) {
		this(context, null);
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFAAAAAA);
	}

	public void selectHour(int hour) {
		// Maps an hour from 0 to 23 to a cell: hour 0 gives 0, hours 1 and 2 give 1, hour 13 gives
		// 7. Every other child is deselected.
		final int index = (hour + 1) / 2;

		for (int i = 0; i < getChildCount(); i++) {
			Wnl12HourCellView cell = (Wnl12HourCellView) getChildAt(i);
			cell.setSelected(i == index);
		}
	}

	public void updateLabels(DayVo dayVo) {
		final String stems = "甲乙丙丁戊己庚辛壬癸";
		// Starts one below the table value because the loop increments before use, wrapping 9 to
		// 0. Each label must already have a first character to replace.
		int stemIndex = FlyingStarTables.evenSequenceB[dayVo.dayStem] - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (++stemIndex == 10)
				stemIndex = 0;

			Wnl12HourCellView v = (Wnl12HourCellView) getChildAt(i);
			String text = v.getText().toString();
			text = stems.charAt(stemIndex) + text.substring(1);
			v.setText(text);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One-pixel insets keep both lines inside the view bounds.
		float top = 1;
		float bottom = getHeight() - 1;
		float right = getWidth();

		canvas.drawLine(0, top, right, top, paint);
		canvas.drawLine(0, bottom, right, bottom, paint);
	}
}
