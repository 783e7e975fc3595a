package unnamed;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoMainActivity;
import cn.ralrenex.market.gui.AppListFetcher;

/**
 * Base of the older Go screens: an activity group (the main screen hosts its tabs as child
 * activities), whose pages are activated and deactivated as their tab comes and goes, and whose
 * art comes from the skin in use. The page in the foreground is known to all (getForegroundPage);
 * dialog 1 asks whether to leave the market.
 */
public abstract class PageActivity extends ActivityGroup implements MarketPage {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static PageActivity foregroundPage;

    protected LayoutInflater inflater;
    /** Set when the skin changed and the screen is being rebuilt. */
    protected boolean skinHasChanged;
    /** The main thread's id (a Process.myTid() value), to tell whether code runs on it. */
    protected int mainThreadId;
    /** The main screen's tab this page is (initTabIndex sets it), 0 when none. */
    protected int tabIndex;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        mainThreadId = android.os.Process.myTid();
        AppListFetcher.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundPage = this;
        MarketPage.setCurrent(this);
    }

    @Override
    protected void onPause() {
        if (foregroundPage == this) {
            foregroundPage = null;
        }
        if (MarketPage.getCurrent() == this) {
            MarketPage.setCurrent(null);
        }
        super.onPause();
    }

    /** The network is back: a page whose data failed to load may load it now. */
    @Override
    public void onNetworkConnected() {
    }

    /** The network is gone: the user is told. */
    @Override
    public void onNetworkDisconnected() {
        android.widget.Toast.makeText(this, R.string.network_error, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The Go page on screen, or null. */
    public static PageActivity getForegroundPage() {
        return foregroundPage;
    }

    /** Whether the page is one of the main screen's tabs. */
    protected boolean isMainTab() {
        return false;
    }

    protected void initTabIndex() {
    }

    /** The page's id in the click log. */
    public int getPageLogId() {
        return 0;
    }

    /** The page becomes the current one of the main screen. */
    public static void setCurrent(PageActivity page) {
        GoMainActivity.setCurrentPage(page);
    }

    /** The main screen's badges follow the page's data. */
    public static void refreshBadge(PageActivity page) {
        GoMainActivity main = GoMainActivity.getInstance();
        if (main != null) {
            GoMainActivity.refreshBadge(main);
        }
    }

    /** The page's tab is shown. */
    public void activate() {
        active = true;
    }

    /** The page's tab is left. */
    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /** The context the page's views are made with: the hosting screen's when it is a tab. */
    public Context getHostContext() {
        return getParent() != null ? getParent() : this;
    }

    public int getMainThreadId() {
        return mainThreadId;
    }

    /** Runs the task on the main thread. */
    public void postTask(Runnable task) {
        MAIN.post(task);
    }

    public void runTask(Runnable task) {
        postTask(task);
    }

    /** Lets the pages of the group go. */
    public void releaseResources() {
        getLocalActivityManager().removeAllActivities();
    }

    /** The resources of the skin in use, or the app's own with the default skin. */
    public Resources getThemeResources() {
        String path = DataPref.getInstance(this).getCurrentThemeApkPath();
        if (path == null || path.length() == 0) {
            return getResources();
        }
        Resources skin = SystemUtils.getAPKResources(getApplicationContext(), path);
        return skin != null ? skin : getResources();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_exit_title).setMessage(R.string.exit_message)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.str_no, null).create();
    }
}
