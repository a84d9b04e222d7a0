/*
 * Builds the confirmation reply for a serial message: CONFIRM packet type, SERIAL message type,
 * then the ACK code as a little-endian short.
 */
package ru.gardavex.ble.s6.model;

public class SerialAck extends Ack {
    @Override
    public byte[] asArray() {
        return new DataPacket.Builder()
                .putByte(Packet.Service.PacketType.CONFIRM)
                .putByte(Packet.Service.MsgType.SERIAL)
                .putShortLE(Packet.Service.Confirm.ACK)
                .build()
                .getData();
    }
}
