/*
 * Shows tab pages and, when a tab is docked or the page starts, may launch a pop-up banner
 * activity and report that a launch tab was displayed. Subclasses supply the tab list through
 * getTabInfos and turn on banner handling with shouldRefreshOnSelect, getTabMode and
 * getTabSortIndex; the defaults here return empty values. showPopBanner does its lookup on a
 * background executor. A static flag shared by every instance blocks further banner requests for
 * five seconds after one is launched. A banner whose id is in the stored close ids, or which has
 * no data, is not shown; instead its icon is read from a local file or loaded from its URL and
 * handed to AppManager for caching.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PopBannerActivity;
import com.priravan.market.ui.SubcribeAppAlarmRemaindActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseTabFragment extends BaseFramePage {
    /**
     * A value of -1 means the banner branch of onPageDocked has not run yet, so onStart falls back
     * to index 0.
     */
    private int lastSelectedIndex = -1;

    public BaseTabFragment(MarketBaseActivity context, boolean onFirstUseCreateView) {
        super(context, onFirstUseCreateView, false);
    }

    @Override
    public long getPageId(int index) {
        return 0;
    }

    @Override
    public long getItemId2(int i) {
        return 0;
    }

    @Override
    public void onStop() {

    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public void loadPage(int i) {
    }

    @Override
    public void scrollToTop(int findex) {

    }

    @Override
    public boolean onPageTouch(int i, View tab) {
        return false;
    }

    @Override
    public View createPageView(int i) {
        return null;

    }

    public boolean shouldRefreshOnSelect() {
        return false;
    }

    @Override
    public CharSequence getTabTitle(int index) {
        return null;
    }

    @Override
    public void onTabSelected(int index) {
        super.onTabSelected(index);
    }

    @Override
    public void onPageSelected(int i) {

        // getActivity can be null here; when it is, neither hideKeyboard nor the superclass
        // selection runs.
        if (getActivity() == null) {
            return;
        }

        getActivity().hideKeyboard();
        super.onPageSelected(i);
    }

    /**
     * Returns null by default, which makes getCurrentSelectedDynamicTab return null, makes
     * isPageIsolated defer to the superclass, and makes the private selectTab return its argument
     * unchanged.
     */
    protected List<TabInfo2> getTabInfos() {
        return null;
    }

    @Override
    public TabInfo2.LaunchTab getCurrentSelectedDynamicTab() {
        List<TabInfo2> tabInfos = getTabInfos();
        int selectedIndex = getSelection();
        // Both a negative selection and one past the end are rejected; for example, selection 3
        // with 3 tabs returns null.
        if (tabInfos == null || selectedIndex >= tabInfos.size() || selectedIndex < 0) {
            return null;
        }
        TabInfo2 tabInfo2 = tabInfos.get(selectedIndex);
        if (tabInfo2 instanceof TabInfo2.LaunchTab) {
            return ((TabInfo2.LaunchTab) tabInfo2);
        }
        return null;
    }

    @Override
    public void onPageDocked(int i, boolean first) {
        super.onPageDocked(i, first);
        // Only a visible page that is docked after its first time reports the display and may show
        // a banner.
        if (getVisibility() == View.VISIBLE && !first) {
            TabInfo2.LaunchTab launchTab = getCurrentSelectedDynamicTab();
            if (launchTab != null) {
                AdStatistics.getInstance().reportDisplayed(launchTab);
            }
            // Docking the same index again does not trigger the banner again; the stored index is
            // also what onStart uses.
            if (shouldRefreshOnSelect() && lastSelectedIndex != i) {
                lastSelectedIndex = i;
                int index = i;
                showPopBanner(this.activity, getTabMode(index), getTabSortIndex(index));
                dismissPopBanner(this.activity, getTabMode(index), getTabSortIndex(index));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        int index;
        // When no docked index has been recorded, the banner lookup uses tab 0.
        if (lastSelectedIndex == -1) {
            index = 0;
        } else {
            index = lastSelectedIndex;
        }
        showPopBanner(this.activity, getTabMode(index), getTabSortIndex(index));
        dismissPopBanner(this.activity, getTabMode(index), getTabSortIndex(index));
    }

    /**
     * These defaults become the display and id arguments of the banner lookup; subclasses can
     * override them per tab.
     */
    public int getTabMode(int i) {
        return 4;
    }

    public int getTabSortIndex(int i) {
        return -1;
    }

    public void selectTab(int id, boolean smooth, boolean isTabId) {
        // A tab id is turned into a list position before selecting, and that position is what
        // gets passed to onPageDocked.
        int index = selectTab(id, isTabId);
        super.setTabSelected(index, smooth);
        // Passing first=false lets the display report and banner logic run even though this dock
        // is triggered programmatically.
        onPageDocked(index, false);
    }

    // Maps a tab id to its position in the tab list; returns the value unchanged if no tab matches
    private int selectTab(int id, boolean isTabId) {
        List<TabInfo2> tabInfos = getTabInfos();
        if (tabInfos == null) {
            return id;
        }
        // When isTabId is true, the value passes through without a lookup; only false runs the
        // search below.
        if (isTabId) {
            return id;
        }

        // The first match wins: with tab ids 7, 9, 9, id 9 maps to position 1.
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).getTabId() == id) {
                id = i;
                break;
            }
        }
        return id;
    }

    @Override
    public boolean isPageIsolated(int i) {
        List<TabInfo2> tabInfos = getTabInfos();
        if (tabInfos != null) {
            // i is used directly as a list position, so it must be inside the list whenever a list
            // is supplied.
            TabInfo2 tabInfo2 = tabInfos.get(i);
            if (tabInfo2 instanceof TabInfo2.LaunchTab) {
                TabInfo2.LaunchTab launchTab = (TabInfo2.LaunchTab) tabInfo2;
                CompatLaunchInfo6 info = launchTab.getLaunchInfo6();
                if (info != null) {
                    int type = info.getType();
                    // Either of these two launch info types makes the page isolated without asking
                    // the superclass.
                    if (type == 65552 ||
                            type == 1507328) {
                        return true;
                    }
                }
            }
        }
        return super.isPageIsolated(i);
    }

    @Override
    public void setTabSelected(int id, boolean isTabId) {
        // Routes through the three-argument selectTab with smooth set to false, so this path also
        // docks the page.
        selectTab(id, isTabId, false);
    }

    @Override
    public void selectPage(int i) {
        // Passing false makes the value be looked up as a tab id and converted to a position
        // before the superclass selects it.
        int index = selectTab(i, false);
        super.selectPage(index);
    }


    /**
     * True allows a banner request; it is set to false when a banner is launched and set back to
     * true five seconds later.
     */
    private static AtomicBoolean popBannerReady = new AtomicBoolean(true);

    public static void dismissPopBanner(final MarketBaseActivity activity, final int display, final int id) {
    }

    public static void showPopBanner(final MarketBaseActivity activity, final int display, final int id) {
        // When the flag is false, the call does nothing, not even logging.
        if (popBannerReady.get()) {
            Logger.e("---showPopBanner---activity--" + activity + "--display--" + display + "--id--" + id);

            TaskExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    AppManager appManager = AppManager.getInstance((Context) activity);
                    // This lookup runs off the calling thread; a null result ends the task with
                    // nothing shown or cached.
                    PopBannerInfo info = appManager.getPopBannerInfo(display, id, true);
                    if (info != null) {
                        // While SubcribeAppAlarmRemaindActivity is the current activity, nothing
                        // is shown or cached.
                        if (MarketBaseActivity.getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity) {
                            return;
                        }
                        String closePopBannerIds = AppPrefs.getInstance(activity).getPopBannerCloseIds();
                        // The close-id string is searched for the banner id wrapped in
                        // FormatUtils.PLACEHOLDER on both sides, so id 12 cannot match inside 112
                        // as long as every stored id is delimited that way.
                        if (info.getData() != null && !closePopBannerIds.contains(FormatUtils.PLACEHOLDER + info.getBannerId() + FormatUtils.PLACEHOLDER)) {
                            // Requests are blocked before the activity is launched, and a delayed
                            // post on the activity lifts the block after 5 * 1000 ms.
                            popBannerReady.set(false);
                            activity.postDelayed2(new Runnable() {
                                @Override
                                public void run() {
                                    popBannerReady.set(true);
                                }
                            }, 5 * 1000);
                            // 展示活动
                            appManager.setCurrentPopBanner(info);
                            Intent intent = new Intent(activity, PopBannerActivity.class);
                            intent.putExtra("POP_DISPLAY", display);
                            activity.startActivity(intent);
                        } else { // 缓存
                            // The cache file name is the decimal hash of the icon URL appended to
                            // the manage directory, and the same string is the key passed to
                            // ImageLoader4.
                            String path = AppStoreIniter.getManageDirectory(activity) + String.valueOf(info.getIconUrl().hashCode());
                            InputStream inputStream;
                            Logger.log("==== requestPopBanner get gif DynamicType filePath:" + path);
                            try {
                                // If the local file is missing, the stream is loaded from the icon
                                // URL instead.
                                inputStream = new FileInputStream(path);
                            } catch (FileNotFoundException e) {
                                inputStream = ImageLoader4.loadUrlStream(activity, String.valueOf(info.getIconUrl().hashCode()),
                                        info.getIconUrl(), false);
                            }
                            Logger.log("==== requestPopBanner inputStream inputStream:" + inputStream);

                            ByteArrayOutputStream byteArrayOutputStream = null;
                            try {
                                byteArrayOutputStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                // Copies in 1 KB chunks until read returns 0 or -1, holding the
                                // whole image in memory before caching; a null stream throws here
                                // and the catch below logs it.
                                while ((len = inputStream.read(buffer)) > 0) {
                                    byteArrayOutputStream.write(buffer, 0, len);
                                }
                                byteArrayOutputStream.flush();
                                byte[] data = byteArrayOutputStream.toByteArray();
                                appManager.cachePopBannerImage(info, data);
                            } catch (Exception e) {
                                Logger.logException(e);
                            } finally {
                                // Both streams are closed in finally, and failures to close are
                                // ignored.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (byteArrayOutputStream != null) {
                                    try {
                                        byteArrayOutputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
