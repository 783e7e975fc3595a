/*
 * Shows the apps installed on the device, grouped and sorted by a user-chosen key, under a header
 * that gives the app count and their total size. AppManager supplies the groups, and the sort
 * menu, package add, remove, change and move callbacks each replace them wholesale, then call
 * refreshAdapters and initViews. initViews counts apps on the calling thread, then sums sizes on a
 * background thread and posts the result back; the static calculatingSize flag tells
 * updateLoadingView whether a size pass has finished. When isMiui is true the content is a
 * two-page pager whose second page lists only the apps that report isCanMove.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.control.SortBySoftMove;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.StringFormatUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AdViewFactory;
import unnamed.AndroidVersion;
import unnamed.BackgroundExecutor2;
import com.priravan.market.model.BaseGroupInfo;
import unnamed.DrawableCache;
import unnamed.EventLogger;
import com.priravan.market.ui.adapter.AppInstalledAdapter;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.Logger2;
import unnamed.PackageSizeReflector;
import com.priravan.market.ui.adapter.AppSoftMoveAdapter;
import unnamed.StatsReporter;
import unnamed.TitleActionBar;

/**
 * Listens to AppManager for app status and package events, and to its own title bar for sort-menu
 * clicks and the back navigation.
 */
public class AppInstalledActivity extends ActionBarActivity
        implements View.OnClickListener, AppManager.AppStatusListener, AppManager.PackageChangeListener,
        ActionBarActivity.OnMenuItemClickListener, TitleActionBar.OnNavigationListener {

    private AppManager appManager;
    private DataPref settings;
    /**
     * Created only in createContentView3 when isMiui is true, so every use checks for null.
     */
    private InstalledPagerAdapter pager;
    /**
     * Current groups from AppManager, replaced by each sort or package event; the size pass on a
     * background thread reads a copy of this list.
     */
    private List<BaseGroupInfo<InstalledAppInfo>> groups;
    /**
     * Movable-app groups behind the pager's second page; rebuilt from groups by buildMovableGroups
     * or from a flat list by getSoftMoveData.
     */
    private List<BaseGroupInfo<InstalledAppInfo>> movableGroups;
    private AppInstalledAdapter listAdapter;
    private AppSoftMoveAdapter movableAdapter;
    private MarketListView installedListView;
    private MarketListView movableListView;
    private RelativeLayout pageLayout;
    private RelativeLayout headerLayout;
    private TextView countText;
    private TextView sizeText;
    private View loadingView;
    private View emptyView;
    private TitleActionBar titleBar;
    /**
     * Sort key mirrored from DataPref: 0, 1, 4 or 6, and -1 until loadInitialData runs. Only key 6
     * makes updateLoadingView wait for a size pass.
     */
    private int currentFilter;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Computed by isMiuiRom before super.onCreate. It decides between pager and single page, and
     * whether sort key 4 (menu id 10) is offered.
     */
    private boolean isMiui;
    /**
     * Sort labels indexed by getDefaultMenuId's result, 0 to 3; index 3 is shown only when isMiui
     * is false.
     */
    private String[] tabNames;
    /**
     * Its length, two, is the pager's page count, and each entry titles one page.
     */
    private static final int[] tabTitleResIds;
    /**
     * Static and shared by all instances: calculateTotalSize sets it false when a pass starts and
     * true when the pass ends, so true means sizes have been gathered.
     */
    public static boolean calculatingSize;

    /**
     * Direction codes stored as values in pendingMoves and matched in onPackagesMoved.
     */
    public static int CLICK_MOVE_TO_SD;
    public static int CLICK_MOVE_TO_PHONE;
    /**
     * Package name to direction code for moves in progress. Callers fill it through
     * getPackageNameToLocationMap, and onPackagesMoved removes an entry once that package's move
     * is reported.
     */
    private Map<String, Integer> pendingMoves;

    public AppInstalledActivity() {
        layoutParams = null;
        currentFilter = -1;
        isMiui = false;
        pendingMoves = new ConcurrentHashMap<>();
    }

    /**
     * Data loading and listener registration come before super.onCreate because the content and
     * action-bar factories it triggers read isMiui, groups and tabNames. initViews3 needs
     * pageLayout, which createContentView3 creates during super.onCreate.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The same page constant is passed to exitPage in onDestroy.
        StatsReporter.enterPage(7667712L);
        appManager = AppManager.getInstance(this);
        settings = DataPref.getInstance(this);
        // Both listeners are removed in onDestroy. Without that, AppManager would keep calling a
        // destroyed activity.
        appManager.addPackageChangeListener((AppManager.PackageChangeListener) this);
        appManager.addAppStatusListener((AppManager.AppStatusListener) this);
        loadInitialData();
        super.onCreate(bundle);
        // initViews3 creates loadingView and the list, so it must run before initViews and
        // updateLoadingView, which use them.
        initViews3();
        initViews();
        updateLoadingView();
    }

    @Override
    public ActionBar createActionBar() {
        // Called during super.onCreate. Sub-items 11, 12 and 13 carry tabNames 0 to 2, and 10
        // carries tabNames 3. The tag text comes from the stored sort: a stored 6 maps through
        // getDefaultMenuId to index 2, the label of item 13.
        titleBar = new TitleActionBar(this);
        titleBar.setOnNavigationListener(this);
        setMenuListener((ActionBarActivity.OnMenuItemClickListener) this);
        // Hides the title bar's items with ids -4 and -1.
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        tabNames = getResources().getStringArray(2130903041);
        titleBar.addItem(new ActionItem(1, 1, null, Integer.valueOf(2131231281), tabNames[getDefaultMenuId(1)]));
        titleBar.addSubItem(1, 11, tabNames[0]);
        titleBar.addSubItem(1, 12, tabNames[1]);
        titleBar.addSubItem(1, 13, tabNames[2]);
        // Item 10 selects sort key 4, which loadInitialData resets when isMiui is true, so it is
        // only added otherwise.
        if (!isMiui) {
            titleBar.addSubItem(1, 10, tabNames[3]);
            titleBar.setTitle(getThemeString(2131559555));
        } else
            titleBar.setTitle(getThemeString(2131559126));
        // Keeps the sort item disabled until data is checked; the checkNullData that initViews3
        // queues afterwards enables it when groups is non-empty.
        post2(new Runnable() {
            @Override
            public void run() {
                if (titleBar != null)
                    titleBar.setItemEnabled(1, false);
            }
        });

        return titleBar;
    }

    /**
     * For keys other than 6, the loading view is simply hidden. For key 6 it covers the list while
     * no pass has finished. Once one has, groups is re-sorted by 6 and pushed to the adapters.
     * First visit with key 6: the flag starts false, so the loading view shows; the posted call
     * after the size pass finds it true and re-sorts.
     */
    private void updateLoadingView() {
        if (currentFilter != 6) {
            loadingView.setVisibility(View.GONE);
            return;
        }

        if (!calculatingSize) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }

        groups = appManager.getSortedApps(6);
        refreshAdapters();
        loadingView.setVisibility(View.GONE);
    }

    private void loadInitialData() {
        // Must be set before super.onCreate, since createActionBar and createContentView3 branch
        // on it.
        isMiui = isMiuiRom();

        if (isMiui)
            EventLogger.getInstance(this).log("MANAGE_LIST_5410", 12);

        post2(new Runnable() {
            @Override
            public void run() {
                getTitleBar().setItemEnabled(1, false);
            }
        });

        // Data is loaded here, before any view exists, so the views built in super.onCreate and
        // initViews3 can be bound to it at once.
        groups = appManager.loadInstalledApps(true, false);
        currentFilter = settings.getCurrentInstalledSortBy();
        // Key 4 has no menu entry when isMiui is true, so a stored 4 is replaced by 0, saved, and
        // groups is re-sorted to match.
        if (currentFilter == 4 && isMiui) {
            currentFilter = 0;
            settings.setCurrentInstalledSortBy(0);
            groups = appManager.getSortedApps(0);
        }
        checkNullData();
    }

    /**
     * Returns the live map, not a copy, so entries callers add are the ones onPackagesMoved later
     * reads and removes.
     */
    public Map<String, Integer> getPackageNameToLocationMap() {
        return pendingMoves;
    }

    /**
     * Sums the item lists of all groups, counting a null list as zero. Groups of 3 and 5 items
     * give 8; a null groups gives 0.
     */
    private int countItems() {
        int count = 0;
        if (groups != null) {
            for (BaseGroupInfo<InstalledAppInfo> group : groups) {
                count += group.getItems() == null ? 0 : group.getItems().size();
            }
        }

        return count;
    }

    public void initViews() {
        // Counted once on the calling thread, so the pending summary and the final one show the
        // same number.
        final int count = countItems();
        post2(new Runnable() {
            @Override
            public void run() {
                // A size of -1 makes updateSummary show its pending text until the real total
                // arrives.
                updateSummary(count, -1L);
            }
        });

        // Each call starts its own pass, with no cancellation. Passes started by quick successive
        // refreshes can run at once and share calculatingSize.
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                final long total = calculateTotalSize();
                post2(new Runnable() {
                    @Override
                    public void run() {
                        // Posted back so the views are touched on the thread that owns them. It
                        // runs after calculatingSize became true, so a key-6 sort can now leave
                        // the loading state.
                        updateLoadingView();
                        updateSummary(count, total);
                    }
                });
            }
        });
    }

    /**
     * Runs on a background thread. A size already above zero is added as is; any other app is
     * measured by fetchPackageSize, which blocks and stores the result on the app. Sizes 10, 0 and
     * 5, with the middle app measured at 7, total 22. A failed measurement adds 0 and leaves the
     * stored size at 0, so the next pass measures it again.
     */
    private long calculateTotalSize() {
        calculatingSize = false;
        long installedSize = 0L;
        if (groups != null) {
            // Iterates a snapshot of the group list, so a UI-thread refresh that replaces groups
            // does not disturb this loop.
            List<BaseGroupInfo<InstalledAppInfo>> tempGroups = new ArrayList<>(groups);
            for (BaseGroupInfo<InstalledAppInfo> item : tempGroups) {
                List<InstalledAppInfo> list = item.getItems();
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        if (AndroidVersion.supportsStorageStats() && list.get(j).getAppSize() > 0L) {
                            installedSize += list.get(j).getAppSize();
                        } else if (list.get(j).getAppSize() > 0L) {
                            installedSize += list.get(j).getAppSize();
                        } else {
                            installedSize += fetchPackageSize(getPackageManager(), list.get(j).getPackageName(), list.get(j));
                        }
                    }
                }
            }
        }
        calculatingSize = true;
        return installedSize;
    }

    /**
     * Flattens the groups into one list of apps that report isCanMove, keeping group order; a null
     * or empty input gives an empty list.
     */
    private List<InstalledAppInfo> collectMovable(List<BaseGroupInfo<InstalledAppInfo>> groupList) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        if (groupList != null) {
            List<BaseGroupInfo<InstalledAppInfo>> tempGroups = new ArrayList<>(groupList);
            for (BaseGroupInfo<InstalledAppInfo> item : tempGroups) {
                List<InstalledAppInfo> list = item.getItems();
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).isCanMove()) {
                            apps.add(list.get(j));
                        }
                    }
                }
            }
        }

        return apps;
    }

    public List<BaseGroupInfo<InstalledAppInfo>> buildMovableGroups(List<BaseGroupInfo<InstalledAppInfo>> groupList) {
        // Stores the groups in movableGroups as well as returning them; the pager's hasContent and
        // the movable adapter read that field.
        movableGroups = new SortBySoftMove(7, collectMovable(groupList), this).sortData();
        return movableGroups;
    }

    /**
     * The same movable-app groups built from a flat app list, as the move page's adapter supplies
     * it; only apps that report isCanMove are kept.
     */
    public List<BaseGroupInfo<InstalledAppInfo>> getSoftMoveData(List<InstalledAppInfo> apps) {
        List<InstalledAppInfo> movable = new ArrayList<>();
        if (apps != null) {
            for (InstalledAppInfo app : apps) {
                if (app.isCanMove()) {
                    movable.add(app);
                }
            }
        }
        movableGroups = new SortBySoftMove(7, movable, this).sortData();
        return movableGroups;
    }

    // Blocks the calling thread until the package stats callback has delivered the size.
    public long fetchPackageSize(PackageManager manager, final String packageName, final InstalledAppInfo app) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array, so the anonymous callback can hand its result back to this method.
        final long[] cacheSize = new long[1];
        PackageSizeReflector.getPackageSize(getPackageManager(), app.getPackageName(), new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean success) throws RemoteException {
                // On failure or null stats the app is left unchanged and 0 is returned.
                if (app != null && success && stats != null) {
                    // Code plus data only. For example, 4 MB of code and 2 MB of data give 6 MB;
                    // no cache size is counted.
                    long size = stats.codeSize + stats.dataSize;
                    app.setAppSize(size);
                    cacheSize[0] = size;
                }
                // Counted down on every outcome, so the await below returns whether or not the
                // stats succeeded.
                latch.countDown();
            }
        });
        try {
            latch.await();
            return cacheSize[0];
        } catch (InterruptedException e) {
            // An interrupted wait reports zero, so the app adds nothing to the total.
            return 0L;
        }
    }

    /**
     * Fills pageLayout with a header at the top and, below it, the app list, the empty view and
     * the loading view. The last two start hidden, and checkNullData then picks between list and
     * empty view.
     */
    private void initViews3() {
        pageLayout.setBackgroundColor(getColorRes(2131099722));

        headerLayout = (RelativeLayout) inflateView(2131427355);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165784));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.topMargin = getResources().getDimensionPixelSize(2131165693);
        pageLayout.addView(headerLayout, headerParams);
        countText = (TextView) headerLayout.findViewById(2131297227);
        sizeText = (TextView) headerLayout.findViewById(2131297233);
        installedListView = new MarketListView(this);
        // The old adapter stops observing app state before it is replaced, so two adapters never
        // both react to the same events.
        if (listAdapter != null) {
            listAdapter.stopObserveAppState();
        }
        listAdapter = new AppInstalledAdapter(this, groups, installedListView);
        listAdapter.setListView(installedListView);
        RelativeLayout.LayoutParams lstParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lstParam.addRule(RelativeLayout.BELOW, headerLayout.getId());
        pageLayout.addView(installedListView, lstParam);
        // Header and footer views are added before setAdapter, because older ListView versions
        // reject addHeaderView after an adapter is set.
        View header = AdViewFactory.createFooterAd(this, installedListView, "YOUR_AD_SLOT_ID",
                1024, false);
        if (header != null) {
            installedListView.addHeaderView(header);
        }
        View footer = AdViewFactory.createFooterAd(this, installedListView, "YOUR_AD_SLOT_ID",
                2048, true);
        if (footer != null) {
            installedListView.addFooterView(footer);
        }
        installedListView.setAdapter(listAdapter);
        listAdapter.startObserveAppState();
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        emptyParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        emptyView = createEmptyView();
        emptyView.setVisibility(View.GONE);
        pageLayout.addView(emptyView, emptyParams);
        RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        loadingView = createLoadingView();
        loadingView.setVisibility(View.GONE);
        // Added last, so in the RelativeLayout it draws over the list and the empty view it
        // overlaps.
        pageLayout.addView(loadingView, loadParams);
        checkNullData();
    }

    /**
     * A clickable frame with one centered themed image; being clickable, it keeps touches from
     * reaching the list beneath it.
     */
    protected View createLoadingView() {
        ImageFrame imageFrame = new ImageFrame(this, 0);
        imageFrame.setRoundIcon();
        imageFrame.setBackgroundResource(2131099818);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(2131099818);
        MarketImageView img = new MarketImageView(this);
        img.setImageDrawable(getThemeDrawable(2131231619));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        frameLayout.addView(img, lp);
        frameLayout.setClickable(true);
        return frameLayout;
    }

    /**
     * Builds two candidate layouts and gives both the same placeholder image. isExtraEnabled picks
     * which one is returned, and in each its button returns to the main screen.
     */
    public View createEmptyView() {
        View view = inflateView(2131427535);
        View imgFrame = inflateView(2131427549);

        ImageView img1 = (ImageView) view.findViewById(2131297003);
        ImageView img2 = (ImageView) imgFrame.findViewById(2131297003);

        Drawable placeholder = NoContentImgManager.getInstance(this).getNoContentImgDrawable(1, true);
        if (placeholder != null) {
            if (placeholder instanceof BitmapDrawable) {
                final float diplayScale = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = img1.getLayoutParams();
                ViewGroup.LayoutParams params2 = img2.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) placeholder).getBitmap();
                if (bitmap != null) {
                    // The bitmap is scaled by display density and divided by 3, then truncated. At
                    // density 2, a 300 by 240 bitmap becomes 200 by 160 pixels. A drawable that is
                    // not a bitmap keeps the layout's own size.
                    int height = (int) (diplayScale * bitmap.getHeight() / 3.0F);
                    int width = (int) (diplayScale * bitmap.getWidth() / 3.0F);
                    params.height = height;
                    params2.height = height;
                    params.width = width;
                    params2.width = width;
                    img1.setLayoutParams(params);
                    img2.setLayoutParams(params2);
                }
            }
            img1.setImageDrawable(placeholder);
            img2.setImageDrawable(placeholder);
        }

        if (isExtraEnabled()) {
            TextView tipText = (TextView) view.findViewById(2131297948);
            TextView backBtn = (TextView) view.findViewById(2131296485);

            backBtn.setTextColor(0xff000000);
            backBtn.setTextSize(18F);
            backBtn.setText(2131559263);
            backBtn.setBackgroundDrawable(getThemeDrawable(2131231311));
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketBaseActivity.returnToMain(AppInstalledActivity.this);
                }
            });
            return view;
        } else {
            TextView textView = (TextView) imgFrame.findViewById(2131297948);
            textView.setText(2131559134);

            TextView mainButton = (TextView) imgFrame.findViewById(2131296484);
            mainButton.setBackgroundDrawable(getThemeDrawable(2131231311));
            mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketBaseActivity.returnToMain(AppInstalledActivity.this);
                }
            });
            return imgFrame;
        }
    }

    private void updateSummary(int count, long totalSize) {
        // -1 stands for a size still being calculated and shows a fixed pending string; any other
        // value is formatted as a file size.
        String size = totalSize == -1L ? getString(2131558611) : StringFormatUtils.formatFileSize(totalSize);
        countText.setText((new StringBuilder()).append(getString(2131559131)).append(count).toString());
        sizeText.setText((new StringBuilder()).append(getString(2131559138)).append(size).toString());
    }

    /**
     * Posted so it can be called before the views and title bar exist. By the time it runs,
     * emptyView and installedListView have been created. The sort menu is enabled only when at least one
     * group exists.
     */
    public void checkNullData() {
        post2(new Runnable() {
            @Override
            public void run() {
                // The enabled and disabled states also use different tag text colors, so the sort
                // item looks inactive when the list is empty.
                if (groups != null && groups.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    installedListView.setVisibility(View.VISIBLE);
                    if (getTitleBar() != null) {
                        titleBar.getItem(1).setTagTextColor(getThemeColor(2131100084));
                        titleBar.getItem(1).setTagTextBackgroundResource(2131231281);
                        getTitleBar().setItemEnabled(1, true);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    installedListView.setVisibility(View.GONE);
                    if (getTitleBar() != null) {
                        getTitleBar().getItem(1).setTagTextColor(getThemeColor(2131100086));
                        getTitleBar().getItem(1).setTagTextBackgroundResource(2131231281);
                        getTitleBar().setItemEnabled(1, false);
                    }
                }
            }
        });
    }

    @Override
    protected boolean checkEnabled() {
        return super.checkEnabled();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Maps the stored sort key to an index into tabNames: 6 becomes 2, 4 becomes 3, and 0 or 1
     * stay as they are. A stored 1, for instance, labels item 12. Any type other than 1 gives -1.
     */
    @Override
    public int getDefaultMenuId(int type) {
        if (type == 1) {
            int id = settings.getCurrentInstalledSortBy();
            if (id == 6) {
                return 2;
            }
            if (id == 4) {
                return 3;
            } else {
                return id;
            }
        } else {
            return -1;
        }
    }

    /**
     * Pushes the current groups to the list adapter, and to the movable adapter only once the
     * pager's second page has created it. The tag text and the empty check are posted, so they run
     * on the UI thread even when this is called from one of the callbacks.
     */
    void refreshAdapters() {
        if (listAdapter != null) {
            listAdapter.setData(groups);
        }

        post2(new Runnable() {
            @Override
            public void run() {
                if (getTitleBar() != null) {
                    getTitleBar().getItem(1).setTagText(tabNames[getDefaultMenuId(1)]);
                    checkNullData();
                }
            }
        });
        if (movableAdapter != null) {
            buildMovableGroups(groups);
            movableAdapter.setData(movableGroups);
        }
        refreshPages();
    }

    /**
     * Only in pager mode: a page with no content is reset and shown again, and a page with content
     * whose state is 0 is shown.
     */
    public void refreshPages() {
        if (pager != null) {
            for (int i = 0; i < pager.getPageCount(); i++) {
                final LoadingFrame loadingFrame = (LoadingFrame) pager.getPageAdapter().getItem(i);
                if (loadingFrame == null) {
                    continue;
                }

                if (!loadingFrame.hasContent()) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            loadingFrame.reset();
                            loadingFrame.show();
                        }
                    });
                } else if (loadingFrame.getState() == 0) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            loadingFrame.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * A removed package's cached icon is dropped, so a later install under that name does not
     * reuse it. Then all apps are reloaded and a new size pass starts.
     */
    public void refreshInstallUI(String packageName) {
        if (packageName != null) {
            DrawableCache.removeDrawable(packageName);
        }

        groups = appManager.loadInstalledApps(true, false);
        refreshAdapters();
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned page data is added to favorites only when the user is not logged in.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK
                && DataPref.getInstance(getApplicationContext()).userNameIsEmpty()) {
            Parcelable parcelable = data.getParcelableExtra("PAGE_DATA");
            if (parcelable != null && (parcelable instanceof AppInfo)) {
                listAdapter.addFavorite((AppInfo) parcelable);
            }
        }
    }

    @Override
    public View createContentView3() {
        // Always created, because initViews3 fills it. In pager mode it becomes page 0's view
        // through createLoadedView; otherwise it is the content itself.
        pageLayout = (RelativeLayout) new RelativeLayout(this);
        pageLayout.setBackgroundColor(getThemeColor(2131099722));
        if (isMiui) {
            pager = new InstalledPagerAdapter(this, false);
            return pager;
        } else {
            return pageLayout;
        }
    }

    /**
     * True only when external storage is not emulated, an SD card is available and the named
     * system property is empty.
     */
    private boolean isMiuiRom() {
        String a = "ro.miui.ui.version.code";
        SystemUtils.getSystemProperty(a);
        boolean miuiRom = !isSdCardEmulated() && SystemUtils.isSDCardAvailable()
                && TextUtils.isEmpty(SystemUtils.getSystemProperty(a));
        return miuiRom;
    }

    @SuppressLint("NewApi")
    boolean isSdCardEmulated() {
        // On API 11 and up the platform reports emulation; below that, only SDK 7 and lower count
        // as emulated.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return Environment.isExternalStorageEmulated();
        } else {
            return android.os.Build.VERSION.SDK_INT <= 7;
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onResume() {
        // Observation is restarted here to pair with the stop in onDestroy. registerAdapter is
        // called again on every resume.
        super.onResume();
        if (listAdapter != null) {
            listAdapter.startObserveAppState();
            registerAdapter(listAdapter);
        }
        if (movableAdapter != null) {
            movableAdapter.startObserveAppState();
            registerAdapter(movableAdapter);
        }
        if (pager != null)
            pager.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the favorite observer is dropped on pause; app-state observation goes on until
        // onDestroy.
        if (listAdapter != null)
            listAdapter.unRegisterFavoriteObserver();
        if (pager != null)
            pager.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners onCreate added and stops both adapters, then ends and flushes the
        // page statistics started in onCreate.
        super.onDestroy();
        appManager.removePackageChangeListener((AppManager.PackageChangeListener) this);
        appManager.removeAppStatusListener((AppManager.AppStatusListener) this);
        if (listAdapter != null)
            listAdapter.stopObserveAppState();
        if (movableAdapter != null)
            movableAdapter.stopObserveAppState();
        StatsReporter.exitPage(7667712L, true);
        StatsReporter.flush();
        StatsReporter.release();
    }

    @Override
    public void onPackagesMoved(String[] packageNames) {
        // Only the first reported package is checked, so packageNames must hold at least one
        // entry; other packages in the same report keep their pending entries.
        if (pendingMoves != null && pendingMoves.get(packageNames[0]) != null) {
            // Integer values from the map are compared with int constants, so they are unboxed;
            // CLICK_MOVE_TO_PHONE is 2 and CLICK_MOVE_TO_SD is 1.
            if (pendingMoves.get(packageNames[0]) == CLICK_MOVE_TO_PHONE) {
                EventLogger.getInstance(this).log("MANAGE_LIST_5410", 16);
                Logger2.log("==== 移动至手机成功");
            } else if (pendingMoves.get(packageNames[0]) == CLICK_MOVE_TO_SD) {
                EventLogger.getInstance(this).log("MANAGE_LIST_5410", 14);
                Logger2.log("==== 移动至SD卡成功");
            }
            // The entry is removed once logged, so a later move report for the same package is not
            // logged again unless a new direction is recorded.
            pendingMoves.remove(packageNames[0]);
        }

        // Whether or not the move was pending, the groups are rebuilt and the size pass is rerun.
        groups = appManager.refreshMovedApps(packageNames);
        refreshAdapters();
        initViews();
    }

    @Override
    public void onPackagesChanged(String[] apps) {
        // Takes the same path as a move: fresh groups from AppManager, adapters refreshed, size
        // recalculated.
        groups = appManager.refreshApps(apps);
        refreshAdapters();
        initViews();
    }

    @Override
    public void onMenuItemClick(ActionItem actionItem) {
        // Items 11, 12, 13 and 10 select sort keys 0, 1, 6 and 4, and each is saved to DataPref.
        // Reselecting the current key returns at once, with no refresh; an unknown id skips the
        // switch but still refreshes.
        switch (actionItem.getId()) {
            default:
                break;

            case 11:
                if (settings.getCurrentInstalledSortBy() == 0) {
                    return;
                }

                currentFilter = 0;
                settings.setCurrentInstalledSortBy(0);
                groups = appManager.getSortedApps(0);
                break;

            case 12:
                if (settings.getCurrentInstalledSortBy() == 1) {
                    return;
                }

                currentFilter = 1;
                settings.setCurrentInstalledSortBy(1);
                groups = appManager.getSortedApps(1);
                break;

            case 13:
                if (settings.getCurrentInstalledSortBy() == 6) {
                    return;
                }

                currentFilter = 6;
                settings.setCurrentInstalledSortBy(6);
                groups = appManager.getSortedApps(6);
                break;

            case 10:
                if (settings.getCurrentInstalledSortBy() == 4) {
                    return;
                }

                currentFilter = 4;
                settings.setCurrentInstalledSortBy(4);
                groups = appManager.getSortedApps(4);
                break;
        }

        // Called before refreshAdapters, so choosing key 6 shows the loading view, or re-sorts at
        // once if a size pass has already finished.
        updateLoadingView();
        refreshAdapters();
        initViews();
        // Each new sort starts at the top of the list.
        installedListView.setSelection(0);
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean success) {
        // Nothing was removed, so there is no cached icon to drop.
        refreshInstallUI((String) null);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean success) {
        refreshInstallUI(packageName);
    }

    static {
        // calculatingSize starts false, so the first key-6 view in the process shows loading until
        // a size pass ends.
        tabTitleResIds = (new int[]{2131559555, 2131559554});
        calculatingSize = false;
        CLICK_MOVE_TO_SD = 1;
        CLICK_MOVE_TO_PHONE = 2;

    }

    /**
     * Used only when isMiui is true. Page 0 shows pageLayout with the installed list, and page 1 a
     * movable-app list built when that page loads.
     */
    class InstalledPagerAdapter extends PageGroup {

        public InstalledPagerAdapter(MarketBaseActivity activity, boolean hasBanner) {
            super(activity, hasBanner);
        }

        @Override
        public void currentTabClicked(int pageIndex) {
            switch (pageIndex) {
                default:
                    break;

                case 0:
                    if (installedListView != null) {
                        installedListView.setSelection(0);
                    }
                    break;

                case 1:
                    if (movableListView != null) {
                        movableListView.setSelection(0);
                    }
                    break;
            }
        }

        @Override
        public long getRootUiNode() {
            return 0L;
        }

        @Override
        public int getPageCount() {
            return tabTitleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getThemeString(tabTitleResIds[position]);
        }

        @Override
        public boolean hasContent(int pageIndex) {
            // Page 0 has content when groups is non-empty, and page 1 when movableGroups is
            // non-empty; any other index counts as having content.
            switch(pageIndex){
                default:
                    return true;

                case 0:
                    return groups != null && groups.size() > 0;

                case 1:
                    return movableGroups != null && movableGroups.size() > 0;
            }
        }

        @Override
        public boolean loadPage(int pageIndex, View contentView) {
            switch (pageIndex) {
                default:
                    return true;

                case 0:
                    return true;

                case 1:
                    // Fills movableGroups from the current groups, since createLoadedView(1)
                    // builds the movable adapter from that field.
                    buildMovableGroups(groups);
                    return true;
            }
        }

        @Override
        public View createLoadedView(int index) {
            View root;
            switch (index) {
                default:
                    root = null;
                    break;

                case 0:
                    root = pageLayout;
                    break;

                case 1:
                    // After this adapter exists, refreshAdapters keeps it in step with groups. The
                    // previous adapter stops observing before it is replaced.
                    movableListView = new MarketListView(getActivity());
                    if (movableAdapter != null) {
                        movableAdapter.stopObserveAppState();
                    }
                    movableAdapter = new AppSoftMoveAdapter(AppInstalledActivity.this, movableGroups, movableListView);
                    movableAdapter.setListView(movableListView);
                    movableListView.setAdapter(movableAdapter);
                    movableAdapter.startObserveAppState();
                    root = movableListView;
                    break;

            }
            return root;
        }

        @Override
        public View createNoContentView(int pageIndex) {
            RelativeLayout view = (RelativeLayout) super.createNoContentView(pageIndex);
            // Each of the two layouts gets the same message and a button that returns to the main
            // screen; only the first button's text is also set to black.
            RelativeLayout layout2 = (RelativeLayout) view.findViewById(2131297078);
            RelativeLayout layout3 = (RelativeLayout) view.findViewById(2131297023);
            // the page's own message and button, whose default words these replace (not views beside them)
            TextView textView2 = (TextView) layout2.findViewById(R.id.txt_no_content);
            textView2.setText(2131559336);
            TextView btnBack = (TextView) layout2.findViewById(R.id.btn_no_content_refresh);
            btnBack.setTextColor(0xff000000);
            btnBack.setText(2131559263);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketBaseActivity.returnToMain(AppInstalledActivity.this);
                }
            });
            TextView textView3 = (TextView) layout3.findViewById(R.id.txt_no_content);
            textView3.setText(2131559336);
            TextView btnRefresh3 = (TextView) layout3.findViewById(R.id.btn_no_content_refresh);
            btnRefresh3.setText(2131559263);
            btnRefresh3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketBaseActivity.returnToMain(AppInstalledActivity.this);
                }
            });
            return view;
        }

        @Override
        public void onPageDocked(int position, boolean smooth) {
            super.onPageDocked(position, smooth);
            // The sort item is shown only on page 0, since sorting applies to the installed list
            // and not to the movable list.
            switch (position) {
                default:
                    break;

                case 0:
                    titleBar.setItemVisibility(1, View.VISIBLE);
                    break;

                case 1:
                    titleBar.setItemVisibility(1, View.GONE);
                    break;
            }
        }

        @Override
        public long getUiNode(int pageIndex) {
            return 0L;
        }

        @Override
        public long getOpNode(int pageIndex) {
            return 0L;
        }

        @Override
        public void onPageRefresh(int pageIndex) {

        }
    }
}
