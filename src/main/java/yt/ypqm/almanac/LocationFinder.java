/*
 * Gets a device location for an activity. getLocation checks that GPS is enabled and fine-location
 * permission is held. startLocationUpdates then shows a progress dialog and requests GPS updates,
 * and when the network provider is enabled it schedules PassiveLocationTask to add network and
 * passive updates 15 seconds later. The manager, listener and timer are static so that task can
 * reach them. finishLocating closes the dialog and hands a non-null result to the stored callback.
 * getLocation must run first, because it sets the manager and the callback that the other methods
 * use.
 */
package yt.ypqm.almanac;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import app.util.DialogUtils;

import java.util.List;
import java.util.Timer;

import app.divination.R;

public class LocationFinder {
    /**
     * Requested as one batch, with request code 100, when the fine-location check fails on API 23
     * or later.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    static LocationManager locationManager;
    private static LocationCallback callback;
    static Dialog progressDialog = null;
    static Timer locationTimer;

    /**
     * One listener shared by the GPS, network and passive registrations, so every provider
     * delivers to the same handler.
     */
    final static LocationListener locationListener = new LocationUpdateListener();

    private static Activity activity;

    /**
     * Needs locationManager from getLocation. The dialog is built once per caller activity and
     * reused while that activity calls again. GPS updates arrive every 2000 ms with no minimum distance.
     */
    public static void startLocationUpdates(Activity callerActivity) {
        if (progressDialog == null || progressDialog.getOwnerActivity() != callerActivity) {
            progressDialog = DialogUtils.showProgressDialog(callerActivity);
            progressDialog.setTitle(R.string.location_getting);
            progressDialog.setOwnerActivity(callerActivity);
        }
        progressDialog.show();
        activity = callerActivity;
        // getProviders(true) lists only enabled providers, so a disabled provider is never
        // registered.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationTimer = new Timer();
            // 15秒后再启用network和passive定位
            locationTimer.schedule(new PassiveLocationTask(), 15 * 1000);
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
        }
    }

    public static void getLocation(Activity callerActivity, LocationCallback cb) {
        activity = callerActivity;
        callback = cb;
        locationManager = (LocationManager) callerActivity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, no updates start: the user gets a toast and the system location settings
        // screen instead.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(callerActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // No updates start on this path, and the permission result is delivered to the
                    // activity rather than to this class.
                    ActivityCompat.requestPermissions(callerActivity, requiredPermissions, 100);
                } else {
                    startLocationUpdates(callerActivity);
                }
            } else {
                startLocationUpdates(callerActivity);
            }
        } else {
            Toast.makeText(callerActivity, R.string.location_turn_on, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            callerActivity.startActivity(intent);
        }
    }

    /**
     * A null location only closes the dialog. The callback is the one stored by the last
     * getLocation call, so calling this before any getLocation with a non-null location throws
     * NullPointerException.
     */
    public static void finishLocating(Location bestLocation) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
        if (bestLocation != null) {
            callback.onLocation(bestLocation);
        }
    }
}
