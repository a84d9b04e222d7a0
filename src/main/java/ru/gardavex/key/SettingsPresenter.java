/*
 * Runs the settings screen. On attach it injects its interactor and store, then starts four reads
 * whose results go to SettingsView. Its setters write a new value and echo it back to the view.
 * Every stream is passed to the base presenter's add under its own numeric key, and view callbacks
 * run on the scheduler given to the constructor.
 */
package ru.gardavex.key;

import androidx.work.WorkManager;

import javax.inject.Inject;

import ru.gardavex.core.mvp.BaseMvpPresenter;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;

public class SettingsPresenter extends BaseMvpPresenter<SettingsView> {
    private static final String TAG = "SettingsPresenter";
    
    /**
     * Keys passed to add, one per operation, so the read and the write of the same setting never
     * share a key.
     */
    private static final int ID_GET_RECOVERY = 1;
    private static final int ID_SET_RECOVERY = 2;
    private static final int ID_GET_KEEP_SCREEN_AWAKE = 3;
    private static final int ID_SET_KEEP_SCREEN_AWAKE = 4;
    private static final int ID_GET_HID = 5;
    private static final int ID_GET_BACKGROUND_SERVICE = 6;
    private static final int ID_SET_BACKGROUND_SERVICE = 7;

    /**
     * Set, with appStore, by the inject call in attachView. Both stay null until then, so no other
     * method here may run before the view is attached.
     */
    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    AppStore appStore;

    private final Scheduler uiScheduler;

    SettingsPresenter(Scheduler uiScheduler) {
        this.uiScheduler = uiScheduler;
    }

    @Override
    public void attachView(SettingsView view) {
        super.attachView(view);
        // Injection has to come before the four calls below, because each one reads
        // deviceInteractor or appStore.
        DIContext.instance().presenter().inject(this);
        initConnectionRecovery();
        observeHid();
        observeKeepScreenAwake();
        observeBackgroundService();
    }

    void initConnectionRecovery() {
        add(
                ID_GET_RECOVERY,
                deviceInteractor.isConnectionRecoveryEnabled()
                        .doOnNext(value -> SLog.v(TAG, "[initConnectionRecovery] enabled: %s", value))
                        .observeOn(uiScheduler)
                        .subscribe(value -> getView().showConnectionRecovery(value))
        );
    }

    private void observeHid() {
        add(ID_GET_HID, deviceInteractor.observeHid()
                .doOnNext(hid -> SLog.v(TAG, "[observeHid] hid: %s", hid))
                .filter(hid -> hid != null)
                .observeOn(uiScheduler)
                .subscribe(hid -> getView().showHid(hid)));
    }

    private void observeKeepScreenAwake() {
        // defer puts off the store read until subscription, and subscribeOn makes both the read
        // and the view update run on uiScheduler.
        add(ID_GET_KEEP_SCREEN_AWAKE, Observable.defer(() -> Observable.just(appStore.isKeepScreenAwake()))
                .subscribeOn(uiScheduler)
                .subscribe(value -> getView().showKeepScreenAwake(value)));
    }

    void setKeepScreenAwake(boolean enable) {
        add(ID_SET_KEEP_SCREEN_AWAKE, Observable.defer(() -> Observable.just(appStore.setKeepScreenAwake(enable)))
                .doOnNext(value -> SLog.v(TAG, "[setKeepScreenAwake] result[%s]: %s", enable, value))
                .observeOn(uiScheduler)
                .subscribe(value -> getView().showKeepScreenAwake(enable)));
    }

    private void observeBackgroundService() {
        add(ID_GET_BACKGROUND_SERVICE, Observable.defer(() -> Observable.just(appStore.isBackgroundServiceAllowed()))
                .subscribeOn(uiScheduler)
                .subscribe(value -> getView().showBackgroundService(value)));
    }

    void setBackgroundService(boolean allow) {
        // Switching this off cancels all WorkManager work at once, before the store is written.
        if (!allow) {
            WorkManager.getInstance().cancelAllWork();
        }
        add(ID_SET_BACKGROUND_SERVICE, Observable.defer(() -> Observable.just(appStore.setBackgroundServiceAllowed(allow)))
                .doOnNext(value -> SLog.v(TAG, "[setBackgroundService] result[%s]: %s", allow, value))
                .observeOn(uiScheduler)
                .subscribe(value -> getView().showBackgroundService(allow)));
    }

    void setConnectionRecoveryEnabled(boolean enabled) {
        add(
                ID_SET_RECOVERY,
                deviceInteractor.setConnectionRecoveryEnabled(enabled)
                        .doOnNext(result -> SLog.v(TAG, "[setConnectionRecoveryEnabled] result[%s]: %s", enabled, result))
                        .observeOn(uiScheduler)
                        .subscribe(value -> getView().showConnectionRecovery(enabled))
        );
    }
}
