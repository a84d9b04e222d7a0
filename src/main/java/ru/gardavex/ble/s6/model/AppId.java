/*
 * Wraps raw id bytes and frames them as a MultiPacket: a four-byte header of MSG type, APP_ID and
 * the id length as a little-endian short, then the id bytes unchanged as payload.
 */
package ru.gardavex.ble.s6.model;

public class AppId implements Msg<byte[]> {

    private final byte[] value;

    public AppId(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public MultiPacket asPacket() {
        final DataPacket header = new DataPacket.Builder()
                .putByte(Packet.Service.PacketType.MSG) //Type
                .putByte(Packet.Service.MsgType.APP_ID) //MsgType
                .putShortLE((short) value.length) //PayloadLen
                .build();
        final DataPacket payload = new DataPacket(value);
        return new MultiPacket(header, payload);
    }

}
