/*
 * Connection states of a device; UNKNOWN covers any unmapped platform value.
 */
package ru.gardavex.sdk.ble.model;

public enum ConnectionState {
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
