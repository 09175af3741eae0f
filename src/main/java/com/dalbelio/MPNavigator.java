/*
 * Maps route names to screen classes and opens them. A single, lazily created instance holds a
 * fixed table that the constructor fills once. isValidUrl checks a name against that table, and
 * startActivity turns a known name into an Intent for the mapped activity, with optional extras.
 * An unknown or null name opens nothing and returns false, so callers can fall back to other
 * handling.
 */
package com.dalbelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalbelio.activities.HomeWebActivity;
import com.dalbelio.activities.ProfileActivity;
import com.dalbelio.activities.UserMigrationActivity;
import com.dalbelio.component.BoardActivity;
import com.dalbelio.component.BoardContainerActivity;
import com.dalbelio.component.BoardItemActivity;
import com.dalbelio.component.CatalogActivity;
import com.dalbelio.component.CatalogContainerActivity;
import com.dalbelio.component.CatalogItemWebActivity;
import com.dalbelio.component.CouponActivity;
import com.dalbelio.component.GuestBookActivity;
import com.dalbelio.component.InfoActivity;
import com.dalbelio.component.LinkActivity;
import com.dalbelio.component.MapListActivity;
import com.dalbelio.component.PanoramaActivity;
import com.dalbelio.component.TwitterActivity;
import com.dalbelio.component.YoutubeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the screen of a route ("home", "catalog", "catalog_item", "catalog/item", ...), the
 * names the web pages use after the "app://" prefix.
 */
public class MPNavigator {

    private static MPNavigator mInstance;

    /**
     * Keys are exact, case-sensitive route names; 'board_item' and 'board/item' are separate
     * entries that open different screens.
     */
    private final Map<String, Class<? extends Activity>> mRoutes = new HashMap<>();

    private MPNavigator() {
        // Several names may share a screen: 'home' and 'splash' both open HomeWebActivity.
        mRoutes.put("home", HomeWebActivity.class);
        mRoutes.put("splash", HomeWebActivity.class);
        mRoutes.put("profile", ProfileActivity.class);
        mRoutes.put("migration", UserMigrationActivity.class);
        mRoutes.put("board", BoardContainerActivity.class);
        mRoutes.put("board_item", BoardActivity.class);
        mRoutes.put("board/item", BoardItemActivity.class);
        mRoutes.put("catalog", CatalogContainerActivity.class);
        mRoutes.put("catalog_item", CatalogActivity.class);
        mRoutes.put("catalog/item", CatalogItemWebActivity.class);
        mRoutes.put("coupon", CouponActivity.class);
        mRoutes.put("guestbook", GuestBookActivity.class);
        mRoutes.put("info", InfoActivity.class);
        mRoutes.put("link", LinkActivity.class);
        mRoutes.put("map", MapListActivity.class);
        mRoutes.put("panorama", PanoramaActivity.class);
        mRoutes.put("twitter", TwitterActivity.class);
        mRoutes.put("youtube", YoutubeActivity.class);
    }

    /**
     * Synchronized so that two threads calling it at once cannot both see null and create two
     * instances.
     */
    public static synchronized MPNavigator getInstance() {
        if (mInstance == null) {
            mInstance = new MPNavigator();
        }
        return mInstance;
    }

    /** Whether the route names a screen. */
    public boolean isValidUrl(String route) {
        return route != null && mRoutes.containsKey(route);
    }

    public boolean startActivity(Context context, String route) {
        return startActivity(context, route, null);
    }

    /**
     * Opens the screen of the route with the extras (may be null).
     *
     * @return false when the route names no screen
     */
    public boolean startActivity(Context context, String route, Bundle extras) {
        // An unknown route is logged and reported as false rather than thrown; for example,
        // startActivity(ctx, "foo") returns false and starts nothing.
        if (!isValidUrl(route)) {
            Log.i("MPLOG", "unknown route: " + route);
            return false;
        }
        Intent intent = new Intent(context, mRoutes.get(route));
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as the
        // application context; without it the start call throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
