/*
 * Lists the items of one catalog category with paging. reload fetches the first page through
 * DPCatalogRequest, the more button fetches later pages through CatalogBottomFeedRequest, and
 * setData handles both results by tag. lastPage and lastId track where the next page starts, and
 * the more button is visible only while a result reports more entries. Each row carries a Bundle
 * of item details that is passed to CatalogItemWebActivity, either by onItemClick or by an
 * automatic open, after a reload, of the entry whose id equals tlItemId. Item badges come from
 * BadgeManager and are updated in place by update until onDestroy removes the observer.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalbelio.R;
import com.dalbelio.adapter.item.CatalogElementItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.DPCatalogRecords;
import com.dalbelio.request.CatalogBottomFeedRequest;
import com.dalbelio.request.DPCatalogRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.TLAsyncTaskInterface;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.MoreButton;
import com.dalbelio.views.TLListLayout;

import greendroid.widget.ActionBarItem;
import greendroid.widget.LoaderActionBarItem;

import java.util.Observable;
import java.util.Observer;

public class CatalogActivity extends MPActivity implements Requestable, View.OnClickListener, TLListLayout.OnItemClickListener, TLAsyncTaskInterface.ProgressListener, Observer {

    /**
     * These tags separate a full reload, which clears the list, from a page that is appended.
     */
    private static final int TAG_RELOAD = 0;
    private static final int TAG_BOTTOM = 1;

    private String feedUrl;
    private String bottomFeedUrl;
    /**
     * Id of the last entry of the latest page that reported more entries; null until such a page
     * arrives.
     */
    private String lastId;
    private String title;
    private String categoryId;
    private TLListLayout listView;
    private MoreButton moreButton;
    private MPConfiguration.Components.CatalogComponent.Category category;
    private boolean direct;
    private Intent paramIntent;
    /**
     * Page number sent with bottom requests. It starts at 1 and goes up by one for each result
     * that reports more entries.
     */
    private Integer lastPage;
    private MPConfiguration configuration;
    private LoaderActionBarItem refreshItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.dp_catalog_layout);

        configuration = getConfiguration();

        paramIntent = getIntent();
        title = paramIntent.getStringExtra("title");
        feedUrl = paramIntent.getStringExtra("feedUrl");
        bottomFeedUrl = paramIntent.getStringExtra("bottomFeedUrl");
        categoryId = paramIntent.getStringExtra("categoryId");
        direct = paramIntent.getBooleanExtra("direct", false);

        // When opened directly, take title and feed from the configured category
        if (direct) {
            // In this mode categoryId must be numeric. If no configured category matches, the
            // title and feeds from the intent stay.
            int cid = Integer.parseInt(categoryId);
            for (MPConfiguration.Components.CatalogComponent.Category c : configuration.components.catalog.category) {
                if (c.categoryId == cid) {
                    Log.i("MPLOG", "got category: " + categoryId);
                    title = c.title;
                    feedUrl = c.feedUrl;
                    // For a configured category, the bottom feed uses the same URL as the first
                    // page.
                    bottomFeedUrl = c.feedUrl;
                    break;
                }
            }
        }

        setTitle(title);
        setBackgroundUrl(configuration.components.catalog.backgroundUrl, configuration.components.catalog.backgroundAlpha);

        listView = (TLListLayout) findViewById(R.id.listview);
        moreButton = new MoreButton(this);
        moreButton.setOnClickListener(this);
        // Added as a list footer, so the more button appears after the last row.
        listView.addFooterView(moreButton);
        listView.setOnItemClickListener(this);
        // Tapping this item calls onHandleActionBarItemClick, which resets paging before
        // reloading.
        refreshItem = addActionBarItem(new LoaderActionBarItem(this, getResources().getDrawable(R.drawable.gd_action_bar_refresh), R.id.action_bar_refresh));

        lastPage = 1;
        reload();

        BadgeManager.getInstance(getApplicationContext()).addObserver(this);

    }

    @Override
    protected void onDestroy() {
        BadgeManager.getInstance(getApplicationContext()).deleteObserver(this);
        super.onDestroy();
    }

    private void reload() {
        // Without a category id no request is made, and the list stays as it is.
        if (categoryId != null) {
            DPCatalogRequest request = new DPCatalogRequest(this, feedUrl, true);
            request.setProgressListener(this);
            request.runAsyncDialog(this, TAG_RELOAD);
        }
    }

    private void loadBottom() {
        // No page with more entries has been seen yet, so the more button falls back to a full
        // reload.
        if (lastId == null) {
            reload();
            return;
        }
        CatalogBottomFeedRequest request = new CatalogBottomFeedRequest(this, bottomFeedUrl, lastId, lastPage, categoryId, true);
        request.setProgressListener(this);
        request.runAsyncDialog(this, TAG_BOTTOM);
    }

    @Override
    public void setData(int tag, Object data) {
        BadgeManager manager = BadgeManager.getInstance(getApplicationContext());
        int selectedIndex = -1;
        // TAG_RELOAD clears the list and then falls through to the same append code as TAG_BOTTOM;
        // for any other tag the list is only refreshed.
        switch (tag) {
            case TAG_RELOAD:
                listView.clear();
            case TAG_BOTTOM:
                DPCatalogRecords records = (DPCatalogRecords) data;

                int i = 0;
                for (DPCatalogRecords.Entry entry : records.entry) {
                    CatalogElementItem item = new CatalogElementItem(this, entry.id + "", entry.title, entry.simple_description, entry.getPriceString(this), entry.squareURL);

                    // Only a reload looks for tlItemId. Because the list was just cleared, the
                    // position in this batch is also the list position; for example, the third
                    // entry gives selectedIndex 2.
                    if (tag == TAG_RELOAD && TextUtils.equals(entry.id + "", tlItemId)) {
                        selectedIndex = i;
                    }
                    Bundle map = new Bundle();
                    map.putString("description", entry.description);
                    map.putString("imageUrl", entry.imageURL);
                    map.putString("title", entry.title);
                    map.putString("price", entry.getPriceString(this));
                    map.putString("id", entry.id + "");
                    map.putString("sku", entry.sku);
                    map.putString("url", entry.mobileWebURL);
                    map.putString("categoryId", categoryId);
                    map.putBoolean("zoom_enable", true);
                    map.putBoolean("disable_webview_client", true);
                    item.setTag(map);
                    item.id = entry.id + "";

                    // A catalog item's badge starts at 1 or 0, not at a count; update later adds
                    // deltas to this value.
                    if (manager.isComponentHasBadge("catalog", entry.id)) {
                        item.badgeCount = 1;
                    } else {
                        item.badgeCount = 0;
                    }

                    listView.addItem(item);
                    i++;
                }

                // For example, a first page with more entries moves lastPage from 1 to 2 and
                // stores the id of its last entry for the next bottom request.
                if (records.hasMore) {
                    lastPage += 1;
                    moreButton.setVisibility(View.VISIBLE);
                    lastId = records.entry[records.entry.length - 1].id + "";
                } else {
                    moreButton.setVisibility(View.GONE);
                }
        }

        listView.notifyDataSetChanged();
        // selectedIndex stays -1 when nothing matched or when the result is a bottom page.
        listView.setSelection(selectedIndex);

        // Opens the matched item once; both flags are cleared below so that later loads do not
        // open it again.
        if (selectedIndex >= 0 && tlMoveToItem) {
            Intent intent = new Intent(this, CatalogItemWebActivity.class);
            Bundle bundle = (Bundle) listView.getItem(selectedIndex).getTag();
            intent.putExtras(bundle);
            startActivity(intent);
        }

        tlItemId = null;
        tlMoveToItem = false;

    }

    @Override
    public void setException(int tag, Exception e) {
        e.printStackTrace();
        TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
    }

    @Override
    public boolean onItemClick(View parent, int position, long id, TLItem item) {
        // Only catalog rows open the item screen; the footer button is handled by onClick.
        if (item instanceof CatalogElementItem) {
            Intent intent = new Intent(this, CatalogItemWebActivity.class);
            Bundle bundle = (Bundle) item.getTag();
            intent.putExtras(bundle);
            startActivity(intent);
        }

        return true;
    }

    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        if (item.getItemId() == R.id.action_bar_refresh) {
            // Paging restarts at page 1 before the reload. lastId keeps its old value until a new
            // page with more entries replaces it.
            lastPage = 1;
            reload();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            loadBottom();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        BadgeManager.BadgeManagerEvent event = (BadgeManager.BadgeManagerEvent) data;

        // Only item-type events change catalog rows; the delta is added to the row whose id
        // matches.
        if (event.type == BadgeManager.BadgeManagerEvent.EVENT_TYPE_ITEM) {
            Log.i("MP_TEST", "update dp catalog item");
            TLItem item = listView.getListView().getItemById(event.itemId);
            if (item != null) {
                item.badgeCount += event.badgeDelta;
            }
            listView.notifyDataSetChanged();
        }
    }

    /**
     * The progress callbacks need no action here.
     */
    @Override
    public void onPreExecute(int tag) {

    }

    @Override
    public void onPostExecute(int tag) {

    }

    @Override
    public void onStartBackground(int tag) {

    }

    @Override
    public void onEndBackground(int tag) {

    }
}
