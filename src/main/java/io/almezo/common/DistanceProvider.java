package io.almezo.common;

/**
 * Gives the distance in metres between two coordinates.
 */
public interface DistanceProvider {
    int getDistance(double latitude, double longitude, double destLatitude, double destLongitude);
}
