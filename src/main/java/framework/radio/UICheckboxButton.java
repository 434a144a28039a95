package framework.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box used in layouts; isChecked/setChecked hold its value.
 */
public class UICheckboxButton extends CheckBox {

	public UICheckboxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
