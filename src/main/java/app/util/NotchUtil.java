/*
 * Detects a display notch by trying several vendor-specific checks and, on API 28 and later, the
 * window's display cutout. hasNotch is the only public entry point. The vendor checks reach
 * classes through reflection or a package feature lookup, and a failed lookup counts as no notch.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtil {
	/**
	 * Reads an integer system property through reflection, but only when the manufacturer check
	 * passes. Otherwise, or on any of the caught reflection errors, it returns 0.
	 */
	private static int getSystemPropertyInt(String key, Activity activity) {
		int ret = 0;
		if (isXiaomi()) {
			Class<?> SystemProperties;
			try {
				SystemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
				Method getInt = SystemProperties.getMethod("getInt", new Class<?>[]{String.class, int.class});
				// getInt is static, so invoke ignores the receiver. The 0 argument is the value
				// returned when the property is unset.
				ret = (Integer) getInt.invoke(SystemProperties, key, 0);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}
	
	public static boolean hasNotch(Activity activity) {
		// A property value of exactly 1 counts as a notch. The || chain stops at the first check
		// that reports true.
		return getSystemPropertyInt("ro.miui.notch", activity) == 1 ||
			hasHuaweiNotch(activity) ||
			hasOppoNotch(activity) ||
			hasFtNotch(activity) ||
			hasNotchInsets(activity) != null;
	}
	
	private static boolean hasHuaweiNotch(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * @return the display cutout, or null when there is none or the root window insets are unavailable
	 */
	@TargetApi(Build.VERSION_CODES.P)
	private static Object hasNotchInsets(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// getRootWindowInsets is null until the view is attached, so a call made before then
		// reports no cutout here.
		if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && decorView.getRootWindowInsets() != null) {
			return decorView.getRootWindowInsets().getDisplayCutout();
		}
		return null;
	}
	
	private static boolean hasFtNotch(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			// Passes a fixed feature flag and uses the boolean result. As in hasHuaweiNotch, any
			// failure leaves ret false.
			ret = (Boolean) get.invoke(ftFeature, 0x00000020);
		} catch (Exception e) {
		}
		return ret;
	}
	
	private static boolean hasOppoNotch(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
}
