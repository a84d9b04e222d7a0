/*
 * Contract for switching the background keep-alive on and off.
 */
package ru.gardavex.ble.s6.android;

public interface KeepAliveManager {

    void start();

    void stop();
}
