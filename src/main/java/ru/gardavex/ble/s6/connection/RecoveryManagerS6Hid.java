/*
 * Tries to restore the HID profile connection of a bonded device and reports the outcome as a
 * Result, never as an error. defer puts off the device lookup and bond check until subscription,
 * so each subscriber checks the current bond state. The work is subscribed and observed on the
 * injected scheduler.
 */
package ru.gardavex.ble.s6.connection;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.HidManager;
import ru.gardavex.sdk.ble.connection.RecoveryManager;
import ru.gardavex.sdk.ble.model.BondState;

import rx.Observable;
import rx.Scheduler;

public class RecoveryManagerS6Hid implements RecoveryManager {

    private final RxBleClient rxBleClient;
    private final HidManager hidManager;
    private final BondManager bondManager;
    private final Scheduler scheduler;

    public RecoveryManagerS6Hid(
            RxBleClient rxBleClient,
            HidManager hidManager,
            BondManager bondManager,
            Scheduler scheduler
    ) {
        this.rxBleClient = rxBleClient;
        this.hidManager = hidManager;
        this.bondManager = bondManager;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<Result> recover(final String address) {
        return Observable.defer(() -> {
                    SLog.i("RecoveryManager", "[recover] address: %s", address);
                    final RxBleDevice device = rxBleClient.getBleDevice(address);
                    // A device that is not bonded gets a failed Result at once, with no connection
                    // attempt.
                    if (bondManager.getBondState(device) != BondState.BONDED) {
                        SLog.e("RecoveryManager", "[recover] not bonded: %s", device);
                        return Observable.just(new Result(address, false));
                    }
                    // Each connected value from the HID manager becomes a Result. Errors are
                    // logged and then turned into a false Result, so subscribers see only onNext
                    // and completion.
                    return hidManager.connectHidProfile(device)
                            .observeOn(scheduler)
                            .doOnNext(connected -> SLog.i("RecoveryManager", "[recover] requested[%s]: %s", address, connected))
                            .map(connected -> new Result(address, connected))
                            .doOnError(throwable -> SLog.e("RecoveryManager", "[recover] failed[%s]: %s", address, throwable))
                            .onErrorReturn(throwable -> new Result(address, false));
                })
                .subscribeOn(scheduler);
    }
}
