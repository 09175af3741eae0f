package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.DPCatalogRecords;
import com.dalbelio.utils.BadgeSession;

/**
 * Fetches the first page of a catalog category and can also store it in the badge session, as
 * CatalogBottomFeedRequest does for the next pages.
 */
public class DPCatalogRequest extends TLHttpRequest {

    private String feedUrl;
    private boolean updateBadgeSession;

    public DPCatalogRequest(Context context, String feedUrl, boolean update) {
        super(context);
        this.feedUrl = feedUrl;
        this.updateBadgeSession = update;
    }

    @Override
    public Object performRequest() {
        DPCatalogRecords records = sendSignedRequest(feedUrl, DPCatalogRecords.class);
        // Runs only after a successful read. An error status throws before this line, so the badge
        // session keeps what it had.
        if (updateBadgeSession)
            BadgeSession.saveCatalog(getContext(), records);
        return records;
    }
}
