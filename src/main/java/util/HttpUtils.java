/*
 * Static HTTP helpers on HttpURLConnection, with UTF-8 text both ways. post passes every I/O
 * failure on to its caller, while get catches it and returns null instead.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.CRC32;

import app.util.AppHelper;

/**
 * 网络访问的静态辅助方法
 */
public class HttpUtils {

	/**
	 * 以POST方式提交JSON文本，返回应答文本
	 */
	public static String post(Context context, String url, String jsonBody, int timeoutMs) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// The body has to be written before getInputStream, which completes the request and throws
		// IOException on an error status.
		OutputStream os = conn.getOutputStream();
		os.write(jsonBody.getBytes("UTF-8"));
		os.close();
		try {
			return AppHelper.readStream(conn.getInputStream(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以GET方式访问url?query，返回应答文本，失败时返回null
	 */
	public static String get(Context context, String url, String query, int timeoutMs) {
		try {
			// query is appended as it is, so it must already be URL-encoded, as the output of sign
			// is.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			try {
				return AppHelper.readStream(conn.getInputStream(), "UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// Every IOException, an error status included, becomes null rather than an exception.
			return null;
		}
	}

	/**
	 * 请求JSON转为查询串：data为编码后的JSON，sign为其校验值
	 */
	public static String sign(String json) throws UnsupportedEncodingException {
		CRC32 crc = new CRC32();
		crc.update(json.getBytes("UTF-8"));
		// The checksum covers the UTF-8 bytes of the unencoded JSON and is written in lowercase
		// hex without leading zeros.
		return "data=" + URLEncoder.encode(json, "UTF-8") + "&sign=" + Long.toHexString(crc.getValue());
	}

	/**
	 * 用浏览器打开网址
	 */
	public static void openUrl(Context context, String url) {
		// Throws ActivityNotFoundException when no installed app can handle the URL.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
