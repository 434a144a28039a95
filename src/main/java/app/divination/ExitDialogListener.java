/*
 * Handles the buttons of a dialog. The negative button ends the whole process with System.exit,
 * the positive button only dismisses the dialog, and the neutral button does nothing.
 */
package app.divination;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    ExitDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: // quit
                System.exit(0);

                break;
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:

                break;
        }
    }
}
