/*
 * Wraps another SpinnerAdapter and forwards every data call and observer call to it unchanged.
 * Each view returned by getView or getDropDownView is resized before it is handed back. The size
 * is applied on every call, so recycled convertViews receive it again.
 */
package framework;

import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Passes everything to the wrapped adapter and gives the item texts one size.
 */
public class TextSizeSpinnerAdapter implements SpinnerAdapter {
	/**
	 * Given in scaled pixels, so the size follows the user's font-scale setting.
	 */
	private static final float TEXT_SIZE_SP = 14;

	private final SpinnerAdapter adapter;

	public TextSizeSpinnerAdapter(SpinnerAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Only a view that is itself a TextView is resized. A layout that merely contains a TextView
	 * is returned untouched.
	 */
	private View applyTextSize(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return applyTextSize(adapter.getDropDownView(position, convertView, parent));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return applyTextSize(adapter.getView(position, convertView, parent));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
