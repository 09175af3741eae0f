package android.support.v4.app;

/**
 * Stand-in for the Android support library's android.support.v4.app.FragmentManager: hands on
 * to the framework FragmentManager.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentById(int id) {
        // A framework fragment not of this class throws ClassCastException here; the support
        // library would give null.
        return (Fragment) manager.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
