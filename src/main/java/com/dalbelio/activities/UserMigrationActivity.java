/*
 * Shows the migration web page. In launch mode it adds "&launch=1" to the URL and hides the side
 * menu. While resumed, it listens on LocalBroadcastManager for ACTION_LAUNCH, and each broadcast
 * calls launch. launch opens "home" if a sync has succeeded and otherwise runs MigrationRequest in
 * the background. In launch mode, a successful sync calls launch again, which then goes home; a
 * failed sync shows an alert and leaves mSynced false.
 */
package com.dalbelio.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.WebView;

import com.dalbelio.MPNavigator;
import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.DataServerSyncRecord;
import com.dalbelio.request.MigrationRequest;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.web.MPWebViewFragment;

/**
 *
 * Migration web page. This page support 2 different usages.
 *
 * First is usual one ({@link UserMigrationActivity#ARGS_LAUNCH_MODE} = false).
 *
 * Second is before Application is launched to user
 * ({@link UserMigrationActivity#ARGS_LAUNCH_MODE} = true):
 * the side menu is hidden and the app is launched once a
 * {@link UserMigrationActivity#ACTION_LAUNCH} broadcast arrives.
 *
 */
public class UserMigrationActivity
    extends MPActivity
    implements MPWebViewFragment.WebViewActionListener{

    public static final String ARGS_LAUNCH_MODE = "ARGS_LAUNCH_MODE";
    public static final String ACTION_LAUNCH = "migration_action_app_launch";

    private ProgressDialog mDialog;
    private boolean mLaunchMode;

    /**
     * Only onPostExecute changes this flag, setting it to the result of the last sync.
     */
    private boolean mSynced;

    /**
     * Registered in onResume and unregistered in onPause, so ACTION_LAUNCH is handled only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSynced = false;

        setTitle(MPConfiguration.getInstance().bundleDisplayName);

        // Created once and reused for every sync. onDestroy dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.loading));


        mLaunchMode = getIntent().getBooleanExtra(ARGS_LAUNCH_MODE, false);

        String url = getConfiguration().migrationURL;

        if(mLaunchMode) {
            // Appending with "&" assumes migrationURL already carries a query part.
            url += "&launch=1";
        }

        MPWebViewFragment fragment = MPWebViewFragment.newInstance(url);
        fragment.setWebViewActionListener(this);

        setActionBarContentFragment(fragment);

        Log.i("MPLOG", "launch mode: " + url);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("MPLOG", "receive launch");
                launch();
            }
        };

        if(mLaunchMode) {
            hideSideMenu();
        }
    }

    @Override
    public boolean showSideMenu() {
        // Hides the side menu in launch mode.
        return !mLaunchMode;
    }

    /**
     * Home is opened only after a successful sync; otherwise this starts one.
     */
    private void launch()  {
        if(mSynced) {
            MPNavigator.getInstance().startActivity(UserMigrationActivity.this,
                    "home");
            finish();
        } else {
            syncUserData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, new IntentFilter(ACTION_LAUNCH));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        mDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onLogin(String username, boolean isNew) {
        Log.i("MPLOG",
                "on login user migration, registered: " + isNew);
    } // onLogin

    /**
     * The sync succeeds only when the request returns a record with success set. A thrown
     * exception is printed and counts as a failure.
     */
    public void syncUserData() {
        Log.i("MPLOG", "SYNC USER DATA");
        mDialog.show();
        AsyncTask<Void, Void, Boolean> migrationTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                MigrationRequest request = new MigrationRequest();
                DataServerSyncRecord record = null;
                try {
                    record = request.request(UserMigrationActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("MPLOG", "done background");

                return record != null && record.success;
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                super.onPostExecute(synced);
                // Set before launch() so the call goes to the home branch and does not start
                // another sync. A failed sync is shown, and the next ACTION_LAUNCH syncs again.
                mSynced = synced;
                Log.i("MPLOG", "onPostExecute");
                // Outside launch mode, a successful sync only records mSynced, so a later
                // ACTION_LAUNCH goes straight home.
                if(mLaunchMode && mSynced) {
                    launch();
                }
                mDialog.dismiss();
                // The isDestroyed check keeps the alert off a window that is already gone.
                if (!mSynced && !isDestroyed()) {
                    TLUtility.simpleAlert(UserMigrationActivity.this, getConfiguration().bundleDisplayName, R.string.request_failed);
                }
            }
        };
        migrationTask.execute();
    }

    // MPWebViewFragment.WebViewActionListener

    @Override
    public boolean onHandleMoveToPage(WebView webView, String url) {
        // Returning false leaves every URL to the web view's normal handling.
        return false;
    }
}
