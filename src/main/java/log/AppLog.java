/*
 * Writes info-level messages to logcat under the tag AppLog.
 */
package log;

import android.util.Log;

public class AppLog {

	public static void print(String msg) {
		Log.i("AppLog", msg);
	}

}
