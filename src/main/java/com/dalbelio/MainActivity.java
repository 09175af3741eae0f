/*
 * Acts as the launcher screen and hands off to the right first screen once boot work is done.
 * onCreate reads the app id and secret from the launching intent, sets up the notification channel
 * and Firebase, and asks BootupManager to boot. BootupManager answers through the BootupListener
 * callbacks. onSplashReady sets mSplashReady. onReadyToLaunch polls that flag once a second, then
 * calls launch, which either runs a background migration first or goes straight to launchInner.
 * launchInner checks that a network is available before starting the "home" or "splash" screen and
 * finishing this activity.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.BootupManager;
import com.dalbelio.managers.BroadcastManager;
import com.dalbelio.managers.MPNotificationManager;
import com.dalbelio.managers.UserManager;
import com.dalbelio.request.MigrationRequest;
import com.dalbelio.service.DeviceTokenRegisterReceiver;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.StampManager;
import com.dalbelio.views.SplashView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity implements BootupManager.BootupListener {

    public static final String TAG = "MISTERPARK";

    /**
     * Intent extra keys read in onCreate. Outside showcase mode, a missing app id is replaced by
     * R.string.app_id, while a missing secret stays null and is passed to boot as is.
     */
    public static final String EXTRA_APP_ID = "MainActivity.extra_app_id";
    public static final String EXTRA_APP_SECRET = "MainActivity.extra_app_secret";
    public static final String BUNDLE_PUSH_MSG_ID = "MainActivity.bundle_push_msg_id";

    /**
     * Starts false and is set to true by onSplashReady: at once when there is no image, 2000 ms
     * later when one is shown. The polling runnable posted in onReadyToLaunch will not launch
     * until it is true.
     */
    private boolean mSplashReady;

    private SplashView splashView;

    private Intent paramIntent;

    private MPConfiguration configuration;
    private Resources resource;

    /**
     * Read from R.bool.showcase. When true, the app id is not defaulted and no Firebase user
     * property or topic subscription is made.
     */
    private boolean isShowcase;
    private String appId, appSecret;

    /**
     * Shown only while the migration sync runs. It is dismissed in onPostExecute and again in
     * onDestroy, so it does not outlive the activity's window.
     */
    private ProgressDialog mDialog;

    private MPApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before boot starts, because onReadyToLaunch posts its polling runnable on this
        // handler. The field itself is declared further down.
        mLaunchHandler = new Handler();

        application = (MPApplication) getApplication();
        configuration = MPConfiguration.getInstance();
        paramIntent = getIntent();
        resource = getResources();

        mSplashReady = false;
        isShowcase = resource.getBoolean(R.bool.showcase);
        appId = paramIntent.getStringExtra(EXTRA_APP_ID);
        appSecret = paramIntent.getStringExtra(EXTRA_APP_SECRET);

        boolean isNotification = paramIntent.getBooleanExtra("notification", false);
        // Records whether the launch came from a notification. HomeWebActivity reads this flag in
        // onResume to run the new-coupon action, then clears it.
        application.fromNotification.set(isNotification);

        MPNotificationManager.initNotificationChannel(this);

        if (!isShowcase && appId == null) {
            appId = getString(R.string.app_id);
        }

        Logger.d("IS SHOWCASE? " + isShowcase + ", appid: " + appId);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);

        splashView = (SplashView) findViewById(R.id.splash);

        // Each app id is its own Firebase topic, so pushes sent to that topic reach this install.
        if (!isShowcase) {
            FirebaseAnalytics.getInstance(this).setUserProperty("app_id", appId);
            FirebaseMessaging.getInstance().subscribeToTopic(appId);
        }

        // The token is fetched and broadcast only when none is registered yet and notifications
        // are turned on. A receiver for R.string.register_device_action does the server
        // registration.
        if (!MPNotificationManager.isDeviceTokenRegistered(MainActivity.this)
                && MPNotificationManager.isNotificationOn(MainActivity.this)) {
            Log.i("MPLOG", "try register firebase token");

            // Only when user has already agreed to allow push notification.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {
                        String deviceToken = instanceIdResult.getToken();

                        Log.i("MPLOG", "got token from main: " + deviceToken);

                        // The token is stored locally before the broadcast, so the registration
                        // check above sees it on later launches.
                        MPNotificationManager.setDeviceToken(MainActivity.this, deviceToken);

                        // Broadcast implicit broadcast: actually register device token.
                        Intent registerIntent = new Intent(getString(R.string.register_device_action));
                        registerIntent.putExtra(DeviceTokenRegisterReceiver.ARG_DEVICE_TOKEN, deviceToken);
                        BroadcastManager.sendImplicitBroadcast(MainActivity.this, registerIntent);
                    });
        }

        // Fetches the instance id a second time, whatever the registration check above decided,
        // and only logs the token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String firebaseToken = instanceIdResult.getToken();
                    Log.i("MPLOG", "my device token: " + firebaseToken);
                });

        BootupManager bootupManager = new BootupManager(getApplicationContext());
        // The listener is set before boot so that every BootupListener callback reaches this
        // activity.
        bootupManager.setListener(this);
        bootupManager.boot(appId, appSecret, application);

    }

    /**
     * Runs just before the next screen starts. If the configured componentsOrder has no "coupon"
     * entry, stored coupon entries are overwritten with an empty list. Badge info is then
     * refreshed for the configured components.
     */
    private void beforeLaunch() {
        boolean hasCoupon = Arrays.asList(configuration.componentsOrder).contains("coupon");
        if (!hasCoupon) {
            // If component don't contains coupon component, clear coupon data.
            new CouponSession(this).saveEntries(new ArrayList<>());
        }
        BadgeManager.getInstance(getApplicationContext())
                .refreshComponentBadgeInfo(configuration.componentsOrder);
    } // beforeLaunch()

    @Override
    public void onSplashReady(Bitmap bitmap) {
        Logger.d("Splash ready");
        if (bitmap != null) {
            try {
                splashView.setSplashImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                splashView.setSplashImageBitmap(null);
                bitmap.recycle();
            }
            new Handler().postDelayed(() ->
                    mSplashReady = true, 2000);
        } else {
            mSplashReady = true;
        }
    } // onSplashReady

    private Handler mLaunchHandler;

    @Override
    public void onReadyToLaunch() {
        Log.i("MPLOG", "READY TO LAUNCH");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                });
                if(mSplashReady){
                    launch();
                } else {
                    mLaunchHandler.postDelayed(this, 1000);
                }
            }
        };
        mLaunchHandler.post(runnable);
    } // onReadyToLaunch()

    @Override
    public void onWhoamiFinish(boolean success) {
    }

    @Override
    public void onReadyToShowcase(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.gd_grow_from_bottom, R.anim.gd_grow_from_bottom);
        finish();
    } // onReadyToShowcase()

    @Override
    public void onFailToLoadConfiguration() {
        Logger.d("Fail to load configuration");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setMessage(R.string.exception_connection_unavailable);
        alertDialog.setPositiveButton(R.string.dialog_confirm, (dialogInterface, i) -> {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    } // onFailToLoadConfiguration()


    /**
     * Shows a non-cancelable progress dialog, then runs MigrationRequest(true) on a background
     * thread. Any exception is printed and swallowed, so onPostExecute always dismisses the dialog
     * and continues with launchInner, whether or not the migration succeeded.
     */
    private void syncUserData() {
        Logger.d("TRY SYNC DATA ON MAIN");
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.loading));

        AsyncTask<Void, Void, Void> migrationTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MigrationRequest request = new MigrationRequest(true);
                try {
                    request.request(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d("DONE BACKGROUND SYNC");

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.d("on post background sync");
                mDialog.dismiss();
                launchInner();
            }
        };
        mDialog.show();
        migrationTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shared last step of both launch paths. It prepares coupon and badge data and marks the
     * application as coming from root.
     */
    private void launchInner() {
        Logger.d("Go launch");
        beforeLaunch();
        application.setFromRoot(true);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A network type the device doesn't support is reported as null.
        if ((wifiNetworkStatus == null || !wifiNetworkStatus.isAvailable())
                && (mobileNetworkStatus == null || !mobileNetworkStatus.isAvailable())) {
            // No internet connection
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle(configuration.getBundleDisplayName(this));
            alert.setMessage(getString(R.string.exception_connection_unavailable));
            alert.setPositiveButton(getString(R.string.dialog_confirm), (dialogInterface, id) -> {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });

            AlertDialog dialog = alert.create();
            dialog.show();
        } else {
            // A logged-in user goes to "home" and anyone else to "splash". This activity finishes
            // in both cases.
            if (UserManager.getInstance(this).isUserLoggedIn()) {
                application.getNavigator().startActivity(this, "home", null);
            } else {
                application.getNavigator().startActivity(this, "splash", null);

            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * StampManager.migrate decides whether a sync is needed. If it is, syncUserData reaches
     * launchInner after the background request; otherwise launchInner runs directly. Either way,
     * launchInner runs exactly once per launch call.
     */
    private void launch() {

        // If certian conditions meet (app migration),
        // app try to migrate.
        boolean doSync = StampManager.migrate(this);

        if (doSync) {
            syncUserData();
        } else {
            launchInner();
        }
    }

} // class MainActivity
