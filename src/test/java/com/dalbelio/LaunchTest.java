/*
 * Runs MainActivity the way the system starts it, with a logged-in user, against TestServer after
 * start and coldStart. The one test waits until MainActivity starts a screen and opens it as
 * HomeWebActivity through TestServer.openNext. It then checks that the WebView loaded the homeURL
 * the boot fetched, on the local port 8780, and prints the screen's name, title and URL.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.dalbelio.activities.HomeWebActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, as the host starts the app: MainActivity boots the configuration from the
 * stand-in server and opens home. Run alone, it prints the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.coldStart();
    }

    @Test
    public void launchOpensHomeWithTheConfiguredHomeUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in before the boot, so the start takes the logged-in path to home.
        UserManager.getInstance(app).login("token-user-10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity home = TestServer.openNext(HomeWebActivity.class);
        WebView web = home.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(MPConfiguration.getInstance().homeURL, url);
        // Checks that the configured home URL points at TestServer's local port, not at any other
        // host.
        assertTrue(url.startsWith("http://localhost:8780/"));
        System.out.println("Opened " + home.getClass().getSimpleName() + ", title \"" + home.getTitle() + "\", URL " + url);
    }
}
