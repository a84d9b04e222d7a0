/*
 * Describes a field as an offset and length inside a byte array and reads it little-endian,
 * returning null instead of throwing when the field runs past the array end.
 */
package ru.gardavex.ble.s6.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;

public class Data {

    private int offset;
    private int length;

    public Data(int offSet, int length) {
        this.offset = offSet;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public BitSet toBitSet(byte[] data) {
        // BitSet.valueOf takes the window's bytes in order, so bit n of the field is bit n%8 of
        // data[offset + n/8]; for offset 2, length 3, bit 9 is bit 1 of data[3].
        return inBoundsOf(data) ?
                BitSet.valueOf(
                        ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN)
                ) : null;
    }

    public Byte toByte(byte[] data) {
        return inBoundsOf(data) ?
                ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN)
                        .get() : null;
    }

    public Short toShort(byte[] data) {
        // Reads two bytes, so a length below 2 throws BufferUnderflowException even though
        // inBoundsOf passed.
        return inBoundsOf(data) ?
                ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN)
                        .getShort() : null;
    }

    /**
     * Checks only the upper end and assumes non-negative offset and length; offset 2, length 3
     * needs at least 5 bytes.
     */
    public boolean inBoundsOf(byte[] data) {
        return data != null && offset + length <= data.length;
    }

}
