package com.dalbelio.record;

/**
 * One page of tweets; meta.next is the path of the next page, null on the last.
 */
public class TwitterUserRecords {
    public Meta meta;
    public Status[] objects;

    public boolean hasNext() {
        // A page with no meta at all also counts as the last, so callers never reach through a
        // null meta.
        return meta != null && meta.next != null;
    }

    public static class Meta {
        public String next;
    }

    public static class Status {
        public String profile_image_url;
        public String screen_name;
        public String content;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String created_at;
        /**
         * created_at as the time gone since, set by the request.
         */
        public String agoTime;
    }
}
