package com.dalbelio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalbelio.R;

/**
 * Receives the register_device_action broadcast (MainActivity, once it has a push token) and
 * hands the token in ARG_DEVICE_TOKEN to DeviceTokenRegisterService for registering.
 */
public class DeviceTokenRegisterReceiver extends BroadcastReceiver {

    public static final String ARG_DEVICE_TOKEN = "ARG_DEVICE_TOKEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!context.getString(R.string.register_device_action).equals(intent.getAction())) {
            return;
        }
        Log.i("MPLOG", "register device broadcast");
        Intent work = new Intent();
        work.putExtra(DeviceTokenRegisterService.ARG_TYPE, DeviceTokenRegisterService.TYPE_REGISTER);
        work.putExtra(DeviceTokenRegisterService.ARG_TOKEN, intent.getStringExtra(ARG_DEVICE_TOKEN));
        DeviceTokenRegisterService.enqueueWork(context, work);
    }
}
