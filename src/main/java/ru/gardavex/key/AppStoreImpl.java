/*
 * Backs the settings contract with one private SharedPreferences file, and every write goes
 * through commit, so each setter blocks until the write finishes and returns its success. The
 * constructor registers the instance as a preference change listener, so any committed change to
 * the selected, HID or connection-recovery keys is forwarded to whichever listener was set, which
 * receives a freshly re-read value. Modes are kept per device as an int code plus a persistable
 * flag, under keys made from a prefix followed by the device string.
 */
package ru.gardavex.key;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.model.status.mode.ModeGreen;
import ru.gardavex.ble.s6.model.status.mode.ModeGrey;
import ru.gardavex.ble.s6.model.status.mode.ModeRed;
import ru.gardavex.ble.s6.model.status.mode.ModeYellow;

public class AppStoreImpl implements AppStore, android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_SELECTED = "selected";
    private static final String KEY_HID = "hid";
    private static final String KEY_CONNECTION_RECOVERY = "connection_recovery";
    private static final String KEY_SELECTED_NAME = "selected_device_name";
    /**
     * The device string is appended to these prefixes, so setMode("X", m) writes "mode_X" and
     * "mode_persistable_X".
     */
    private static final String KEY_MODE = "mode_";
    private static final String KEY_MODE_PERSISTABLE= "mode_persistable_";
    private static final String KEY_BACKGROUND_SERVICE = "background_service";
    private static final String KEY_KEEP_SCREEN_AWAKE = "keep_screen_awake";
    private static final String KEY_LONG_SELECTED = "long_selected";
    private static final String PREF_REG = "pref_reg";

    /**
     * Codes stored under the mode keys; -1 is only the read default and means no mode is stored.
     */
    private static final int MODE_UNKNOWN = -1;
    private static final int MODE_GREY = 0;
    private static final int MODE_GREEN = 1;
    private static final int MODE_RED = 2;
    private static final int MODE_YELLOW = 3;

    private final SharedPreferences preferences;
    @Nullable
    private OnSelectedUpdatedListener listener;
    @Nullable
    private OnHidUpdatedListener onHidUpdatedListener;
    @Nullable
    private OnConnectionRecoveryListener onConnectionRecoveryListener;

    public AppStoreImpl(Context context) {
        // Using the application context keeps the store from holding on to whichever context was
        // passed in.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_REG, Context.MODE_PRIVATE);
        // SharedPreferences holds registered listeners weakly, so change callbacks arrive only
        // while this store object stays referenced.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean setConnectionRecoveryEnabled(boolean isEnabled) {
        return preferences.edit().putBoolean(KEY_CONNECTION_RECOVERY, isEnabled).commit();
    }

    @Override
    public boolean isConnectionRecoveryEnabled() {
        return preferences.getBoolean(KEY_CONNECTION_RECOVERY, false);
    }

    @Override
    public synchronized boolean hasSelected() {
        return preferences.contains(KEY_SELECTED);
    }

    @Override
    public synchronized String getSelected() {
        return preferences.getString(KEY_SELECTED, null);
    }

    @Override
    public String getSelectedDeviceName() {
        return preferences.getString(KEY_SELECTED_NAME, null);
    }

    @Override
    public boolean isHID() {
        return preferences.getBoolean(KEY_HID, false);
    }

    @Override
    public boolean setHID(boolean hid) {
        return preferences.edit().putBoolean(KEY_HID, hid).commit();
    }

    @Override
    public synchronized boolean setSelected(@Nullable String selected, boolean isHid) {
        // Passing null for selected removes the key, so hasSelected becomes false; the single
        // commit can fire both the selection and the HID listeners.
        return preferences.edit().putString(KEY_SELECTED, selected).putBoolean(KEY_HID, isHid).commit();
    }

    @Override
    public boolean setSelectedDeviceName(String deviceName) {
        return preferences.edit().putString(KEY_SELECTED_NAME, deviceName).commit();
    }

    @Override
    public synchronized boolean setMode(String selected, Mode mode) {
        // The mode must not be null, because isPersistable is called on it after asInt has mapped
        // it to a code.
        return preferences.edit()
                .putInt(KEY_MODE + selected, asInt(mode))
                .putBoolean(KEY_MODE_PERSISTABLE + selected, mode.isPersistable()).commit();
    }

    /**
     * Maps the mode's subclass to its code; any other subclass, and null, falls back to the grey
     * code.
     */
    private int asInt(Mode mode) {
        if (mode instanceof ModeGreen) {
            return MODE_GREEN;
        }
        if (mode instanceof ModeGrey) {
            return MODE_GREY;
        }
        if (mode instanceof ModeRed) {
            return MODE_RED;
        }
        if (mode instanceof ModeYellow) {
            return MODE_YELLOW;
        }
        return MODE_GREY;
    }

    /**
     * Rebuilds a mode from its stored code and passes the code on to the constructor; a code
     * outside 0 to 3 yields null.
     */
    private Mode create(byte value, boolean persistable) {
        switch (value) {
            case MODE_GREEN:
                return new ModeGreen(value, persistable);
            case MODE_RED:
                return new ModeRed(value, persistable);
            case MODE_YELLOW:
                return new ModeYellow(value, persistable);
            case MODE_GREY:
                return new ModeGrey(value, persistable);
            default:
                return null;
        }
    }

    @Override
    public synchronized Mode getMode(String selected) {
        // The -1 default survives the cast to byte, so an absent key returns null. Example: green
        // stored as 1 with persistable false gives new ModeGreen(1, false). If only the code key
        // exists, persistable defaults to true.
        byte value = (byte) preferences.getInt(KEY_MODE+selected, MODE_UNKNOWN);
        return (value == MODE_UNKNOWN) ? null : create(value, preferences.getBoolean(KEY_MODE_PERSISTABLE+selected, true));
    }

    @Override
    public synchronized boolean isKeepScreenAwake() {
        return preferences.getBoolean(KEY_KEEP_SCREEN_AWAKE, false);
    }

    @Override
    public synchronized boolean setKeepScreenAwake(boolean awake) {
        return preferences.edit().putBoolean(KEY_KEEP_SCREEN_AWAKE, awake).commit();
    }

    @Override
    public synchronized boolean isBackgroundServiceAllowed() {
        return preferences.getBoolean(KEY_BACKGROUND_SERVICE, false);
    }

    @Override
    public synchronized boolean setBackgroundServiceAllowed(boolean allowed) {
        return preferences.edit().putBoolean(KEY_BACKGROUND_SERVICE, allowed).commit();
    }

    public synchronized String getLongSelected() {
        return preferences.getString(KEY_LONG_SELECTED, null);
    }

    public synchronized boolean setLongSelected(String selected) {
        return preferences.edit().putString(KEY_LONG_SELECTED, selected).commit();
    }

    @Override
    public boolean clear() {
        // Wipes every key in this file, including the long-selected value, so afterwards each
        // getter returns its default.
        return preferences.edit().clear().commit();
    }


    @Override
    public void setOnSelectedUpdatedListener(OnSelectedUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnHidUpdatedListener(OnHidUpdatedListener onHidUpdatedListener) {
        this.onHidUpdatedListener = onHidUpdatedListener;
    }

    @Override
    public void setOnConnectionRecoveryListener(OnConnectionRecoveryListener onConnectionRecoveryListener) {
        this.onConnectionRecoveryListener = onConnectionRecoveryListener;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_SELECTED.equals(key)) {
            if (listener != null) {
                String selected = getSelected();
                listener.onSelectedUpdated(selected);
            }
        }

        else if (KEY_HID.equals(key)) {
            if (onHidUpdatedListener != null) {
                boolean hid = isHID();
                onHidUpdatedListener.onHidUpdated(hid);
            }
        }

        else if (KEY_CONNECTION_RECOVERY.equals(key)) {
            if (onConnectionRecoveryListener != null) {
                boolean enabled = isConnectionRecoveryEnabled();
                onConnectionRecoveryListener.onConnectionRecoveryUpdated(enabled);
            }
        }
    }
}
