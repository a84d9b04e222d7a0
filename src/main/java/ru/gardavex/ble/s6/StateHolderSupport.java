/*
 * StateHolder variant that only adds its own TAG constant.
 */
package ru.gardavex.ble.s6;

public interface StateHolderSupport extends StateHolder {
    String TAG = "StateHolderSupport";

}
