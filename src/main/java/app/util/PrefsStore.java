/*
 * Stores app settings as strings in one private SharedPreferences file named APP_SETTING. Integers
 * are written as decimal text and booleans as "1" or "0", and getInt parses them back. Every typed
 * getter therefore goes through getString, and every setter through putString. A key that was
 * never set falls back to a default chosen per key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import org.json.JSONObject;

import yt.ypqm.almanac.CalendarData;

public class PrefsStore {
	/**
	 * Returns defaultValue when the key is unset (parseInt of null throws) or the text is not an
	 * integer. For example, "7" gives 7 and "abc" gives the default.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		String value = getString(context, key);
		try {
			defaultValue = Integer.parseInt(value);
		} catch (Exception e) {
		//NumberFormatException, NullPointerException
		}
		return defaultValue;
	}

	/**
	 * 设备号
	 */
	public static String getDeviceId(Context context) {
		return getString(context, "DEVICE_ID");
	}

	public static void setZiShiMethod(Context context, int method) {
		putString(context, "ZI_SHI_METHOD", Integer.toString(method));
	}

	public static void setDeviceId(Context context, String deviceId) {
		putString(context, "DEVICE_ID", deviceId);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void setKepanAhead(Context context, boolean value) {
		putString(context, "KEPAN_AHEAD_MINUTE5", value ? "1" : "0");
	}

	public static String getLocalLanguage(Context context) {
		return getString(context, "LOCAL_LANGUAGE");
	}

	public static String getString(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public static void setShowTianqinStar(Context context, boolean value) {
		putString(context, "XUNSHOULUO5GONG_SHOW_TIANQINSTAR", value ? "1" : "0");
	}

	public static JSONObject getUserSettings(Context context) {
		String  config = getString(context, "USER_SETTING");
		return JsonUtils.parseObject(config);
	}

	public static void setLocalLanguage(Context context, String language) {
		putString(context, "LOCAL_LANGUAGE", language);
	}

	/**
	 * Uses the stored language, or the system locale when none is stored. Only "zh" or "zh_CN"
	 * give 0, so "zh_TW" or "en_US" give 1.
	 */
	public static int getLanguageType(Context context) {
		String locale = getLocalLanguage(context);
		if (locale == null) {
			Configuration config = context.getResources().getConfiguration();
			locale = config.locale.toString();
		}
		if (locale.equals(Locale.CHINESE.toString()) ||
			locale.equals(Locale.CHINA.toString())) {
			return 0;
		}
		return 1;
	}

	public static void setTypeNames(Context context, String value) {
		putString(context, "TYPE_NAMES", value);
	}

	public static int getZiShiMethod(Context context) {
		return getInt(context, "ZI_SHI_METHOD", 0);
	}

	public static String getDefaultTypeNames(Context context) {
		// CalendarData.mode 0 selects the simplified-character list and any other mode selects the
		// traditional one. Each list holds eight newline-separated names.
		if (CalendarData.mode == 0) {
			return "家人\n亲戚\n朋友\n同学\n同事\n网友\n客户\n其他";
		} else {
			return "家人\n親戚\n朋友\n同學\n同事\n網友\n客戶\n其他";
		}
	}

	public static String getTypeNames(Context context) {
		String result = getString(context, "TYPE_NAMES");
		// Falls back to the mode-dependent defaults whenever StringUtils.isBlank reports the
		// stored value blank.
		return StringUtils.isBlank(result) ? getDefaultTypeNames(context) : result;
	}

	public static boolean isKepanAhead(Context context) {
		// Because the default is 1, this reads true until setKepanAhead(false) stores "0". Any
		// stored number other than 1 also reads false.
		return getInt(context, "KEPAN_AHEAD_MINUTE5", 1) == 1;
	}

	public static boolean isShowTianqinStar(Context context) {
		// Unlike isKepanAhead, this flag defaults to false.
		return getInt(context,"XUNSHOULUO5GONG_SHOW_TIANQINSTAR", 0) == 1;
	}
}
