/*
 * Dialog button handler that ends the whole process with System.exit(0), whichever button was
 * pressed.
 */
package chart.ui;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
	final SettingsFragment fragment;

	ExitAppListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}
}
