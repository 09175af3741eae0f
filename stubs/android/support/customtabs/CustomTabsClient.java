package android.support.customtabs;

/**
 * Stand-in for the Android support library's android.support.customtabs.CustomTabsClient. The
 * app only declares a field of this type and never connects one, so the type alone is here.
 */
public class CustomTabsClient {
}
