/*
 * Base class for web-page screens that turns JSON action messages into native behaviour.
 * dispatchAction reads a name, a title chosen by the current language mode and a type. Local
 * actions go to handleNamedAction, and remote ones open a new WebActivity through openWebPage.
 * openWebPage makes relative URLs absolute against BASE_URL and adds a signed device query only
 * for the app's own server. openWindow gives page JavaScript the same way of opening pages.
 */
package app.divination;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import framework.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceInfo;
import util.HttpUtils;
import app.util.JsonUtils;

import yt.ypqm.almanac.CalendarData;

public abstract class BaseWebActivity extends BaseActivity {
    /**
     * For example, "/news.do" becomes BASE_URL + "/news.do" and then gets "?" plus the signed
     * query, while "/news.do?id=3" gets "&" instead. A URL with a scheme is kept as it is, and it
     * gets the query only if it starts with BASE_URL + "/".
     */
    public static void openWebPage(Activity activity, String title, String webUrl) throws UnsupportedEncodingException {
        if (webUrl.indexOf("://") == -1)
            webUrl = AppConstants.BASE_URL + webUrl;

        // The signed device query goes only to the app's own server.
        if (webUrl.startsWith(AppConstants.BASE_URL + "/")) {
            String query = DeviceInfo.buildRequest(activity, false, false);
            query = HttpUtils.sign(query);
            webUrl += (webUrl.contains("?") ? "&" : "?") + query;
        }

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(AppConstants.KEY_TITLE, title);
        intent.putExtra(AppConstants.KEY_WEB_URL, webUrl);
        activity.startActivity(intent);
    }

    /**
     * The data and query arguments are not used; only the title and the URL reach openWebPage.
     */
    private void handleOpenWindow(JSONObject data, String title, String webUrl, String query) throws UnsupportedEncodingException {
        openWebPage(this, title, webUrl);
    }

    /**
     * The action message being handled now. JsMessageTask clears it before each message and sets
     * it before dispatching a non-native action.
     */
    protected JSONObject pendingMessage;

    public void dispatchAction(JSONObject data) throws UnsupportedEncodingException, JSONException {
        final String name = JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_NAME, null);
        // Mode 0 reads "title" and then "name", and any other mode reads "entitle" and then
        // "enname". If the mode's own title key is missing, a plain "title" wins before the name
        // fallback. For example, in mode 1 the data {"title":"A","enname":"B"} gives "A".
        final int mode = CalendarData.mode;
        String title = JsonUtils.getStringOrDefault(data, mode == 0 ? AppConstants.KEY_ACTION_TITLE : "entitle", null);
        if (title == null) {
            if (data.has(AppConstants.KEY_ACTION_TITLE))
                title = data.getString(AppConstants.KEY_ACTION_TITLE);
            else
                title = JsonUtils.getStringOrDefault(data, mode == 0 ? "name" : "enname", null);
        }
        // A type that is neither 0 nor 1 matches no case, and the message is dropped.
        int type = JsonUtils.getIntOrDefault(data, AppConstants.KEY_ACTION_TYPE, AppConstants.LOCAL_ACTION);
        String webUrl = JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_URL, null);

        switch (type) {
            case AppConstants.LOCAL_ACTION:
                handleNamedAction(data, name, title);
                break;
            case AppConstants.REMOTE_ACTION:
                handleOpenWindow(data, title, webUrl, DeviceInfo.buildRequest(this, false, false));
                break;
        }
    }

    /**
     * name must not be null, because a switch on a null String throws NullPointerException.
     * JsMessageTask only dispatches when "code" is present. Names that match no case are ignored.
     */
    protected void handleNamedAction(JSONObject data, String name, String title) {
        switch (name) {
            case AppConstants.ACTION_SET_RIGHT_BUTTON:
                // Only WebActivity has a right button, so other subclasses ignore this action. The
                // button opens "openUrl" under "openTitle", and falls back to the button's own
                // title when "openTitle" is absent.
                if (this instanceof WebActivity) {
                    String buttonTitle = JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_TITLE, null);
                    String openTitle = JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_OPEN_TITLE, null);
                    ((WebActivity) this).setRightButton(buttonTitle,
                            openTitle == null ? buttonTitle : openTitle,
                            JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_OPEN_URL, null));
                }
                break;
        }
    }

    // WebView adapter functions
    @JavascriptInterface
    public void openWindow(String title, String webUrl) throws UnsupportedEncodingException {
        // Called from page script on a WebView background thread, not the UI thread. The URL goes
        // through the same prefix and signing rules as native actions.
        openWebPage(this, title, webUrl);
    }

    /**
     * Left empty, so results reaching this class are discarded unless a subclass overrides it, as
     * WebActivity does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
