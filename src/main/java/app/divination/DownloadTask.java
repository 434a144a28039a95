/*
 * Worker body of the APK download. It streams the updater's URL into a fixed file in the app files
 * directory and reports through the updater's handler: code 30 after each chunk, 40 when the
 * download ends without cancelling, and 50 with an error text on any exception.
 */
package app.divination;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.AppHelper;

class DownloadTask implements Runnable {
    final ApkUpdater updater;

    DownloadTask(ApkUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        String filePath = updater.context.getFilesDir().getAbsolutePath();
        try {

            URL url = new URL(updater.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // get file length
            int length = conn.getContentLength();

            // input-stream
            InputStream is = conn.getInputStream();

            // getContentLength returns -1 when the server sends no length, and that value goes to
            // setMax unchanged.
            updater.progressBar.setMax(length);

            // create file
            File file = new File(filePath);
            if (!file.exists())
                file.mkdir();

            String apkFile = AppHelper.buildFilePath(filePath, "ytypqm.apk");
            // Published before any byte is written, so that installApk, run later from the
            // handler, opens the same file.
            ApkUpdater.apkPath = apkFile;
            FileOutputStream fos = new FileOutputStream(new File(apkFile));

            int count;
            byte[] buffer = new byte[AppHelper.bufferSize];
            // Each chunk adds to the byte count before its code 30 is sent, so the handler shows
            // the total so far. The cancel check comes after the write, so a cancelled download
            // still has its last chunk on disk.
            while ((count = is.read(buffer)) > 0) {
                updater.downloadedBytes += count;

                updater.handler.sendEmptyMessage(30);

                fos.write(buffer, 0, count);

                if (updater.cancelled)
                    break;
            }

            // A cancelled download sends no further code, because the cancel listener has already
            // reported the skip.
            if (!updater.cancelled)
                updater.handler.sendEmptyMessage(40);

            fos.close();
            is.close();
        } catch (Exception e) {
            // The error text carries the full stack trace, and the handler shows it in a toast.
            String error = "访问网络错误！" + AppHelper.stackTraceToString(e);

            Message msg = new Message();
            msg.what = 50;
            msg.obj = error;
            updater.handler.sendMessage(msg);
        }
    }
}
