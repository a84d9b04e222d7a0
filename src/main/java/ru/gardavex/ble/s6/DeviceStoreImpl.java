/*
 * Keeps registration flags and the app identifier in one private SharedPreferences file, with
 * per-address keys built by appending the address to a prefix. The app identifier is stored as
 * Base64 under a single key and cached in the appId field. obtainAppId creates and saves a random
 * one when none is stored, while getAppId never creates one and falls back to DEFAULT_APP_ID.
 * Every public method is synchronized, so the cache and the preference edits are updated under one
 * lock.
 */
package ru.gardavex.ble.s6;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import ru.gardavex.ble.s6.model.AppId;
import ru.gardavex.log.SLog;

public class DeviceStoreImpl implements DeviceStore {

    private static final String DEVICE_PREF = "device_pref";
    private static final String KEY_REGISTERED = "registered_";
    private static final String KEY_DEVICE_TYPE = "device_type_";
    private static final String KEY_MODE = "mode_";
    private static final String KEY_APP_ID = "app_id";

    private static final byte[] DEFAULT_APP_ID_VALUE = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00};
    /**
     * Returned by getAppId when nothing is stored; it is neither cached nor saved.
     */
    private static final AppId DEFAULT_APP_ID = new AppId(DEFAULT_APP_ID_VALUE);

    private final SharedPreferences devicePref;

    /**
     * Lazily loaded. clear and removeAppId reset it so the next read goes back to preferences.
     */
    private AppId appId;

    public DeviceStoreImpl(Context context) {
        this.devicePref = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized boolean isRegistered(String address) {
        // An address that was never registered reads as false.
        boolean result = devicePref.getBoolean(KEY_REGISTERED + address, false);
        SLog.w(TAG, "[isRegistered] address: %s, result: %s", address, result);
        return result;
    }

    @Override
    public synchronized boolean setRegistered(String address, boolean regState) {
        SLog.w(TAG, "[setRegistered] address: %s, registered: %s", address, regState);
        // commit writes synchronously and returns whether the write succeeded.
        return devicePref.edit().putBoolean(KEY_REGISTERED + address, regState).commit();
    }

    @Override
    public synchronized AppId obtainAppId() {
        // Lookup order: the cache, then preferences, then a new random id that is saved before it
        // is cached.
        AppId next = appId;
        if (next == null) {
            next = loadAppId();
            if (next == null) {
                next = generateAppId();
                saveAppId(next);
            }
            appId = next;
        }
        SLog.w(TAG, "[obtainAppId] app_id: %s", next.getValue());
        return next;
    }

    @Override
    public synchronized AppId getAppId() {
        AppId next = appId;
        if (next == null) {
            next = loadAppId();
            // May cache null, so later getAppId calls keep rereading preferences until an id
            // exists.
            appId = next;
            if (next == null) {
                next = DEFAULT_APP_ID;
                SLog.w(TAG, "[getAppId] app_id_default: %s", next.getValue());
                return next;
            }
        }
        SLog.w(TAG, "[getAppId] app_id: %s", next.getValue());
        return next;
    }

    @Override
    public synchronized boolean clear(String address) {
        // The device-type and mode keys are only removed here. The stored app id is kept, so
        // resetting the cache only forces a reload of the same value.
        boolean result = devicePref.edit()
                .remove(KEY_REGISTERED + address)
                .remove(KEY_DEVICE_TYPE + address)
                .remove(KEY_MODE + address)
                .commit();
        appId = null;
        SLog.w(TAG, "[clear] address: %s, result: %s", address, result);
        return result;
    }

    @Override
    public synchronized boolean removeAppId() {
        boolean result = devicePref.edit().remove(KEY_APP_ID).commit();
        appId = null;
        SLog.w(TAG, "[removeAppId] result: %s", result);
        return result;
    }

    private AppId loadAppId() {
        String encoded = devicePref.getString(KEY_APP_ID, null);
        // Decoded with the same Base64.DEFAULT flag that saveAppId uses for encoding, so the bytes
        // round-trip.
        return encoded != null ? new AppId(Base64.decode(encoded, Base64.DEFAULT)) : null;
    }

    private boolean saveAppId(AppId value) {
        if (value == null) {
            return false;
        }
        String encoded = Base64.encodeToString(value.getValue(), Base64.DEFAULT);
        return devicePref.edit().putString(KEY_APP_ID, encoded).commit();
    }

    private AppId generateAppId() {
        // 20 bytes from SecureRandom, matching the length of DEFAULT_APP_ID_VALUE.
        final byte[] bytes = new byte[20];
        final SecureRandom random = new SecureRandom();

        random.nextBytes(bytes);

        return new AppId(bytes);
    }

}
