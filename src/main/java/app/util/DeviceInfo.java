/*
 * Builds device and app identification data and wraps it in the JSON bodies sent with requests.
 * getDeviceId keeps one identifier in PrefsStore, so later calls return the stored value.
 * getDeviceInfo joins that id, the version code, build fields and screen metrics with "|" and
 * caches the result in a static field. buildRequestJson starts from the common fields that
 * putRequestFields adds, then appends the caller's key/value pairs. openAppSettings stands apart:
 * it opens the system details screen for this package.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import yt.ypqm.almanac.CalendarData;

public class DeviceInfo {

	/**
	 * Only assigned inside getDeviceInfo, so the first string built is returned for the rest of
	 * the process, even if the display metrics later change.
	 */
	private static String cachedDeviceInfo;

	@TargetApi(9)
	public static String getDeviceInfo(Context context) {
        if (DeviceInfo.cachedDeviceInfo == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(DeviceInfo.getDeviceId(context));
			sb.append("|" + DeviceInfo.getVersionCode(context));
			sb.append("|" + android.os.Build.VERSION.SDK_INT);
			sb.append("|" + android.os.Build.BRAND);
			sb.append("|" + android.os.Build.MANUFACTURER);
			sb.append("|" + android.os.Build.MODEL);
			// Build.SERIAL exists only from API 9, so older devices produce one fewer "|" segment.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				sb.append("|" + android.os.Build.SERIAL);
			}
			sb.append("|" + android.os.Build.FINGERPRINT);
            sb.append("|" + android.os.Build.VERSION.RELEASE);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			sb.append("|" + dm.widthPixels);
			sb.append("|" + dm.heightPixels);
			sb.append("|" + dm.density);
            DeviceInfo.cachedDeviceInfo = sb.toString();
		}
        return DeviceInfo.cachedDeviceInfo;
	}

	/**
	 * logon becomes 1 or 0, and userId is passed as null, so putRequestFields always adds
	 * deviceInfo and versionName here.
	 */
	public static String buildRequest(Context context, boolean logon, boolean setUserId, Object... args) {
		return DeviceInfo.buildRequestJson(context, logon ? 1 : 0, null, setUserId, args);
	}

	/**
	 * args are read as alternating key and value: ("page", 2, "q", "x") adds page=2 and q="x". A
	 * non-String key, or an odd count that reads past the end, throws inside the try and gives
	 * null.
	 */
	public static String buildRequestJson(Context context, final int logon, final String userId, final boolean setUserId, final Object... args) {
		try {
			JSONObject root = new JSONObject();
			DeviceInfo.putRequestFields(context, root, logon, userId, setUserId);
			for (int i = 0; i < args.length; i += 2) {
				root.put((String) args[i], args[i + 1]);
			}
			return root.toString();
		} catch (Exception e) {}
		return null;
	}

    /**
     * There are three cases. With a userId and logon other than 1, it adds userId plus
     * mobileDeviceId and deviceToken from the stored user settings. With a userId and logon 1, it
     * adds nothing more. Without a userId, it adds the full deviceInfo string and versionName.
     */
    private static void putRequestFields(Context context, JSONObject args, int logon, String userId, boolean setUserId) throws JSONException {
		args.put("language", CalendarData.mode);
		args.put("osName", "android");
		args.put("deviceId", DeviceInfo.getDeviceId(context));
        args.put("versionCode", DeviceInfo.getVersionCode(context));
		args.put("sysVersion", android.os.Build.VERSION.SDK_INT);
		if (userId != null) {
			if (logon != 1) {
				args.put("userId", userId);

				JSONObject us = PrefsStore.getUserSettings(context);
				// A missing setting yields null, and org.json's put with a null value leaves the
				// key out.
				args.put("mobileDeviceId", JsonUtils.getLongOrDefault(us, "mobileDeviceId", null));
				args.put("deviceToken", JsonUtils.getStringOrDefault(us, "deviceToken", null));
			}
		} else {
			args.put("deviceInfo", DeviceInfo.getDeviceInfo(context));
			args.put("versionName", DeviceInfo.getVersionName(context));
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo pInfo = DeviceInfo.getPackageInfo(context);
		return pInfo.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo pInfo = DeviceInfo.getPackageInfo(context);
		return pInfo.versionCode;
	}

	/**
	 * Flags 0 request no extra package data. If the app's own name is not found, this returns
	 * null, which getVersionName and getVersionCode then dereference.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}
		return packInfo;
	}

	/**
	 * Lookup order is the stored id, then the telephony device id, then ANDROID_ID, then Build.ID
	 * plus a random UUID. A SecurityException from telephony leaves the id null and falls through.
	 * The finally block saves whatever value was reached, even when a step throws.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = PrefsStore.getDeviceId(context);
		if (deviceId == null) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					deviceId = tm.getDeviceId();
				} catch (SecurityException e) {
				}

				if (!AppHelper.isNonBlank(deviceId)) {
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				if (!AppHelper.isNonBlank(deviceId)) {
					// Removing the four hyphens turns the 36-character UUID into 32 hex
					// characters, which are appended to Build.ID.
					deviceId = Build.ID + UUID.randomUUID().toString().replaceAll("\\-", "");
				}
			} finally {
				PrefsStore.setDeviceId(context, deviceId);
			}
		}
		return deviceId;
	}

	public static void openAppSettings(Activity activity) {
        String packageName = activity.getPackageName();
		Intent intent = new Intent();
		// NEW_TASK starts the settings screen in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			String componentName = "com.android.settings.InstalledAppDetails";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", componentName);
			intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
		}
		activity.startActivity(intent);
	}
}
