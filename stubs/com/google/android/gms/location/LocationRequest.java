package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often and after how much movement
 * location updates come.
 */
public final class LocationRequest {

    long interval = 3600000;
    long fastestInterval = 600000;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * These setters keep negative values, unlike the real request, which throws.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
