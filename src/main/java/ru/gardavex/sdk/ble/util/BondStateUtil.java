/*
 * Maps the platform's BluetoothDevice bond-state integers onto the BondState enum, and turns any
 * unrecognised value into UNKNOWN.
 */
package ru.gardavex.sdk.ble.util;

import android.bluetooth.BluetoothDevice;

import ru.gardavex.sdk.ble.model.BondState;

public class BondStateUtil {

    /**
     * A pure switch with no logging; every branch assigns an enum constant, so the result is never
     * null.
     */
    public static BondState convert(int state) {
        BondState bondState;
        switch (state) {
            case BluetoothDevice.BOND_BONDED:
                bondState = BondState.BONDED;
                break;
            case BluetoothDevice.BOND_BONDING:
                bondState = BondState.BONDING;
                break;
            case BluetoothDevice.BOND_NONE:
                bondState = BondState.NONE;
                break;
            default:
                bondState = BondState.UNKNOWN;
                break;
        }
        return bondState;
    }

}
