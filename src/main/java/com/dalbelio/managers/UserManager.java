/*
 * Keeps the user's session token and user number in app-private SharedPreferences behind a lazily
 * created shared instance. Being logged in means holding a non-empty token: login stores it,
 * logout blanks it, and whoami asks the server to refresh the user number or, on a non-200 answer,
 * logs the user out.
 */
package com.dalbelio.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.request.TLHttpRequest;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class UserManager {

    private static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    private static final String PREF_USER_NUMBER = "PREF_USER_NUMBER";
    private SharedPreferences mPref;

    public static class UserInformation {
        String token;
        String username;
    }

    /**
     * Sends the request synchronously through request() and returns false only for a non-200
     * response; a thrown exception, including a response without usernumber, is logged and still
     * returns true, keeping the stored number.
     */
    public Boolean whoami(Context context) {
        final String requestUrl = MPConfiguration.getInstance().whoamiURL;
        TLHttpRequest request = new TLHttpRequest(context) {

            @Override
            protected Object performRequest() throws Exception {
                return this.sendSignedRequest(requestUrl);
            }

            @Override
            public void cancel() {

            }
        };

        try {
            String response = (String) request.request();
            if (request.getResponseCode() != 200) {
                Logger.d("usernumber fail");
                logout();
                return false;
            }
            Logger.d("try usernumber");
            setUserNumber(new JSONObject(response).getString("usernumber"));
        } catch (Exception e) {
            Log.i("MPLOG", "user exception: " + e.getMessage());
        }
        return true;
    }

    private static UserManager mInstance;
    public boolean modified;

    public UserManager(Context context) {
        mPref = context.getSharedPreferences(context.getString(R.string.mobitle_shared_preference), Context.MODE_PRIVATE);
    }

    public void login(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_USER_TOKEN, token);
        editor.apply();
    }

    public String getToken() {
        // An empty string means no token, the same test isUserLoggedIn uses.
        return mPref.getString(PREF_USER_TOKEN, "");
    }

    public String getUserNumber() {
        return mPref.getString(PREF_USER_NUMBER, "");
    }

    public void setUserNumber(String userNumber) {
        Logger.d("User Number: " + userNumber);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_USER_NUMBER, userNumber);
        editor.apply();
    }

    /**
     * Only the token is cleared; the stored user number stays.
     */
    public void logout() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_USER_TOKEN, "");
        editor.apply();
    }

    public boolean isUserLoggedIn() {
        return !(mPref.getString(PREF_USER_TOKEN, "").equals(""));
    }

    /**
     * The first caller's context builds the preferences; contexts passed later are ignored.
     */
    public static UserManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new UserManager(context);
        return mInstance;
    }

}
