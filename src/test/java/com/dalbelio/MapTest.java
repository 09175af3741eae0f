/*
 * Tests of the map list, the map detail and the full map screen. setUp loads app data and grants
 * fine location. It then opens the "map" list and waits for its eight rows: two pref section rows
 * and six entries. locate() feeds a GPS fix through the shadow LocationManager and idles the
 * looper, so the list can add its nearest rows. titles() renders the first rows as one string, so
 * a test can compare the whole order at once. Tests reach the markers through reflection on
 * mMarkers. They open further screens from the intents that rows, the map view, marker info
 * windows and detail links start.
 */
package com.dalbelio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbelio.activities.MapActivity;
import com.dalbelio.adapter.item.MapListElementItem;
import com.dalbelio.adapter.item.MapListSectionItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.MapDetailActvity;
import com.dalbelio.component.MapListActivity;
import com.dalbelio.record.MapRecords;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.views.TLListLayout;
import com.dalbelio.web.MPWebViewFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screens against the stand-in server's map feed (six places in two prefs). */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private Application app;
    private MapListActivity list;
    private TLListLayout rows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        list = TestServer.<MapListActivity>open("map", null).get();
        rows = list.findViewById(R.id.listview);
        // 8 rows = 2 section rows + 6 entries, before any location is known.
        TestServer.waitFor(() -> rows.getData().size() == 8);
    }

    @Test
    public void entriesUnderTheirPrefThenTheNearestFiveOnTopOnceLocated() throws Exception {
        assertEquals("[Tokyo] North Park Station River [Kanagawa] Temple Harbour", titles(8));
        locate(35.6812, 139.7671);
        // The first fix adds the five nearest entries above the pref sections: 8 + 5 = 13 rows.
        TestServer.waitFor(() -> rows.getData().size() == 13);
        assertEquals("Station Park River North Harbour [Tokyo]", titles(6));
        View row = TestServer.row(rows, 1);
        // Distance from the fix to the row's place, in km with one decimal.
        assertEquals("2.5 km", ((TextView) row.findViewById(R.id.right_text)).getText().toString());

        // A new position, after the fastest interval, takes the place of the nearby rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        locate(35.3192, 139.5467);
        TestServer.waitFor(() -> titles(6).equals("Temple Harbour Station Park River [Tokyo]"));

        // After the new fix the rows read Temple, Harbour, Station, Park, River, [Tokyo], North,
        // Park; position 7 is Park shop, id 12, whose badge opening it clears.
        rows.getListView().performItemClick(null, 7, 7);
        assertEquals(12, (int) ((MapRecords.Entry) TestServer.next(MapDetailActvity.class).getSerializableExtra(MapDetailActvity.ARGS_ENTRY)).id);
        assertFalse(BadgeManager.getInstance(app).isComponentHasBadge("map", 12));
        mapView(list).performClick();
        Intent all = TestServer.next(MapActivity.class);
        // The map view opens MapActivity with all six records.
        assertEquals(6, ((Object[]) all.getSerializableExtra(MapActivity.ARGS_RECORDS)).length);
        assertEquals("Find us", Robolectric.buildActivity(MapActivity.class, all).setup().get().getTitle());
    }

    @Test
    public void infoWindowOpensTheDetailWithRouteCallAndItsMap() throws Exception {
        // mMarkers is private and read by reflection; there is one marker per entry.
        List<Marker> markers = ReflectionHelpers.getField(list, "mMarkers");
        assertEquals(6, markers.size());
        markers.get(1).showInfoWindow();
        // The shown info window is the map view's first child; clicking it opens the detail of
        // marker 1, Park shop.
        mapView(list).getChildAt(0).performClick();
        assertFalse(BadgeManager.getInstance(app).isComponentHasBadge("map", 12));

        MapDetailActvity detail = TestServer.openNext(MapDetailActvity.class);
        assertEquals("Park shop", detail.getTitle());
        WebView web = ((MPWebViewFragment) detail.getFragmentManager().findFragmentById(R.id.web_view_holder)).getWebView();
        // The detail page URL carries the app id and the entry's item id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/map_detail.html?app_id=1001&item_id=12"));
        locate(35.6812, 139.7671);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "route://");
        } finally {
            Locale.setDefault(locale);
        }
        // Coordinates keep six decimals and a dot even under a locale with a decimal comma.
        assertEquals("http://maps.google.com/maps?saddr=35.681200,139.767100&daddr=35.703700,139.767100",
                shadowOf(detail).getNextStartedActivity().getDataString());
        // A link the screen handles is not loaded by the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel://+15550100"));
        assertEquals(PermissionUtil.REQUEST_TEL, shadowOf(detail).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(PermissionUtil.REQUEST_TEL, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        // The "+" in the number survives into the tel: data.
        assertEquals(Intent.ACTION_CALL + " tel:+15550100", call.getAction() + " " + call.getDataString());

        mapView(detail).performClick();
        MapActivity one = TestServer.openNext(MapActivity.class);
        assertEquals(1, mapView(one).getChildCount()); // the info window of its one entry
    }

    @Test
    public void noEntriesAndNoLocationPermissionShowEmptyMaps() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapRecords none = new MapRecords();
        // An empty array, not null, so the screen has records to read but none to show.
        none.entry = new MapRecords.Entry[0];
        Intent intent = new Intent(app, MapListActivity.class).putExtra(MapListActivity.EXTRA_RECORDS, none);
        MapListActivity empty = Robolectric.buildActivity(MapListActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        mapView(empty).performClick();
        assertEquals("Find us", TestServer.openNext(MapActivity.class).getTitle());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ViewGroup mapView(FragmentActivity activity) {
        // The map fragment's root view; a shown info window appears among its children.
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Titles of the first rows, sections in brackets, " shop" left out. */
    private String titles(int count) {
        StringJoiner names = new StringJoiner(" ");
        for (TLItem item : rows.getData().subList(0, count)) {
            // Section rows are bracketed and " shop" is dropped from entry titles, so "Park shop"
            // reads "Park".
            names.add(item instanceof MapListSectionItem ? "[" + ((MapListSectionItem) item).title + "]"
                    : ((MapListElementItem) item).title.replace(" shop", ""));
        }
        return names.toString();
    }
}
