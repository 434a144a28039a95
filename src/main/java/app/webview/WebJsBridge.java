/*
 * Links a WebView page to the hosting WebActivity in both directions. Page calls to callNative and
 * callFunction reach activity.handleJsMessage as JSON text. The activity drives the page back
 * through helpers that show or hide the progress dialog, supply the camera path, and push a
 * compressed image into the page's uploadFile. saveState and restoreState carry the two public
 * fields through the instance-state Bundle.
 */
package app.webview;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.divination.WebActivity;
import app.util.ViewUtils;

/**
 * 网页调用本地功能的接口，页面中的名字为androidPlugin
 */
public class WebJsBridge {
	public String chooseCountryCallback;
	public boolean backPressHooked;

	private final WebActivity activity;
	private final WebView webView;
	private final Dialog progressDialog;

	private WebJsBridge(WebActivity activity, WebView webView, Dialog progressDialog) {
		this.activity = activity;
		this.webView = webView;
		this.progressDialog = progressDialog;
	}

	/**
	 * The private constructor forces every bridge through here, so each one is registered on its
	 * own WebView.
	 */
	public static WebJsBridge create(WebActivity activity, WebView webView, Dialog progressDialog) {
		WebJsBridge bridge = new WebJsBridge(activity, webView, progressDialog);
		webView.addJavascriptInterface(bridge, "androidPlugin");
		return bridge;
	}

	/**
	 * 页面发来的消息：JSON文本，含code和type
	 */
	@JavascriptInterface
	public void callNative(String message) {
		activity.handleJsMessage(message);
	}

	/**
	 * 页面按名字调用本地函数，args为JSON文本
	 */
	@JavascriptInterface
	public void callFunction(String func, String args, String callback) throws JSONException {
		// Builds the same text form that callNative passes, e.g.
		// {"func":"f","args":"{}","callback":"cb"}; args stays a string rather than nested JSON.
		JSONObject message = new JSONObject();
		message.put("func", func);
		message.put("args", args);
		message.put("callback", callback);
		activity.handleJsMessage(message.toString());
	}

	public void showProgressDialog(String title) {
		progressDialog.setTitle(title);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		progressDialog.hide();
	}

	/**
	 * 拍照图片的保存路径
	 */
	public String getCameraImagePath() {
		return new File(activity.getCacheDir(), "camera.jpg").getPath();
	}

	/**
	 * 压缩图片后以data URL交给页面的uploadFile函数
	 */
	public void uploadFile(String filePath) throws IOException {
		byte[] data = ViewUtils.compressImageFile(new File(filePath));
		// NO_WRAP keeps the base64 free of line breaks inside the javascript: URL.
		webView.loadUrl("javascript:uploadFile('data:image/jpeg;base64," + Base64.encodeToString(data, Base64.NO_WRAP) + "')");
	}

	public void saveState(Bundle outState) {
		outState.putBoolean("backPressHooked", backPressHooked);
		outState.putString("chooseCountryCallback", chooseCountryCallback);
	}

	public void restoreState(Bundle savedInstanceState) {
		// Missing keys yield false and null.
		backPressHooked = savedInstanceState.getBoolean("backPressHooked");
		chooseCountryCallback = savedInstanceState.getString("chooseCountryCallback");
	}
}
