/*
 * Lays window content out under a see-through status bar and reports the bar's height so screens
 * can pad for it. applyStatusBar changes nothing below KitKat.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The content is laid out under a transparent status bar; screens pad their navigator by the
 * status bar height instead.
 */
public class StatusBarUtil {

	@TargetApi(21)
	public static void applyStatusBar(Activity activity) {
		// From Lollipop the bar colour can be set: clearing the translucent flag stops the system
		// tint, the layout flags extend content under the bar, and the colour is made transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// KitKat has no bar colour setter, so the translucent flag is the way to draw beneath
			// the bar.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Height of the system status bar in pixels, 0 when the system does not define it.
	 */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 for a missing resource, hence the check.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
