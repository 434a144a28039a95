/*
 * Task callback that turns a latitude and longitude pair into an address. doInBackground asks the
 * server's address endpoint, and onPostExecute writes both coordinates and the address into the
 * InputPlaceActivity fields.
 */
package app.divination;

import android.os.Message;

import framework.TaskCallback;

import org.json.JSONObject;

import util.HttpUtils;

class PlaceAddressHandler implements TaskCallback {

    final InputPlaceActivity activity;
    private final double latitude;
    private final double longitude;

    PlaceAddressHandler(InputPlaceActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private String address = null;

    @Override
    public void onPreExecute(Message msg) {
    }

    @Override
    public boolean onComplete(Message msg, Exception e) {
        return false;
    }

    @Override
    public void doInBackground(Message msg) {
        // The query uses Double.toString, so latitude 30.5 and longitude 114.3 give
        // "latitude=30.5&longitude=114.3".
        String res = HttpUtils.get(activity, AppConstants.BASE_URL + "/location/address.do",
                "latitude=" + latitude + "&longitude=" + longitude, 5000);

        // Any failure, such as a null response, bad JSON or a missing "address" key, is swallowed
        // and leaves address null. The place field is then set to null text.
        try {
            address = new JSONObject(res).getString("address");
        } catch (Exception e) {
        }
    }

    @Override
    public void onPostExecute(Message msg) {
        // Longitude goes to jingView and latitude to weiView.
        activity.jingView.setText(Double.toString(longitude));
        activity.weiView.setText(Double.toString(latitude));

        activity.placeView.setText(address);
    }

    @Override
    public void onRetryCancelled(Message msg) {
    }
}
