/*
 * Holds the name, address, service UUID list, bond state and signal strength of one device, filled
 * through setters and flattened into an Android Parcel and back through CREATOR. Identity rests on
 * the address alone: equals and hashCode ignore every other field. writeToParcel and the Parcel
 * constructor must keep the same field order. The UUID list crosses the Parcel as strings and the
 * bond state as an ordinal.
 */
package ru.gardavex.ble.s6.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.sdk.ble.model.BondState;

public class ScanDeviceImpl implements ScanDevice {
    private String name;
    private String address;
    /**
     * May be null, and the UUID queries, toString and writeToParcel each treat null differently
     * from an empty list.
     */
    private List<UUID> uuids;
    private BondState bondState;
    private int rssi;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public List<UUID> getUUIDs() {
        return uuids;
    }

    @Override
    public BondState getBondState() {
        return bondState;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean isHID() {
        return uuids != null && uuids.contains(BleUuidExt.Service.HID);
    }

    @Override
    public boolean has(UUID... uuids) {
        // Asking for no UUIDs counts as a match, even when this device has no list. Otherwise
        // every given UUID must be present, so has(HID) gives the same answer as isHID.
        if (uuids == null || uuids.length == 0) {
            return true;
        }
        if (this.uuids == null) {
            return false;
        }
        for (UUID uuid : uuids) {
            if (!this.uuids.contains(uuid)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "ScanDeviceImpl{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", hid=" + isHID() +
                ", bondState=" + bondState +
                ", rssi=" + rssi +
                ", uuids=" + toString(uuids) +
                '}';
    }

    private String toString(List<UUID> uuids) {
        // Empty and null lists both print as null, so toString cannot tell them apart.
        if (uuids == null || uuids.isEmpty()) {
            return null;
        }
        int size = uuids.size();
        String[] uuidsString = new String[size];
        for (int i = 0; i < size; i++) {
            uuidsString[i] = uuids.get(i).toString();
        }
        return Arrays.toString(uuidsString);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScanDeviceImpl)) return false;
        ScanDeviceImpl other = (ScanDeviceImpl) o;
        // Two devices with null addresses compare equal, and hashCode returns 0 for both so the
        // two methods stay consistent.
        return address != null ? address.equals(other.address) : other.address == null;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUUIDs(List<UUID> uuids) {
        this.uuids = uuids;
    }

    @Override
    public void setBondState(BondState bondState) {
        this.bondState = bondState;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public static final Parcelable.Creator<ScanDeviceImpl> CREATOR = new Parcelable.Creator<ScanDeviceImpl>() {
        @Override
        public ScanDeviceImpl createFromParcel(Parcel in) {
            return new ScanDeviceImpl(in);
        }

        @Override
        public ScanDeviceImpl[] newArray(int size) {
            return new ScanDeviceImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // A null list stays null so the reader rebuilds null rather than an empty list; each UUID
        // goes out in its string form.
        List<String> uuidsString = null;
        if (uuids != null) {
            uuidsString = new ArrayList<String>(uuids.size());
            for (UUID uuid : uuids) {
                uuidsString.add(uuid.toString());
            }
        }
        dest.writeStringList(uuidsString);
        // -1 marks a missing bond state. Otherwise the ordinal is written, and the constructor
        // maps it back through BondState.values(), so both sides need the same constant order.
        dest.writeInt(bondState == null ? -1 : bondState.ordinal());
        dest.writeInt(rssi);
    }

    public ScanDeviceImpl() {
    }

    protected ScanDeviceImpl(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        // Reads fields in exactly the order writeToParcel wrote them; createStringArrayList yields
        // null for a list written as null.
        List<String> uuidsString = in.createStringArrayList();
        if (uuidsString != null) {
            this.uuids = new ArrayList<UUID>(uuidsString.size());
            for (String uuid : uuidsString) {
                this.uuids.add(UUID.fromString(uuid));
            }
        }
        int bondState = in.readInt();
        // For example an ordinal of 2 becomes BondState.values()[2], and -1 restores null.
        this.bondState = bondState == -1 ? null : BondState.values()[bondState];
        this.rssi = in.readInt();
    }
}
