/*
 * Declares the persisted settings contract for the app: the selected device with its HID flag and
 * display name, a mode per device, and flags for connection recovery, keeping the screen awake and
 * allowing a background service. Setters return whether the write succeeded. Three nested listener
 * interfaces let callers hear changes to the selection, the HID flag and the recovery flag.
 */
package ru.gardavex.key;

import androidx.annotation.Nullable;

import ru.gardavex.ble.s6.model.status.mode.Mode;

public interface AppStore {
    void setOnSelectedUpdatedListener(OnSelectedUpdatedListener onSelectedUpdatedListener);
    void setOnHidUpdatedListener(OnHidUpdatedListener onHidUpdatedListener);
    void setOnConnectionRecoveryListener(OnConnectionRecoveryListener onConnectionRecoveryListener);

    boolean setSelectedDeviceName(String deviceName);
    String getSelectedDeviceName();

    boolean setConnectionRecoveryEnabled(boolean isEnabled);
    boolean isConnectionRecoveryEnabled();

    boolean hasSelected();
    String getSelected();
    boolean isHID();
    /**
     * Stores the selection and its HID flag together; selected may be null, which clears the
     * stored selection.
     */
    boolean setSelected(@Nullable String selected, boolean isHid);
    boolean setHID(boolean isHid);
    boolean setMode(String selected, Mode mode);
    Mode getMode(String selected);
    boolean setKeepScreenAwake(boolean awake);
    boolean isKeepScreenAwake();
    boolean setBackgroundServiceAllowed(boolean allowed);
    boolean isBackgroundServiceAllowed();
    boolean clear();

    public interface OnSelectedUpdatedListener {
        void onSelectedUpdated(@Nullable String selected);
    }

    public interface OnConnectionRecoveryListener {
        void onConnectionRecoveryUpdated(boolean enabled);
    }

    public interface OnHidUpdatedListener {
        void onHidUpdated(boolean hid);
    }
}
