/*
 * Converts dp and sp to pixels using the context's display metrics, and holds one shared
 * DisplayMetrics.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * Stays empty until loadDisplayMetrics fills it from an activity's default display.
	 */
	public static final DisplayMetrics displayMetrics = new DisplayMetrics();

	public static int dpToPxRounded(Context context, float value) {
		// Adding 0.5 before truncation rounds positive values: 3dp at density 1.5 gives 4.5 + 0.5,
		// so 5.
		return (int) (ScreenUtils.dpToPixelsF(context, value) + 0.5f);
	}

	public static float dpToPixelsF(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return dp * density;
	}

	public static void loadDisplayMetrics(Activity context) {
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(ScreenUtils.displayMetrics);
	}

	public static int spToPx(Context context, float sp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
	}

}
