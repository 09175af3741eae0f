package com.dalbelio.request;

import android.content.Context;
import android.util.Log;

import com.dalbelio.MPApplication;
import com.dalbelio.configuration.AppInfoFactory;
import com.dalbelio.configuration.MPConfiguration;

/**
 * Loads the app's configuration feed (provider host + "/feed/<appId>/configuration/") into the
 * application's configuration. A failed load is not an exception: the configuration comes back as
 * the result with isLoaded still false, so the boot can tell the user.
 */
public class IssueWithFeedRequest extends TLHttpRequest {

    private String appId;
    private String appSecret;
    private MPApplication application;

    /**
     * appSecret, when not null, is sent along (x-app-secret) for a showcase app.
     */
    public IssueWithFeedRequest(Context context, String appId, String appSecret, MPApplication application) {
        super(context);
        this.appId = appId;
        this.appSecret = appSecret;
        this.application = application;
    }

    @Override
    public Object performRequest() {
        MPConfiguration configuration = application.getConfiguration();
        // Built by hand rather than with feedUrl(), because it uses the appId passed in, not the
        // one in the configuration.
        String url = AppInfoFactory.getAppInfo(getContext()).getProviderHost() + "/feed/" + appId + "/configuration/";
        // A configuration loaded by an earlier start in this process must not pass for this one.
        configuration.isLoaded = false;
        // Only RuntimeException is caught. TLRequest wraps I/O failures in one, the status check
        // throws one, and load can throw no checked exception here.
        try {
            TLRequest request = getSignedRequest(url);
            if (appSecret != null)
                request.addHeader("x-app-secret", appSecret);
            request.send(false);
            // Any status other than 200 counts as a failure, not only 400 and above.
            if (request.getResponseCode() != 200)
                throw new IllegalStateException("HTTP " + request.getResponseCode());
            configuration.load(request.getResponseString());
        } catch (RuntimeException e) {
            Log.i("MPLOG", "configuration not loaded from " + url + ": " + e);
        }
        // Returned whether or not it loaded; the caller tells which by isLoaded.
        return configuration;
    }
}
