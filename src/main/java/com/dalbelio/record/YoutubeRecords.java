/*
 * Holds the video feed as Gson reads it: each entry's title, image, video URL and comment count.
 */
package com.dalbelio.record;

/**
 * The video feed.
 */
public class YoutubeRecords {
    public Entry[] entry;

    public static class Entry {
        public Integer id;
        public String title;
        public String imageURL;
        public String videoURL;
        public int comment_count;
    }
}
