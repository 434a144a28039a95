/*
 * Wraps org.json calls so that failures come back as null, a default, or a printed stack trace
 * instead of exceptions.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * An out-of-range index, a non-object element or a null array all give null.
	 */
	public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
        JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(index);
		} catch (Exception e) {}
		return jsonObject;
	}

	public static void putSafely(JSONObject jo, String key, Object value) {
		try {
			jo.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(19)
	@SuppressWarnings("unchecked")
	public static void removeJsonArrayItem(JSONArray ja, int index) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ja.remove(index);
			} else {
				// older JSONArray has no remove(), so edit its backing list directly
				Field field = JSONArray.class.getDeclaredField("values");
				field.setAccessible(true);
				List<Object> list = (List<Object>) field.get(ja);
				list.remove(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Blank or malformed input returns null instead of throwing.
	 */
	public static JSONObject parseObject(String json) {
		JSONObject jo = null;
		if (!StringUtils.isBlank(json)) {
			try {
				jo = new JSONObject(json);
			} catch (Exception e) {}
		}
		return jo;
	}

	/**
	 * Returns defaultValue when jo is null, the key is missing, or the value can't be coerced. The
	 * numeric getters accept numeric strings, so getIntOrDefault on {"n":"7"} gives 7.
	 */
	public static String getStringOrDefault(JSONObject jo, String key, String defaultValue) {
		try {
			defaultValue = jo.getString(key);
		} catch (Exception ex) {}
		return defaultValue;
	}

	public static Long getLongOrDefault(JSONObject jo, String key, Long defaultValue) {
		try {
			defaultValue = jo.getLong(key);
		} catch (Exception ex) {}
		return defaultValue;
	}

	public static Integer getIntOrDefault(JSONObject jo, String key, Integer defaultValue) {
		try {
			defaultValue = jo.getInt(key);
		} catch (Exception ex) {}
		return defaultValue;
	}

	public static Double getDoubleOrDefault(JSONObject jo, String key, Double defaultValue) {
		try {
			defaultValue = jo.getDouble(key);
		} catch (Exception ex) {}
		return defaultValue;
	}

	public static Boolean getBooleanOrDefault(JSONObject jo, String key, Boolean defaultValue) {
		try {
			defaultValue = jo.getBoolean(key);
		} catch (Exception ex) {}
		return defaultValue;
	}

}
