/*
 * Static helpers for byte and object arrays: membership tests, averaging, bounded in-place
 * copying, little-endian long conversion, index reordering, XOR, a one-byte additive checksum and
 * hex text. crc and isCrcOk work as a pair, since a packet ending with its crc byte sums to 0xFF.
 */
package ru.gardavex.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;

public class ArrayUtils {
    private static final String NEW_LINE_CHARACTER = "<BR/>";

    /**
     * Builds a new HashSet on every call, so matching uses equals and hashCode; a null array or
     * item gives false.
     */
    public static <T> boolean containsSet(T[] array, T item) {
        if (array == null || item == null) {
            return false;
        }
        return new HashSet<T>(Arrays.asList(array)).contains(item);
    }

    public static <T> boolean containsLoop(T[] array, T item) {
        if (array == null || item == null) {
            return false;
        }

        for (T element : array) {
            if (item.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer division truncates, so {1, 2, 4} returns 2; null or empty input returns 0 instead of
     * dividing by zero.
     */
    public static int getAverage(int values[]) {
        int sum = 0;
        if (values == null || values.length == 0) return 0;
        for (int i = 0; i < values.length; i++) {
            sum = sum + values[i];
        }
        return sum / values.length;
    }

    /**
     * Writes into array itself from pos and returns it; bytes past its end are dropped, so three
     * bytes at pos 3 of a 4-byte array set only the last.
     */
    public static byte[] appendArray(byte[] array, byte[] append, int pos) {
        if (array == null || append == null) return null;
        for (int i = 0; i < append.length; i++) {
            if (pos + i >= array.length) {
                break;
            } else {
                array[pos + i] = append[i];
            }
        }
        return array;
    }

    public static byte[] subByteArray(byte[] in, int offset, int length) {
        if (length <= 0) {
            return null;
        }
        if (length >= in.length) {
            return in;
        }
        byte[] out = new byte[length];
        System.arraycopy(in, offset, out, 0, length);
        return out;
    }


    /**
     * Reads the first eight bytes as a little-endian long, the inverse of asBytes.
     */
    public static long toLong(byte[] array) {
        long result =  ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getLong();
        System.out.println(result);
        return result;
    }

    public static byte[] asBytes(long i) {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putLong(i);
        return buf.array();
    }


    /**
     * Sets out[i] = in[(bitNum - 1 - i) mod length]; with bitNum 2, {a, b, c, d} becomes {b, a, d,
     * c}.
     */
    public static int[] sortArray(final int[] sorted, int bitNum) {
        int id = bitNum - 1;
        int arrlen = sorted.length;
        int[] sortedsub = new int[arrlen];
        for (int i = 0; i < arrlen; i++) {
            sortedsub[i] = sorted[((id - i) + sorted.length) % sorted.length];
        }
        return sortedsub;
    }

    /**
     * Result length follows x, so y must be at least as long.
     */
    public static byte[] xor(byte[] x, byte[] y) {
        byte[] result = new byte[x.length];
        for (int i = 0; i < x.length; i++) {
            result[i] = (byte) (x[i] ^ y[i]);
        }
        return result;
    }

    /**
     * Byte sums wrap modulo 256 and XOR with 0xFF complements them: {0x01, 0x02} sums to 0x03,
     * giving 0xFC.
     */
    public static byte crc(byte[] data) {
        byte hash = 0;
        for (byte b : data) {
            hash += b;
        }
        return (byte) (hash ^ 0xFF);
    }

    /**
     * Sums every byte, checksum included: {0x01, 0x02, 0xFC} reaches 0xFF and passes.
     */
    public static boolean isCrcOk(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        byte hash = 0;
        for (byte b : data) {
            hash += b;
        }
        if (hash == (byte) 0xFF) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the line-break tag after every eighth byte, including after the last when the length is
     * a multiple of eight.
     */
    public static String bytesToHexWithBr(byte[] bArray) {
        String str = "";
        // Перебираем массив
        int pos;
        for (pos = 0; (pos < bArray.length); pos++) {
            str += String.format(" %02X", bArray[pos]);
            if (((pos + 1) % 8) == 0) {
                // Добавляем перевод на новую строку
                str += NEW_LINE_CHARACTER;
            }
        }
        return str;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }
}
