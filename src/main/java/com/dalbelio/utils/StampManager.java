package com.dalbelio.utils;

import android.content.Context;

import com.dalbelio.managers.UserManager;

/**
 * Tracks whether the user data kept on this device (stamps, used coupons) has reached the
 * server: once after sign-in through the migration sync, and then through the stamp sync.
 */
public class StampManager {

    private static final String PREF_MIGRATED_USER = "STAMP_MIGRATED_USER";
    private static final String PREF_SERVER_SYNCED = "STAMP_SERVER_SYNCED";

    /**
     * Returns true once for each signed-in user whose data on this device was not migrated yet,
     * and records it as migrated; false when nobody is signed in.
     */
    public static boolean migrate(Context context) {
        UserManager user = UserManager.getInstance(context);
        if (!user.isUserLoggedIn()) {
            return false;
        }
        String token = user.getToken();
        // The token marks who was migrated, so a new token, even for the same user after signing
        // in again, migrates again.
        if (token.equals(GlobalSession.getPreferences(context).getString(PREF_MIGRATED_USER, null))) {
            return false;
        }
        // Recorded before the caller syncs, so a failed migration is not offered again by this
        // method.
        GlobalSession.getPreferences(context).edit().putString(PREF_MIGRATED_USER, token).apply();
        return true;
    }

    public static boolean isServerSynced(Context context) {
        return GlobalSession.getPreferences(context).getBoolean(PREF_SERVER_SYNCED, false);
    }

    /**
     * One flag for the device, not one per user.
     */
    public static void setServerSynced(Context context, boolean synced) {
        GlobalSession.getPreferences(context).edit().putBoolean(PREF_SERVER_SYNCED, synced).apply();
    }
}
