package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.DataServerSyncRecord;
import com.dalbelio.utils.CouponSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Sends the ids of the coupons used on this device to the server.
 */
public class CouponSyncRequest extends TLHttpRequest {

    public CouponSyncRequest(Context context) {
        super(context);
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        // Sent under "used" as whatever JSON Gson makes of getUsedCoupons().
        body.add("used", new Gson().toJsonTree(new CouponSession(getContext()).getUsedCoupons()));
        // Sent as a POST because the body is not null; an error status throws.
        return sendSignedRequest(apiUrl("coupon/sync"), body, DataServerSyncRecord.class);
    }
}
