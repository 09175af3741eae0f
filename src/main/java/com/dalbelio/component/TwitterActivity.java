/*
 * Shows a Twitter screen with two tabs, one for the user timeline and one for mentions, each a
 * paged list with a "more" footer button. onCreate builds the tabs and loads the timeline. The
 * mentions tab loads only when it is first selected, which the isUserLoaded and isMentionLoaded
 * flags track. Every request reports back to setData or setException with one of four request
 * codes. Each reload code clears its list; each bottom code removes the list's last entry and
 * appends the next page. The next page is fetched from a URL stored from the previous response.
 */
package com.dalbelio.component;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.dalbelio.R;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.adapter.item.TwitterItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.AppInfoFactory;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.record.TwitterUserRecords;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.TwitterMentionRequest;
import com.dalbelio.request.TwitterTimelineRequest;
import com.dalbelio.utils.ButtonFactory;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.MoreButton;
import com.dalbelio.views.TLListLayout;
import com.dalbelio.views.TLTabHost;

import java.util.ArrayList;

public class TwitterActivity extends MPActivity
implements TabHost.OnTabChangeListener, Requestable, View.OnClickListener{
	
public static final String TAG = "MISTERPARK";
	
	private static final int TAG_RELOAD_TIMELINE = 0;
	private static final int TAG_BOTTOM_TIMELINE = 1;
	
	private static final int TAG_RELOAD_MENTION = 2;
	private static final int TAG_BOTTOM_MENTION = 3;
	
	private static final int TWITTER_TIMELINE_PAGE_COUNT = 20;
	private static final int TWITTER_SEARCH_PAGE_COUNT = 15;
	
	private static final String TAB_TAG_USER = "TwitterActivity.user";
	private static final String TAB_TAG_MENTION = "TwitterActivity.mention";
	
	private TLTabHost tabHost;
	private Button userTab;
	private Button mentionTab;
	
	private TLListLayout userListView;
	private TLListLayout mentionListView;
	
	private MoreButton userMoreButton;
	private MoreButton mentionMoreButton;
	
	/**
	 * Built from the provider host plus the relative next link of the last timeline response; the
	 * user "more" button loads from it.
	 */
	private String timelineNextURL;
	private String mentionNextURL;
	
	private MPConfiguration configuration;
	
	/**
	 * Set when a load starts, not when it succeeds, so a failed load is not retried by switching
	 * tabs.
	 */
	private boolean isUserLoaded;
	private boolean isMentionLoaded;
	
	private String userMaxId;
	private String mentionMaxId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.twitter_layout);
		
		configuration = getConfiguration();
		setBackgroundUrl(configuration.components.twitter.backgroundUrl, 
				configuration.components.twitter.backgroundAlpha);
		
		setTitle(configuration.components.twitter.title);
		
		userListView = (TLListLayout) findViewById(R.id.user_listview);
		mentionListView = (TLListLayout) findViewById(R.id.mention_listview);
		
		tabHost = (TLTabHost) findViewById(R.id.tabHost);
		
		userMoreButton = new MoreButton(this);
		mentionMoreButton = new MoreButton(this);
		
		userMoreButton.setOnClickListener(this);
		mentionMoreButton.setOnClickListener(this);
		
		// Each list gets its own MoreButton as a footer; onClick tells the two apart by identity.
		userListView.addFooterView(userMoreButton);
		userListView.getListView().setDividerHeight(0);
		
		mentionListView.addFooterView(mentionMoreButton);
		mentionListView.getListView().setDividerHeight(0);
		
		tabHost.setup();
		
		setTabHost();
		
		reloadUser();
		
		// The listener is registered only after the tabs are added and the first load has started,
		// so those setup steps do not pass through onTabChanged.
		tabHost.setOnTabChangedListener(this);
		
	}

	public void onTabChanged(String tabId) {

		// Only the first visit to a tab triggers a load; later switches keep what is already
		// listed.
		if (!isUserLoaded && tabId.equals(TAB_TAG_USER)) {
			
			reloadUser();
			
		} else if (!isMentionLoaded && tabId.equals(TAB_TAG_MENTION)) {
			
			reloadMention();
		} 

	}

	public void onClick(View view) {

		if (view == userMoreButton) {

			bottomLoadUser();

		} else if (view == mentionMoreButton) {

			bottomLoadMention();

		}

	}

	private void reloadMention() {
		
		// Without a configured Twitter id, a toast is shown and the flag stays false, so the next
		// switch to this tab tries again.
		if (TextUtils.isEmpty(configuration.components.twitter.twitterId)) {
			TLUtility.showToast(this, R.string.empty_twitter_id);
			return;
		} else {
			
			isMentionLoaded = true;
			
			new TwitterMentionRequest(this).
				runAsyncDialog(this, TAG_RELOAD_MENTION);
			
		}
	}

	private void bottomLoadMention() {
		
		// Requests the page at the next URL saved from the last mention response.
		new TwitterMentionRequest(this, mentionNextURL).
			runAsyncDialog(this, TAG_BOTTOM_MENTION);
		
	}

	private void bottomLoadUser() {
		new TwitterTimelineRequest(this, timelineNextURL).
			runAsyncDialog(this, TAG_BOTTOM_TIMELINE);
	}

	private void reloadUser() {
		
		if (TextUtils.isEmpty(configuration.components.twitter.twitterId)) {
			
			TLUtility.showToast(this, R.string.empty_twitter_id);
			return;
			
		} else {
			
			isUserLoaded = true;
			new TwitterTimelineRequest(this).runAsyncDialog(this, TAG_RELOAD_TIMELINE);
			
		}
		
	}

	/**
	 * Two independent blocks, each acting only on its own pair of codes. For example, code 1
	 * (TAG_BOTTOM_TIMELINE) skips the clear, removes the timeline list's last entry, stores the
	 * new next URL, updates the button and appends the statuses. Code 0 does the same after
	 * clearing the list.
	 */
	public void setData(int requestCode, Object data) {
	    TwitterUserRecords records;
	    if (requestCode == TAG_RELOAD_TIMELINE) {
	      this.userListView.clear();
	    } else if (requestCode == TAG_BOTTOM_TIMELINE) {
	      ArrayList<TLItem> itemList = this.userListView.getData();
	      // Drops the last element of the list returned by getData before the new page is
	      // appended.
	      itemList.remove(itemList.size() - 1);
	    }
	    
	    if ((requestCode == TAG_RELOAD_TIMELINE) || 
	      (requestCode == TAG_BOTTOM_TIMELINE)) {
	      records = (TwitterUserRecords)data;
	      // When the response reports no next page, the previous next URL is left as it was.
	      if (records.hasNext()) {
	        // The response's next link is relative, so the provider host from AppInfoFactory is
	        // put in front of it.
	        this.timelineNextURL = (AppInfoFactory.getAppInfo(this).getProviderHost() + records.meta.next);
	      }
	      setUserMoreButtonVisibility(records);
	      setUserRecord(records);
	    }
	    
	    if (requestCode == TAG_RELOAD_MENTION) {
	      this.mentionListView.clear();
	    } else if (requestCode == TAG_BOTTOM_MENTION) {
	      ArrayList<TLItem> itemList = this.mentionListView.getData();
	      itemList.remove(itemList.size() - 1);
	    }
	    
	    if ((requestCode == TAG_RELOAD_MENTION) || 
	      (requestCode == TAG_BOTTOM_MENTION)) {
	      records = (TwitterUserRecords)data;
	      if (records.hasNext()) {
	        this.mentionNextURL = (AppInfoFactory.getAppInfo(this).getProviderHost() + records.meta.next);
	      }
	      setMentionMoreButtonVisibility(records);
	      setMentionRecord(records);
	    }
	  }

	private void setUserMoreButtonVisibility(TwitterUserRecords records) {
		// The button is shown only while the response carries a next link; a null records object
		// also hides it.
		if (records != null && records.meta.next != null) {
			userMoreButton.setVisibility(View.VISIBLE);
		} else {
			userMoreButton.setVisibility(View.GONE);
		}
	}

	private void setMentionMoreButtonVisibility(TwitterUserRecords records) {
		if (records != null && records.meta.next != null) {
			mentionMoreButton.setVisibility(View.VISIBLE);
		} else {
			mentionMoreButton.setVisibility(View.GONE);
		}
	}

	private void setMentionRecord(TwitterUserRecords records) {
		// Each status becomes one TwitterItem built from its image URL, screen name, relative time
		// and text, and the adapter is notified once after the whole page is added.
		for (TwitterUserRecords.Status status : records.objects) {
			TwitterItem item = new TwitterItem(this, status.profile_image_url,
					status.screen_name, status.agoTime, status.content);
			mentionListView.addItem(item);
		}
		mentionListView.notifyDataSetChanged();
	}

	private void setUserRecord(TwitterUserRecords records) {

		for (TwitterUserRecords.Status status : records.objects) {
			TwitterItem item = new TwitterItem(this, status.profile_image_url,
					status.screen_name, status.agoTime, status.content);
			userListView.addItem(item);
		}
		userListView.notifyDataSetChanged();
		
	}

	/**
	 * Any of the four request codes gets the same alert; lists, flags and next URLs are left
	 * untouched.
	 */
	public void setException(int requestCode, Exception ex) {
		ex.printStackTrace();
		TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
	}
	
	/**
	 * Tab tags are the same constants that onTabChanged compares against. Both indicator
	 * backgrounds and the tab strip are tinted by multiplying with Theme.navigationBarTint.
	 */
	private void setTabHost() {
		TabHost.TabSpec tab1 = this.tabHost.newTabSpec(TAB_TAG_USER);
		String twitterId = configuration.components.twitter.twitterId;
		userTab = ButtonFactory.newButton(this, R.drawable.left_round_tab, 
				TextUtils.isEmpty(twitterId) ? getString(R.string.ready_to_show) : twitterId);
		userTab.setTextColor(0xffffffff);
		userTab.getBackground().setColorFilter(Theme.navigationBarTint, PorterDuff.Mode.MULTIPLY);
		tab1.setIndicator(this.userTab);
		tab1.setContent(R.id.user_listview);
		this.tabHost.addTab(tab1);

		TabHost.TabSpec tab2 = this.tabHost.newTabSpec(TAB_TAG_MENTION);
		mentionTab = ButtonFactory.newButton(this, R.drawable.right_round_tab, R.string.mentions);
		mentionTab.setTextColor(0xffffffff);
		mentionTab.getBackground().setColorFilter(Theme.navigationBarTint, PorterDuff.Mode.MULTIPLY);
		tab2.setIndicator(this.mentionTab);
		tab2.setContent(R.id.mention_listview);
		this.tabHost.addTab(tab2);
		
		findViewById(android.R.id.tabs).getBackground().setColorFilter(Theme.navigationBarTint, PorterDuff.Mode.MULTIPLY);
	}

}
