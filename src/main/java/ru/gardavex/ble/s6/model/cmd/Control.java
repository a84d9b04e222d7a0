/*
 * Groups protocol byte codes as interface constants, which Java makes implicitly public, static
 * and final. Command holds command codes plus the nested RtcSrc source codes, and Event holds
 * event and alarm codes. Nothing here is computed, so the values matter only as raw bytes. Because
 * byte is signed in Java, codes above 127 must be written as negatives, so -126 stands for 0x82,
 * which is 130 unsigned.
 */
package ru.gardavex.ble.s6.model.cmd;

public interface Control {

    interface Command {

        /**
         * Command codes run without gaps from 0 to 28, so each value in that run belongs to
         * exactly one constant.
         */
        byte USER_CMD_NONE = 0;
        byte USER_CMD_ARM = 1;
        byte USER_CMD_DISARM = 2;
        byte USER_CMD_ENGINE_START = 3;
        byte USER_CMD_ENGINE_STOP = 4;
        byte USER_CMD_TRUNK_OPEN = 5;
        byte USER_CMD_TRUNK_CLOSE = 6;
        byte USER_CMD_LOCK = 7;
        byte USER_CMD_UNLOCK = 8;
        byte USER_CMD_SERVICE_ON = 9;
        byte USER_CMD_SERVICE_OFF = 10;
        byte USER_CMD_ANTIROBBERY_ON = 11;
        byte USER_CMD_PANIC = 12;
        byte USER_CMD_SIGNAL = 13;
        byte USER_CMD_HANDS_FREE_ON = 14;
        byte USER_CMD_HANDS_FREE_OFF = 15;
        byte USER_CMD_BALANCE_GET = 16;
        byte USER_CMD_GPS_COORD_GET = 17;
        byte USER_CMD_LBS_COORD_GET = 18;
        byte USER_CMD_AHJ_TAG_ON = 19;
        byte USER_CMD_AHJ_TAG_OFF = 20;
        byte USER_CMD_ARM_TOG = 21;
        byte USER_CMD_ANTIROBBERY_OFF = 22;
        byte USER_CMD_ENG_HEAT_START = 23;
        byte USER_CMD_ENG_HEAT_STOP = 24;
        byte USER_CMD_FLEX_START = 25;
        byte USER_CMD_ENGINE_START_NO_ARM = 26;
        byte USER_CMD_ENG_CTRL_OFF = 27;
        byte USER_CMD_INSURANCE_LEARN = 28;
        /**
         * Equals 29, one past the highest value of the 0 to 28 run; USER_CMD_TIME_SET below falls
         * outside that run at 49.
         */
        byte USER_CMD_CNT = 29;
        byte USER_CMD_TIME_SET = 49;

        interface UserCmdTimeSet {
            /**
             * Source codes run from 0x00 to 0x08 without gaps, and NO is written as 0x8, the same
             * value as 0x08.
             */
            interface RtcSrc {
                byte GPS = 0x00;
                byte GSM = 0x01;
                byte EXT = 0x02;
                byte SMS = 0x03;
                byte REM = 0x04;
                byte RESET = 0x05;
                byte EEPROM = 0x06;
                byte RESET_PWR = 0x07;
                byte NO = 0x8;
            }
        }
    }

    interface Event {
        /**
         * Event codes are not listed in numeric order; for example 0x21 appears before 0x20, and
         * values such as 0x2F and 0x32 are not assigned here. Every value in this table is
         * distinct, though some repeat Command values from the other table, as PROT_EN and
         * USER_CMD_ARM are both 1.
         */
        byte USER_EVENT_IGN_ON = 0x02;
        byte USER_EVENT_IGN_OFF = 0x03;
        byte USER_EVENT_DOORS_OPEN = 0x04;
        byte USER_EVENT_DOORS_CLOSE = 0x05;
        byte USER_EVENT_HOOD_OPEN = 0x06;
        byte USER_EVENT_HOOD_CLOSE = 0x07;
        byte USER_EVENT_TRUNK_OPEN = 0x08;
        byte USER_EVENT_TRUNK_CLOSE = 0x09;
        byte USER_EVENT_BRAKE_P_PUSH = 0x0A;
        byte USER_EVENT_BRAKE_P_RELEASE = 0x0B;
        byte USER_EVENT_BRAKE_H_PUSH = 0x0C;
        byte USER_EVENT_BRAKE_H_RELEASE = 0x0D;
        byte USER_EVENT_ARM_TRUNK_OK = 0x0E;
        byte USER_EVENT_ARM_TRUNK_BAD = 0x0F;
        byte USER_EVENT_MOVE_OFF = 0x10;
        byte USER_EVENT_TILT_OFF = 0x11;
        byte USER_EVENT_SHOCK_LOW_OFF = 0x12;
        byte USER_EVENT_SHOCK_HIGH_OFF = 0x13;
        byte USER_EVENT_AUX1_OFF = 0x14;
        byte USER_EVENT_AUX2_OFF = 0x15;
        byte USER_EVENT_IGN_SUPP_ON = 0x16;
        byte USER_EVENT_IGN_SUPP_OFF = 0x17;
        byte USER_EVENT_PROT_UNCHANGED = 0x18;
        byte USER_EVENT_ALERT_END = 0x19;
        byte USER_EVENT_MOVEMENT_WOUT_IGN = 0x1A;
        byte USER_EVENT_BATTERY_OFF = 0x1B;
        byte USER_EVENT_ENG_STARTING = 0x1C;
        byte USER_EVENT_ENG_HEAT_INIT = 0x1D;
        byte USER_EVENT_LOCK_OPEN = 0x1E;
        byte USER_EVENT_LOCK_CLOSE = 0x1F;
        byte USER_EVENT_ENG_RUNNING_ARM = 0x21;
        byte USER_EVENT_ENG_ONE_MINUTE_TO_STOP = 0x20;
        byte USER_EVENT_CSL_ON = 0x22;
        byte USER_EVENT_CSL_OFF = 0x23;
        byte USER_EVENT_TAG_DETECTED = 0x24;
        byte USER_EVENT_TAG_LOST = 0x25;
        byte USER_EVENT_AS_ARM = 0x26;
        byte USER_EVENT_AS_DISARM = 0x27;
        byte USER_EVENT_AS_ALARM = 0x28;
        byte USER_EVENT_AS_TRUNK_OPEN = 0x29;
        byte USER_EVENT_HF_DISABLED = 0x2A;
        byte USER_EVENT_ENG_RUN_CANCEL = 0x2B;
        byte USER_EVENT_SIM_CHANGED = 0x2C;
        byte USER_EVENT_PANIC = 0x2D;
        byte USER_EVENT_LEARN_ATTITUDE_STARTED = 0x2E;
        byte USER_EVENT_ENG_START_FAILED = 0x38;
        byte USER_EVENT_FRM_UPDATE_BEGIN = 0x33;
        byte USER_EVENT_FRM_UPDATE_END = 0x34;
        byte USER_EVENT_ENG_RUN = 0x35;
        byte USER_EVENT_ENG_STOP = 0x36;
        byte USER_EVENT_ENG_PROLONG = 0x37;
        byte USER_EVENT_LBS_COORD_OK = 0x39;
        byte USER_EVENT_LBS_COORD_BAD = 0x3A;
        byte USER_EVENT_BALANCE_OK = 0x3B;
        byte USER_EVENT_BALANCE_BAD = 0x3C;
        byte USER_EVENT_GPS_ON = 0x3D;
        byte USER_EVENT_GPS_OFF = 0x3E;
        byte USER_EVENT_NAV_COORD_OK = 0x30;
        byte USER_EVENT_NAV_COORD_BAD = 0x31;
        byte USER_EVENT_GSM_CONNECT = 0x41;
        byte USER_EVENT_GSM_DISCONNECT = 0x42;
        byte USER_EVENT_GSM_ROAMING_ON = 0x43;
        byte USER_EVENT_GSM_ROAMING_OFF = 0x44;
        byte USER_EVENT_PROT_BROKEN_PERIM = 0x45;
        byte USER_EVENT_ENG_STOP_FAILED = 0x46;
        byte USER_EVENT_CANCEL = 0x47;
        byte USER_EVENT_NEUTRAL_ON = 0x48;
        byte USER_EVENT_NEUTRAL_OFF = 0x49;
        byte USER_EVENT_ENG_HEAT_ON = 0x4A;
        byte USER_EVENT_ENG_HEAT_OFF = 0x4B;
        byte USER_EVENT_ENG_HEAT_START_FAIL = 0x4C;
        byte USER_EVENT_ENG_HEAT_STOP_FAIL = 0x4D;
        byte USER_EVENT_ENG_HEAT_PROLONG = 0x4E;
        /**
         * 0x4F is 79, one above 0x4E, the highest event code in the hex run. The positive decimal
         * alarm codes start right after it at 80 with USER_ALARM_DOORS.
         */
        byte USER_EVENT_CNT = 0x4F;
        /**
         * Negative literals stand for unsigned codes of 128 and above. -126 through -112 map to
         * 0x82 through 0x90, as value & 0xFF shows; for example -126 & 0xFF = 130.
         */
        byte USER_EVENT_ENG_HEAT_IND_ON = -126;
        byte USER_EVENT_ENG_HEAT_IND_OFF = -125;
        byte USER_EVENT_ENG_HEAT_IND_INIT = -124;
        byte USER_EVENT_INS_BALANCE_NONE = -123;

        byte USER_EVENT_SIM_SETTING = -122;
        byte USER_EVENT_ACTIVE_SIM1 = -121;
        byte USER_EVENT_ACTIVE_SIM2 = -120;

        byte USER_EVENT_REM_MENU_EXT_ENTER = -119;
        byte USER_EVENT_IMMO_LEARN_ENTER = -118;
        byte USER_EVENT_IMMO_LEARN_EXIT_OK = -117;
        byte USER_EVENT_IMMO_LEARN_EXIT_ERROR = -116;
        byte USER_EVENT_ALERT_TERMINATED = -115;
        byte USER_EVENT_KEYLESS_UNBLOCKED = -112;
        byte USER_EVENT_KEYLESS_BLOCKED = -113;

        /**
         * These two take the lowest codes, 0x00 and 0x01, just below USER_EVENT_IGN_ON at 0x02.
         */
        byte USER_EVENT_PROT_EN = 0x01;
        byte USER_EVENT_PROT_DIS = 0x00;

        /**
         * -96 through -83 cover unsigned 0xA0 through 0xAD, and USER_ALARM_AAT_BAD at -94, listed
         * further down, fills the gap between -95 and -93.
         */
        byte USER_ALARM_CNT = -96;
        byte USER_ALARM_WDT_RESET = -95;
        byte USER_ALARM_HARD_FAULT_RESET = -93;
        byte USER_ALARM_STKOVF_RESET = -92;
        byte USER_ALARM_LOG_ERR_RESET = -91;
        byte USER_ALARM_SERVER_REG = -90;
        byte USER_EVENT_FLEX_OUT_SMS = -89;
        byte USER_EVENT_LEARN_ATTITUDE_OK = -88;
        byte USER_EVENT_REG_DEVICE_FAIL = -87;
        byte USER_EVENT_REG_DEVICE_EXIT = -86;
        byte USER_ALARM_HEAP_DAMAGE_RESET = -85;
        byte USER_ALARM_DEAD_GSM_RESET = -84;
        byte USER_ALARM_BLE_REG_LOST = -83;
        byte USER_ALARM_UNK_BLE_MODULE_DETECTED = -114;

        byte USER_ALARM_PROGRAM = 95;
        byte USER_ALARM_REG_DEVICE = 96;
        /**
         * -2 is 0xFE, which is 254 unsigned.
         */
        byte USER_EVENT_DIAG = -2;

        /*  device timeout  */
        byte USER_EVENT_TIMEOUT = -31;

        /*  ui  */
        byte USER_EVENT_NONE = -32;
        /**
         * Together with USER_EVENT_TIMEOUT at -31 and USER_EVENT_NONE at -32, and the logger codes
         * from -29 to -26, this value completes one gapless run from -32 through -26, which is
         * unsigned 0xE0 to 0xE6.
         */
        byte USER_EVENT_UI_CMD_RES = -30;

        /*  logger  */
        byte USER_EVENT_SERVER_CONNECT = -29;
        byte USER_EVENT_SERVER_DISCONNECT = -28;
        byte USER_EVENT_LOG_LOAD_START = -27;
        byte USER_EVENT_LOG_LOAD_FINISH = -26;

        byte USER_ALARM_VALIDATOR_CHANGED = 114;
        /**
         * 127 is the largest value a Java byte can hold, so this code sits at the top of the
         * positive range.
         */
        byte USER_SERVER_LOG_FLEX_AUTO_GEN = 127;

        byte USER_ALARM_REM_LOW_BAT = 115;
        byte USER_ALARM_HF_ON = 116;
        byte USER_ALARM_HF_OFF = 117;
        byte USER_ALARM_AHJ_TAG = 118;
        byte USER_ALARM_HF_ARM_BROKEN = 119;
        byte USER_ALARM_USER_PIN_BLOCKED = 120;
        byte USER_ALARM_AHJ_TAG_CMD_ON = 122;
        byte USER_ALARM_AHJ_TAG_CMD_OFF = 123;
        /**
         * The positive decimal alarm codes, spread over the groups here, together fill every value
         * from 80 through 127 exactly once.
         */
        byte USER_ALARM_PIN_CHANGED = 92;
        byte USER_ALARM_PIN_ERR = 93;
        byte USER_ALARM_IMMO_AUTH_ERR = 94;
        byte USER_ALARM_HOOD = 81;
        byte USER_ALARM_TRUNK = 82;
        byte USER_ALARM_IGN = 83;
        byte USER_ALARM_BRAKE = 84;
        byte USER_ALARM_ENG_RUN = 85;
        byte USER_ALARM_TILT = 86;
        byte USER_ALARM_MOVE = 87;
        byte USER_ALARM_SHOCK_LOW = 88;
        byte USER_ALARM_SHOCK_HIGH = 89;
        byte USER_ALARM_AUX_1 = 90;
        byte USER_ALARM_AUX_2 = 91;
        byte USER_ALARM_TAG_LOST = 110;
        byte USER_ALARM_ARB_EN = 107;
        byte USER_ALARM_ARB_DIS = 108;
        byte USER_ALARM_MOVE_IMMO = 109;
        byte USER_ALARM_BLE_FW_DAMAGED = 112;
        byte USER_ALARM_FLEX = 113;
        byte USER_ALARM_AAT_BAD = -94;

        byte USER_ALARM_TAG_LOW_BAT = 103;
        byte USER_ALARM_DOORS = 80;
        byte USER_ALARM_SERVICE_EN = 105;
        byte USER_ALARM_SERVICE_DIS = 106;
        byte USER_ALARM_CHECK_ENGINE = 101;
        byte USER_ALARM_SMS_ENEMY = 98;
        byte USER_ALARM_AUX = 111;

        byte USER_ALARM_MONEY_THRD_L = 99;
        byte USER_ALARM_VBAT_THRD_L = 100;
        byte USER_ALARM_SERVICE_PIN_BLOCKED = 121;
        byte USER_ALARM_VACC_LOW = 125;
        byte USER_ALARM_REG_DEVICE_ENTER = 126;
        byte USER_ALARM_INSUR_VBAT_LOW = 124;

        byte USER_ALARM_CALL_ENEMY = 97;
        byte USER_ALARM_NO_PROT = 102;
        byte USER_ALARM_RADIO_RELAY_DISCONNECT = 104;
    }
}
