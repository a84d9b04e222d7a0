package ru.gardavex.ble.s6.model;

/**
 * ACK or NACK
 */
abstract class Ack implements Confirm {

    /**
     * Returns the raw bytes of the confirmation, ready to send as a single packet.
     */
    public abstract byte[] asArray();

}
