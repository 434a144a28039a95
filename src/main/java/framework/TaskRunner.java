package framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.DialogUtils;

/**
 * Runs a TaskCallback: after the delay onPreExecute on the UI thread, doInBackground on a worker
 * thread, then onPostExecute back on the UI thread.
 */
public class TaskRunner implements Runnable, DialogInterface.OnDismissListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final TaskCallback callback;
	private final Message msg = new Message();
	private final boolean showProgress;
	private Dialog progressDialog;

	private TaskRunner(Activity activity, TaskCallback callback, int what, boolean showProgress) {
		this.activity = activity;
		this.callback = callback;
		this.msg.what = what;
		this.showProgress = showProgress;
	}

	/**
	 * A delay of 0 or less starts at the next turn of the UI loop. With showProgress a progress
	 * dialog stays up while the task runs.
	 */
	public static void startTask(Activity activity, TaskCallback callback, int what, long delayMs,
			boolean showProgress) {
		final TaskRunner runner = new TaskRunner(activity, callback, what, showProgress);
		runner.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runner.begin();
			}
		}, delayMs);
	}

	private void begin() {
		try {
			callback.onPreExecute(msg);
		} catch (Exception e) {
			fail(e);
			return;
		}
		if (showProgress) {
			progressDialog = DialogUtils.showProgressDialog(activity);
		}
		new Thread(this).start();
	}

	/**
	 * Worker thread.
	 */
	@Override
	public void run() {
		try {
			callback.doInBackground(msg);
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fail(e);
				}
			});
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void finish() {
		closeProgress();
		try {
			callback.onPostExecute(msg);
		} catch (Exception e) {
			fail(e);
		}
	}

	private void fail(Exception e) {
		closeProgress();
		if (!callback.onComplete(msg, e)) {
			ErrorDialog dialog = ErrorDialog.showError(activity, e);
			dialog.setOnDismissListener(this);
		}
	}

	private void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.onRetryCancelled(msg);
	}
}
