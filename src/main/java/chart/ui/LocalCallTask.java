/*
 * Handles one message posted by WebViewFragment.callNative. It parses the message as JSON, reads
 * title and bookId, and opens that book page in the fragment.
 */
package chart.ui;

import app.util.DialogUtils;
import app.util.JsonUtils;

import org.json.JSONObject;

import app.divination.R;

class LocalCallTask implements Runnable {
    final WebViewFragment fragment;
    private final String message;

    LocalCallTask(WebViewFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject(this.message);
            String title = JsonUtils.getStringOrDefault(json, "title", (String) null);
            String bookId = JsonUtils.getStringOrDefault(json, "bookId", (String) null);

            this.fragment.openBookPage(title, bookId);
        } catch (Exception e) {
            DialogUtils.showAlertDialog(this.fragment.activity, Integer.valueOf(R.string.error),
                    "调用本地方法异常：" + e.getMessage(), Integer.valueOf(R.string.ok), null,
                    null, null, null);
        }
    }
}
