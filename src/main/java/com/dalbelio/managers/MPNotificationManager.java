package com.dalbelio.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dalbelio.R;
import com.dalbelio.service.DeviceTokenRegisterService;
import com.dalbelio.utils.GlobalSession;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The user's push notification setting and the state of this device's push token, kept in the
 * app's shared preferences, and the (un)registering of that token with the server.
 */
public class MPNotificationManager {

    private static final String PREF_NOTIFICATION_ON = "PREF_NOTIFICATION_ON";
    private static final String PREF_TOKEN_REGISTERED = "PREF_DEVICE_TOKEN_REGISTERED";
    private static final String PREF_DEVICE_TOKEN = "PREF_DEVICE_TOKEN";

    /** Notifications are on until the user switches them off. */
    public static boolean isNotificationOn(Context context) {
        return GlobalSession.getPreferences(context).getBoolean(PREF_NOTIFICATION_ON, true);
    }

    public static void setNotificationOn(Context context, boolean on) {
        GlobalSession.getPreferences(context).edit().putBoolean(PREF_NOTIFICATION_ON, on).apply();
    }

    public static boolean isDeviceTokenRegistered(Context context) {
        return GlobalSession.getPreferences(context).getBoolean(PREF_TOKEN_REGISTERED, false);
    }

    public static void setDeviceTokenRegistered(Context context, boolean registered) {
        GlobalSession.getPreferences(context).edit().putBoolean(PREF_TOKEN_REGISTERED, registered).apply();
    }

    /** The stored push token, "" when there is none. */
    public static String getDeviceToken(Context context) {
        return GlobalSession.getPreferences(context).getString(PREF_DEVICE_TOKEN, "");
    }

    public static void setDeviceToken(Context context, String token) {
        GlobalSession.getPreferences(context).edit().putString(PREF_DEVICE_TOKEN, token).apply();
    }

    /**
     * Registers this device's push token with the server (fetching the token first when none is
     * stored), or unregisters the stored one.
     */
    public static void registerDeviceToken(Context context, boolean register) {
        // The application context is used because the asynchronous token lookup may hold it after
        // the caller's screen is gone.
        final Context appContext = context.getApplicationContext();
        String token = getDeviceToken(appContext);
        // An empty stored token means none has been stored yet, so one is fetched from Firebase
        // first.
        if (register && "".equals(token)) {
            // Only a successful lookup queues the registering. When the lookup fails, nothing is
            // queued.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(result -> enqueue(appContext, true, result.getToken()));
        } else {
            // Unregistering sends whatever token is stored, without fetching one.
            enqueue(appContext, register, token);
        }
    }

    /** Queues the (un)registering of token with DeviceTokenRegisterService. */
    public static void enqueue(Context context, boolean register, String token) {
        Log.i("MPLOG", (register ? "register" : "unregister") + " device token");
        // The work intent carries only the type and token extras.
        Intent work = new Intent();
        work.putExtra(DeviceTokenRegisterService.ARG_TYPE,
                register ? DeviceTokenRegisterService.TYPE_REGISTER : DeviceTokenRegisterService.TYPE_UNREGISTER);
        work.putExtra(DeviceTokenRegisterService.ARG_TOKEN, token);
        DeviceTokenRegisterService.enqueueWork(context, work);
    }

    /** Creates the channel the app's notifications are posted to (Android 8 and later). */
    public static void initNotificationChannel(Context context) {
        // Notification channels exist from Android 8 (API 26) on; earlier versions post
        // notifications without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Creating a channel with an id that already exists adds no second channel, so this can
        // run at every start.
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.notification_channel_id),
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
