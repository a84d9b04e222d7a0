/*
 * Custom RxAndroidBle operation that asks BleUtil to fetch the device's UUIDs over SDP and, on
 * success, re-emits the given connection after a 200 ms pause; on failure it errors with
 * BleFetchException.
 */
package ru.gardavex.ble.s6.operation;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleCustomOperation;
import com.polidea.rxandroidble.exceptions.BleFetchException;
import com.polidea.rxandroidble.internal.connection.RxBleGattCallback;

import java.util.concurrent.TimeUnit;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.util.BleUtil;

import rx.Observable;
import rx.Scheduler;

public class RxBleDisconnectHidProfileOperation implements RxBleCustomOperation<RxBleConnection> {
    private static final int DELAY = 200;

    private final RxBleConnection rxBleConnection;

    public RxBleDisconnectHidProfileOperation(RxBleConnection rxBleConnection) {
        this.rxBleConnection = rxBleConnection;
    }

    @Override
    public Observable<RxBleConnection> asObservable(BluetoothGatt bluetoothGatt, RxBleGattCallback rxBleGattCallback, Scheduler scheduler) throws Throwable {
        // defer runs the fetch only when the library subscribes, not when asObservable is called,
        // and subscribeOn puts that work on the supplied scheduler.
        return Observable.defer(() -> {
            boolean result = BleUtil.fetchUuidsWithSdp(bluetoothGatt.getDevice());
            SLog.w("ConnectionManagerHid", "[FetchUuidsOperation] result: %s", result);
            if (!result) {
                return Observable.error(new BleFetchException("Fetch request failed"));
            } else {
                // The delay uses the same scheduler; the connection is emitted once, then the
                // stream completes.
                return Observable.just(rxBleConnection).delay(DELAY, TimeUnit.MILLISECONDS, scheduler);
            }
        }).subscribeOn(scheduler);
    }
}
