/*
 * Provides the device's GATT services, characteristics and descriptors as java.util.UUID objects,
 * so they can be compared with equals() instead of as strings. Each value is parsed once, when its
 * nested interface is first initialized. Compared with BleUuid, it adds the standard HID and
 * Battery services with one characteristic each, adds the PnP ID characteristic, and renames the
 * last two Application characteristics. UUID.fromString ignores letter case, so the uppercase
 * strings still equal the lowercase forms.
 */
package ru.gardavex.core.ble;

import java.util.UUID;

public interface BleUuidExt {
    interface Service {
        /**
         * 0x1812 is the standard HID service, 0x180A is Device Information and 0x180F is Battery;
         * the D1xx values below equal the string constants in BleUuid.Service.
         */
        UUID HID = UUID.fromString("00001812-0000-1000-8000-00805F9B34FB");
        UUID DEVICE = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
        UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");

        UUID COMMON = UUID.fromString("0000D100-0000-1000-8000-00805F9B34FB");
        UUID APPLICATION = UUID.fromString("0000D120-0000-1000-8000-00805F9B34FB");
        UUID SETTINGS = UUID.fromString("0000D121-0000-1000-8000-00805F9B34FB");

        interface Common {
            UUID VERSION = UUID.fromString("0000D200-0000-1000-8000-00805F9B34FB");
            UUID TUNNEL_SYNC = UUID.fromString("0000D201-0000-1000-8000-00805F9B34FB");
            UUID TUNNEL_DATA = UUID.fromString("0000D202-0000-1000-8000-00805F9B34FB");
            UUID RSSI = UUID.fromString("0000D203-0000-1000-8000-00805F9B34FB");
            UUID STATUS = UUID.fromString("0000D204-0000-1000-8000-00805F9B34FB");
            UUID DUMMY = UUID.fromString("0000D205-0000-1000-8000-00805F9B34FB");
            UUID DEVICE_ID = UUID.fromString("0000D206-0000-1000-8000-00805F9B34FB");
            UUID DH_EXCHANGE = UUID.fromString("0000D207-0000-1000-8000-00805F9B34FB");
        }

        interface Hid {
            /**
             * 0x2A4A is the standard HID Information characteristic.
             */
            UUID INFO = UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB");
        }

        interface Battery {
            /**
             * 0x2A19 is the standard Battery Level characteristic.
             */
            UUID LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
        }

        interface Application {
            UUID VERSION = UUID.fromString("0000D500-0000-1000-8000-00805F9B34FB");
            UUID STATUS = UUID.fromString("0000D501-0000-1000-8000-00805F9B34FB");
            UUID CONTROL = UUID.fromString("0000D502-0000-1000-8000-00805F9B34FB");
            /**
             * SERVICE_DATA and SERVICE_CONTROL hold the same values as MAIN_BLOCK_DATA and APP_ID
             * in BleUuid, so code that mixes the two interfaces reaches the same characteristics
             * under different names.
             */
            UUID SERVICE_DATA = UUID.fromString("0000D503-0000-1000-8000-00805F9B34FB");
            UUID SERVICE_CONTROL = UUID.fromString("0000D504-0000-1000-8000-00805F9B34FB");
        }

        interface Settings {
            UUID VERSION = UUID.fromString("0000D510-0000-1000-8000-00805F9B34FB");
            UUID SETTING_WRITE = UUID.fromString("0000D511-0000-1000-8000-00805F9B34FB");
            UUID SETTING_READ = UUID.fromString("0000D512-0000-1000-8000-00805F9B34FB");
            UUID XML_JSON_INFO = UUID.fromString("0000D513-0000-1000-8000-00805F9B34FB");
            UUID XML_JSON_READ = UUID.fromString("0000D514-0000-1000-8000-00805F9B34FB");
        }

        interface Device {
            UUID SERIAL = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
            UUID HARDWARE = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
            UUID SOFTWARE = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
            UUID MODEL = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
            UUID MANUFACTURER = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");

            /**
             * 0x2A50 is the standard PnP ID characteristic, which has no string counterpart in
             * BleUuid.Service.Device.
             */
            UUID PNP_ID = UUID.fromString("00002A50-0000-1000-8000-00805F9B34FB");
        }
    }

    interface Descriptor {
        /**
         * 0x2902 is the descriptor written to enable notifications or indications.
         */
        UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    }

}
