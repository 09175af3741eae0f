package com.dalbelio.utils;

import android.content.Context;

import com.dalbelio.record.BoardRecords;
import com.dalbelio.record.DPCatalogRecords;
import com.google.gson.Gson;

/**
 * Keeps the last page of board and catalog posts that was loaded for the badge, as JSON in the
 * app's shared preferences.
 */
public class BadgeSession {

    private static final String PREF_BOARD = "BADGE_SESSION_BOARD";
    private static final String PREF_CATALOG = "BADGE_SESSION_CATALOG";

    public static void saveBoard(Context context, BoardRecords records) {
        save(context, PREF_BOARD, records);
    }

    public static void saveCatalog(Context context, DPCatalogRecords records) {
        save(context, PREF_CATALOG, records);
    }

    /**
     * Each key holds the JSON of one whole records object, replaced on every save.
     */
    private static void save(Context context, String key, Object records) {
        // apply writes to disk in the background, but the new value can be read from the
        // preferences at once.
        GlobalSession.getPreferences(context)
                .edit().putString(key, new Gson().toJson(records)).apply();
    }
}
