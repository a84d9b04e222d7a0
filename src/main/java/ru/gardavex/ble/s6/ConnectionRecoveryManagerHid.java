/*
 * Watches the Bluetooth adapter state after start and runs a low-power scan whenever the adapter
 * is READY. The scan is filtered to the given address and the application control service. For
 * each result from a bonded device with strong enough signal, it requests a HID profile
 * connection. When the adapter leaves READY, the scan and connect entries are removed. Every step
 * runs on the injected scheduler, and subscriptions are kept under three IDs.
 */
package ru.gardavex.ble.s6;

import android.os.ParcelUuid;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import ru.gardavex.core.TimeProvider;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.core.rx.RxAsync;
import ru.gardavex.core.rx.Subscriptions;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.HidManager;
import ru.gardavex.sdk.ble.model.BondState;

import rx.Observable;
import rx.Scheduler;

public class ConnectionRecoveryManagerHid implements ConnectionRecoveryManager {

    /**
     * Compared with getRssi using >=, so -86 and -80 pass while -90 is skipped.
     */
    private static final int THRESHOLD = -86;

    private static final int ID_STATE = 1;
    private static final int ID_SCAN = 2;
    private static final int ID_CONNECT_HID = 3;

    private final RxBleClient rxBleClient;
    private final HidManager hidManager;
    private final BondManager bondManager;
    private final TimeProvider timeProvider;
    private final Scheduler scheduler;
    private final Subscriptions subscriptions = new Subscriptions();

    public ConnectionRecoveryManagerHid(RxBleClient rxBleClient,
                                        HidManager hidManager,
                                        BondManager bondManager,
                                        TimeProvider timeProvider,
                                        Scheduler scheduler) {
        this.rxBleClient = rxBleClient;
        this.hidManager = hidManager;
        this.bondManager = bondManager;
        this.timeProvider = timeProvider;
        this.scheduler = scheduler;
    }

    @Override
    public void start(String address) {
        // The null check runs inside the scheduled task, so start returns before it; a null
        // address is only logged.
        RxAsync.with(scheduler).run(() -> {
            if (address == null) {
                SLog.e(TAG, "[start] failed: address is null");
                return;
            }

            SLog.i(TAG, "[start] address: %s", address);
            // Init comes before observeState because the state subscription is added to this
            // holder.
            subscriptions.init();
            observeState(address);
        });
    }

    @Override
    public void stop() {
        RxAsync.with(scheduler).run(() -> {
            SLog.i(TAG, "[stop] no args");
            subscriptions.release();
        });

    }

    private void observeState(String address) {
        RxAsync.with(scheduler).run(() -> {
            subscriptions.add(ID_STATE, rxBleClient.observeStateChanges()
                    .startWith(rxBleClient.getState())
                    .observeOn(scheduler)
                    .subscribe(state -> {
                        SLog.i(TAG, "[observeState] state: %s", state);
                        if (state == RxBleClient.State.READY) {
                            // Called on every READY emission, each time under the same ID_SCAN
                            // key.
                            scan(address);
                        } else {
                            // Any non-READY state drops both the scan and a pending HID request,
                            // so nothing is left running while the adapter is off.
                            subscriptions.remove(ID_SCAN);
                            subscriptions.remove(ID_CONNECT_HID);
                        }
                    }, throwable -> SLog.e(TAG, throwable, "[observeState] failed: %s", throwable)));
        });
    }

    private void scan(String address) {
        SLog.i(TAG, "[scan] address: %s", address);
        subscriptions.add(ID_SCAN, rxBleClient.scanBleDevices(scanSettings(), scanFilter(address))
                .observeOn(scheduler)
                .subscribe(this::onScanResult,
                        throwable -> SLog.e(TAG, "[scan] failed[%s]: %s", address, throwable)));
    }

    private void onScanResult(ScanResult result) {
        // The bond check comes first, so an unbonded device is never requested, however strong its
        // signal.
        if (bondManager.getBondState(result.getBleDevice()) != BondState.BONDED) {
            SLog.e(TAG, "[onScanResult] not bonded: %s", result);
            return;
        }

        SLog.i(TAG, "[onScanResult] result: %s", result);
        if (result.getRssi() >= THRESHOLD) {
            connectHid(result.getBleDevice());
        }
    }

    private void connectHid(RxBleDevice device) {
        SLog.i(TAG, "[connectHid] device: %s", device);
        subscriptions.add(ID_CONNECT_HID, hidManager.connectHidProfile(device)
                .observeOn(scheduler)
                .doOnNext(next -> SLog.i(TAG, "[connectHid] requested[%s]: %s", device.getMacAddress(), next))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe());
    }

    private static ScanFilter scanFilter(String address) {
        // A result must match both the device address and the control service UUID.
        return new ScanFilter.Builder()
                .setDeviceAddress(address)
                .setServiceUuid(new ParcelUuid(BleUuidExt.Service.Application.CONTROL))
                .build();
    }

    private static ScanSettings scanSettings() {
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    }
}
