/*
 * Robolectric tests of each way MainActivity startup and ShowcaseLauncherActivity can end, run
 * after TestServer.start and coldStart. launch() times MainActivity from setup until it starts its
 * one screen. It then waits 1.5 s more to check that no second screen starts and that the activity
 * is finishing. Some tests drive BootupManager directly, with BootRecorder as its listener,
 * calling setData with a step number and a record to run single steps. Others break the network or
 * the configuration to reach the failure dialogs. Sync counts are the sizes of the JSON arrays
 * TestServer keeps per POST endpoint, read before and after a launch.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelio.activities.HomeWebActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.ShowcaseActivity;
import com.dalbelio.component.ShowcaseLauncherActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.BootupManager;
import com.dalbelio.managers.MPNotificationManager;
import com.dalbelio.managers.UserManager;
import com.dalbelio.record.IssueRecords;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.GlobalSession;
import com.dalbelio.utils.TLUtility;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every way MainActivity and the showcase launcher end, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.coldStart();
        app = RuntimeEnvironment.getApplication();
    }

    /** How many bodies the server got on a POST endpoint. */
    private static int posted(String name) throws Exception {
        // The kept text is a JSON array of bodies, so its size is the number of bodies; counts are
        // compared before and after, never as absolutes.
        return JsonParser.parseString(TestServer.kept("posted/" + name)).getAsJsonArray().size();
    }

    /**
     * Starts MainActivity and returns the one screen it opened after showing the feed's splash for
     * 2 s; fails when it opens a second.
     */
    private Intent launch() throws Exception {
        // Taken before setup, so the two-second splash check covers the whole start.
        long start = SystemClock.uptimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The splash image comes from the feed and must be set before the hand-off.
        assertTrue(((ImageView) main.findViewById(R.id.splash)).getDrawable() != null);
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Waiting 1.5 s past the first hand-off catches a second, late start of the same or
        // another screen.
        long end = SystemClock.uptimeMillis() + 1500;
        TestServer.waitFor(() -> SystemClock.uptimeMillis() > end);
        assertNull(shadowOf(main).getNextStartedActivity());
        // MainActivity finishes itself once it has handed off.
        assertTrue(main.isFinishing());
        return next;
    }

    @Test
    public void loggedInStartSyncsUserDataAndOpensHomeOnce() throws Exception {
        UserManager.getInstance(app).login("token-user-10001");
        // Read before launching, because TestServer keeps bodies from earlier tests.
        int coupons = posted("coupon_sync"), stamps = posted("stamp_sync"), migrations = posted("migration");

        assertEquals(HomeWebActivity.class.getName(), launch().getComponent().getClassName());
        // The sync's ProgressDialog must already be dismissed when home opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // whoami set the user number for this token.
        assertEquals("10001", UserManager.getInstance(app).getUserNumber());
        assertEquals(1, (int) BadgeManager.getInstance(app).getComponentBadgeCount("coupon"));
        // The coupon sync leaves two entries in the CouponSession.
        assertEquals(2, new CouponSession(app).getEntries().size());
        assertEquals(coupons + 1, posted("coupon_sync"));
        assertEquals(stamps + 1, posted("stamp_sync"));
        assertEquals(migrations + 1, posted("migration"));

        // The next start finds the server synced and the user migrated: no stamp sync, no migration.
        launch();
        // The coupon sync runs on every logged-in start, hence two more after two launches.
        assertEquals(coupons + 2, posted("coupon_sync"));
        assertEquals(stamps + 1, posted("stamp_sync"));
        assertEquals(migrations + 1, posted("migration"));
    }

    @Test
    public void guestStartWaitsOnlyForTheBadgeFeedAndRegistersTheDevice() throws Exception {
        UserManager.getInstance(app).logout();
        int coupons = posted("coupon_sync");
        assertEquals(HomeWebActivity.class.getName(), launch().getComponent().getClassName());
        // A guest start posts no coupon sync, yet the badge feed still gives one coupon badge.
        assertEquals(coupons, posted("coupon_sync"));
        assertEquals(1, (int) BadgeManager.getInstance(app).getComponentBadgeCount("coupon"));
        // A first start with notifications on registers the Firebase token.
        TestServer.waitFor(() -> MPNotificationManager.isDeviceTokenRegistered(app));
        String device = MPNotificationManager.getDeviceToken(app);
        // The token must be non-empty and kept by TestServer, not only flagged as registered.
        assertTrue(!device.isEmpty() && TestServer.kept("devices").contains(device));
    }

    @Test
    public void missingConfigurationShowsDialogAndConfirmFinishes() throws Exception {
        MPConfiguration.getInstance().load("{}"); // as if an earlier start in this process loaded one
        // App id 9999 gets no configuration, so the boot fails with the connection_unavailable
        // alert.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_APP_ID, "9999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AlertDialog dialog = TestServer.waitForAlert(app.getString(R.string.exception_connection_unavailable));
        assertFalse(main.isFinishing());
        // Confirming closes the screen without starting anything.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsDialogWithAppNameAndOpensNothing() throws Exception {
        UserManager.getInstance(app).logout();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no wifi and no mobile info, the connectivity check reports no network before any
        // request.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is the app name.
        assertEquals("Dalbelio", shadowOf(dialog).getTitle());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Keeps the showcase intent and the ready call that BootupManager hands its listener. */
    private static class BootRecorder implements BootupManager.BootupListener {
        /**
         * Set by onReadyToShowcase; null until BootupManager decides to show the showcase.
         */
        Intent showcase;
        /**
         * Set only by onReadyToLaunch, so waiting on it proves the boot reached the launch step.
         */
        boolean ready;
        public void onReadyToShowcase(Intent intent) { showcase = intent; }
        public void onSplashReady(Bitmap bitmap) { }
        public void onFailToLoadConfiguration() { }
        public void onWhoamiFinish(boolean isLoggedIn) { }
        public void onReadyToLaunch() { ready = true; }
    }

    @Test
    public void aFailedBootRequestStillLaunches() throws Exception {
        UserManager.getInstance(app).logout();
        BootRecorder recorder = new BootRecorder();
        BootupManager bootup = new BootupManager(app);
        bootup.setListener(recorder);
        TestServer.whileDown(() -> {
            bootup.setData(4, null); // whoami answered: a guest waits for the badge feed, which fails
            // The wait passes only if the failed feed request still leads to onReadyToLaunch.
            TestServer.waitFor(() -> recorder.ready);
        });
    }

    @Test
    public void showcaseIssueOpensShowcaseAndSavesOnlyNonStickyNumbers() throws Exception {
        BootRecorder recorder = new BootRecorder();
        BootupManager bootup = new BootupManager(app);
        bootup.setListener(recorder);
        bootup.boot(null, null, (MPApplication) app); // a showcase build: no app id
        TestServer.waitFor(() -> recorder.showcase != null);
        // The showcase issue's number 1 is saved in GlobalSession.
        assertEquals(1, (int) GlobalSession.getIssueNumber(app));

        Activity showcase = Robolectric.buildActivity(ShowcaseActivity.class, recorder.showcase).setup().get();
        // The showcase texts come from the issue TestServer returned.
        assertEquals("Welcome", ((TextView) showcase.findViewById(R.id.showcase_title)).getText().toString());
        assertEquals("This app is a showcase of the shop's app.", ((TextView) showcase.findViewById(R.id.showcase_message)).getText().toString());
        assertEquals("Later", ((Button) showcase.findViewById(R.id.showcase_cancel)).getText().toString());
        Button ok = showcase.findViewById(R.id.showcase_ok);
        assertEquals("Open", ok.getText().toString());
        ok.performClick();
        // Open starts an intent whose data is the home page URL, then closes the showcase.
        assertEquals("http://localhost:8780/web/home.html", shadowOf(showcase).getNextStartedActivity().getDataString());
        assertTrue(showcase.isFinishing());

        IssueRecords sticky = new IssueRecords();
        sticky.issue_no = 2;
        sticky.sticky = true;
        // A sticky issue 2 is passed at step 0 but is not saved, so the number stays 1.
        bootup.setData(0, sticky);
        assertEquals(1, (int) GlobalSession.getIssueNumber(app));
    }

    @Test
    public void showcaseLauncherShowsIconThenSplashThenOpensSplashRoute() throws Exception {
        // The configuration and splash are read from files, so the launcher runs without a boot.
        MPConfiguration.getInstance().load(new String(Files.readAllBytes(Paths.get("stubs/server/content/feed/1001/configuration.json")), "UTF-8"));
        TLUtility.writeToFile(app, Files.readAllBytes(Paths.get("stubs/server/content/media/1001/splash480.png")), "app_splash");
        Activity launcher = Robolectric.buildActivity(ShowcaseLauncherActivity.class).setup().get();
        Button icon = launcher.findViewById(R.id.showcase_launcher_icon_button);
        ImageView splash = launcher.findViewById(R.id.showcase_launcher_image_view);
        assertEquals("Dalbelio", icon.getText().toString());
        // The first drawable is kept to compare by identity; the wait below ends when the click
        // puts a new one in place.
        Object saved = splash.getDrawable();
        assertTrue(saved != null);

        icon.performClick();
        TestServer.waitFor(() -> splash.getDrawable() != saved);
        assertTrue(splash.getDrawable() != null);
        // Right after the new splash appears nothing has started; home follows later.
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        TestServer.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(HomeWebActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
