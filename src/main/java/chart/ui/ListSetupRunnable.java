/*
 * Posted by MingLiListFragment.init, it later makes the tool bar the list's header and gives the
 * list the fragment's adapter.
 */
package chart.ui;

import android.view.View;

class ListSetupRunnable implements Runnable {
	final MingLiListFragment fragment;
	private final View toolBar;

	ListSetupRunnable(MingLiListFragment fragment, View toolBar) {
		this.fragment = fragment;
		this.toolBar = toolBar;
	}

	@Override
	public void run() {
		fragment.listView.setHeaderView(toolBar);
		fragment.listView.setAdapter(fragment.adapter);
	}
}
