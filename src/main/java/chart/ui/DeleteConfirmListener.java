/*
 * Handles clicks on the delete confirmation dialog that PaiPanInputFragment opens. The dialog is
 * dismissed for every button.
 */
package chart.ui;

import android.content.DialogInterface;

import framework.TaskRunner;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final PaiPanInputFragment fragment;

    DeleteConfirmListener(PaiPanInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the positive button starts task 103, which deletes the draft's record.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The fragment then runs task 103 in doInBackground and resets the form in
            // onPostExecute.
            TaskRunner.startTask(this.fragment.activity, this.fragment, 103, 0, true);
        }
    }
}
