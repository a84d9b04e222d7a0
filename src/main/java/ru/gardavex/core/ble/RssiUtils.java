/*
 * Estimates a distance from a signal strength measured relative to a calibrated transmit power.
 */
package ru.gardavex.core.ble;

public class RssiUtils {

    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        // With rssi -50 and txPower -59 the ratio is about 0.85, which gives a result of about
        // 0.19.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
    }
}
