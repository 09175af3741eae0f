/*
 * Shows MapRecords.Entry places as markers on a Google map. onCreate gathers entries from a
 * single-entry extra and an array extra, sets the title, and requests the map asynchronously.
 * onMapReady adds one tagged marker per entry and, once the map has loaded, centres on a single
 * entry or frames several. The my-location layer is turned on when location permission is already
 * held, or later when it is granted.
 */
package com.dalbelio.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.MapRecords;
import com.dalbelio.utils.PermissionUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;

public class MapActivity
    extends MPActivity
    implements OnMapReadyCallback{

    /**
     * ARGS_RECORDS must hold a MapRecords.Entry[] and ARGS_SINGLE_RECORD a single Entry, matching
     * the casts in onCreate.
     */
    public static final String ARGS_RECORDS = "ARGS_RECORDS";
    public static final String ARGS_SINGLE_RECORD = "ARGS_SINGLE_RECORD";

    private SupportMapFragment mMapFragment;

    private ArrayList<MapRecords.Entry> mEntries;

    private GoogleMap mMap;

    /**
     * Padding in pixels kept around the marker bounds when several entries are framed.
     */
    private Integer mMapBoundsPadding;
    /**
     * One marker per entry, each tagged with its MapRecords.Entry.
     */
    private ArrayList<Marker> mMarkers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_map);

        mMarkers = new ArrayList<Marker>();
        mMapBoundsPadding = 150;

        mEntries = new ArrayList<MapRecords.Entry>();

        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);

        // Both extras may be present. The single entry is added first, and a later records array
        // replaces the title with the configured map title.
        Serializable singleRecord = getIntent().getSerializableExtra(ARGS_SINGLE_RECORD);
        if (singleRecord != null) {
            MapRecords.Entry entry = (MapRecords.Entry)singleRecord;
            mEntries.add(entry);
            setTitle(entry.title);
        }

        Serializable records = getIntent().getSerializableExtra(ARGS_RECORDS);
        if(records != null) {
            for (MapRecords.Entry entry : (MapRecords.Entry[]) records) {
                mEntries.add(entry);
            } // for-loop
            MPConfiguration configuration = getConfiguration();
            setTitle(configuration.components.map.title);
        }
    } // onCreate()

    @Override
    public boolean showSideMenu() {
        // Returning false keeps the side menu off this screen.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A granted location permission turns on the my-location layer now that mMap exists.
        if(requestCode == PermissionUtil.REQUEST_LOCATION &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            try {
                mMap.setMyLocationEnabled(true);
            }catch (SecurityException e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.getUiSettings().setCompassEnabled(true);
        // The animated zoom to level 17 is what a single entry is shown at. Framing several
        // entries later replaces it.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17));

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // Show all of markers in one map.

        int size = mEntries.size();

        for (MapRecords.Entry entry : mEntries) {
            LatLng latLng = entry.getLatLng();

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(entry.title)
                    .snippet(entry.address1 + " " + entry.address2);
            Marker marker = mMap.addMarker(markerOptions);
            marker.setTag(entry);
            mMarkers.add(marker);

            boundsBuilder.include(latLng);
            // With exactly one entry, its info window opens right away.
            if(size == 1) {
                marker.showInfoWindow();
            }
        } // for

        // Waits for the map to load, because newLatLngBounds needs the map's size. One entry is
        // centred at the zoom set above; with no entries the camera is not moved.
        mMap.setOnMapLoadedCallback(() -> {
            if(mEntries.size() == 1) {
                mMap.moveCamera(CameraUpdateFactory.
                        newLatLng(mEntries.get(0).getLatLng()));
            } else if (!mEntries.isEmpty()) {
                LatLngBounds bounds = boundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mMapBoundsPadding));
            }

        }); // callback

        // A SecurityException here is printed and swallowed, leaving the map without the location
        // layer.
        if (PermissionUtil.hasLocationPermission(this)) {
            try {
                mMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    } // onMapReady
} // class MapActivity
