/*
 * Contract for a step that maps a BLE connection to an Observable of a logged-in connection.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import rx.Observable;

public interface LoginManager {

    String TAG = "LoginManager";

    Observable<RxBleConnection> obtainLogin(RxBleConnection connection);
}
