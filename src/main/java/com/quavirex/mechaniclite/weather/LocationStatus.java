/*
 * Caches three device checks that the weather feature depends on: a GPS or network location
 * provider is on, fine or coarse location permission is held, and a network is connected. The
 * constructor fills them once. The getters return the cached answers until refresh() runs again,
 * while canDefineLocation() always refreshes before it combines them.
 */
package com.quavirex.mechaniclite.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * What the weather needs from the device: the location service, the location permission and a
 * network. The answers are read by refresh(); canDefineLocation() refreshes them first.
 */
public class LocationStatus {
    private final Context context;
    private boolean locationEnabled;
    private boolean locationPermission;
    private boolean networkConnected;

    public LocationStatus(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; both off gives false.
        locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Coarse permission alone counts as granted.
        locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Delegates to ReportSender, which reports 0 when no active network is connected.
        networkConnected = ReportSender.getConnectionStatus(context) != 0;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean hasLocationPermission() {
        return locationPermission;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    /** The location can be found and the weather fetched: all three checks pass now. */
    public boolean canDefineLocation() {
        // Refreshes first, so a permission granted or a provider switched on since construction is
        // seen.
        refresh();
        return locationEnabled && locationPermission && networkConnected;
    }
}
