/*
 * Describes the payloads of the two diagnostic packets a device sends over BLE, and turns some of
 * their values into text. Each packet starts with a type byte: 0x20 for current state and 0x21 for
 * telemetry. The Data descriptors locate each field in the payload after that byte, since
 * CurStateCodec strips byte 0 before reading them. Nested Bit interfaces give BitSet indices
 * inside the bitfield fields. The other nested interfaces list the values a one-byte state field
 * may hold, and Util maps guard and engine state bytes to localized strings.
 */
package ru.gardavex.ble.s6.model.cmd;

import android.content.Context;

import ru.gardavex.ble.s6.R;
import ru.gardavex.ble.s6.model.Data;

public interface Status {

    // telemetry
    byte DIAG_PACKAGE_BLE_TELEMETRY = 0x21;

    // status
    byte DIAG_PACKAGE_BLE_CUR_STATE = 0x20;

    /**
     * Telemetry fields lie back to back, each Data starting where the previous one ends. Engine
     * speed takes two bytes at 5 and 6, and the SIM balance takes four bytes at 7 to 10, eleven
     * bytes in all.
     */
    interface DiagPackageBleTelemetry {
        /**
         * Температура мотора
         */
        Data DIAG_DATA_TEMP_ENG = new Data(0, 1);

        /**
         * Температура платы
         */
        Data DIAG_DATA_TEMP_BOARD = new Data(1, 1);

        /**
         * Напряжение бортовой сети
         */
        Data DIAG_DATA_VBAT = new Data(2, 1);

        /**
         * Качество GSM-сигнала
         */
        Data DIAG_DATA_GSM_QUALITY = new Data(3, 1);

        /**
         * Состояние ACC
         */
        Data DIAG_DATA_ACC_STATE = new Data(4, 1);

        /**
         * Обороты двигателя
         */
        Data DIAG_DATA_RPM = new Data(5, 2);

        /**
         * Баланс на SIM-карте
         */
        Data DIAG_DATA_BALANCE = new Data(7, 4);


        /**
         * Levels that may appear in the GSM quality byte, from 0 (NONE) up to 3.
         */
        interface DiagDataGsmQuality {
            byte DIAG_GSM_QUALITY_NONE = 0;
            byte DIAG_GSM_QUALITY_PURE = 1;
            byte DIAG_GSM_QUALITY_GOOD = 2;
            byte DIAG_GSM_QUALITY_EXELENT = 3;
        }

        interface DiagDataAccState {
        }
    }

    /**
     * Current-state fields also lie back to back, over ten bytes numbered 0 to 9. The flag field
     * takes three bytes, 2 to 4, which is why the guard state starts at 5.
     */
    interface DiagPackageBleCurState {
        /**
         * Данные датчиков
         */
        Data DIAG_DATA_SENSORS = new Data(0, 1);

        /**
         * Данные датчиков периметра
         */
        Data DIAG_DATA_PERIM = new Data(1, 1);

        /**
         * Флаги
         */
        Data DIAG_DATA_FLAG = new Data(2, 3);


        /**
         * Охранный режим
         */
        Data DIAG_DATA_GUARD_STATE = new Data(5, 1);

        /**
         * Состояние двигателя
         */
        Data DIAG_DATA_ENG_STATE = new Data(6, 1);

        /**
         * Состояние Webasto
         */
        Data DIAG_DATA_WEBASTO_STATE = new Data(7, 1);
        /**
         * Сломаные датчики
         */
        Data DIAG_DATA_BROKEN_SENSORS = new Data(8, 1);
        /**
         * Сломаные датчики периметра
         */
        Data DIAG_DATA_BROKEN_PERIM = new Data(9, 1);

        /**
         * Bit indices passed to BitSet.get for the sensor byte. Only 0 to 6 are named, so bit 7 is
         * never read.
         */
        interface DiagDataSensors {
            /**
             * Биты датчиков
             */
            interface Bit {
                byte DIAG_SENSOR_BIT_SHOCK_LOW = 0;
                byte DIAG_SENSOR_BIT_SHOCK_HIGH = 1;
                byte DIAG_SENSOR_BIT_TILT = 2;
                byte DIAG_SENSOR_BIT_MOVE = 3;
                byte DIAG_SENSOR_BIT_AUX_1 = 4;
                byte DIAG_SENSOR_BIT_AUX_2 = 5;
                byte DIAG_SENSOR_BIT_CAP_SENSOR = 6;
            }
        }

        /**
         * The broken-sensors byte shares the sensor bit layout, and CurStateCodec reads it with
         * these same indices, so changing a sensor bit here changes both.
         */
        interface DiagDataBrokenSensors extends DiagDataSensors {}

        /**
         * Bit indices for the perimeter byte, again 0 to 6, with bit 7 unnamed.
         */
        interface DiagDataPerim {
            interface Bit {
                byte DIAG_PERIM_BIT_BRAKE_PEDAL = 0;
                byte DIAG_PERIM_BIT_DOORS = 1;
                byte DIAG_PERIM_BIT_HAND_BRAKE = 2;
                byte DIAG_PERIM_BIT_GEARBOX_P = 3;
                byte DIAG_PERIM_BIT_HOOD = 4;
                byte DIAG_PERIM_BIT_IGN = 5;
                byte DIAG_PERIM_BIT_TRUNK = 6;
            }
        }

        /**
         * Broken perimeter inputs reuse the perimeter bit layout in the same way.
         */
        interface DiagDataBrokenPerim extends DiagDataPerim {}

        /**
         * Flag indices run from 0 to 18, more than one byte can hold. That is why the flag field
         * spans three bytes (24 bits), and indices 19 to 23 have no name.
         */
        interface DiagDataFlag {
            interface Bit {
                byte DIAG_FLAG_BIT_ENG_RUNNING = 0;
                byte DIAG_FLAG_BIT_ENG_BLOCKED = 1;
                byte DIAG_FLAG_BIT_MOVING_ALLOWED = 2;
                byte DIAG_FLAG_BIT_ANTI_HIJACK = 3;
                byte DIAG_FLAG_BIT_ANTI_HIJACK_TAG = 4;
                byte DIAG_FLAG_BIT_TAG = 5;
                byte DIAG_FLAG_BIT_NEUTRAL = 6;
                byte DIAG_FLAG_BIT_TT_RUNNING = 7;
                byte DIAG_FLAG_BIT_LOCK = 8;
                byte DIAG_FLAG_BIT_LOW_VBAT = 9;
                byte DIAG_FLAG_BIT_GPS_COORD_PRESENT = 10;
                byte DIAG_FLAG_BIT_LOW_SIM_BALANCE = 11;
                byte DIAG_FLAG_BIT_IGN_SUPP = 12;
                byte DIAG_FLAG_BIT_GSM_LINK = 13;
                byte DIAG_FLAG_BIT_GSM_ROAMING = 14;
                byte DIAG_FLAG_BIT_USB_CONNECTED = 15;
                byte DIAG_FLAG_BIT_GPRS_LINK = 16;
                byte DIAG_FLAG_BIT_BLE_EN = 17;
                byte DIAG_FLAG_BIT_HANDS_FREE = 18;
            }
        }

        /**
         * Guard state values. 8 has no constant, so Util.getGuardStateString returns "-" for it,
         * just as for any other unlisted value.
         */
        interface DiagDataGuardState {
            byte DIAG_GUARD_STATE_UNK = 0;
            byte DIAG_GUARD_STATE_ARM = 1;
            byte DIAG_GUARD_STATE_WAITING_AUTH = 2;
            byte DIAG_GUARD_STATE_IMMO = 3;
            byte DIAG_GUARD_STATE_DISARM = 4;
            byte DIAG_GUARD_STATE_REG = 5;
            byte DIAG_GUARD_STATE_SERVICE = 6;
            byte DIAG_GUARD_STATE_ALERT = 7;
            byte DIAG_GUARD_STATE_ARM_TRUNK = 9;
        }

        /**
         * Engine state values 0 to 3. Any other value shows as "-" in Util.getEngineStateString.
         */
        interface DiagDataEngState {
            byte DIAG_ENG_STATE_STOPPED = 0;
            byte DIAG_ENG_STATE_STARTING = 1;
            byte DIAG_ENG_STATE_RUNNING = 2;
            byte DIAG_ENG_STATE_BLOCKED = 3;
        }

        interface DiagDataWebastoState {
        }
    }

    /**
     * Text helpers for the one-byte state fields. They read strings from the given Context's
     * resources, so the result follows the app's current locale.
     */
    class Util {
        /**
         * Switches on the raw byte, matched directly against byte constants. 0 (UNK) still gets
         * its own string, while any byte without a case, such as 8 or a negative value, yields
         * "-".
         */
        public static String getGuardStateString(Context context, byte state) {
            switch (state) {
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_UNK:
                    return context.getString(R.string.diag_guard_state_unk);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_ARM:
                    return context.getString(R.string.diag_guard_state_arm);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_WAITING_AUTH:
                    return context.getString(R.string.diag_guard_state_waiting_auth);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_IMMO:
                    return context.getString(R.string.diag_guard_state_immo);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_DISARM:
                    return context.getString(R.string.diag_guard_state_disarm);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_REG:
                    return context.getString(R.string.diag_guard_state_reg);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_SERVICE:
                    return context.getString(R.string.diag_guard_state_service);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_ALERT:
                    return context.getString(R.string.diag_guard_state_alert);
                case DiagPackageBleCurState.DiagDataGuardState.DIAG_GUARD_STATE_ARM_TRUNK:
                    return context.getString(R.string.diag_guard_state_trunk);
                default:
                    return "-";
            }
        }

        /**
         * Same pattern for engine state: for example, 2 returns the running string and 5 returns
         * "-".
         */
        public static String getEngineStateString(Context context, byte state) {
            switch (state) {
                case DiagPackageBleCurState.DiagDataEngState.DIAG_ENG_STATE_STOPPED:
                    return context.getString(R.string.diag_eng_state_stopped);
                case DiagPackageBleCurState.DiagDataEngState.DIAG_ENG_STATE_STARTING:
                    return context.getString(R.string.diag_eng_state_starting);
                case DiagPackageBleCurState.DiagDataEngState.DIAG_ENG_STATE_RUNNING:
                    return context.getString(R.string.diag_eng_state_running);
                case DiagPackageBleCurState.DiagDataEngState.DIAG_ENG_STATE_BLOCKED:
                    return context.getString(R.string.diag_eng_state_blocked);
                default:
                    return "-";
            }
        }
    }
}
