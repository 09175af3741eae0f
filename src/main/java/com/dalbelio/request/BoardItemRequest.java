package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.BoardRecords;

/**
 * Fetches one board post by its id, for a post opened directly (not from the list).
 */
public class BoardItemRequest extends TLHttpRequest {

    private String itemId;

    public BoardItemRequest(Context context, String itemId) {
        super(context);
        this.itemId = itemId;
    }

    @Override
    public Object performRequest() {
        // itemId goes into the path as given; for example, 42 gives host +
        // "/feed/<appId>/board/item/42/".
        return sendSignedRequest(feedUrl("board/item/" + itemId), BoardItemRecord.class);
    }

    public static class BoardItemRecord {
        /**
         * The answer wraps the one post under "entry".
         */
        public BoardRecords.Entry entry;
    }
}
