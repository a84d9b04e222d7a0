/*
 * Logs Bluetooth connection events for diagnostics and does not act on them. The static register
 * method creates the receiver and subscribes it to ACL connect, disconnect and disconnect-request
 * broadcasts, plus adapter and HID profile connection-state changes. It returns the receiver so
 * the caller can unregister it later. onReceive matches the intent action, pulls the device and
 * any state or UUID extras, and writes one log line through SLog, at verbose level for most
 * events, debug for adapter state changes and warning for HID profile changes.
 */
package ru.gardavex.key;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfileHid;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.util.ConnectionStateUtil;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothReceiver-Connection";

    public static BluetoothReceiver register(Context context) {
        BluetoothReceiver receiver = new BluetoothReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothProfileHid.ACTION_CONNECTION_STATE_CHANGED);
        // Above Android O the receiver is registered as not exported, so other apps cannot send it
        // broadcasts; older versions use the plain two-argument call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            context.registerReceiver(receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            context.registerReceiver(receiver, intentFilter);
        }

        // The caller owns the returned receiver and must unregister it through the same context.
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning early on a null intent lets every branch below call getAction without a check.
        if (intent == null) {
            return;
        }

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            SLog.v(TAG, "[ACTION_ACL_CONNECTED] device: %s", device);

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            SLog.v(TAG, "[ACTION_ACL_DISCONNECTED] device: %s", device);

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            SLog.v(TAG, "[ACTION_ACL_DISCONNECT_REQUESTED] device: %s", device);

        } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
            SLog.v(TAG, "[ACTION_FOUND] device: %s, uuids: %s", device, uuids);

        } else if (BluetoothDevice.ACTION_UUID.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
            SLog.v(TAG, "[ACTION_UUID] device: %s, uuids: %s", device, uuids);

        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
            SLog.v(TAG, "[ACTION_DISCOVERY_STARTED] device: %s, uuids: %s", device, uuids);

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
            SLog.v(TAG, "[ACTION_DISCOVERY_FINISHED] device: %s, uuids: %s", device, uuids);

        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // -1 is the default when an extra is absent; ConnectionStateUtil turns the adapter's
            // raw state codes into the SDK's ConnectionState.
            ConnectionState cur = ConnectionStateUtil.fromAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1));
            ConnectionState prev = ConnectionStateUtil.fromAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1));
            SLog.d(TAG, "[ACTION_CONNECTION_STATE_CHANGED] device: %s, cur: %s, prev: %s", device, cur, prev);

        } else if (BluetoothProfileHid.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The HID profile broadcast carries the BluetoothProfile state extras, so it is
            // decoded with fromProfileState instead of the adapter mapping.
            ConnectionState cur = ConnectionStateUtil.fromProfileState(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
            ConnectionState prev = ConnectionStateUtil.fromProfileState(intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1));
            SLog.w(TAG, "[ACTION_PROFILE_CONNECTION_STATE_CHANGED] device: %s, cur: %s, prev: %s", device, cur, prev);

        } else {
            // Any other action is logged with the whole intent.
            SLog.v(TAG, "[onReceive] intent: %s", intent);
        }
    }
}
