/*
 * Acts on the update prompt's buttons. Positive starts the in-app download, neutral opens the
 * update URL outside the app and ends the process, and any other button reports the update as
 * skipped. The finally block dismisses the dialog even when a branch throws.
 */
package app.divination;

import android.content.DialogInterface;

import framework.TaskCallback;

import util.HttpUtils;

class UpdateDialogListener implements DialogInterface.OnClickListener {
    final ApkUpdater updater;
    private final TaskCallback callback;

    UpdateDialogListener(ApkUpdater updater, TaskCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                updater.showDownloadDialog(callback);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                HttpUtils.openUrl(updater.context, updater.url);
                System.exit(0);
            } else {
                updater.notifyUpdateSkipped(callback);
            }
        } finally {
            dialog.dismiss();
        }
    }
}
