/*
 * Beacon subtype that SLBeaconParser returns as its result. It adds no fields, so construction and
 * parceling all delegate to Beacon, and only the text form differs.
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class SLBeacon extends Beacon {

    /**
     * Rebuilds instances as SLBeacon rather than Beacon, so the subtype survives a round trip
     * through a Parcel.
     */
    public static final Parcelable.Creator<SLBeacon> CREATOR = new Parcelable.Creator<SLBeacon>() {
        @Override
        public SLBeacon createFromParcel(Parcel in) {
            return new SLBeacon(in);
        }

        @Override
        public SLBeacon[] newArray(int size) {
            return new SLBeacon[size];
        }
    };

    protected SLBeacon() {
        super();
    }

    protected SLBeacon(Beacon beacon) {
        super(beacon);
    }

    protected SLBeacon(Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what Beacon writes, matching the Parcel constructor that reads through
        // super.
        super.writeToParcel(dest, flags);

    }

    @Override
    public String toString() {
        // Lists the raw inherited fields, so a null identifier list from the parser prints as
        // null.
        return "SLBeacon{" +
                "name='" + mBluetoothName + '\'' +
                ", identifiers=" + mIdentifiers +
                ", dataFields=" + mDataFields +
                ", extraDataFields=" + mExtraDataFields +
                ", distance=" + mDistance +
                ", rssi=" + mRssi +
                ", txPower=" + mTxPower +
                ", bluetoothAddress='" + mBluetoothAddress + '\'' +
                ", beaconTypeCode=" + mBeaconTypeCode +
                ", manufacturer=" + mManufacturer +
                ", serviceUuid=" + mServiceUuid +
                ", parserIdentifier='" + mParserIdentifier + '\'' +
                ", multiFrameBeacon=" + mMultiFrameBeacon +
                '}';
    }
}
