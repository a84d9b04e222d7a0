package ru.gardavex.sdk.ble.util;

import android.bluetooth.BluetoothProfile;

import ru.gardavex.sdk.ble.model.ConnectionState;

/**
 * Stateless helpers that turn platform connection ints into ConnectionState.
 */
public class ConnectionStateUtil {

    /**
     * BluetoothAdapter's connection states (EXTRA_CONNECTION_STATE) use the same numbers as
     * BluetoothProfile's.
     */
    public static ConnectionState fromAdapterState(int state) {
        return fromProfileState(state);
    }

    /**
     * Maps BluetoothProfile STATE_* constants to ConnectionState. Any other value, such as the -1
     * of a missing extra, becomes UNKNOWN.
     */
    public static ConnectionState fromProfileState(int state) {
        // The platform values run 0 to 3: disconnected, connecting, connected, disconnecting.
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return ConnectionState.DISCONNECTED;
            case BluetoothProfile.STATE_CONNECTING:
                return ConnectionState.CONNECTING;
            case BluetoothProfile.STATE_CONNECTED:
                return ConnectionState.CONNECTED;
            case BluetoothProfile.STATE_DISCONNECTING:
                return ConnectionState.DISCONNECTING;
            default:
                return ConnectionState.UNKNOWN;
        }
    }
}
