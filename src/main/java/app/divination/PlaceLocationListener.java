/*
 * Forwards each Location it receives to InputPlaceActivity.lookUpAddress, which starts the address
 * lookup.
 */
package app.divination;

import android.location.Location;

import yt.ypqm.almanac.LocationCallback;

class PlaceLocationListener implements LocationCallback {

    final InputPlaceActivity activity;

    PlaceLocationListener(InputPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        activity.lookUpAddress(location);
    }
}
