/*
 * Runs the board and catalog screens end to end on the feeds that TestServer serves after
 * loadAppData. Every list is read as one "id/badge" string, so a whole screen is checked in a
 * single comparison. Each flow goes the same way: the container lists categories, a tap opens a
 * category, the footer's more button pages on, and opening an item clears its badge in both the
 * item list and the container. Direct routes, an empty category feed and a failing category feed
 * are covered as well.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.BoardActivity;
import com.dalbelio.component.BoardContainerActivity;
import com.dalbelio.component.BoardItemActivity;
import com.dalbelio.component.CatalogActivity;
import com.dalbelio.component.CatalogContainerActivity;
import com.dalbelio.component.CatalogItemWebActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.views.TLListLayout;
import com.dalbelio.web.MPWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Board and catalog against the stand-in server, as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public class BoardCatalogTest {

    /**
     * The page the catalog item screen must load for item 13, both when it is tapped and when it
     * is opened by route.
     */
    private static final String MOCHA_URL = "http://localhost:8780/web/home.html?item=13";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
    }

    @Test
    public void boardListsPagesAndOpensPostsWhichLoseTheirBadge() throws Exception {
        Activity container = TestServer.open("board", null).get();
        // Container rows are category id and badge count: category 1 starts with 2 badges and
        // category 2 with none.
        TestServer.waitFor(() -> rows(container).equals("1/2 2/0"));

        tap(container, 0);
        Activity board = TestServer.openNext(BoardActivity.class);
        TestServer.waitFor(() -> rows(board).equals("101/0 102/1"));
        // Each click on the footer button appends one page of items; after the page that holds 104
        // the button is expected to be GONE.
        more(board).performClick();
        TestServer.waitFor(() -> rows(board).equals("101/0 102/1 103/1"));
        more(board).performClick();
        TestServer.waitFor(() -> rows(board).equals("101/0 102/1 103/1 104/0"));
        assertEquals(View.GONE, more(board).getVisibility());

        // Index 2 is post 103, which had badge 1. Opening it turns its row into 103/0 and lowers
        // category 1 in the container from 2 to 1.
        tap(board, 2);
        Activity post = TestServer.openNext(BoardItemActivity.class);
        assertEquals("Closed on Monday", post.getTitle().toString());
        String html = shadowOf((WebView) post.findViewById(R.id.board_item_webview)).getLastLoadDataWithBaseURL().data;
        // The post is rendered as HTML, with its title in a heading and its body text at the very
        // end.
        assertTrue(html, html.contains(">Closed on Monday</h3>") && html.endsWith("<p>Holiday.</p>"));
        assertEquals("101/0 102/1 103/0 104/0", rows(board));
        assertEquals("1/1 2/0", rows(container));
    }

    @Test
    public void catalogListsPagesRefreshesAndOpensItemsWhichLoseTheirBadge() throws Exception {
        Activity container = TestServer.open("catalog", null).get();
        TestServer.waitFor(() -> rows(container).equals("1/1 2/1"));

        tap(container, 0);
        Activity catalog = TestServer.openNext(CatalogActivity.class);
        TestServer.waitFor(() -> rows(catalog).equals("11/0 12/0"));
        more(catalog).performClick();
        TestServer.waitFor(() -> rows(catalog).equals("11/0 12/0 13/1"));
        assertEquals(View.GONE, more(catalog).getVisibility());

        // Opening catalog item 13 clears its badge and lowers catalog category 1 from 1 to 0.
        tap(catalog, 2);
        Activity item = TestServer.openNext(CatalogItemWebActivity.class);
        assertEquals("Mocha", item.getTitle().toString());
        assertEquals(MOCHA_URL, shadowOf((WebView) item.findViewById(R.id.tl_webview)).getLastLoadedUrl());
        assertEquals("11/0 12/0 13/0", rows(catalog));
        assertEquals("1/0 2/1", rows(container));

        // Refresh reloads only the first page: the list shrinks back to two rows and the more
        // button shows again.
        catalog.findViewById(R.id.action_bar_refresh).performClick();
        TestServer.waitFor(() -> rows(catalog).equals("11/0 12/0"));
        assertEquals(View.VISIBLE, more(catalog).getVisibility());
    }

    @Test
    public void directLinksOpenTheCategoryAndLoadTheItem() throws Exception {
        // One route opens the post, its category list and the container; each screen is then taken
        // by its class.
        new MPWebView(app).handleRoute("app://board/1/103");
        Activity post = TestServer.openNext(BoardItemActivity.class);
        Activity board = TestServer.openNext(BoardActivity.class);
        TestServer.openNext(BoardContainerActivity.class);
        TestServer.waitFor(() -> "Closed on Monday".equals(post.getTitle().toString()) && rows(board).equals("101/0 102/1"));
        assertEquals("News", board.getTitle().toString());
        // Category 1 started with 2 board badges; opening post 103 by route leaves 1.
        assertEquals(1, (int) BadgeManager.getInstance(app).getCategoryBadgeCount("board", "1"));

        new MPWebView(app).handleRoute("app://catalog/1/13");
        Activity item = TestServer.openNext(CatalogItemWebActivity.class);
        Activity catalog = TestServer.openNext(CatalogActivity.class);
        TestServer.openNext(CatalogContainerActivity.class);
        TestServer.waitFor(() -> "Mocha".equals(item.getTitle().toString()) && rows(catalog).equals("11/0 12/0"));
        assertEquals(MOCHA_URL, shadowOf((WebView) item.findViewById(R.id.tl_webview)).getLastLoadedUrl());
        // Catalog category 1 had a single badge, on item 13, so opening that item by route leaves
        // 0.
        assertEquals(0, (int) BadgeManager.getInstance(app).getCategoryBadgeCount("catalog", "1"));
        assertEquals("Coffee", catalog.getTitle().toString());
        // Item 13 was opened directly but is not yet in the list; paging on brings it in with its
        // badge already cleared.
        more(catalog).performClick();
        TestServer.waitFor(() -> rows(catalog).equals("11/0 12/0 13/0"));
    }

    @Test
    public void emptyCategoryFeedShowsEmptyViewAndFailedFeedAlerts() throws Exception {
        // The category feed is pointed at one with no entries, so the list's empty view must be
        // set and visible.
        MPConfiguration.getInstance().components.board.categoryFeedURL = "http://localhost:8780/feed/1001/board/none/";
        Activity board = TestServer.open("board", null).get();
        TestServer.waitFor(() -> list(board).getListView().getEmptyView() != null);
        assertEquals(View.VISIBLE, list(board).getListView().getEmptyView().getVisibility());

        // A category feed that cannot be loaded must end in the request_failed alert.
        MPConfiguration.getInstance().components.catalog.categoryFeedURL = "http://localhost:8780/feed/1001/catalog/missing/";
        TestServer.open("catalog", null);
        TestServer.waitForAlert(app.getString(R.string.request_failed));
    }

    private static TLListLayout list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /** The rows as "id/badge ...". */
    private static String rows(Activity activity) {
        StringBuilder rows = new StringBuilder();
        for (TLItem item : list(activity).getData()) {
            // A space goes only between rows, so an empty list reads as "".
            rows.append(rows.length() == 0 ? "" : " ").append(item.id).append('/').append(item.badgeCount);
        }
        return rows.toString();
    }

    private static void tap(Activity activity, int index) {
        ListView listView = list(activity).getListView();
        // getView with a null convertView builds a fresh row for the click. Position and id are
        // both the index, which TLListLayout maps to the same data index when the list has no
        // header views.
        listView.performItemClick(listView.getAdapter().getView(index, null, listView), index, index);
    }

    private static View more(Activity activity) {
        // The footer is the last position of the ListView, after every data row. Child 0 is the
        // view itself, because addFooterView wraps it in a holder FrameLayout.
        return ((ViewGroup) TestServer.row(list(activity), list(activity).getListView().getCount() - 1)).getChildAt(0);
    }
}
