package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Play services maps' GoogleMap. No tiles or pins are drawn: the map keeps
 * its camera and listeners, and its view (the SupportMapFragment's FrameLayout) shows the
 * info window of the marker last shown. A tap on the view is a map click at the camera target;
 * a tap on the info window is an info window click.
 */
public final class GoogleMap {

    /** Highest and lowest zoom levels of the real map. */
    private static final float MAX_ZOOM = 21;
    private static final float MIN_ZOOM = 2;

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    /** The camera: where it looks and its zoom. */
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setOnClickListener(v -> {
            view.removeAllViews();
            if (mapClickListener != null) {
                mapClickListener.onMapClick(target);
            }
        });
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        // A marker without a position is accepted here, unlike the real map, which throws.
        return new Marker(options, this::showInfoWindow);
    }

    /** The stand-in does not animate: the camera ends where the update puts it at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds, view.getWidth() - 2 * update.padding,
                    view.getHeight() - 2 * update.padding, zoom);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Zoom at which the bounds fill width x height pixels of a Web Mercator map, 256 dp wide at
     * zoom 0. A view not laid out yet keeps the zoom given.
     */
    private float zoomToFit(LatLngBounds bounds, int width, int height, float zoom) {
        // Before layout the zoom is kept, unlike the real map, which throws IllegalStateException
        // for a bounds update on a map of size zero.
        if (width <= 0 || height <= 0) {
            return zoom;
        }
        double lngPart = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latPart = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double worldPixels = Math.min(width / Math.max(lngPart, 1e-9), height / Math.max(latPart, 1e-9));
        double density = view.getResources().getDisplayMetrics().density;
        return (float) (Math.log(worldPixels / (256 * density)) / Math.log(2));
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85, Math.min(85, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    /** Needs a location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The map has loaded once its view is attached; the callback runs then, on the main thread. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    /**
     * Shows the marker's window in the map view: the adapter's whole window, else the adapter's
     * contents, else the marker's title and snippet.
     */
    private void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.removeAllViews();
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }
}
