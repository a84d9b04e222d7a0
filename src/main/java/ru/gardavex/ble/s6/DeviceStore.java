/*
 * Persists per-address registration flags and one app identifier that can be created, read or
 * removed.
 */
package ru.gardavex.ble.s6;

import ru.gardavex.ble.s6.model.AppId;

public interface DeviceStore {

    String TAG = "DeviceStore";

    boolean isRegistered(String address);

    boolean setRegistered(String address, boolean registered);

    AppId obtainAppId();

    AppId getAppId();

    boolean clear(String address);

    boolean removeAppId();
}
