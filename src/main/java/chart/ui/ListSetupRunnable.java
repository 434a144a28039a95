package chart.ui;

import android.view.View;

class ListSetupRunnable implements Runnable {
	final MingLiListFragment fragment;
	private final View toolBar;

	ListSetupRunnable(MingLiListFragment _fragment, View _view) {
		fragment = _fragment;
		toolBar = _view;
	}

	@Override
	public void run() {
		fragment.listView.setHeaderView(toolBar);
		fragment.listView.setAdapter(fragment.adapter);
	}
}
