package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.managers.UserManager;
import com.dalbelio.record.DataServerSyncRecord;
import com.dalbelio.utils.StampManager;
import com.google.gson.JsonObject;

/**
 * Asks the server to take the stamps of this device for the signed-in user; on success the
 * device counts as synced and the sync is not repeated at the next boot.
 */
public class StampSyncRequest extends TLHttpRequest {

    public StampSyncRequest(Context context) {
        super(context);
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("user_number", UserManager.getInstance(getContext()).getUserNumber());
        // An error status throws here. So the synced flag is set only for a readable answer with
        // success true.
        DataServerSyncRecord record = sendSignedRequest(apiUrl("stamp/sync"), body, DataServerSyncRecord.class);
        if (record != null && record.success)
            StampManager.setServerSynced(getContext(), true);
        return record;
    }
}
