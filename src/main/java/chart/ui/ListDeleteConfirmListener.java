/*
 * Closes the dialog on any button press, and only for the positive button starts a task through
 * TaskRunner with the fragment's activity and the fragment itself.
 */
package chart.ui;

import android.content.DialogInterface;

import framework.TaskRunner;

class ListDeleteConfirmListener implements DialogInterface.OnClickListener {
	final MingLiListFragment fragment;

	ListDeleteConfirmListener(MingLiListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			TaskRunner.startTask(fragment.activity, fragment, 3000,
				0L, true);
		}
	}
}
