package app.divination;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Applies the download worker's codes on the handler's thread. Code 30 copies downloadedBytes to
 * the progress bar, 40 installs the APK and then ends the process, and 50 shows the error text and
 * reports the update as skipped. Unknown codes and any exception are ignored.
 */
class UpdateHandler extends Handler {
    final ApkUpdater updater;

    UpdateHandler(ApkUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 30: // downloading
                    updater.progressBar.setProgress(updater.downloadedBytes);
                    break;
                case 40: // completed
                    updater.installApk();
                    System.exit(0);
                    break;
                case 50: // exception
                    Toast.makeText(updater.context, (String) msg.obj, Toast.LENGTH_LONG).show();

                    updater.notifyUpdateSkipped(updater.callback);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
