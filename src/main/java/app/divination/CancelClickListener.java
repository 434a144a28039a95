/*
 * Handles the cancel button of the download dialog: it closes the dialog, sets the updater's
 * cancelled flag so the worker stops after its current chunk, and reports the update as skipped to
 * the callback.
 */
package app.divination;

import android.app.Dialog;
import android.view.View;

import framework.TaskCallback;

class CancelClickListener implements View.OnClickListener {
    final ApkUpdater updater;
    private final Dialog dialog;
    private final TaskCallback callback;

    CancelClickListener(ApkUpdater updater, Dialog dialog, TaskCallback callback) {
        this.updater = updater;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        updater.cancelled = true;
        updater.notifyUpdateSkipped(callback);
    }
}
