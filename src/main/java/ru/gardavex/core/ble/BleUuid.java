/*
 * Holds the service, characteristic and descriptor UUIDs of the device's GATT profile as plain
 * strings. They are grouped by nesting, so each service constant has a nested interface of the
 * same name that lists its characteristics. Every value uses the Bluetooth base UUID form
 * 0000xxxx-0000-1000-8000-00805F9B34FB, and only the 16-bit value in the first group differs
 * between them.
 */
package ru.gardavex.core.ble;

public interface BleUuid {
    /**
     * The strings are uppercase, while UUID.toString() prints lowercase. Comparing against it
     * needs a case-insensitive match, or UUID.fromString applied first.
     */
    interface Service {
        String COMMON = "0000D100-0000-1000-8000-00805F9B34FB";
        String APPLICATION = "0000D120-0000-1000-8000-00805F9B34FB";
        String SETTINGS = "0000D121-0000-1000-8000-00805F9B34FB";
        /**
         * 0x180A is the standard Device Information service; its characteristics are listed in
         * Device below.
         */
        String DEVICE = "0000180A-0000-1000-8000-00805F9B34FB";

        interface Common {
            String VERSION = "0000D200-0000-1000-8000-00805F9B34FB";
            String TUNNEL_SYNC = "0000D201-0000-1000-8000-00805F9B34FB";
            String TUNNEL_DATA = "0000D202-0000-1000-8000-00805F9B34FB";
            String RSSI = "0000D203-0000-1000-8000-00805F9B34FB";
            String STATUS = "0000D204-0000-1000-8000-00805F9B34FB";
            String DUMMY = "0000D205-0000-1000-8000-00805F9B34FB";
            String DEVICE_ID = "0000D206-0000-1000-8000-00805F9B34FB";
            String DH_EXCHANGE = "0000D207-0000-1000-8000-00805F9B34FB";
        }

        interface Application {
            String VERSION = "0000D500-0000-1000-8000-00805F9B34FB";
            String STATUS = "0000D501-0000-1000-8000-00805F9B34FB";
            String CONTROL = "0000D502-0000-1000-8000-00805F9B34FB";
            String MAIN_BLOCK_DATA = "0000D503-0000-1000-8000-00805F9B34FB";
            String APP_ID = "0000D504-0000-1000-8000-00805F9B34FB";
        }

        interface Settings {
            String VERSION = "0000D510-0000-1000-8000-00805F9B34FB";
            String SETTING_WRITE = "0000D511-0000-1000-8000-00805F9B34FB";
            String SETTING_READ = "0000D512-0000-1000-8000-00805F9B34FB";
            String XML_JSON_INFO = "0000D513-0000-1000-8000-00805F9B34FB";
            String XML_JSON_READ = "0000D514-0000-1000-8000-00805F9B34FB";
        }

        /**
         * These are standard Device Information characteristics: 0x2A24 model number, 0x2A25
         * serial number, 0x2A27 hardware revision, 0x2A28 software revision and 0x2A29
         * manufacturer name.
         */
        interface Device {
            String SERIAL = "00002A25-0000-1000-8000-00805F9B34FB";
            String HARDWARE = "00002A27-0000-1000-8000-00805F9B34FB";
            String SOFTWARE = "00002A28-0000-1000-8000-00805F9B34FB";
            String MODEL = "00002A24-0000-1000-8000-00805F9B34FB";
            String MANUFACTURER = "00002A29-0000-1000-8000-00805F9B34FB";
        }
    }

    interface Descriptor {
        /**
         * 0x2902 is the standard descriptor a client writes to switch notifications or indications
         * on for a characteristic.
         */
        String CLIENT_CHARACTERISTIC_CONFIGURATION = "00002902-0000-1000-8000-00805F9B34FB";
    }
}
