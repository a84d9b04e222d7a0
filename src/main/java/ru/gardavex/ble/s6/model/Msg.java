/*
 * A model that carries a typed value and can frame it as a header-and-payload MultiPacket.
 */
package ru.gardavex.ble.s6.model;

public interface Msg<T> extends Model {

    T getValue();

    MultiPacket asPacket();

}
