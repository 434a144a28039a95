package chart.ui;

import android.content.DialogInterface;

import framework.TaskCallback;
import framework.TaskRunner;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
	final MingLiListFragment fragment;

	DeleteConfirmListener2(MingLiListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			TaskCallback callback = fragment;
			TaskRunner.startTask(fragment.activity, callback, 3000,
				0L, true);
		}
	}
}
