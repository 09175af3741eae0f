/*
 * Shows one map entry passed in the intent: a map fragment with a marker at the entry, and a web
 * view fragment loading the entry's detail page. Links from that page are caught by
 * onHandleMoveToPage, which either opens a directions URL from the user's last known position or
 * dials a phone number. Location updates run between onResume and onPause, and their only job is
 * to keep mMyLocation current for directions. A pending phone URL is kept in mTelIntentAction and
 * survives recreation through the saved state, so a call can go ahead once the phone permission is
 * granted.
 */
package com.dalbelio.component;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.WebView;

import com.dalbelio.R;
import com.dalbelio.activities.MapActivity;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.MapRecords;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.web.MPWebViewFragment;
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class MapDetailActvity extends MPActivity implements OnMapReadyCallback, MPWebViewFragment.WebViewActionListener {

    /**
     * Intent extra key under which callers put the Serializable MapRecords.Entry to show; onCreate
     * reads and dereferences it, so it must be present.
     */
    public static final String ARGS_ENTRY = "ARGS_ENTRY";

    private MapRecords.Entry mEntry;

    private GoogleMap mMap;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Latest fix from the location callback; null until the first update, and routing is skipped
     * while it is null.
     */
    private LatLng mMyLocation;
    /**
     * Looper of the thread that ran onCreate, the main thread, so location callbacks are delivered
     * there.
     */
    private Looper mLooper;
    /**
     * Phone URL from the last tel link, with "//" stripped; kept so a call can be placed after the
     * permission result, and saved across recreation under ARGS_TEL_ACTION.
     */
    private String mTelIntentAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPConfiguration configuration = getConfiguration();
        setActionBarContentView(R.layout.activity_map_detail);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mEntry = (MapRecords.Entry) getIntent().getSerializableExtra(ARGS_ENTRY);
        Log.i("MPLOG", "entry: " + mEntry);
        setTitle(mEntry.title);
        // Restores a tel URL saved before recreation, so a grant that arrives afterwards can still
        // place the call.
        if (savedInstanceState != null) {
            mTelIntentAction = savedInstanceState.getString("ARGS_TEL_ACTION");
        }

        // The entry id is appended with '&', so mapDetailURL must already contain a query string;
        // id 42 gives "...&item_id=42".
        MPWebViewFragment webViewFragment = MPWebViewFragment.newInstance(configuration.mapDetailURL + "&item_id=" + mEntry.id);
        webViewFragment.setWebViewActionListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.web_view_holder, webViewFragment);
        transaction.commit();

        // Asks for an update every 10 s and accepts them as often as every 1 s; a smallest
        // displacement of 0 delivers updates even when the device has not moved.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(0);
        mLooper = Looper.myLooper();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.i("MPLOG", "on location result: " + locationResult.getLastLocation());
                if (locationResult == null) {
                    return;
                }

                Location location = locationResult.getLastLocation();
                mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        };

        // Starts only if location permission is already held; otherwise updates begin after the
        // REQUEST_LOCATION result.
        startLocationUpdates();
    }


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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a pending call URL outlives recreation; onCreate reads it back.
        outState.putString("ARGS_TEL_ACTION", mTelIntentAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng latLng = mEntry.getLatLng();
        mMap.addMarker(new MarkerOptions().position(latLng).title(mEntry.title));
        // Zoom is set first, then the camera is centered; newLatLng keeps the current zoom, so the
        // result is level 17 on the marker.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Any tap on the map opens the full map screen for this single entry.
        mMap.setOnMapClickListener(location -> {
            Intent i = new Intent(MapDetailActvity.this, MapActivity.class);
            i.putExtra(MapActivity.ARGS_SINGLE_RECORD, mEntry);
            startActivity(i);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A granted phone permission resumes the call saved in mTelIntentAction.
            case PermissionUtil.REQUEST_LOCATION: {
                // An empty grantResults means the request was cancelled; only a grant of the first
                // permission starts updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
                break;
            }
            case PermissionUtil.REQUEST_TEL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCallPhone(mTelIntentAction);
                }
                break;
            }
        }
    }

    /**
     * Places the call at once with ACTION_CALL, which needs the phone permission. A null URL means
     * no tel link is pending and does nothing, and a SecurityException is only logged.
     */
    private void handleCallPhone(String url) {
        if (url == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void handleRouteTo() {
        // Coordinates are formatted with Locale.US, so the decimal separator is always a point and
        // never merges with the commas between them.
        String uri = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                mMyLocation.latitude, mMyLocation.longitude, mEntry.getLatitude(), mEntry.getLongitude());
        // With a start of (35.1, 139.2) and an entry at (35.2, 139.3), %f yields
        // "saddr=35.100000,139.200000&daddr=35.200000,139.300000". Callers must ensure mMyLocation
        // is non-null.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Override
    public boolean onHandleMoveToPage(WebView webView, String url) {
        // Custom links are matched by prefix, and both branches return true to mark the URL as
        // handled; a route link without permission or without a fix yet is consumed with no
        // effect.
        if (url.startsWith("route")) {
            if (PermissionUtil.hasLocationPermission(this) && mMyLocation != null) {
                handleRouteTo();
            }
            return true;
        } else if (url.startsWith("tel")) {
            mTelIntentAction = url.replace("//", "");
            if (PermissionUtil.hasTelPermission(this)) {
                handleCallPhone(mTelIntentAction);
            }
            return true;
        }
        // Any other URL returns false and is not handled here.
        return false;
    }

    /**
     * Restarts the updates stopped in onPause; without the permission, onCreate has asked for it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Updates stop here and start again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }
}
