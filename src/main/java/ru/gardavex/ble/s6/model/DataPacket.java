/*
 * Holds a frame's bytes and reads little-endian numbers from them by absolute index, while the
 * nested Builder assembles frames by appending bytes and numbers in call order, so field order is
 * exactly the order of put calls. The array passed in is stored and getData() returns it without
 * copying, so changes to it show up in the packet, its equals and its hashCode. getData(offset,
 * len) and subDataPacket copy instead.
 */
package ru.gardavex.ble.s6.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import ru.gardavex.core.ArrayUtils;
import ru.gardavex.log.SLog;

public class DataPacket {

    private final byte[] data;

    public DataPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * @param index The positive index of the byte to return.
     */
    public byte getByte(int index) {
        // No bounds check of its own; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return data[index];
    }

    public int getIntLE(int index) {
        // Reads four bytes from index, least significant first: bytes 01 00 00 00 give 1. With
        // fewer than four bytes left, ByteBuffer.wrap throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(data, index, 4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getInt();
    }

    public short getShortLE(int index) {
        // Signed result, so bytes FF FF read as -1 and 01 02 read as 0x0201.
        return ByteBuffer.wrap(data, index, 2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort();
    }

    public long getLongLE(int index) {
        return ByteBuffer.wrap(data, index, 8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getLong();
    }

    public byte[] getData(int offset, int len) {
        // Returns a fresh array, so changes to it do not reach this packet.
        final byte[] data = new byte[len];
        System.arraycopy(this.data, offset, data, 0, len);
        return data;
    }

    public DataPacket subDataPacket(int offset, int len) {
        // Copies the range, then copies again in build, so the new packet shares no array with
        // this one.
        return new Builder().putArray(getData(offset, len)).build();
    }

    public int size() {
        return data.length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataPacket)) return false;

        DataPacket that = (DataPacket) o;

        // Compares by byte content, and hashCode uses the same content, so separately built
        // packets with equal bytes match as map or set keys.
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "DataPacket[" + ArrayUtils.toHex(data) + ']';
    }

    /**
     * Appends into a growing ByteArrayOutputStream; each put returns this for chaining, and build
     * can be called more than once as bytes keep being added.
     */
    public static final class Builder {

        private static final String TAG = Builder.class.getName();

        private static final int SIZE_OF_INT = 4;
        private static final int SIZE_OF_SHORT = 2;
        private static final int SIZE_OF_LONG = 8;

        private final ByteArrayOutputStream data;

        public Builder() {
            data = new ByteArrayOutputStream();
        }

        public Builder putByte(byte value) {
            // write(int) keeps only the low eight bits, so (byte) 0xf0 is stored as F0.
            data.write(value);
            return this;
        }

        public Builder putShortLE(short value) {
            // write(byte[]) is declared to throw IOException, which the in-memory stream does not;
            // the catch only logs, and the builder is returned either way.
            try {
                // Least significant byte first: 0x0102 becomes 02 01.
                final byte[] bytes = ByteBuffer.allocate(SIZE_OF_SHORT)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putShort(value)
                        .array();
                data.write(bytes);
            } catch (IOException e) {
                SLog.e(TAG, e, e.getMessage());
            }
            return this;
        }

        public Builder putIntLE(int value) {
            try {
                final byte[] bytes = ByteBuffer.allocate(SIZE_OF_INT)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(value)
                        .array();
                data.write(bytes);
            } catch (IOException e) {
                SLog.e(TAG, e, e.getMessage());
            }
            return this;
        }

        public Builder putIntBE(int value) {
            try {
                // The only big-endian writer: 0x01020304 becomes 01 02 03 04, the reverse of
                // putIntLE.
                final byte[] bytes = ByteBuffer.allocate(SIZE_OF_INT)
                        .order(ByteOrder.BIG_ENDIAN)
                        .putInt(value)
                        .array();
                data.write(bytes);
            } catch (IOException e) {
                SLog.e(TAG, e, e.getMessage());
            }
            return this;
        }

        public Builder putLongLE(long value) {
            try {
                final byte[] bytes = ByteBuffer.allocate(SIZE_OF_LONG)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putLong(value)
                        .array();
                data.write(bytes);
            } catch (IOException e) {
                SLog.e(TAG, e, e.getMessage());
            }
            return this;
        }

        public Builder putArray(byte[] value) {
            try {
                // Only IOException is caught, so a null value's NullPointerException leaves the
                // method.
                data.write(value);
            } catch (IOException e) {
                SLog.e(TAG, e, e.getMessage());
            }
            return this;
        }

        public int size() {
            return data.size();
        }

        public DataPacket build() {
            // toByteArray copies the bytes, so later puts leave packets already built unchanged.
            return new DataPacket(data.toByteArray());
        }

    }

}
