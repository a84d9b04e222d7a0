/*
 * Turns nullable Boolean or Integer values into primitives; null means false, nonzero means true.
 */
package ru.gardavex.core;

public class BoolUtil {
    public static boolean getValue(Boolean value) {
        return value == null ? false : value;
    }

    public static boolean getValue(Integer value) {
        return value == null ? false : value != 0;
    }
}
