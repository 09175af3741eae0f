/*
 * Posts this device's push token, with platform "android", as JSON to the device/register action
 * and reads the JSON answer into RequestResponse, whose private code field Gson fills directly.
 */
package com.dalbelio.request;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Registers this device's push token with the server, which answers code "1" on success.
 */
public class FCMRegisterRequest extends TLHttpRequest {

    /**
     * Protected so FCMUnRegisterRequest can send the same token to the unregister action.
     */
    protected String token;

    public FCMRegisterRequest(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("platform", "android");
        return sendSignedRequest(apiUrl("device/register"), body, RequestResponse.class);
    }

    public static class RequestResponse {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
