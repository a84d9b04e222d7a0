/*
 * Converts between meters and degrees on a sphere of radius 6371 km and computes great-circle
 * distances between coordinates with the haversine formula. The meter results can be wrapped in a
 * Distance and converted to kilometers on request.
 */
package ru.gardavex.core.geo;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

public class GeoUtil {
    public static double DEGREES_IN_CIRCLE = 360.0;
    public static double METERS_IN_KILOMETER = 1000.0;
    public static double EARTH_RADIUS_IN_METERS = 6371.0 * METERS_IN_KILOMETER;
    /**
     * Length of one degree along a meridian: 6371000 * 2π / 360 ≈ 111195 meters.
     */
    public static double METERS_IN_MERIDIAN_DEGREE = (EARTH_RADIUS_IN_METERS * (2.0 * PI)) / DEGREES_IN_CIRCLE;

    public static double metersInParallelDegree(double parallel) {
        // Parallels shrink with the cosine of latitude: at 60 degrees, one degree of longitude is
        // about 111195 * 0.5 ≈ 55597 meters.
        return GeoUtil.METERS_IN_MERIDIAN_DEGREE * cos(toRadians(parallel));
    }

    // Haversine formula
    public static double distanceInMeters(GeoCoordinate pos1, GeoCoordinate pos2) {
        double dLat = toRadians(pos2.getLatitude() - pos1.getLatitude());
        double dLon = toRadians(pos2.getLongitude() - pos1.getLongitude());

        double lat1 = toRadians(pos1.getLatitude());
        double lat2 = toRadians(pos2.getLatitude());

        // a is the squared half-chord between the points and c the central angle in radians; from
        // (0,0) to (0,1), c = π/180 and 6371000 * c ≈ 111195 meters.
        double a = sin(dLat/2) * sin(dLat/2) + cos(lat1) * cos(lat2) * sin(dLon/2) * sin(dLon/2);
        double c = 2 * atan2(sqrt(a), sqrt(1-a));

        return EARTH_RADIUS_IN_METERS * c;
    }

    /**
     * Same haversine computation as the GeoCoordinate overload, on raw degree values.
     */
    public static double distanceInMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = toRadians(latitude2 - latitude1);
        double dLon = toRadians(longitude2 - longitude1);

        double lat1 = toRadians(latitude1);
        double lat2 = toRadians(latitude2);

        double a = sin(dLat/2) * sin(dLat/2) + cos(lat1) * cos(lat2) * sin(dLon/2) * sin(dLon/2);
        double c = 2 * atan2(sqrt(a), sqrt(1-a));

        return EARTH_RADIUS_IN_METERS * c;
    }

    public static double toMeridianDegrees(double meters) {
        return (meters / METERS_IN_MERIDIAN_DEGREE);
    }

    public static double toParallelDegrees(double meters, double latitude) {
        // The divisor falls toward zero near the poles, so the result grows very large there.
        return (meters / metersInParallelDegree(latitude));
    }

    /**
     * Вычисять дистанцию в градусах. Результат будет в метрах
     */
    public static Distance distance(GeoCoordinate coordinate1, GeoCoordinate coordinate2) {
        return new Distance(distanceInMeters(coordinate1, coordinate2), DistanceUnit.METER);
    }

    public static Distance distance(GeoCoordinate coordinate1, GeoCoordinate coordinate2, DistanceUnit distanceUnit) {
        switch (distanceUnit) {
            case METER:
                return new Distance(distanceInMeters(coordinate1, coordinate2), distanceUnit);
            case KILOMETER:
                // Converts the meter result by dividing by 1000.
                return new Distance(distanceInMeters(coordinate1, coordinate2) / METERS_IN_KILOMETER, distanceUnit);
        }
        return null;
    }

}
