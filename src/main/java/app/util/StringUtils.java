/*
 * Static null-tolerant string tests, plus a join that skips null or empty parts.
 */
package app.util;

/**
 * Null-safe string helpers. Blank means null or whitespace only; empty means null or zero length.
 */
public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		// Blankness is decided by AppHelper.isNonBlank, so that rule lives there.
		return !AppHelper.isNonBlank(value);
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 判断a是否包含b
	 */
	public static boolean contains(String a, String b) {
		return a != null && b != null && a.contains(b);
	}

	/**
	 * 用分隔符连接非空的部分，全部为空时返回空串
	 */
	public static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		// Example: join(",", "a", null, "", "b") gives "a,b". The separator goes only between kept
		// parts, and a whitespace-only part is kept.
		for (String part : parts) {
			if (isEmpty(part))
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}

}
