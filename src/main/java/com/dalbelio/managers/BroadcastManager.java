package com.dalbelio.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Sends "implicit" broadcasts the way newer Android versions still deliver them: as explicit
 * copies, one to each receiver of this app that is registered for the action.
 */
public class BroadcastManager {

    public static void sendImplicitBroadcast(Context context, Intent intent) {
        // When no receiver is registered for the action, nothing is sent.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Receivers of other apps are skipped, so only this app's receivers get a copy.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            // Each copy keeps the action, data and extras of the original; only the component is
            // added.
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }
}
