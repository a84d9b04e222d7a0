/*
 * Reports whether the running phone needs special handling for Bluetooth connection recovery,
 * judged from its manufacturer name and Android API level.
 */
package ru.gardavex.core.ble;

import android.os.Build;

public class HidUtil {

    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_SAMSUNG = "Samsung";

    public static boolean hasConnectionRecoveryIssues() {
        return isBuggySamsung();
    }

    private static boolean isBuggySamsung() {
        // Matches the manufacturer in any letter case, on Android 7.0 (API 24) or newer.
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private static boolean isBuggyXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_XIAOMI) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

}
