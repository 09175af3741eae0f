/*
 * Shows one guest book entry (author avatar, name, date, text, optional comment button and
 * attachment image) inside the flashing row wrapper from TLFlashableItem. getViewElement finds the
 * child views and applies the theme colours and bubble tint once per row view. makeView then fills
 * in this entry and hides each part it lacks. Tapping the attachment opens
 * GuestBookAttachmentImageActivity with the attachment URL as an extra.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.component.GuestBookAttachmentImageActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.views.CommentButton;
import com.dalbelio.views.TLAsyncImageView;

public class GuestBookItem extends TLFlashableItem {

	private MPConfiguration configuration;

	// Parameters
	private String id;
	/**
	 * Author avatar URL; null or empty hides the avatar.
	 */
	private String imageUrl;
	private String username;
	private String content;
	private String date;
	private boolean commentable;
	private int commentCount;
	/**
	 * Null or empty hides the attachment image and removes its click handler.
	 */
	private String attachmentImageUrl;
	/**
	 * Built once in the constructor and reused on every bind; it reads attachmentImageUrl when
	 * tapped, not when built.
	 */
	private View.OnClickListener attachmentClickListener;

	public GuestBookItem(final Context context, String id, String imageUrl,
			String username, String date, String content,
			final String attachmentImageUrl, boolean commentable,
			int commentCount) {
		super(context);
		configuration = MPConfiguration.getInstance();

		this.id = id;
		this.imageUrl = imageUrl;
		this.username = username;
		this.date = date;
		this.content = content;
		this.attachmentImageUrl = attachmentImageUrl;
		this.commentable = commentable;
		this.commentCount = commentCount;

		this.attachmentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GuestBookAttachmentImageActivity.class);
				// The URL is passed under this string key.
				intent.putExtra(
						"GuestBookAttachmentImageActivity.extra_url",
						GuestBookItem.this.attachmentImageUrl);
				context.startActivity(intent);
			}
		};

	}

	public class GuestBookViewElement implements ViewElement {
		public View main;
		public TLAsyncImageView image;
		public TextView username;
		public TextView content;
		public TextView date;
		public TLAsyncImageView attachmentImage;
		public CommentButton commentButton;
	}

	@Override
	public ViewElement getViewElement(int position, View rowView) {
		GuestBookViewElement viewElement = new GuestBookViewElement();
		// Runs once per new row view, so the theme settings below are not repeated on each bind.
		viewElement.main = rowView.findViewById(R.id.row_main);
		viewElement.image = (TLAsyncImageView) rowView.findViewById(R.id.image);
		viewElement.username = (TextView) rowView.findViewById(R.id.username);
		viewElement.content = (TextView) rowView.findViewById(R.id.content);
		viewElement.date = (TextView) rowView.findViewById(R.id.date);
		viewElement.commentButton = (CommentButton) rowView
				.findViewById(R.id.comment_button);
		viewElement.attachmentImage = (TLAsyncImageView) rowView
				.findViewById(R.id.attachment_image);

		// Theme
		viewElement.image.setBackgroundBorder();
		viewElement.image.setDefaultImageResource(R.drawable.default_image);
		viewElement.username.setTextColor(Theme.bubbleTextColor);
		viewElement.content.setTextColor(Theme.bubbleTextColor);
		viewElement.date.setTextColor(Theme.bubbleTextColor);
		// Tints the row background with the bubble colour at the guest book alpha; SRC_IN keeps
		// the drawable's shape and takes the colour from the filter.
		viewElement.main.getBackground().setColorFilter(
				Theme.getBubbleBackground(configuration.components.guestbook.backgroundAlpha),
				PorterDuff.Mode.SRC_IN);

		return viewElement;
	}

	@Override
	public View makeView(int position, View row, ViewElement viewElement) {
		GuestBookViewElement element = (GuestBookViewElement) viewElement;
		element.username.setText(username);
		element.content.setText(content);
		element.date.setText(date);

		// The button gets the entry's count and id, its text and the guestbook type when shown.
		if (commentable) {
			element.commentButton.setVisibility(View.VISIBLE);
			element.commentButton.setCount(commentCount);
			element.commentButton.setIntentData(id, content, CommentButton.Type.GUESTBOOK);
		} else {
			element.commentButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(imageUrl)) {
			// The placeholder goes in before setUrl, so the view does not keep a picture from an
			// earlier entry bound to it.
			element.image.setImageResource(R.drawable.default_image);
			element.image.setVisibility(View.VISIBLE);
			element.image.setUrl(imageUrl);
		} else {
			element.image.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(attachmentImageUrl)) {
			element.attachmentImage.setVisibility(View.VISIBLE);
			element.attachmentImage.setUrl(attachmentImageUrl);
			element.attachmentImage.setOnClickListener(attachmentClickListener);
		} else {
			element.attachmentImage.setVisibility(View.GONE);
			// Cleared so a reused row with no attachment keeps no handler from an earlier entry.
			element.attachmentImage.setOnClickListener(null);
		}

		return row;
	}

	@Override
	public int getLayoutId() {
		return R.layout.row_guestbook;
	}

}
