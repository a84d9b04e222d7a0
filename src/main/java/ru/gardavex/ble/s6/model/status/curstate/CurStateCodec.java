/*
 * Decodes a current-state packet into a CurState. The type byte is dropped, and each field is read
 * from the remaining payload through the Data descriptors in cmd.Status. Bitfield bytes become
 * BitSets whose bits fill the Sensors, Perim or Flag builders, and the three state bytes are read
 * as Byte. Every parser reads the same payload copy independently, so their order does not matter.
 * Any failure while decoding is logged and becomes a null result rather than an exception.
 */
package ru.gardavex.ble.s6.model.status.curstate;

import android.util.Log;

import java.util.Arrays;
import java.util.BitSet;

import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.cmd.Status;

public class CurStateCodec {

    private static final String TAG = CurStateCodec.class.getSimpleName();

    /**
     * Quick type check: true only for a non-null, non-empty array whose first byte is 0x20. The
     * payload length is not checked, so decode can still fail afterwards.
     */
    public static boolean isCurState(byte[] data) {
        return data != null && data.length > 0 && data[0] == Status.DIAG_PACKAGE_BLE_CUR_STATE;
    }

    /**
     * Unwraps the packet with getData and hands the bytes to the array form below.
     */
    public static CurState decode(DataPacket dataPacket) {
        return decode(dataPacket.getData());
    }
    /**
     * Does not check the type byte. StatusCodec routes here only for 0x20, and other callers can
     * use isCurState first. A null or empty array fails at data[0] and, like any other error, ends
     * in the catch below.
     */
    public static CurState decode(byte[] data) {
        try {
            byte type = data[0];
            // Drops the type byte so Data offsets count from the first payload byte. For example,
            // guard state at offset 5 is original byte 6, and broken perimeter at offset 9 is
            // original byte 10.
            byte[] realData = Arrays.copyOfRange(data, 1, data.length);

            Sensors sensors  = parseSensors(realData);
            Perim   perim    = parsePerim(realData);
            Flag    flag     = parseFlag(realData);
            // The three state bytes are kept raw; Status.Util turns the guard and engine values
            // into text.
            Byte guardState  = Status.DiagPackageBleCurState.DIAG_DATA_GUARD_STATE.toByte(realData);
            Byte engineState = Status.DiagPackageBleCurState.DIAG_DATA_ENG_STATE.toByte(realData);
            Byte webastoState = Status.DiagPackageBleCurState.DIAG_DATA_WEBASTO_STATE.toByte(realData);

            // Broken inputs come from payload bytes 8 and 9 and are decoded with the same bit
            // layout as the live sensor and perimeter bytes.
            Sensors brokenSensors = parseBrokenSensors(realData);
            Perim brokenPerim = parseBrokenPerim(realData);

            // Passes every parsed value, null ones included, into a single CurState.
            return new CurState
                    .Builder()
                    .setSensors(sensors)
                    .setPerim(perim)
                    .setFlag(flag)
                    .setGuardState(guardState)
                    .setEngineState(engineState)
                    .setWebastoState(webastoState)
                    .setBrokenSensors(brokenSensors)
                    .setBrokenPerim(brokenPerim)
                    .build();
        }
        catch (Throwable e)
        {
            // Catches Throwable, not only exceptions, so callers see null instead of a partial
            // state; the cause appears only in the log.
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Turns the sensor byte into Sensors, returning null when toBitSet gives a null BitSet.
     * BitSet.get returns false for any bit not set, including indices past the highest set bit.
     */
    private static Sensors parseSensors(byte[] data)
    {
        BitSet bitset = Status.DiagPackageBleCurState.DIAG_DATA_SENSORS.toBitSet(data);

        return bitset != null ? new Sensors
                .Builder()
                .setShockLow(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_SHOCK_LOW))
                .setShockHigh(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_SHOCK_HIGH))
                .setTilt(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_TILT))
                .setMove(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_MOVE))
                .setAux1(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_AUX_1))
                .setAux2(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_AUX_2))
                .setCap(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_CAP_SENSOR))
                .build() : null;
    }

    /**
     * Same scheme for the perimeter byte, mapping indices 0 to 6 to brake pedal, doors, hand
     * brake, gearbox P, hood, ignition and trunk.
     */
    private static Perim parsePerim(byte[] data) {
        BitSet bitset = Status.DiagPackageBleCurState.DIAG_DATA_PERIM.toBitSet(data);

        return bitset != null ? new Perim
                .Builder()
                .setPedalBrake(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_BRAKE_PEDAL))
                .setDoors(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_DOORS))
                .setHandBrake(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_HAND_BRAKE))
                .setGearboxP(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_GEARBOX_P))
                .setHood(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_HOOD))
                .setIgn(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_IGN))
                .setTrunk(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_TRUNK))
                .build() : null;
    }

    /**
     * Reads the three-byte flag field, mapping indices 0 to 18 to one setter each; a flag whose
     * bit is not set reads false. Bits 19 to 23 are not read.
     */
    private static Flag parseFlag(byte[] data) {
        BitSet bitset = Status.DiagPackageBleCurState.DIAG_DATA_FLAG.toBitSet(data);

        return bitset != null ? new Flag
                .Builder()
                .setEngRunning(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_ENG_RUNNING))
                .setEngBlocked(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_ENG_BLOCKED))
                .setMovingAllowed(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_MOVING_ALLOWED))
                .setAntiHijack(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_ANTI_HIJACK))
                .setAntiHijackTag(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_ANTI_HIJACK_TAG))
                .setTag(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_TAG))
                .setNeutral(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_NEUTRAL))
                .setTtRunnning(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_TT_RUNNING))
                .setLock(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_LOCK))
                .setLowVbat(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_LOW_VBAT))
                .setGpsCoordPresent(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_GPS_COORD_PRESENT))
                .setLowSimBalance(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_LOW_SIM_BALANCE))
                .setIgnSupp(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_IGN_SUPP))
                .setGsmLink(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_GSM_LINK))
                .setGsmRoaming(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_GSM_ROAMING))
                .setUsbConnected(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_USB_CONNECTED))
                .setGprsLink(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_GPRS_LINK))
                .setBleEn(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_BLE_EN))
                .setHandsFree(bitset.get(
                        Status.DiagPackageBleCurState.DiagDataFlag.Bit.DIAG_FLAG_BIT_HANDS_FREE))
                .build() : null;
    }
    /**
     * Same mapping as parseSensors but reading DIAG_DATA_BROKEN_SENSORS, so the same seven setters
     * describe the broken-sensors byte. Keep both methods in step when sensor bits change.
     */
    private static Sensors parseBrokenSensors(byte[] data)
    {
        BitSet bitset = Status.DiagPackageBleCurState.DIAG_DATA_BROKEN_SENSORS.toBitSet(data);

        return bitset != null ? new Sensors
                .Builder()
                .setShockLow(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_SHOCK_LOW))
                .setShockHigh(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_SHOCK_HIGH))
                .setTilt(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_TILT))
                .setMove(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_MOVE))
                .setAux1(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_AUX_1))
                .setAux2(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_AUX_2))
                .setCap(bitset
                        .get(Status.DiagPackageBleCurState.DiagDataSensors.Bit.DIAG_SENSOR_BIT_CAP_SENSOR))
                .build() : null;
    }

    /**
     * Same mapping as parsePerim but over DIAG_DATA_BROKEN_PERIM, payload byte 9. Changes to the
     * perimeter mapping belong in both methods.
     */
    private static Perim parseBrokenPerim(byte[] data) {
        BitSet bitset = Status.DiagPackageBleCurState.DIAG_DATA_BROKEN_PERIM.toBitSet(data);

        return bitset != null ? new Perim
                .Builder()
                .setPedalBrake(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_BRAKE_PEDAL))
                .setDoors(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_DOORS))
                .setHandBrake(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_HAND_BRAKE))
                .setGearboxP(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_GEARBOX_P))
                .setHood(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_HOOD))
                .setIgn(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_IGN))
                .setTrunk(bitset.get(Status.DiagPackageBleCurState.DiagDataPerim.Bit.DIAG_PERIM_BIT_TRUNK))
                .build() : null;
    }
}
