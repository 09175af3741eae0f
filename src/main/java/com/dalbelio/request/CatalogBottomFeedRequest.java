/*
 * Fetches one page of a catalog feed with a signed request, parsed into DPCatalogRecords, and also
 * stores the result in BadgeSession when built with update set.
 */
package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.DPCatalogRecords;
import com.dalbelio.utils.BadgeSession;

public class CatalogBottomFeedRequest extends TLHttpRequest {

    public String feedUrl;
    public String lastId;
    public Integer lastPage;
    public String categoryId;
    private boolean updateBadgeSession;

    public CatalogBottomFeedRequest(Context context, String feedUrl, String lastId, String categoryId) {
        this(context, feedUrl, lastId, categoryId, false);
    }

    public CatalogBottomFeedRequest(Context context, String feedUrl, String lastId, Integer lastPage, String categoryId, boolean update) {
        super(context);
        // Ensures a trailing slash before the query is added; an empty feedUrl throws here, since
        // charAt(-1) is out of range.
        if (feedUrl.charAt(feedUrl.length() - 1) != '/')
            feedUrl += "/";
        this.feedUrl = feedUrl;
        this.lastId = lastId;
        this.lastPage = lastPage;
        this.categoryId = categoryId;
        this.updateBadgeSession = update;
    }



    public CatalogBottomFeedRequest(Context context, String feedUrl, String lastId, String categoryId, boolean update) {
        super(context);
        if (feedUrl.charAt(feedUrl.length() - 1) != '/')
            feedUrl += "/";
        this.feedUrl = feedUrl;
        this.lastId = lastId;
        this.categoryId = categoryId;
        this.updateBadgeSession = update;
    }

    @Override
    public Object performRequest() {
        feedUrl += String.format("?category=%s&page=%s", categoryId, lastPage);
        DPCatalogRecords records = sendSignedRequest(feedUrl, DPCatalogRecords.class);
        // The catalog is saved to the badge session only when the update flag was set.
        if (!updateBadgeSession)
            return records;
        BadgeSession.saveCatalog(getContext(), records);
        return records;
    }

    @Override
    public void cancel() {

    }
}
