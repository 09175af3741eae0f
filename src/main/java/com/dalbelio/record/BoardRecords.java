/*
 * Holds a page of board posts as Gson reads it from the feed JSON; hasMore tells whether another
 * page follows.
 */
package com.dalbelio.record;

/**
 * One page of board posts.
 */
public class BoardRecords {
    public Entry[] entry;
    public boolean hasMore;

    public static class Entry {
        public Integer id;
        public String title;
        public String content;
        public int comment_count;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String pub_date;
        public String imageURL;
    }
}
