/*
 * Shows the user's followed items in a tab group, with a bottom bar that appears while the app's
 * notifications are off and a link into the system notification settings. onCreate reads the
 * starting tab from the intent and the current notification state. createContentView3 builds the
 * bar and a MyFollowGroup laid out above it. onResume rereads the notification state, shows or
 * hides the bar, and applies any tab refresh that switchTab queued. Pause, resume and destroy are
 * passed on to the tab group, and the listeners added in onCreate are removed in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ActionBar;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class MyFollowManager extends ActionBarActivity implements ActivityHelper.LoginResultListener,
        AppPrefs.PrefChangeListener, NavigationTitleBar.OnNavigationListener {


    /**
     * Cached result of areNotificationsEnabled. It is refreshed on every onResume, so a change
     * made in system settings shows up when the user comes back.
     */
    private boolean notificationsEnabled;

    private TextView settingsView;
    private TextView titleView;
    private RelativeLayout tipLayout;
    private MyFollowGroup tabView;
    /**
     * Tab the group opens on, read from EXTRA_TAB_INDEX with a default of 0 and returned by
     * getLaunchTabIndex.
     */
    private int tabIndex;
    /**
     * Page index whose data onResume clears and reloads; -1 means nothing is queued. switchTab
     * sets it together with pendingTabSwitch.
     */
    private int pendingTab = -1;
    private RelativeLayout pageLayout;
    private boolean pendingTabSwitch;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Starts a stats session under the same constant that onDestroy passes to finish.
        StatsReporter.start(12582912L);
        ActivityHelper.getInstance(this).registerListener(this);
        AppPrefs.getInstance(this).addPrefListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            tabIndex = intent.getIntExtra("EXTRA_TAB_INDEX", 0);
            setParams(new Object[]{tabIndex});
        }
        // onResume reads this again, so the first resume after creation sees the same value.
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    @Override
    public View createContentView3() {
        pageLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                         LayoutParams.MATCH_PARENT);
        pageLayout.setLayoutParams(vl);

        // The tip bar sits along the bottom of the page. It gets the id layer_tip so the tab group
        // can be placed above it by id.
        tipLayout = new RelativeLayout(this);
        tipLayout.setId(R.id.layer_tip);
        tipLayout.setPadding(getDimenPixelSize(R.dimen.space_2x), 0, 0, 0);
        tipLayout.setBackgroundDrawable(getDrawableRes(R.drawable.keepalive_tips));
        tipLayout.setGravity(RelativeLayout.CENTER_VERTICAL);

        vl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getThemeDimenPixelSize(R.dimen.size_30));
        vl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipLayout.setLayoutParams(vl);

        titleView = new TextView(this);
        // This id is needed because the settings link is placed with RIGHT_OF this view.
        titleView.setId(R.id.delete_view);
        titleView.setText(getThemeString(R.string.keepalive_tip_title));
        titleView.setLines(1);
        titleView.setTextColor(getThemeColor(R.color.keepalive_title_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        vl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        vl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipLayout.addView(titleView, vl);

        settingsView = new TextView(this);
        settingsView.setText(getThemeString(R.string.keepalive_tip_settings));
        settingsView.setLines(1);
        settingsView.setTextColor(getThemeColor(R.color.keepalive_op_color));
        settingsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });
        settingsView.setGravity(Gravity.CENTER_VERTICAL);
        vl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        vl.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        tipLayout.addView(settingsView, vl);
        pageLayout.addView(tipLayout);
        // Runs after tipLayout is assigned, because updateTipVisibility does nothing while
        // tipLayout is null.
        updateTipVisibility();

        // The anonymous subclass makes the group start on the tab index taken from the intent.
        tabView = new MyFollowGroup(this, false, StatsReporter.getPath()) {
            @Override
            public int getLaunchTabIndex() {
                return tabIndex;
            }
        };

        tabView.setId(R.id.tab_content);
        tabView.show();

        vl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The tab group fills the space above the tip bar. The rule names layer_tip, so both views
        // must share pageLayout as their parent.
        vl.addRule(RelativeLayout.ABOVE, R.id.layer_tip);
        pageLayout.addView(tabView, vl);
        return pageLayout;
    }

    /**
     * Picks the settings screen by API level. Above 7.1 it uses ACTION_APP_NOTIFICATION_SETTINGS
     * with EXTRA_APP_PACKAGE. From API 21 to 25 it uses the same action with "app_package" and
     * "app_uid" extras. Older devices fall back to the app details page. For example, API 24 takes
     * the middle branch.
     */
    public void openNotificationSettings() {
        Intent intent = new Intent();
        // The text is read before any branching, so the delayed runnable can capture it as a final
        // local.
        final String tip = getString(R.string.follows_notification_disabled2);
        // 根据api选择跳转
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // startActivity does not wait for the user, so this check sees the state from the moment
        // the link was tapped, not any change made in settings.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }

        // still disabled: show the tip on top of the settings screen
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                openAuthorizationTip(tip);
            }
        }, 550);
    }

    /**
     * Opens AuthorizationTipActivity with the text in EXTRA_TIP_TEXT. It is launched as a new
     * task, like the settings screen.
     */
    private void openAuthorizationTip(String tip) {
        Intent intent = new Intent(this, AuthorizationTipActivity.class);
        intent.putExtra("EXTRA_TIP_TEXT", tip);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setItemVisibility(-4, View.VISIBLE);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(getThemeString(R.string.follows_title));
        return actionBar;
    }

    /**
     * Shows the bar only while notifications are off. Before createContentView3 has run it does
     * nothing.
     */
    public void updateTipVisibility () {
        if (tipLayout != null) {
            if (notificationsEnabled) {
                tipLayout.setVisibility(View.GONE);
            } else {
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        updateTipVisibility();

        // The queued refresh runs only if a switch is pending, the tab group exists and the index
        // is not -1 and is below the page count. For example, pendingTab 2 with 3 pages clears
        // page 2, resets and shows its loading frame, then clears the queue. pendingTab 5 with 3
        // pages stays queued for later resumes.
        if ( pendingTabSwitch && tabView != null && tabView.getPageCount() > pendingTab && pendingTab != -1) {
            tabView.clearData(pendingTab);
            LoadingFrame fl = tabView.getPageView(pendingTab);
            if (fl != null) {
                fl.reset();
                fl.show();
            }
            pendingTab = -1;
            pendingTabSwitch = false;
        }

        if (tabView != null) {
            // Runs after the queued refresh, so the tab group resumes with the reloaded page.
            tabView.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabView != null) {
            tabView.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the stats session opened in onCreate before the tab group and the superclass are
        // torn down.
        StatsReporter.finish(12582912L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        if (tabView != null) {
            tabView.onActivityDestroy();
        }
        super.onDestroy();
        // Releases the helper and removes the pref listener, undoing the registration done in
        // onCreate.
        ActivityHelper.getInstance(this).release();
        AppPrefs.getInstance(this).removePrefListener(this);
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public boolean isBackGestureEnabled() {
        if (tabView != null) {
            // Allows the back swipe only while the first tab is selected, and also when there is no
            // pager.
            return tabView.getSelection() == 0 ? true : false;
        } else {
            return true;
        }
    }

    /**
     * When pendingTab is true and the index is in range, it only records the request for onResume
     * to apply. Otherwise, with the index in range, it clears that page's data at once and calls
     * resetNo on the page view currently shown, which need not be the page at tabIndex.
     */
    public void switchTab(int tabIndex, boolean pendingTab) {
        if (pendingTab && tabView != null && tabView.getPageCount() > tabIndex) {
            this.pendingTabSwitch = pendingTab;
            this.pendingTab = tabIndex;
        } else if ( tabView != null && tabView.getPageCount() > tabIndex) {
            tabView.clearData(tabIndex);
            tabView.getCurrentPageView().resetNo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return  super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginResult(AccountTransactionsActivity.CloseCode code) {
        // Closes this screen when the user leaves the login screen with back.
        if (code == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            finish();
        }
    }


    @Override
    public void onPrefChanged(final String key, Object oldValue, final Object newValue) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (key.equals("land") && (newValue instanceof String)
                        && !StringUtils.isEmpty((String)newValue)) {

                }
            }
        });
    }

}
