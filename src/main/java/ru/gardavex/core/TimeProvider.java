package ru.gardavex.core;

/**
 * Источник текущего времени.
 */
public interface TimeProvider {

    /**
     * Epoch differs by implementation, so compare only values from one provider.
     */
    long now();
}
