/*
 * Shows the board's categories as a list. onCreate reads the title, background and category feed
 * URL from the configuration, registers with BadgeManager and starts a CategoryFeedRequest, whose
 * result arrives in setData with TAG_LOAD. Each category row carries a Bundle of feed URLs, title
 * and category id, which onItemClick hands to the navigator under the key board_item. Badge counts
 * come from BadgeManager when the rows are built, and update then adjusts them in place as badge
 * events arrive. onDestroy removes the observer, so the singleton stops notifying a destroyed
 * activity.
 */
package com.dalbelio.component;

import android.os.Bundle;
import android.view.View;

import com.dalbelio.MPNavigator;
import com.dalbelio.R;
import com.dalbelio.adapter.item.CategoryItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.CategoryRecord;
import com.dalbelio.request.CategoryFeedRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.TLAsyncTaskInterface;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TLListLayout;

import java.util.Observable;
import java.util.Observer;

public class BoardContainerActivity extends MPActivity implements Requestable, TLListLayout.OnItemClickListener, TLAsyncTaskInterface.ProgressListener, Observer {

    /**
     * Tag sent with the request and checked in setData; results with any other tag are ignored
     * there.
     */
    private static final int TAG_LOAD = 0;
    private MPNavigator navigator;
    private TLListLayout listView;
    private String categoryFeedURL;
    private MPConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.board_container_layout);

        // This registration is undone in onDestroy; otherwise the BadgeManager singleton would
        // keep calling update on this activity.
        BadgeManager.getInstance(getApplicationContext()).addObserver(this);

        configuration = getConfiguration();
        navigator = MPNavigator.getInstance();
        setTitle(configuration.components.board.title);
        setBackgroundUrl(configuration.components.board.backgroundUrl, configuration.components.board.backgroundAlpha);
        categoryFeedURL = configuration.components.board.categoryFeedURL;

        listView = (TLListLayout) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // The empty view stays hidden during the load, and setData shows it only when the result
        // has no rows.
        listView.hideEmptyView();

        reload();
    }

    private void reload() {
        CategoryFeedRequest request = new CategoryFeedRequest(this, categoryFeedURL);
        request.setProgressListener(this);
        // Runs asynchronously; the result or failure comes back through setData or setException
        // with TAG_LOAD.
        request.runAsyncDialog(this, TAG_LOAD);
    }

    @Override
    public void setData(int tag, Object data) {
        BadgeManager manager = BadgeManager.getInstance(getApplicationContext());

        if (tag == TAG_LOAD) {
            // Clearing first makes a repeated load replace the rows instead of appending to them.
            listView.clear();
            for (CategoryRecord record : (CategoryRecord[]) data) {
                CategoryItem item = new CategoryItem(this, record.title, record.modified, record.imageURL, record.feedURL, configuration.components.board.backgroundAlpha);

                int badgeCount = manager.getCategoryBadgeCount("board", record.category_id);
                Bundle map = new Bundle();
                map.putString("feedUrl", record.feedURL);
                map.putString("bottomFeedUrl", record.bottomFeedURL);
                map.putString("title", record.title);
                map.putString("categoryId", record.category_id);
                // The row id is the category id, so update can find this row from the itemId of a
                // badge event.
                item.id = record.category_id;
                item.badgeCount = badgeCount;

                item.setTag(map);
                listView.addItem(item);
            }
            // Checked after adding, through the adapter count, so an empty array shows the empty
            // view.
            if (listView.getListView().getAdapter().getCount() == 0) {
                listView.showEmptyView();
            }
            listView.notifyDataSetChanged();
        }
    }

    @Override
    public void setException(int tag, Exception e) {
        e.printStackTrace();
        // The failure is logged and shown in an alert titled with the app's display name; the list
        // keeps what it showed.
        TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
    }

    @Override
    public boolean onItemClick(View parent, int position, long id, TLItem item) {
        // The Bundle stored as the tag in setData becomes the input of the board_item screen.
        Bundle bundle = (Bundle) item.getTag();
        navigator.startActivity(this, "board_item", bundle);
        return true;
    }

    @Override
    protected void onDestroy() {
        BadgeManager.getInstance(getApplicationContext()).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        BadgeManager.BadgeManagerEvent event = (BadgeManager.BadgeManagerEvent) data;

        // Only category-type events change rows here. The delta is added to the matching row, so a
        // count of 3 with a delta of -1 becomes 2.
        if (event.type == "type_category") {
            TLItem item = listView.getListView().getItemById(event.itemId);
            if (item != null) {
                item.badgeCount += event.badgeDelta;
            }
            // Redraws even when no row had the event's id.
            listView.notifyDataSetChanged();
        }
    }

    /**
     * The progress callbacks are required by the listener interface but need no action here.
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
