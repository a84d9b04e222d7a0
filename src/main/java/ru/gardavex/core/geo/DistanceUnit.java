/*
 * The two units a Distance supports, a thousandfold apart.
 */
package ru.gardavex.core.geo;

public enum DistanceUnit {
    METER,
    KILOMETER
}
