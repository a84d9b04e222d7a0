/*
 * Presenter for the device screen. On attach it injects its dependencies, subscribes to the
 * interactor's state and mode streams, and reads two settings once. Results reach the view on the
 * UI scheduler. The other methods forward button timing, lifecycle and arm commands to the
 * interactor, post a logout event on the bus, or prepare logs for sharing. Subscriptions are
 * handed to the base presenter's add.
 */
package ru.gardavex.key;

import javax.inject.Inject;

import ru.gardavex.core.rx.RxBus;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.event.LogoutEvent;
import ru.gardavex.log.SLog;
import ru.gardavex.log.interactor.LogInteractor;
import ru.gardavex.sdk.ble.BleManager;

import rx.Observable;
import rx.Scheduler;

public class DevicePresenter extends BasePresenter<DeviceView> {

    private static final String TAG = "DevicePresenter";

    private static final int ID_SEND_LOGS = 1;

    @Inject
    BleManager bleManager;
    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    LogInteractor logInteractor;
    @Inject
    AppStore appStore;

    private final Scheduler uiScheduler;

    DevicePresenter(Scheduler uiScheduler) {
        this.uiScheduler = uiScheduler;
    }

    @Override
    public void attachView(DeviceView view) {
        super.attachView(view);
        // Injection happens after the view is attached and before any init call, since every call
        // below uses the injected fields.
        DIContext.instance().presenter().inject(this);
        initConnectionRecovery();
        observeMode();
        observeState();
        observeKeepScreenAwake();
        // Without BLE support the subscriptions are still made; the view is only told to show an
        // error.
        if (!bleManager.isBleSupported()) {
            getView().showBleNotSupportedError();
        }
    }

    private void initConnectionRecovery() {
        add(deviceInteractor.isConnectionRecoveryEnabled()
                .doOnNext(enabled -> SLog.v(TAG, "[initConnectionRecovery] enabled: %s", enabled))
                .observeOn(uiScheduler)
                .subscribe(enabled -> getView().showConnectionRecovery(enabled))
        );
    }

    private void observeState() {
        // Errors are reported, and each state is logged, before observeOn, so that work runs off
        // the UI scheduler.
        add(deviceInteractor.observeState()
                .doOnError(throwable -> SLog.report(new IllegalStateException("[DevicePresenter.observeState] failed", throwable)))
                .doOnNext(s -> SLog.v(TAG, "[observeState] state: %s", s))
                .observeOn(uiScheduler)
                .subscribe(state -> getView().initState(state))
        );
    }

    private void observeMode() {
        add(deviceInteractor.observeMode()
                .doOnError(throwable -> SLog.report(new IllegalStateException("[DevicePresenter.observeMode] failed", throwable)))
                .doOnNext(event -> SLog.v(TAG, "[observeMode] event: %s", event))
                .observeOn(uiScheduler)
                .subscribe(event -> getView().initMode(event.getMode()))
        );
    }

    private void observeKeepScreenAwake() {
        // The setting is read once per attach; later changes are not observed here.
        add(Observable.defer(() -> Observable.just(appStore.isKeepScreenAwake()))
                .subscribeOn(uiScheduler)
                .subscribe(isKeepAwake -> getView().showKeepScreenAwake(isKeepAwake))
        );
    }

    void requestBTEnable() {
        // Shows the dialog only when Bluetooth is off; otherwise it does nothing.
        if (!bleManager.isBluetoothEnabled()) getView().showBTEnableDialog();
    }

    void sendBtnDown() {
        SLog.v(TAG, "[sendBtnDown] no args");
        deviceInteractor.sendBtnDown();
    }

    void sendBtnHold(long timeDelta) {
        SLog.v(TAG, "[sendBtnHold] timeDelta: %s", timeDelta);
        deviceInteractor.sendBtnHold(timeDelta);
    }

    void sendBtnUp(long timeDelta) {
        SLog.v(TAG, "[sendBtnUp] timeDelta: %s", timeDelta);
        deviceInteractor.sendBtnUp(timeDelta);
    }

    void logout() {
        SLog.v(TAG, "[logout] no args");
        RxBus.getDefault().post(new LogoutEvent());
    }

    void start() {
        SLog.v(TAG, "[start] no args");
        deviceInteractor.start();
    }

    void stop() {
        SLog.v(TAG, "[stop] no args");
        deviceInteractor.stop();
    }

    void prepareLogs() {
        // Registered under ID_SEND_LOGS. The prepared file is shared on the UI scheduler, and
        // errors are only logged.
        add(ID_SEND_LOGS, logInteractor.prepareLogs()
                .observeOn(uiScheduler)
                .subscribe(file -> getView().share(file),
                        e -> SLog.e(TAG, "[prepareLogs] error: %s", e))
        );
    }

    void clearLogs() {
        logInteractor.clear();
    }

    void arm() {
        SLog.v(TAG, "[arm] no args");
        deviceInteractor.arm();
    }

    void disarm() {
        SLog.v(TAG, "[disarm] no args");
        deviceInteractor.disarm();
    }
}
