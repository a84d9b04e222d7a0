/*
 * Recognises and parses telemetry packets: the first byte is the packet type, the rest is a
 * payload from which each reading is pulled at the offset and length given by its Data key,
 * little-endian. Readings beyond the payload end come back null, and any exception during decoding
 * turns the whole result into null after logging.
 */
package ru.gardavex.ble.s6.model.status.telemetry;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import ru.gardavex.ble.s6.model.Data;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.cmd.Status;

public class TelemetryCodec {
    private static final String TAG = TelemetryCodec.class.getSimpleName();

    /**
     * False for null or empty input, so callers can test raw data before decoding.
     */
    public static boolean isTelemetry(byte[] data) {
        return data != null && data.length > 0 && data[0] == Status.DIAG_PACKAGE_BLE_TELEMETRY;
    }

    public static Telemetry decode(DataPacket data) {
        return decode(data.getData());
    }

    public static Telemetry decode(byte[] data) {
        try {
            byte type = data[0];
            // Key offsets count from the payload, so offset 0 is the byte after the type byte.
            byte[] payload = Arrays.copyOfRange(data, 1, data.length);

            Byte tempEng = getByte(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_TEMP_ENG);
            Byte tempBoard = getByte(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_TEMP_BOARD);
            Byte vbat = getByte(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_VBAT);
            Byte gsmQuality = getByte(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_GSM_QUALITY);
            Byte accState = getByte(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_ACC_STATE);
            Integer rpm = getUnsignedShort(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_RPM);
            Integer balance = getInteger(payload, Status.DiagPackageBleTelemetry.DIAG_DATA_BALANCE);

            return new Telemetry.Builder()
                    .setTempEng(tempEng)
                    .setTempBoard(tempBoard)
                    .setVbat(vbat)
                    .setGsmQuality(gsmQuality)
                    .setAccState(accState)
                    .setRpm(rpm)
                    .setBalance(balance)
                    .build();

        } catch (Throwable t) {
            // Null data or an empty array fails at data[0] and lands here, as does a read that
            // needs more bytes than a key's length allows.
            Log.e(TAG, t.getMessage(), t);
        }
        return null;
    }

    private static Byte getByte(byte[] data, Data key) {
        if (contains(data, key)) {
            return ByteBuffer.wrap(data, key.getOffset(), key.getLength()).order(ByteOrder.LITTLE_ENDIAN).get();
        }
        return null;
    }

    private static Short getShort(byte[] data, Data key) {
        if (contains(data, key)) {
            return ByteBuffer.wrap(data, key.getOffset(), key.getLength()).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        return null;
    }

    /**
     * Masks the sign away: bytes 0xFF 0xFF read as short -1, and -1 & 0xFFFF gives 65535; bytes
     * 0x10 0x27 give 10000.
     */
    private static Integer getUnsignedShort(byte[] data, Data key) {
        if (contains(data, key)) {
            return (int) (ByteBuffer.wrap(data, key.getOffset(), key.getLength()).order(ByteOrder.LITTLE_ENDIAN).getShort()) & 0xFFFF;
        }
        return null;
    }

    private static Integer getInteger(byte[] data, Data key) {
        if (contains(data, key)) {
            return ByteBuffer.wrap(data, key.getOffset(), key.getLength()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        return null;
    }

    /**
     * A field fits when offset + length does not exceed the payload size, e.g. offset 4 length 2
     * needs 6 bytes.
     */
    private static boolean contains(byte[] data, Data key) {
        return data != null && key != null && key.getOffset() + key.getLength() <= data.length;
    }
}
