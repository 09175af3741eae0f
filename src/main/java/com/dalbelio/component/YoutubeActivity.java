/*
 * Shows a list of YouTube feed entries loaded once when the screen is created. setData builds the
 * items, marks each one badged or not from BadgeManager, and selects the entry whose id matches
 * tlItemId. After building the list it removes the component's badge ids. Tapping an entry opens
 * its video URL with ACTION_VIEW and clears that item's badge.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalbelio.R;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.adapter.item.YoutubeItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.NavigationManager;
import com.dalbelio.record.YoutubeRecords;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.YoutubeFeedRequest;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLListLayout;

public class YoutubeActivity extends MPActivity implements Requestable, TLListLayout.OnItemClickListener {
	
	private static final int TAG_RELOAD = 0;
	
	private TLListLayout listView;
	
	private MPConfiguration configuration;
	private MPConfiguration.Components.YoutubeComponent component;
	
	private boolean commentable;
	
	private String lastId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.youtube_layout);
		
		configuration = getConfiguration();
		component = configuration.components.youtube;
		
		// The comment_enabled resource decides whether every item is built as commentable.
		commentable = getResources().getBoolean(R.bool.comment_enabled);
		
		setTitle(component.title);
		setBackgroundUrl(component.backgroundUrl, component.backgroundAlpha);
		
		listView = (TLListLayout) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.hideEmptyView();
		new YoutubeFeedRequest(this, true).runAsyncDialog(this, TAG_RELOAD);
		
		// Records this screen as the last visited component in NavigationManager.
		NavigationManager.getInstance(getApplicationContext()).lastComponent = "youtube";
	}

	public boolean onItemClick(View view, int position, long id, TLItem item) {
		// The item's tag is the entry's video URL, set in setData.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) item.getTag())));
		
		item.badgeCount = 0;
		listView.notifyDataSetChanged();
		
		return true;
	}

	public void setData(int tag, Object data) {
		BadgeManager badgeManager = BadgeManager.getInstance(getApplicationContext());
		if (tag == TAG_RELOAD) {
			listView.clear();
			
			YoutubeRecords records = (YoutubeRecords) data;
			// scrollPos stays -1 when no entry matches tlItemId.
			int scrollPos = -1, i = 0;
			
			for (YoutubeRecords.Entry entry : records.entry) {
				YoutubeItem item = new YoutubeItem(this, 
						entry.id + "", entry.title, entry.imageURL, commentable, entry.comment_count);
				
				// Ids are compared as strings. tlItemId is cleared on a match, so only the first
				// matching entry sets the scroll position.
				if (TextUtils.equals(entry.id + "", tlItemId)) {
					scrollPos = i;
					tlItemId = null;
				}

				item.setTag(entry.videoURL);
				
				if (badgeManager.isComponentHasBadge("youtube", entry.id)) {
					item.badgeCount = 1;
				} else {
					item.badgeCount = 0;
				}
				
				listView.addItem(item);
				
				i++;
			}
			
			// lastId is the id of the final entry; it is not updated when the feed is empty.
			if (records.entry.length > 0) {
				lastId = records.entry[records.entry.length - 1].id + "";
			}
			
			listView.notifyDataSetChanged();
			listView.setSelection(scrollPos, true);
			
			// The component's badge ids are removed only after every item has read its badge
			// state.
			BadgeManager.getInstance(getApplicationContext()).removeComponentItemIds("youtube");
			
		}
	}

	public void setException(int requestCode, Exception ex) {
		ex.printStackTrace();
		TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
	}
	
}
