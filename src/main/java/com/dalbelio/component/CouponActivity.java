/*
 * Lists coupons in a CouponListView and opens CouponItemActivity for the tapped one, showing a
 * success alert when it reports the coupon used. The list is fetched in onCreate and redrawn from
 * its held data on later resumes. The activity observes the BadgeManager singleton from onCreate
 * to onDestroy, copying badge counts onto matching list items as events arrive.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalbelio.MPApplication;
import com.dalbelio.R;
import com.dalbelio.adapter.item.CouponItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.CouponListView;
import com.dalbelio.views.TLListLayout;

import greendroid.widget.LoaderActionBarItem;

import java.util.Observable;
import java.util.Observer;

public class CouponActivity extends MPActivity implements CouponListView.OnReloadedListener, TLListLayout.OnItemClickListener, Observer {

	public static final int COUPON_ITEM_INTENT = 500;
	private MPApplication application;
	private CouponListView listView;
	private LoaderActionBarItem refreshItem;
	private MPConfiguration.Components.CouponComponent component;
	/**
	 * Makes the first onResume, which directly follows onCreate's reload, skip a redundant
	 * refresh.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.coupon_layout);
		application = (MPApplication) getApplication();
		component = MPConfiguration.getInstance().components.coupon;

		setBackgroundUrl(component.backgroundUrl, component.backgroundAlpha);
		setTitle(component.title);

		listView = (CouponListView) findViewById(R.id.coupon_list);
		listView.setOnItemClickListener(this);
		listView.setOnReloadedListener(this);
		listView.reload();

		BadgeManager.getInstance(getApplicationContext()).addObserver(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the singleton from holding and calling update on a destroyed
		// activity.
		BadgeManager.getInstance(getApplicationContext()).deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isFirst) {
			listView.reloadWithoutRequest();
		} else {
			isFirst = false;
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		BadgeManager.BadgeManagerEvent event = (BadgeManager.BadgeManagerEvent) data;

		BadgeManager manager = BadgeManager.getInstance(getApplicationContext());
		// Items are matched by the event's component name; an event naming no listed item changes
		// no count but still redraws the list.
		TLItem item = listView.getItemById(event.componentName);

		if (item != null) {
			item.badgeCount = manager.getComponentBadgeCount(event.componentName);
		}

		listView.notifyDataSetChanged();
	}

	@Override
	public boolean onItemClick(View view, int position, long id, TLItem item) {
		CouponItem cItem = (CouponItem) item;
		Intent intent = new Intent(this, CouponItemActivity.class);
		// The coupon_number string resource is the extra key, and CouponItemActivity reads the id
		// back with the same key.
		intent.putExtra(getString(R.string.coupon_number), cItem.id);
		intent.putExtra("coupon_image_url", cItem.imageURL);
		intent.putExtra("coupon_description", cItem.description);
		intent.putExtra(CouponItemActivity.EXTRA_TITLE, cItem.title);

		startActivityForResult(intent, COUPON_ITEM_INTENT);

		return false;
	}

	@Override
	public void onReloaded(CouponListView view) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COUPON_ITEM_INTENT:
				// CouponItemActivity sets EXTRA_RESULT true with RESULT_OK after a coupon use, so
				// leaving with back, which returns no OK result, shows nothing.
				if (data.getBooleanExtra(CouponItemActivity.EXTRA_RESULT, false)) {
					TLUtility.simpleAlert(this, null, R.string.use_coupon_success, R.string.use_coupon_success_confirm);
				}

				break;
			}
		}
	}
}
