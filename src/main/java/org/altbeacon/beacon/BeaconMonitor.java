/*
 * Describes a monitor that, for a list of regions, emits a stream of events after a start delay,
 * each event carrying the region it concerns. AbstractEvent holds the region; enter, exit and
 * state-change events report region transitions, and ranging events add the collection of beacons
 * seen. Only EventEnter has a public constructor, so outside this package only enter events can be
 * built directly.
 */
package org.altbeacon.beacon;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public interface BeaconMonitor {
    String TAG = "BeaconMonitor";

    /**
     * The delay is how long to wait before the regions are started, measured in unit;
     * BeaconMonitorImpl copies the region list when this is called.
     */
    Observable<BeaconEvent> startMonitoring(List<Region> regions, long delay, TimeUnit unit);

    /**
     * UNDEFINED is the fallback for any reported state value that is neither inside nor outside.
     */
    public enum State {
        UNDEFINED,
        INSIDE,
        OUTSIDE
    }

    /**
     * Marker type so that the stream can carry every event kind under one element type.
     */
    public interface BeaconEvent {
    }

    public static abstract class AbstractEvent implements BeaconEvent {
        protected final Region region;

        AbstractEvent(Region region) {
            this.region = region;
        }

        public Region getRegion() {
            return region;
        }
    }

    public static class EventExit extends AbstractEvent {
        EventExit(Region region) {
            super(region);
        }

        @Override
        public String toString() {
            return "EventExit{region='" + this.region + '\'' + '}';
        }
    }

    public static class EventEnter extends AbstractEvent {
        public EventEnter(Region region) {
            super(region);
        }

        @Override
        public String toString() {
            return "EventEnter{region='" + this.region + '\'' + '}';
        }
    }

    public static class EventStateChanged extends AbstractEvent {
        private final State state;

        EventStateChanged(State state, Region region) {
            super(region);
            this.state = state;
        }

        @Override
        public String toString() {
            return "EventStateChanged{state=" + this.state + ", region='" + this.region + '\'' + '}';
        }

        public State getState() {
            return this.state;
        }
    }

    public static class EventRanging extends AbstractEvent {
        private final Collection<Beacon> beacons;

        EventRanging(Collection<Beacon> beacons, Region region) {
            super(region);
            this.beacons = beacons;
        }

        @Override
        public String toString() {
            return "EventRanging{\n" + "  beacons='" + this.beacons + '\'' + ",\n" + "  region='" + this.region + '\'' + '}';
        }

        public Collection<Beacon> getBeacons() {
            return this.beacons;
        }
    }
}
