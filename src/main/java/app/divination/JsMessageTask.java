/*
 * Runs one message from page JavaScript on the main thread. A message with a "code" and type 3 is
 * handled natively here. Any other coded message becomes the activity's pending message and goes
 * to dispatchAction. A message with "func" is turned into a call using its "args" object. Any
 * failure, bad JSON included, becomes an error alert.
 */
package app.divination;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DialogUtils;
import app.util.JsonUtils;

class JsMessageTask implements Runnable {

    final WebActivity activity;
    private final String message;

    JsMessageTask(WebActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    // messages of type 3 are handled natively here
    private void dispatchNativeCommand(JSONObject data, String name) throws JSONException {
        // Unknown names are ignored. "showProgressDialog" needs a "title" or it throws
        // JSONException. "hookBackPress" defaults to true, so {"code":"hookBackPress","type":3}
        // turns the hook on.
        switch (name) {
            case "showProgressDialog":
                activity.jsBridge.showProgressDialog(data.getString("title"));

                break;
            case "closeProgressDialog":
                activity.jsBridge.closeProgressDialog();

                break;
            case "closeWindow":
                activity.finish();

                break;
            case "hookBackPress":
                activity.jsBridge.backPressHooked = data.optBoolean("hooked", true);

                break;
        }
    }

    @Override
    public void run() {
        // Cleared first, so a native or failing message leaves no stale pending message behind.
        activity.pendingMessage = null;
        try {
            JSONObject data = new JSONObject(message);

            String code = JsonUtils.getStringOrDefault(data, AppConstants.KEY_ACTION_NAME, null);
            if (code != null) {
                int type = JsonUtils.getIntOrDefault(data, AppConstants.KEY_ACTION_TYPE, -1);
                if (type == 3)
                    dispatchNativeCommand(data, code);
                else {
                    activity.pendingMessage = data;
                    activity.dispatchAction(data);
                }
            } else if (data.has("func")) {
                // handleJsCall puts func under "code" inside the args and posts the result again,
                // so the args come back through a new task as a coded message. A message with
                // neither "code" nor "func" is ignored.
                activity.handleJsCall(new JSONObject(data.getString("args")), data.getString("func"),
                        JsonUtils.getStringOrDefault(data, "callback", null));
            }
        } catch (Exception e) {
            DialogUtils.showAlertDialog(activity, R.string.error, "调用本地方法异常：" + e.getMessage(), R.string.ok, null, null, null, null);
        }
    }
}
