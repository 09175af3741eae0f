package com.dalbelio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbelio.R;
import com.dalbelio.managers.MPNotificationManager;

/**
 * Receives the register_device_action broadcast (MainActivity, once it has a push token) and
 * hands the token in ARG_DEVICE_TOKEN to DeviceTokenRegisterService for registering.
 */
public class DeviceTokenRegisterReceiver extends BroadcastReceiver {

    public static final String ARG_DEVICE_TOKEN = "ARG_DEVICE_TOKEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; the expected action string comes from resources and must
        // match the sender's.
        if (!context.getString(R.string.register_device_action).equals(intent.getAction())) {
            return;
        }
        // The token is null when the sender left the extra out; it is passed on as is.
        MPNotificationManager.enqueue(context, true, intent.getStringExtra(ARG_DEVICE_TOKEN));
    }
}
