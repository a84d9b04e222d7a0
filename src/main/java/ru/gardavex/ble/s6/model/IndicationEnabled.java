package ru.gardavex.ble.s6.model;

/**
 * Event: indication enabled
 */
public class IndicationEnabled implements Model {

}
