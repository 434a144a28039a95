/*
 * A text cell for the hour strip whose look follows its selected state: black bold text when
 * selected, grey normal text otherwise.
 */
package wnl;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Wnl12HourCellView extends TextView {

	public Wnl12HourCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Wnl12HourCellView(Context context) {
		this(context, null);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.setTextColor(selected ? 0xFF000000 : 0xFF828282);
		this.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD
				: Typeface.NORMAL));
	}
}
