/*
 * Callbacks the settings presenter uses to show each setting's current value.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface SettingsView extends MvpView {

    void showConnectionRecovery(boolean recoveryEnabled);

    void showHid(Boolean hid);

    void showKeepScreenAwake(boolean value);

    void showBackgroundService(boolean allow);

}
