package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services maps' SupportMapFragment: its view is a FrameLayout that
 * the stand-in GoogleMap uses. The map exists once the view is made (a {@code <fragment>} tag
 * makes it while the layout inflates).
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** Hands the map to the callback later, on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Before onCreateView this passes null, unlike the real fragment, which waits for the map.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
