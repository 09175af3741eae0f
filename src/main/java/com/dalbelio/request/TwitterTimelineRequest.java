package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.TwitterUserRecords;
import com.dalbelio.utils.TLDateMapper;

/**
 * Fetches a page of the app's Twitter timeline: the first one, or the one at nextUrl (provider
 * host + meta.next of the page before).
 */
public class TwitterTimelineRequest extends TLHttpRequest {

    private String nextUrl;

    public TwitterTimelineRequest(Context context) {
        this(context, null);
    }

    public TwitterTimelineRequest(Context context, String nextUrl) {
        super(context);
        this.nextUrl = nextUrl;
    }

    protected String firstPageUrl() {
        return feedUrl("twitter/timeline");
    }

    @Override
    public Object performRequest() {
        // A null nextUrl means the first page, which subclasses choose by overriding firstPageUrl.
        TwitterUserRecords records = sendSignedRequest(nextUrl != null ? nextUrl : firstPageUrl(), TwitterUserRecords.class);
        // Each status gets its relative time as of this fetch; the text is not updated afterwards.
        for (TwitterUserRecords.Status status : records.objects)
            status.agoTime = TLDateMapper.getDateStringAgo(getContext(), status.created_at);
        return records;
    }
}
