/*
 * Shows the profile page in a web fragment, with the user's token appended as mobile_token. On
 * resume, it reloads the page when UserManager reports the user as modified. On pause, it brings
 * device-token registration in line with the user's notification setting.
 */
package com.dalbelio.activities;

import android.os.Bundle;
import android.util.Log;

import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.MPNotificationManager;
import com.dalbelio.managers.UserManager;
import com.dalbelio.web.MPWebViewFragment;

public class ProfileActivity extends MPActivity {

    private MPConfiguration mConfiguration;

    private MPWebViewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfiguration = getConfiguration();

        setTitle(mConfiguration.bundleDisplayName);

        // Appending with "&" assumes profileURL already carries a query part.
        mFragment = MPWebViewFragment.newInstance(
                mConfiguration.profileURL + "&mobile_token=" + UserManager.getInstance(this).getToken());

        setActionBarContentFragment(mFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The modified flag is shared through the UserManager singleton. It is cleared after the
        // reload, so each change triggers one reload.
        if(UserManager.getInstance(this).modified) {
            Log.i("MPLOG", "migraiton");
            String url = mConfiguration.profileURL + "&mobile_token=" + UserManager.getInstance(this).getToken();
            mFragment.setUrl(url);
            UserManager.getInstance(ProfileActivity.this).modified = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * Toggle device token registering according
         * to user's notification setting.
         */
        // Check user setting.
        if(MPNotificationManager.isNotificationOn(this)
                && (!MPNotificationManager.isDeviceTokenRegistered(this)
                || "".equals(MPNotificationManager.getDeviceToken(this)))) {
            // Notifications on with no registered or an empty stored token calls
            // registerDeviceToken with true. Notifications off with a non-empty stored token calls
            // it with false. Any other combination does nothing.
            MPNotificationManager.registerDeviceToken(this, true);
        } else if (!MPNotificationManager.isNotificationOn(this)
                && !"".equals(MPNotificationManager.getDeviceToken(this))){
            MPNotificationManager.registerDeviceToken(this, false);
        }

    }
} // class ProfileActivity
