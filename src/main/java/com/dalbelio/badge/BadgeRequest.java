package com.dalbelio.badge;

import android.content.Context;

import com.dalbelio.request.TLHttpRequest;

/**
 * Fetches the badge feed. The body is handed on whatever the status: BadgeManager keeps its
 * stored badges when the body is not a badge feed.
 */
public class BadgeRequest extends TLHttpRequest {

    private String url;

    public BadgeRequest(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public Object performRequest() {
        // The signed request's result comes back unparsed; BadgeManager decides whether it is a
        // badge feed.
        return sendSignedRequest(url);
    }
}
