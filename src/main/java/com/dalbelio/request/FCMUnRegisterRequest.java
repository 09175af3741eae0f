package com.dalbelio.request;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Tells the server to forget this device's push token; code "1" on success.
 */
public class FCMUnRegisterRequest extends FCMRegisterRequest {

    public FCMUnRegisterRequest(Context context, String token) {
        super(context, token);
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // Only the token is sent, without the platform. The answer type is the parent's, so
        // callers check for code "1".
        return sendSignedRequest(apiUrl("device/unregister"), body, RequestResponse.class);
    }
}
