/*
 * Matches and builds the confirmation frame for an APP_ID message: isInstance tests the first two
 * bytes, valueOf turns a match into an instance or throws IllegalArgumentException, and asArray
 * writes the four-byte frame.
 */
package ru.gardavex.ble.s6.model;

public class AppIdAck extends Ack {

    public static AppIdAck valueOf(final DataPacket packet) {
        if (isInstance(packet)) {
            return new AppIdAck();
        }
        throw new IllegalArgumentException("Unexpected packet: " + packet);
    }

    public static boolean isInstance(final DataPacket packet) {
        // Expects at least two bytes; a shorter packet makes getByte throw
        // ArrayIndexOutOfBoundsException instead of returning false.
        return packet.getByte(0) == Packet.Service.PacketType.CONFIRM &&
                packet.getByte(1) == Packet.Service.MsgType.APP_ID;
    }

    /**
     * Serialize
     */
    public byte[] asArray() {
        final DataPacket packet = new DataPacket.Builder()
                .putByte(Packet.Service.PacketType.CONFIRM) //Type
                .putByte(Packet.Service.MsgType.APP_ID) //MsgType
                .putShortLE(Packet.Service.Confirm.ACK) //PayloadLen
                .build();
        return packet.getData();
    }

}
