package com.dalbelio.record;

/**
 * Answer of a guestbook post: the server's message, null when the post was not taken.
 */
public class GuestBookPostRecords {
    /**
     * A string rather than a boolean, so it carries the message itself.
     */
    public String success;
}
