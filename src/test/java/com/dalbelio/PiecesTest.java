/*
 * Builds pieces that no screen calls yet, the way a caller would, and checks what they show or
 * return against the local server that TestServer runs on port 8780. Before each test, loadAppData
 * clears the user, badge and coupon singletons and loads the configuration and badge feeds from
 * that server. The grid test switches the shared MPConfiguration icon type before each pass and
 * loads the configured type back before its text and tap checks. The views are driven through
 * Robolectric's paused main looper, so each test idles that looper before reading what posted work
 * did.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelio.adapter.item.GridIconItem;
import com.dalbelio.adapter.item.NormalItem;
import com.dalbelio.adapter.item.NormalItemView;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.UserManager;
import com.dalbelio.request.GetTokenRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.TLRequest;
import com.dalbelio.views.TLListLayout;
import com.dalbelio.web.URLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Public pieces no screen calls yet, each used the way its caller would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    /**
     * The grid item takes this server URL as both its icon and its background image.
     */
    private static final String IMAGE = "http://localhost:8780/media/1001/splash480.png";
    /**
     * Every icon or text view a grid row can show; for each icon type some are VISIBLE and each of
     * the others must be GONE.
     */
    private static final int[] GROUPS = {R.id.icon_only, R.id.icon_with_text, R.id.text, R.id.icon_with_text_bottom, R.id.text_bottom};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
    }

    @Test
    public void gridIconItemShowsItsIconTypeBadgeAndPressAndReportsTaps() throws Exception {
        // Kept so it can be loaded back after the loop, which leaves the singleton on "wrap".
        String configured = MPConfiguration.getInstance().getIconType(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // shown[t] lists the views expected visible for types[t]; for "fill" that is
        // icon_with_text_bottom and text_bottom, so the other three of GROUPS must be GONE.
        int[][] shown = {{R.id.icon_only}, {R.id.icon_with_text_bottom, R.id.text_bottom}, {R.id.icon_with_text, R.id.text}};
        String[] types = {"full", "fill", "wrap"};
        List<GridIconItem> taps = new ArrayList<>();
        GridIconItem item = null;
        View row = null;
        for (int t = 0; t < types.length; t++) {
            MPConfiguration.getInstance().load("{\"iconType\":\"" + types[t] + "\"}");
            // A new list on each pass, so its rows are built under the icon type just loaded.
            TLListLayout list = new TLListLayout(activity);
            item = new GridIconItem(activity, "coupon", IMAGE, IMAGE, "Coupons", 128);
            // Only the first item gets a badge; the second keeps its default, and its badge view
            // must be GONE.
            item.badgeCount = 3;
            item.setOnClickListener((tapped, view) -> taps.add(tapped));
            list.addItem(item);
            list.addItem(new GridIconItem(activity, IMAGE, "Board"));
            activity.setContentView(list);
            // The list is told of its data and the looper is idled, so the ListView has laid out
            // its rows before getChildAt reads them.
            list.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
            // After the last pass this is the "wrap" row, which the text, alpha and tap checks
            // below use.
            row = list.getListView().getChildAt(0);
            for (int id : GROUPS) {
                boolean visible = Arrays.stream(shown[t]).anyMatch(s -> s == id);
                assertEquals(types[t] + " " + activity.getResources().getResourceEntryName(id),
                        visible ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
            }
            assertEquals("3", ((TextView) row.findViewById(R.id.badge)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.badge).getVisibility());
            assertEquals(View.GONE, list.getListView().getChildAt(1).findViewById(R.id.badge).getVisibility());
        }
        // The row already built keeps its "wrap" layout; only the singleton goes back to the
        // configured type.
        MPConfiguration.getInstance().load("{\"iconType\":\"" + configured + "\"}");
        assertEquals("Coupons", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // The 128 given to the constructor shows as the background's image alpha.
        assertEquals(128, ((ImageView) row.findViewById(R.id.background)).getImageAlpha());

        // A quick tap: the listener gets the item and the highlight shows for 100 ms.
        View main = row.findViewById(R.id.main_view);
        // In the "wrap" layout, icon_with_text is the icon that is shown, so the highlight is
        // checked on it.
        ImageView icon = row.findViewById(R.id.icon_with_text);
        ImageView background = row.findViewById(R.id.background);
        touch(main, MotionEvent.ACTION_DOWN);
        touch(main, MotionEvent.ACTION_UP);
        // Idling runs the click posted by the up event, so the listener has added the item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(item), taps);
        assertNotNull(icon.getColorFilter());
        assertNotNull(background.getColorFilter());
        // 150 ms is past the 100 ms highlight, so both filters are cleared again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(icon.getColorFilter());
        assertNull(background.getColorFilter());

        // A press held past 200 ms highlights while held; the tap then clears it at once.
        touch(main, MotionEvent.ACTION_DOWN);
        // Just after the down event there is no highlight; it shows only once the press has lasted
        // 200 ms.
        assertNull(icon.getColorFilter());
        // Both clocks must pass 200 ms: idleFor runs the looper's posted work, and the sleep below
        // moves the clock the item measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(250); // the item times the press on the real clock
        assertNotNull(icon.getColorFilter());
        touch(main, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        // The held press still counts as a tap, so the item is now in the list twice.
        assertEquals(2, taps.size());
        assertNull(icon.getColorFilter());
    }

    /**
     * Sends one event at (10, 10), with down time and event time both taken from the current
     * uptime and no meta state.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void normalItemViewShowsItsLinesCommentAndImageRulesOnAReusedRow() {
        NormalItemView view = (NormalItemView) LayoutInflater.from(app).inflate(R.layout.row_normal_item, null, false);
        // Called once, before the first setObject; the same view is then reused for three items.
        view.prepareItemView();
        NormalItem first = new NormalItem();
        first.text1 = "One";
        first.text3 = "Three";
        // The username shows as the first line, ahead of text1 and text3; text2 is unset, so its
        // line is hidden.
        first.username = "10001";
        first.commentEnabled = true;
        // With isImageWidthWrap false, the image takes imageViewWidth (77) as its width while its
        // height stays WRAP_CONTENT; the border takes 90.
        first.isImageWidthWrap = false;
        first.imageViewWidth = 77;
        first.imageBorderWidth = 90;
        view.setObject(first);
        assertEquals(Arrays.asList("10001", "One", "Three"), lines(view));
        TextView comment = view.findViewById(R.id.normal_item_comment_button);
        // With no comment count set, the button shows "+".
        assertEquals("+", comment.getText().toString());
        assertEquals(View.VISIBLE, comment.getVisibility());
        ViewGroup.LayoutParams image = view.findViewById(R.id.normal_item_image_view).getLayoutParams();
        assertEquals(77, image.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.height);
        assertEquals(90, view.findViewById(R.id.normal_item_image_border).getLayoutParams().width);

        // The second item sets no width fields, so the image goes back to WRAP_CONTENT after the
        // first item's 77, and its count of 4 replaces the "+".
        NormalItem second = new NormalItem();
        second.text2 = "Two";
        second.commentEnabled = true;
        second.commentCount = 4;
        view.setObject(second);
        assertEquals(Arrays.asList("Two"), lines(view));
        assertEquals("4", comment.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.width);

        // The row shows the lines the previous item left out again.
        first.commentEnabled = false;
        // Reusing the row: username, text1 and text3 show again, and with comments off the button
        // is hidden.
        view.setObject(first);
        assertEquals(Arrays.asList("10001", "One", "Three"), lines(view));
        assertEquals(View.GONE, comment.getVisibility());
    }

    /**
     * Collects the texts of the visible children in layout order, so hidden lines drop out; each
     * child is cast to TextView.
     */
    private static List<String> lines(NormalItemView view) {
        ViewGroup texts = view.findViewById(R.id.normal_item_text_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < texts.getChildCount(); i++) {
            TextView line = (TextView) texts.getChildAt(i);
            if (line.getVisibility() == View.VISIBLE) {
                shown.add(line.getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void urlManagerUrlsAreServed() {
        URLManager urls = URLManager.getInstance(app);
        for (String url : new String[] {urls.getHomeUrl(), urls.getFavUrl(), urls.getThemeUrl(), urls.getSearchUrl("cake"),
                urls.getEventUrl(), urls.getMenuUrl()}) {
            TLRequest request = new TLRequest(url);
            request.send(false);
            // Passing the URL as the message names the route that did not return 200.
            assertEquals(url, 200, request.getResponseCode());
        }
    }

    @Test
    public void getTokenRequestHandsBackTheServersTokenForTheApp() throws Exception {
        // A one-element array lets the callback, which runs off the test thread, hand back either
        // the data or the exception; either one ends the wait.
        Object[] result = new Object[1];
        new GetTokenRequest(app).runThread(new Requestable() {
            @Override
            public void setData(int tag, Object data) {
                result[0] = data;
            }

            @Override
            public void setException(int tag, Exception e) {
                result[0] = e;
            }
        }, 7);
        // If setException stored an exception, the cast below fails, so the test fails in both
        // cases.
        TestServer.waitFor(() -> result[0] != null);
        assertEquals("token-app-1001", ((GetTokenRequest.Token) result[0]).token);
    }

    @Test
    public void whoamiLogsOutAnUnknownToken() {
        UserManager user = UserManager.getInstance(app);
        user.setUserNumber("");
        // The server does not know this token, so whoami reports false and leaves the user logged
        // out with an empty user number.
        user.login("token-nobody");
        assertFalse(user.whoami(app));
        assertFalse(user.isUserLoggedIn());
        assertEquals("", user.getUserNumber());
    }
}
