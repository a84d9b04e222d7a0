/*
 * Declares the broadcast action string for input-profile connection state changes.
 */
package android.bluetooth;

public interface BluetoothProfileHid extends BluetoothProfile {

    String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
}
