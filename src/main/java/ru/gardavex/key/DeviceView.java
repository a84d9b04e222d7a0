/*
 * Lists what the device presenter can ask the screen to do: render state and mode, show settings
 * and dialogs, open search, share a log file and report missing BLE support.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.io.File;

import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.state.State;

public interface DeviceView extends MvpView {

    String TAG = "DeviceView";

    void initState(State state);

    void initMode(Mode mode);

    void showKeepScreenAwake(boolean isKeepAwake);

    void showBTEnableDialog();

    void showConnectionRecovery(boolean enabled);

    void share(File logs);

    void openSearch();

    void showBleNotSupportedError();
}
