package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.YoutubeRecords;

/**
 * Fetches the video feed.
 */
public class YoutubeFeedRequest extends TLHttpRequest {

    /**
     * refresh: ask the server for a fresh feed rather than a cached one.
     */
    public YoutubeFeedRequest(Context context, boolean refresh) {
        super(context);
        // refresh is inherited from TLHttpRequest, which holds the flag for this request.
        this.refresh = refresh;
    }

    @Override
    public Object performRequest() {
        return sendSignedRequest(feedUrl("youtube"), YoutubeRecords.class);
    }
}
