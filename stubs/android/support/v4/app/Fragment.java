package android.support.v4.app;

/**
 * Stand-in for the Android support library's android.support.v4.app.Fragment: the framework
 * fragment does all the work (onAttach(Context), getContext(), {@code <fragment>} inflation).
 */
public class Fragment extends android.app.Fragment {
}
