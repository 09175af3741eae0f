package com.dalbelio.views;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Chrome client of a screen that holds one web page: JavaScript dialogs show over the screen, and
 * the page's window.close() closes the screen.
 */
public class TLWebChromeClient extends com.dalbelio.web.WebChromeClient {

    private Activity activity;

    public TLWebChromeClient(Activity activity) {
        // With no url, dialog titles come from the page's own url, else the app name.
        super(activity, null);
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        activity.finish();
    }

}
