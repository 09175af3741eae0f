package com.dalbelio.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalbelio.MPNavigator;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.record.CouponRecords;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.TLHttpRequest;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.GlobalSession;

import java.util.Arrays;

/**
 * The user's coupons: loads the coupon feed, stores its coupons, remembers whether the coupons
 * used here reached the server, and opens the coupons when new ones came in.
 */
public class CouponManager {

    private static final String PREF_COUPON_BADGE = "PREF_COUPON_BADGE";
    private static final String PREF_COUPON_SERVER_SYNCED = "PREF_COUPON_SERVER_SYNCED";

    private static CouponManager mInstance;

    private final Context mContext;
    private final SharedPreferences mPref;

    private CouponManager(Context context) {
        // Only the application context is kept, so the singleton holds on to no activity.
        mContext = context.getApplicationContext();
        mPref = GlobalSession.getPreferences(mContext);
    }

    public static synchronized CouponManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CouponManager(context);
        }
        return mInstance;
    }

    /** Loads the coupon feed off the main thread; the CouponRecords come back to requestable. */
    public void loadCoupon(Requestable requestable, int tag) {
        new TLHttpRequest(mContext) {
            @Override
            protected Object performRequest() throws Exception {
                // The coupon feed is requested as CouponRecords, and the result goes to
                // requestable under tag.
                return sendSignedRequest(feedUrl("coupon"), CouponRecords.class);
            }
        }.runThread(requestable, tag);
    }

    /** Stores the coupons of the feed. */
    public void setCoupons(CouponRecords records) {
        // A null entry array makes Arrays.asList throw here.
        new CouponSession(mContext).saveEntries(Arrays.asList(records.entry));
    }

    /** Keeps the coupon badge count as it is before a new badge feed replaces it. */
    public void saveCurrentCouponBadge() {
        int count = BadgeManager.getInstance(mContext).getComponentBadgeCount("coupon");
        mPref.edit().putInt(PREF_COUPON_BADGE, count).apply();
    }

    /** Records whether the coupons used on this device have reached the server. */
    public void setServerSynced(boolean synced) {
        mPref.edit().putBoolean(PREF_COUPON_SERVER_SYNCED, synced).apply();
    }

    /**
     * On a start from a notification: opens the coupons when the coupon badge count grew past
     * the one saveCurrentCouponBadge kept.
     */
    public void doNewCouponAction(Activity activity) {
        int count = BadgeManager.getInstance(mContext).getComponentBadgeCount("coupon");
        // Without a saved count the comparison is against 0, so any coupon badge counts as new.
        // Example: with 2 saved, a count of 3 opens the coupons and a count of 2 does not.
        if (count > mPref.getInt(PREF_COUPON_BADGE, 0)) {
            Log.i("MPLOG", "new coupons: " + count);
            MPNavigator.getInstance().startActivity(activity, "coupon");
        }
    }
}
