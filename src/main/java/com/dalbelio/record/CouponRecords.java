package com.dalbelio.record;

/**
 * The coupon feed: the coupons the user holds.
 */
public class CouponRecords {
    public Entry[] entry;

    public static class Entry {
        /**
         * int, so a coupon without an id reads as 0, not null.
         */
        public int id;
        public String title;
        public String description;
        public String imageURL;
    }
}
