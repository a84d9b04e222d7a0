/*
 * Maps a raw device-type code to a Type constant.
 */
package ru.gardavex.ble.s6.model;

import ru.gardavex.log.SLog;

public enum Type {
    UNKNOWN,
    AUTO,
    MOTO,
    ;

    public static Type find(int type) {
        switch (type) {
            case 0x00:
                return UNKNOWN;
            case 0x01:
                return AUTO;
            case 0x02:
                return MOTO;
            // Unknown codes are logged as errors and fall back to UNKNOWN, the same result as code
            // 0.
            default:
                SLog.e("Status", "Unexpected device type: %s", type);
                return UNKNOWN;
        }
    }
}
