/*
 * Bridges the beacon manager's callback API to an RxJava Observable of BeaconMonitor events. The
 * constructor sets the manager up for background scanning and installs the given parsers. Each
 * subscription then registers one combined monitor/range notifier and binds a private consumer.
 * After the service connects and the delay elapses, it starts monitoring and ranging each region.
 * Unsubscribing reverses this: regions are stopped, the notifier is removed and the consumer is
 * unbound. The stream never completes on its own; it ends only through an error or unsubscription.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class BeaconMonitorImpl implements BeaconMonitor {
    private final Context context;

    private final BeaconManager beaconManager;

    public BeaconMonitorImpl(Context context, BeaconParser... parsers) {
        // The field keeps the application context rather than the one passed in; the consumer also
        // uses it to start and bind the service.
        this.context = context.getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(context);
        beaconManager.setBackgroundMode(true);
        // Scans run for 15 seconds with 15-second gaps between them, both converted here to 15000
        // ms.
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(15L));
        beaconManager.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(15L));
        // Existing parsers are cleared so that only those passed in are used; called with no
        // arguments, this leaves the manager with no parsers at all.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().addAll(Arrays.asList(parsers));
    }

    @Override
    public Observable<BeaconEvent> startMonitoring(List<Region> regions, long delay, TimeUnit unit) {
        // The copy stops the start and stop loops from seeing a list that changed between them.
        return start(Collections.unmodifiableList(new ArrayList<>(regions)), delay, unit);
    }

    private Observable<BeaconEvent> start(final List<Region> regions, final long delay, final TimeUnit delayUnit) {
        // The body runs once per subscriber, so each subscription gets its own consumer, notifier
        // and bind.
        return Observable.unsafeCreate(subscriber -> {
            try {
                Consumer consumer = new Consumer(context) {
                    @Override
                    public void onBeaconServiceConnect() {
                        SLog.d(TAG, "[onBeaconServiceConnect] no args");
                        // The delay runs on the computation scheduler, not on the service-connect
                        // callback's thread, and the timer is tied to the subscriber so
                        // unsubscribing cancels a pending start.
                        subscriber.add(Observable.timer(delay, delayUnit, Schedulers.computation()).subscribe(tick -> {
                            try {
                                for (Region region : regions) {
                                    beaconManager.startMonitoringBeaconsInRegion(region);
                                    beaconManager.startRangingBeaconsInRegion(region);
                                }
                                SLog.d(TAG, "[startMonitoringBeaconsInRegion] regions: %s", regions);
                            } catch (Throwable error) {
                                SLog.e(TAG, "[startMonitoringBeaconsInRegion] failed: %s", error);
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onError(error);
                                }
                            }
                        }));
                    }
                };

                // One object serves both notifier roles, so a single add and remove per role ties
                // every callback to this subscriber.
                Notifier notifier = BeaconMonitorImpl.createNotifier(subscriber);
                beaconManager.addMonitorNotifier(notifier);
                beaconManager.addRangeNotifier(notifier);
                beaconManager.bind(consumer);
                // Teardown runs on unsubscribe; a failure while stopping the regions is only
                // logged, so the notifiers are still removed and the consumer is still unbound.
                subscriber.add(Subscriptions.create(() -> {
                    try {
                        for (Region region : regions) {
                            beaconManager.stopRangingBeaconsInRegion(region);
                            beaconManager.stopMonitoringBeaconsInRegion(region);
                        }
                        SLog.d(TAG, "[stopMonitoringBeaconsInRegion] regions: %s", regions);
                    } catch (Throwable error) {
                        SLog.e(TAG, "[stopMonitoringBeaconsInRegion] failed: %s", error);
                    }
                    beaconManager.removeMonitorNotifier(notifier);
                    beaconManager.removeRangeNotifier(notifier);
                    beaconManager.unbind(consumer);
                }));
            } catch (Throwable e) {
                SLog.e(TAG, "[bindInternal] failed: %s", e);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        });
    }

    private interface Notifier extends MonitorNotifier, RangeNotifier {
    }

    /**
     * Maps the library's int state: INSIDE and OUTSIDE map directly, and every other value becomes
     * UNDEFINED.
     */
    private static BeaconMonitor.State state(int state) {
        return state == MonitorNotifier.INSIDE ? BeaconMonitor.State.INSIDE : state == MonitorNotifier.OUTSIDE ? BeaconMonitor.State.OUTSIDE : BeaconMonitor.State.UNDEFINED;
    }

    /**
     * Each callback is forwarded only while the subscriber is still subscribed, and no check is
     * made that the region is one of this subscription's regions.
     */
    private static Notifier createNotifier(final Subscriber<? super BeaconMonitor.BeaconEvent> subscriber) {
        return new Notifier() {

            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeaconMonitor.EventRanging(beacons, region));
                }
            }

            @Override
            public void didEnterRegion(Region region) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeaconMonitor.EventEnter(region));
                }
            }

            @Override
            public void didExitRegion(Region region) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeaconMonitor.EventExit(region));
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeaconMonitor.EventStateChanged(BeaconMonitorImpl.state(state), region));
                }
            }
        };
    }

    /**
     * Consumer whose service lifetime follows the bind: binding also starts the service, and
     * unbinding also stops it with the intent saved at bind time; subclasses supply
     * onBeaconServiceConnect.
     */
    private static abstract class Consumer implements BeaconConsumer {
        private final Context context;

        private Intent serviceIntent;

        Consumer(Context context) {
            this.context = context;
        }

        @Override
        public Context getApplicationContext() {
            return context;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
            // The intent is stored because unbindService receives only the connection and needs
            // the intent to stop the service.
            serviceIntent = intent;
            context.startService(serviceIntent);
            return context.bindService(intent, serviceConnection, flags);
        }

        @Override
        public void unbindService(ServiceConnection serviceConnection) {
            context.unbindService(serviceConnection);
            context.stopService(serviceIntent);
        }
    }
}
