/*
 * Asks the signing endpoint for signed parameters for this device and returns the whole server
 * reply. The request type is 2 when useUdi is set and 0 otherwise; the page argument is not used.
 */
package app.divination;

import android.content.Context;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.util.DeviceInfo;
import util.HttpUtils;

public class ServerSigner {
    @SneakyThrows
    public static JSONObject fetchSignedParams(Context context, boolean useUdi, String page) {
        int type = useUdi ? 2 : 0;
        String json = DeviceInfo.buildRequestJson(context, type, null, true);
        String res = HttpUtils.post(context, AppConstants.SIGN_BASE_URL + "sign/signed.do", json, 15000);

        JSONObject object = new JSONObject(res);
        int result = object.getInt("result");
        // Any result other than 1 throws with the server's "msg", and @SneakyThrows passes the
        // checked exception on without a throws clause.
        if (result != 1)
            throw new Exception(object.getString("msg"));

        return object;
    }
}
