/*
 * Runs a self-update of the app. showUpdatePrompt asks the user through a three-button dialog, and
 * UpdateDialogListener then starts the in-app download, opens the URL elsewhere and exits, or
 * reports the update as skipped. The download runs on its own thread in DownloadTask, which writes
 * into the app files directory and posts numeric codes to UpdateHandler. The handler moves the
 * progress bar, installs the file when the download is done, or reports a failure. The worker
 * thread and the handler share cancelled, downloadedBytes, progressBar and the static apkPath, so
 * showDownloadDialog must set progressBar before the thread starts.
 */
package app.divination;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.ProgressBar;

import framework.ErrorDialog;
import framework.TaskCallback;

import java.io.File;

import app.util.DialogUtils;

public class ApkUpdater {

    private Thread downloadThread;
    /**
     * Set by the cancel button. The download loop reads it after each chunk and then stops without
     * sending the completion code.
     */
    boolean cancelled = false;

    private final Runnable downloadRunnable = new DownloadTask(this);
    /**
     * The handler is built with the updater, so it binds to the looper of the thread that creates
     * the updater, and the worker's codes are handled on that thread.
     */
    final Handler handler = new UpdateHandler(this);

    final Context context;
    final String url;

    public ApkUpdater(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Assigned in showDownloadDialog. The worker reads it for setMax and the handler for
     * setProgress, and it is null until that dialog has been shown.
     */
    ProgressBar progressBar;
    /**
     * Running total of bytes written. The worker adds to it and the handler copies it to the
     * progress bar on each code 30.
     */
    int downloadedBytes;

    /**
     * Reports that no update was installed by handing the callback a message with code 110. If the
     * callback throws, the error dialog casts the callback to Context, so the callback has to be
     * an activity or other Context.
     */
    final void notifyUpdateSkipped(TaskCallback callback) {
        Message msg = new Message();
        msg.what = 110;

        try {
            callback.onPostExecute(msg);
        } catch (Exception e) {
            ErrorDialog.showError((Context) callback, e);
        }
    }

    /**
     * Each call makes a new thread, but every thread reuses the same DownloadTask runnable.
     */
    private void startDownload() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * The dialog cannot be cancelled with Back or by an outside touch, so its cancel button is the
     * only way out. The progress bar is captured before startDownload so that the worker can size
     * it.
     */
    final void showDownloadDialog(final TaskCallback callback) {
        final Dialog dialog = DialogUtils.createDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.download_dialog);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new CancelClickListener(this, dialog, callback));

        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        dialog.show();

        startDownload();
    }

    /**
     * Static, so that installApk, run later from the handler, reaches the path DownloadTask chose
     * before it started writing.
     */
    static String apkPath;

    /**
     * Does nothing if the file is missing. A failure of the chmod process is only printed, and the
     * install intent is still sent.
     */
    final void installApk() {
        File apkFile = new File(apkPath);

        if (apkFile.exists()) {
            // give rw rights
            try {
                new ProcessBuilder("chmod", "777", apkFile.getPath()).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // install it
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            // From Android N on, a file URI handed to another app is rejected. Those versions get
            // a FileProvider content URI under the authority of package name plus ".fileprovider"
            // and a read grant, while earlier versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
                data = Uri.fromFile(apkFile);
            intent.setDataAndType(data, "application/vnd.android.package-archive");

            context.startActivity(intent);
        }
    }

    /**
     * The callback is stored for UpdateHandler, which uses it when the download fails. A null
     * updateInfo makes the dialog show the default string resource instead of server text.
     */
    public void showUpdatePrompt(final TaskCallback callback, String updateInfo) {
        this.callback = callback;

        Object message = updateInfo == null ? Integer.valueOf(R.string.download_apk_msg) : updateInfo;

        DialogUtils.showMessageDialog(context, R.string.download_apk_title, message,
                R.string.download_button_ok, R.string.download_button_cancel, R.string.download_button_ok2,
                new UpdateDialogListener(this, callback), null, Gravity.START, null);
    }

    /**
     * Read by UpdateHandler on a download error, so it is only set once showUpdatePrompt has run.
     */
    TaskCallback callback;
}
