/*
 * Checks that BleManagerImpl accepts the permissions only once both BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT are granted, with location switched off throughout, and that
 * LocationServicesStatus requires no location provider yet still reports whether location is on.
 */
package ru.gardavex.sdk.ble.util;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gardavex.sdk.ble.BleManagerImpl;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesStatusTest {

    @Test
    public void scanNeedsBothBluetoothPermissionsButNoLocationOnSdk35() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location stays off, so the permission checks cannot depend on it.
        shadowOf(locationManager).setLocationEnabled(false);
        BleManagerImpl bleManager = new BleManagerImpl(app, Schedulers.immediate());

        assertFalse(bleManager.permissionsAccepted());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // BLUETOOTH_SCAN alone is not enough.
        assertFalse(bleManager.permissionsAccepted());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // With both Bluetooth permissions granted the check passes, though location is still off.
        assertTrue(bleManager.permissionsAccepted());

        LocationServicesStatus status = new LocationServicesStatus(app, locationManager);
        // No location provider is required here, even though location is disabled.
        assertFalse(status.isLocationProviderRequired());
        assertFalse(status.isLocationProviderEnabled());
        shadowOf(locationManager).setLocationEnabled(true);
        // Each call reads the location manager again, so switching location on shows at once on
        // the same status object.
        assertTrue(status.isLocationProviderEnabled());
    }
}
