/*
 * Lists map entries, grouped under section rows by their pref value, beside a map with one marker
 * per entry. The records come from the intent extra or, when that is absent, from an asynchronous
 * feed request whose result arrives in setData. reloadRecord then fills the list, sets up the
 * badge manager and asks for the map, so onMapReady always sees a loaded record. With location
 * permission the map follows the device: each fix refits the camera to the user and all markers,
 * and rebuilds up to five nearest entries at the top of the list. Tapping a row or an info window
 * clears that entry's badge and opens MapDetailActvity.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.MPApplication;
import com.dalbelio.R;
import com.dalbelio.activities.MapActivity;
import com.dalbelio.adapter.item.MapListElementItem;
import com.dalbelio.adapter.item.MapListSectionItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.NavigationManager;
import com.dalbelio.record.MapRecords;
import com.dalbelio.request.MapFeedRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLListLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;

public class MapListActivity extends MPActivity implements Requestable, TLListLayout.OnItemClickListener, OnMapReadyCallback {

    public static final String EXTRA_RECORDS = "MapListActivity.extra_records";

    /**
     * Request id passed to MapFeedRequest and matched in setData.
     */
    private static final int TAG_RELOAD = 0;

    private GoogleMap mMap;

    private TLListLayout listView;

    /**
     * Loaded records; set by reloadRecord and read by onMapReady, the map click handler and each
     * nearby update.
     */
    private MapRecords record;

    /**
     * Element rows only, never section rows; used to find rows by entry id when clearing badges,
     * with the nearby rows at its front.
     */
    private ArrayList<MapListElementItem> mListViewItems;

    /**
     * Set in reloadRecord, so badge checks in clicks and nearby updates rely on a record having
     * been loaded first.
     */
    private BadgeManager mBadgeManager;

    private SupportMapFragment mMapFragment;

    private GoogleMap.InfoWindowAdapter mInfoWindowAdapter;
    /**
     * One marker per entry in record order, added in onMapReady; used to compute camera bounds.
     */
    private ArrayList<Marker> mMarkers;
    /**
     * Padding in pixels around each fitted bounds.
     */
    private Integer mMapBoundsPadding;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Looper mLooper;

    /**
     * How many nearby rows are currently at the top of the list; updateNearbyItems removes that
     * many before adding new ones.
     */
    private Integer mNearbyCount;
    private MPConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.map_list_layout);
        mMapBoundsPadding = 150;
        mMarkers = new ArrayList<>();
        mListViewItems = new ArrayList<>();
        mNearbyCount = 0;
        configuration = ((MPApplication) getApplication()).getConfiguration();
        setTitle(configuration.components.map.title);
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.hideEmptyView();
        record = (MapRecords) getIntent().getSerializableExtra(EXTRA_RECORDS);
        // With no records in the intent they are fetched; the request later delivers them to
        // setData under TAG_RELOAD.
        if (record == null) {
            MapFeedRequest request = new MapFeedRequest(this);
            request.runAsyncDialog(this, TAG_RELOAD);
        } else {
            reloadRecord(record);
        }

        // The adapter is only built here; onMapReady attaches it to the map.
        setupInfoWindowAdapter();

        mLocationRequest = LocationRequest.create();
        // Updates every 5 s, and as often as every 1 s when available.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        mLooper = Looper.myLooper();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.i("MPLOG", "on location result: " + locationResult.getLastLocation());
                if (locationResult == null) {
                    return;
                }

                // The my-location layer is turned on at the first fix if it is still off; a
                // SecurityException here is only logged.
                if (!mMap.isMyLocationEnabled()) {
                    try {
                        mMap.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                Location location = locationResult.getLastLocation();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Bounds cover the device and every marker, so each update recenters and rezooms
                // the camera, replacing the zoom 15 set in onMapReady; a user 20 km from the only
                // marker gets a frame spanning both, with 150 px padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(latLng);

                for (Marker marker : mMarkers) {
                    builder.include(marker.getPosition());
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mMapBoundsPadding));
                updateNearbyItems(location);
            }
        };

        // Stores "map" as lastComponent in the shared NavigationManager.
        NavigationManager.getInstance(getApplicationContext()).lastComponent = "map";
    }

    private void updateNearbyItems(Location currentLocation) {
        // The previous nearby rows are always at indices 0..count-1, in the list and in
        // mListViewItems, so removing index 0 count times drops exactly those rows.
        if (mNearbyCount > 0) {
            for (int i = 0; i < mNearbyCount; i++) {
                listView.removeItem(0);
                mListViewItems.remove(0);
            }
        }

        LatLng latLng;
        float distance;
        // Computes every entry's distance from the fix in kilometres, since distanceTo returns
        // metres, and stores it on the entry itself.
        ArrayList<MapRecords.Entry> items = new ArrayList<>();
        for (MapRecords.Entry entry : record.entry) {
            latLng = entry.getLatLng();
            // A throwaway Location carries the entry's coordinates; distanceTo uses only latitude
            // and longitude.
            Location location = new Location("");
            location.setAltitude(0);
            location.setAccuracy(0);
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            distance = currentLocation.distanceTo(location) / 1000;
            entry.distance = distance;
            items.add(entry);
            Log.i("MPLOG", "distance: " + distance);
        }

        // Sorts farthest first, so the last five elements are the five nearest.
        Collections.sort(items, (o1, o2) -> o2.distance.compareTo(o1.distance));

        int count = 0;
        // Distances 3, 1, 7, 2, 5, 9 sort to 9, 7, 5, 3, 2, 1; the sublist is 7, 5, 3, 2, 1, and
        // inserting each at index 0 leaves 1, 2, 3, 5, 7 at the top, nearest first. With fewer
        // than five entries all of them are taken.
        for (MapRecords.Entry entry : items.subList(Math.max(0, items.size() - 5), items.size())) {
            if (count == 5) {
                break;
            }
            MapListElementItem item = new MapListElementItem(this, entry);
            // Nearby rows hide the indicator and badge and show the right-hand text instead.
            item.hideIndicator = true;
            item.showRightText = true;
            item.showBadge = false;
            // Nearby items are also prepended to mListViewItems, so badge updates reach them; the
            // next update removes them again.
            mListViewItems.add(0, item);
            listView.addItem(0, item);
            if (mBadgeManager.isComponentHasBadge("map", entry.id)) {
                item.badgeCount = 1;
            }
            count++;
        }
        // Stores how many rows were inserted so the next update removes exactly these.
        mNearbyCount = count;
        if (mNearbyCount > 0) {
            listView.notifyDataSetChanged();
        }
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame, and getInfoContents fills
     * it with a view showing the marker title and its snippet, which onMapReady sets to the
     * entry's two address lines.
     */
    private void setupInfoWindowAdapter() {
        mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.view_map_info_window, null);
                TextView title = view.findViewById(R.id.title);
                TextView address = view.findViewById(R.id.address);

                title.setText(marker.getTitle());
                address.setText(marker.getSnippet());

                return view;
            }
        };

    }

    /**
     * Requests updates only when location permission is held; the callback runs on the looper
     * captured in onCreate.
     */
    private void startLocationUpdates() {
        if (PermissionUtil.hasLocationPermission(this)) {
            try {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                        mLocationCallback,
                        mLooper);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Rebuilds the list from record, adding a section row whenever pref differs from the previous
     * entry's; entries are not sorted here, so prefs A, A, B, A yield sections A, B, A.
     */
    private void reloadRecord(MapRecords record) {
        this.record = record;
        listView.clear();
        mBadgeManager = BadgeManager.getInstance(getApplicationContext());
        String lastTitle = null;

        for (MapRecords.Entry entry : record.entry) {
            if (lastTitle == null || !lastTitle.equals(entry.pref)) {
                lastTitle = entry.pref;
                listView.addItem(new MapListSectionItem(MapListActivity.this, lastTitle));
            }

            MapListElementItem item = new MapListElementItem(MapListActivity.this, entry);
            // Only element rows go into mListViewItems; section rows exist only in the list view.
            mListViewItems.add(item);
            if (mBadgeManager.isComponentHasBadge("map", entry.id)) {
                item.badgeCount = 1;
            }
            listView.addItem(item);
        }

        listView.notifyDataSetChanged();
        // The map is requested after the record is set, so onMapReady can add the markers.
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void setData(int id, Object data) {
        // Receives the feed result for TAG_RELOAD; other ids are ignored.
        switch (id) {
            case TAG_RELOAD:
                reloadRecord((MapRecords) data);
                break;
        }
    }

    @Override
    public void setException(int id, Exception ex) {
        ex.printStackTrace();
        // A failed feed shows an alert titled with the app's display name.
        TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
    }

    @Override
    public boolean onItemClick(View view, int position, long id, TLItem item) {
        // Section rows are ignored; for an element row the badge is cleared in memory and in the
        // BadgeManager before the detail screen opens. The method returns true for every row.
        if (item instanceof MapListElementItem) {
            item.badgeCount = 0;
            mBadgeManager.removeComponentItemId("map", ((MapListElementItem) item).entry.id);
            listView.notifyDataSetChanged();

            Intent i = new Intent(this, MapDetailActvity.class);
            i.putExtra(MapDetailActvity.ARGS_ENTRY, ((MapListElementItem) item).entry);
            startActivity(i);
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A map tap that does not hit a marker opens the full map screen with all entries.
        mMap.setOnMapClickListener(location -> {
            Intent i = new Intent(MapListActivity.this, MapActivity.class);
            i.putExtra(MapActivity.ARGS_RECORDS, record.entry);
            startActivity(i);
        });
        LatLng latLng;
        Marker marker;
        for (MapRecords.Entry entry : record.entry) {
            latLng = entry.getLatLng();
            MarkerOptions options = new MarkerOptions().position(latLng).title(entry.title);
            // The snippet joins both address lines with a space and is shown by the info window
            // adapter.
            options.snippet(entry.address1 + " " + entry.address2);
            marker = mMap.addMarker(options);
            // The entry is stored as the marker's tag so the info window click can recover it.
            marker.setTag(entry);
            mMarkers.add(marker);
        }
        mMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mMap.setOnInfoWindowClickListener(marker1 -> {
            MapRecords.Entry entry = (MapRecords.Entry) marker1.getTag();
            if (mBadgeManager.isComponentHasBadge("map", entry.id)) {
                // Both a nearby row and the regular row can hold the same entry, so the loop
                // clears every matching item, not just the first.
                for (MapListElementItem item : mListViewItems) {
                    if (item.entry.id == entry.id) {
                        item.badgeCount = 0;
                        mBadgeManager.removeComponentItemId("map", item.entry.id);
                        listView.notifyDataSetChanged();
                    }
                }
            }
            Intent i = new Intent(MapListActivity.this, MapDetailActvity.class);
            i.putExtra(MapDetailActvity.ARGS_ENTRY, entry);
            startActivity(i);
        });
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
        mMap.getUiSettings().setCompassEnabled(true);
        // With permission the camera is refitted at each location update; without it, it is fitted
        // once to the markers alone.
        if (PermissionUtil.hasLocationPermission(this)) {
            updateBoundsWithGPS();
        } else {
            updateBoundsWithNoGPS();
        }
    }

    private void updateBoundsWithNoGPS() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : mMarkers) {
            builder.include(marker.getPosition());
        }

        // With no markers there are no bounds to fit, and build() would throw.
        if (mMarkers.isEmpty()) {
            return;
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mMapBoundsPadding));
    }

    private void updateBoundsWithGPS() {
        try {
            // Turns on the my-location layer and starts updates; a SecurityException is only
            // logged.
            mMap.setMyLocationEnabled(true);
            startLocationUpdates();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant switches to GPS-driven bounds; a denial or an empty result falls back to fitting
        // the markers once.
        if (requestCode == PermissionUtil.REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateBoundsWithGPS();
            } else {
                updateBoundsWithNoGPS();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the updates stopped in onPause, if updateBoundsWithGPS had started them.
        if (mMap != null && mMap.isMyLocationEnabled()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }
}
