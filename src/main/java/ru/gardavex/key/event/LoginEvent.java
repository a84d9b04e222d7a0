/*
 * Immutable value holding an address string and a hid flag, both fixed at construction and read
 * through getters; toString renders both for logs, e.g. LoginEvent{address='x', hid=true}.
 */
package ru.gardavex.key.event;

public class LoginEvent {

    private final String address;
    private final boolean hid;

    public LoginEvent(String address, boolean isHid) {
        this.address = address;
        this.hid = isHid;
    }

    @Override
    public String toString() {
        return "LoginEvent{" +
                "address='" + address + '\'' +
                ", hid=" + hid +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public boolean isHid() {
        return hid;
    }
}
