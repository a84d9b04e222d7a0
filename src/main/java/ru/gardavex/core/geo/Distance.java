/*
 * Holds a distance as a mutable value in meters or kilometers, converts it to either unit, orders
 * distances by their length in meters and sums them in place through add.
 */
package ru.gardavex.core.geo;

public class Distance implements Comparable<Distance> {

    private double value;
    /**
     * Unit of value; toMeters, toKilometers and add switch on it to pick a factor of 1000 or none.
     */
    private DistanceUnit distanceUnit;

    public Distance(double value, DistanceUnit distanceUnit) {
        this.value = value;
        this.distanceUnit = distanceUnit;
    }

    public double toMeters() {
        switch (distanceUnit) {
            case METER:
                return value;
            case KILOMETER:
                return value * 1000.0;
        }
        return -1.0;
    }

    public double toKilometers() {
        switch (distanceUnit) {
            case METER:
                return value / 1000.0;
            case KILOMETER:
                return value;
        }
        return -1.0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Distance))
            return false;

        Distance distance = (Distance) o;

        // Equality needs the same value and the same unit, so 1 KILOMETER and 1000 METER differ
        // here, although compareTo returns 0 for them.
        if (Double.compare(distance.value, value) != 0)
            return false;
        return distanceUnit == distance.distanceUnit;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // 0.0 and -0.0 hash the same
        temp = value != 0.0 ? Double.doubleToLongBits(value) : 0L;
        // Folds the 64 bits into an int by XOR of the high and low halves.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (distanceUnit != null ? distanceUnit.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Distance another) {
        // Compares lengths in meters, so mixed units order correctly: 2 KILOMETER sorts after 1500
        // METER.
        return toMeters() > another.toMeters() ? 1 : (toMeters() == another.toMeters() ? 0 : -1);
    }

    // Просто прибавляет дистанцию к текущей в соотв. с ее единицей измерения
    public void add(Distance distance) {
        // Same units add raw values; otherwise the argument is first converted to this unit, e.g.
        // 2 KILOMETER plus 500 METER gives 2 + 0.5 = 2.5 KILOMETER.
        if (this.distanceUnit == distance.distanceUnit) {
            this.value += distance.value;
        } else {
            switch (this.distanceUnit) {
                case METER: this.value += distance.toMeters(); break;
                case KILOMETER: this.value += distance.toKilometers(); break;
            }
        }
    }
}
