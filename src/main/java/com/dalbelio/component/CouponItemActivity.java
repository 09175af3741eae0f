/*
 * Shows one coupon's image, title and description and lets the user redeem it after a confirmation
 * dialog. Opening the screen clears the coupon's badge. Redeeming records the use locally through
 * CouponSession, marks CouponManager unsynced and runs CouponSyncRequest; its reply in setData
 * marks the manager synced on success and closes the screen with an OK result. When opened with
 * from_home set, every onResume also asks the application to show the coupon push payload.
 */
package com.dalbelio.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbelio.MPApplication;
import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.coupon.CouponManager;
import com.dalbelio.drawable.RoundBorderDrawable;
import com.dalbelio.record.DataServerSyncRecord;
import com.dalbelio.request.CouponSyncRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLAsyncImageView;
import com.dalbelio.views.TLGlossyButton;

public class CouponItemActivity extends MPActivity implements Requestable {

	public static final String EXTRA_TITLE = "CouponItemActivity.extra_title";
	public static final String EXTRA_RESULT = "CouponItemActivity.extra_result";
	/**
	 * Set from the from_home extra; makes onResume present the push payload on every resume, not
	 * only the first.
	 */
	private boolean fromHomeScreen;
	private MPConfiguration configuration;
	public static final int TAG_USE_COUPON = 0;
	private String coupon_id;
	private String title;
	private ScrollView scrollView;
	private TextView textView;

	@Override
	protected void onResume() {
		super.onResume();

		if (fromHomeScreen) {
			MPApplication app = (MPApplication) getApplication();
			app.showCouponPushPayload(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.coupon_item_layout);

		this.configuration = getConfiguration();

		setBackgroundUrl(configuration.components.coupon.backgroundUrl, configuration.components.coupon.backgroundAlpha);

		Bundle bundle = getIntent().getExtras();
		TLAsyncImageView imageView = (TLAsyncImageView) findViewById(R.id.coupon_item_image_view);
		// Requires extras on the launching intent; coupon_id must be a decimal integer string
		// because it is parsed for the badge and for CouponSession.
		coupon_id = bundle.getString(getString(R.string.coupon_number));
		title = bundle.getString(EXTRA_TITLE);
		fromHomeScreen = bundle.getBoolean("from_home");

		imageView.setUrl(bundle.getString("coupon_image_url"));

		// An empty or missing title falls back to the coupon component's configured title.
		if (TextUtils.isEmpty(title)) {
			setTitle(configuration.components.coupon.title);
		} else {
			setTitle(title);
		}

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		textView = (TextView) findViewById(R.id.text);
		String text = bundle.getString("coupon_description");

		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {

			// The description scrolls inside its own box; the touch listener below keeps the outer
			// ScrollView from taking those drags.
			textView.setMovementMethod(new ScrollingMovementMethod());

			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
			textView.setBackgroundDrawable(new RoundBorderDrawable(Theme.contentBackground));
			textView.setTextColor(Theme.contentText2);

			textView.setOnTouchListener(new View.OnTouchListener() {
				// Setting on Touch Listener for handling the touch inside ScrollView
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow the touch request for parent scroll on touch of child view
					scrollView.requestDisallowInterceptTouchEvent(true);
					// Returning false leaves the event to the TextView so its
					// ScrollingMovementMethod still scrolls the text.
					return false;
				}
			});
		}

		TLGlossyButton couponButton = (TLGlossyButton) findViewById(R.id.coupon_item_button);
		couponButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(CouponItemActivity.this);
				alert.setTitle(R.string.use_coupon_title);
				alert.setMessage(R.string.use_coupon_message);

				// Labels and roles are crossed: the positive button carries the cancel text and
				// only dismisses, while the negative button carries the confirm text and redeems.
				alert.setPositiveButton(R.string.use_coupon_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				alert.setNegativeButton(R.string.use_coupon_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						useThisCoupon();
					}
				});

				alert.show();
			}

		});

		// Runs on every creation, so merely viewing a coupon clears its badge whether or not it is
		// redeemed.
		BadgeManager.getInstance(getApplicationContext()).removeComponentItemId("coupon", Integer.parseInt(coupon_id));
	}

	private void useThisCoupon() {
		CouponSession session = new CouponSession(this);
		session.useCoupon(Integer.parseInt(coupon_id));

		// Marked unsynced before the request starts so that, if the sync fails, the flag still
		// shows the local use has not reached the server.
		CouponManager.getInstance(this).setServerSynced(false);

		new CouponSyncRequest(this).runAsyncDialog(this, TAG_USE_COUPON);
	}

	public void setData(int tag, Object data) {

		switch (tag) {
		case TAG_USE_COUPON: {
			DataServerSyncRecord record = (DataServerSyncRecord) data;

			if (record.success) {
				Log.i("MPLOG", "coupon server sync success");
				CouponManager couponManager = CouponManager.getInstance(this);
				couponManager.setServerSynced(true);
			}

			// RESULT_OK with EXTRA_RESULT true is returned even when the server reports the sync
			// failed, because the coupon was already used locally.
			Intent intent = new Intent();
			intent.putExtra(EXTRA_RESULT, true);
			setResult(RESULT_OK, intent);

			finish();

			break;
		}
		}
	}

	public void setException(int tag, Exception e) {
		// On failure the screen stays open with no result set, while the use recorded in
		// useThisCoupon remains and the unsynced flag stays false.
		TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
	}
}
