package framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class SpinnerView extends Spinner {

	public SpinnerView(Context context) {
		this(context, null);
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Every adapter, including ones set from code, is wrapped in a TextSizeSpinnerAdapter before
	 * Spinner gets it.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(new TextSizeSpinnerAdapter(adapter));
	}
}
