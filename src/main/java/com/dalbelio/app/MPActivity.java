package com.dalbelio.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.managers.UserManager;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.web.MenuWebViewFragment;
import com.orhanobut.logger.Logger;

import greendroid.widget.ActionBarItem;
import greendroid.widget.AsyncImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the app's screens: draws its own action bar (a menu button that opens the side menu
 * web page and shows the app's badge count, the title, and action bar items) above the content,
 * which lies over an optional background image.
 *
 * Started with the extras "itemId" (the item to preselect, {@link #tlItemId}) and "direct"
 * (opened straight from a link: move on to that item, {@link #tlMoveToItem}).
 */
public class MPActivity extends FragmentActivity implements Observer {

    /**
     * Callers must use these exact keys. A missing "direct" extra means false.
     */
    private static final String EXTRA_ITEM_ID = "itemId";
    private static final String EXTRA_DIRECT = "direct";

    /** Id of the item to preselect once the list is loaded; subclasses clear it after use. */
    protected String tlItemId;
    /** Whether to open the preselected item at once. */
    protected boolean tlMoveToItem;

    private TextView mTitleView;
    private View mMenuButton;
    private TextView mMenuBadge;
    private LinearLayout mActionBarItems;
    private AsyncImageView mBackground;
    private ViewGroup mContent;
    private View mSideMenu;
    private MenuWebViewFragment mSideMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity);

        // Read before any view work, so a subclass sees both fields as soon as super.onCreate
        // returns.
        tlItemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        tlMoveToItem = getIntent().getBooleanExtra(EXTRA_DIRECT, false);

        findViewById(R.id.mp_root).setBackgroundColor(Theme.contentBackground);
        findViewById(R.id.mp_action_bar).setBackgroundColor(Theme.navigationBarTint);
        mTitleView = (TextView) findViewById(R.id.mp_title);
        mMenuButton = findViewById(R.id.mp_menu_button);
        mMenuBadge = (TextView) findViewById(R.id.mp_menu_badge);
        mActionBarItems = (LinearLayout) findViewById(R.id.mp_action_bar_items);
        mBackground = (AsyncImageView) findViewById(R.id.mp_background);
        mContent = (ViewGroup) findViewById(R.id.mp_content);
        mSideMenu = findViewById(R.id.mp_side_menu);
        // The action bar is drawn by this layout, not by the platform, so the title and menu
        // button are wired here.
        mMenuButton.setOnClickListener(v -> onMenuButtonClicked());

        // BadgeManager is shared across screens. Each screen registers here and must unregister in
        // onDestroy, or the manager keeps a reference to the destroyed screen.
        BadgeManager.getInstance(getApplicationContext()).addObserver(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Asked here, once the subclass has set up what its answer depends on.
        if (!showSideMenu()) {
            // The visibility call only hides the button. onMenuButtonClicked checks showSideMenu
            // again, so a web page's menu request cannot open the menu either.
            mMenuButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge changes made while the screen was paused are picked up here.
        updateMenuBadge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A menu entry leads to another screen: the menu is closed when the user comes back.
        closeSideBar();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no badge update reaches a screen being torn down.
        BadgeManager.getInstance(getApplicationContext()).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null when the title is set before onCreate has found the views.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public MPConfiguration getConfiguration() {
        return MPConfiguration.getInstance(this);
    }

    /** Puts the layout under the action bar as this screen's content. */
    public void setActionBarContentView(int layoutResId) {
        // Replaces any earlier content, so calling it again does not stack layouts.
        mContent.removeAllViews();
        getLayoutInflater().inflate(layoutResId, mContent, true);
    }

    /** Shows the fragment under the action bar as this screen's content. */
    public void setActionBarContentFragment(Fragment fragment) {
        // Replaces a fragment already in the container. The commit runs asynchronously, so the
        // fragment is not yet attached when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.mp_content, fragment).commit();
    }

    /**
     * Shows the image at url behind the content, at the given alpha (0-255). No url, no image.
     */
    public void setBackgroundUrl(String url, int alpha) {
        if (TextUtils.isEmpty(url)) {
            mBackground.setVisibility(View.GONE);
            return;
        }
        mBackground.setVisibility(View.VISIBLE);
        // The alpha is clamped to 0-255, e.g. 300 becomes 255 and -5 becomes 0.
        mBackground.setImageAlpha(Math.max(0, Math.min(255, alpha)));
        mBackground.setUrl(url);
    }

    /**
     * Adds the item to the right of the action bar; a click on it goes to
     * {@link #onHandleActionBarItemClick(ActionBarItem, int)} with its position in the bar.
     */
    public <T extends ActionBarItem> T addActionBarItem(final T item) {
        // The position is fixed when the item is added: the first item gets 0, the second 1.
        final int position = mActionBarItems.getChildCount();
        View view = item.getItemView();
        view.setOnClickListener(v -> onHandleActionBarItemClick(item, position));
        // Each item is 48dp wide, e.g. 96 pixels at a density of 2, and as tall as the bar.
        int size = TLUtility.getPixelFromDip(this, 48);
        mActionBarItems.addView(view, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        return item;
    }

    /**
     * Called when an action bar item is clicked. Subclasses handle their items here.
     *
     * @return whether the click was handled
     */
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    /** Whether this screen offers the side menu. */
    public boolean showSideMenu() {
        return true;
    }

    /** Closes the side menu and removes its button from the action bar. */
    public void hideSideMenu() {
        // The menu is closed first so that hiding the button does not leave an open menu with no
        // button to close it.
        closeSideBar();
        mMenuButton.setVisibility(View.GONE);
    }

    /**
     * Closes the side menu.
     *
     * @return true if it was open
     */
    public boolean closeSideBar() {
        // The return value lets back and the menu button tell whether the press was used to close
        // the menu.
        if (mSideMenu.getVisibility() != View.VISIBLE) {
            return false;
        }
        mSideMenu.setVisibility(View.GONE);
        return true;
    }

    /** Opens the side menu (the sideMenuURL page), or closes it when open. */
    public void onMenuButtonClicked() {
        // An open menu is closed and nothing more happens, so the same button toggles the menu.
        if (!showSideMenu() || closeSideBar()) {
            return;
        }
        // The menu page is built on the first open only and kept, so later opens show the same
        // loaded page.
        if (mSideMenuFragment == null) {
            mSideMenuFragment = MenuWebViewFragment.newInstance(getConfiguration().sideMenuURL);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mp_side_menu, mSideMenuFragment)
                    .commit();
            getFragmentManager().executePendingTransactions();
        }
        // The menu page shows the badge counts: sent now, or once the page has loaded.
        mSideMenuFragment.updateBadgeInfo();
        // Made visible only after the fragment has been placed in the container.
        mSideMenu.setVisibility(View.VISIBLE);
    }

    /** The web page asked for the menu. */
    public void onMenuAction() {
        onMenuButtonClicked();
    }

    /** A user logged in on a web page: fetch the user number of the new login. */
    public void onLogin(String username, boolean isNew) {
        Logger.d("login, new user: " + isNew);
        final UserManager userManager = UserManager.getInstance(getApplicationContext());
        // Runs on its own thread and is not awaited. The application context keeps the thread from
        // holding this screen.
        new Thread(() -> userManager.whoami(getApplicationContext())).start();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu before it leaves the screen.
        if (!closeSideBar()) {
            super.onBackPressed();
        }
    }

    /** BadgeManager changed: show the app's badge count on the menu button. */
    @Override
    public void update(Observable observable, Object data) {
        // Called whenever BadgeManager reports a change.
        updateMenuBadge();
    }

    private void updateMenuBadge() {
        int count = BadgeManager.getInstance(getApplicationContext()).getAppBadgeCount();
        mMenuBadge.setText(String.valueOf(count));
        // A count of zero or less hides the badge.
        mMenuBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
