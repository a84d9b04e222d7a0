/*
 * Fixed-capacity list of ints that starts over from empty when full. Example: with capacity 2,
 * adding 1, 2 and then 3 leaves only 3, at index 0.
 */
package ru.gardavex.core;

import java.util.Arrays;

public class IntArray {

    private int size = 0;
    private final int[] values;

    public IntArray(int capacity) {
        values = new int[capacity];
    }

    public void add(int i) {
        if (size == values.length)
            clear();

        values[size++] = i;
    }

    public int get(int index) {
        // A stored -1 cannot be told apart from an out-of-range index.
        if (index < 0 || index >= size) return -1;
        return values[index];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
        Arrays.fill(values, 0);
    }
}
