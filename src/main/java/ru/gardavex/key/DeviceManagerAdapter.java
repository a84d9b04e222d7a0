/*
 * Routes most device calls to one of two BLE managers by a single HID flag: the HID manager when
 * the flag is set, otherwise the support manager. The flag is an AtomicBoolean written by setHid
 * and read on each call. The state and mode streams merge both managers and filter each event by
 * the flag at emission time. Flipping the flag therefore switches the visible source without
 * resubscribing.
 */
package ru.gardavex.key;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceManagerSupport;
import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.model.cmd.Result;
import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.state.State;

import rx.Observable;

public class DeviceManagerAdapter {

    private static final String TAG = "DeviceManagerAdapter";

    private final DeviceManagerSupport deviceManagerSupport;
    private final DeviceManagerHid deviceManagerHid;

    /**
     * Starts false, so until setHid runs, every flag-routed call goes to the support manager.
     */
    private final AtomicBoolean hid = new AtomicBoolean(false);

    public DeviceManagerAdapter(DeviceManagerSupport deviceManagerSupport, DeviceManagerHid deviceManagerHid) {
        this.deviceManagerSupport = deviceManagerSupport;
        this.deviceManagerHid = deviceManagerHid;
    }

    void setHid(boolean value) {
        hid.set(value);
    }

    /**
     * HID detection always comes from the support manager, and the opposite signal from the HID
     * manager, regardless of the flag.
     */
    Observable<String> observeHidDetected() {
        return deviceManagerSupport.observeHidDetected();
    }

    Observable<String> observeNotHidDetected() {
        return deviceManagerHid.observeNotHidDetected();
    }

    Observable<EventMode> observeMode() {
        return Observable.merge(
                deviceManagerSupport.observeMode().filter(mode -> !hid.get()),
                deviceManagerHid.observeMode().filter(mode -> hid.get())
        );
    }

    Observable<State> observeState() {
        return Observable.merge(
                deviceManagerSupport.observeState().filter(state -> !hid.get()),
                deviceManagerHid.observeState().filter(state -> hid.get())
        );
    }

    void start(String address) {
        if (hid.get()) {
            deviceManagerHid.start(address);
        } else {
            deviceManagerSupport.start(address);
        }
    }

    void stop() {
        if (hid.get()) {
            deviceManagerHid.stop();
        } else {
            deviceManagerSupport.stop();
        }
    }

    /**
     * Always goes to the support manager, whatever the flag.
     */
    void clear(String address) {
        deviceManagerSupport.clear(address);
    }

    void sendBtnDown() {
        if (hid.get()) {
            deviceManagerHid.sendBtnDown();
        } else {
            deviceManagerSupport.sendBtnDown();
        }
    }

    void sendBtnHold(int timeDelta) {
        if (hid.get()) {
            deviceManagerHid.sendBtnHold(timeDelta);
        } else {
            deviceManagerSupport.sendBtnHold(timeDelta);
        }
    }

    void sendBtnUp(int timeDelta) {
        if (hid.get()) {
            deviceManagerHid.sendBtnUp(timeDelta);
        } else {
            deviceManagerSupport.sendBtnUp(timeDelta);
        }
    }

    void sendMode(Mode mode) {
        if (hid.get()) {
            deviceManagerHid.sendMode(mode);
        } else {
            deviceManagerSupport.sendMode(mode);
        }
    }

    void requestStatus() {
        if (hid.get()) {
            deviceManagerHid.requestStatus();
        } else {
            deviceManagerSupport.requestStatus();
        }
    }

    // Only the HID manager supports setting the time
    void setTime(long global) {
        if (hid.get()) {
            deviceManagerHid.setTime(global);
        }
    }

    /**
     * The manager is picked when performCmd is called, not when the returned observable is
     * subscribed.
     */
    Observable<Result> performCmd(byte id) {
        if (hid.get()) {
            return deviceManagerHid.performCmd(id);
        } else {
            return deviceManagerSupport.performCmd(id);
        }
    }
}
