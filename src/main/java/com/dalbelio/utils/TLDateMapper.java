package com.dalbelio.utils;

import android.content.Context;

import com.dalbelio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns feed dates ("yyyy-MM-dd HH:mm:ss") into text relative to now.
 */
public class TLDateMapper {

    private static final String FEED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * For example "just now", "5 minutes ago", "3 hours ago", "2 days ago"; a date a week or more
     * back is shown as its day. A date that cannot be read is returned as it came, and null as "".
     */
    public static String getDateStringAgo(Context context, String pubDate) {
        if (pubDate == null) {
            return "";
        }
        Date date;
        try {
            // Locale.US keeps the digits parsed the same on every device. The pattern has no zone,
            // so the device's default time zone is assumed.
            date = new SimpleDateFormat(FEED_DATE_FORMAT, Locale.US).parse(pubDate);
        } catch (ParseException e) {
            return pubDate;
        }
        // Whole minutes, rounded down; a date in the future gives a negative count and shows as
        // just now.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return context.getString(R.string.date_just_now);
        } else if (minutes < 60) {
            return context.getString(R.string.date_minutes_ago, minutes);
        } else if (minutes < 60 * 24) {
            // Hours and days round down: 119 minutes shows 1 hour, and 10079 minutes shows 6 days.
            return context.getString(R.string.date_hours_ago, minutes / 60);
        } else if (minutes < 60 * 24 * 7) {
            return context.getString(R.string.date_days_ago, minutes / (60 * 24));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
