/*
 * Shows a single image, loaded by TLAsyncImageView from the URL passed in the EXTRA_URL intent
 * extra.
 */
package com.dalbelio.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalbelio.R;
import com.dalbelio.views.TLAsyncImageView;

public class GuestBookAttachmentImageActivity extends Activity {

	/**
	 * Callers must put the image URL under this key; without it the view receives a null URL.
	 */
	public static final String EXTRA_URL = "GuestBookAttachmentImageActivity.extra_url";
	private String url;
	private Intent intent;
	private TLAsyncImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestbook_attachment_image_layout);
		intent = getIntent();
		url = intent.getStringExtra(EXTRA_URL);
		imageView = (TLAsyncImageView) findViewById(R.id.image);
		imageView.setUrl(url);
	}

}
