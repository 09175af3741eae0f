/*
 * Shows one board post in a WebView. It takes the title and HTML content from the intent extras,
 * or, when the extra direct is true, fetches the post with BoardItemRequest and renders it in
 * setData. Both paths go through getFormattedContent, which prefixes an escaped title header, and
 * then setupWebView, which wraps the HTML in a viewport tag and a width-limiting style. Opening a
 * post that has a badge removes that badge in BadgeManager and lowers its category's count by one.
 * The comment button and its count appear only when comments are enabled in both the configuration
 * and the resources.
 */
package com.dalbelio.component;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.request.BoardItemRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.TLUtility;

public class BoardItemActivity extends MPActivity implements Requestable {

    private WebView mWebView;
    private String id;
    private String title;
    private View commentButton;
    private TextView commentCountText;
    private boolean comment;
    private String categoryId;
    private String itemId;
    private boolean direct;
    private View divideLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.board_item_layout);
        // Both flags must be true; if either is off, the comment button is hidden.
        comment = getConfiguration().components.board.comment && getResources().getBoolean(R.bool.comment_enabled);

        Bundle bundle = getIntent().getExtras();
        String content = bundle.getString("content");
        int commentCount = bundle.getInt("comment_count", 0);
        id = bundle.getString("id");
        title = bundle.getString("title");
        categoryId = bundle.getString("category");
        direct = bundle.getBoolean("direct");
        itemId = bundle.getString("itemId");

        mWebView = (WebView) findViewById(R.id.board_item_webview);
        commentButton = findViewById(R.id.board_item_comment);
        commentCountText = (TextView) findViewById(R.id.board_item_comment_count);
        divideLine = findViewById(R.id.divideline);

        if (comment) {
            divideLine.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
            // A count of zero leaves the count text at its layout default.
            if (commentCount != 0) {
                commentCountText.setText(commentCount + "");
            }
        } else {
            commentButton.setVisibility(View.GONE);
        }

        // A non-empty itemId replaces id, so the badge lookup below uses the same id as a direct
        // fetch.
        if (itemId != null && !"".equals(itemId)) {
            id = itemId;
        }

        if (direct) {
            Log.i("MPLOG", "board item direct: " + itemId);
            // The direct path requests by itemId; the title and content arrive later through
            // setData.
            new BoardItemRequest(this, itemId).runAsyncDialog(this, 0);
        } else {
            setTitle(title);
            String html = getFormattedContent(title, content);
            setupWebView(html);
        }

        BadgeManager badgeManager = BadgeManager.getInstance(getApplicationContext());

        // id must parse as an integer, because it is the badge item key. The item id is removed
        // right after the decrement, so opening the same post again does not lower the category
        // count a second time.
        if (badgeManager.isComponentHasBadge("board", Integer.parseInt(id))) {
            badgeManager.addCountToCategory("board", categoryId, -1);
            badgeManager.removeComponentItemId("board", Integer.parseInt(id));
        }
    }

    private String getFormattedContent(String title, String content) {
        // Only the title is HTML-escaped; the content is appended after the title header and
        // divider as HTML.
        String encodedTitle = title == null ? null : TextUtils.htmlEncode(title);
        return "<div style=\"padding:5px 1px 2px 1px;\"><h3 style=\"margin:0;margin-bottom:4px\">" + encodedTitle + "</h3><div style=\"height:1px;margin:0px;border-top:1px solid #eeeeee;\"></div></div>" + content;
    }

    @SuppressWarnings("deprecation")
    private void setupWebView(String html) {
        Log.i("MPLOG", "set tile: " + title);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels from the default display, used to size the page body.
        int width = wm.getDefaultDisplay().getWidth();

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;

        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Pixel sizes are divided by the WebView scale. With a width of 720 and a scale of 2.0,
        // padding is 5 and webwidth is 360 - 10 = 350; at a scale of 1.0 they are 10 and 700.
        int padding = (int) (1 / mWebView.getScale() * 10);
        int webwidth = (int) (1 / mWebView.getScale() * width) - padding * 2;

        // The style caps every element, table and image at webwidth, makes images block-level and
        // centered, and gives the body that width plus padding on each side.
        String formattedHTML = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0 maximum-scale=2.0, user-scalable=1\">" +
                "<style type=\"text/css\">" +
                "* { max-width: " + webwidth + "px; height :auto; clear: both; } " +
                "table { max-width: " + webwidth + "px;height :auto; } " +
                "body { width:" + webwidth + "px; padding:" + padding + "px; margin:0; border:0; } " +
                "img { max-width: " + webwidth + "px; height: auto; display: block; margin: auto; }" +
                "</style>" + html;

        // The page is loaded from a string with UTF-8 encoding and no base URL.
        mWebView.loadDataWithBaseURL(null, formattedHTML, "text/html", "utf-8", null);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
    }

    public void onCommentClick(View v) {

    }

    @Override
    public void setData(int tag, Object data) {
        // Result of the direct-mode request; the entry's title and content are rendered the same
        // way as the intent extras.
        BoardItemRequest.BoardItemRecord record = (BoardItemRequest.BoardItemRecord) data;
        setTitle(record.entry.title);
        setupWebView(getFormattedContent(record.entry.title, record.entry.content));
    }

    @Override
    public void setException(int tag, Exception e) {
        // There is no retry; an alert titled with the app's display name reports the failure.
        TLUtility.simpleAlert(this, getConfiguration().bundleDisplayName, R.string.request_failed);
    }


}
