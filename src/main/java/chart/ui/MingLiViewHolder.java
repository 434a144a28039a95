/*
 * Per-row tag that holds the bound record and its title view, filled by MingLiAdapter.
 */
package chart.ui;

import android.widget.TextView;

import org.json.JSONObject;

class MingLiViewHolder {
	JSONObject data;
	TextView titleView;
	final MingLiListFragment fragment;

	MingLiViewHolder(MingLiListFragment fragment) {
		this.fragment = fragment;
	}
}
