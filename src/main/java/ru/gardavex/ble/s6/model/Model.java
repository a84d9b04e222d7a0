package ru.gardavex.ble.s6.model;

/**
 * Polymorphic model
 */
public interface Model {

}
