package yt.ypqm.almanac;

import android.location.Location;
import android.location.LocationListener;

/**
 * Receives the fixes of every provider LocationFinder registers. The first fix ends the search:
 * updates and the delayed network/passive registration stop, and the fix goes to finishLocating.
 */
class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        LocationFinder.locationManager.removeUpdates(this);
        if (LocationFinder.locationTimer != null)
            LocationFinder.locationTimer.cancel();
        LocationFinder.finishLocating(location);
    }
}
