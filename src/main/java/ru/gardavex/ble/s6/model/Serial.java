/*
 * Reads and writes a text message whose four-byte header carries the MSG packet type, the SERIAL
 * message type and a 16-bit length at offset 2, followed by the text bytes. valueOf validates a
 * packet and parses it, and asPacket rebuilds the same layout from the stored string.
 */
package ru.gardavex.ble.s6.model;

public class Serial implements Msg<String> {

    private static final int OFFSET_LEN = 2;
    private static final int SIZE_HEADER = 4;
    private final String value;

    public static Serial valueOf(DataPacket packet) {
        if (packet.size() < SIZE_HEADER) {
            throw new IllegalArgumentException("Incorrect packet size: " + packet);
        }
        DataPacket header = packet.subDataPacket(0, SIZE_HEADER);
        if (!Serial.isInstance(header)) {
            throw new IllegalArgumentException("Unexpected header: " + packet);
        }
        // The little-endian value at offset 2 of the header bounds the payload taken after the
        // header.
        DataPacket value = packet.subDataPacket(SIZE_HEADER, header.getShortLE(OFFSET_LEN));
        // Decoded with the platform default charset; trim strips leading and trailing characters
        // up to U+0020, which includes zero padding.
        return new Serial(new String(value.getData()).trim());
    }

    public static boolean isInstance(DataPacket packet) {
        return packet.getByte(0) == Packet.Service.PacketType.MSG &&
                packet.getByte(1) == Packet.Service.MsgType.SERIAL;
    }

    private Serial(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public MultiPacket asPacket() {
        byte[] value = this.value.getBytes();
        DataPacket header = new DataPacket.Builder()
                .putByte(Packet.Service.PacketType.MSG)
                .putByte(Packet.Service.MsgType.SERIAL)
                .putShortLE((short) value.length)
                .build();
        DataPacket packet = new DataPacket(value);
        return new MultiPacket(header, packet);
    }
}
