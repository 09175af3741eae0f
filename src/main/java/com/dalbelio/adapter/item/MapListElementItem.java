/*
 * Shows one place from MapRecords as a map list row, copying its title, two address lines and
 * distance when built. makeView picks a cell background by row parity, shows or hides the
 * indicator, the distance text and an "N" badge according to the public flags, and hides the
 * section part of the shared row layout.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.record.MapRecords;

import java.text.DecimalFormat;

public class MapListElementItem extends MapListItem {

	public MapRecords.Entry entry;
	public String title;
	public String address1;
	public String address2;
	/**
	 * Kilometres, shown only when showRightText is set; it must be non-null then, because
	 * DecimalFormat cannot format null.
	 */
	public Float distance;
	public boolean showRightText;
	public boolean showBadge;
	public boolean hideIndicator;

	public MPConfiguration configuration;

	public MapListElementItem(Context context, MapRecords.Entry entry) {
		super(context);

		this.entry = entry;
		this.title = entry.title;
		this.address1 = entry.address1;
		this.address2 = entry.address2;
		this.distance = entry.distance;

		// On by default; the badge still needs badgeCount above zero.
		this.showBadge = true;

		this.configuration = MPConfiguration.getInstance();
	}

	@Override
	public View makeView(int position, View row, ViewElement vElement) {
		MapListViewElement view = (MapListViewElement) vElement;

		// Even positions get the first cell background and odd ones the second, e.g. rows 0, 2, 4
		// versus 1, 3, 5.
		if (position % 2 == 0) {
			row.setBackgroundDrawable(Theme
					.getCellBackgroundDrawable(configuration.components.map.backgroundAlpha));
		} else {
			row.setBackgroundDrawable(Theme
					.getCellBackgroundDrawable2(configuration.components.map.backgroundAlpha));
		}

		if (hideIndicator) {
			view.indicator.setVisibility(View.GONE);
		} else {
			view.indicator.setVisibility(View.VISIBLE);
		}

		if (showRightText) {
			view.rightText.setVisibility(View.VISIBLE);
			// For example 3.456 shows as "3.5 km" and 0.04 as "0.0 km".
			DecimalFormat df = new DecimalFormat("#0.0 km");
			view.rightText.setText(df.format(distance));
		} else {
			view.rightText.setVisibility(View.GONE);
		}

		// The row layout also holds a section header, so the element part is shown and the header
		// hidden.
		view.sectionView.setVisibility(View.GONE);
		view.elementView.setVisibility(View.VISIBLE);

		view.title.setText(title);
		// An empty or null address line is hidden, so no blank line is left.
		if (TextUtils.isEmpty(address1)) {
			view.address1.setVisibility(View.GONE);
		} else {
			view.address1.setText(address1);
			view.address1.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(address2)) {
			view.address2.setVisibility(View.GONE);
		} else {
			view.address2.setText(address2);
			view.address2.setVisibility(View.VISIBLE);
		}

		// The badge shows the letter "N" rather than the count.
		if (badgeCount > 0 && showBadge) {
			view.badge.setVisibility(View.VISIBLE);
			view.badge.setText("N");
		} else {
			view.badge.setVisibility(View.GONE);
		}
		return row;
	}

}
