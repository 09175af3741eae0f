/*
 * Robolectric tests for the home, profile, migration and panorama screens that TestServer opens.
 * They drive each screen mostly through the object registered on its WebView as the "App"
 * JavaScript interface. Each test reloads app data, opens a screen and acts through the bridge,
 * the menu button or back. It then checks started intents, loaded URLs, stored settings and badge
 * observers. The helpers url, bridge and moveToPage all read the shadow of the R.id.webView view.
 * moveToPage idles the main looper after each call, so navigation the bridge posts to the main
 * thread has run before anything is checked. Started screens are checked in the order the code
 * starts them.
 */
package com.dalbelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbelio.activities.*;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.*;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.*;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.web.MPWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home page, the side menu, the pages' JavaScript bridge and the web screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * URL used as a scan result and as a plain page link; tests compare it against the "url" extra
     * of WebActivity intents.
     */
    private static final String VR = "http://localhost:8780/web/vr.html";
    /**
     * Login token; the login test waits for user number "10001" after logging in with it.
     */
    private static final String TOKEN = "token-user-10001";

    /**
     * Kept as MPApplication so tests can set and read the recent QR code URL.
     */
    private MPApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MPApplication) RuntimeEnvironment.getApplication();
        // Runs before every test, so each screen is opened with the app data TestServer loads.
        TestServer.loadAppData(app);
    }

    /**
     * Returns the last URL the WebView loaded, including javascript: URLs, so after a script call
     * it no longer holds the page address.
     */
    private static String url(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Calling these methods directly acts as a page script calling window.App would.
     */
    private static MPWebView.JsInterface bridge(Activity activity) {
        return (MPWebView.JsInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("App");
    }

    /**
     * Without the idle, a screen the bridge starts on the main thread might not be recorded yet
     * when the test looks for it.
     */
    private static void moveToPage(Activity activity, String url) {
        bridge(activity).moveToPage(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsHomeUrlAndOpensScannedUrls() throws Exception {
        Activity home = TestServer.open("home", null).get();
        assertEquals(MPConfiguration.getInstance().homeURL, url(home));
        // The header map is the one passed with the home URL to loadUrl.
        assertEquals("2", shadowOf((WebView) home.findViewById(R.id.webView)).getLastAdditionalHttpHeaders().get("x-mp-version"));
        ShadowActivity shadow = shadowOf(home);

        // Nothing saved: scan, save and open; then reopen unscanned.
        moveToPage(home, "qrcode://web");
        Intent scan = TestServer.next(QRCodeCaptureActivity.class);
        // An OK result carrying SCAN_RESULT makes home open WebActivity with the scanned URL and
        // save it as the recent URL.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", VR));
        assertEquals(VR, TestServer.next(WebActivity.class).getStringExtra("url"));
        // Now an http URL is saved, so the same link skips the scanner and opens it directly.
        moveToPage(home, "qrcode://web");
        assertEquals(VR, TestServer.next(WebActivity.class).getStringExtra("url"));

        // Saved non-http text: scan; qrreader: ACTION_VIEW, unsaved.
        app.setRecentQRCodeURL("text");
        moveToPage(home, "qrcode://web");
        TestServer.next(QRCodeCaptureActivity.class);
        moveToPage(home, "qrreader://");
        scan = TestServer.next(QRCodeCaptureActivity.class);
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", VR));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(VR), view.getData());
        assertEquals("text", app.getRecentQRCodeURL());

        moveToPage(home, "inweb://" + VR);
        assertEquals(VR + "?ut=" + UserManager.getInstance(app).getUserNumber() + "&app_token=1001&schema="
                + app.getString(R.string.app_scheme), TestServer.next(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void telAsksForTheCallPermissionAndDialsOnceGranted() throws Exception {
        Activity home = TestServer.open("home", null).get();
        // The "//" is dropped when dialing, giving the data "tel:5550100".
        moveToPage(home, "tel://5550100");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(PermissionUtil.REQUEST_TEL, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Cleared here so the null check below sees only what a denial would start.
        shadowOf(home).getNextStartedActivity(); // the permission dialog
        home.onRequestPermissionsResult(PermissionUtil.REQUEST_TEL, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded on the application as well, and only then does the GRANTED result
        // lead to an ACTION_CALL intent.
        home.onRequestPermissionsResult(PermissionUtil.REQUEST_TEL, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100"), call.getData());
    }

    @Test
    public void backShowsTheToastAndOnlyASecondBackWithinThreeSecondsFinishes() throws Exception {
        Activity home = TestServer.open("home", null).get();
        // A single back only shows the exit toast.
        home.onBackPressed();
        assertEquals(app.getString(R.string.press_back_more_to_exit), ShadowToast.getTextOfLatestToast());
        // 3100 ms passes the three-second window, so the next back counts as a first press again
        // and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This press comes within three seconds of the one before, so the screen finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationStartOpensNewCouponsOnce() throws Exception {
        UserManager.getInstance(app).login(TOKEN);
        // Coupons seen: the feed's coupon is new.
        BadgeManager.getInstance(app).removeComponentItemIds("coupon");
        // With badge counts cleared, the coupon in the feed counts as new when MainActivity
        // starts.
        BadgeManager.getInstance(app).clear();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("notification", true)).setup().get();
        // MainActivity's first started intent is for home; it is then built from that intent,
        // extras and all.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<HomeWebActivity> home = Robolectric.buildActivity(HomeWebActivity.class,
                TestServer.next(HomeWebActivity.class)).setup();
        // Home opens the coupon list once on its first resume.
        TestServer.next(CouponActivity.class);
        // A pause and resume runs onResume again; no new intent shows the notification is handled
        // only once.
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void sideMenuLoadsItsPageGetsTheBadgesAndOpensScreens() throws Exception {
        ActivityController<Activity> controller = TestServer.open("home", null);
        Activity home = controller.get();
        // The menu button shows the side menu, which has its own WebView loading sideMenuURL.
        home.findViewById(R.id.mp_menu_button).performClick();
        View side = home.findViewById(R.id.mp_side_menu);
        assertEquals(View.VISIBLE, side.getVisibility());
        WebView menu = side.findViewById(R.id.webView);
        assertEquals(MPConfiguration.getInstance().sideMenuURL, shadowOf(menu).getLastLoadedUrl());

        WebViewClient client = shadowOf(menu).getWebViewClient();
        // Finishing the menu page pushes the badges: the WebView loads a javascript: URL that
        // calls update_badge with the menu badge JSON.
        client.onPageFinished(menu, MPConfiguration.getInstance().sideMenuURL);
        assertEquals("javascript:update_badge(" + BadgeManager.getInstance(app).getMenuBadgeInfoJson() + ")",
                shadowOf(menu).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(menu, "app://coupon"));
        TestServer.next(CouponActivity.class);
        assertFalse(client.shouldOverrideUrlLoading(menu, VR));

        // While the menu is open, back closes it instead of showing the exit toast.
        home.onBackPressed();
        assertEquals(View.GONE, side.getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // A closed screen and its menu page no longer hear of badges.
        int observers = BadgeManager.getInstance(app).countObservers();
        controller.destroy();
        assertEquals(observers - 2, BadgeManager.getInstance(app).countObservers());
    }

    @Test
    public void loginPushAndUserCallsReachTheApp() throws Exception {
        UserManager user = UserManager.getInstance(app);
        Activity home = TestServer.open("home", null).get();
        MPWebView.JsInterface bridge = bridge(home);
        // A guest gets an empty string, not null.
        assertEquals("", bridge.getUserToken());
        bridge.login(TOKEN, true);
        assertEquals(TOKEN, bridge.getUserToken());
        // The activity's onLogin asks whoami for the user number.
        TestServer.waitFor(() -> "10001".equals(user.getUserNumber()));
        // Login success is reported back to the page through a javascript: URL, which url() now
        // returns.
        assertEquals("javascript:window.login_success();", url(home));

        bridge.setPushNotificationOff();
        // The push setting is stored per application, so MPNotificationManager reads what the
        // bridge wrote.
        assertFalse(MPNotificationManager.isNotificationOn(app));
        bridge.setPushNotificationOn();
        assertTrue(bridge.isPushNotificatoinOn());

        // A page of another host gets no token.
        ((WebView) home.findViewById(R.id.webView)).loadUrl("http://pages.example/");
        assertEquals("", bridge.getUserToken());
    }

    @Test
    public void moveToPageRoutesThroughTheNavigator() throws Exception {
        Activity home = TestServer.open("home", null).get();
        // A plain http URL opens WebActivity with it unchanged.
        moveToPage(home, VR);
        assertEquals(VR, TestServer.next(WebActivity.class).getStringExtra("url"));

        moveToPage(home, "app://showcase");
        // Showcase restarts MainActivity in a new, cleared task, replacing the screens above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                TestServer.next(MainActivity.class).getFlags());
        // "migration/launch" opens UserMigrationActivity with the launch-mode extra true.
        moveToPage(home, "migration/launch");
        assertTrue(TestServer.next(UserMigrationActivity.class).getBooleanExtra(UserMigrationActivity.ARGS_LAUNCH_MODE, false));

        moveToPage(home, "app://menu");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mp_side_menu).getVisibility());
    }

    @Test
    public void profileReloadsAfterUserUpdatedAndRegistersTheDeviceOnPause() throws Exception {
        UserManager.getInstance(app).login(TOKEN);
        ActivityController<? extends Activity> profile = TestServer.open("profile", null);
        // profileURL already has a query, so the token follows "&mobile_token=".
        String page = MPConfiguration.getInstance().profileURL + "&mobile_token=";
        assertEquals(page + TOKEN, url(profile.get()));

        // A new login alone does not reload the page; userUpdated marks it, and the reload happens
        // on resume.
        UserManager.getInstance(app).login("token-2");
        bridge(profile.get()).userUpdated();
        // Pausing with push on registers the device with TestServer.
        profile.pause();
        // The service stores the registered flag, then the token.
        TestServer.waitFor(() -> !"".equals(MPNotificationManager.getDeviceToken(app)));
        assertTrue(MPNotificationManager.isDeviceTokenRegistered(app));
        String device = MPNotificationManager.getDeviceToken(app);
        // TestServer keeps the registered tokens, so contains shows this one reached it.
        assertTrue(TestServer.kept("devices").contains(device));
        profile.resume();
        // The reload on resume builds the URL from the current token, "token-2".
        assertEquals(page + "token-2", url(profile.get()));

        // With push off, the next pause unregisters: the stored token is cleared, the flag turns
        // false and the server drops the token.
        bridge(profile.get()).setPushNotificationOff();
        profile.pause();
        TestServer.waitFor(() -> "".equals(MPNotificationManager.getDeviceToken(app)));
        assertFalse(MPNotificationManager.isDeviceTokenRegistered(app));
        assertFalse(TestServer.kept("devices").contains(device));
    }

    @Test
    public void migrationInLaunchModeSyncsThenOpensHome() throws Exception {
        String migrationUrl = MPConfiguration.getInstance().migrationURL;
        // Without extras the migration page loads migrationURL unchanged.
        assertEquals(migrationUrl, url(TestServer.open("migration", null).pause().get()));

        Bundle extras = new Bundle();
        extras.putBoolean(UserMigrationActivity.ARGS_LAUNCH_MODE, true);
        Activity migration = TestServer.open("migration", extras).get();
        // Launch mode appends "&launch=1" to the URL and hides the menu button.
        assertEquals(migrationUrl + "&launch=1", url(migration));
        assertEquals(View.GONE, migration.findViewById(R.id.mp_menu_button).getVisibility());
        // The identity number the page logs in with is not logged.
        bridge(migration).login("900101-1234567", false);
        // Idled so any log line from the login is written before the logs are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("900101-1234567")));
        // A failed sync is shown and keeps the page; the next launch syncs again.
        TestServer.whileDown(() -> {
            bridge(migration).moveToPage("launch");
            TestServer.waitForAlert(app.getString(R.string.request_failed));
        });
        assertFalse(migration.isFinishing());
        // Counts syncs by splitting the kept bodies on "launch": text with two occurrences splits
        // into three pieces, and each sync adds one piece.
        int synced = TestServer.kept("posted/migration").split("launch").length;
        bridge(migration).moveToPage("launch");
        // A successful sync finishes the screen, and the next lines check that it opened home
        // exactly once.
        TestServer.waitFor(migration::isFinishing);
        assertEquals(synced + 1, TestServer.kept("posted/migration").split("launch").length);
        TestServer.next(HomeWebActivity.class);
        assertNull(shadowOf(migration).getNextStartedActivity());
    }

    @Test
    public void panoramaShowsTheVrUrl() throws Exception {
        Activity panorama = TestServer.open("panorama", null).get();
        // The panorama screen loads vrURL from the configuration.
        assertEquals(MPConfiguration.getInstance().vrURL, url(panorama));
    }
}
