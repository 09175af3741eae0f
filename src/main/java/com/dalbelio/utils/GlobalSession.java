package com.dalbelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbelio.R;

/**
 * App-wide values kept in the app's shared preferences.
 */
public class GlobalSession {

    private static final String PREF_ISSUE_NUMBER = "ISSUE_NUMBER";

    /** The app's shared preferences, where its own values are kept. */
    public static SharedPreferences getPreferences(Context context) {
        // The file name comes from a string resource. BadgeSession, CouponSession and StampManager
        // read and write this same file.
        return context.getSharedPreferences(context.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
    }

    /**
     * Remembers the number of the last issue shown, so it is not shown again. A null number
     * forgets it.
     */
    public static void saveIssueNumber(Context context, Integer issueNo) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (issueNo == null) {
            editor.remove(PREF_ISSUE_NUMBER);
        } else {
            editor.putInt(PREF_ISSUE_NUMBER, issueNo);
        }
        editor.apply();
    }

    /**
     * The number saved by saveIssueNumber, or null when none was saved.
     */
    public static Integer getIssueNumber(Context context) {
        SharedPreferences sp = getPreferences(context);
        // contains is checked first because getInt cannot tell a stored 0 from its default; a
        // saved 0 comes back as 0, not null.
        return sp.contains(PREF_ISSUE_NUMBER) ? sp.getInt(PREF_ISSUE_NUMBER, 0) : null;
    }
}
