/*
 * Shows a catalog entry in an embedded WebView, loading either the URL passed in the intent extras
 * or, when the direct flag is set, the mobile web URL of an entry first fetched by itemId through
 * CatalogItemRequest. Both paths end in updateBadge. The CookieSyncManager created in onCreate is
 * started in onResume and stopped in onPause, so onCreate must run before either.
 */
package com.dalbelio.component;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.request.CatalogItemRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLWebChromeClient;

public class CatalogItemWebActivity extends MPActivity implements Requestable {

	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	private WebView webView;
	private String url;
	private String id;
	private String itemId;
	private String categoryId;
	private boolean direct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.webview_layout);

		/* Creating the CookieSyncManager */
		CookieSyncManager.createInstance(this);
		/* Set the create CookieSyncManager to accept cookies */
		CookieManager.getInstance().setAcceptCookie(true);

		webView = (WebView) findViewById(R.id.tl_webview);
		webView.setWebChromeClient(new TLWebChromeClient(this));
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);

		Bundle bundle = getIntent().getExtras();

		String title = null;
		// Zoom stays on only when no extras arrive; with extras, a missing zoom_enable key reads
		// as false, leaving the zoom disabled above switched off.
		boolean zoom = true;
		if (bundle != null) {

			this.url = bundle.getString("url");
			title = bundle.getString("title");
			zoom = bundle.getBoolean("zoom_enable");
			// Falls back to the category value when categoryId is absent, e.g. extras holding only
			// category="7" give "7".
			categoryId = bundle.getString("categoryId", bundle.getString("category"));
			id = bundle.getString("id");

			itemId = bundle.getString("itemId");
			direct = bundle.getBoolean("direct");
		}

		if (zoom) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}

		// In direct mode the url and title extras are ignored; title, page and badge all come
		// later from setData.
		if (direct) {
			Log.i("MPLOG", "board item direct: " + itemId);
			new CatalogItemRequest(this, itemId).runAsyncDialog(this, 0);
		} else {

			if (url != null) {
				webView.loadUrl(url);
			}

			if (title != null) {
				setTitle(title);
			}
			updateBadge(categoryId, id);
		}

	}

	/**
	 * Requires id to be a decimal integer string, as Integer.parseInt throws NumberFormatException
	 * otherwise; the category count drops by one and the item id is removed only when
	 * isComponentHasBadge reports the item.
	 */
	public void updateBadge(String categoryId, String id) {
		BadgeManager badgeManager = BadgeManager.getInstance(getApplicationContext());
		boolean isBadge = badgeManager.isComponentHasBadge("catalog", Integer.parseInt(id));

		if (isBadge) {

			badgeManager.addCountToCategory("catalog", categoryId, -1);
			badgeManager.removeComponentItemId("catalog", Integer.parseInt(id));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		WebView webView = (WebView) findViewById(R.id.tl_webview);
		// Back steps through the page history first; only when there is nothing to go back to does
		// the base class handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the direct-mode CatalogItemRequest result, the only request this activity starts,
	 * so the tag goes unchecked.
	 */
	public void setData(int tag, Object data) {
		CatalogItemRequest.CatalogItemRecord record = (CatalogItemRequest.CatalogItemRecord) data;

		setTitle(record.entry.title);
		webView.loadUrl(record.entry.mobileWebURL);

		updateBadge(categoryId, "" + record.entry.id);

	}

	public void setException(int tag, Exception e) {
		TLUtility.simpleAlert(this, getConfiguration().bundleDisplayName, R.string.request_failed);
	}

	@Override
	protected void onResume() {
		// Sync the cookie manager whenever the activity is resumed to reflect
		// any changes.
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		// Stop any updates for the cookie manager when the activity is paused.
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

}
