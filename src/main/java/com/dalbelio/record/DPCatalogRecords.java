package com.dalbelio.record;

import android.content.Context;

import com.dalbelio.R;

/**
 * One page of catalog items.
 */
public class DPCatalogRecords {
    public Entry[] entry;
    public boolean hasMore;

    public static class Entry {
        public Integer id;
        public String title;
        public String simple_description;
        public String description;
        public String imageURL;
        public String squareURL;
        public String sku;
        public String mobileWebURL;
        /**
         * Integer, so an item without a price stays null and getPriceString gives "" for it.
         */
        public Integer price;

        /**
         * The price as the app shows it, or "" when the item has none.
         */
        public String getPriceString(Context context) {
            // R.string.price_format takes the price as its only argument.
            return price == null ? "" : context.getString(R.string.price_format, price);
        }
    }
}
