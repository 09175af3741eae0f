/*
 * Runs device-token registration and unregistration against the server as queued background work.
 * Callers put a request type and a token into an Intent and pass it to enqueueWork. onHandleWork
 * reads both extras and hands the token to one of two request methods. On a success code, each
 * method updates the registration flag kept by MPNotificationManager and sends a local broadcast
 * so listeners in the same app can react.
 */
package com.dalbelio.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalbelio.managers.MPNotificationManager;
import com.dalbelio.request.FCMRegisterRequest;
import com.dalbelio.request.FCMUnRegisterRequest;

public class DeviceTokenRegisterService extends JobIntentService {
    public static final String DEVICE_TOKEN_REGISTER_BROADCAST = "DEVICE_TOKEN_REGISTERED";
    public static final String DEVICE_TOKEN_UNREGISTER_BROADCAST = "DEVICE_TOKEN_UNREGISTERED";
    public static final String ARG_TYPE = "REQUEST_TYPE";
    public static final String ARG_TOKEN = "TOKEN";
    public static final String TYPE_REGISTER = "REGISTER";
    public static final String TYPE_UNREGISTER = "UNREGISTER";
    /**
     * JobIntentService expects every enqueue for this service class to use the same job id, so all
     * work here shares this one.
     */
    public static final Integer JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        Log.i("MPLOG", "enqueueWork register device");
        enqueueWork(context, DeviceTokenRegisterService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i("MPLOG", "onHandleWork register device");
        String requestType = intent.getStringExtra(ARG_TYPE);
        String token = intent.getStringExtra(ARG_TOKEN);
        // A missing or unknown type matches neither branch, so the work ends with nothing done.
        if (TYPE_REGISTER.equals(requestType)) {
            registerToServer(token);
        } else if (TYPE_UNREGISTER.equals(requestType)) {
            unregisterToServer(token);
        }
    }



    private boolean registerToServer(String token) {
        // An empty token returns false with no request. A null token does not match here and goes
        // on to the request.
        if ("".equals(token)) {
            return false;
        }

        FCMRegisterRequest request = new FCMRegisterRequest(this, token);
        try {
            FCMRegisterRequest.RequestResponse response = (FCMRegisterRequest.RequestResponse) request.performRequest();
            // The server answers with code "1" on success
            if ("1".equals(response.getCode())) {
                // The flag and token are stored only after code "1". Any other code still returns
                // true with nothing stored.
                MPNotificationManager.setDeviceTokenRegistered(this, true);
                MPNotificationManager.setDeviceToken(this, token);
                Intent intent = new Intent(DEVICE_TOKEN_REGISTER_BROADCAST);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            return true;
        } catch (Exception e) {
            // Any failure in the request, including a cast mismatch, is logged and returns false,
            // leaving the stored flag and token unchanged.
            Log.i("MPLOG", "register device failed: " + e);
            return false;
        }

    }

    private boolean unregisterToServer(String token) {

        // Unlike registration, an empty token counts as done and returns true, with no request and
        // no stored state changed.
        if ("".equals(token)) {
            return true;
        }

        FCMUnRegisterRequest request = new FCMUnRegisterRequest(this, token);
        try {
            FCMUnRegisterRequest.RequestResponse response = (FCMUnRegisterRequest.RequestResponse) request.performRequest();
            // The server answers with code "1" on success
            if ("1".equals(response.getCode())) {
                MPNotificationManager.setDeviceTokenRegistered(this, false);
                Intent intent = new Intent(DEVICE_TOKEN_UNREGISTER_BROADCAST);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // The stored token is cleared whatever the server answered
            MPNotificationManager.setDeviceToken(this, "");
            return true;
        } catch (Exception e) {
            // The exception skips the token clearing above, so the stored token stays until a
            // later unregister succeeds.
            Log.i("MPLOG", "unregister device failed: " + e);
            return false;
        }
    }

}
