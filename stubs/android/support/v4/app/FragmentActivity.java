package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's android.support.v4.app.FragmentActivity: an
 * Activity whose support fragment manager wraps the framework one.
 */
public class FragmentActivity extends Activity {

    /**
     * Each call gives a new wrapper; the support library returns the same manager every time.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
