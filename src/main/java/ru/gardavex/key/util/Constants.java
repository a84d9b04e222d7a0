/*
 * DEBUG is a compile-time constant, so blocks guarded by it compile away while it is false.
 */
package ru.gardavex.key.util;

public interface Constants {
    boolean DEBUG = false;

}
