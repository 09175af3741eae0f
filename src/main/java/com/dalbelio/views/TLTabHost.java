package com.dalbelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * Tab host of a screen whose tab contents are views in its own layout (android:id/tabs and
 * android:id/tabcontent), set up with setup() and no LocalActivityManager; inflated from XML.
 */
public class TLTabHost extends TabHost {

    public TLTabHost(Context context) {
        // Passes null attributes, so a TLTabHost made in code and one inflated from XML run the
        // same constructor.
        this(context, null);
    }

    public TLTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
