package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.dalbelio.configuration.MPConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app: holds the process-wide state the screens share (configuration, navigator, whether the
 * start came from a notification, the last scanned QR code URL).
 */
public class MPApplication extends Application {

    /** Set by MainActivity when it was started from a notification. */
    public final AtomicBoolean fromNotification = new AtomicBoolean(false);

    /** Message of a coupon push the app holds until it has been shown once. */
    public String couponPushPayload;

    /**
     * Set by setFromRoot.
     */
    private boolean mFromRoot;
    /**
     * Held in memory only, so it is lost when the process ends. Null until a code has been set.
     */
    private String mRecentQRCodeURL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logger drops every line until an adapter is added. It is added once, here, for the whole
        // process.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public MPConfiguration getConfiguration() {
        return MPConfiguration.getInstance(this);
    }

    public MPNavigator getNavigator() {
        return MPNavigator.getInstance();
    }

    /** Marks that the screens were opened from the root launcher. */
    public void setFromRoot(boolean fromRoot) {
        mFromRoot = fromRoot;
    }

    public String getRecentQRCodeURL() {
        return mRecentQRCodeURL;
    }

    public void setRecentQRCodeURL(String url) {
        mRecentQRCodeURL = url;
    }

    /** Shows the held coupon push message in a dialog over the activity, once. */
    public void showCouponPushPayload(Activity activity) {
        // The message is cleared only after the activity check. A finishing activity leaves it for
        // the next one, and clearing it before the dialog keeps it from showing twice.
        String message = couponPushPayload;
        if (message == null || activity.isFinishing()) {
            return;
        }
        couponPushPayload = null;
        new AlertDialog.Builder(activity)
                .setTitle(getConfiguration().getBundleDisplayName(activity))
                .setMessage(message)
                .setPositiveButton(R.string.dialog_confirm, null)
                .show();
    }
}
