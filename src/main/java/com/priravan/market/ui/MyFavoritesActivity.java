/*
 * Shows the user's favorite groups from AppManager as a list, or an empty view with a button back
 * to the main screen. A StatefulFrameLayout drives it: loadContent calls initViews to read the
 * groups and collapse every favorite, shouldShowContent chooses between the list and the empty
 * view, and createContentView builds a FavoritesAdapter on the groups list. The activity registers
 * with AppSettings, ActivityHelper and AppPrefs in onCreate and removes itself in onDestroy. A
 * non-empty change of the "land" preference reloads the content, and the CLOSE_LOGIN_PRESS_BACK
 * close code finishes the activity.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import com.priravan.market.ui.adapter.FavoritesAdapter;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class MyFavoritesActivity extends ActionBarActivity
    implements ActivityHelper.CloseCodeListener, AppSettings.SettingsListener,
    AppPrefs.PrefChangeListener, NavigationTitleBar.OnNavigationListener {
    private MarketListView listView;

    private AppManager appManager;
    /**
     * Starts as an empty list, and initViews replaces it; the adapter wraps whatever list is here
     * when createListView runs.
     */
    private List<FavoritesGroupInfo> groups;
    private FavoritesAdapter favoritesAdapter;
    private StatefulFrameLayout contentHolder;
    /**
     * Set by createEmptyView and handed back from onCancelled; it is null until the empty view has
     * been built.
     */
    private ImageView emptyIcon;

    public MyFavoritesActivity() {
        super();
        groups = new ArrayList<FavoritesGroupInfo>();
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        AppSettings.getInstance((Context) this).addListener((AppSettings.SettingsListener) this);
        // Loads only if the content holder already exists when this line runs.
        if (contentHolder != null) {
            contentHolder.load();
        }
        StatsReporter.push(9437184L);
        ActivityHelper.getInstance((MarketBaseActivity) this).setListener((ActivityHelper.CloseCodeListener) this);
        AppPrefs.getInstance((Context) this).addListener((AppPrefs.PrefChangeListener) this);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setOnNavigationListener(this);
        titleBar.setTitle(getThemeString(2131559167));
        return titleBar;
    }

    @Override
    public View createContentView3() {
        contentHolder = new StatefulFrameLayout(this) {
            @Override
            public View createNoContentView() {
                return createEmptyView();
            }

            @Override
            public boolean loadContent(View v) {
                return initViews();
            }

            @Override
            public View createContentView() {
                return createListView();
            }

            @Override
            public void refreshContent() {
                onRefreshData();
            }

            @Override
            public boolean shouldShowContent() {
                // A null or empty groups list shows the empty view.
                return groups != null && groups.size() > 0;
            }

            @Override
            public ImageView onCancelled() {
                return emptyIcon;
            }

            @Override
            public int getPageID() {
                return 32;
            }
        };
        return contentHolder;
    }

    @SuppressWarnings("deprecation")
    private View createEmptyView() {
        RelativeLayout content = new RelativeLayout(this);
        content.setBackgroundColor(getResources().getColor(2131099993));

        emptyIcon = new ImageView(this);
        emptyIcon.setImageResource(2131230919);
        // A fixed id lets the message text be placed with BELOW relative to the icon.
        emptyIcon.setId(android.R.id.icon);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp1.setMargins(0, 0, 0, getDimenPixelSize(2131165821));
        content.addView(emptyIcon, lp1);

        TextView textMain = new TextView(this);
        textMain.setId(36984370);
        textMain.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixelSize(2131165840));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp3.addRule(RelativeLayout.BELOW, emptyIcon.getId());
        textMain.setText(2131559266);
        textMain.setTextColor(getResources().getColor(2131100090));
        content.addView(textMain, lp3);

        Button button = new Button(this);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixelSize(2131165839));
        // The button is 147dp wide, takes its height from a theme dimension, and sits 8dp below
        // the message text.
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(dpToPx(147.0F),
                getThemeDimenPixelSize(2131165836));
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp4.addRule(RelativeLayout.BELOW, textMain.getId());
        lp4.topMargin = dpToPx(8.0F);
        button.setGravity(Gravity.CENTER);
        button.setText(2131559263);
        button.setTextColor(getColorRes(android.R.color.white));
        button.setBackgroundDrawable(getThemeDrawable(2131231311));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain(MyFavoritesActivity.this);
            }
        });
        content.addView(button, lp4);

        // The outer layout fills its parent and centers the content block in it.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(content, lp6);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    protected boolean initViews() {
        appManager = AppManager.getInstance((Context) this);
        groups = appManager.getFavoriteGroups();
        // Every non-null favorite in every non-null group is collapsed, so each load starts with
        // all rows closed. Null groups and null entries are skipped.
        for (FavoritesGroupInfo group : groups) {
            if (group != null) {
                for (FavoritesInfo info : group.getFavorites()) {
                    if (info != null) {
                        info.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                    }
                }
            }
        }
        return true;
    }

    protected View createListView() {
        listView = new MarketListView(this);
        favoritesAdapter = new FavoritesAdapter(this, groups, listView);
        listView.setAdapter(favoritesAdapter);
        return listView;
    }

    protected void onRefreshData() {
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the activity resumes.
        notifyAdapterChanged(favoritesAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stats are popped and flushed before super.onDestroy. After it, observation stops and the
        // three listeners added in onCreate are removed.
        StatsReporter.pop(9437184L, true);
        StatsReporter.flush();
        StatsReporter.release();
        super.onDestroy();
        if (favoritesAdapter != null) {
            favoritesAdapter.stopObserveAppState();
        }
        AppSettings.getInstance((Context) this).removeListener(this);
        ActivityHelper.getInstance((MarketBaseActivity) this).clearListener();
        AppPrefs.getInstance((Context) this).removeListener(this);
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected boolean isActive() {
        return super.isActive();
    }

    public void reloadContent() {
        if (contentHolder != null) {
            // Switches to the no-content view without reading the groups again.
            contentHolder.showNoContentView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSettingChanged(final String key, Object oldValue, Object newValue) {
        AppPrefs.getInstance((Context) this).isAnonymous();
    }

    @Override
    public void onCloseCode(AccountTransactionsActivity.CloseCode code) {
        // Only the back-press close of the login screen finishes this activity; other codes are
        // ignored.
        if (code == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            finish();
        }
    }

    @Override
    public void onPrefChanged(final String key, Object oldValue, final Object newValue) {
        // The check runs inside the Runnable given to post2. Only a non-empty String value for the
        // key "land" resets the holder to unloaded and loads it again, so initViews reads the
        // groups anew.
        post2(new Runnable() {
            @Override
            public void run() {
                if (key.equals("land") && newValue instanceof String) {
                    if (StringUtils.isEmpty((CharSequence) newValue)) {
                        return;
                    }
                    if (contentHolder != null) {
                        contentHolder.showUnloadedView();
                        contentHolder.load();
                    }
                }
            }
        });
    }
}
