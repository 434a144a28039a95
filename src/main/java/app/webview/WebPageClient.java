/*
 * Hides the loading dialog each time the WebView reports a finished page; hide leaves the dialog
 * available to show again.
 */
package app.webview;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.divination.WebActivity;

/**
 * 页面加载完成后关闭加载对话框
 */
public class WebPageClient extends WebViewClient {
	private final Dialog loadingDialog;

	public WebPageClient(WebActivity activity, Dialog loadingDialog, WebJsBridge jsBridge) {
		this.loadingDialog = loadingDialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loadingDialog.hide();
	}
}
