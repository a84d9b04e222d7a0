/*
 * Declares start with a device address, a stop, and a logging tag.
 */
package ru.gardavex.ble.s6;

public interface ConnectionRecoveryManager {

    String TAG = "KeepAlive-CRM";

    void start(String address);
    void stop();

}
