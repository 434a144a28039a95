/*
 * Shows a time of day in the second child, which must be a TextView.
 */
package wnl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WnlTimeView extends LinearLayout {

	public WnlTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WnlTimeView(Context context) {
		this(context, null);
	}

	private void init() {
	}

	public void setTime(int hour, int minute, int second) {
		TextView tv = (TextView) getChildAt(1);
		// Zero-pads each field to two digits, so 9, 5 and 3 become 09:05:03.
		String time = String.format("%02d:%02d:%02d", hour, minute, second);
		tv.setText(time);
	}
}
