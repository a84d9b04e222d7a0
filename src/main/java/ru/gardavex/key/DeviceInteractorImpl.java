/*
 * Bridges app settings in AppStore with the BLE layer behind DeviceManagerAdapter. The constructor
 * subscribes once to the adapter's mode, state and HID-detection streams, and their events are
 * handled on the injected scheduler. There, modes for the selected address are persisted and
 * relayed through a BehaviorSubject, and each ready state pushes the time and the stored mode to
 * the device. Public methods wrap store reads and writes in deferred observables, and most device
 * commands are queued on the same scheduler.
 */
package ru.gardavex.key;

import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.model.cmd.Control;
import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.core.rx.RxAsync;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.time.TimeProviderSyncable;

import rx.Observable;
import rx.Scheduler;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

public class DeviceInteractorImpl implements DeviceInteractor {

    private final AppStore appStore;
    private final DeviceStore deviceStore;
    private final DeviceManagerAdapter deviceManager;
    private final TimeProviderSyncable timeProvider;
    private final Scheduler scheduler;

    /**
     * Keeps the latest mode event, so a presenter that subscribes late still receives the current
     * mode at once.
     */
    private final BehaviorSubject<EventMode> modeObservable = BehaviorSubject.create();

    public DeviceInteractorImpl(AppStore appStore, DeviceStore deviceStore, DeviceManagerAdapter deviceManager, TimeProviderSyncable timeProvider, Scheduler scheduler) {
        this.appStore = appStore;
        this.deviceStore = deviceStore;
        this.deviceManager = deviceManager;
        this.timeProvider = timeProvider;
        this.scheduler = scheduler;
        initHid();
        initMode();
        initState();
        initHidDetected();
        initNotHidDetected();
    }

    private void initHid() {
        RxAsync.with(scheduler)
                .run(() -> deviceManager.setHid(appStore.isHID()));
    }

    private void initMode() {
        // Only events whose address equals the currently selected one pass. The comparison runs
        // per event, so changing the selection redirects the stream without resubscribing.
        deviceManager.observeMode()
                .observeOn(scheduler)
                .filter(event -> event.getAddress().equals(appStore.getSelected()))
                .doOnNext(this::saveModeIfNeeded)
                .subscribe(modeObservable::onNext);
    }

    private void saveModeIfNeeded(EventMode event) {
        // Persistable modes always overwrite the stored one. A non-persistable mode is stored only
        // when nothing is saved yet for that address, so the first mode seen is kept as a
        // fallback.
        if (event.getMode().isPersistable() || appStore.getMode(event.getAddress()) == null) {
            appStore.setMode(event.getAddress(), event.getMode());
        }
    }

    private void initState() {
        deviceManager.observeState()
                .observeOn(scheduler)
                .subscribe(s -> {
                    // Only the ready state triggers work here; other states are ignored by this
                    // subscriber.
                    if (s instanceof StateReady) {
                        long local = System.currentTimeMillis();
                        long global = timeProvider.now();
                        // Logs the drift between the phone clock and the provider's time; for
                        // example, a local time of 10:05 against a global 10:00 logs 5 minutes.
                        // The provider's value, not the phone clock, is what gets sent to the
                        // device.
                        SLog.w(TAG, "[observeState] diff: %s minutes\nlocalTime:  %s\nglobalTime: %s", TimeUnit.MILLISECONDS.toMinutes(local - global), new Date(local), new Date(global));
                        deviceManager.setTime(global);

                        final String address = ((StateReady) s).getAddress();
                        Mode mode = appStore.getMode(address);
                        // With a saved mode, the device is sent that mode and subscribers see it
                        // right away, before the status request goes out. Without one, only the
                        // status request is sent.
                        if (mode != null) {
                            SLog.e(TAG, "[observeState] send mode: %s", mode);
                            deviceManager.sendMode(mode);
                            modeObservable.onNext(new EventMode(address, mode));
                            deviceManager.requestStatus();
                        } else {
                            SLog.e(TAG, "[observeState] request mode");
                            deviceManager.requestStatus();
                        }
                        // On a ready connection in HID mode to an unregistered address, the
                        // address is marked registered and the app id is removed. Later
                        // connections skip this, because isRegistered then returns true.
                        if (appStore.isHID() && !deviceStore.isRegistered(address)) {
                            SLog.w(TAG, "[observeState] setRegistered[%s]", address);
                            deviceStore.setRegistered(address, true);
                            deviceStore.removeAppId();
                        }
                    }
                });
    }

    private void initHidDetected() {
        deviceManager.observeHidDetected()
                .observeOn(scheduler)
                .subscribe(hidAddress -> {
                    SLog.e(TAG, "[observeHidDetected] hid detected: %s", hidAddress);
                    String selected = appStore.getSelected();
                    // Detections for any address other than the selected one are only logged and
                    // otherwise ignored.
                    if (!hidAddress.equals(selected)) {
                        SLog.e(TAG, "[observeHidDetected] selected: %s, hidAddress: %s", selected, hidAddress);
                        return;
                    }
                    // stop runs while the flag still routes to the old manager, so the running
                    // connection is the one stopped. Only then is the flag flipped and the same
                    // address restarted through the HID manager.
                    deviceManager.stop();
                    appStore.setHID(true);
                    deviceManager.setHid(true);
                    deviceManager.start(hidAddress);
                });
    }

    private void initNotHidDetected() {
        deviceManager.observeNotHidDetected()
                .observeOn(scheduler)
                .subscribe(notHidAddress -> {
                    SLog.e(TAG, "[observeNotHidDetected] not hid detected: %s", notHidAddress);
                    String selected = appStore.getSelected();
                    if (!notHidAddress.equals(selected)) {
                        SLog.e(TAG, "[observeNotHidDetected] selected: %s, notHidAddress: %s", selected, notHidAddress);
                        return;
                    }
                    // Mirror of the HID case: stop the HID connection, then restart the address
                    // through the support manager.
                    deviceManager.stop();
                    appStore.setHID(false);
                    deviceManager.setHid(false);
                    deviceManager.start(notHidAddress);
                });
    }

    @Override
    public Observable<Boolean> setConnectionRecoveryEnabled(boolean enabled) {
        // defer postpones the store write until subscription, so nothing changes unless the caller
        // subscribes.
        return Observable.defer(() -> Observable.just(appStore.setConnectionRecoveryEnabled(enabled)))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<Boolean> isConnectionRecoveryEnabled() {
        return Observable.defer(() -> Observable.just(appStore.isConnectionRecoveryEnabled()))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<String> observeSelected() {
        return createSelectedObservable()
                .subscribeOn(scheduler)
                .observeOn(scheduler);
    }

    @Override
    public Observable<Boolean> observeHid() {
        return createHidObservable()
                .subscribeOn(scheduler)
                .observeOn(scheduler);
    }

    private Observable<String> createSelectedObservable() {
        // Registers the store listener first, then emits the current value. A subscriber therefore
        // gets the present selection followed by each update. Unsubscribing sets the listener back
        // to null.
        return Observable.unsafeCreate(subscriber -> {
            appStore.setOnSelectedUpdatedListener(updatedAddress -> {
                if (!subscriber.isUnsubscribed()) subscriber.onNext(updatedAddress);
            });
            String selectedAddress = appStore.getSelected();
            if (!subscriber.isUnsubscribed()) subscriber.onNext(selectedAddress);
            subscriber.add(Subscriptions.create(() -> appStore.setOnSelectedUpdatedListener(null)));
        });
    }

    private Observable<Boolean> createHidObservable() {
        // Same pattern as the selection stream, applied to the HID flag.
        return Observable.unsafeCreate(subscriber -> {
            appStore.setOnHidUpdatedListener(enabled -> {
                if (!subscriber.isUnsubscribed()) subscriber.onNext(enabled);
            });
            boolean enabled = appStore.isHID();
            if (!subscriber.isUnsubscribed()) subscriber.onNext(enabled);
            subscriber.add(Subscriptions.create(() -> appStore.setOnHidUpdatedListener(null)));
        });
    }

    @Override
    public Observable<State> observeState() {
        return deviceManager.observeState()
                .observeOn(scheduler);
    }

    @Override
    public Observable<EventMode> observeMode() {
        // onBackpressureLatest drops intermediate events for a slow consumer and keeps only the
        // newest mode.
        return modeObservable.onBackpressureLatest();
    }

    @Override
    public Observable<Boolean> setSelected(String address, boolean hid) {
        return Observable.defer(() -> {
            // The adapter's routing flag is updated together with the stored flag, so later
            // commands go to the matching manager. No connection is restarted here.
            boolean result = appStore.setSelected(address, hid);
            deviceManager.setHid(hid);
            return Observable.just(result);
        }).subscribeOn(scheduler);
    }

    @Override
    public Observable<Map.Entry<String, Boolean>> getSelected() {
        return Observable.defer(() -> {
            final String address = appStore.getSelected();
            final boolean enabled = appStore.isHID();
            // address is whatever the store holds, which start shows may be null; the entry is
            // emitted either way.
            return Observable.<Map.Entry<String, Boolean>>just(new AbstractMap.SimpleEntry<>(address, enabled));
        }).subscribeOn(scheduler);
    }

    @Override
    public void start() {
        RxAsync.with(scheduler)
                .run(() -> {
                    // Syncs the time provider first. If no address is selected, nothing is
                    // started.
                    timeProvider.sync();

                    final String address = appStore.getSelected();
                    if (address != null) deviceManager.start(address);
                });
    }

    @Override
    public void stop() {
        RxAsync.with(scheduler).run(deviceManager::stop);
    }

    @Override
    public void clear() {
        RxAsync.with(scheduler)
                .run(() -> {
                    String address = appStore.getSelected();
                    // The device manager is cleared with the selected address before the store is
                    // wiped, since wiping the store first would lose that address.
                    deviceManager.clear(address);
                    appStore.clear();
                });
    }

    @Override
    public void sendBtnDown() {
        RxAsync.with(scheduler).run(deviceManager::sendBtnDown);
    }

    @Override
    public void sendBtnHold(long timeDelta) {
        // The long delta is narrowed to int, so only its low 32 bits reach the manager.
        RxAsync.with(scheduler).run(() -> deviceManager.sendBtnHold((int) timeDelta));
    }

    @Override
    public void sendBtnUp(long timeDelta) {
        RxAsync.with(scheduler).run(() -> deviceManager.sendBtnUp((int) timeDelta));
    }

    @Override
    public void arm() {
        // Failures are only logged.
        deviceManager.performCmd(Control.Command.USER_CMD_ARM)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(result -> SLog.i(TAG, "[arm] result: %s", result),
                        e -> SLog.e(TAG, "[arm] failed: %s", e));
    }

    @Override
    public void disarm() {
        // The adapter picks the manager by the HID flag when performCmd is called, on the calling
        // thread. Subscribing then runs the command on the scheduler.
        deviceManager.performCmd(Control.Command.USER_CMD_DISARM)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(result -> SLog.i(TAG, "[disarm] result: %s", result),
                        e -> SLog.e(TAG, "[disarm] failed: %s", e));
    }
}
