package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback: receives the location updates asked
 * for through FusedLocationProviderClient.
 */
public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
