package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dalbelio.badge.BadgeManager;
import com.dalbelio.coupon.CouponManager;
import com.dalbelio.managers.UserManager;
import com.dalbelio.request.IssueWithFeedRequest;
import com.dalbelio.views.TLListLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once for all tests, opens screens and waits for work that lands on the main looper. */
public final class TestServer {

    /**
     * Shared by every test in the JVM; only whileDown stops it.
     */
    private static StandInServer server;

    private TestServer() {
    }

    /** The server on the port that provider_host names; null when another process already runs it. */
    public static synchronized StandInServer start() throws Exception {
        // Only the first call starts it; later calls return the same server.
        if (server == null) {
            try {
                server = StandInServer.start(new File("stubs/server/content"), 8780);
            } catch (BindException e) {
                return null;
            }
        }
        return server;
    }

    /** Work run while the server is down. */
    public interface Work {
        void run() throws Exception;
    }

    /** Runs the work with the server down, as on a failed network, then starts it again. */
    public static void whileDown(Work work) throws Exception {
        start().stop();
        // Cleared so that the start in the finally block makes a new server.
        server = null;
        try {
            work.run();
        } finally {
            // In finally, so a failing work still leaves the server up for the tests that follow.
            start();
        }
    }

    /** A cold start: the app's singletons that keep a context (user, badges, coupons) are made anew on this test's application. */
    public static void coldStart() {
        for (Class<?> singleton : new Class<?>[]{UserManager.class, BadgeManager.class, CouponManager.class}) {
            // The field name must match in each singleton; setStaticField fails on a renamed
            // field.
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
    }

    /** Starts the server after a cold start, loads the configuration feed as boot does, and the badge feed. */
    public static void loadAppData(Application app) throws Exception {
        start();
        // The managers are cleared before the feeds load, so they are made on this test's
        // application.
        coldStart();
        // "1001" is the app id in the server's /api/1001 paths.
        new IssueWithFeedRequest(app, "1001", null, (MPApplication) app).request();
        BadgeManager.getInstance(app).loadBadgeInfo();
    }

    /** What the server keeps for tests: GET /api/1001/name (devices, posted/endpoint). */
    public static String kept(String name) throws Exception {
        try (InputStream in = new URL("http://localhost:8780/api/1001/" + name).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the route's screen as MPNavigator starts it, and sets it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(String route, Bundle extras) {
        MPNavigator.getInstance().startActivity(RuntimeEnvironment.getApplication(), route, extras);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen class is loaded by the name in the intent; asSubclass throws if it is not an
        // Activity.
        Class<?> screen = ReflectionHelpers.loadClass(TestServer.class.getClassLoader(), intent.getComponent().getClassName());
        return (ActivityController<T>) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
    }

    /** The next screen started (by the application or any activity), which must be of the class. */
    public static Intent next(Class<? extends Activity> screen) {
        // Runs first, so starts posted to the looper have already happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Sets up the next screen started, which must be of the class. */
    public static <T extends Activity> T openNext(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The list's row at the index, as its adapter makes it. */
    public static View row(TLListLayout list, int index) {
        // The adapter builds a new row on each call; the row on screen is not touched.
        return list.getListView().getAdapter().getView(index, null, list.getListView());
    }

    /** Waits for an alert with the message and returns it. */
    public static AlertDialog waitForAlert(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, but each turn moves the looper 100 ms and sleeps 50
        // ms, so looper time can run up to twice as fast as real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after idling, so work that landed in this turn is seen.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
