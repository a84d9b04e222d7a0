/*
 * Each check reads only the SDK level or the current system state and permissions, nothing cached,
 * so a screen can ask again after the user changes a setting. The required flags pick which pair
 * applies: the location pair on API 23-30, the Bluetooth one on 31+.
 */
package ru.gardavex.sdk.ble.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * What a BLE scan needs on this Android version: API 23-30 need a location permission and an
 * enabled location provider, API 31+ a Bluetooth permission instead.
 */
public class LocationServicesStatus {

    private final Context context;
    /**
     * May be null; isLocationProviderEnabled then reports false.
     */
    private final LocationManager locationManager;

    public LocationServicesStatus(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public boolean isLocationProviderRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    public boolean isLocationProviderEnabled() {
        if (locationManager == null) {
            return false;
        }
        // From API 28 one call gives the system-wide location switch; earlier, the network or the
        // GPS provider being on is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationPermissionApproved() {
        // Below API 23 permissions come with the install, so this is true; from 23, coarse or fine
        // location alone is enough.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isBluetoothPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Scanning needs BLUETOOTH_SCAN and the link BLUETOOTH_CONNECT; the screens ask for both.
     */
    public boolean isBluetoothPermissionApproved() {
        return isGranted(Manifest.permission.BLUETOOTH_SCAN)
                && isGranted(Manifest.permission.BLUETOOTH_CONNECT);
    }

    private boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
