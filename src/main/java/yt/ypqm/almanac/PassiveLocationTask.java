package yt.ypqm.almanac;

import android.location.LocationManager;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, which has no Looper, so it passes the main looper. It registers the
 * shared listener for network and passive updates every 2000 ms, using the manager that
 * getLocation stored.
 */
class PassiveLocationTask extends TimerTask {
    @Override
    public void run() {
        LocationFinder.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                2000, 0, LocationFinder.locationListener, Looper.getMainLooper());
        LocationFinder.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                2000, 0, LocationFinder.locationListener, Looper.getMainLooper());
    }
}
