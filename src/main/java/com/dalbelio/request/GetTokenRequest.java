/*
 * Requests a token for the configured app id by formatting the token URL with an app_id query,
 * sending it as a signed request, and parsing the JSON response into Token.
 */
package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.configuration.MPConfiguration;
import com.google.gson.Gson;

public class GetTokenRequest extends TLHttpRequest {
    private String requestFormat;
    public TLRequest lastRequest;
    public GetTokenRequest(Context context) {
        super(context);
        requestFormat = "%s?app_id=%s";
    }

    @Override
    public Object performRequest() {
        String realUrl = String.format(
                requestFormat,
                MPConfiguration.getInstance().getTokenURL,
                MPConfiguration.getInstance().appId);
        // The sent request is kept in lastRequest so callers can read it through getLastRequest
        // after the parse.
        lastRequest = getSignedRequest(realUrl);
        lastRequest.send(false);
        return new Gson().fromJson(lastRequest.getResponseString(), Token.class);
    }

    public TLRequest getLastRequest() {
        return lastRequest;
    }

    @Override
    public void cancel() {

    }


    /**
     * Gson fills token from the response's token field.
     */
    public class Token {
        public String token;
    }
}
