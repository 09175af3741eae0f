package com.dalbelio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalbelio.MPApplication;
import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.component.QRCodeCaptureActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.coupon.CouponManager;
import com.dalbelio.managers.DevelopmentManager;
import com.dalbelio.managers.TakeoutActionManager;
import com.dalbelio.managers.UserManager;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.web.MPWebViewFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.orhanobut.logger.Logger;

/**
 * 홈 웹 액티비티.
 */
public class HomeWebActivity
        extends MPActivity
        implements MPWebViewFragment.WebViewActionListener {

    /**
     * Bundle key that preserves mIsQrreaderRequest across recreation.
     */
    private static final String STATE_QRREADER_REQUEST = "STATE_QRREADER_REQUEST";
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Holds the tel URI between onHandleMoveToPage and onRequestPermissionsResult, so the number
     * can be dialled once permission arrives.
     */
    private String mTelIntentAction;
    private boolean mIsQrreaderRequest;
    private MPConfiguration configuration;

    /**
     * Set by the first back press and reset by a delayed runnable 3000 ms later.
     */
    private boolean mBackPressedToExitOnce;
    private Toast mFinishToast = null;

    private CustomTabsClient mCustomTabsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the scan flag, since this activity may be recreated while the scanner is in
        // front.
        if (savedInstanceState != null) {
            mIsQrreaderRequest = savedInstanceState.getBoolean(STATE_QRREADER_REQUEST, false);
        }

        configuration = getConfiguration();
        setTitle(configuration.bundleDisplayName);

        MPWebViewFragment fragment = MPWebViewFragment.newInstance(
                configuration.homeURL);
        fragment.setWebViewActionListener(this);

        setActionBarContentFragment(fragment);
        DevelopmentManager.moveToDevActivity(this);
    } // onCreate()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_QRREADER_REQUEST, mIsQrreaderRequest);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MPApplication app = (MPApplication) getApplication();
        // Consumes the flag MainActivity set from the launching intent. The coupon action runs
        // once, and the flag is cleared so later resumes don't repeat it.
        if(app.fromNotification.get()) {
            CouponManager manager = CouponManager.getInstance(getApplicationContext());
            manager.doNewCouponAction(this);
            app.fromNotification.set(false);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check QRCode start is from qrreader view.
        if (mIsQrreaderRequest) {
            if (resultCode != Activity.RESULT_CANCELED) {
                IntentResult scanResults = IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, intent);
                mIsQrreaderRequest = false;
                String url = scanResults.getContents();
                Intent intentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intentURL.putExtra("url", url);
                Logger.d("loadded qrcode url: " + url);
                startActivity(intentURL);
            }
        } else {
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                IntentResult scanResults = IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, intent);
                String url = scanResults.getContents();
                MPApplication app = (MPApplication) getApplication();
                app.setRecentQRCodeURL(url);
                moveToWebpage(url);
            }
        }
    } // onActivityResult

    /**
     * Opens WebActivity with the URL and the current user's number as extras.
     */
    private void moveToWebpage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("usernumber", UserManager.getInstance(this).getUserNumber());
        startActivity(intent);
    }

    /**
     * A null URI is ignored. ACTION_CALL needs the call permission, and a SecurityException is
     * printed and swallowed, so the page stays as it was.
     */
    private void handleCallPhone(String uri) {
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (final SecurityException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored tel URI is dialled only after the call permission is granted.
        if(requestCode == PermissionUtil.REQUEST_TEL
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission GRANTED. Now we can dial a phone number.
            handleCallPhone(mTelIntentAction);
        }
    }

    /**
     * MPWebViewFragment.WebViewActionListener
     */

    @Override
    public boolean onHandleMoveToPage(WebView webView, String url) {
        // Handle Web URL action here.
        if (url.equals("qrcode://web")) {
            // Clears the qrreader flag so the coming scan result takes the WebActivity path. Every
            // branch that matches a scheme returns true to mark the URL as handled; anything else
            // returns false.
            mIsQrreaderRequest = false;
            MPApplication application = (MPApplication) getApplication();
            String savedUrl = application.getRecentQRCodeURL();
            // A saved value is reused only when it begins with "http"; otherwise a new scan
            // starts.
            if (savedUrl != null && savedUrl.startsWith("http")) {
                moveToWebpage(savedUrl);
                return true;
            }
            // The scan result comes back through onActivityResult with
            // IntentIntegrator.REQUEST_CODE.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.setCaptureActivity(QRCodeCaptureActivity.class);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
            return true;
        } else if (url.startsWith("qrreader://")) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            // Set before the scan starts, so the result is routed to the ACTION_VIEW branch.
            mIsQrreaderRequest = true;
            scanIntegrator.setCaptureActivity(QRCodeCaptureActivity.class);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
            return true;
        } else if (url.startsWith("inweb://")) {
            // Moving to another web page. Same with direct url user input.
            String segement = url.substring(8, url.length());
            String relatedUrl = TakeoutActionManager.getUserRelatedURL(this, segement);
            moveToWebpage(relatedUrl);
            return true;
        } else if (url.startsWith("tel")) {
            // Dial a phone number
            // We need clear slash(//) before dialing.
            mTelIntentAction = url.replace("//", "");
            if(PermissionUtil.hasTelPermission(this)) {
                handleCallPhone(mTelIntentAction);
            }
            return true;
        } else {
            return false;
        }
    } // onHandleMoveToPage

    @Override
    public void onMenuAction() {
        onMenuButtonClicked();
    }

    @Override
    public void onBackPressed() {
        // Back counts toward exiting only when closeSideBar() returns false. The first press shows
        // a toast and arms the flag, and a second press within 3000 ms finishes the activity.
        if (closeSideBar() == false) {
            if (mBackPressedToExitOnce) {
                finish();
            } else {
                mBackPressedToExitOnce = true;
                mFinishToast = Toast.makeText(this, R.string.press_back_more_to_exit,
                        Toast.LENGTH_SHORT);
                mFinishToast.show();
                // Reset boolean to exit again
                new Handler().postDelayed(() -> mBackPressedToExitOnce = false, 3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the exit toast so it doesn't stay on screen after the activity leaves the
        // foreground.
        if(mFinishToast != null) {
            mFinishToast.cancel();
        }
    }
} // class HomeWebActivity
