package ru.gardavex.ble.s6.model;

/**
 * Acknowledges a serial: header 01 01 with length 1 written little-endian, 4 bytes in all.
 */
public class SerialAck extends Ack {
    @Override
    public byte[] asArray() {
        return new DataPacket.Builder()
                .putByte((byte) 1)
                .putByte((byte) 1)
                .putShortLE((short) 1)
                .build()
                .getData();
    }
}
