package com.dalbelio.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalbelio.app.MPActivity;
import com.dalbelio.web.MPWebViewFragment;

/**
 * Shows the web page of the extra "url" under the title of the extra "title" (the app's name
 * when there is none).
 */
public class WebActivity extends MPActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing or empty title extra falls back to the app's display name.
        setTitle(TextUtils.isEmpty(title) ? getConfiguration().getBundleDisplayName(this) : title);

        // Only a new screen gets the fragment; a recreated one gets its old fragment back.
        if (savedInstanceState == null) {
            // The url extra is passed on as it is, null included.
            setActionBarContentFragment(MPWebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)));
        }
    }
}
