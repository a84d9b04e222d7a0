/*
 * Checks and parses a four-byte status packet. Byte 0 must be the BLE-mode diagnostic type and
 * byte 1 the magic value. Byte 2 is looked up as a Mode, and byte 3 equal to 0x01 marks it
 * persistable. A null, wrong-length or mismatching packet throws instead of returning.
 */
package ru.gardavex.ble.s6.decoder;

import java.util.Objects;

import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Mode;
import ru.gardavex.ble.s6.model.Packet;
import ru.gardavex.ble.s6.model.Status;

public class StatusCodec {

    private static final int LEN = 4;
    private static final int IDX_MODE = 2;
    private static final int IDX_PERSISTENCE = 3;
    private static final int ON = 0x01;

    public static Status decode(byte[] packet) {
        Objects.requireNonNull(packet, "Status packet must not be null");
        if (packet.length != LEN) {
            throw new IllegalArgumentException("Status packet len must be equal to " + LEN + ", but was " + packet.length);
        }
        // status message type byte
        if (packet[0] != Packet.Status.PacketType.DIAG_PACKAGE_BLE_MODE) {
            throw new IllegalArgumentException("Illegal packet type: " + packet[0]);
        }
        // magic byte
        if (packet[1] != Packet.Status.MAGIC) {
            throw new IllegalArgumentException("No magic detected: " + packet[1]);
        }
        DataPacket dp = new DataPacket(packet);
        final Mode mode = Mode.find(dp.getByte(IDX_MODE));
        // Any value other than 0x01, for example 0x00 or 0x02, means not persistable.
        final boolean persistable = dp.getByte(IDX_PERSISTENCE) == ON;
        return new Status(mode, persistable);
    }
}
