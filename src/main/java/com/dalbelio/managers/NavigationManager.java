package com.dalbelio.managers;

import android.content.Context;

/**
 * Remembers where the user is in the app: the last component screen shown.
 */
public class NavigationManager {

    private static NavigationManager mInstance;

    /** Name of the last component shown ("link", "map", ...). */
    public String lastComponent;

    /**
     * Only one instance per process, made on the first call; synchronized so two threads cannot
     * make two. context is not used.
     */
    public static synchronized NavigationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NavigationManager();
        }
        return mInstance;
    }
}
