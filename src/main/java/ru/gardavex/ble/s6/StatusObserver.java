/*
 * Contract mapping a BLE connection to a stream of status models.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import ru.gardavex.ble.s6.model.Model;

import rx.Observable;

public interface StatusObserver {
    String TAG = "StatusObserver";

    Observable<Model> observe(RxBleConnection connection);
}
