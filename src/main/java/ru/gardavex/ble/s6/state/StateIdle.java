package ru.gardavex.ble.s6.state;

/**
 * No device is started. A single instance, compared by identity.
 */
public final class StateIdle extends State {

    public static final StateIdle INSTANCE = new StateIdle();

    private StateIdle() {
        super(null);
    }
}
