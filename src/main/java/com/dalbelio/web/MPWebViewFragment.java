/*
 * Fragment hosting an MPWebView loaded from its "url" argument; it acts as the view's listener and
 * forwards menu, route and login events to a WebViewActionListener, which onAttach fills with the
 * host activity when that activity implements the interface. Its WebViewClient offers every
 * navigation to that listener first; an unclaimed URL has the bridge prefix removed, is checked
 * with MPNavigator, and is reported to the DrawerActionListener while the WebView goes on loading
 * it. A progress dialog is shown when a page starts and hidden on finish, first draw or error. The
 * web view is only found in onCreateView, so setUrl and getWebView rely on that having run.
 */
package com.dalbelio.web;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.dalbelio.configuration.MPConfiguration;

/**
 * For integration of WebView as fragment
 */
public class MPWebViewFragment extends Fragment implements MPWebView.MPWebViewListener {

    /**
     * Set from the "url" argument or by setUrl, and also handed to the chrome client at setup.
     */
    private String mUrl;
    private MPWebView mWebView;
    private ProgressDialog mProgressDialog;
    private MPConfiguration configuration;
    /**
     * Optional and set only through setDrawerListener; onAttach does not fill it.
     */
    private DrawerActionListener mDrawerListener;

    // listener event passed from listener of MPWebView in frament. Bubble up to containing activities
    // of this compoennt
    public static interface WebViewActionListener {

        // invoke url loading for native code
        public boolean onHandleMoveToPage(WebView webView, String url);

        // menu action requested by the web page
        public void onMenuAction();

        // bubble up login event
        public void onLogin(String username, boolean isNew);
    }

    public static interface DrawerActionListener {
        void onMenuClicked(String url, boolean isValid);
    }

    private WebViewActionListener mWebViewActionListener;

    @Override
    public boolean onMoveToPage(String url) {
        if (mWebViewActionListener != null) {
            // Passes the fragment's own view, so the listener gets the same WebView whether the
            // route came from the bridge or from the client.
            return mWebViewActionListener.onHandleMoveToPage(mWebView, url);
        }

        return false;
    }

    @Override
    public void onLogin(String username, boolean isNew) {
        if (mWebViewActionListener != null) {
            mWebViewActionListener.onLogin(username, isNew);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that implements the interface replaces any listener set earlier; for any
            // other host the cast fails and the field keeps its previous value, null unless a
            // setter ran.
            mWebViewActionListener = (WebViewActionListener) context;
        } catch (ClassCastException ex) {
            // ignore exception
        }
    }

    @Override
    public void onMenuClicked() {
        if (mWebViewActionListener != null) {
            mWebViewActionListener.onMenuAction();
        }
    }

    /**
     * Returns the same action listener that setWebViewActionListener sets.
     */
    public WebViewActionListener getPageMoveListener() {
        return mWebViewActionListener;
    }

    public void setWebViewActionListener(WebViewActionListener listener) {
        mWebViewActionListener = listener;
    }

    public DrawerActionListener getDrawerListener() {
        return mDrawerListener;
    }

    public void setDrawerListener(DrawerActionListener mDrawerListener) {
        this.mDrawerListener = mDrawerListener;
    }

    /**
     * The URL goes into the arguments bundle under "url", which onCreateView reads, so it is still
     * there when the system re-creates the fragment.
     */
    public static MPWebViewFragment newInstance(String url) {
        MPWebViewFragment fragment = new MPWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    public MPWebView getWebView() {
        return mWebView;
    }

    public void setUrl(String url) {
        this.mUrl = url;
        // Must be called after onCreateView, since mWebView is null until then.
        this.mWebView.loadUrl(mUrl);
    }

    private void setupWebView(String url) {
        // Nothing is set up when the inflated layout has no webView.
        if (mWebView == null) {
            return;
        }

        // Bridge events then reach onMoveToPage, onMenuClicked and onLogin above.
        mWebView.setListener(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new com.dalbelio.web.WebChromeClient(getContext(), mUrl));
        Log.d("MPLOG", "URL: " + mUrl);
        // Loaded after the clients are set, so the first page start and finish reach
        // MyWebViewClient.
        mWebView.loadUrl(url);

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Both shouldOverrideUrlLoading overloads end here. replace strips every occurrence of the
         * bridge prefix, so a URL of the prefix followed by "news" becomes route "news", and a URL
         * without the prefix passes unchanged.
         */
        private boolean handleOverrideUrl(WebView view, String url) {
            Log.i("MPLOG", "handle override");
            boolean isOverriden = false;

            if (mWebViewActionListener != null) {
                isOverriden = mWebViewActionListener.onHandleMoveToPage(view, url);
            }

            if (!isOverriden) {
                String route = url.replace(getString(R.string.web_bridge_prefix), "");
                boolean isValid = MPNavigator.getInstance().isValidUrl(route);

                if (mDrawerListener != null) {
                    mDrawerListener.onMenuClicked(route, isValid);
                }
            }

            // False lets the WebView load the URL itself even after the drawer listener has been
            // told; true stops the load.
            return isOverriden;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("MPLOG", "handle override");
            return handleOverrideUrl(view, url);
        }

        /**
         * From API 24 the system calls this request-based form; the string form serves older
         * releases.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("MPLOG", "override CODE N");
            return handleOverrideUrl(view, request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // The page's first draw can come before onPageFinished; the isShowing checks make each
            // later dismissal a no-op.
            super.onPageCommitVisible(view, url);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Shown again on every page start, redirects included; whichever hiding callback comes
            // first dismisses it.
            mProgressDialog.show();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Errors for any resource the page loads, not only the main document, arrive here and
            // also hide the dialog.
            Log.i("MPLOG", "on received error: " + error.getDescription());
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        configuration = MPConfiguration.getInstance();
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = (MPWebView) view.findViewById(R.id.webView);

        // Created before setupWebView, because the client callbacks use it as soon as loading
        // begins.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("Loading...");
        mProgressDialog.setIndeterminate(true);

        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
        }

        setupWebView(mUrl);
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog window is not left showing after
        // the fragment's views are gone.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
