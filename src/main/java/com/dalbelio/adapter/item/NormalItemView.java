/*
 * Draws a NormalItem as a list row for the GreenDroid item framework. prepareItemView caches the
 * comment button, and each setObject call then applies the item's pressed and unpressed background
 * and padding. It also sets image size, limits and border, the indicator, the image URL, up to
 * three text lines, the username and the comment button. Text lines are detached and re-added so
 * only non-null lines take space, and the cached text view fields hold views found while detached.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelio.R;

import greendroid.widget.AsyncImageView;
import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class NormalItemView extends RelativeLayout implements ItemView,
		View.OnClickListener {

	private NormalItem item;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	/**
	 * Found in prepareItemView; setObject uses it without a lookup, so prepareItemView must run
	 * first.
	 */
	private Button commentButton;

	public NormalItemView(Context context) {
		this(context, null);
	}

	public NormalItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NormalItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void prepareItemView() {

		commentButton = (Button) findViewById(R.id.normal_item_comment_button);
	}

	@Override
	public void setObject(Item object) {
		// Every setting below is applied on each call, so a reused view shows nothing left from
		// the previous item except where a value is 0 and skipped.
		item = (NormalItem) object;

		// Set background
		StateListDrawable backgroundSelector = new StateListDrawable();
		// Not pressed shows the cell colour and pressed shows the selection colour.
		backgroundSelector.addState(new int[] { -android.R.attr.state_pressed },
				new ColorDrawable(item.cellBackgroundColor));
		backgroundSelector.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(item.selectionColor));
		this.setBackgroundDrawable(backgroundSelector);

		// Set padding
		this.setPadding(item.paddingLeft, item.paddingTop, item.paddingRight,
				item.paddingBottom);

		AsyncImageView imageView = (AsyncImageView) findViewById(R.id.normal_item_image_view);
		ImageView tableIndicator = (ImageView) findViewById(R.id.table_indicator);
		ViewGroup imageViewBorder = (ViewGroup) findViewById(R.id.normal_item_image_border);

		// Set image size

		if (item.isImageHeightWrap) {
			imageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		} else {
			imageView.getLayoutParams().height = item.imageViewHeight;
		}
		if (item.isImageWidthWrap) {
			imageView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		} else {
			imageView.getLayoutParams().width = item.imageViewWidth;
		}

		// Image max height and width
		if (item.imageViewMaxHeight != 0) {
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(item.imageViewMaxHeight);
		}
		if (item.imageViewMaxWidth != 0) {
			imageView.setAdjustViewBounds(true);
			imageView.setMaxWidth(item.imageViewMaxWidth);
		}

		// Image border
		if (item.imageBorderBackground != 0) {
			imageViewBorder.setBackgroundResource(item.imageBorderBackground);
		}
		if (item.imageBorderWidth != 0) {
			imageViewBorder.getLayoutParams().width = item.imageBorderWidth;
		}
		if (item.imageBorderHeight != 0) {
			imageViewBorder.getLayoutParams().height = item.imageBorderHeight;
		}

		// Default image
		imageView.setDefaultImageResource(R.drawable.default_image);

		// Indicator
		if (item.showIndicator) {
			tableIndicator.setVisibility(View.VISIBLE);
		} else {
			tableIndicator.setVisibility(View.GONE);
		}

		// Set image
		if (null != item.imageUrl && !("".equals(item.imageUrl.trim()))) {
			imageView.setUrl(item.imageUrl);
		} else {
			imageView.setUrl(item.defaultImageUrl);
		}

		// Colors
		ColorStateList cellTextColors = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_pressed },
				new int[] { android.R.attr.state_pressed } }, new int[] {
				item.cellTextColor, Color.WHITE });
		// Normal state uses the item's colour and pressed state uses white; the second list serves
		// lines two and three.
		ColorStateList cellTextColors2 = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_pressed },
				new int[] { android.R.attr.state_pressed } }, new int[] {
				item.cellTextColor2, Color.WHITE });

		// Set texts
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.normal_item_text_layout);
		// Each text view is detached and re-added only when its text is non-null, so empty lines
		// take no space. The found view is the same as the cached field; a line left out on an
		// earlier call is no longer found by id, so the field set then is used.
		TextView newTextView = textView1 != null ? textView1 : (TextView) findViewById(R.id.normal_item_text_view1);
		if (null != newTextView) {
			textView1 = newTextView;
			textLayout.removeView(textView1);
		}
		// A null line stays detached, so the lines below it move up.
		if (item.text1 != null) {
			newTextView.setTextColor(cellTextColors);
			newTextView.setText(item.text1);
			textLayout.addView(textView1);
		}

		TextView newTextView2 = textView2 != null ? textView2 : (TextView) findViewById(R.id.normal_item_text_view2);
		if (null != newTextView2) {
			textView2 = newTextView2;
			textLayout.removeView(textView2);
		}
		if (item.text2 != null) {
			newTextView2.setTextColor(cellTextColors2);
			newTextView2.setText(item.text2);
			textLayout.addView(textView2);
			// With ellipsis off, text beyond text2maxLine lines is cut; with it on, the last shown
			// line ends in an ellipsis.
			if (!item.isEllipsize) {
				newTextView2.setEllipsize(null);
			} else {
				newTextView2.setEllipsize(TextUtils.TruncateAt.END);
			}
			newTextView2.setMaxLines(item.text2maxLine);
		}

		TextView newTextView3 = textView3 != null ? textView3 : (TextView) findViewById(R.id.normal_item_text_view3);
		if (null != newTextView3) {
			textView3 = newTextView3;
			textLayout.removeView(textView3);
		}
		if (item.text3 != null) {
			newTextView3.setTextColor(cellTextColors2);
			newTextView3.setText(item.text3);
			textLayout.addView(textView3);
		}

		// Username
		TextView usernameTextView = (TextView) findViewById(R.id.normal_item_username_text);
		// Hidden first, shown again only when the item has a username.
		if (usernameTextView != null) {
			usernameTextView.setVisibility(View.GONE);
		}
		if (item.username != null) {
			usernameTextView.setTextColor(cellTextColors);
			usernameTextView.setText(item.username);
			usernameTextView.setVisibility(View.VISIBLE);
		}

		// Comment
		if (item.commentEnabled) {
			// Zero shows "+" and any other count shows its number, e.g. 5 shows "5".
			if (item.commentCount == 0) {
				commentButton.setText("+");
			} else {
				commentButton.setText("" + item.commentCount);
			}
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(this);
			// A focusable button in a list row takes focus from the row and stops row clicks; this
			// keeps the row clickable.
			commentButton.setFocusable(false);
			commentButton.setFocusableInTouchMode(false);
			// MULTIPLY tints the button's background drawable with the item's colour.
			commentButton.getBackground().setColorFilter(item.commentBackgroundColor,
					PorterDuff.Mode.MULTIPLY);
		} else {
			commentButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
