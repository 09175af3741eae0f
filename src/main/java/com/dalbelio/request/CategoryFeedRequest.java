package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.CategoryRecord;

/**
 * Fetches the categories of a board or catalog component (a JSON array of CategoryRecord).
 */
public class CategoryFeedRequest extends TLHttpRequest {

    private String feedUrl;

    public CategoryFeedRequest(Context context, String feedUrl) {
        super(context);
        this.feedUrl = feedUrl;
    }

    @Override
    public Object performRequest() {
        // The field feedUrl, a full URL, not the feedUrl() helper. The answer must be a top-level
        // JSON array.
        return sendSignedRequest(feedUrl, CategoryRecord[].class);
    }
}
