/*
 * Holds the link feed as Gson reads it: titled URLs with ids.
 */
package com.dalbelio.record;

/**
 * The link feed.
 */
public class LinkRecords {
    public Entry[] entry;

    public static class Entry {
        public Integer id;
        public String title;
        public String url;
    }
}
