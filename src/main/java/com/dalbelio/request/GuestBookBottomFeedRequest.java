package com.dalbelio.request;

import android.content.Context;
import android.net.Uri;

import com.dalbelio.record.GuestBookRecords;

/**
 * Fetches a page of the guestbook: the newest entries, or those after lastId.
 */
public class GuestBookBottomFeedRequest extends TLHttpRequest {

    private String lastId;

    /**
     * refresh: ask the server for a fresh page rather than a cached one.
     */
    public GuestBookBottomFeedRequest(Context context, boolean refresh) {
        this(context, null, refresh);
    }

    public GuestBookBottomFeedRequest(Context context, String lastId, boolean refresh) {
        super(context);
        this.lastId = lastId;
        // refresh is the base class's field; when true, the signed request carries Cache-Control:
        // no-cache.
        this.refresh = refresh;
    }

    @Override
    public Object performRequest() {
        String url = feedUrl("guestbook");
        if (lastId != null)
            url += "?last_id=" + Uri.encode(lastId);
        return sendSignedRequest(url, GuestBookRecords.class);
    }
}
