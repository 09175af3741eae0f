/*
 * Lazily created singleton that holds the base URL from the base_url string resource, with getters
 * that append fixed path pieces to it. Only the first getInstance call's context is used to read
 * the resource; later calls ignore their argument. MPWebView compares page hosts against baseUrl
 * to decide whether to hand out the user token.
 */
package com.dalbelio.web;

import android.content.Context;
import android.net.Uri;

import com.dalbelio.R;

/**
 * Manager to provide URL
 */

public class URLManager {
    private static URLManager mInstance;

    public static final String homeUri = "home";
    public static final String searchUri = "search";
    public static final String favoriteUri = "fav";
    public static final String eventNotificationUri = "notifications";
    public static final String themeUri = "api/v1/theme";
    public static final String menuUri = "/menu.html";

    /**
     * Public and mutable; it is set once in getInstance and read by MPWebView.isAppPage.
     */
    public String baseUrl;

    public static URLManager getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new URLManager();
            mInstance.baseUrl = context.getResources().getString(R.string.base_url);
        }

        return mInstance;
    }

    public String getHomeUrl()
    {
        // Plain concatenation, so a base ending in "/" gives a path such as base plus "home".
        return baseUrl + homeUri;
    }

    public String getFavUrl()
    {
        return baseUrl + favoriteUri;
    }

    public String getThemeUrl()
    {
        return baseUrl + themeUri;
    }

    public String getSearchUrl(String query)
    {
        // Uri.encode percent-escapes the query, so "a b&c" becomes "a%20b%26c" and cannot break
        // the s parameter.
        return baseUrl + searchUri + "?s=" + Uri.encode(query);
    }

    public String getEventUrl()
    {
        return baseUrl + eventNotificationUri;
    }

    public String getMenuUrl()
    {
        return baseUrl + menuUri;
    }
}
