package com.dalbelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbelio.record.CouponRecords;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The coupons of the last coupon feed and the ids of the coupons used on this device, kept in the
 * app's shared preferences. Used ids stay until the coupon leaves the feed.
 */
public class CouponSession {

    private static final String PREF_ENTRIES = "COUPON_ENTRIES";
    private static final String PREF_USED = "COUPON_USED";

    private final SharedPreferences mPref;
    private final Gson gson = new Gson();

    public CouponSession(Context context) {
        mPref = GlobalSession.getPreferences(context);
    }

    /**
     * Replaces the stored coupons; marks of coupons no longer listed are dropped.
     */
    public void saveEntries(List<CouponRecords.Entry> entries) {
        // Only ids still in the new feed keep their used mark, so the used list never outgrows the
        // feed. Example: used [3, 7] and feed ids 7 and 9 give used [7].
        List<Integer> used = new ArrayList<>();
        List<Integer> usedBefore = getUsedCoupons();
        for (CouponRecords.Entry entry : entries) {
            Integer id = Integer.valueOf(entry.id);
            if (usedBefore.contains(id)) {
                used.add(id);
            }
        }
        // Entries and used ids go in one edit, so they are replaced together.
        mPref.edit()
                .putString(PREF_ENTRIES, gson.toJson(entries.toArray(new CouponRecords.Entry[0])))
                .putString(PREF_USED, gson.toJson(used))
                .apply();
    }

    /**
     * The stored coupons that were not used yet.
     */
    public List<CouponRecords.Entry> getEntries() {
        List<CouponRecords.Entry> entries = new ArrayList<>();
        // Nothing stored yet reads as an empty array, giving an empty list.
        CouponRecords.Entry[] stored = gson.fromJson(mPref.getString(PREF_ENTRIES, "[]"), CouponRecords.Entry[].class);
        List<Integer> used = getUsedCoupons();
        for (CouponRecords.Entry entry : stored) {
            if (!used.contains(Integer.valueOf(entry.id))) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public void useCoupon(int couponId) {
        List<Integer> used = getUsedCoupons();
        // Marking an id twice keeps a single copy.
        if (!used.contains(couponId)) {
            used.add(couponId);
        }
        mPref.edit().putString(PREF_USED, gson.toJson(used)).apply();
    }

    /**
     * Ids of the coupons used on this device.
     */
    public List<Integer> getUsedCoupons() {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and useCoupon
        // adds to the result.
        return new ArrayList<>(Arrays.asList(gson.fromJson(mPref.getString(PREF_USED, "[]"), Integer[].class)));
    }
}
