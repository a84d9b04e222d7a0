/*
 * Drives the device search screen. On attach it injects its dependencies, listens for bond state
 * changes and reports missing BLE support. startSearch merges already bonded HID devices with a
 * live BLE scan into one stream of list items delivered on the UI scheduler; the subscription is
 * kept under an id, so a new search or stopSearch cancels the old one. selectDevice either selects
 * a device at once or asks the user to pair or unpair, based on its HID flag and bond state, and a
 * successful selection is posted as a LoginEvent on the event bus.
 */
package ru.gardavex.key;

import javax.inject.Inject;

import ru.gardavex.ble.s6.BleScanner;
import ru.gardavex.ble.s6.model.ScanDevice;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.core.mvp.BaseMvpPresenter;
import ru.gardavex.core.rx.RxBus;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.event.LoginEvent;
import ru.gardavex.log.SLog;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.model.BleDevice;
import ru.gardavex.sdk.ble.model.BondState;

import rx.Observable;
import rx.Scheduler;

public class SearchPresenter extends BaseMvpPresenter<SearchView> {
    private static final String TAG = "SearchPresenter";

    /**
     * Ids under which subscriptions are stored in the base presenter so each can be removed on its
     * own.
     */
    private static final int ID_SEARCH = 1;
    private static final int ID_SEND_LOGS = 2;
    private static final int ID_SELECT = 3;

    private final Scheduler uiScheduler;

    @Inject
    AppStore appStore;
    @Inject
    BleManager bleManager;
    @Inject
    BleScanner bleScanner;
    @Inject
    BondManager bondManager;
    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    LogInteractor logInteractor;

    public SearchPresenter(Scheduler uiScheduler) {
        this.uiScheduler = uiScheduler;
    }

    @Override
    public void attachView(SearchView view) {
        super.attachView(view);
        // Fields are injected only on attach, so they are null until the first attachView; this
        // must run before the bondManager use below.
        DIContext.instance().presenter().inject(this);

        add(bondManager.observeBondState()
                .observeOn(uiScheduler)
                .subscribe(bondData -> {
                    // Each bond change first updates the matching row, then asks the view to open
                    // the selected device.
                    getView().updateDevice(bondData);
                    getView().openSelected();
                }, error -> SLog.e(TAG, error, "[observeBondState] failed: %s", error)));

        if (!bleManager.isBleSupported()) {
            getView().showBleNotSupportedError();
        }
    }

    void requestBTEnable() {
        if (!bleManager.isBluetoothEnabled()) {
            getView().showBTEnableDialog();
        }
    }

    void startSearch() {
        // Cancels any running search first, so two scans never feed the list at once.
        remove(ID_SEARCH);

        // merge emits items from both sources as they arrive; a bonded HID device also found by
        // the scan yields two items with the same address.
        add(ID_SEARCH, Observable.merge(getBondedHID(), scan())
                .observeOn(uiScheduler)
                .doOnUnsubscribe(() -> getView().hideLoading())
                .doOnSubscribe(() -> getView().showLoading())
                .subscribe(device -> getView().add(device),
                        throwable -> getView().showError(throwable)));
    }

    void stopSearch() {
        remove(ID_SEARCH);
    }

    private Observable<SearchItem> scan() {
        return bleScanner.scanBalanced(BleUuidExt.Service.Application.SERVICE_DATA)
                .map(this::toItem);
    }

    private Observable<SearchItem> getBondedHID() {
        // Flattens the bonded device list into single devices and keeps only HID ones.
        return bondManager.getBondedDevices()
                .flatMap(Observable::from)
                .filter(BleDevice::isHID)
                .map(this::toItem);
    }

    /**
     * Both toItem overloads copy the same four fields, so scanned and bonded devices become items
     * of the same shape.
     */
    private SearchItem toItem(ScanDevice device) {
        return new SearchItem(device.getName(), device.getAddress(), device.getBondState(), device.isHID());
    }

    private SearchItem toItem(BleDevice device) {
        return new SearchItem(device.getName(), device.getAddress(), device.getBondState(), device.isHID());
    }

    /**
     * HID and bonded: select as a key; HID and unbonded: ask to pair; non-HID and unbonded: select
     * directly; non-HID and bonded: ask to unpair. Any other state, such as BONDING, only stores
     * the name.
     */
    void selectDevice(SearchItem item) {
        String id = item.getAddress();
        boolean isKey = item.isHID();
        appStore.setSelectedDeviceName(item.getName());
        if (isKey && item.getBondState() == BondState.BONDED) {
            select(id, true);
        } else if (isKey && item.getBondState() == BondState.NONE) {
            getView().showPairAlert(item.getName());
        } else if (!isKey && item.getBondState() == BondState.NONE) {
            select(id, false);
        } else if (!isKey && item.getBondState() == BondState.BONDED) {
            getView().showUnpairAlert(item.getName());
        }
    }

    private void select(String id, boolean hid) {
        add(ID_SELECT, deviceInteractor.setSelected(id, hid)
                .filter(Boolean::valueOf)
                .observeOn(uiScheduler)
                .subscribe(b -> {
                    SLog.d(TAG, "[select] completed: %s(%s)", id, hid);
                    RxBus.getDefault().post(new LoginEvent(id, hid));
                }, error -> SLog.e(TAG, "[select] error: %s", error)));
    }

    void prepareLogs() {
        add(ID_SEND_LOGS, logInteractor.prepareLogs()
                .observeOn(uiScheduler)
                .subscribe(file -> {
                    getView().share(file);
                }, error -> SLog.e(TAG, "[prepareLogs] error: %s", error)));
    }

    void clearLogs() {
        // Runs on the calling thread and is not tracked as a subscription, unlike prepareLogs.
        logInteractor.clear();
    }
}
