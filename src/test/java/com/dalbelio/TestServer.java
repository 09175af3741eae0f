package com.dalbelio;

import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once for all tests and waits for work that lands on the main looper. */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    /** The server on the port that provider_host names; null when another sandbox already runs it. */
    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            try {
                server = StandInServer.start(new File("stubs/server/content"), 8780);
            } catch (BindException e) {
                return null;
            }
        }
        return server;
    }

    /**
     * Starts the server, loads the configuration feed as boot does, and the badge feed into a
     * BadgeManager made anew for this test's application.
     */
    public static void loadAppData(android.app.Application app) throws Exception {
        start();
        new com.dalbelio.request.IssueWithFeedRequest(app, "1001", null, (MPApplication) app).request();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dalbelio.badge.BadgeManager.class, "mInstance", null);
        com.dalbelio.badge.BadgeManager.getInstance(app).loadBadgeInfo();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
