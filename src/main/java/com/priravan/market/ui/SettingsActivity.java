/*
 * Builds and runs a settings screen whose rows switch stored preferences, set the limit on
 * parallel downloads, choose the install location and download storage, clear caches, and open
 * related screens. Setup runs from onCreate through initViews, which finds each row in the
 * inflated scroll view, wires it to this activity as the click listener and copies its saved state
 * from AppSettings or AppPrefs. onClick then changes a preference and refreshes the matching icon
 * in the same branch, so view and stored value stay in step. Slow work (update check, root install
 * toggle, cache clearing) runs on background executors, and results come back through a Handler,
 * post or handleMessage2. The permission row is driven by reflective calls into the h5web plugin,
 * which is loaded on demand and re-read once its load is reported.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;

import unnamed.AnimationFactory;
import unnamed.ActionBar;
import unnamed.MarketDialog;
import unnamed.LoadingDialog;
import unnamed.StorageDirs;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.common.util.LogUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.StorageUtil;
import unnamed.DeviceUtils;
import unnamed.EventLogger;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundExecutor2;
import com.priravan.market.control.DownloadManager;
import unnamed.AppSessionState;
import unnamed.DrawableCache;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.control.NotiManager;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.AppSettings;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.TaskInfo;
import unnamed.ProtocolRequest;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.NavigationTitleBar;

/**
 * 设置界面
 */
public class SettingsActivity extends ActionBarActivity implements View.OnClickListener,
        MarketPluginManager.OnPluginLoadObserver, TaskCenterManager.OnTaskInfoDataRefreshObserver {
    public static final String[] APP_NAMES = new String[] {
        " AnZhi",
        " 安智市场",
        " 安智市場",
        "安智市场"
    };

    public static final String[] BOOKSHELF_NAMES = new String[] { "Bookshelf", "我的书架", "我的書架" };

    /**
     * Message codes sent by clearCacheAsync from its worker thread and handled in handleMessage2,
     * one for each outcome of clearAppCache.
     */
    private static final int HANDLE_CLEAN_SUCCESS = 9;
    private static final int HANDLE_CLEAN_FAILED = 10;

    /**
     * Ids passed to showManagedDialog and dismissManagedDialog, and used by onCreateDialog to
     * choose which dialog to build.
     */
    private static final int DIALOG_PROGRESS_CLEAR = 7;
    private static final int DIALOG_CLEAN = 11;
    private static final int DIALOG_LOCATION = 12;
    private static final int DIALOG_STORAGE = 13;

    private ImageView animatedSwitchIcon;
    private View storagePathRow;
    private ImageView storageSwitchIcon;
    private View increaseButton;
    private TextView countText;
    private View decreaseButton;
    private ImageView autoSwitchIcon;
    private ImageView assistSwitchIcon;
    private RelativeLayout locationRow;
    private TextView locationLabelText;
    private TextView locationValueText;
    /**
     * Set up only when the update check starts, and dismissed by messageHandler once a result
     * arrives.
     */
    private LoadingDialog progressDialog;
    private TextView storagePathText;

    private ImageView noPictureSwitchIcon;
    private ImageView wifiDownloadSwitchIcon;
    private ImageView silentUpdateSwitchIcon;
    private ImageView cleanOptionIcon;
    private ImageView downloadSwitchIcon;

    /**
     * Shared settings store. Each switch reads its selected state from here and writes to it when
     * toggled.
     */
    private AppSettings prefs;

    /**
     * Holds the install-location dialog so that the item_install_location click can check whether
     * it is already showing before asking for it again.
     */
    private MarketDialog themeDialog = null;
    private TextView permissionText;
    private TextView taskScoreText;
    private ScrollView scrollView;
    /**
     * This row and skipTargetLayout are only kept so that scrollToSkipItem can compute a scroll
     * offset from their positions.
     */
    private RelativeLayout skipTargetRow;
    private LinearLayout skipTargetLayout;
    /**
     * Set only when onCreate registered a plugin load observer, so onDestroy unregisters only what
     * was registered.
     */
    private boolean pluginRegistered;

    /**
     * Gets the result of the update check started from item_detect_update. First it closes the
     * loading dialog, then it turns msg.obj, an Integer status, into one of two toasts: one when
     * ProtocolRequest classes the status as a server error and one otherwise. A message with no
     * obj only closes the dialog.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismissLoading();
            }
            if (msg.obj != null) {
                int status = (Integer) msg.obj;
                if (ProtocolRequest.isServerError(status)) {
                    showToast((CharSequence) getThemeString(R.string.MA00218), Toast.LENGTH_SHORT);
                } else {
                    showToast((CharSequence) getThemeString(R.string.MA00337), Toast.LENGTH_SHORT);
                }

            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry with EXTRA_SCROLL_DOWNLOAD jumps to the download task row. The scroll is delayed
        // 100 ms so that the row has been laid out and getTop returns a real position. The extra
        // is removed afterwards so that a later read of the same intent does not scroll again.
        if (getIntent() != null &&
                getIntent().getBooleanExtra("EXTRA_SCROLL_DOWNLOAD", false)) {
            final View v = scrollView.findViewById(R.id.item_download_task);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, v.getTop());
                }
            }, 100);
            getIntent().removeExtra("EXTRA_SCROLL_DOWNLOAD");
        }

        // When the h5web plugin is not loaded yet, this activity registers as an observer before
        // starting the load. onLoaded then runs initPermissionItem again, because the
        // plugin-backed checks in that method only work once the plugin is present.
        if (!MarketPluginManager.getInstance(this).isLoaded("com.priravan.plugin.h5web")) {
            pluginRegistered = true;
            MarketPluginManager.getInstance(this).registerLoadObserver(this);
            MarketPluginManager.getInstance(this).loadPlugin("com.priravan.plugin.h5web"); // 重新加载插件
        }
        prefs = AppSettings.getInstance(this);
        final TaskCenterManager tm = TaskCenterManager.getInstance(getApplicationContext());
        // The observer registered here is removed in onDestroy. While it stays registered,
        // onTaskInfoDataRefresh keeps the task score badge current.
        tm.regsiterTaskInfoDataRefreshObserver(this);

        initViews();

        // Runs after initViews because it needs skipTargetRow and skipTargetLayout, which
        // initCleanItems and initStorageItems assign.
        scrollToSkipItemIfRequested();
    }

    @Override
    public ActionBar createActionBar() {
        // Builds the title bar with the settings title, hides two bar items by their numeric ids,
        // and makes the navigation action close this activity.
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setTitle(getThemeString(R.string.MA00008));
        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setItemVisibility(-4, View.GONE);

        titleBar.setOnNavigationListener(new NavigationTitleBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                finish();
            }
        });

        return titleBar;
    }

    /**
     * EXTRA_SKIP_ITEM equal to 1 asks for a scroll to the silent update area. A missing extra
     * reads as 0, so nothing happens.
     */
    private void scrollToSkipItemIfRequested() {
        if (getIntent().getIntExtra("EXTRA_SKIP_ITEM", 0) == 1) {
            scrollToSkipItem();
        }
    }

    /**
     * The 500 ms delay lets layout finish first. The scroll offset is the sum of the two views'
     * top positions, for example 800 for the layout plus 120 for the row gives scrollTo(0, 920).
     */
    private void scrollToSkipItem() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, skipTargetLayout.getTop() + skipTargetRow.getTop());
            }
        }, 500);
    }

    /**
     * The same ScrollView is returned as the content view and kept in scrollView, so every init
     * method looks up its rows inside it.
     */
    @Override
    public View createContentView3() {
        scrollView = (ScrollView) inflateView(R.layout.setting_2);
        return scrollView;
    }

    /**
     * Order matters here: initStorageItems and initAssistItem assign the views that later click
     * branches and onResume use. The uninstall cleanup row is only made visible, and its icon only
     * assigned, when the AppPrefs uninstall trash switch is on.
     */
    @SuppressLint("NewApi")
    private void initViews() {

        initPermissionItem(); // 权限设置

        initCleanItems();

        initStorageItems(); // 存储

        initAssistItem();

        initNotifyItem(); // 通知

        if (AppPrefs.getInstance(this).isUninstallTrashSwitch()) {
            scrollView.findViewById(R.id.item_clean_uninstall).setVisibility(View.VISIBLE);
            scrollView.findViewById(R.id.item_clean_uninstall_option).setOnClickListener(this);
            cleanOptionIcon = (ImageView) scrollView.findViewById(R.id.iv_clean_uninstall_option);
            cleanOptionIcon.setSelected(prefs.isUninstallResidual());
        }

        // The bookshelf row shows and toggles the game assistant flag in AppSettings.
        scrollView.findViewById(R.id.item_bookshelf).setOnClickListener(this);
        scrollView.findViewById(R.id.iv_bookshelf).setSelected(prefs.isGameAssistant());

        scrollView.findViewById(R.id.item_clean_uninstall_option).setOnClickListener(this);

        scrollView.findViewById(R.id.item_setting_video).setOnClickListener(this);

        scrollView.findViewById(R.id.item_detect_update).setOnClickListener(this);
        scrollView.findViewById(R.id.item_about_anzhi).setOnClickListener(this);

        scrollView.findViewById(R.id.item_logic_skip).setOnClickListener(this);

        scrollView.findViewById(R.id.item_invite_anzhi).setOnClickListener(this);

        // The task score badge is looked up last, and then filled in by updatePluginBadge, which
        // does nothing while this field is still null.
        taskScoreText = (TextView) scrollView.findViewById(R.id.tv_task_score);
        updatePluginBadge();
    }

    /**
     * Task center callback. The badge update goes through post so the views are changed from the
     * activity's message queue and not inside the callback.
     */
    @Override
    public void onTaskInfoDataRefresh() {
        post(new Runnable() {

            @Override
            public void run() {
                updatePluginBadge();
            }
        });
    }

    /**
     * Shows the score of task "T3" as "+score", so a score of "20" shows "+20". An empty score
     * hides the badge with INVISIBLE, which keeps its space in the layout. If there is no such
     * task, the badge is left as it was.
     */
    private void updatePluginBadge() {
        if (taskScoreText == null) {
            return;
        }
        TaskCenterManager taskManager = TaskCenterManager.getInstance(getApplicationContext());
        TaskInfo task = taskManager.getTaskInfo("T3");
        if (task != null) {
            if (StringUtils.isEmpty(task.getScore())) {
                taskScoreText.setVisibility(View.INVISIBLE);
            } else {
                taskScoreText.setText("+" + task.getScore());
                taskScoreText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on every return to the screen. The assist icon is re-read from AppSessionState because
     * the assist branch of onClick opens accessibility settings or a tip screen, and the
     * permission red dot is re-evaluated as well.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceUtils.isAssistSupported()) {
            assistSwitchIcon.setSelected(AppSessionState.mAssistAutoInstallSwitchOn);
        }

        updatePermissionRedDot();
    }

    // 通过反射调用插件方法
    public <T> T invokePluginMethod(String methodName, Class<?>[] parameterTypes, Object[] args) {
        // Finds the named method on the h5web plugin's loader class with findMethod, forces it
        // accessible and invokes it on the plugin instance. The result is cast unchecked to the
        // caller's type. It returns null when the method is not found, when the plugin class is
        // null, or when any exception is thrown, and the last two cases are logged.
        try {
            Class<?> pluginClass = PluginManager.getInstance(this).getPluginLoaderClass("com.priravan.plugin.h5web");
            Method method = findMethod(pluginClass, methodName, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                Object pluginInstance = PluginManager.getInstance(this).getPluginInstance("com.priravan.plugin.h5web");
                Object result = method.invoke(pluginInstance, args);
                T retVal = (T) result;
                return retVal;
            } else {
                LogUtils.e(new Exception("invoke plugin method: " + methodName + " is not found!"));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Looks for the method in three steps. First getDeclaredMethod on this class, which sees any
     * visibility. Then getMethod, which sees public methods including inherited ones. Then the
     * same search on the superclass, one level at a time. It returns null for a null class or once
     * the class chain is used up without a match.
     */
    protected Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
        if (clazz == null) {
            return null;
        }
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            try {
                method = clazz.getMethod(methodName, parameterTypes);
            } catch (Exception e2) {
                if (clazz.getSuperclass() != null) {
                    method = findMethod(clazz.getSuperclass(), methodName, parameterTypes);
                    if (method != null) {
                        return method;
                    }
                } else {
                    return null;
                }
            }
        }
        return method;
    }

    /**
     * Shows the red dot beside the permission text only when both plugin checks return true and
     * either the stored red-dot flag is set or enough time has passed since the stored timestamp.
     * Example: timestamp 1000, now 5000, show time 3000; 5000 − 1000 = 4000 ≥ 3000, so the dot
     * shows. A null result from invokePluginMethod fails on unboxing, and that exception is caught
     * here and clears the dot.
     */
    private void updatePermissionRedDot() {

        if (permissionText == null) {
            return;
        }
        AppPrefs2 appPrefs = AppPrefs2.getInstance(this);
        try {
            if ((Boolean) invokePluginMethod("isHasAuthoritySetting", new Class[] { Context.class },
                    new Object[] { getApplicationContext() })) {
                if ((Boolean) invokePluginMethod("isHasAuthorityCanOpen", new Class[] { Context.class },
                        new Object[] { getApplicationContext() })
                        && (appPrefs.getPermissionRedDot() || (System.currentTimeMillis() - appPrefs
                                .getPermissionRedDotTms()) >= appPrefs.getPermissionRedDotShowTime())) {
                    permissionText.setCompoundDrawablePadding(dpToPx(3));
                    permissionText.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableRes(R.drawable.red_point), null);
                } else {
                    permissionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                permissionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception e) {
            Logger.error(e);
            permissionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    // 初始化权限设置
    private void initPermissionItem() {

        // Can run twice, from initViews and from onLoaded, so each step only sets listeners, views
        // and visibility, and repeating them does no harm.
        scrollView.findViewById(R.id.item_permission).setOnClickListener(this);
        permissionText = (TextView) scrollView.findViewById(R.id.tv_permission);
        updatePermissionRedDot();

        try {
            // line_9 is hidden when the plugin reports no authority setting. If the call fails,
            // including unboxing a null result, the error is only logged and the line stays
            // visible.
            if (!(Boolean) invokePluginMethod("isHasAuthoritySetting", new Class[] { Context.class },
                    new Object[] { getApplicationContext() })) {
                scrollView.findViewById(R.id.line_9).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The assist block is shown only when the device supports assist and the server-side auto
     * install switch in AppPrefs is on. Its icon is assigned either way, so onResume can always
     * call setSelected on it when assist is supported.
     */
    private void initAssistItem() {
        scrollView.findViewById(R.id.item_delete_auto_delete_mode).setOnClickListener(this);
        scrollView.findViewById(R.id.item_assist_switch).setOnClickListener(this);

        assistSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_assist_switch);
        assistSwitchIcon.setOnClickListener(this);

        if (DeviceUtils.isAssistSupported()
        && AppPrefs.getInstance(this).isAnzhiAutoInstallServerSwitch()) {
            scrollView.findViewById(R.id.layout_assist).setVisibility(View.VISIBLE);
        } else {
            scrollView.findViewById(R.id.layout_assist).setVisibility(View.GONE);
        }

        // 安装包处理项
        autoSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_delete_auto_delete_mode);
        // Both the row and its icon are routed to the same onClick branch, so a tap on either one
        // toggles the setting.
        autoSwitchIcon.setOnClickListener(this);
        autoSwitchIcon.setSelected(prefs.isAutoDelApk());

        // Install location setup is done from here because it belongs to the same block of rows.
        initLocationItems();
    }

    // 初始化通知
    private void initNotifyItem() {
        // Both the row and the icon toggle the Ksus flag in onClick. The icon starts from the
        // stored value.
        scrollView.findViewById(R.id.item_notify).setOnClickListener(this);
        downloadSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_taskbar_download);
        downloadSwitchIcon.setOnClickListener(this);
        downloadSwitchIcon.setSelected(prefs.isKsus());
    }

    /**
     * Wires the no-picture, Wi-Fi-only download and silent update switches. When the AppPrefs
     * silent update switch is off, the switch row and the item_auto_update row are both hidden,
     * but the icons are still given state and listeners.
     */
    private void initCleanItems() {
        scrollView.findViewById(R.id.item_clean_long_list).setOnClickListener(this);
        scrollView.findViewById(R.id.item_clean_download).setOnClickListener(this);

        // 静默升级
        skipTargetRow = (RelativeLayout) scrollView.findViewById(R.id.item_auto_update_switch);
        skipTargetRow.setOnClickListener(this);
        if (!AppPrefs.getInstance(this).isSilentUpdateSwitch()) {
            skipTargetRow.setVisibility(View.GONE);
            findViewById(R.id.item_auto_update).setVisibility(View.GONE);
        }

        noPictureSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_clean_long_list);
        wifiDownloadSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_clean_download);
        silentUpdateSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_auto_update_switch);

        noPictureSwitchIcon.setSelected(prefs.isNoLoadPic());
        wifiDownloadSwitchIcon.setSelected(prefs.isWifiDownloadOnly());
        silentUpdateSwitchIcon.setSelected(prefs.isNewSilentUpdate());

        noPictureSwitchIcon.setOnClickListener(this);
        wifiDownloadSwitchIcon.setOnClickListener(this);
        silentUpdateSwitchIcon.setOnClickListener(this);
    }

    // 初始化-存储
    private void initStorageItems() {

        // Wires the auto-install switch and the plus and minus buttons for the parallel download
        // limit. A stored limit above 3 is written back as 3. For example, a stored 5 is saved as
        // 3, shows "3" and disables the plus button. At 1 the minus button is disabled. The
        // storage path row is filled in through updateStoragePathText.
        scrollView.findViewById(R.id.item_storage_type).setOnClickListener(this);

        skipTargetLayout = (LinearLayout) scrollView.findViewById(R.id.item_clean_cache);

        storageSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_storage_auto_install);
        increaseButton = scrollView.findViewById(R.id.iv_storage_add);
        countText = (TextView) scrollView.findViewById(R.id.tv_storage_count);
        decreaseButton = scrollView.findViewById(R.id.iv_storage_minus);

        storageSwitchIcon.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        storageSwitchIcon.setSelected(prefs.isAutoInstall());

        increaseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.setting_download_plus_bg));
        decreaseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.setting_download_minus_bg));
        int count = prefs.getDownloadTaskMaxCount();
        if (count > 3) {
            prefs.setDownloadTaskMaxCount(3);
            count = 3;
        }
        countText.setText(String.valueOf(count));
        if (count == 1) {
            decreaseButton.setEnabled(false);
            decreaseButton.setClickable(false);
        } else if (count >= 3) {
            increaseButton.setEnabled(false);
            increaseButton.setClickable(false);
        }

        // 存储路径
        storagePathText = (TextView) scrollView.findViewById(R.id.tv_storage_path_directory);
        updateStoragePathText();
        storagePathRow = scrollView.findViewById(R.id.item_storage_path);
        storagePathRow.setOnClickListener(this);

    }

    // 更新同时下载数
    private void updateCountLimit(int count) {
        // Clamps the limit to the range 1–3 before saving it. For example, 0 becomes 1 and 4
        // becomes 3. Between the ends both buttons are enabled. At an end, only the button that
        // would leave the range is disabled, and the other keeps the enabled state it got from an
        // earlier call.
        if (count > 3) {
            count = 3;
        } else if (count < 1) {
            count = 1;
        }

        prefs.setDownloadTaskMaxCount(count);
        countText.setText(String.valueOf(count));

        if (count > 1 && count < 3) {
            decreaseButton.setEnabled(true);
            decreaseButton.setClickable(true);
            increaseButton.setEnabled(true);
            increaseButton.setClickable(true);

        } else if (count == 1) {
            decreaseButton.setEnabled(false);
            decreaseButton.setClickable(false);

        } else if (count == 3) {
            increaseButton.setEnabled(false);
            increaseButton.setClickable(false);

        }
    }

    @Override
    protected boolean hasActionBar() {
        return super.hasActionBar();
    }

    /**
     * Single dispatcher for all rows, icons and buttons wired in the init methods. Each branch
     * updates the stored preference before or together with its icon, and most also log a numbered
     * event.
     */
    @Override
    public void onClick(View v) {
        File file = null;
        switch (v.getId()) {

            // Lowering the limit is refused while more downloads are running than the new limit
            // allows. For example, with a limit of 3 and 3 running, newCount 2 gives 3 > 2, so
            // only the toast shows and nothing is changed.
            case R.id.iv_storage_minus: {
                int currentCount = prefs.getDownloadTaskMaxCount();
                int activeCount = DownloadManager.getInstance(this).getDownloadingCount();
                int newCount = currentCount - 1;

                if (activeCount > newCount) {
                    showCurrentToast(getThemeString(R.string.MA00550), 0);
                    break;
                }
                updateCountLimit(newCount);
                // Events are logged from the unclamped newCount, so a value outside 1–3 logs
                // nothing.
                switch (newCount) {
                    case 1:
                        EventLogger.getInstance(this).logEvent("SETTING", 9);
                        break;

                    case 2:
                        EventLogger.getInstance(this).logEvent("SETTING", 10);
                        break;

                    case 3:
                        EventLogger.getInstance(this).logEvent("SETTING", 11);
                        break;

                    default:
                        break;
                }
                break;
            }

            // Raising the limit needs no download check. updateCountLimit clamps a result of 4
            // down to 3, and that case matches no logged event.
            case R.id.iv_storage_add: {
                int newCount = prefs.getDownloadTaskMaxCount() + 1;
                updateCountLimit(newCount);
                switch (newCount) {
                    case 2:
                        EventLogger.getInstance(this).logEvent("SETTING", 10);
                        break;

                    case 3:
                        EventLogger.getInstance(this).logEvent("SETTING", 11);
                        break;

                    default:
                        break;
                }
                break;
            }

            // Opening the about screen is delayed 300 ms on API 19 and above, and runs with no
            // delay below that.
            case R.id.item_about_anzhi: {
                int delayMsecs = 0;
                if (Build.VERSION.SDK_INT >= 19) {
                    delayMsecs = 300;
                }

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(SettingsActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                };
                postDelayed(r, delayMsecs);

                EventLogger.getInstance(this).logEvent("SETTING", 16);
                break;
            }

            case R.id.item_permission: {
                Intent intent = new Intent(this, AuthorizationActivity.class);
                intent.putExtra("EXTRA_MAIN_PAGE_TYPE", 2);
                startActivity(intent);
                break;
            }

            // Shows a loading dialog and runs the update check on a background executor, passing
            // messageHandler so that the result is reported back through it.
            case R.id.item_detect_update:
                progressDialog = new LoadingDialog(this);
                progressDialog.setMessage(getThemeString(R.string.MA00622));
                progressDialog.showLoading();

                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        AppManager.getInstance(SettingsActivity.this).checkUpdates(
                                true, null, messageHandler, true);
                    }
                });
                EventLogger.getInstance(this).logEvent("SETTING", 15);
                break;

            // The flag is flipped first, and then read again to choose the report code and the
            // icon state, so both always show the new value.
            case R.id.item_bookshelf:
                prefs.setGameAssistant(!prefs.isGameAssistant());
                if (prefs.isGameAssistant()) {
                    OnlineAnalysisManager.reportSetting(this, 5);
                } else {
                    OnlineAnalysisManager.reportSetting(this, 6);
                }
                scrollView.findViewById(R.id.iv_bookshelf).setSelected(prefs.isGameAssistant());
                break;

            case R.id.item_invite_anzhi: {
                OnlineAnalysisManager.reportManage(this, 6);
                Intent intent = new Intent();
                intent.setClass(this, InviteInstallAnzhiActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.getInstance(this).logEvent("MANAGE_LIST_5410", 6);
                break;
            }

            // Asks for managed dialog id 1, which onCreateDialog here does not handle, so it is
            // passed to super.onCreateDialog.
            case R.id.item_logic_skip:
                OnlineAnalysisManager.reportManage(this, 8);
                showManagedDialog(1);
                EventLogger.getInstance(this).logEvent("MANAGE_LIST_5410", 10);
                break;

            case R.id.item_setting_video:
                Intent intent = new Intent(this, VideoSettingActivity.class);
                startActivity(intent);
                break;

            // The location dialog opens only when isLocationEnabled is true and root quick install
            // is on, and not a second time while it is already showing. Otherwise one of two
            // toasts explains why it did not open.
            case R.id.item_install_location: {
                boolean locationEnabled = isLocationEnabled();
                Logger.info("locationNoSupport:" + locationEnabled);
                if (locationEnabled) {
                    if (prefs.isRootQuickInstall()) {
                        if (themeDialog != null && themeDialog.isShowing()) {
                            return;
                        }

                        showManagedDialog(DIALOG_LOCATION);
                        EventLogger.getInstance(this).logEvent("SETTING", 3);
                    } else {
                        showToast(getString(R.string.MA00312, getString(R.string.ad_10037)),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    showToastById(R.string.MA00023, Toast.LENGTH_SHORT);
                }
                break;
            }

            // An app update notification is cancelled only when the flag is on before the toggle,
            // that is, when the user is switching it off.
            case R.id.item_notify:
            case R.id.iv_taskbar_download:
                if (prefs.isKsus()) {
                    NotiManager.getInstance(this).cancelAppUpdateNotification();
                }
                prefs.toggleKsus();
                downloadSwitchIcon.setSelected(prefs.isKsus());
                if (prefs.isKsus()) {
                    OnlineAnalysisManager.reportSetting(this, 3);
                } else {
                    OnlineAnalysisManager.reportSetting(this, 4);
                }
                EventLogger.getInstance(this).logEvent("SETTING", 19);
                break;

            // When the assist auto-install switch is already on, the tap opens accessibility
            // settings. When it is off, a tip screen opens instead. Nothing is stored here;
            // onResume reads the session flag back.
            case R.id.item_assist_switch:
            case R.id.iv_assist_switch:
                if (AppSessionState.mAssistAutoInstallSwitchOn) {
                    openAccessibilitySettings();
                } else {
                    Intent tipIntent = new Intent(this, MarketAutoInstallTipDialog.class);
                    tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tipIntent);
                }
                break;

            // The icon is set from the negated value before the toggle, so it matches the value
            // after the toggle. Any scheduled package deletion time and auto-delete flag are reset
            // too.
            case R.id.item_delete_auto_delete_mode:
            case R.id.iv_delete_auto_delete_mode:
                autoSwitchIcon.setSelected(!prefs.isAutoDelApk());
                prefs.toggleAutoDelApk();
                EventLogger.getInstance(this).logEvent("SETTING", 8);
                AppPrefs.getInstance(this).setPkgDelTime(0);
                AppPrefs.getInstance(this).setPkgDelAuto(false);
                break;

            case R.id.item_storage_type:
            case R.id.iv_storage_auto_install:
                prefs.toggleAutoInstall();
                storageSwitchIcon.setSelected(prefs.isAutoInstall());
                if (prefs.isAutoInstall()) {
                    OnlineAnalysisManager.reportSetting(this, 1);
                } else {
                    OnlineAnalysisManager.reportSetting(this, 2);
                }
                EventLogger.getInstance(this).logEvent("SETTING", 7);
                break;

            case R.id.item_clean_long_list:
            case R.id.iv_clean_long_list:
                prefs.toggleNoLoadPic();
                noPictureSwitchIcon.setSelected(prefs.isNoLoadPic());
                EventLogger.getInstance(this).logEvent("SETTING", 4);
                break;

            // Turning root quick install off is done at once: the install location is reset to 0,
            // the location texts are greyed and the flag is updated. Turning it on shows a
            // spinning image on the switch and moves updateRootQuickInstall to a background
            // executor. toggleAnimatedSwitch then posts the final icon state back.
            case R.id.item_clean_animate:
            case R.id.iv_clean_animate_switch: {
                EventLogger.getInstance(this).logEvent("SETTING", 1);
                if (prefs.isRootQuickInstall()) {
                    locationLabelText.setTextColor(getThemeColor(R.color.location_text_label));
                    locationValueText.setTextColor(getThemeColor(R.color.location_text_label));
                    prefs.setDefaultInstallLocation(0);
                    setLocationLabel(0);
                    prefs.updateRootQuickInstall();
                    animatedSwitchIcon.setSelected(prefs.isRootQuickInstall());
                    break;
                }
                // The width is read before the drawable is swapped and written back into the
                // layout params, so the switch keeps its size while the animation image is shown.
                int w = animatedSwitchIcon.getWidth();
                ViewGroup.LayoutParams lp = animatedSwitchIcon.getLayoutParams();
                animatedSwitchIcon.setBackgroundDrawable(null);
                animatedSwitchIcon.setImageDrawable(getThemeDrawable(R.drawable.manage_animation_bg));
                lp.width = w;
                animatedSwitchIcon.invalidate();
                Animation an = AnimationFactory.spinAnimation(false);
                animatedSwitchIcon.startAnimation(an);
                BackgroundExecutor2.execute(new Runnable() {

                    @Override
                    public void run() {
                        toggleAnimatedSwitch();
                    }
                });
                break;
            }

            case R.id.item_clean_uninstall_option:
                if (prefs.isUninstallResidual()) {
                    EventLogger.getInstance(this).logEvent("CLEAN_OPT", 6);
                } else {
                    EventLogger.getInstance(this).logEvent("CLEAN_OPT", 5);
                }
                this.prefs.toggleUninstallResidual();
                cleanOptionIcon.setSelected(prefs.isUninstallResidual());
                break;

            case R.id.item_clean_download:
            case R.id.iv_clean_download:
                prefs.toggleWifiDownloadOnly();
                wifiDownloadSwitchIcon.setSelected(prefs.isWifiDownloadOnly());
                EventLogger.getInstance(this).logEvent("SETTING", 5);
                break;

            case R.id.item_auto_update_switch:
            case R.id.iv_auto_update_switch: {
                prefs.setNewSilentUpdate(!prefs.isNewSilentUpdate());
                silentUpdateSwitchIcon.setSelected(prefs.isNewSilentUpdate());
                EventLogger.getInstance(this).logEvent("SETTING", 6);
            }
                break;

            // Opens the storage chooser only when both volume paths exist. On API 19 the first
            // path is dropped whenever the second exists, so on that level the single-storage
            // toast always shows. Before the dialog opens, each volume is probed for writing.
            case R.id.item_storage_path: {
                Object objStorage = getSystemService(Context.STORAGE_SERVICE);
                String[] storagePaths = StorageDirs.getStorageVolumePaths(objStorage);
                if (Build.VERSION.SDK_INT == 19 && storagePaths[1] != null) {
                    storagePaths[0] = null;
                }
                // This test is true in every case except both paths being non-null. Examples: null
                // and null, a path and null, or null and a path each show the toast and stop.
                if ((storagePaths[0] == null && storagePaths[1] == null) || (storagePaths[0] != null && storagePaths[1] == null)
                        || (storagePaths[0] == null && storagePaths[1] != null)) {
                    // 只有一个或没有存储时
                    showToastById(R.string.MA00548, Toast.LENGTH_SHORT);
                    return;
                }

                // For each volume, the probe directory is anzhi/temp/ when anzhi exists, otherwise
                // anzhi_backup/temp/ when that exists, otherwise anzhi itself. mkdirs returns
                // false when the directory already exists as well as when it cannot be created,
                // and either case ends here with the toast. After a successful mkdirs the deepest
                // directory is deleted again. Any throwable also ends with the toast.
                try {
                    if (storagePaths[0] != null) {
                        File tempDir = null;
                        File probeDir = new File(storagePaths[0] + "anzhi");
                        File backupDir = new File(storagePaths[0] + "anzhi_backup");
                        if (probeDir != null && probeDir.exists()) {
                            tempDir = new File(storagePaths[0] + "anzhi/temp/");
                        } else if (backupDir != null && backupDir.exists()) {
                            tempDir = new File(storagePaths[0] + "anzhi_backup/temp/");
                        }
                        if (tempDir != null) {
                            probeDir = tempDir;
                        }
                        if (probeDir != null) {
                            if (!probeDir.mkdirs()) {
                                showToastById(R.string.MA00548, Toast.LENGTH_SHORT);
                                return;
                            }
                            probeDir.delete();
                        }
                    }
                    if (storagePaths[1] != null) {
                        File probeDir = new File(storagePaths[1] + "anzhi");
                        File backupDir = new File(storagePaths[1] + "anzhi_backup");
                        if (probeDir != null && probeDir.exists()) {
                            file = new File(storagePaths[1] + "anzhi/temp/");
                        } else if (backupDir != null && backupDir.exists()) {
                            file = new File(storagePaths[1] + "anzhi_backup/temp/");
                        }
                        if (file != null) {
                            probeDir = file;
                        }
                        if (probeDir != null) {
                            if (!probeDir.mkdirs()) {
                                showToastById(R.string.MA00548, Toast.LENGTH_SHORT);
                                return;
                            }
                            probeDir.delete();
                        }
                    }
                } catch (Throwable th) {
                    Logger.error(th);
                    showToastById(R.string.MA00548, Toast.LENGTH_SHORT);
                    return;
                }
                EventLogger.getInstance(this).logEvent("SETTING", 24);

                showManagedDialog(DIALOG_STORAGE);
            }
                break;

            default:
                break;
        }
    }

    // 初始化安装位置
    private void initLocationItems() {
        scrollView.findViewById(R.id.item_clean_animate).setOnClickListener(this);
        animatedSwitchIcon = (ImageView) scrollView.findViewById(R.id.iv_clean_animate_switch);
        animatedSwitchIcon.setScaleType(ImageView.ScaleType.CENTER);
        animatedSwitchIcon.setSelected(prefs.isRootQuickInstall());
        animatedSwitchIcon.setOnClickListener(this);
        locationRow = (RelativeLayout) scrollView.findViewById(R.id.item_install_location);
        locationRow.setOnClickListener(this);
        locationLabelText = (TextView) scrollView.findViewById(R.id.tv_location_label);
        locationValueText = (TextView) scrollView.findViewById(R.id.tv_location_value);
        updateLocationText();
    }

    /**
     * True only on API 8 and above with an available SD card. The install location row and
     * updateLocationText both depend on this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean isLocationEnabled() {
        // 系统版本 2.2 及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return false;
        } else {
            if (!StorageDirs.isSdcardAvailable()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Runs on a background executor from onClick. The root quick install update happens on this
     * thread, and only the view changes are posted to the UI thread. The final enabled value is
     * captured before posting, so the icon, toast and location text all show the same result.
     */
    private void toggleAnimatedSwitch() {
        prefs.updateRootQuickInstall();

        final boolean enabled = prefs.isRootQuickInstall();

        post(new Runnable() {

            @Override
            public void run() {
                // 清空动画
                animatedSwitchIcon.clearAnimation();
                animatedSwitchIcon.setImageDrawable(null);
                animatedSwitchIcon.setBackgroundResource(R.drawable.manage_on_off3);
                animatedSwitchIcon.setSelected(enabled);

                if (enabled) {
                    EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 2);
                    showToastById(R.string.MA00557, Toast.LENGTH_SHORT);
                    updateLocationText();
                } else {
                    showToastById(R.string.MA00556, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * When root quick install is on and a location can be chosen, the texts are highlighted and
     * the row stays clickable. In any other case the stored default install location is forced
     * back to 0. Either way the label then shows the stored value.
     */
    private void updateLocationText() {
        if (prefs.isRootQuickInstall() && isLocationEnabled()) {
            locationLabelText.setTextColor(getThemeColor(R.color.white));
            locationValueText.setTextColor(getThemeColor(R.color.location_text_value));
            locationRow.setOnClickListener(this);
        } else {
            locationLabelText.setTextColor(getThemeColor(R.color.location_text_label));
            locationValueText.setTextColor(getThemeColor(R.color.location_text_label));
            prefs.setDefaultInstallLocation(0);
        }
        setLocationLabel(prefs.getDefaultInstallLocation());
    }

    /**
     * Maps a location code to its label: 0, 1 and 2 each have a string. Any other value leaves the
     * text unchanged.
     */
    private void setLocationLabel(int whichLocation) {
        switch (whichLocation) {
            case 0:
                locationValueText.setText(getString(R.string.MA00553));
                break;

            case 1:
                locationValueText.setText(getString(R.string.MA00580));
                break;

            case 2:
                locationValueText.setText(getString(R.string.MA00581));
                break;

            default:
                break;
        }
    }

    /**
     * The non-cancelable progress dialog is shown and notifications are cancelled before the work
     * starts. clearAppCache then runs on a background executor, and the result is reported as one
     * of the two handle codes, which handleMessage2 uses to close the dialog.
     */
    private void clearCacheAsync() {
        showManagedDialog(DIALOG_PROGRESS_CLEAR);
        NotiManager.getInstance(this).cancleAllNofitication();
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                if (clearAppCache()) {
                    sendEmptyMessage2(HANDLE_CLEAN_SUCCESS);
                } else {
                    sendEmptyMessage2(HANDLE_CLEAN_FAILED);
                }
            }
        });
    }

    /**
     * Builds the managed dialogs by id. Ids not listed here go to super.onCreateDialog.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // Not cancelable, so it stays up until handleMessage2 dismisses it after the clearing
            // finishes.
            case DIALOG_PROGRESS_CLEAR: {
                LoadingDialog dialog = new LoadingDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getThemeString(R.string.MA00582));
                return dialog;
            }

            case DIALOG_CLEAN:
                return new MarketDialog.Builder(this)
                        .setTitle(getThemeString(R.string.MA00506))
                        .setTextContent(getThemeString(R.string.MA00503))
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearCacheAsync();
                                EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 23);
                            }
                        })
                        .create();

            // Has no buttons and only a title exit control. Leaving through that control
            // re-applies the stored location label, so the row shows the saved choice.
            case DIALOG_LOCATION:
                themeDialog = new MarketDialog.Builder(this)
                        .setTitle(getThemeString(R.string.MA00507)).setContentView(
                                createThemeChooserView())
                        .setTitleExitClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                setLocationLabel(prefs.getDefaultInstallLocation());
                            }
                        })
                        .create();
                themeDialog.getDialogView().setButtonsVisible(false);
                themeDialog.getDialogView().setTitleExitVisible(true);
                return themeDialog;

            case DIALOG_STORAGE:
                return new MarketDialog.Builder(SettingsActivity.this)
                        .setTitle(getString(R.string.MA00583))
                        .setTitleExitVisible(true).setButtonsVisible(false)
                        .setContentView(
                                createStorageChooserView())
                        .create();

        }
        return super.onCreateDialog(id, args);
    }

    // 安装位置选择 view
    private View createThemeChooserView() {
        // The array order has to match the location codes: index 0 is code 0, index 1 is code 1
        // and index 2 is code 2. That lets setSelectedOption highlight the saved choice by index.
        // Each image and its text label share one listener, which stores the code, moves the
        // highlight, refreshes the row label and dismisses all dialogs.
        View v = inflateView(R.layout.dialog_gravity);

        ImageView phoneChoice = (ImageView) v.findViewById(R.id.img_vertical_screen);
        ImageView autoChoice = (ImageView) v.findViewById(R.id.img_more_horizon);
        ImageView sdcardChoice = (ImageView) v.findViewById(R.id.img_less_horizon);

        final ImageView[] choices = new ImageView[] {
                phoneChoice,
                autoChoice,
                sdcardChoice
        };

        setSelectedOption(choices, prefs.getDefaultInstallLocation());

        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_vertical_screen:
                    case R.id.tv_vertical_screen:
                        prefs.setDefaultInstallLocation(0);
                        setSelectedOption(choices, 0);
                        setLocationLabel(prefs.getDefaultInstallLocation());
                        dismissAllDialogs();
                        break;

                    case R.id.img_less_horizon:
                    case R.id.tv_less_horizon:
                        prefs.setDefaultInstallLocation(2);
                        setSelectedOption(choices, 2);
                        EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 17);
                        setLocationLabel(prefs.getDefaultInstallLocation());
                        dismissAllDialogs();
                        break;

                    case R.id.img_more_horizon:
                    case R.id.tv_more_horizon:
                        prefs.setDefaultInstallLocation(1);
                        setSelectedOption(choices, 1);
                        EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 18);
                        setLocationLabel(prefs.getDefaultInstallLocation());
                        dismissAllDialogs();
                        break;

                    default:
                        setLocationLabel(prefs.getDefaultInstallLocation());
                        dismissAllDialogs();
                        break;
                }
            }
        };
        for (int i = 0; i < choices.length; i++) {
            choices[i].setOnClickListener(optionClickListener);
        }
        v.findViewById(R.id.tv_vertical_screen).setOnClickListener(optionClickListener);
        v.findViewById(R.id.tv_more_horizon).setOnClickListener(optionClickListener);
        v.findViewById(R.id.tv_less_horizon).setOnClickListener(optionClickListener);
        return v;
    }

    /**
     * Marks exactly the index equal to selected. An out-of-range value leaves every option
     * unmarked.
     */
    private void setSelectedOption(ImageView[] choices, int selected) {
        for (int i = 0; i < choices.length; i++) {
            if (selected == i) {
                choices[i].setImageDrawable(getThemeDrawable(R.drawable.setting_select_f));
            } else {
                choices[i].setImageDrawable(getThemeDrawable(R.drawable.setting_select));
            }
        }
    }

    /**
     * 清除应用缓存：私有缓存目录和外部存储目录
     * 
     * @return 私有缓存目录是否清除成功
     */
    public boolean clearAppCache() {
        // The return value covers only the private cache directory. The external cleanup result is
        // ignored. The in-memory drawable cache is cleared in every case.
        boolean result = true;

        File cacheDir = getCacheDir();
        result &= deleteFilesRecursively(cacheDir);

        clearExternalCache();

        DrawableCache.clearAll();

        return result;
    }

    /**
     * Returns true when external storage is not mounted or the external directory does not exist.
     * Otherwise it returns the result of the recursive delete.
     */
    private boolean clearExternalCache() {
        if (StorageUtil.isMounted()) {
            File path = new File(StorageDirs.getExternalDirectory());
            if (path.exists()) {
                return deleteFilesRecursively(path);
            }
        }
        return true;
    }

    /**
     * Deletes files and walks into subdirectories, but never deletes a directory itself. A null
     * path counts as success. The "/" is appended because the StorageDirs paths it is compared
     * with end in a slash.
     */
    private boolean deleteFilesRecursively(File path) {
        if (path == null) {
            return true;
        }

        boolean result = true;
        if (path.isDirectory()) {
            final boolean isDownloadDir = (path.getPath() + "/").equals(StorageDirs
                    .getDownloadDirectoryPath());
            final boolean isThemeDir = (path.getPath() + "/").equals(StorageDirs
                    .getSkinDirectoryPath());
            // Entries kept out of deletion: .apk and .apk.go files directly in the download
            // directory, every entry of the skin directory, any .theme file, and any file whose
            // path equals a known download's URL value.
            File[] subfiles = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (isDownloadDir
                            && (file.getName().endsWith(".apk") || file.getName().endsWith(".apk.go"))) {
                        return false;
                    }
                    if ((isThemeDir || file.getName().endsWith(".theme"))) {
                        return false;
                    }

                    for (DownloadInfo info : DownloadManager.getInstance(SettingsActivity.this)
                            .getAllDownloadInfos()) {
                        if (file.getPath().equals(info.getDownloadUrl())) {
                            return false;
                        }
                    }
                    return true;
                }

            });
            boolean subResult = false;
            if (subfiles != null) {
                final int count = subfiles.length;
                boolean allDeleted = false;
                for (int i = 0; i < count; i++) {
                    allDeleted &= deleteFilesRecursively(subfiles[i]);
                }
                subResult = allDeleted;
            }

            // 私有目录的缓存
            if (!path.getPath().equals(getCacheDir().getPath())) {
                result = subResult;
            }
        } else {
            // A plain file only counts as a failure when it exists and delete returns false. A
            // file that is already gone counts as success.
            if (path.exists() && !path.delete()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Gets the two outcomes of clearCacheAsync, closes the progress dialog and shows the matching
     * toast.
     */
    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case HANDLE_CLEAN_SUCCESS:
                dismissManagedDialog(DIALOG_PROGRESS_CLEAR);
                showToast((CharSequence) getThemeString(R.string.MA00584), Toast.LENGTH_SHORT);
                break;

            case HANDLE_CLEAN_FAILED:
                dismissManagedDialog(DIALOG_PROGRESS_CLEAR);
                showToast((CharSequence) getThemeString(R.string.MA00487), Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

    /**
     * Undoes both registrations from onCreate. The plugin observer is removed only when
     * pluginRegistered shows that it was added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pluginRegistered) {
            MarketPluginManager.getInstance(this).unregisterLoadObserver(this);
        }
        TaskCenterManager.getInstance(getApplicationContext()).unregsiterTaskInfoDataRefreshObserver(this);
    }

    // 选择存储路径
    private View createStorageChooserView() {
        // Only a volume whose path equals the primary external storage root plus "/" gets the
        // white, enabled state, and for the first volume this also needs download storage 0. That
        // same volume gets the default marker. A null volume is always greyed and disabled, even
        // if it was enabled before. The saved choice is highlighted only when at least one volume
        // exists.
        View v = inflateView(R.layout.dialog_storage);

        final View storage0 = v.findViewById(R.id.phone_stroage);
        final View storage1 = v.findViewById(R.id.sd_card);

        final ImageView storage0Choose = (ImageView) v.findViewById(R.id.iv_phone_storage);
        final ImageView storage1Choose = (ImageView) v.findViewById(R.id.iv_sd_card);
        TextView storage0Text = (TextView) v.findViewById(R.id.tv_phone_storage);
        TextView storage1Text = (TextView) v.findViewById(R.id.tv_sd_card);

        final ImageView[] choices = new ImageView[] {
                storage0Choose,
                storage1Choose
        };

        int downloadStorage = AppSettings.getInstance(this).getDefaultDownloadStorage();
        Object objStorage = getSystemService(Context.STORAGE_SERVICE);
        String[] storagePaths = StorageDirs.getStorageVolumePaths(objStorage);
        if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(storagePaths[0])
                && downloadStorage == 0) {
            storage0Text.setTextColor(getThemeColor(R.color.white));

            storage0.setEnabled(true);
            storage0Choose.setEnabled(true);
        }
        else if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/")
                .equals(storagePaths[1])) {

            storage1Text.setTextColor(getColorRes(R.color.white));
            storage1.setEnabled(true);
            storage1Choose.setEnabled(true);
        }

        if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(storagePaths[0])) {
            storage0Text.setText(getString(R.string.MA00578) + "（默认）");
        } else if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/")
                .equals(storagePaths[1])) {
            storage1Text.setText(getString(R.string.MA00579) + "（默认）");
        }

        // 手机内置没有挂载
        if (storagePaths[0] == null) {
            storage0Text.setTextColor(getThemeColor(R.color.location_text_label));
            storage0Text.setText(getString(R.string.MA00578));

            storage0.setEnabled(false);
            storage0Choose.setEnabled(false);
        }
        // sd卡没有挂载
        if (storagePaths[1] == null) {
            storage1Text.setTextColor(getColorRes(R.color.location_text_label));

            storage1.setEnabled(false);
            storage1Choose.setEnabled(false);
        }
        if (storagePaths[0] != null || storagePaths[1] != null) {
            // 默认选择那个正在使用的
            setStorageSelection(choices, prefs.getDefaultDownloadStorage());
        }

        // Only an enabled row changes the stored download storage and refreshes the path text.
        // Every tap, on an enabled row or not, dismisses all dialogs at the end.
        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_phone_storage:
                    case R.id.phone_stroage:
                        if (storage0.isEnabled()) {
                            prefs.setDefaultDownloadStorage(0);
                            setStorageSelection(choices, 0);
                            updateStoragePathText();

                            EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 26);
                        }
                        break;

                    case R.id.iv_sd_card:
                    case R.id.sd_card:
                        if (storage1.isEnabled()) {
                            prefs.setDefaultDownloadStorage(1);
                            setStorageSelection(choices, 1);
                            updateStoragePathText();
                        }
                        EventLogger.getInstance(SettingsActivity.this).logEvent("SETTING", 25);
                        break;

                    default:
                        break;
                }
                dismissAllDialogs();
            }
        };
        for (int i = 0; i < choices.length; i++) {
            choices[i].setOnClickListener(optionClickListener);
        }
        v.findViewById(R.id.phone_stroage).setOnClickListener(optionClickListener);
        v.findViewById(R.id.sd_card).setOnClickListener(optionClickListener);

        return v;
    }

    // 设置默认选中的存储路径
    private void setStorageSelection(ImageView[] choices, int selected) {
        // Three icon states: the selected index gets the focused icon, and each other index gets
        // the disabled or the normal icon depending on whether that view is enabled.
        for (int i = 0; i < choices.length; i++) {
            if (selected == i) {
                choices[i].setImageDrawable(getThemeDrawable(R.drawable.setting_select_f));
            } else {
                if (!choices[i].isEnabled()) {
                    choices[i].setImageDrawable(getThemeDrawable(R.drawable.setting_select_d));
                } else {
                    choices[i].setImageDrawable(getThemeDrawable(R.drawable.setting_select));
                }

            }
        }
    }

    @SuppressLint("SdCardPath")
    private void updateStoragePathText() {
        int downloadStorage = AppSettings.getInstance(this).getDefaultDownloadStorage();
        Object objStorage = getSystemService(Context.STORAGE_SERVICE);
        String[] storagePaths = StorageDirs.getStorageVolumePaths(objStorage);

        // 处理anzhi_backup
        String path = StorageDirs.getDownloadDirectory(this);
        String addPath = "anzhi/download/";
        if (path.contains("anzhi_backup")) {
            addPath = "anzhi_backup/download";
        }

        String pathSD = StorageDirs.getDownloadDirectoryOnSdcard(this, storagePaths);

        if (downloadStorage == 0 && pathSD != null) {
            if (pathSD != null && pathSD.contains("/0/")) {
                pathSD = pathSD.replace("/0/", "/sdcard0/");
            } else if (pathSD != null && pathSD.contains("/1/")) {
                pathSD = pathSD.replace("/1/", "/sdcard1/");
            }
            storagePathText.setText("SD卡：" + pathSD);

        } else {
            if (storagePaths[1] != null && storagePaths[1].endsWith("/0/")) {
                storagePaths[1] = storagePaths[1].replace("/0/", "/sdcard0/");
            } else if (storagePaths[1] != null && storagePaths[1].endsWith("/1/")) {
                storagePaths[1] = storagePaths[1].replace("/1/", "/sdcard1/");
            }
            storagePathText.setText("手机：" + (storagePaths[1] != null ? (storagePaths[1] + addPath) : getCacheDir().getAbsolutePath()));
        }
    }

    /**
     * Reacts only to the h5web plugin. Rebuilding the permission item lets its plugin calls return
     * real results now that the plugin is loaded.
     */
    @Override
    public void onLoaded(String pluginName) {
        if ("com.priravan.plugin.h5web".equals(pluginName)) {
            initPermissionItem();
        }
    }
}
