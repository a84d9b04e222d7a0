/*
 * Region subtype whose constructors mirror Region's and whose parceling delegates wholly to
 * Region. It adds no fields and replaces only toString, which shows the unique id, Bluetooth
 * address and identifiers.
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SLRegion extends Region {

    // Recreates SLRegion rather than plain Region when a region is unparceled, so the subtype and
    // its toString are kept.
    public static final Parcelable.Creator<SLRegion> CREATOR = new Parcelable.Creator<SLRegion>() {
        @Override
        public SLRegion createFromParcel(Parcel in) {
            return new SLRegion(in);
        }

        @Override
        public SLRegion[] newArray(int size) {
            return new SLRegion[size];
        }
    };

    public SLRegion(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        super(uniqueId, id1, id2, id3);
    }

    public SLRegion(String uniqueId, List<Identifier> identifiers) {
        super(uniqueId, identifiers);
    }

    public SLRegion(String uniqueId, List<Identifier> identifiers, String bluetoothAddress) {
        super(uniqueId, identifiers, bluetoothAddress);
    }

    public SLRegion(String uniqueId, String bluetoothAddress) {
        super(uniqueId, bluetoothAddress);
    }

    protected SLRegion(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    // Includes the address, which the identifier-only constructors do not pass to Region.
    @Override
    public String toString() {
        return "SLRegion{" +
                "uniqueId='" + mUniqueId + '\'' +
                ", bluetoothAddress='" + mBluetoothAddress + '\'' +
                ", identifiers=" + mIdentifiers +
                '}';
    }
}
