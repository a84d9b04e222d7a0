/*
 * Turns a four-byte common status packet into a Mode: it checks the length and magic byte, then
 * maps the mode byte to a colour class and reads the persistence byte as a flag.
 */
package ru.gardavex.ble.s6.model.status.mode;

import ru.gardavex.ble.s6.exception.DecodingException;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Packet;
import ru.gardavex.ble.s6.model.status.Status;
import ru.gardavex.log.SLog;

public class ModeCodec {
    private static final String TAG = "ModeCodec";

    private static final int LEN_COMMON = 4;
    private static final int IDX_TYPE = 0;
    private static final int IDX_COMMON_MAGIC = 1;
    private static final int IDX_COMMON_MODE = 2;
    private static final int IDX_COMMON_PERSISTENCE = 3;

    private static final int TRUE = 1;

    public static Status decode(DataPacket data) {
        int length = data.size();
        // Length is checked first so the index reads below never go past the packet.
        if (length != LEN_COMMON) {
            throw new DecodingException("Common status packet len must be equal to " + LEN_COMMON + ", but was " + length);
        } else if (data.getByte(IDX_COMMON_MAGIC) != Packet.Status.MAGIC) {
            throw new DecodingException("No magic detected: " + data.getByte(IDX_COMMON_MAGIC));
        }

        // Only a persistence byte of exactly 1 counts as persistent; 0, 2 or any other value gives
        // false.
        return create(
                data.getByte(IDX_COMMON_MODE),
                data.getByte(IDX_COMMON_PERSISTENCE) == TRUE);
    }

    private static Mode create(byte mode, boolean persistence) {
        Mode result;
        switch (mode) {
            case Packet.Status.Mode.GREEN:
                result = new ModeGreen(mode, persistence);
                break;
            case Packet.Status.Mode.RED:
                result = new ModeRed(mode, persistence);
                break;
            case Packet.Status.Mode.YELLOW:
                result = new ModeYellow(mode, persistence);
                break;
            // Unknown mode bytes are logged and kept as grey, holding the raw byte, rather than
            // failing the decode.
            default:
                SLog.e(TAG, "Illegal mode: %s", mode);
                result = new ModeGrey(mode, persistence);
                break;
        }
        return result;
    }
}
