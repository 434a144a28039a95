package framework;

import android.os.Message;

/**
 * Steps of a task run by TaskRunner. msg.what is the task code, and the same Message goes to every
 * step, so doInBackground can hand results to onPostExecute in msg.obj.
 */
public interface TaskCallback {

	/**
	 * UI thread, before the background work.
	 */
	void onPreExecute(Message msg);

	/**
	 * Worker thread.
	 */
	void doInBackground(Message msg) throws Exception;

	/**
	 * UI thread, after the background work.
	 */
	void onPostExecute(Message msg) throws Exception;

	/**
	 * Receives an exception thrown by any step. Returning false shows it in an error dialog.
	 */
	boolean onComplete(Message msg, Exception error);

	/**
	 * The error dialog was closed.
	 */
	void onRetryCancelled(Message msg);
}
