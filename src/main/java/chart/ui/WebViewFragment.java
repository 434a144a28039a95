/*
 * Shows the library index page from the app assets and exposes itself to page scripts as
 * androidPlugin. A script call to callNative with JSON passes the message to LocalCallTask on the
 * main thread. That task calls openBookPage, which builds a full page from a template with the
 * title injected, the book's asset file and the closing tags. The page then opens in WebActivity.
 */
package chart.ui;

import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import framework.BasePage;

import app.util.HtmlUtils;

import app.divination.MainActivity;
import app.divination.R;
import app.divination.WebActivity;

public class WebViewFragment extends BasePage {
    private WebView webView;

    @Override
    public void init(MainActivity activity, int pageId, int pageIndex) {
        super.init(activity, pageId, pageIndex);

        this.webView = (WebView) findChildView(R.id.webView1);
        this.webView.loadUrl("file:///android_asset/library_index.html");

        WebActivity.setupWebView(this.webView, null, null, null, null);
        // Page scripts can call only methods annotated with JavascriptInterface, which here means
        // callNative.
        this.webView.addJavascriptInterface(this, "androidPlugin");
    }

    final void openBookPage(String title, String bookId) {
        String html = HtmlUtils.readAssetHtml("library/template.html", false);
        html = HtmlUtils.injectTitle(html, title);

        // Each book is read from an asset named by its bookId under the library folder.
        String assetPath = "library/" + bookId + ".html";
        html += HtmlUtils.readAssetHtml(assetPath, true);
        html += HtmlUtils.getHtmlClosingTags();

        Intent intent = new Intent(this.activity, WebActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("HTML_CONTENT", html);
        this.activity.startActivity(intent);
    }

    @JavascriptInterface
    public void callNative(String jsonText) {
        // Android calls JavascriptInterface methods off the main thread. The work is posted to the
        // main looper before it shows dialogs or starts activities.
        Handler handler = new Handler(this.activity.getMainLooper());
        handler.post(new LocalCallTask(this, jsonText));
    }
}
