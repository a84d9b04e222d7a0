/*
 * Holds a single compile-time debug flag, set to false.
 */
package ru.gardavex.ui;

public class Constants {
    public static final boolean DEBUG = false;
}
