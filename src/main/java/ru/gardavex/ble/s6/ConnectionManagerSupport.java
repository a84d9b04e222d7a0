/*
 * Extends ConnectionManager without new methods, adding only a logging tag.
 */
package ru.gardavex.ble.s6;

public interface ConnectionManagerSupport extends ConnectionManager {

    String TAG = "ConnectionManagerSupport";
}
