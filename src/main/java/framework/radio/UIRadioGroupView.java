package framework.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Radio group whose buttons carry their int value as a numeric android:tag, e.g. "0" and "1".
 */
public class UIRadioGroupView extends RadioGroup {

	public UIRadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Value of the checked button, -1 when none is checked.
	 */
	public int getSelectedIntValue() {
		int id = getCheckedRadioButtonId();
		if (id == View.NO_ID) {
			return -1;
		}
		return Integer.parseInt((String) findViewById(id).getTag());
	}

	/**
	 * Checks the button whose tag is the value; no such button clears the check.
	 */
	public void setSelectedValue(int value) {
		View button = findViewWithTag(String.valueOf(value));
		check(button != null ? button.getId() : View.NO_ID);
	}
}
