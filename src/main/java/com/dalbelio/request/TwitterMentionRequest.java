package com.dalbelio.request;

import android.content.Context;

/**
 * Like TwitterTimelineRequest, for the tweets that mention the app's account.
 */
public class TwitterMentionRequest extends TwitterTimelineRequest {

    public TwitterMentionRequest(Context context) {
        super(context);
    }

    public TwitterMentionRequest(Context context, String nextUrl) {
        super(context, nextUrl);
    }

    /**
     * Only the first page differs; later pages use the nextUrl given to the constructor, handled
     * in TwitterTimelineRequest.
     */
    @Override
    protected String firstPageUrl() {
        return feedUrl("twitter/mention");
    }
}
