/*
 * Shows the guest book as a paged list: reload fetches the first page, and the footer MoreButton
 * fetches the page after the last loaded entry id. Both requests return through setData, which
 * rebuilds or extends the list, keeps lastId as the paging cursor and shows the button only while
 * more entries exist. The compose action opens GuestBookPostActivity, and an OK result from it
 * triggers a fresh reload.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalbelio.MPNavigator;
import com.dalbelio.R;
import com.dalbelio.adapter.item.GuestBookItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.GuestBookRecords;
import com.dalbelio.request.GuestBookBottomFeedRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.FileUtil;
import com.dalbelio.utils.TLDateMapper;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.MoreButton;
import com.dalbelio.views.TLListLayout;

import greendroid.widget.ActionBarItem;

public class GuestBookActivity extends MPActivity implements Requestable, View.OnClickListener {

	private static final int TAG_RELOAD = 0;
	private static final int TAG_BOTTOM = 1;
	private static final int ACTIVITY_POST = 0;
	private TLListLayout listView;
	private String lastId;
	private MoreButton moreButton;
	private MPConfiguration configuration;
	private MPNavigator navigator;
	private MPConfiguration.Components.GuestBookComponent component;
	private boolean comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.clearTmpDir(this);

		setActionBarContentView(R.layout.guestbook_layout);
		configuration = getConfiguration();
		navigator = MPNavigator.getInstance();

		component = configuration.components.guestbook;
		// Comment controls appear only when both the guest book configuration and the
		// comment_enabled resource allow them.
		comment = component.comment && getResources().getBoolean(R.bool.comment_enabled);

		setTitle(component.title);

		setBackgroundUrl(component.backgroundUrl, component.backgroundAlpha);

		listView = (TLListLayout) findViewById(R.id.listview);
		moreButton = new MoreButton(this);
		moreButton.setOnClickListener(this);

		listView.getListView().setDividerHeight(0);
		listView.addFooterView(moreButton);
		addActionBarItem(new ActionBarItem(this, getResources().getDrawable(R.drawable.gd_action_bar_compose), R.id.action_bar_compose));

		reload();
	}

	private void reload() {
		new GuestBookBottomFeedRequest(this, true).runAsyncDialog(this, TAG_RELOAD);
	}

	private void loadBottom() {
		new GuestBookBottomFeedRequest(this, lastId, true).runAsyncDialog(this, TAG_BOTTOM);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		startActivityForResult(new Intent(this, GuestBookPostActivity.class), ACTIVITY_POST);
		return true;
	}

	public void onClick(View v) {
		if (v == moreButton) {
			loadBottom();
		}
	}

	public void setData(int tag, Object data) {

		switch (tag) {
		case TAG_RELOAD:
			lastId = null;
			listView.clear();
			// falls through: a reload then adds the entries like a bottom load
		case TAG_BOTTOM:

			GuestBookRecords records = (GuestBookRecords) data;
			int selected = -1;
			int i = 0;

			for (GuestBookRecords.Entry entry : records.entry) {

				String dateStr = TLDateMapper.getDateStringAgo(this, entry.pub_date);
				GuestBookItem item = new GuestBookItem(this, "" + entry.id, entry.imageURL, entry.username, dateStr, entry.content, entry.attachmentImageURL, comment,
						entry.comment_count);

				// Only on a reload, an entry whose id equals tlItemId is remembered by position
				// for selection; with no match, selected stays -1.
				if (tag == TAG_RELOAD) {
					if (TextUtils.equals("" + entry.id, tlItemId)) {
						selected = i;
					}
				}

				listView.addItem(item);

				++i;
			}

			if (records.hasMore) {
				// Example: a page with ids 30, 29, 28 and hasMore true sets lastId to "28" for the
				// next loadBottom; this relies on entry being non-empty whenever hasMore is true.
				lastId = "" + records.entry[records.entry.length - 1].id;
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}

			listView.notifyDataSetChanged();
			listView.setSelection(selected, true);

			// Cleared after each response so a requested selection applies to a single load.
			tlItemId = null;
			break;
		default:
			listView.notifyDataSetChanged();
			listView.setSelection(-1, true);

			tlItemId = null;
		}
	}

	public void setException(int tag, Exception e) {
		e.printStackTrace();
		TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_POST:
				reload();
				break;
			}

			// Checked for every OK result, not just posts, so data must be non-null whenever
			// RESULT_OK comes back.
			if (data.getBooleanExtra("shared", false)) {
				TLUtility.showToast(this, R.string.shared_success);
			}
		}
	}
}
