/*
 * Loads the link list once in onCreate through an async request, and setData rebuilds the list
 * from the response. It selects the entry whose id matches the inherited tlItemId, marks entries
 * that BadgeManager reports, and then clears the "link" badge ids. The activity observes
 * BadgeManager between onCreate and onDestroy and marks "link" as the last component in
 * NavigationManager.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalbelio.R;
import com.dalbelio.activities.WebActivity;
import com.dalbelio.adapter.item.LinkItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.NavigationManager;
import com.dalbelio.record.LinkRecords;
import com.dalbelio.request.LinkRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLListLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists link entries from the server. Tapping an entry opens it in WebActivity, and per-entry
 * badges come from BadgeManager.
 */
public class LinkActivity extends MPActivity implements Requestable, TLListLayout.OnItemClickListener, Observer {
	private static final int TAG_LINK = 0;
	private TLListLayout listView;
	/**
	 * String id of the last entry in the latest response; an empty response leaves it unchanged.
	 */
	private String lastId;
	private MPConfiguration configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.link_layout);
		this.configuration = getConfiguration();
		setTitle(this.configuration.components.link.title);
		listView = (TLListLayout)findViewById(R.id.listview);
		setBackgroundUrl(this.configuration.components.link.backgroundUrl, this.configuration.components.link.backgroundAlpha);
		listView.setOnItemClickListener(this);

		LinkRequest request = new LinkRequest(this, true);
		request.runAsyncDialog(this, TAG_LINK);

		// Paired with deleteObserver in onDestroy so the manager stops holding this activity after
		// it is destroyed.
		BadgeManager.getInstance(getApplicationContext()).addObserver(this);

		NavigationManager navigationManager = NavigationManager.getInstance(getApplicationContext());
		navigationManager.lastComponent = "link";
	}

	@Override
	protected void onDestroy() {
		BadgeManager.getInstance(getApplicationContext()).deleteObserver(this);

		super.onDestroy();
	}

	@Override
	public void setData(int tag, Object result) {
		BadgeManager badgeManager;

		badgeManager = BadgeManager.getInstance(getApplicationContext());

		if (tag == TAG_LINK) {
			// Stays -1 when no entry matches tlItemId, and that value is passed to setSelection.
			int selectedIndex = -1;
			this.listView.clear();
			LinkRecords recv = (LinkRecords)result;
			LinkItem item;
			int i = 0;
			for (LinkRecords.Entry entry : recv.entry) {
				String host = "";
				try {
					URL url = new URL(entry.url);
					host = url.getHost();
				} catch (MalformedURLException e) {
					// A malformed URL is only logged; the entry is still listed with its raw URL.
					e.printStackTrace();
				}
				item = new LinkItem(this, entry.title, null);
				item.id = ""+entry.id;
				// Ids are compared as strings: entry id 42 matches a tlItemId of "42".
				if (TextUtils.equals(""+entry.id, this.tlItemId))
					selectedIndex = i;
				// Badges are shown as 0 or 1 per entry, not as a count.
				if (badgeManager.isComponentHasBadge("link", entry.id))
					item.badgeCount = 1;
				else
					item.badgeCount = 0;
				// The raw URL is stored as the tag and read back in onItemClick for WebActivity.
				item.setTag(entry.url);
				this.listView.addItem(item);
				i++;
			}
			if (recv.entry.length > 0)
				this.lastId = ""+recv.entry[recv.entry.length - 1].id;
			this.listView.notifyDataSetChanged();
			this.listView.setSelection(selectedIndex, true);
			// Cleared so a later reload does not select the same entry again.
			this.tlItemId = null;
		}

		// Runs after the badges have been copied into the items, and also for any other tag.
		badgeManager.removeComponentItemIds("link");
	}

	@Override
	public void setException(int tag, Exception e) {
		TLUtility.simpleAlert(this, null, R.string.request_failed);
		e.printStackTrace();
	}

	@Override
	public boolean onItemClick(View v, int position, long itemId, TLItem item) {
		LinkItem cItem = (LinkItem)item;
		Intent intent = new Intent(LinkActivity.this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", cItem.title);
		bundle.putString("url", (String)cItem.getTag());
		intent.putExtras(bundle);

		// Clears only the item's displayed badge; BadgeManager is not updated here.
		item.badgeCount = 0;
		listView.notifyDataSetChanged();
		startActivity(intent);

		return true;
	}

	@Override
	public void update(Observable observable, Object arg) {
		super.update(observable, arg);
	}
}
