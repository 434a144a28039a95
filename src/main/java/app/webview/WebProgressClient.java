/*
 * Hides the loading dialog once load progress reaches 100, and shows each page title in the title
 * bar.
 */
package app.webview;

import android.app.Dialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import app.divination.WebActivity;
import app.util.AppHelper;

/**
 * 加载进度到100时关闭加载对话框，并把页面标题显示到标题栏
 */
public class WebProgressClient extends WebChromeClient {
	private final TextView titleView;
	private final Dialog loadingDialog;

	public WebProgressClient(WebActivity activity, TextView titleView, Dialog loadingDialog) {
		this.titleView = titleView;
		this.loadingDialog = loadingDialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100)
			loadingDialog.hide();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// titleView may be null, and blank titles are skipped so an earlier title stays shown.
		if (titleView != null && AppHelper.isNonBlank(title))
			titleView.setText(title);
	}
}
