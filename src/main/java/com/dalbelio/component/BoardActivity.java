/*
 * Loads one board category's posts into a TLListLayout, a page per request, and opens a tapped
 * post with the data saved on its row. Each request runs through runAsyncDialog with a tag, and
 * setData branches on that tag. TAG_CATEGORY resolves the category's URLs and then reloads.
 * TAG_RELOAD clears the list and refills it. TAG_BOTTOM appends the next page. The paging cursor
 * lastPage/lastId moves forward only when a page reports hasMore, and BadgeManager events adjust
 * each row's badge count.
 */
package com.dalbelio.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalbelio.R;
import com.dalbelio.adapter.item.CatalogElementItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.record.BoardRecords;
import com.dalbelio.record.CategoryRecord;
import com.dalbelio.request.BoardBottomFeedRequest;
import com.dalbelio.request.CategoryFeedRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.TLDateMapper;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.MoreButton;
import com.dalbelio.views.TLListLayout;

import java.util.Observable;

/**
 * Posts of one board category, a page at a time with a "more" button in the footer. Opened from
 * BoardContainerActivity with the category's feedUrl, bottomFeedUrl, title and categoryId, or,
 * with "direct", from a link that names only the categoryId: the category is then looked up in
 * the board's category feed first. A tap on a post opens BoardItemActivity.
 */
public class BoardActivity extends MPActivity implements Requestable, View.OnClickListener, TLListLayout.OnItemClickListener {

    /**
     * These tags route each async result to its branch in setData, while setException shows the
     * same alert whichever tag failed.
     */
    private static final int TAG_RELOAD = 0;
    private static final int TAG_BOTTOM = 1;
    private static final int TAG_CATEGORY = 2;

    private String feedUrl;
    private String bottomFeedUrl;
    /**
     * Id of the last post on the newest page that reported more posts; it stays null until such a
     * page arrives, so the more button then reloads instead.
     */
    private String lastId;
    private String categoryId;
    /**
     * Page number for the next bottom request: 1 after a reload, then one higher for each page
     * reporting hasMore, so after two such pages it is 3.
     */
    private Integer lastPage;
    private TLListLayout listView;
    private MoreButton moreButton;
    private MPConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.board_layout);

        configuration = getConfiguration();

        Intent paramIntent = getIntent();
        feedUrl = paramIntent.getStringExtra("feedUrl");
        bottomFeedUrl = paramIntent.getStringExtra("bottomFeedUrl");
        categoryId = paramIntent.getStringExtra("categoryId");

        setTitle(paramIntent.getStringExtra("title"));
        setBackgroundUrl(configuration.components.board.backgroundUrl, configuration.components.board.backgroundAlpha);

        listView = (TLListLayout) findViewById(R.id.listview);
        moreButton = new MoreButton(this);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.GONE);
        listView.addFooterView(moreButton);
        listView.setOnItemClickListener(this);

        lastPage = 1;
        // In the direct case the intent's feed URLs can be absent, so they are replaced from the
        // matching category record before the first reload.
        if (paramIntent.getBooleanExtra("direct", false)) {
            new CategoryFeedRequest(this, configuration.components.board.categoryFeedURL).runAsyncDialog(this, TAG_CATEGORY);
        } else {
            reload();
        }
    }

    private void reload() {
        lastPage = 1;
        new BoardBottomFeedRequest(this, feedUrl, null, lastPage, categoryId, true).runAsyncDialog(this, TAG_RELOAD);
    }

    private void loadBottom() {
        // No cursor yet means no page has reported more, so the only sensible request is the first
        // page again.
        if (lastId == null) {
            reload();
            return;
        }
        // A category without its own page feed pages through its feed.
        String url = TextUtils.isEmpty(bottomFeedUrl) ? feedUrl : bottomFeedUrl;
        new BoardBottomFeedRequest(this, url, lastId, lastPage, categoryId, true).runAsyncDialog(this, TAG_BOTTOM);
    }

    @Override
    public void setData(int tag, Object data) {
        if (tag == TAG_CATEGORY) {
            // The first record whose category_id matches supplies the title and URLs; if none
            // matches, the failure alert shows and the list stays empty.
            for (CategoryRecord record : (CategoryRecord[]) data) {
                if (TextUtils.equals(record.category_id, categoryId)) {
                    setTitle(record.title);
                    feedUrl = record.feedURL;
                    bottomFeedUrl = record.bottomFeedURL;
                    reload();
                    return;
                }
            }
            TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
            return;
        }

        // Only a reload clears the list and the cursor; a bottom page is appended after the
        // existing rows.
        if (tag == TAG_RELOAD) {
            listView.clear();
            lastId = null;
        }
        BadgeManager manager = BadgeManager.getInstance(getApplicationContext());
        BoardRecords records = (BoardRecords) data;
        int selectedIndex = -1;
        int i = 0;
        for (BoardRecords.Entry entry : records.entry) {
            CatalogElementItem item = new CatalogElementItem(this, entry.id + "", entry.title,
                    TLDateMapper.getDateStringAgo(this, entry.pub_date), "", entry.imageURL);

            // Matching happens only on a reload, so a post named by tlItemId is found only on the
            // first page; if id 42 is the fourth entry, selectedIndex becomes 3.
            if (tag == TAG_RELOAD && TextUtils.equals(entry.id + "", tlItemId)) {
                selectedIndex = i;
            }
            // The extras BoardItemActivity reads.
            Bundle map = new Bundle();
            map.putString("content", entry.content);
            map.putInt("comment_count", entry.comment_count);
            map.putString("id", entry.id + "");
            map.putString("title", entry.title);
            map.putString("category", categoryId);
            item.setTag(map);
            item.id = entry.id + "";
            // A post starts with a badge of 1 if BadgeManager lists it and 0 otherwise; later item
            // events move it from there.
            item.badgeCount = manager.isComponentHasBadge("board", entry.id) ? 1 : 0;

            listView.addItem(item);
            i++;
        }

        // The cursor moves only when the server reports more and the page is not empty; otherwise
        // the button hides and lastPage/lastId keep their values.
        if (records.hasMore && records.entry.length > 0) {
            lastPage += 1;
            lastId = records.entry[records.entry.length - 1].id + "";
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        listView.notifyDataSetChanged();
        if (selectedIndex >= 0) {
            listView.setSelection(selectedIndex);
            if (tlMoveToItem) {
                openItem(listView.getItem(selectedIndex));
            }
        }
        // Both are cleared after every result, including bottom pages, so the jump and auto-open
        // happen at most once.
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
        openItem(item);
        return true;
    }

    private void openItem(TLItem item) {
        Intent intent = new Intent(this, BoardItemActivity.class);
        // The Bundle was built per row in setData, so BoardItemActivity receives content,
        // comment_count, id, title and category.
        intent.putExtras((Bundle) item.getTag());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            loadBottom();
        }
    }

    /**
     * A post read in BoardItemActivity loses its badge here too.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        BadgeManager.BadgeManagerEvent event = (BadgeManager.BadgeManagerEvent) data;
        // Only item events for the "board" component change a row, and the count is clamped at
        // zero: 1 + (-1) gives 0, and 0 + (-1) stays 0.
        if (BadgeManager.BadgeManagerEvent.EVENT_TYPE_ITEM.equals(event.type) && "board".equals(event.componentName)) {
            TLItem item = listView.getListView().getItemById(event.itemId);
            if (item != null) {
                item.badgeCount = Math.max(0, item.badgeCount + event.badgeDelta);
            }
            listView.notifyDataSetChanged();
        }
    }
}
