/*
 * Turns demo mode on or off and reports whether it is on.
 */
package ru.gardavex.core;

public interface DemoManager {

     boolean setDemoEnabled(boolean enable);

    boolean isDemoEnabled();
}
