/*
 * Builds URLs for the takeout web flow: it picks the takeout host from the shared configuration
 * and decorates a given URL with the current user's number, the app id, the app scheme and a
 * showcase flag.
 */
package com.dalbelio.managers;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.orhanobut.logger.Logger;

public class TakeoutActionManager {

    /**
     * Path suffixes for the external order flow's start, back and done pages; being non-final
     * statics, they can be reassigned from anywhere.
     */
    public static String extOrderStartPath = "/ext-order-start";
    public static String extOrderBackPath = "/ext-order-back";
    public static String extOrderDonePath = "/ext-order-done";

    public static String getTakeoutDomain(Context context) {
        String takeoutDomain = MPConfiguration.getInstance().takeoutDomain;
        // Falls back to a fixed host when the configuration holds none.
        if (takeoutDomain == null) {
            Logger.d("no takeout domain");
            takeoutDomain = "https://takeout-host.example";
        }
        return takeoutDomain;
    }

    public static String getUserRelatedURL(Context context, String urlString) {
        Resources resources = context.getResources();
        String scheme = resources.getString(R.string.app_scheme);
        Boolean showcase = resources.getBoolean(R.bool.showcase);

        Uri origin = Uri.parse(urlString);

        MPConfiguration configuration = MPConfiguration.getInstance();
        String appId = configuration.getAppId(context);

        Uri.Builder builder = origin.buildUpon();
        builder.appendQueryParameter("ut", UserManager.getInstance(context).getUserNumber());
        // An app_token already in the URL is kept and no second one is added; ut is always
        // appended, as an empty value when no user number is stored.
        if (origin.getQueryParameter("app_token") == null)
            builder.appendQueryParameter("app_token", appId);
        if (scheme != null)
            builder.appendQueryParameter("schema", scheme);
        // Example: with showcase true, a URL ending in ?a=1 gains
        // &ut=…&app_token=…&schema=…&viewer=1, each value encoded by Uri.Builder.
        if (showcase)
            builder.appendQueryParameter("viewer", "1");

        Logger.d("REQUEST URL: " + builder.toString());
        return builder.toString();
    }

}
