package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.managers.UserManager;
import com.dalbelio.record.DataServerSyncRecord;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.StampManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Moves the user data kept on this device (the coupons used here) to the signed-in user on the
 * server. On success the device counts as synced and the user's data as modified.
 */
public class MigrationRequest {

    private boolean launch;

    public MigrationRequest() {
        this(false);
    }

    /**
     * launch: the migration runs before the app is launched (as the migration page's launch=1).
     */
    public MigrationRequest(boolean launch) {
        this.launch = launch;
    }

    /**
     * Runs on the calling thread.
     */
    public DataServerSyncRecord request(final Context context) throws Exception {
        // An anonymous TLHttpRequest, used for its signing and URL helpers. request() runs on this
        // thread, so call it off the main thread.
        TLHttpRequest request = new TLHttpRequest(context) {
            @Override
            protected Object performRequest() {
                JsonObject body = new JsonObject();
                // Sent as a JSON boolean.
                body.addProperty("launch", launch);
                body.add("used", new Gson().toJsonTree(new CouponSession(context).getUsedCoupons()));
                return sendSignedRequest(apiUrl("migration"), body, DataServerSyncRecord.class);
            }
        };
        DataServerSyncRecord record = (DataServerSyncRecord) request.request();
        // A null answer or success false leaves both the synced flag and modified as they were. An
        // error status has already thrown out of request() before this line.
        if (record != null && record.success) {
            StampManager.setServerSynced(context, true);
            UserManager.getInstance(context).modified = true;
        }
        return record;
    }
}
