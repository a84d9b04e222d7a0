/*
 * Custom RxAndroidBle operation that calls BleUtil.refresh on the GATT object and, if it returns
 * true, hands back the stored connection after 200 ms; a false return becomes a BleFetchException
 * error.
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

public class RxBleRefreshOperation implements RxBleCustomOperation<RxBleConnection> {
    private static final int DELAY = 200;

    private final RxBleConnection rxBleConnection;

    public RxBleRefreshOperation(RxBleConnection rxBleConnection) {
        this.rxBleConnection = rxBleConnection;
    }

    @Override
    public Observable<RxBleConnection> asObservable(BluetoothGatt bluetoothGatt, RxBleGattCallback rxBleGattCallback, Scheduler scheduler) throws Throwable {
        // The refresh runs lazily at subscription on the supplied scheduler, and again on every
        // resubscription.
        return Observable.defer(() -> {
            boolean result = BleUtil.refresh(bluetoothGatt);
            SLog.w("ConnectionManagerHid", "[RefreshOperation] result: %s", result);
            if (!result) {
                return Observable.error(new BleFetchException("Fetch request failed"));
            } else {
                // The 200 ms delay runs on the same scheduler before the single emission and
                // completion.
                return Observable.just(rxBleConnection).delay(DELAY, TimeUnit.MILLISECONDS, scheduler);
            }
        }).subscribeOn(scheduler);
    }
}
