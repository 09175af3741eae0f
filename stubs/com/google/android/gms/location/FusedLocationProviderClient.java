package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' FusedLocationProviderClient: hands on to the framework
 * LocationManager, listening to its GPS and network providers, so each location they report
 * reaches the callback on the given looper. Like the real client it takes updates as often as
 * the request's fastest interval allows.
 */
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Throws SecurityException without a location permission, as the framework does. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<LocationListener> added = new ArrayList<>();
        listeners.put(callback, added);
        List<String> present = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (present.contains(provider)) {
                LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
                // Providers are asked at the shorter of interval and fastest interval, unlike the
                // real client, which aims at the interval and goes faster only when other requests
                // bring locations.
                locationManager.requestLocationUpdates(provider,
                        Math.min(request.interval, request.fastestInterval),
                        request.smallestDisplacement, listener, looper);
                added.add(listener);
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> removed = listeners.remove(callback);
        if (removed != null) {
            for (LocationListener listener : removed) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
