/*
 * Detects BLE devices by monitoring beacon regions and reports each beacon whose signal is strong
 * enough as a BleDevice. detect builds one region per requested address and starts the monitor. It
 * keeps only ranging events, flattens their beacon lists and drops beacons below the RSSI
 * threshold. Each remaining beacon is converted with its bond state, which is looked up through
 * the BondManager. The same scheduler is used for both subscribing and observing.
 */
package ru.gardavex.sdk.ble;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconMonitor;
import org.altbeacon.beacon.BeaconMonitorImpl;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.SLBeaconParser;
import org.altbeacon.beacon.SLRegion;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.model.BleDevice;
import ru.gardavex.sdk.ble.scan.ScanFilter;

import rx.Observable;
import rx.Scheduler;

public class BleDetectorAltBeacon implements BleDetector {
    private final BondManager bondManager;
    private final BeaconMonitor beaconMonitor;
    private final Scheduler scheduler;
    /**
     * Minimum RSSI, inclusive: with a threshold of -70, a beacon at -65 passes and one at -80 is
     * dropped.
     */
    private final int threshold;

    public BleDetectorAltBeacon(Context context, BondManager bondManager, Scheduler scheduler, int threshold, ScanFilter... filter) {
        this.bondManager = bondManager;
        this.scheduler = scheduler;
        this.threshold = threshold;
        // The parser needs at least one ScanFilter, so construction fails without one.
        if (filter == null || filter.length == 0) {
            throw new IllegalArgumentException("filters cannot be null or empty");
        }
        SLBeaconParser parser = new SLBeaconParser(filter);
        this.beaconMonitor = new BeaconMonitorImpl(context, parser);
    }

    @Override
    public Observable<BleDevice> detect(Collection<String> addresses, long startTimeout, TimeUnit unit) {
        // Deferring means the argument check and the region list are evaluated once per
        // subscription, and a bad argument arrives as onError rather than as a thrown exception.
        return Observable.defer(() -> {
            SLog.v(TAG, "[detect] addresses: %s", addresses);
            if (addresses != null && !addresses.isEmpty()) {
                List<SLRegion> regions = new ArrayList<>(addresses.size());
                for (String address : addresses) {
                    // Each region gets a fresh random unique id, while the address is what ties
                    // the region to a device.
                    String uuid = UUID.randomUUID().toString();
                    regions.add(new SLRegion(uuid, address));
                }
                // Non-ranging monitor events are filtered out, and each ranging event can yield
                // several beacons, one item each.
                return beaconMonitor.startMonitoring(
                        Collections.unmodifiableList(regions), startTimeout, unit)
                        .observeOn(scheduler)
                        .filter((event) -> event instanceof BeaconMonitor.EventRanging)
                        .cast(BeaconMonitor.EventRanging.class)
                        .map(BeaconMonitor.EventRanging::getBeacons)
                        .flatMap(Observable::from)
                        .doOnNext((b) -> SLog.v(TAG, "[detect] beacon: %s", b))
                        .filter((beacon) -> beacon.getRssi() >= threshold)
                        .map(this::toBleDevice);
            }
            return Observable.error(new IllegalArgumentException("addresses must not be null or empty"));
        })
        .subscribeOn(scheduler)
        .doOnUnsubscribe(() -> SLog.v(TAG, "[detect] unsubscribed"));
    }

    /**
     * The bond state is read from BondManager at conversion time, so it reflects the moment the
     * beacon was seen.
     */
    private BleDevice toBleDevice(Beacon beacon) {
        BleDevice bleDevice = new BleDevice();
        bleDevice.setAddress(beacon.getBluetoothAddress());
        bleDevice.setName(beacon.getBluetoothName());
        bleDevice.setBondState(bondManager.getBondState(beacon.getBluetoothAddress()));
        bleDevice.setUUIDs(toUuids(beacon.getIdentifiers()));
        return bleDevice;
    }

    /**
     * A null or empty identifier list gives an empty immutable list; otherwise identifiers are
     * converted in order.
     */
    private List<UUID> toUuids(List<Identifier> identifiers) {
        if (identifiers != null && !identifiers.isEmpty()) {
            ArrayList<UUID> list = new ArrayList<>();
            for (Identifier identifier : identifiers) {
                list.add(identifier.toUuid());
            }
            return list;
        }
        return Collections.emptyList();
    }
}
