/*
 * Receives the location that LocationFinder delivers when locating succeeds.
 */
package yt.ypqm.almanac;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location bestLocation);
}
