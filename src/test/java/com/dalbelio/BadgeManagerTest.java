/*
 * Checks BadgeManager against JSON badge feeds, with an observer that turns each event into one
 * string so a test can compare a whole sequence at once. setUp builds a fresh manager on the
 * Robolectric application before each test and attaches that observer. Each test feeds responses
 * through setBadgeInfoFromResponse, then asserts item badges, category counts, the stored version,
 * or the events that opening an item sends.
 */
package com.dalbelio;

import android.app.Application;

import com.dalbelio.badge.BadgeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The badge rules board and catalog rest on: which feeds apply, how items and category counts
 * are read, and what opening an item removes and tells observers.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    /**
     * Items mix a number and a string (5 and "6"), so both forms must be read as item ids; the
     * total and category "a" each start at 2.
     */
    private static final String FEED_V1 = "{\"version\": 1, \"board\": {\"total\": 2, \"items\": [5, \"6\"],"
            + " \"categories_badge_count\": {\"a\": 2}}}";

    private Application app;
    private BadgeManager manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new BadgeManager(app);
        // Each event becomes "type component itemId delta", for example "type_item board 5 -1", so
        // the final assertion can compare the list's toString.
        manager.addObserver((o, data) -> {
            BadgeManager.BadgeManagerEvent e = (BadgeManager.BadgeManagerEvent) data;
            events.add(e.type + " " + e.componentName + " " + e.itemId + " " + e.badgeDelta);
        });
    }

    @Test
    public void onlyANewerVersionReplacesTheBadgesAndItemsMayBeNumbersOrStrings() {
        manager.setBadgeInfoFromResponse(FEED_V1);
        assertTrue(manager.isComponentHasBadge("board", 5) && manager.isComponentHasBadge("board", 6));
        assertEquals(2, (int) manager.getCategoryBadgeCount("board", "a"));
        assertEquals(1, (int) manager.getLastBadgeInfoVersion());

        // The version equals the stored one (1), so the assertions expect this feed to be ignored:
        // item 5 stays and 7 never appears.
        manager.setBadgeInfoFromResponse("{\"version\": 1, \"board\": {\"total\": 1, \"items\": [7]}}");
        assertTrue(manager.isComponentHasBadge("board", 5));
        assertFalse(manager.isComponentHasBadge("board", 7));

        // Version 2 is newer, so the board's items are replaced outright rather than merged: 5 is
        // gone and 7 is present.
        manager.setBadgeInfoFromResponse("{\"version\": 2, \"board\": {\"total\": 1, \"items\": [7]}}");
        assertFalse(manager.isComponentHasBadge("board", 5));
        assertTrue(manager.isComponentHasBadge("board", 7));
        // Kept on file: a fresh manager reads the same badges.
        assertTrue(new BadgeManager(app).isComponentHasBadge("board", 7));
    }

    @Test
    public void badgesReleasedBeforeTheFirstLaunchAreDropped() {
        // The first launch is recorded as now, so a release date long before it drops the board's
        // badges. The version is still recorded as 1.
        manager.setFirstAppLaunchDateNow();
        manager.setBadgeInfoFromResponse("{\"version\": 1, \"release_date\": \"2000-01-31 09:00:00\","
                + " \"board\": {\"total\": 1, \"items\": [5]}}");
        assertFalse(manager.isComponentHasBadge("board"));
        assertEquals(1, (int) manager.getLastBadgeInfoVersion());

        // A newer version with a release date after the launch keeps its badges, so item 5 shows.
        manager.setBadgeInfoFromResponse("{\"version\": 2, \"release_date\": \"2999-01-31 09:00:00\","
                + " \"board\": {\"total\": 1, \"items\": [5]}}");
        assertTrue(manager.isComponentHasBadge("board", 5));
    }

    @Test
    public void openingAnItemRemovesItsBadgeAndLowersItsCategoryOnce() {
        manager.setBadgeInfoFromResponse(FEED_V1);
        // Loading the feed may itself notify observers; clearing here leaves only the events of
        // the steps below.
        events.clear();

        // Category "a" exists, so the call returns true and lowers it from 2 to 1.
        assertTrue(manager.addCountToCategory("board", "a", -1));
        manager.removeComponentItemId("board", 5);
        // A second removal of the same item must be a no-op: the event list expects a single
        // type_item event.
        manager.removeComponentItemId("board", 5);
        // An unknown category returns false and, as the final event list shows, sends no event.
        assertFalse(manager.addCountToCategory("board", "unknown", -1));

        assertFalse(manager.isComponentHasBadge("board", 5));
        // The total was 2 and only item 5 was removed, so 1 is left. The category was lowered
        // separately above, also to 1.
        assertEquals(1, (int) manager.getComponentBadgeCount("board"));
        assertEquals(1, (int) manager.getCategoryBadgeCount("board", "a"));
        assertEquals("[type_category board a -1, type_item board 5 -1]", events.toString());
    }
}
