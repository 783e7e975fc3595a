/*
 * Page group that maps tab ids to pager positions and may launch a pop-up banner when a page docks
 * or the group is shown. Each selectPage variant turns a tab id into a list position through
 * getSelectedIndex, which searches the list from getTabInfos. onPageDocked then reports the
 * selected dynamic tab to ad analytics and, when showPopTabFlag allows it and the position has
 * changed, calls showPopBanner. showPopBanner does its work on a background executor, and a static
 * flag shared by every instance blocks further banners for five seconds after one is launched.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.view.View;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主界面用的group
 */
public class MainGroup extends PageGroup {

    /**
     * Static, so the five-second hold on banners covers every MainGroup instance, not just the one
     * that launched the banner.
     */
    private static AtomicBoolean mShowPop = new AtomicBoolean(true);

    /**
     * Position of the last docked page that triggered a banner; -1 means none has yet, and show()
     * then uses page 0.
     */
    private int mLastIndex = -1;

    public MainGroup(MarketBaseActivity activity, boolean launchedFromHistory) {
        super(activity, launchedFromHistory, false);
    }

    @Override
    public void onPageSelected(int position) {
        if (getActivity() == null) {
            return;
        }
        // The input method is hidden before the page change is passed on to the superclass.
        getActivity().hideInputMethodManagerKeyStore();
        super.onPageSelected(position);
    }

    @Override
    public TabInfo.DynamicTabInfo getCurrentSelectedDynamicTab() {
        List<TabInfo> tabInfos = getTabInfos();
        int selection = getSelection();
        // A selection outside the tab list, or a null list, gives null, as does a tab that is not
        // a DynamicTabInfo.
        if (tabInfos != null && (selection < tabInfos.size() && selection >= 0)) {
            TabInfo tabInfo = tabInfos.get(selection);
            if (tabInfo instanceof TabInfo.DynamicTabInfo) {
                return (TabInfo.DynamicTabInfo) tabInfo;
            }
        }
        return null;
    }

    @Override
    public void onPageDocked(int position, boolean isDocked) {
        super.onPageDocked(position, isDocked);
        // A hidden group stops here, so it records no ad display and leaves mLastIndex unchanged.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (!isDocked) {
            TabInfo.DynamicTabInfo dInfo = getCurrentSelectedDynamicTab();
            if (dInfo != null) {
                AdsAnalyze.getInstance().displayed(dInfo);
            }
            if (showPopTabFlag()) {
                // Docking the same position again does not bring up the banner again; only a move
                // to a different position does.
                if (this.mLastIndex != position) {
                    this.mLastIndex = position;
                    showPopBanner(mActivity, getPopDisplay(position),
                            getPopTagId(position));
                    checkSpaceInsufficient(mActivity, getPopDisplay(position),
                            getPopTagId(position));
                }
            }

        }
    }

    protected List<TabInfo> getTabInfos() {
        // With a null list, getSelectedIndex returns every index unchanged, so tab ids only map to
        // positions when a subclass supplies the list.
        return null;
    }

    @Override
    public void show() {
        super.show();
        // Unlike onPageDocked, show() ignores showPopTabFlag and asks for the banner even if the
        // position has not changed.
        int index = mLastIndex == -1 ? 0 : mLastIndex;
        showPopBanner(this.mActivity, getPopDisplay(index), getPopTagId(index));
        checkSpaceInsufficient(this.mActivity, getPopDisplay(index), getPopTagId(index));
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
    }

    @Override
    public long getRootUiNode() {
        return 0L;
    }

    @Override
    public void currentTabClicked(int index) {
    }

    @Override
    public long getUiNode(int index) {
        return 0L;
    }

    @Override
    public long getOpNode(int index) {
        return 0L;
    }

    public void selectPage(int index, boolean smoothScroll, boolean directExecuteFlag) {
        // The index is mapped from a tab id to a list position unless directExecuteFlag is set;
        // onPageDocked then receives that same position.
        super.selectPage(getSelectedIndex(index, directExecuteFlag), smoothScroll);
        // Docking is reported at once with isDocked false, so the ad display and banner logic run
        // even when the pager does not call onPageDocked for this change.
        onPageDocked(getSelectedIndex(index, directExecuteFlag), false);
    }

    public boolean showPopTabFlag() {
        return false;
    }

    public int getPopDisplay(int index) {
        return 4;
    }

    public int getPopTagId(int index) {
        return -1;
    }

    /**
     * Finds the first tab whose id equals index. With tab ids [5, 9, 12], index 9 gives 1, while
     * index 7 matches nothing and comes back as 7, so it is then used as a position.
     */
    private int getSelectedIndex(int index, boolean directExecuteFlag) {
        List<TabInfo> tabInfos = getTabInfos();
        if (tabInfos == null) {
            return index;
        }
        if (directExecuteFlag) {
            return index;
        } else {
            for (int i = 0; i < tabInfos.size(); i++) {
                if (tabInfos.get(i).getTabId() == index) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public boolean isCurrentSelectedDynamicWebPage(int index) {
        List<TabInfo> tabInfos = getTabInfos();
        if (tabInfos != null) {
            // index is not checked against the list size, so it must be a valid position.
            TabInfo tabInfo = tabInfos.get(index);
            if (tabInfo instanceof TabInfo.DynamicTabInfo) {
                TabInfo.DynamicTabInfo dInfo = (TabInfo.DynamicTabInfo) tabInfo;
                if (dInfo.getLaunchBaseInfo() != null) {
                    final int flag = dInfo.getLaunchBaseInfo().getFlag();
                    // launch flags of tabs that show a web page
                    if (flag == 65552 || flag == 1507328) {
                        return true;
                    }
                }
            }
        }
        return super.isCurrentSelectedDynamicWebPage(index);
    }


    @Override
    public void selectPage(int index, boolean smoothScroll) {
        // Goes through the three-argument form, so the id is mapped and onPageDocked runs as well.
        selectPage(index, smoothScroll, false);
    }

    @Override
    public void selectPage(int index) {
        // Maps the tab id but, unlike the two-argument form, does not call onPageDocked.
        super.selectPage(getSelectedIndex(index, false));
    }

    public static void checkSpaceInsufficient(final MarketBaseActivity activity, final int mainPage, final int code) {
    }

    public static void showPopBanner(final MarketBaseActivity activity, final int mainPage, final int code) {
        // The flag is read here but cleared only inside the background task, so a banner is held
        // off only after that task has launched one.
        if (mShowPop.get()) {
            String showPop = "---showPopBanner---activity--" + activity + "--display--" + mainPage + "--id--" + code;
            LogUtils.e(showPop);
            UnimportantTaskExecutor.execute(new Runnable() {

                public void run() {
                    PopBannerInfo bInfo = AppManager.getInstance(activity).getPopBannerInfo(mainPage, code, true);
                    // No banner is shown while SubcribeAppAlarmRemaindActivity is in the
                    // foreground.
                    boolean finish = MarketBaseActivity.getForegroundActivity() instanceof SubcribeAppAlarmRemaindActivity;
                    if (bInfo != null && !finish) {
                        final DataPref prefences = DataPref.getInstance(activity);
                        final String outTimePopIds = prefences.getClosePopBannerIds();
                        // The banner id is wrapped in the divider on both sides before the search,
                        // so id 7 matches only a whole stored entry and not part of 17. The banner
                        // opens only when its image data is present and it is not in the closed
                        // list.
                        if (bInfo.getImageData() != null && !outTimePopIds.contains(StringFormatUtils.POPBANNER_STRING_DIVIDER
                                + bInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER)) {
                            // The flag is cleared before the activity starts and is set again 5000
                            // ms later on the activity's handler.
                            mShowPop.set(false);
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mShowPop.set(true);
                                }
                            }, 5000);
                            AppManager.getInstance(activity).setCurrentPopInfo(bInfo);
                            Intent intent = new Intent(activity, PopBannerActivity.class);
                            intent.putExtra("POP_DISPLAY", mainPage);
                            activity.startActivity(intent);
                        } else {

                            // The cache file name is the decimal hash code of the icon URL, which
                            // may carry a minus sign, such as "-12345". The same string is used as
                            // the key for the download below.
                            String gifFilePath = StorageUtils.getManageDirectory(activity)
                                    + String.valueOf(bInfo.getIconUrl().hashCode());
                            LogUtils.i("==== requestPopBanner get gif DynamicType filePath:" + gifFilePath);

                            // This branch shows nothing. It only loads the icon bytes from the
                            // cache file, or downloads them when the file is missing, and stores
                            // them with addPopBannerData.
                            InputStream inputStream;
                            try {
                                FileInputStream is = new FileInputStream(gifFilePath);
                                inputStream = is;
                            } catch (FileNotFoundException e) {
                                //在这里进行重新下载GIF
                                inputStream = AsyncImageLoader.downloadImageStream(activity,
                                        String.valueOf(bInfo.getIconUrl().hashCode()), bInfo.getIconUrl(), false);
                            }
                            LogUtils.i("==== requestPopBanner inputStream inputStream:" + inputStream);
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            try {
                                int len = 0;
                                // Copies the stream in 1 KB chunks until read returns no more
                                // bytes. A null stream from the download throws here and is logged
                                // by the catch below, so nothing is stored.
                                while ((len = inputStream.read(buf)) > 0) {
                                    os.write(buf, 0, len);
                                }

                                os.flush();

                                AppManager.getInstance(activity)
                                        .addPopBannerData(bInfo, os.toByteArray());
                            } catch (Exception e) {
                                LogUtils.e(e);
                            } finally {
                                // Both streams are closed, and a failure while closing is ignored.
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    os.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                    }
                }
            });

        }
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View createLoadedView(int position) {
        return null;
    }

    @Override
    public boolean loadPage(int position, View page) {
        return false;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onPageRefresh(int position) {
    }
}
