package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Firebase's FirebaseAnalytics. Nothing is sent anywhere: user properties are kept
 * in the app's preferences, a null value clears one.
 */
public final class FirebaseAnalytics {

    private static final String PREFERENCES = "stand_in_firebase_analytics";

    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public void setUserProperty(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }
}
