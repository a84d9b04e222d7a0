/*
 * Static Bluetooth helpers that wrap platform calls, log outcomes through SLog, and turn failures
 * into null or false rather than exceptions. The HID helpers work by reflection: getHIDConstant
 * finds the profile id, and connectHid requests a profile proxy for that id asynchronously,
 * resolves the device by address and calls connect, which invokes the proxy's connect method by
 * name. getBluetoothAdapter returns an adapter only when BLE is supported and Bluetooth is
 * enabled, and getBluetoothDevice turns an address string into a device. fetchUuidsWithSdp asks
 * the platform to discover a device's services, and hasUuid checks the UUIDs the device reports at
 * that moment.
 */
package ru.gardavex.sdk.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.polidea.rxandroidble.exceptions.BleProfileException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;

import ru.gardavex.log.SLog;

public class BleUtil {

    private static final String TAG = "BleUtil";

    private static final String FIELD_INPUT_DEVICE = "INPUT_DEVICE";
    private static final String FIELD_HID_HOST = "HID_HOST";
    /**
     * Fallback returned by getHIDConstant when neither field name is found on BluetoothProfile.
     */
    private static final int DEFAULT_HID_PROFILE = 4;

    /**
     * Scans the public fields of BluetoothProfile for a public static final field named
     * INPUT_DEVICE or HID_HOST and returns the value of whichever the reflection order yields
     * first. A field that cannot be read is logged and reported, and the scan continues with the
     * remaining fields. DEFAULT_HID_PROFILE is returned only when no field matches.
     */
    public static int getHIDConstant() {
        for (final Field f : BluetoothProfile.class.getFields()) {
            final int mod = f.getModifiers();
            // Only constants qualify, and getInt(null) below can read a static field without an
            // instance.
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
                try {
                    if (FIELD_INPUT_DEVICE.equals(f.getName())) {
                        return f.getInt(null);
                    } else if (FIELD_HID_HOST.equals(f.getName())) {
                        return f.getInt(null);
                    }
                } catch (Throwable e) {
                    SLog.e(TAG, e, e.getMessage());
                    SLog.report(new BleProfileException("[BleUtil.getHIDConstant] Cannot get Hid profile constant: " + e));
                }
            }
        }
        return DEFAULT_HID_PROFILE;
    }

    /**
     * Looks up a public connect(BluetoothDevice) method on the proxy's runtime class by name and
     * invokes it. Any exception from the lookup or the call is logged and gives false; otherwise
     * the Boolean the method returned is passed through.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static boolean connect(final BluetoothProfile bluetoothHid, final BluetoothDevice bluetoothDevice) {
        SLog.v(TAG, "[connect] %s, %s", bluetoothHid, bluetoothDevice);
        Boolean result = false;
        try {
            Class hidClass = bluetoothHid.getClass();
            Method connectMethod = hidClass.getMethod("connect", BluetoothDevice.class);
            result = (Boolean) connectMethod.invoke(bluetoothHid, bluetoothDevice);
        } catch (Exception e) {
            SLog.e(TAG, "[connect] failed: %s", e);
        }
        SLog.d(TAG, "[connect] result: %s", result);
        return result;
    }

    /**
     * Counterpart of connect for disconnect(BluetoothDevice): the same reflective lookup on the
     * runtime class and the same false on any exception, but the result is not logged.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static boolean disconnect(final BluetoothProfile bluetoothHid, final BluetoothDevice bluetoothDevice) {
        SLog.v(TAG, "[disconnect] %s, %s", bluetoothHid, bluetoothDevice);
        Boolean result = false;
        try {
            Class hidClass = bluetoothHid.getClass();
            Method disconnectMethod = hidClass.getMethod("disconnect", BluetoothDevice.class);
            result = (Boolean) disconnectMethod.invoke(bluetoothHid, bluetoothDevice);
        } catch (Exception e) {
            SLog.e(TAG, "[disconnect] failed: %s", e);
        }
        return result;
    }

    /**
     * Asks the platform to start SDP service discovery on the device. The returned flag says
     * whether the request was started, and the discovered UUIDs arrive later. A null device is
     * logged and answered with false without touching Bluetooth.
     */
    public static boolean fetchUuidsWithSdp(BluetoothDevice device) {
        if (device == null) {
            SLog.w(TAG, "[fetchUuidsWithSdp] bluetoothDevice is null");
            return false;
        }
        boolean result = device.fetchUuidsWithSdp();
        SLog.d(TAG, "[fetchUuidsWithSdp] result: %s, device: %s", result, device);
        return result;
    }

    /**
     * Reads the UUIDs the device reports at this moment, so the results of a pending
     * fetchUuidsWithSdp may not be visible yet. A null device or a null array gives false, and
     * null entries inside the array are skipped.
     */
    public static boolean hasUuid(BluetoothDevice device, UUID uuid) {
        if (device == null) {
            SLog.w(TAG, "[hasUuid] bluetoothDevice is null");
            return false;
        }
        String address = device.getAddress();
        ParcelUuid[] deviceUuids = device.getUuids();
        if (deviceUuids != null) {
            for (ParcelUuid eachUuid : deviceUuids) {
                if (eachUuid != null && uuid.equals(eachUuid.getUuid())) {
                    SLog.d(TAG, "[hasUuid] %s:true", address);
                    return true;
                }
            }
        }
        SLog.w(TAG, "[hasUuid] %s:false", address);
        return false;
    }

    /**
     * Сбрасывает кэш GATT сервисов, вызывая скрытый метод BluetoothGatt.refresh() через рефлекшен.
     */
    public static boolean refresh(BluetoothGatt gatt) {
        try {
            // getMethod finds only public methods, including inherited ones. Any failure here or
            // in the call, such as the method not existing, goes to the catch and returns false.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return (Boolean) refreshMethod.invoke(gatt);
            }
        } catch (Throwable e) {
            SLog.e(TAG, e, e.getMessage());
        }
        return false;
    }

    /**
     * Overload with no follow-up action.
     */
    public static void connectHid(Context context, String address) {
        connectHid(context, address, null);
    }

    /**
     * Requests an HID connection to the device at address unless it is already connected or
     * connecting. The proxy arrives asynchronously through the ServiceListener, so this method
     * returns before any request is made. postAction is the hook for code that must run
     * afterwards; it is also run on each early exit below and when the service disconnects.
     */
    public static void connectHid(final Context context, final String address, final Runnable postAction) {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        // A null adapter covers no BLE support, Bluetooth being off or a failed lookup; nothing
        // can be connected, so control passes straight to postAction.
        if (bluetoothAdapter == null) {
            if (postAction != null) {
                postAction.run();
            }
            return;
        }

        final int hidProfile = getHIDConstant();
        if (hidProfile == -1) {
            SLog.w(TAG, "[connectHid] No hid profile found: %s", hidProfile);
            if (postAction != null) {
                postAction.run();
            }
            return;
        }

        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                final BluetoothDevice serverDevice = getBluetoothDevice(bluetoothAdapter, address);
                int state = proxy.getConnectionState(serverDevice);
                // A connect request is issued only from the disconnected or disconnecting states;
                // a device that is already connected or connecting is only logged.
                if (state == BluetoothAdapter.STATE_DISCONNECTED || state == BluetoothAdapter.STATE_DISCONNECTING) {
                    boolean result = BleUtil.connect(proxy, serverDevice);
                    SLog.d(TAG, "[connectHid] hid connection requested[%s]: %s, state: %s", address, result, state);
                } else {
                    SLog.d(TAG, "[connectHid] hid connection not requested[%s], state: %s", address, state);
                }
                // The proxy is released right after use, under the same profile id it was
                // requested for, before postAction runs.
                bluetoothAdapter.closeProfileProxy(hidProfile, proxy);
                if (postAction != null) {
                    postAction.run();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                SLog.d(TAG, "[connectHid] service disconnected, profile: %s", profile);
                if (postAction != null) {
                    postAction.run();
                }
            }
        }, hidProfile);
    }

    /**
     * Returns the adapter only when the device has the BLE feature, the BluetoothManager and its
     * adapter exist, and Bluetooth is enabled. Every other case, including any thrown error, is
     * logged and gives null, so callers cannot tell disabled Bluetooth from missing hardware by
     * the result alone.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        try {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager bluetoothManager = (BluetoothManager)
                        context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    SLog.e(TAG, "[getBluetoothAdapter] BluetoothManager is null");
                    return null;
                }
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter == null) {
                    SLog.e(TAG, "[getBluetoothAdapter] BluetoothAdapter is null");
                    return null;
                } else if (!adapter.isEnabled()) {
                    SLog.w(TAG, "[getBluetoothAdapter] Bluetooth disabled");
                    return null;
                }
                return adapter;
            } else {
                SLog.e(TAG, "[getBluetoothAdapter] BLE is not supported");
            }
        } catch (Throwable e) {
            SLog.e(TAG, "[getBluetoothAdapter] failed: %s", e);
        }
        return null;
    }

    /**
     * Resolves a hardware address to a BluetoothDevice. A null adapter or address gives null, and
     * so does an address that getRemoteDevice rejects, since it throws IllegalArgumentException
     * for a malformed address.
     */
    public static BluetoothDevice getBluetoothDevice(BluetoothAdapter bluetoothAdapter, String address) {
        if (bluetoothAdapter == null || address == null) {
            SLog.e(TAG, "[getBluetoothDevice] failed: adapter=%s, address=%s", bluetoothAdapter, address);
            return null;
        } else {
            try {
                return bluetoothAdapter.getRemoteDevice(address);
            } catch (Throwable e) {
                SLog.e(TAG, "[getBluetoothDevice] failed: %s", e);
                return null;
            }
        }
    }

}
