/*
 * Static helpers shared across screens: runtime permissions, joining string resources,
 * stream-to-text reading, toasts, int parsing, file paths, WebView settings and crash logging.
 * showToast reads the static context field, so that field must be set first. installCrashHandler
 * puts CrashHandler in front of the previous default handler. On an uncaught exception,
 * CrashHandler calls saveErrorLog to write the trace to a timestamped file and then passes the
 * exception on. showErrorDialog's button ends the process through ExitOnClickListener.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import log.AppLog;
import app.divination.R;

public class AppHelper {

	public static int errorCount;
	public static Activity currentActivity;
	/**
	 * Application context, set by BaseActivity when a screen is created.
	 */
	public static Context context;
	public static int bufferSize = 1024 * 1024;

	private static Pattern emailPattern = Pattern
			.compile("^([a-zA-Z0-9\\._\\-]+)@([a-zA-Z0-9_\\-]+)(\\.[a-zA-Z0-9_\\-]+){1,}$");

	public static boolean isNonBlank(String value) {
		return value != null && value.trim().length() > 0;
	}

	private static final String[] requiredPermissions = new String[] { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * 判断是否已授权所有需要的权限，未授权的则发起申请
	 */
	@TargetApi(23)
	public static boolean requestMissingPermissions(Activity activity) {
		// Below API 23 permissions are granted at install, so true is returned without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> lacks = new ArrayList(requiredPermissions.length);
			for (String permission : requiredPermissions) {
				if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
					lacks.add(permission);
			}
			if (lacks.size() > 0) {
				String[] lacksp = new String[lacks.size()];
				lacks.toArray(lacksp);
				// Request code 0; the outcome arrives later in the activity's
				// onRequestPermissionsResult, and false tells the caller not to go on yet.
				ActivityCompat.requestPermissions(activity, lacksp, 0);
				return false;
			}
		}
		return true;
	}

	/**
	 * 多个字符串资源合并为一个字符串，以空格分隔
	 * 
	 * @param resNames
	 *            字符串资源名
	 */
	public static String joinResourceStrings(Activity activity, List<String> resNames) {
		StringBuilder buf = new StringBuilder();
		for (String strRes : resNames) {
			buf.append(" ");
			// getIdentifier gives 0 when no string resource has that name, and the name itself is
			// then used as text; names a and b, where only a resolves to Hello, give "Hello b".
			int resId = activity.getResources().getIdentifier(strRes, "string", activity.getPackageName());
			if (resId != 0)
				strRes = activity.getString(resId);
			buf.append(strRes);
		}
		// Each item adds a leading space, so substring(1) drops the first one; an empty list gives
		// null, not an empty string.
		return buf.length() == 0 ? null : buf.substring(1);
	}

	public static String readStream(InputStream in, String encoding) throws IOException {
		char[] buf = new char[1024 * 1024];
		StringBuilderWriter writer = new StringBuilderWriter();
		// An unknown encoding name throws UnsupportedEncodingException, an IOException; the reader
		// is not closed, so closing in stays with the caller.
		InputStreamReader reader = new InputStreamReader(in, encoding);
		int len;
		while (-1 != (len = reader.read(buf))) {
			writer.write(buf, 0, len);
		}
		writer.close();
		return writer.toString();
	}

	public static String readStream(InputStream in) {
		try {
			return readStream(in, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void showToast(int resId) {
		// Toast also needs a thread with a Looper, normally the UI thread.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		try {
			// Null, empty, padded or out-of-range text all throw NumberFormatException and give
			// defaultValue.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 生成文件路径
	 * 
	 * @param parent
	 *            父目录
	 * @param fileName
	 *            文件名
	 */
	public static String buildFilePath(String parent, String fileName) {
		File dir = new File(parent);
		// Creates missing directories as a side effect; "/a/b" and "c.txt" give "/a/b/c.txt".
		if (!dir.exists())
			dir.mkdirs();
		if (!parent.endsWith(File.separator))
			parent += File.separator;
		return parent + fileName;
	}

	/**
	 * 格式化异常堆栈为字符串
	 */
	public static String stackTraceToString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 初始化未捕获异常处理器，保存错误日志到文件
	 */
	public static void installCrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skips wrapping when a CrashHandler is already installed, so repeated calls do not chain
		// it twice; the earlier handler is kept to receive the exception after logging.
		if (!(current instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
	}

	public static void showErrorDialog(Activity activity, Object msg) {
		DialogUtils.showAlertDialog(activity, R.string.warn, msg, R.string.ok, new ExitOnClickListener(activity), null,
				null, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void configureWebView(WebView wv, boolean javascript) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(javascript);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);

		// 移除WebView系统添加的一些JS接口
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Runs on API 11 to 16 only; any Throwable is just printed, so the settings above
			// still apply.
			try {
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
				wv.removeJavascriptInterface("accessibility");
				wv.removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	public static String[] saveErrorLog(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		pw.flush();
		String strCrash = writer.toString();

		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getPath() + "/sampleapp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String timeStamp = LunarCalendar.formatDateTime(new Date());
		// Saved as error plus the formatDateTime stamp, in a sampleapp folder on external storage.
		String fileName = root.getPath() + "/sampleapp/error" + timeStamp + ".txt";
		try {
			OutputStream os = new FileOutputStream(fileName);
			try {
				os.write(strCrash.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			AppLog.print("已保存错误日志到文件：" + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Name and trace are returned even when writing failed, since the catch only prints.
		return new String[] { fileName, strCrash };
	}

}
