package com.dalbelio.request;

import android.content.Context;

import com.dalbelio.record.DPCatalogRecords;

/**
 * Fetches one catalog item by its id, for an item opened directly (not from the list).
 */
public class CatalogItemRequest extends TLHttpRequest {

    private String itemId;

    public CatalogItemRequest(Context context, String itemId) {
        super(context);
        this.itemId = itemId;
    }

    @Override
    public Object performRequest() {
        // For example, itemId 7 gives host + "/feed/<appId>/catalog/item/7/". The answer wraps the
        // item under "entry".
        return sendSignedRequest(feedUrl("catalog/item/" + itemId), CatalogItemRecord.class);
    }

    public static class CatalogItemRecord {
        public DPCatalogRecords.Entry entry;
    }
}
