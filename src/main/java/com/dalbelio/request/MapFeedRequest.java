package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.MapRecords;

/**
 * Fetches the map feed: the places of the map component.
 */
public class MapFeedRequest extends TLHttpRequest {

    public MapFeedRequest(Context context) {
        super(context);
    }

    @Override
    public Object performRequest() {
        // refresh stays false here, so no Cache-Control header is sent.
        return sendSignedRequest(feedUrl("map"), MapRecords.class);
    }
}
