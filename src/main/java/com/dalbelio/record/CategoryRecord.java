package com.dalbelio.record;

/**
 * One category of a board or catalog category feed; the feed is a JSON array of these.
 */
public class CategoryRecord {
    /**
     * Any field missing from the feed's JSON stays null.
     */
    public String title;
    public String modified;
    public String imageURL;
    public String feedURL;
    public String bottomFeedURL;
    public String category_id;
}
