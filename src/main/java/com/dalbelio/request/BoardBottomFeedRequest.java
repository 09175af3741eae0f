/*
 * Fetches one page of a board feed with a signed request, parsed into BoardRecords, and also
 * stores the result in BadgeSession when built with update set.
 */
package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.BoardRecords;
import com.dalbelio.utils.BadgeSession;

public class BoardBottomFeedRequest extends TLHttpRequest {

    private String feedUrl;
    private String lastId;
    private Integer lastPage;
    private String categoryId;
    private boolean updateBadgeSession;

    public BoardBottomFeedRequest(Context context, String feedUrl, String lastId, String categoryId) {
        this(context, feedUrl, lastId, categoryId, false);
    }

    public BoardBottomFeedRequest(Context context, String feedUrl, String lastId, String categoryId, boolean update) {
        super(context);
        // Ensures a trailing slash so the query follows a path separator; an empty feedUrl throws
        // here, since charAt(-1) is out of range.
        if (feedUrl.charAt(feedUrl.length() - 1) != '/')
            feedUrl += "/";
        this.feedUrl = feedUrl;
        this.lastId = lastId;
        this.categoryId = categoryId;
        this.updateBadgeSession = update;
    }

    public BoardBottomFeedRequest(Context context, String feedUrl, String lastId, Integer lastPage, String categoryId, boolean update) {
        super(context);
        if (feedUrl.charAt(feedUrl.length() - 1) != '/')
            feedUrl += "/";
        this.feedUrl = feedUrl;
        this.lastId = lastId;
        this.lastPage = lastPage;
        this.categoryId = categoryId;
        this.updateBadgeSession = update;
    }

    @Override
    public Object performRequest() {
        feedUrl += String.format("?category=%s&page=%s", categoryId, lastPage);
        BoardRecords records = sendSignedRequest(feedUrl, BoardRecords.class);
        // The badge session is written only when the update flag was set.
        if (!updateBadgeSession)
            return records;
        BadgeSession.saveBoard(getContext(), records);
        return records;
    }

    @Override
    public void cancel() {

    }
}
