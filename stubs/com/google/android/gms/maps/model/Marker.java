package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Stand-in for Google Play services maps' Marker: a point added to a GoogleMap, with a tag the
 * app keeps on it. showInfoWindow asks the map (through the given shower) to show its window.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> infoWindowShower;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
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
