/*
 * Holds a page of guestbook entries as Gson fills it from the feed JSON; hasMore tells whether a
 * later page, fetched after the last id, exists.
 */
package com.dalbelio.record;

/**
 * One page of guestbook entries, newest first.
 */
public class GuestBookRecords {
    public Entry[] entry;
    public boolean hasMore;

    public static class Entry {
        public Integer id;
        public String imageURL;
        public String username;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String pub_date;
        public String content;
        public String attachmentImageURL;
        public int comment_count;
    }
}
