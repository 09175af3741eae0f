package com.dalbelio.record;

/**
 * Answer of a sync of the user's data to the server.
 */
public class DataServerSyncRecord {
    /**
     * A missing field also reads as false, so absence counts as failure.
     */
    public boolean success;
}
