/*
 * Click listener that dismisses its dialog, whichever button was pressed.
 */
package app.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
