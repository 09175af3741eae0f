/*
 * Drives app startup through chained asynchronous requests whose results come back through setData
 * or setException, keyed by the TAG constants. A null appId leads to a single issue request whose
 * contents become a ShowcaseActivity intent. Otherwise the issue-with-feed result starts whoami
 * and splash loading, and the whoami result starts the badge feed and, for a logged-in user, the
 * coupon feed and syncs. mCountDown is sized to the number of those later callbacks, and
 * onReadyToLaunch fires once each of them has counted down, whether it succeeded or failed.
 */
package com.dalbelio.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbelio.MPApplication;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.ShowcaseActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.coupon.CouponManager;
import com.dalbelio.record.CouponRecords;
import com.dalbelio.record.IssueRecords;
import com.dalbelio.request.CouponSyncRequest;
import com.dalbelio.request.IssueRequest;
import com.dalbelio.request.IssueWithFeedRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.SplashImageRequest;
import com.dalbelio.request.StampSyncRequest;
import com.dalbelio.request.WhoamiRequest;
import com.dalbelio.utils.GlobalSession;
import com.dalbelio.utils.StampManager;

import java.util.concurrent.CountDownLatch;

public class BootupManager implements Requestable {

    public BootupListener getListener() {
        return mListener;
    }

    public void setListener(BootupListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks to the starting screen; onReadyToLaunch is called from an AsyncTask pool thread
     * rather than the main thread.
     */
    public interface BootupListener {
        public void onReadyToShowcase(Intent intent);
        public void onSplashReady(Bitmap bitmap);
        public void onFailToLoadConfiguration();
        public void onWhoamiFinish(boolean isLoggedIn);
        public void onReadyToLaunch();
    }

    private BootupListener mListener;
    private Context mContext;
    private MPConfiguration configuration;

    private static final int TAG_ISSUE_MOVE_SHOWCASE = 0;
    private static final int TAG_ISSUE_LAUNCH_APP = 1;
    private static final int TAG_SPLASH_IMAGE = 2;
    private static final int TAG_BADGE_FEED = 3;
    private static final int TAG_WHO_AM_I = 4;
    private static final int TAG_COUPON_FEED = 5;
    private static final int TAG_COUPON_SYNC = 6;
    private static final int TAG_STAMP_SYNC = 7;

    /**
     * Created in monitorReady once whoami returns; the badge feed, coupon feed, coupon sync and
     * stamp sync callbacks each call countDown on it, so it must exist before those requests
     * start.
     */
    private CountDownLatch mCountDown;

    public BootupManager(Context context) {
        mContext = context;
        configuration = MPConfiguration.getInstance();
    }

    /**
     * A null appId sends the issue result to the showcase path; any other value loads
     * configuration and continues to the launch path.
     */
    public void boot(String appId, String appSecret, MPApplication application) {

        if (appId == null) {
            new IssueRequest(mContext).runThread(this, TAG_ISSUE_MOVE_SHOWCASE);
        } else {
            new IssueWithFeedRequest(mContext, appId, appSecret, application).runThread(this, TAG_ISSUE_LAUNCH_APP);
        }
    }

    /**
     * Waits on a pool thread so the caller is not blocked; an interruption is swallowed and still
     * falls through to onReadyToLaunch, so the listener is told either way.
     */
    private void monitorReady(int count) {
        mCountDown = new CountDownLatch(count);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mCountDown.await();
                } catch (InterruptedException e) {
                }
                mListener.onReadyToLaunch();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Set during whoami handling for a logged-in user and read when the coupon feed returns, to
     * decide which syncs follow it.
     */
    private boolean doCouponSync;
    private boolean doStampSync;

    @Override
    public void setData(int tag, Object data) {
        Log.i("MPLOG", "onSetData: " + tag);
        switch (tag) {
            case TAG_ISSUE_MOVE_SHOWCASE:
                IssueRecords records = (IssueRecords)data;
                Intent intent = new Intent(mContext, ShowcaseActivity.class);
                intent.putExtra("message", records.message);
                intent.putExtra("title", records.title);
                intent.putExtra("cancel_button", records.cancel_button);
                intent.putExtra("ok_button", records.ok_button);
                intent.putExtra("link", records.link);
                // A sticky issue (sticky true) leaves the saved issue number unchanged; null
                // counts as not sticky.
                if(records.sticky == null || records.sticky == false) {
                    GlobalSession.saveIssueNumber(mContext, records.issue_no);
                }
                mListener.onReadyToShowcase(intent);
                break;

            case TAG_ISSUE_LAUNCH_APP:
                // Whoami and the splash download run side by side; a null or empty splash480
                // reports no splash at once, so the caller does not wait for one.
                if (configuration.isLoaded) {
                    new WhoamiRequest(mContext).runThread(this, TAG_WHO_AM_I);
                    if (configuration.splash480 != null && !("".equals(configuration.splash480))) {
                        new SplashImageRequest(mContext, configuration.splash480).runThread(this, TAG_SPLASH_IMAGE);
                    } else {
                        mListener.onSplashReady(null);
                    }
                } else {
                    mListener.onFailToLoadConfiguration();
                }
                break;

            // Reached on success and also after a whoami failure, since setException forwards
            // here; login state is read from stored preferences, not from data.
            case TAG_WHO_AM_I:
                boolean isLoggedIn = UserManager.getInstance(mContext).isUserLoggedIn();
                if (isLoggedIn) {
                    // badge feed, coupon feed, coupon sync and (if needed) stamp sync
                    int count = 4;
                    if (StampManager.isServerSynced(mContext))
                        count = 3;
                    else
                        doStampSync = true;
                    doCouponSync = true;
                    // The latch is created before either feed is started because their callbacks
                    // count it down.
                    monitorReady(count);

                    CouponManager.getInstance(mContext).loadCoupon(this, TAG_COUPON_FEED);
                } else {
                    monitorReady(1);
                }
                Log.d("MPLOG", "try badge feed");
                // The badge feed is loaded for every user, matching the one count that every path
                // includes.
                BadgeManager.getInstance(mContext).loadBadgeInfo(this, TAG_BADGE_FEED);
                mListener.onWhoamiFinish(UserManager.getInstance(mContext).isUserLoggedIn());
                break;

            case TAG_SPLASH_IMAGE:
                Bitmap bitmap = (Bitmap)data;
                mListener.onSplashReady(bitmap);
                break;

            case TAG_BADGE_FEED:
                mCountDown.countDown();

                String feed = (String)data;
                // The current coupon badge is stored before the feed replaces the badge info.
                CouponManager.getInstance(mContext).saveCurrentCouponBadge();
                // set new badge
                BadgeManager.getInstance(mContext).setBadgeInfoFromResponse(feed);
                break;

            case TAG_COUPON_FEED:
                mCountDown.countDown();
                CouponManager.getInstance(mContext).setCoupons((CouponRecords)data);
                // The syncs start only after the coupon feed is stored, and each counts down once
                // when it returns.
                if (doCouponSync)
                    new CouponSyncRequest(mContext).runThread(this, TAG_COUPON_SYNC);
                if (doStampSync)
                    new StampSyncRequest(mContext).runThread(this, TAG_STAMP_SYNC);
                break;

            case TAG_COUPON_SYNC:
                mCountDown.countDown();
                break;

            case TAG_STAMP_SYNC:
                mCountDown.countDown();
                break;

            default:
                break;
        }
    }

    /**
     * A failed request ends the boot as a failed configuration, gives no splash, or still counts,
     * so the launch is never held back by it.
     */
    @Override
    public void setException(int tag, Exception e) {
        switch (tag) {
            case TAG_ISSUE_MOVE_SHOWCASE:
            case TAG_ISSUE_LAUNCH_APP:
                mListener.onFailToLoadConfiguration();
                break;

            case TAG_SPLASH_IMAGE:
                mListener.onSplashReady(null);
                break;

            case TAG_WHO_AM_I:
                // A whoami failure continues the boot as a success would; setData reads the stored
                // token, so a user who already had one still counts as logged in.
                setData(tag, null);
                break;

            case TAG_COUPON_FEED:
                // the syncs that the feed would have started are counted too
                if (doCouponSync)
                    mCountDown.countDown();
                if (doStampSync)
                    mCountDown.countDown();
                mCountDown.countDown();
                break;

            default:
                // Badge feed, coupon sync and stamp sync failures land here and count once, just
                // as their successes do.
                mCountDown.countDown();
                break;
        }
    }
}
