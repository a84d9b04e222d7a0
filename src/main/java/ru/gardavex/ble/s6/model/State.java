/*
 * Eight named states; declaration order fixes each constant's ordinal.
 */
package ru.gardavex.ble.s6.model;

public enum State {
    IDLE,
    REG,
    REG_COMPLETED,
    REG_FAILED,
    SEARCH,
    LOGIN,
    READY,
    UNPAIRED
}
