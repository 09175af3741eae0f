/*
 * Shows one grid cell as an icon with optional text, background image and count badge, in one of
 * three layouts picked by the configured icon type ("full", "wrap" or "fill"), and tints the icons
 * grey while the cell is pressed. getViewElement looks up the child views once per row view and
 * shows only those the icon type uses, and makeView fills them for this item and makes the item
 * the row's touch and click listener. On press down, onTouch schedules the grey tint after
 * ACTIVATE_INTERVAL ms and cancels it on release. onClick makes a tap too quick for that delay
 * still flash the tint before calling the listener. click and unclick act on the element stored by
 * the latest makeView, so a bind must come before any touch.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.TLAsyncImageView;
import com.dalbelio.views.TLBadgeView;

public class GridIconItem extends TLItem implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Milliseconds a press must last before the tint appears; onClick also measures the tap
	 * against it.
	 */
	private static final int ACTIVATE_INTERVAL = 200;
	/**
	 * Milliseconds the tint stays on after a tap too short to trigger the delayed tint.
	 */
	private static final int CLICK_INTERVAL = 100;

	public String iconUrl;
	public String backgroundUrl;
	public String text;
	private String badge;
	/**
	 * Applied to the background image only in the "wrap" layout; the short constructor passes
	 * 0xff.
	 */
	public int iconBgAlpha;

	private MPConfiguration configuration;
	/**
	 * Element of the row this item was last bound to; set by makeView and read by the click
	 * handlers and both tint methods.
	 */
	private GridIconViewElement viewElement;

	/**
	 * Time of the latest ACTION_DOWN, used by onClick to see how long the press lasted.
	 */
	private long clickStartTime;
	/**
	 * One reusable runnable that each press down re-arms and posts again.
	 */
	private DelayedTouch delayedTouch;

	private OnClickListener listener;

	public static interface OnClickListener {
		public void onClick(GridIconItem item, View view);
	}

	public GridIconItem(Context context, String id, String backgroundUrl,
			String iconUrl, String text, int iconBgAlpha) {
		super(context);

		configuration = MPConfiguration.getInstance();

		this.id = id;

		this.backgroundUrl = backgroundUrl;
		this.iconUrl = iconUrl;
		this.text = text;
		this.iconBgAlpha = iconBgAlpha;

		delayedTouch = new DelayedTouch();
	}

	public GridIconItem(Context context, String iconUrl, String text) {
		// Uses the text as the id and sets no background image.
		this(context, text, null, iconUrl, text, 0xff);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Finds every child view once and sets the visibility for the configured icon type; if the
	 * type matches none of the three strings, visibility stays as the layout sets it.
	 */
	@Override
	public ViewElement getViewElement(int position, View view) {
		GridIconViewElement viewElement = new GridIconViewElement();
		viewElement.mainView = view.findViewById(R.id.main_view);
		viewElement.backgroundImage = (TLAsyncImageView) view
				.findViewById(R.id.background);
		viewElement.iconImageWithText = (TLAsyncImageView) view
				.findViewById(R.id.icon_with_text);
		viewElement.iconImageOnly = (TLAsyncImageView) view
				.findViewById(R.id.icon_only);
		viewElement.iconText = (TextView) view.findViewById(R.id.text);
		viewElement.iconTextBottom = (TextView) view
				.findViewById(R.id.text_bottom);
		viewElement.iconImageWithTextBottom = (TLAsyncImageView) view
				.findViewById(R.id.icon_with_text_bottom);
		viewElement.iconText.setTextColor(Theme.menuText);
		viewElement.iconTextBottom.setTextColor(Theme.menuText);
		viewElement.badgeView = (TLBadgeView) view.findViewById(R.id.badge);

		final Context context = getContext();
		if (configuration.getIconType(context).equals("full")) {
			viewElement.iconImageWithText.setVisibility(View.GONE);
			viewElement.iconText.setVisibility(View.GONE);
			viewElement.iconImageWithTextBottom.setVisibility(View.GONE);
			viewElement.iconTextBottom.setVisibility(View.GONE);
			viewElement.iconImageOnly.setVisibility(View.VISIBLE);
		} else if (configuration.getIconType(context).equals("wrap")) {
			viewElement.iconImageOnly.setVisibility(View.GONE);
			viewElement.iconImageWithTextBottom.setVisibility(View.GONE);
			viewElement.iconTextBottom.setVisibility(View.GONE);
			viewElement.iconImageWithText.setVisibility(View.VISIBLE);
			viewElement.iconText.setVisibility(View.VISIBLE);
		} else if (configuration.getIconType(context).equals("fill")) {
			viewElement.iconImageOnly.setVisibility(View.GONE);
			viewElement.iconImageWithText.setVisibility(View.GONE);
			viewElement.iconText.setVisibility(View.GONE);
			viewElement.iconImageWithTextBottom.setVisibility(View.VISIBLE);
			viewElement.iconTextBottom.setVisibility(View.VISIBLE);
		}
		viewElement.badgeView.setBadgeMargin(0, 0);

		return viewElement;
	}

	@Override
	public View makeView(int position, View rowView, ViewElement view) {
		// Kept so later touch and click callbacks tint this row's views.
		viewElement = (GridIconViewElement) view;
		viewElement.currentId = id;

		final Context context = getContext();
		// Only the views visible for this icon type are filled; the hidden ones keep whatever an
		// earlier bind put in them.
		if (configuration.getIconType(context).equals("full")) {
			viewElement.iconImageOnly.setUrl(iconUrl);
		} else if (configuration.getIconType(context).equals("wrap")) {
			viewElement.backgroundImage.setUrl(backgroundUrl);
			viewElement.backgroundImage.setAlpha(iconBgAlpha);
			viewElement.iconImageWithText.setUrl(iconUrl);
			viewElement.iconText.setText(text);
		} else if (configuration.getIconType(context).equals("fill")) {
			viewElement.iconImageWithTextBottom.setUrl(iconUrl);
			viewElement.iconTextBottom.setText(text);
		}

		viewElement.mainView.setOnTouchListener(this);
		viewElement.mainView.setOnClickListener(this);

		// badgeCount comes from the base item; for example 3 shows "3", and 0 or less hides the
		// badge.
		if (badgeCount > 0) {
			viewElement.badgeView.setVisibility(View.VISIBLE);
			viewElement.badgeView.setText("" + badgeCount);
		} else {
			viewElement.badgeView.setVisibility(View.GONE);
		}

		// The views are filled in place, so the same row view is returned.
		return rowView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.row_grid_icon;
	}

	/**
	 * For example, a release after 80 ms gives delay 200 - 80 = 120, so the delayed tint never
	 * fired; the tint is shown now and cleared after CLICK_INTERVAL. A release after 250 ms gives
	 * -50, clamped to 0, so the tint is just cleared. The highlight is handled only when a
	 * listener is set.
	 */
	@Override
	public void onClick(final View v) {
		if (v == viewElement.mainView) {

			if (listener != null) {
				long delay = ACTIVATE_INTERVAL
						- (System.currentTimeMillis() - clickStartTime);
				delay = delay > 0 ? delay : 0;
				if (0 != delay) {
					click();
					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							unclick();
						}
					}, CLICK_INTERVAL);
				} else {
					unclick();
				}
				listener.onClick(this, v);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v != viewElement.mainView) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Clears the cancel flag before posting, so the new runnable will tint unless a
			// release comes first.
			delayedTouch.activate();
			clickStartTime = System.currentTimeMillis();
			v.postDelayed(delayedTouch, ACTIVATE_INTERVAL);
		} else {
			if (MotionEvent.ACTION_CANCEL == event.getAction()
					|| MotionEvent.ACTION_UP == event.getAction()) {
				// A posted runnable is not removed from the queue; the flag makes it do nothing
				// when it runs.
				delayedTouch.deactivate();
				unclick();
			}
		}

		return false;
	}

	private void click() {
		final Context context = getContext();

		// Semi-transparent grey highlight while pressed
		if (configuration.getIconType(context).equals("wrap")) {

			// The background is tinted only in "wrap", the one layout whose makeView gives it an
			// image.
			viewElement.backgroundImage.setColorFilter(0x99444444,
					PorterDuff.Mode.SRC_ATOP);
		}

		// All three icon views are tinted whatever the type; the ones the layout hides are not
		// seen.
		viewElement.iconImageWithText.setColorFilter(0x99444444,
				PorterDuff.Mode.SRC_ATOP);
		viewElement.iconImageOnly.setColorFilter(0x99444444,
				PorterDuff.Mode.SRC_ATOP);
		viewElement.iconImageWithTextBottom.setColorFilter(0x99444444,
				PorterDuff.Mode.SRC_ATOP);
		viewElement.backgroundImage.invalidate();
	}

	/**
	 * Undoes click() in the same order; a null filter removes the tint.
	 */
	private void unclick() {
		final Context context = getContext();

		if (configuration.getIconType(context).equals("wrap")) {
			viewElement.backgroundImage.setColorFilter(null);
		}

		viewElement.iconImageWithText.setColorFilter(null);
		viewElement.iconImageOnly.setColorFilter(null);
		viewElement.iconImageWithTextBottom.setColorFilter(null);
		viewElement.backgroundImage.invalidate();
	}

	public class GridIconViewElement implements ViewElement {
		public TLAsyncImageView iconImageOnly;
		public TLAsyncImageView iconImageWithText;
		public TextView iconText;
		public TextView iconTextBottom;
		public TLAsyncImageView iconImageWithTextBottom;
		public TLAsyncImageView backgroundImage;
		public TLBadgeView badgeView;
		public View mainView;
		/**
		 * Id of the item last bound to this row.
		 */
		public String currentId;
	}

	/**
	 * Posted on press down; when it runs after ACTIVATE_INTERVAL it tints only if no release or
	 * cancel has come since the last activate.
	 */
	private class DelayedTouch implements Runnable {

		private boolean isCanceled = false;

		public void activate() {
			isCanceled = false;
		}

		public void deactivate() {
			isCanceled = true;
		}

		@Override
		public void run() {
			if (isCanceled) {
				return;
			}
			click();
		}

	}

}
