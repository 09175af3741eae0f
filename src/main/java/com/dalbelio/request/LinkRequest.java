package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.LinkRecords;

/**
 * Fetches the link feed.
 */
public class LinkRequest extends TLHttpRequest {

    /**
     * refresh: ask the server for a fresh feed rather than a cached one.
     */
    public LinkRequest(Context context, boolean refresh) {
        super(context);
        // When true, the base class adds Cache-Control: no-cache to the signed GET.
        this.refresh = refresh;
    }

    @Override
    public Object performRequest() {
        return sendSignedRequest(feedUrl("link"), LinkRecords.class);
    }
}
