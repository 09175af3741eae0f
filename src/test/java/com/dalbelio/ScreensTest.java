/*
 * Opens the info, link, video and twitter screens through TestServer.open, which routes through
 * MPNavigator and sets up the started activity with Robolectric. It then checks their texts,
 * confirmation dialogs, list rows, badges and the intents they start. setUp loads the
 * configuration and badge feeds from the local server before each test. Lists that fill from a
 * feed are polled with TestServer.waitFor, which runs the main looper for up to ten seconds. Some
 * tests change MPConfiguration fields before opening a screen.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalbelio.activities.WebActivity;
import com.dalbelio.adapter.item.TwitterItem;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.views.TLListLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.StringJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Info, link, video and twitter screens, opened as MPNavigator opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Base of the local server's URLs; the pages the link buttons open are built from it.
     */
    private static final String H = "http://localhost:8780";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
    }

    @Test
    public void infoShowsTheAppConfirmsMailAndCallAndOpensItsLinks() {
        Activity info = TestServer.open("info", null).get();
        // The four texts are joined with "|" so that a single assertion checks all of them and
        // shows all of them on failure.
        assertEquals("Dalbelio|(c) Dalbelio|A small neighbourhood cafe.|Ver. 1.0", text(info, R.id.info_title_text_view,
                R.id.info_copyright, R.id.info_description_text_view, R.id.version));
        // Email and phone taps show a dialog first; confirm presses its positive button and reads
        // the intent it started.
        info.findViewById(R.id.email).performClick();
        assertEquals("mailto:shop@example.com", confirm(info).getDataString());
        info.findViewById(R.id.phone_number).performClick();
        Intent call = confirm(info);
        assertEquals(Intent.ACTION_CALL + " tel:+1 555 0100", call.getAction() + " " + call.getDataString());
        info.findViewById(R.id.info_link_button).performClick();
        // Link buttons start their screen directly; getNextStartedActivity consumes each intent,
        // so every check sees only the click just before it.
        assertEquals(H + "/web/about.html", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.info_privacy_policy).performClick();
        assertEquals(H + "/web/privacy.html", shadowOf(info).getNextStartedActivity().getDataString());

        // A contact the configuration does not use is left out.
        MPConfiguration.getInstance().useEmail = false;
        info = TestServer.open("info", null).get();
        assertEquals(View.GONE, info.findViewById(R.id.email_input_layout).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.number_input_layout).getVisibility());
    }

    @Test
    public void linkListShowsBadgesOnceAndOpensTheLinkWithItsTitle() throws Exception {
        Activity links = TestServer.open("link", null).get();
        TLListLayout list = links.findViewById(R.id.listview);
        // Rows arrive from the feed on another thread; the wait runs until both items are in.
        TestServer.waitFor(() -> list.getData().size() == 2);
        assertEquals("1", ((TextView) TestServer.row(list, 0).findViewById(R.id.badge)).getText().toString());
        assertEquals(0, list.getItem(1).badgeCount);
        // Once the list has shown the badge for link 21, the manager no longer reports it.
        assertFalse(BadgeManager.getInstance(app).isComponentHasBadge("link", 21));

        // A tap on the first row: null view, position 0, id 0.
        list.getListView().performItemClick(null, 0, 0);
        // openNext idles the looper, checks that the next started screen is a WebActivity, and
        // sets it up.
        Activity web = TestServer.openNext(WebActivity.class);
        assertEquals("Our blog", web.getTitle());
        assertEquals(H + "/web/home.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void videoListShowsThumbnailsBadgesAndCommentsAndPlaysTheVideo() throws Exception {
        Activity videos = TestServer.open("youtube", null).get();
        TLListLayout list = videos.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getData().size() == 2);
        View first = TestServer.row(list, 0);
        assertEquals("Comments: 3", ((TextView) first.findViewById(R.id.comment_count)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.badge).getVisibility());
        assertFalse(BadgeManager.getInstance(app).isComponentHasBadge("youtube", 31));
        // The thumbnail loads on its own after the row is built; the wait runs until it is a
        // bitmap.
        TestServer.waitFor(() -> ((ImageView) first.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

        list.getListView().performItemClick(null, 0, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        // The video is handed out as an ACTION_VIEW intent on its watch URL rather than opened in
        // an app screen.
        assertEquals(Intent.ACTION_VIEW + " https://video.example.com/watch?v=31", play.getAction() + " " + play.getDataString());
    }

    @Test
    public void twitterLoadsTimelineThenMentionsAndPagesOn() throws Exception {
        Activity twitter = TestServer.open("twitter", null).get();
        TLListLayout user = twitter.findViewById(R.id.user_listview);
        TLListLayout mention = twitter.findViewById(R.id.mention_listview);
        TestServer.waitFor(() -> user.getData().size() == 2);
        // The mention list stays empty until its tab is selected; switching to tab 1 starts its
        // load.
        assertEquals(0, mention.getData().size());
        ((TabHost) twitter.findViewById(R.id.tabHost)).setCurrentTab(1);
        TestServer.waitFor(() -> mention.getData().size() == 1);

        // A next page starts with the last status of the page before, which it replaces.
        View more = ReflectionHelpers.getField(twitter, "userMoreButton");
        more.performClick();
        TestServer.waitFor(() -> user.getData().size() == 3);
        // Index 1 holds the replaced status, so its content comes from the new page.
        assertEquals("Open until 8 pm", ((TwitterItem) user.getItem(1)).content);
        // After this page, the user list's more button is hidden.
        assertEquals(View.GONE, more.getVisibility());
        ((View) ReflectionHelpers.getField(twitter, "mentionMoreButton")).performClick();
        TestServer.waitFor(() -> mention.getData().size() == 2);
    }

    @Test
    public void twitterWithoutAccountShowsTheToastOnEachTab() {
        // An empty twitter id shows the toast when the screen opens and again on each tab switch,
        // which makes two toasts in all.
        MPConfiguration.getInstance().components.twitter.twitterId = "";
        Activity twitter = TestServer.open("twitter", null).get();
        assertEquals(app.getString(R.string.empty_twitter_id), ShadowToast.getTextOfLatestToast());
        ((TabHost) twitter.findViewById(R.id.tabHost)).setCurrentTab(1);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static String text(Activity activity, int... ids) {
        StringJoiner texts = new StringJoiner("|");
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Confirms the dialog that the tap showed; returns the screen it started. */
    private static Intent confirm(Activity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
