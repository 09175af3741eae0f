package com.dalbelio.managers;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.MPNavigator;
import com.dalbelio.R;

/**
 * Switch to the developer screen: in a development build (bool development_build) the first
 * screen that asks opens the route named by development_route, once per run. In other builds
 * the screen stays as it is.
 */
public class DevelopmentManager {

    /**
     * This flag is static, so it lasts until the process ends and no later screen moves again in
     * the same run.
     */
    private static boolean mMoved;

    public static void moveToDevActivity(Activity activity) {
        // The build is checked before mMoved is set, so a non-development build never sets the
        // flag.
        if (mMoved || !activity.getResources().getBoolean(R.bool.development_build)) {
            return;
        }
        mMoved = true;
        String route = activity.getString(R.string.development_route);
        Log.i("MPLOG", "development build, move to: " + route);
        MPNavigator.getInstance().startActivity(activity, route);
    }
}
