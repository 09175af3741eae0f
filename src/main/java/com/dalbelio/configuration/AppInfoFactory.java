package com.dalbelio.configuration;

import android.content.Context;

import com.dalbelio.R;

/**
 * Information about the server this build of the app talks to.
 */
public class AppInfoFactory {

    /**
     * Each call makes a new AppInfo from the provider_host string resource, so the host is fixed
     * for each build.
     */
    public static AppInfo getAppInfo(Context context) {
        return new AppInfo(context.getString(R.string.provider_host));
    }

    public static class AppInfo {
        private final String providerHost;

        AppInfo(String providerHost) {
            this.providerHost = providerHost;
        }

        /** Scheme and host of the content server, without a trailing "/". */
        public String getProviderHost() {
            return providerHost;
        }
    }
}
