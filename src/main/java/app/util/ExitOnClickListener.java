/*
 * Dialog button handler: opens this app's settings screen through DeviceInfo, then ends the whole
 * process with System.exit(0).
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ExitOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DeviceInfo.openAppSettings(activity);
		System.exit(0);
	}
}
