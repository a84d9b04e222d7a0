/*
 * Builds the parts of a low-power Bluetooth LE scan for one device address and service UUID,
 * together with a broadcast PendingIntent that targets this receiver. onReceive only logs the
 * intent it is given.
 */
package ru.gardavex.key.background;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.UUID;

import ru.gardavex.log.SLog;

public class ScanReceiver extends BroadcastReceiver {

    private static final String TAG = "ScanReceiver";

    public static void scan(Context context, String address, UUID serviceUuid) {
        // Low-power mode scans less often, which saves battery at the cost of slower discovery.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        // A result has to match both the address and the service UUID. The builder rejects an
        // address that is not a valid Bluetooth address with IllegalArgumentException.
        final ScanFilter filter = new ScanFilter.Builder()
                .setDeviceAddress(address)
                .setServiceUuid(new ParcelUuid(serviceUuid))
                .build();

        // The application context is used to look up the Bluetooth system service.
        final Context ctx = context.getApplicationContext();
        final BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager.getAdapter();
        final Intent intent = new Intent(context, ScanReceiver.class);
        // The "o-scan" extra marks the broadcasts that this PendingIntent sends.
        intent.putExtra("o-scan", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
        // and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentMutableFlag());
    }

    private static int pendingIntentMutableFlag() {
        // From API 31 the flag must state mutability; FLAG_MUTABLE lets the sender fill in extras
        // when it fires the intent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the intent and its extras.
        SLog.v(TAG, "[onReceive] %s", intent);
    }
}
