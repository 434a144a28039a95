/*
 * Holds the constants shared across the app: server base URLs, intent extra keys, activity request
 * codes, and the JSON keys and type values of action messages from web pages.
 */
package app.divination;

public final class AppConstants {
    /**
     * The "app.server" system property can override the server address, which is read once when
     * the class loads. SIGN_BASE_URL is derived from it, so the two always point at the same host.
     */
    public static final String BASE_URL = System.getProperty("app.server", "http://203.0.113.10");
    public static final String SIGN_BASE_URL = BASE_URL + "/ytypqm/";

    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_TITLE_RES_ID = "TITLE_RES_ID";
    public static final String KEY_HARD_CODE_TITLE = "HARD_CODING_TITLE";
    public static final String KEY_HTML_CONTENT = "HTML_CONTENT";
    public static final String KEY_WEB_URL = "WEB_URL";

    public static final int IMAGE_REQUEST_CODE = 1003;
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 1002;
    public static final int GET_COUNTRY_REQUEST_CODE = 1001;

    public static final String ACTION_SET_RIGHT_BUTTON = "rightButton";

    /**
     * JSON keys read from action messages by BaseWebActivity and JsMessageTask; the action name
     * sits under "code".
     */
    public static final String KEY_ACTION_NAME = "code";
    public static final String KEY_ACTION_TYPE = "type";
    public static final String KEY_ACTION_TITLE = "title";
    public static final String KEY_ACTION_URL = "url";
    public static final String KEY_ACTION_OPEN_TITLE = "openTitle";
    public static final String KEY_ACTION_OPEN_URL = "openUrl";

    /**
     * Values of the "type" key. dispatchAction treats a missing type as LOCAL_ACTION.
     */
    public static final int LOCAL_ACTION = 0; // 本地操作
    public static final int REMOTE_ACTION = 1; // 打开远程页面
}
