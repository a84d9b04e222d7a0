/*
 * Groups the protocol's byte constants as nested interfaces, whose fields are implicitly public
 * static final: Control for action codes, Status for diagnostic packet types and the layout of the
 * current-state payload, Service for framing used by AppId, AppIdAck and RegAck. Service frames
 * begin with a PacketType byte, then a MsgType byte, then a little-endian short. Several groups
 * reuse one value, so a byte has meaning only within its group.
 */
package ru.gardavex.ble.s6.model;

public interface Packet {

    interface Control {

        byte GREEN = 1;
        byte RED = 2;
        byte YELLOW = 3;

        interface PacketType {

            /**
             * Shares 0xf0 with Status.PacketType.DIAG_PACKAGE_BLE_MODE and
             * Service.MsgBody.CONTROL.
             */
            byte ACTION = (byte) 0xf0;

        }

        interface Action {

            byte DOWN = 0x00;

            byte HOLD = 0x01;

            byte UP = 0x02;

            byte MODE = 0x03;

        }

    }

    interface Status {

        byte MAGIC = 0;

        interface Mode {

            /**
             * Mode.find uses these as switch case labels, so they must stay compile-time
             * constants; 0 has no entry and maps to GREY.
             */
            byte GREEN = 1;
            byte RED = 2;
            byte YELLOW = 3;

        }

        interface PacketType {

            byte DIAG_PACKAGE_BLE_CUR_STATE = 0x20;

            byte DIAG_PACKAGE_BLE_MODE = (byte) 0xf0;

            byte DIAG_PACKAGE_BLE_TELEMETRY = 0x21;

        }

        /**
         * Each Data gives a field's offset and length in the current-state payload: bytes 0 and 1
         * take DiagDataSensors and DiagDataPerim bit indices, bytes 2 to 4 a 24-bit flag set, and
         * bytes 5 to 9 one byte each, ten bytes in all.
         */
        interface DiagPackageBleCurState {

            /**
             * These are shared single instances and Data has setters, so a change to one is seen
             * by every reader.
             */
            Data DIAG_DATA_SENSORS = new Data(0, 1);
            Data DIAG_DATA_PERIM = new Data(1, 1);
            /**
             * Read through Data.toBitSet, these three bytes give bits 0 to 23; bit 9 is bit 1 of
             * payload byte 3.
             */
            Data DIAG_DATA_FLAG = new Data(2, 3);
            Data DIAG_DATA_GUARD_STATE = new Data(5, 1);
            Data DIAG_DATA_ENG_STATE = new Data(6, 1);
            Data DIAG_DATA_WEBASTO_STATE = new Data(7, 1);
            Data DIAG_DATA_BROKEN_SENSORS = new Data(8, 1);
            Data DIAG_DATA_BROKEN_PERIM = new Data(9, 1);

            interface DiagDataSensors {

                interface Bit {

                    /**
                     * Bit numbers within the one-byte field, 0 being the least significant as
                     * BitSet.valueOf counts; bit 7 has no constant.
                     */
                    byte DIAG_SENSOR_BIT_SHOCK_LOW = 0;
                    byte DIAG_SENSOR_BIT_SHOCK_HIGH = 1;
                    byte DIAG_SENSOR_BIT_TILT = 2;
                    byte DIAG_SENSOR_BIT_MOVE = 3;
                    byte DIAG_SENSOR_BIT_AUX_1 = 4;
                    byte DIAG_SENSOR_BIT_AUX_2 = 5;
                    byte DIAG_SENSOR_BIT_CAP_SENSOR = 6;

                }

            }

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

            interface DiagDataFlag {

                interface Bit {

                    /**
                     * Indices 8 to 15 fall in payload byte 3 and 16 to 18 in byte 4.
                     */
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

            interface DiagDataGuardState {

                /**
                 * Whole-byte codes compared to the field's value, not bit indices; 8 has no
                 * constant.
                 */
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

            interface DiagDataEngState {

                byte DIAG_ENG_STATE_STOPPED = 0;
                byte DIAG_ENG_STATE_STARTING = 1;
                byte DIAG_ENG_STATE_RUNNING = 2;
                byte DIAG_ENG_STATE_BLOCKED = 3;

            }

            interface DiagDataWebastoState {

            }

            /**
             * Inherits DiagDataSensors.Bit, so the same bit numbers apply to the byte at offset 8.
             */
            interface DiagDataBrokenSensors extends DiagDataSensors {

            }

            /**
             * Inherits DiagDataPerim.Bit, so the same bit numbers apply to the byte at offset 9.
             */
            interface DiagDataBrokenPerim extends DiagDataPerim {

            }


        }

    }

    interface Service {

        interface PacketType {

            /**
             * Byte 0 of a service frame; AppIdAck and RegAck test it for CONFIRM.
             */
            byte MSG = 0x00;

            byte CONFIRM = 0x01;

        }

        interface MsgType {

            /**
             * Byte 1 of a service frame; AppId writes APP_ID here and the ack classes match it.
             */
            byte SERIAL = 0x01;

            byte APP_ID = 0x10;

            byte REG_COMPLETED = 0x03;

        }

        interface MsgBody {

            short ACK = 1;

            byte CONTROL = (byte) 0xf0;

        }

        interface Confirm {

            byte ERROR = 0;

            /**
             * A byte, widened to short when passed to putShortLE, so it is written as 01 00.
             */
            byte ACK = 1;

        }

    }

}
