/*
 * HID variant of the authorization entry point, which adds only a log tag.
 */
package ru.gardavex.ble.s6;

public interface AuthManagerHid extends AuthManager {

    String TAG = "AuthManagerHid";

}
