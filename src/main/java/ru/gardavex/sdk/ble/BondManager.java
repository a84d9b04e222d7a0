/*
 * Declares bond handling for BLE devices: a stream of bond changes for all devices or one address,
 * the list of bonded devices, starting a bond, and synchronous bond-state lookups by device or by
 * address.
 */
package ru.gardavex.sdk.ble;

import com.polidea.rxandroidble.RxBleDevice;

import java.util.List;

import ru.gardavex.sdk.ble.model.BleDevice;
import ru.gardavex.sdk.ble.model.BondData;
import ru.gardavex.sdk.ble.model.BondState;

import rx.Observable;

public interface BondManager {
    String TAG = "BondManager";

    Observable<BondData> observeBondState();

    Observable<List<BleDevice>> getBondedDevices();

    Observable<RxBleDevice> obtainBond(RxBleDevice device);

    Observable<BondState> observeBondState(String address);

    BondState getBondState(RxBleDevice device);

    BondState getBondState(String address);
}
