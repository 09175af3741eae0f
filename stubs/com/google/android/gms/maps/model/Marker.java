package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Stand-in for Google Play services maps' Marker: a point added to a GoogleMap, with a tag the
 * app keeps on it. showInfoWindow asks the map (through the given shower) to show its window.
 */
public final class Marker {

    private final MarkerOptions options;
    private final Consumer<Marker> infoWindowShower;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.options = options;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
