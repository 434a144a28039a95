/*
 * One day cell of the month grid, holding three TextViews: child 0 shows the solar day, child 1
 * the lunar text and child 2 a solar term or holiday. bind fills them from a DayVo or blanks them.
 * setSelected recolours the background and text from monthTag, week and selection, and shows
 * festival text in orange. When the sun flag is set, onDraw centres a shared 25dp sun bitmap over
 * the cell.
 */
package wnl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BitmapUtil;
import app.util.ScreenUtils;

import calendar.lunar.model.DayVo;
import app.divination.R;

public class WnlCellView extends LinearLayout {
	private DayVo dayVo;
	private int monthTag;
	private int week;

	private boolean showSun;
	private Paint paint;
	/**
	 * Shared by every cell and built on the first draw that needs it, so the drawable is converted
	 * only once.
	 */
	private static Bitmap sunBitmap;

	public WnlCellView(Context context) {
		super(context);
		initPaint();
	}

	public WnlCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public WnlCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * monthTag 1 marks a day of the shown month and requires a non-null dayVo. Any other value
	 * clears the texts and stores a null DayVo.
	 */
	public void bind(int monthTag, DayVo dayVo, boolean selected, boolean sun) {
		TextView tvDay = (TextView) getChildAt(0);
		TextView tvTop = (TextView) getChildAt(1);
		TextView tvBottom = (TextView) getChildAt(2);

		// Stored before setSelected runs, as dayVo is below, because setSelected reads both to
		// choose colours.
		this.monthTag = monthTag;

		// Redraws only when the flag changes, since onDraw is the only reader.
		if (showSun != sun) {
			showSun = sun;
			invalidate();
		}

		if (monthTag != 1) {
			this.dayVo = null;
			setSelected(false);

			tvDay.setText("");
			tvTop.setText("");
			tvBottom.setText("");
		} else {
			this.dayVo = dayVo;
			setSelected(selected);

			tvDay.setText(Integer.toString(dayVo.day));

			// festivalIndex -1 means no festival, so the cell shows lunar text and the solar term.
			// Otherwise it shows the lunar day text and the holiday.
			if (dayVo.festivalIndex == -1) {
				tvTop.setText(dayVo.lunarText);
				tvTop.setTextSize(14f);
				tvBottom.setText(dayVo.solarTerm);
			} else {
				tvTop.setText(dayVo.lunarDayText);
				tvBottom.setText(dayVo.holiday);
				tvBottom.setTextSize(12f);
			}
		}
	}

	public DayVo getDayVo() {
		return dayVo;
	}

	public int getMonthTag() {
		return monthTag;
	}

	public int getWeek() {
		return week;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showSun) {
			if (sunBitmap == null) {
				BitmapDrawable bmpDr = (BitmapDrawable) getContext()
						.getDrawable(R.drawable.sun);
				int bmpSize = ScreenUtils.dpToPxRounded(getContext(), 25f);
				sunBitmap = BitmapUtil.drawableToBitmap(bmpDr, bmpSize, bmpSize);
			}
			int cx = (getWidth() - sunBitmap.getWidth()) / 2;
			int cy = (getHeight() - sunBitmap.getHeight()) / 2;
			canvas.drawBitmap(sunBitmap, cx, cy, paint);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			setBackgroundResource(R.drawable.cell_selected_bk);
		} else {
			setBackgroundColor(0x00000000);
		}

		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);

			int color;
			// Colour precedence: out-of-month cells are pale grey, then selected cells white, then
			// weekend columns 0 and 6 red, then the day number black, then the lunar text dark
			// grey.
			if (monthTag != 1) {
				color = 0xFFE3E3E3;
			} else if (selected) {
				// available and selected
				color = 0xFFFFFFFF;
			} else if (week == 0 || week == 6) {
				// weekends
				color = 0xFFFF0000;
			} else if (i == 0) {
				// solar day
				color = 0xFF000000;
			} else {
				// lunar day, lunar term
				color = 0xFF555555;
			}
			tv.setTextColor(color);
		}

		if (dayVo != null && dayVo.festivalIndex != -1 && !selected) {
			// festival
			TextView festivalChild = (TextView) getChildAt(2);
			festivalChild.setTextColor(0xFFFFA500);
		}
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
