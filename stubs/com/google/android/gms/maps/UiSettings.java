package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps' UiSettings: the map controls switched on. The stand-in
 * map draws no compass; the setting is kept.
 */
public final class UiSettings {

    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
