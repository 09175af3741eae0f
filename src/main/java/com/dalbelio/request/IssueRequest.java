package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.IssueRecords;
import com.dalbelio.utils.GlobalSession;

/**
 * Fetches the notice the showcase shows, telling the server the number of the last one seen.
 */
public class IssueRequest extends TLHttpRequest {

    public IssueRequest(Context context) {
        super(context);
    }

    @Override
    public Object performRequest() {
        String url = feedUrl("issue");
        Integer lastIssue = GlobalSession.getIssueNumber(getContext());
        // When no number is stored, the query is left out. For example, 5 gives
        // ".../issue/?issue_no=5".
        if (lastIssue != null)
            url += "?issue_no=" + lastIssue;
        return sendSignedRequest(url, IssueRecords.class);
    }
}
