/*
 * Generic one-argument callback that the lifecycle builders store and invoke.
 */
package ru.gardavex.core.android;

public interface Action<T> {

    /**
     * Выполняет действие.
     */
    public void perform(T arg);
}
