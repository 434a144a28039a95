/*
 * Shows one web page in a WebView and links it to native code. onCreate sets the title from the
 * extras, builds a loading dialog and configures the WebView through setupWebView, which creates
 * the WebJsBridge and the page and progress clients. It then loads either the given URL or inline
 * HTML. Messages from page script go through handleJsMessage to JsMessageTask on the main thread,
 * which can call dispatchAction and setRightButton. Results for country choice, camera and gallery
 * are passed back to the page or uploaded through the bridge, and the bridge decides whether Back
 * goes to page script.
 */
package app.divination;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.webview.UriPathUtil;
import app.webview.WebJsBridge;
import app.webview.WebPageClient;
import app.webview.WebProgressClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseWebActivity {

	// register "Local Schemes"
	static public void registerLocalSchemes(WebView webView) {
		// WebViewCore.nativeRegisterURLSchemeAsLocal(int nativeClass, String scheme);
		try {
			// Reaches into private WebView fields by reflection to register http and https through
			// nativeRegisterURLSchemeAsLocal. The field and method names must match the running
			// WebView exactly. Any mismatch throws, the exception is printed, and nothing is
			// registered.
			Field mProviderField = WebView.class.getDeclaredField("mProvider");
			mProviderField.setAccessible(true);
			Object mProviderValue = mProviderField.get(webView);

			Field mWebViewCoreField = mProviderValue.getClass().getDeclaredField("mWebViewCore");
			mWebViewCoreField.setAccessible(true);
			Object mWebViewCoreValue = mWebViewCoreField.get(mProviderValue);

			// mNativeClass is read from the provider object, not from the WebViewCore object. Both
			// come from the same mProvider value.
			Field mNativeClassField = mProviderValue.getClass().getDeclaredField("mNativeClass");
			mNativeClassField.setAccessible(true);
			Object mNativeClassValue = mNativeClassField.get(mProviderValue);

			Method nativeRegisterURLSchemeAsLocalMethod = mWebViewCoreValue.getClass()
					.getDeclaredMethod("nativeRegisterURLSchemeAsLocal", int.class, String.class);

			nativeRegisterURLSchemeAsLocalMethod.setAccessible(true);
			// Both schemes use the same native handle; if the first invoke throws, https is never
			// registered.
			nativeRegisterURLSchemeAsLocalMethod.invoke(mWebViewCoreValue, mNativeClassValue, "http");
			nativeRegisterURLSchemeAsLocalMethod.invoke(mWebViewCoreValue, mNativeClassValue, "https");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null activity only the settings are applied, and no bridge, page client or progress
	 * client is attached. When an activity is given, the jsBridge argument is replaced by a newly
	 * created bridge, so callers may pass null.
	 */
	public static void setupWebView(WebView webView, TextView titleView, Dialog loadingDialog, WebJsBridge jsBridge,
			WebActivity thisActivity) {
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		if (thisActivity != null) {
			thisActivity.jsBridge = jsBridge = WebJsBridge.create(thisActivity, webView, loadingDialog);

			webView.setWebChromeClient(new WebProgressClient(thisActivity, titleView, loadingDialog));
			webView.setWebViewClient(new WebPageClient(thisActivity, loadingDialog, jsBridge));
		}

		WebSettings webSettings = webView.getSettings();
		// Both the fixed and the default font size are 16.
		webSettings.setDefaultFixedFontSize(Integer.parseInt("16"));
		webSettings.setDefaultFontSize(Integer.parseInt("16"));
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Page script cannot open windows on its own; the page's native route for that is
		// openWindow.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

		// File URLs may load. From JELLY_BEAN on, they may not read other file URLs or other
		// origins, and those two setters only exist from that level.
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		{
			// DOM storage and the database API are both off, so page script cannot keep data
			// between loads through them.
			webSettings.setDomStorageEnabled(false);
			webSettings.setDatabaseEnabled(false);

			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		// The zoom settings below come after this call, so they take effect over any zoom setting
		// it makes.
		AppHelper.configureWebView(webView, true);

		// zoom out web page
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Pinch zoom works while the on-screen zoom buttons stay hidden.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
	}

	/**
	 * Subclasses can override this to use another layout. That layout must still contain webView1,
	 * because onCreate uses it without a null check.
	 */
	protected void initContentView() {
		setContentView(R.layout.activity_web);
	}

	/**
	 * May be called from any thread, such as a JavaScript bridge thread. Each message is posted to
	 * the main looper, so messages are handled one at a time in arrival order on the UI thread.
	 */
	public void handleJsMessage(final String message) {
		// handle the message on the UI thread
		Handler handler = new Handler(getMainLooper());
		handler.post(new JsMessageTask(this, message));
	}

	protected void handleJsCall(JSONObject jsonObject, String func, String callback) throws JSONException {
		// The func name overwrites any "code" key in the args, and the callback name is dropped.
		// For example, func "closeWindow" with args {"type":3} becomes
		// {"type":3,"code":"closeWindow"}, which is a native command.
		handleJsMessage(jsonObject.put(AppConstants.KEY_ACTION_NAME, func).toString());
	}

	/**
	 * The tag holds the pair [openTitle, openUrl], which onClick reads back when the button is
	 * tapped.
	 */
	public void setRightButton(String text, String openTitle, String openUrl) {
		TextView rightButton = ((TextView) findViewById(R.id.rightButton));

		rightButton.setText(text);
		rightButton.setTag(new String[] { openTitle, openUrl });

		rightButton.setVisibility(TextView.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstants.GET_COUNTRY_REQUEST_CODE:
				try {
					Bundle bundle = data.getExtras();

					// Builds a call to the page function whose name the bridge holds, quoting each
					// value as a JSON string. For example, callback "pick" with id "1", name "A"
					// and nameEn "B" gives javascript:pick("1","A","B").
					String jsCode = "javascript:" + jsBridge.chooseCountryCallback + "("
							+ JSONObject.quote(bundle.getString("id")) + ","
							+ JSONObject.quote(bundle.getString("name")) + ","
							+ JSONObject.quote(bundle.getString("nameEn")) + ")";
					webView.loadUrl(jsCode);
				} catch (Exception e) {
					DialogUtils.showAlertDialog(this, R.string.error, "发生系统错误：" + e.getMessage(), R.string.ok, null,
							null, null, null);
				}
				break;
			case AppConstants.IMAGE_CAPTURE_REQUEST_CODE:
				try {
					// The camera result brings no path back; the bridge supplies the path of the
					// image it asked for.
					jsBridge.uploadFile(jsBridge.getCameraImagePath());
				} catch (Exception e) {
					DialogUtils.showAlertDialog(this, R.string.error, "发生系统错误：" + e.getMessage(), R.string.ok, null,
							null, null, null);
				}
				break;
			case AppConstants.IMAGE_REQUEST_CODE:
				try {
					Uri uri = null;
					// A gallery result may come with no intent or no URI, and then nothing is
					// uploaded.
					if (data != null) {
						uri = data.getData();
					}
					if (uri != null) {
						String filePath = UriPathUtil.getPathFromUri(this, uri);
						jsBridge.uploadFile(filePath);
					}
				} catch (Exception e) {
					DialogUtils.showAlertDialog(this, R.string.error, "发生系统错误：" + e.getMessage(), R.string.ok, null,
							null, null, null);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) throws UnsupportedEncodingException {
		if (v.getId() == R.id.rightButton) {
			// Reads the [openTitle, openUrl] pair stored by setRightButton and opens it through
			// the same route as page script.
			String[] buttonData = (String[]) ((TextView) v).getTag();
			openWindow(buttonData[0], buttonData[1]);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Set during onCreate: loadingDialog before setupWebView, webView just before the call, and
	 * jsBridge inside it.
	 */
	Dialog loadingDialog;
	WebJsBridge jsBridge;
	WebView webView;

	@Override
	@TargetApi(16)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView();

		// The extras bundle must exist, because the title, URL, HTML and flags are all read from
		// it.
		Bundle extras = getIntent().getExtras();

		TextView titleView = (TextView) findViewById(R.id.navTitleView);
		if (titleView != null) {
			// A string title wins. Otherwise a positive resource id is used, and 0, the getInt
			// default, leaves the layout's own title.
			String title = extras.getString(AppConstants.KEY_TITLE);
			if (title != null)
				titleView.setText(title);
			else {
				int titleId = extras.getInt(AppConstants.KEY_TITLE_RES_ID);
				if (titleId > 0)
					titleView.setText(titleId);
			}
		}

		loadingDialog = DialogUtils.showProgressDialog(this);

		// With KEY_HARD_CODE_TITLE set, the progress client gets null instead of the title view.
		// The jsBridge field is still null here and is assigned inside setupWebView.
		setupWebView(webView = (WebView) findViewById(R.id.webView1), extras.getBoolean(AppConstants.KEY_HARD_CODE_TITLE,
				false) ? null : titleView, loadingDialog, jsBridge, this);

		final String webUrl = extras.getString(AppConstants.KEY_WEB_URL);
		// On the URL path the loading dialog is left showing here; only the inline-HTML path hides
		// it in this method.
		if (webUrl != null)
			webView.loadUrl(webUrl);
		else {
			final String htmlContent = extras.getString(AppConstants.KEY_HTML_CONTENT);
			// Relative links in inline HTML resolve against the app's assets folder.
			if (htmlContent != null)
				webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);

			loadingDialog.hide();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back goes to the page's backPressed() only while the page has hooked it through
		// hookBackPress. Otherwise normal key handling applies.
		if (jsBridge != null && jsBridge.backPressHooked && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.loadUrl("javascript:backPressed()");
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The bridge keeps its own state in the same bundle the activity saves and restores.
		if (jsBridge != null)
			jsBridge.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (jsBridge != null)
			jsBridge.saveState(outState);
	}
}
