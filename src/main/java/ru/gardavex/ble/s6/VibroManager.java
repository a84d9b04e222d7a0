/*
 * Declares vibration feedback for a connected and a disconnected event.
 */
package ru.gardavex.ble.s6;

public interface VibroManager {
    void vibrateConnected();

    void vibrateDisconnected();
}
