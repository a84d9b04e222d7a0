package ru.gardavex.ble.s6.reader;

import java.util.Arrays;

import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Packet;

/**
 * Frames of the service-data characteristic: a 4-byte header (type, msgType, length LE16), then
 * length payload bytes. A confirm frame (type 01) is the header alone: its length field holds the
 * ACK/ERROR code. Header and payload come back together in one DataPacket; bytes past the end of
 * a frame start the next one.
 */
public class ServiceDataReader implements Reader {

    private static final int SIZE_HEADER = 4;
    private static final int OFFSET_LEN = 2;

    private byte[] buffer = new byte[0];

    @Override
    public DataPacket read(byte[] bytes) {
        byte[] joined = Arrays.copyOf(buffer, buffer.length + bytes.length);
        System.arraycopy(bytes, 0, joined, buffer.length, bytes.length);
        buffer = joined;
        if (buffer.length < SIZE_HEADER) {
            return null;
        }
        DataPacket header = new DataPacket(buffer);
        int size = SIZE_HEADER;
        if (header.getByte(0) != Packet.Service.PacketType.CONFIRM) {
            size += header.getShortLE(OFFSET_LEN) & 0xffff;
        }
        if (buffer.length < size) {
            return null;
        }
        DataPacket frame = header.subDataPacket(0, size);
        buffer = Arrays.copyOfRange(buffer, size, buffer.length);
        return frame;
    }
}
