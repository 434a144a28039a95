package app.divination;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.util.HtmlUtils;
import app.webview.WebJsBridge;
import chart.ui.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /** Library tab: the index page's openBook('周易','zhouyi') opens WebActivity with the book's title and page. */
    @Test
    public void libraryBookOpensInWebActivity() throws Exception {
        WebActivity book = openBook();
        assertEquals("周易", ((TextView) book.findViewById(R.id.navTitleView)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(book.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<title>周易</title>"));
        assertTrue(page.data.contains("《周易》分为经与传两部分"));
        assertTrue(page.data.endsWith("</body></html>"));
    }

    /** Page templates take a value as plain text, '$' and '\' included. */
    @Test
    public void templatesTakeValuesAsText() {
        assertEquals("<p>价$5\\元</p>", HtmlUtils.replaceComment("<p><!--PRICE--></p>", "PRICE", "价$5\\元"));
    }

    /** A page sets the right button (tap opens the named page), opens a window, shows/closes the progress dialog, closes the window. */
    @Test
    public void pageDrivesWebActivityThroughBridge() throws Exception {
        WebActivity book = openBook();
        send(book, "{\"code\":\"rightButton\",\"title\":\"帮助\",\"openUrl\":\"/help.do\"}");
        TextView right = book.findViewById(R.id.rightButton);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("帮助", right.getText().toString());
        right.performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals("帮助", next.getStringExtra(AppConstants.KEY_TITLE));
        String url = next.getStringExtra(AppConstants.KEY_WEB_URL);
        assertTrue(url, url.startsWith(AppConstants.BASE_URL + "/help.do?data="));
        WebActivity help = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, shadowOf(help.webView).getLastLoadedUrl());
        send(book, "{\"code\":\"open\",\"type\":1,\"title\":\"说明\",\"url\":\"http://example.org/a.html\"}");
        next = shadowOf(book).getNextStartedActivity();
        assertEquals("说明", next.getStringExtra(AppConstants.KEY_TITLE));
        assertEquals("another host gets no signed device query", "http://example.org/a.html", next.getStringExtra(AppConstants.KEY_WEB_URL));

        send(book, "{\"code\":\"showProgressDialog\",\"type\":3,\"title\":\"加载中\"}");
        assertTrue(book.loadingDialog.isShowing());
        assertEquals("加载中", shadowOf(book.loadingDialog).getTitle().toString());
        send(book, "{\"code\":\"closeProgressDialog\",\"type\":3}");
        assertFalse(book.loadingDialog.isShowing());
        send(book, "{\"code\":\"closeWindow\",\"type\":3}");
        assertTrue(book.isFinishing());
    }

    /** Back goes to the page's backPressed() while hooked and closes the page once unhooked; a bad message shows an error. */
    @Test
    public void backHookAndBadMessage() throws Exception {
        WebActivity book = openBook();
        send(book, "{\"code\":\"hookBackPress\",\"type\":3}");
        back(book);
        assertEquals("javascript:backPressed()", shadowOf(book.webView).getLastLoadedUrl());
        assertFalse(book.isFinishing());

        send(book, "{\"code\":\"hookBackPress\",\"type\":3,\"hooked\":false}");
        back(book);
        assertTrue(book.isFinishing());

        send(book, "not json");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(MainScreenTest.dialogText(alert).contains("调用本地方法异常"));
    }

    /** BindAccountActivity is declared, opens with its layout, and its back button closes it. */
    @Test
    public void bindAccountOpensAndBackCloses() throws Exception {
        Activity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        assertNotNull(bind.getPackageManager().getActivityInfo(new ComponentName(bind, BindAccountActivity.class), 0));
        assertEquals(bind.getString(R.string.bind_account_title),
                ((TextView) bind.findViewById(R.id.navTitleView)).getText().toString());
        bind.findViewById(R.id.backView).performClick();
        assertTrue(bind.isFinishing());
    }

    private static WebActivity openBook() throws Exception {
        TestSupport.server();
        MainActivity main = TestSupport.start();
        main.onClick(((ViewGroup) main.findViewById(R.id.tab_icon_container)).getChildAt(3));
        WebView index = main.findViewById(R.id.tab_library).findViewById(R.id.webView1);
        assertEquals("file:///android_asset/library_index.html", shadowOf(index).getLastLoadedUrl());
        ((WebViewFragment) shadowOf(index).getJavascriptInterface("androidPlugin"))
                .callNative("{\"title\":\"周易\",\"bookId\":\"zhouyi\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebJsBridge bridge(WebActivity activity) {
        return (WebJsBridge) shadowOf(activity.webView).getJavascriptInterface("androidPlugin");
    }

    private static void send(WebActivity activity, String message) {
        bridge(activity).callNative(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
