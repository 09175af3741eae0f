/*
 * Shows the panorama component: sets the title from the configuration's panorama entry, hosts a
 * web view fragment loading vrURL, and then passes the activity to
 * DevelopmentManager.moveToDevActivity.
 */
package com.dalbelio.component;

import android.os.Bundle;

import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.DevelopmentManager;
import com.dalbelio.web.MPWebViewFragment;

public class PanoramaActivity extends MPActivity {

    private MPConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = getConfiguration();

        setTitle(configuration.components.panorama.title);
        setActionBarContentFragment(MPWebViewFragment.newInstance(configuration.vrURL));
        DevelopmentManager.moveToDevActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
