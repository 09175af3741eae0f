/*
 * Fragment for the menu page in an MPWebView; it observes BadgeManager while its view exists and
 * pushes badge data into the page by running update_badge(...) with the JSON from BadgeManager. An
 * update that comes before the page has loaded is kept in mScript and run by onPageFinished; once
 * the page has loaded, updates run at once. Its WebViewClient catches URLs starting with the
 * bridge prefix and opens the remaining route through MPNavigator instead of loading it.
 * mPageLoaded is saved with the instance state and read back in onActivityCreated.
 */
package com.dalbelio.web;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbelio.MPNavigator;
import com.dalbelio.R;
import com.dalbelio.badge.BadgeManager;

import java.util.Observable;
import java.util.Observer;

/**
 * For integration of WebView as fragment with observer pattern support.
 * For menu tab web view only. It invokes a javascript function for notifying the menu web page
 * to display notification count.
 */
public class MenuWebViewFragment extends Fragment implements Observer {

    private MPWebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Set by onPageFinished and never cleared in this class; it decides whether updateBadgeInfo
     * runs its script now or leaves it for the next finish.
     */
    private boolean mPageLoaded;
    /**
     * Holds at most one pending script; a newer update overwrites one not yet sent, so only the
     * latest is run.
     */
    private String mScript;
    private String mUrl;


    // delegate to underlying MPWebView

    // set the listener for the view

    public MPWebView.MPWebViewListener getListener() {
        // Both delegates need onCreateView to have run, since mWebView is null before that.
        return mWebView.getListener();
    }

    public void setListener(MPWebView.MPWebViewListener listener) {
        mWebView.setListener(listener);
    }

    @Override
    public void update(Observable observable, Object o) {
        // java.util.Observable calls this on whichever thread BadgeManager notifies from.
        updateBadgeInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated, which runs after onCreateView has already started the
        // load.
        outState.putBoolean("mPageLoaded", mPageLoaded);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mPageLoaded = savedInstanceState.getBoolean("mPageLoaded");
        }
    }

    public void updateBadgeInfo() {
        String badgeJson = BadgeManager.getInstance(getContext()).getMenuBadgeInfoJson();
        // The JSON is inserted unquoted, so for {"n":1} the page runs update_badge({"n":1}) with
        // an object literal.
        mScript = "javascript:update_badge(" + badgeJson + ")";

        if (mPageLoaded) {
            // Cleared after running so onPageFinished does not run the same script again.
            mWebView.loadUrl(mScript);
            mScript = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stored under "mUrl", the key that onCreateView reads.
     */
    public static MenuWebViewFragment newInstance(String url) {
        MenuWebViewFragment fragment = new MenuWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mUrl", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void setupWebView(String title, String url) {
        // Nothing is set up when the layout has no webView.
        if (mWebView == null) {
            return;
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new com.dalbelio.web.WebChromeClient(getContext(), ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = (MPWebView) view.findViewById(R.id.webView);

        if (getArguments() != null) {
            mUrl = getArguments().getString("mUrl");
        }

        setupWebView("Menu", mUrl);

        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }

        // register to get badge info update
        BadgeManager.getInstance(getContext()).addObserver(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addObserver in onCreateView, so badge updates stop reaching this fragment
        // once its view is gone.
        BadgeManager.getInstance(getContext()).deleteObserver(this);
        super.onDestroyView();
    }

    private class MyWebViewClient extends WebViewClient {
        private boolean handleUrlLoading(String url) {
            // A URL made of the bridge prefix followed by "news" opens route "news", and true
            // stops the WebView from loading it; any other URL returns false and loads normally.
            boolean result = url.startsWith(getString(R.string.web_bridge_prefix));

            if (result) {
                String route = url.replace(getString(R.string.web_bridge_prefix), "");
                MPNavigator.getInstance().startActivity(MenuWebViewFragment.this.getContext(), route);
            }

            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlLoading(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        // run a pending badge script once the page has loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs a badge update that arrived before the page was ready; mPageLoaded is set
            // afterwards, so from then on updateBadgeInfo runs scripts directly.
            if (mScript != null) {
                view.loadUrl(mScript);
                mScript = null;
            }

            mPageLoaded = true;
        }
    }
}
