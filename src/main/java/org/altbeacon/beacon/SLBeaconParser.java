/*
 * Turns raw advertisement bytes into SLBeacon objects without using the inherited layout-based
 * decoding. fromScanData parses the bytes into a ScanRecord and checks it against the filters. It
 * then fills the address, name, TX power, RSSI and identifiers from the record and the device. The
 * identifiers are the record's service UUIDs, in order.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.scan.ScanFilter;
import ru.gardavex.sdk.ble.scan.ScanRecord;
import ru.gardavex.sdk.ble.scan.deprecated.BleAdvertisedData;
import ru.gardavex.sdk.ble.scan.deprecated.BleUtil;

/**
 * Beacon parser that accepts only advertisements above an RSSI threshold
 * that match at least one of the given scan filters.
 */
@SuppressWarnings("WeakerAccess")
public class SLBeaconParser extends BeaconParser {

    /**
     * Set as the parser's layout in the constructor, although the overridden fromScanData never
     * consults it.
     */
    public static final String ALTBEACON_LAYOUT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    private static final String TAG = "SLBeaconParser";
    /**
     * The comparison is strict: an RSSI of -86 passes, while -87 returns null.
     */
    private static final int THRESHOLD = -86;
    private final ScanFilter[] filters;

    public SLBeaconParser(ScanFilter... filters) {
        super();

        this.filters = filters;
        this.mIdentifier = "slbeacon";
        setBeaconLayout(ALTBEACON_LAYOUT);
    }

    @Override
    public Beacon fromScanData(final byte[] scanData, int rssi, BluetoothDevice device, final long timestampMs) {
        if (rssi < THRESHOLD) {
            return null;
        }
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanData);
        // The separately parsed advertised data is used only in the debug log.
        BleAdvertisedData advertisedData = BleUtil.parseAdvertisedData(scanData);
        Beacon result = null;
        if (filter(scanRecord)) {
            result = new SLBeacon();
            result.mBluetoothAddress = device.getAddress();
            result.mBluetoothName = device.getName();
            result.mTxPower = scanRecord.getTxPowerLevel();
            result.mRssi = rssi;
            result.mIdentifiers = createIndendifiers(scanRecord);
            SLog.d(TAG, "[fromScanData] \n  scanData: %s,\n  scanRecord: %s,\n  advertisedData: %s\n  beacon: %s", toHex(scanData), scanRecord, advertisedData, result);
        }
        return result;
    }

    /**
     * Returns false, so no beacon is made, when the record failed to parse or the filter array is
     * null or empty; otherwise the first matching filter ends the loop.
     */
    private boolean filter(ScanRecord scanRecord) {
        if (scanRecord != null && filters != null && filters.length != 0) {
            for (ScanFilter filter : filters) {
                if (filter.filter(scanRecord)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Yields null rather than an empty list when there is no record or no service UUIDs; for
     * example, two advertised UUIDs give two identifiers in the same order.
     */
    private List<Identifier> createIndendifiers(ScanRecord scanRecord) {
        if (scanRecord == null || scanRecord.getServiceUuids() == null) {
            return null;
        }
        List<Identifier> identifiers = new ArrayList<>(scanRecord.getServiceUuids().size());
        for (ParcelUuid uuid : scanRecord.getServiceUuids()) {
            identifiers.add(Identifier.fromUuid(uuid.getUuid()));
        }
        return identifiers;
    }

    /**
     * Formats each byte as two uppercase hex digits plus a space, then trims the final space;
     * bytes 0x0A and 0xFF give "0A FF".
     */
    private String toHex(byte[] scanData) {
        StringBuilder builder = new StringBuilder();
        for (byte b : scanData) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }
}
