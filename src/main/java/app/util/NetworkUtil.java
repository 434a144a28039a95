/*
 * Checks whether there is an active, connected network. When there is none, it shows a warning
 * dialog whose confirm button uses DialogDismissListener to close the dialog and, optionally,
 * finish the calling activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import framework.AlertDialogBuilder;
import app.divination.R;

public class NetworkUtil {
	/**
	 * Returns right after showing the dialog and does not wait for the user, so the caller acts on
	 * false while the warning is still on screen.
	 */
	public static boolean checkNetworkOrWarn(Activity activity, boolean finishOnConfirm) {
		boolean hasNetwork = isNetworkConnected(activity);
		if (!hasNetwork) {
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitle(R.string.warn);
			builder.setMessage(R.string.network_is_not_available);
			builder.setConfirmButton(R.string.ok, new DialogDismissListener(finishOnConfirm, activity));
			builder.create(null, null, null).show();
		}
		return hasNetwork;
	}
	
	/**
	 * 判断当前是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					// Returns true only when the network reports both isConnected and the
					// CONNECTED state. A missing service, no active network or any exception gives
					// false.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
