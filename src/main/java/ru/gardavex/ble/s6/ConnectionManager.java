/*
 * Declares how a connection to a BLE device is obtained, as an Observable.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;

public interface ConnectionManager {

    Observable<RxBleConnection> obtainConnection(RxBleDevice rxBleDevice);

}
