/*
 * Carries an integer reason code from a failed command; toString prints only that reason, under
 * the label BleCmdCodeException rather than the class name.
 */
package ru.gardavex.ble.s6.exception.cmd;

public class BleCmdFailedException extends BleCmdException {

    private final int reason;

    public BleCmdFailedException(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "BleCmdCodeException{" +
                "reason=" + reason +
                '}';
    }

    public int getReason() {
        return reason;
    }

}
