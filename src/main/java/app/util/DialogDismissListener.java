/*
 * Closes a dialog when its button is pressed and, if finishOnConfirm was set, also finishes the
 * given activity.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	private final boolean finishOnConfirm;
	private final Activity activity;
	
	DialogDismissListener(boolean finishOnConfirm, Activity activity) {
		this.finishOnConfirm = finishOnConfirm;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dismiss call comes first, so the dialog is closed whether or not the activity is
		// finished.
		if (finishOnConfirm) {
			activity.finish();
		}
	}
}
