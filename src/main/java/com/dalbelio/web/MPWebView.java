/*
 * WebView subclass that sets up JavaScript, DOM storage, databases and zoom when it is built, adds
 * language and version headers to every one-argument loadUrl, and registers a JsInterface object
 * that pages reach as "App". Pages use the bridge to switch notifications, read the language,
 * Android version and user token, report a login, and ask for navigation. Bridge calls arrive off
 * the main thread, so work that touches the view is posted back to it. moveToPage sends addresses
 * starting with "http" to WebActivity and everything else to handleRoute, which deals with a fixed
 * set of routes itself and otherwise lets the listener claim the route before parsing it into
 * component, category and item screens for MPNavigator.
 */
package com.dalbelio.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalbelio.MPNavigator;
import com.dalbelio.MainActivity;
import com.dalbelio.R;
import com.dalbelio.activities.WebActivity;
import com.dalbelio.managers.MPNotificationManager;
import com.dalbelio.managers.UserManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Manipulation point to information loaded within the web. Create instance like a normal
 * webview preferably as a Fragment
 */
public class MPWebView extends WebView {

    private static final String TAG = "MPLOG";
    /**
     * Read once in init from the default locale, so a later locale change is not seen by this
     * view; it is sent as the x-app-language header and returned by getLanguage.
     */
    private String mLanguageCode;

    // pass inner webview events to the parent.
    // it has two roles: 1) being proxy of events; 2) route the native app get a chance to intervene
    // webview URL loading. that is for native code to handle url route, like login.
    public interface MPWebViewListener {
        void onMenuClicked();

        // if false, inner web view fragment will still have chance to handle it, otherwise return
        // true to notify that the native code has handled the url loading.
        boolean onMoveToPage(String url);
        /**
         * Called on the main thread after UserManager has recorded the login; isNewUser is false
         * when the page used the one-argument login.
         */
        void onLogin(String username, boolean isNewUser);
    }

    /**
     * Null until setListener is called; every use checks for null, so the routes that need it are
     * just skipped without one.
     */
    private MPWebViewListener mListener;

    public MPWebViewListener getListener() {
        return mListener;
    }

    public void setListener(MPWebViewListener listener) {
        this.mListener = listener;
    }

    // use java script interface to interact with web. Also provide value contract to web
    // such as device language
    public class JsInterface {

        @JavascriptInterface
        public void set(String key, String value) {
            Log.i(TAG, "set key: " + key + ", value: " + value);
        }

        @JavascriptInterface
        public void get(String key) {

        }

        @JavascriptInterface
        public String getLanguage() {
            // Returns the language captured in init, for example "en" for an English default
            // locale.
            return mLanguageCode;
        }

        @JavascriptInterface
        public void setPushNotificationOn() {
            // The flag is stored through MPNotificationManager, and isPushNotificatoinOn reads it
            // back.
            MPNotificationManager.setNotificationOn(getContext(), true);
        }

        @JavascriptInterface
        public void setPushNotificationOff() {
            MPNotificationManager.setNotificationOn(getContext(), false);
        }

        @JavascriptInterface
        public boolean isPushNotificatoinOn() {
            return MPNotificationManager.isNotificationOn(getContext());
        }

        @JavascriptInterface
        public int getAndroidVersion() {
            return Build.VERSION.SDK_INT;
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(MPWebView.this.getContext(), message, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "show toast: " + message);
        }

        @JavascriptInterface
        public void login(final String userId, final boolean isNew) {
            // The user is recorded first, on the bridge thread; the listener callback and the
            // page's window.login_success() are then posted to the main thread, where WebView
            // calls have to run.
            Log.i(TAG, "APP.LOGIN, registered: " + isNew);

            UserManager.getInstance(getContext()).login(userId);

            Log.i(TAG, "login_success");

           post( () -> {
               if (mListener != null) {
                   mListener.onLogin(userId, isNew);
               }
               try {
                   // Goes through this class's loadUrl override, so the javascript: call also
                   // carries the added headers; any failure is only logged, after the listener has
                   // already been told.
                   loadUrl("javascript:window.login_success();");
               } catch (Exception e) {
                   Log.i(TAG, "except: " + e.getMessage());
               }
           });
        }

        @JavascriptInterface
        public void login(final String userId) {
            // For pages that don't say whether the user is new; the user is treated as existing.
            login(userId, false);
        }

        @JavascriptInterface
        public void userUpdated() {
            // Only raises the modified flag on UserManager; nothing else happens here.
            UserManager.getInstance(getContext()).modified = true;
        }

        @JavascriptInterface
        public void moveToPage(String url) {
            // Delegates to the outer moveToPage, which posts its work to the main thread.
            MPWebView.this.moveToPage(url);
        }

        @JavascriptInterface
        public String getUserToken() {
            // Returns an empty string, not null, when no user is logged in or the current page's
            // host differs from the base URL's host.
            String token = "";
            if (UserManager.getInstance(getContext()).isUserLoggedIn() && isAppPage()) {
                token = UserManager.getInstance(getContext()).getToken();
            }
            return token;
        }

        @JavascriptInterface
        public String getDeviceType() {
            return "android";
        }
    }

    public MPWebView(Context context) {
        super(context);

        // All three constructors go through init, so inflated views and views built in code get
        // the same settings and bridge.
        init();
    }

    public MPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mLanguageCode = Locale.getDefault().getLanguage();

        final WebSettings webSettings = getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);

        // setSafeBrowsingEnabled exists only from API 26, hence the check for anything above N_MR1
        // (API 25).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        // keep the web databases in the app's "databases" folder
        webSettings.setDatabasePath(new File(getContext().getFilesDir(), "databases").toString());

        // register java script interface
        addJavascriptInterface(new JsInterface(), "App");
    }

    /**
     * Adds x-app-language, x-mp-version "2" and, when the showcase boolean resource is true,
     * x-is-showcase "1"; callers of the two-argument form pass their own headers and get none of
     * these.
     */
    @Override
    public void loadUrl(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("x-app-language", mLanguageCode);
        map.put("x-mp-version", "2");

        if (getContext().getResources().getBoolean(R.bool.showcase)) {
            map.put("x-is-showcase", "1");
        }

        super.loadUrl(url, map);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    // the user's token goes to the app's own pages only. The bridge is called off the main thread,
    // where the page's address can't be read, so it is read on the main thread.
    private boolean isAppPage() {
        // On the main thread the task runs inline, because posting it and then waiting there would
        // block the very thread that has to run it; elsewhere get() blocks the bridge thread until
        // the main thread has run the posted task.
        FutureTask<String> urlTask = new FutureTask<>(this::getUrl);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            urlTask.run();
        } else {
            post(urlTask);
        }
        try {
            String host = Uri.parse(URLManager.getInstance(getContext()).baseUrl).getHost();
            String page = urlTask.get();
            // A page on the same host as the base URL returns true whatever its path; any
            // exception, such as a null base host or an interrupted wait, returns false, so the
            // token is withheld.
            return page != null && host.equals(Uri.parse(page).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    // make out app an router with additional native code control
    public void handleRoute(String route) {
        // Routes are compared as exact strings in the order below, and only a route matching none
        // of them is offered to the listener.
        Log.d(TAG, "handleRoute: " + route);

        if (route.equals("app://menu")) {

            if (mListener != null) {
                mListener.onMenuClicked();
            }
        } else if (route.equals("app://showcase")) {

            // The two flags start MainActivity as the only activity of a new task, clearing the
            // existing stack.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);

        } else if (route.equals("launch")) {

            Log.i(TAG, "send broadcast");

            // Both actions go through the local broadcast manager, so only receivers registered
            // inside this app get them.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_app_launch"));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("migration_action_app_launch"));

        } else if (route.equals("register")) {

            MPNavigator.getInstance().startActivity(getContext(), "register");

        } else if (route.equals("migration/launch")) {

            Bundle bundle = new Bundle();
            // Passed as an extra to the "migration" route's activity.
            bundle.putBoolean("ARGS_LAUNCH_MODE", true);
            MPNavigator.getInstance().startActivity(getContext(), "migration", bundle);
        } else {

            boolean isOverriden = false;

            if (mListener != null) {
                // True from the listener means native code has handled the route, and the parsing
                // below is skipped.
                isOverriden = mListener.onMoveToPage(route);
            }

            if (!isOverriden) {
                String[] pathInfo = route.split("\\?");
                String path = pathInfo[0];
                String params = null;
                if (pathInfo.length > 1) {
                    params = pathInfo[1];
                }

                Log.i(TAG, "parameter: " + params);

                Pattern pattern = Pattern.compile("(\\w+)://(\\w+)/?(\\w*)/?(\\w*)/?");
                Matcher matcher = pattern.matcher(path);
                if (matcher.matches()) {

                    String component = matcher.group(2);
                    String category = matcher.group(3);
                    String itemId = matcher.group(4);

                    if (MPNavigator.getInstance().isValidUrl(component)) {
                        Log.i(TAG, "go to component: " + component + ", category: " + category + ", itemId: " + itemId);

                        MPNavigator navigator = MPNavigator.getInstance();
                        // The component screen is always started, then the category and item
                        // screens when their segments are present and their routes are known to
                        // MPNavigator.
                        navigator.startActivity(getContext(), component);

                        // The derived route names for component "news" are "news_item" and
                        // "news/item".
                        String categoryRoute = component + "_item";
                        String itemRoute = component + "/item";

                        if (!"".equals(category) && navigator.isValidUrl(categoryRoute)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("direct", true);
                            bundle.putString("categoryId", category);
                            navigator.startActivity(getContext(), categoryRoute, bundle);
                        }

                        if (!"".equals(itemId) && navigator.isValidUrl(itemRoute)) {

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("direct", true);
                            bundle.putString("itemId", itemId);
                            bundle.putString("category", category);
                            navigator.startActivity(getContext(), itemRoute, bundle);
                        }
                    }
                } else {
                    Log.i(TAG, "not matched");
                }
            }
        }
    }

    public void moveToPage(String route) {

        Log.d(TAG, "moveToPage: " + route);
        // Anything starting with "http", including https, opens in WebActivity with the address as
        // the "url" extra; both branches post because this is reached from the bridge thread.
        if (route.startsWith("http")) {
            post(() -> {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", route);
                getContext().startActivity(intent);
            });
        } else {
            post(() -> {
                handleRoute(route);
            });
        }

    }
}
