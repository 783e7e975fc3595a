/*
 * Shows a card with up to four apps recommended alongside one app, and lets the user page through
 * more recommendations. When the app's recommendation info has no list yet, a background task
 * fetches pages of 16 apps. It keeps up to 16 distinct apps that are neither installed nor
 * downloading. If at least four are kept, it builds the item views and registers with the download
 * and package managers, so later events refresh the matching item. The change button advances the
 * shared recommendation page and rebinds the existing four views. `bindApp` reuses the card for
 * another app.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.MarketImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * Acts as the observer for download, install and package events, and as the click target of its
 * own change button. `itemViews` is filled once by `showAppItems` and rewritten in place by
 * `bindResult`.
 */
public class RelatedAppsCard extends BaseItem<AppInfo> implements
        View.OnClickListener, AppManager.PackageChangeListener, DownloadManager.DownloadObserver,
        DownloadManager.InstallObserver, PageRootView {
    private RelativeLayout rootLayout;
    private View loadingView;
    private TextView titleView;
    private LinearLayout appsLayout;
    private ImageView refreshIcon;
    private TouchDelegate touchDelegate;
    private Rect touchBounds;
    private Animation refreshAnimation;
    private TextView changeButton;
    /**
     * Held weakly so the background task, posted refreshes and click handlers can return early
     * once the activity is gone.
     */
    private WeakReference<MarketBaseActivity> activityRef;
    private ListItemController downLoadTracker;
    /**
     * Shared recommendation state: the background task fills its app list off the UI thread, and
     * the view code reads its current page and tips.
     */
    private DownloadRecommInfo pageResult;
    private BackgroundTask<Void, Void, Void> task;
    /**
     * Request inputs copied from the recommendation info before each fetch.
     */
    private long mAid;
    private ResultListener listener;
    private View dividerView;
    private String key;
    /**
     * Cleared and set by the rotation listener, so a click restarts the spin only after the
     * previous turn has finished.
     */
    private boolean isAnimIdle = true;
    private ListChangeListener changeListener;
    private AppInfo currentApp;
    /**
     * Item views in display order; `bindResult` needs at least four of them before it rebinds
     * anything.
     */
    private List<AppProgressItem2> itemViews = new ArrayList<AppProgressItem2>();
    /**
     * Set and cleared around every visibility change by the `set...Visible` helpers.
     */
    private boolean suspended = false;
    /**
     * Supplies the on-screen state that each app item reports through `isItemVisible`.
     */
    private BaseItem parent;

    /**
     * `setupViews` runs before the animation is set up. When `data` is null it returns at once and
     * leaves every view field null.
     */
    public RelatedAppsCard(MarketBaseActivity activity, BaseItem parent,
                           ListItemController downloadTracker, AppInfo data) {
        super(activity, null, downloadTracker);
        this.parent = parent;
        this.downLoadTracker = downloadTracker;
        setupViews(activity, data);

        initRefreshAnimation();
    }

    private void initRefreshAnimation() {
        // One full turn around the icon's own centre, pivot 0.5 of its width and height, lasting
        // 500 ms per click.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(500);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimIdle = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimIdle = true;
                // Puts back the normal icon; `onClick` swaps in the highlighted one when the spin
                // starts.
                refreshIcon.setImageDrawable(getActivity().getThemeDrawable(R.drawable.ic_btn_navigation_refresh_normal));
            }
        });
    }

    /**
     * Builds the view tree with only the loading view showing, then either shows the preloaded
     * apps or starts the fetch task.
     */
    private void setupViews(MarketBaseActivity activity, final AppInfo data) {
        if (data == null) {
            return;
        }
        this.currentApp = data;
        // Ignores a press while the parent view is already pressed, so pressing the surrounding
        // row does not also highlight this card; releasing always passes through.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View) || !((View) getParent())
                        .isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };

        this.rootLayout = relativeLayout;

        // Must be assigned before `createLoadingView` is called below, because that method reads
        // this reference and returns null without an activity.
        activityRef = new WeakReference<MarketBaseActivity>(activity);

        appsLayout = new LinearLayout(activity);
        appsLayout.setPadding(0, 0, 0, activity.dpToPx(8));
        // Without recommendation info, `mAid` and `key` keep their defaults and no fetch is
        // started at the end of this method.
        pageResult = data.getRecommInfo();
        if (pageResult != null) {
            mAid = pageResult.getAid();
            key = pageResult.getPkgName();
        }
        // The stats path is read here on the calling thread and captured for the request made
        // later in the background.
        final String path = StatsReporter.getPath();
        task = new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {
                // Stops quietly if the activity has been collected before the task ran.
                final MarketBaseActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                if (pageResult != null && pageResult.getAppList() != null) {
                    // Empties the shared list so the fetch rebuilds it from the first page.
                    pageResult.getAppList().clear();
                }

                int requestCount = 0;

                // Fetch up to 10 pages, keeping at most 16 apps that are neither installed nor downloading
                for (int i = 0; i < 10; i++) {

                    DownloadRecommInfo result = new DownloadRecommInfo();
                    final DownloadRecommendRequest request = new DownloadRecommendRequest(activity);
                    request.setPath(path);
                    // Offset is `requestCount` and page size is 16, so the third pass asks for
                    // items starting at offset 32.
                    int statusCode = request.setInput(mAid, key, requestCount, 16, data).setOutput(result).send();
                    // Any status other than 200 ends paging and keeps whatever was collected so
                    // far.
                    if (statusCode != 200) {
                        break;
                    }
                    if (pageResult != null) {
                        pageResult.setTips(result.getTips());
                    }
                    final List<AppInfo> list = result.getAppList();
                    for (int j = 0; j < list.size(); j++) {
                        AppInfo appInfo = list.get(j);
                        final boolean installed = AppManager.getInstance((Context) activity).isInstalled(appInfo.getPackageName(), appInfo.getVersionCode(), true);
                        // An app counts as downloading when the download manager holds a record
                        // for its id.
                        final boolean downloading = DownloadManager.getInstance(activity).getDownloadInfo(appInfo.getId()) != null ? true : false;
                        if (!installed && !downloading) {
                            if (pageResult == null || pageResult.getAppList() == null) {
                                continue;
                            }
                            // Duplicates are dropped by id. Once 16 apps are held, the next new
                            // app ends the whole task, so the list never grows past 16.
                            if (isNotInList(pageResult.getAppList(), appInfo)) {
                                if (pageResult.getAppList().size() >= 16) {
                                    return null;
                                }
                                pageResult.getAppList().add(appInfo);
                            }
                        }
                    }
                    requestCount += 16;
                }
                return null;
            }

            // Walks a copy of the list, skipping null entries, and reports false as soon as an
            // entry has the same id.
            private boolean isNotInList(List<AppInfo> list, AppInfo appInfo) {
                List<AppInfo> l = list;
                l = new ArrayList<AppInfo>(l);
                for (AppInfo e : l) {
                    if (e == null) {
                        continue;
                    }
                    if (e.getId() == appInfo.getId()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected boolean shouldCancel(Object... params) {
                // The task never asks to be cancelled through this hook.
                return false;
            }

            @Override
            protected void onPostExecute(Void result) {
                postResult(result);
            }

            // Fewer than four apps hides the whole card; for example, three kept apps leave it
            // GONE. Otherwise the change listener hears of the load first, the items are built,
            // then the result listener is told.
            protected void postResult(Void result) {
                if (pageResult == null)
                    return;
                final List<AppInfo> list = pageResult.getAppList();
                if (list == null || list.size() < 4) {
                    rootLayout.setVisibility(View.GONE);
                } else {
                    if (changeListener != null) {
                        changeListener.onListLoaded(getPosition(), mAid, pageResult);
                    }
                    showAppItems();
                    if (listener != null) {
                        listener.onResult(pageResult);
                    }
                    // 添加删除监听
                    registerListeners();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

        };
        titleView = new TextView(activity);
        titleView.setTextColor(activity.getThemeColor(R.color.theme_small_normaltitle_textcolor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.theme_normaltitle_textsize));
        // This id is the anchor for the apps row, which is placed below the title.
        titleView.setId(1);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = activity.dpToPx(5);
        titleLayoutParams.leftMargin = activity.dpToPx(12);
        titleLayoutParams.bottomMargin = activity.dpToPx(5);
        rootLayout.addView(titleView, titleLayoutParams);

        LinearLayout changeNextway = new LinearLayout(activity);
        changeNextway.setGravity(Gravity.CENTER_VERTICAL);
        changeNextway.setOrientation(LinearLayout.HORIZONTAL);

        refreshIcon = new ImageView(activity);
        refreshIcon.setId(20);
        refreshIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.ic_btn_navigation_refresh_normal));
        // Hidden until a list is bound; the refresh helpers show it.
        refreshIcon.setVisibility(View.GONE);
        refreshIcon.setDuplicateParentStateEnabled(true);

        int iconSize = activity.getDimenPixelSize(R.dimen.tab_item_title_size);
        LinearLayout.LayoutParams icnParams = new LinearLayout.LayoutParams(iconSize, iconSize);

        icnParams.rightMargin = activity.dpToPx(6);

        changeNextway.addView(refreshIcon, icnParams);

        changeButton = new TextView(activity);
        changeButton.setId(10);
        changeButton.setText("换一换");
        // Starts invisible but keeps its space; `setTitleVisible` later switches it between
        // VISIBLE and GONE together with the title.
        changeButton.setVisibility(View.INVISIBLE);
        changeButton.setTextColor(activity
                .getThemeColorStateList(R.color.theme_small_gray_buttontextcolor));
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.theme_normaltitle_textsize));
        // Icon and text copy the pressed state of the container, so the colour state list reacts
        // when the container is tapped.
        changeButton.setDuplicateParentStateEnabled(true);

        LinearLayout.LayoutParams changeButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        changeNextway.addView(changeButton, changeButtonParams);

        changeNextway.setPadding(0, activity.dpToPx(5), activity.dpToPx(12), activity.dpToPx(5));
        // The whole icon-and-text row is one click target, handled by this card's `onClick`.
        changeNextway.setOnClickListener(this);
        RelativeLayout.LayoutParams change1LayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, activity.dpToPx(30));
        change1LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(changeNextway, change1LayoutParams);

        dividerView = new View(activity);
        dividerView.setBackgroundResource(R.drawable.gray_line);

        dividerView.setId(2);

        dividerView.setVisibility(View.GONE);
        // One pixel high line pinned to the top edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(dividerView, layoutParams);

        RelativeLayout.LayoutParams contents = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contents.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = createLoadingView();
        rootLayout.addView(loadingView, contents);

        RelativeLayout.LayoutParams appsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appsLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        rootLayout.addView(appsLayout, appsLayoutParams);
        // Kept hidden until items are shown or rebound.
        appsLayout.setVisibility(View.GONE);

        // A non-empty preloaded list is shown straight away; an empty or null list starts the
        // fetch. With no recommendation info the loading view stays on screen.
        if (pageResult != null) {
            final List<AppInfo> list = pageResult.getAppList();
            if (list == null || list.size() == 0) {
                TaskExecutor.getInstance().execute(task);
            } else {
                showAppItems();
            }
        }
    }

    /**
     * Must be set before the fetch finishes to receive `onListLoaded`.
     */
    public void setChangeListener(ListChangeListener listener) {
        this.changeListener = listener;
    }

    public void beginUpdate() {
        suspended = true;
    }

    public void endUpdate() {
        suspended = false;
    }

    /**
     * Rebinding checks the current page list rather than the full list. If that page has apps they
     * are bound with no network work. Otherwise every part but the loading view is hidden and a
     * fresh fetch starts.
     */
    public void bindApp(AppInfo data) {
        if (data == null) {
            return;
        }

        if (data.getRecommInfo() == null) {
            return;
        }

        pageResult = data.getRecommInfo();
        currentApp = data;
        final List<AppInfo> list = pageResult.getCurrentAppList();
        if (list != null && list.size() != 0) {
            bindResult(pageResult);
            return;
        } else {
            setLoadingVisible(true);
            setDividerVisible(false);
            setRefreshVisible(false);
            setTitleVisible(false);
            setListVisible(false);
        }

        // Request inputs are refreshed from the new app's recommendation info before the task
        // captures them.
        mAid = pageResult.getAid();
        key = pageResult.getPkgName();
        final String path = StatsReporter.getPath();
        task = new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {
                final MarketBaseActivity activity = activityRef.get();
                if (activity == null)
                    return null;

                // Clears the shared list so the new app's results do not mix with the previous
                // app's.
                pageResult.getAppList().clear();

                int requestCount = 0;

                // Fetch up to 10 pages, keeping at most 16 apps that are neither installed nor downloading
                for (int i = 0; i < 10; i++) {
                    DownloadRecommInfo result = new DownloadRecommInfo();
                    final DownloadRecommendRequest request = new DownloadRecommendRequest(activity);
                    request.setPath(path);
                    int statusCode = request.setInput(mAid, key, requestCount, 16, data).setOutput(result).send();
                    if (statusCode != 200) {
                        break;
                    }
                    pageResult.setTips(result.getTips());
                    final List<AppInfo> list = result.getAppList();
                    for (int j = 0; j < list.size(); j++) {
                        AppInfo appInfo = list.get(j);
                        final boolean installed = AppManager.getInstance((Context) activity).isInstalled(appInfo.getPackageName(), appInfo.getVersionCode(), true);
                        final boolean downloading = DownloadManager.getInstance(activity).getDownloadInfo(appInfo.getId()) != null ? true : false;
                        if (!installed && !downloading) {
                            if (isNotInList(pageResult.getAppList(), appInfo)) {
                                if (pageResult.getAppList().size() >= 16) {
                                    return null;
                                }
                                pageResult.getAppList().add(appInfo);
                            }
                        }
                    }
                    requestCount += 16;
                }
                return null;
            }

            private boolean isNotInList(List<AppInfo> list, AppInfo appInfo) {
                List<AppInfo> l = list;
                l = new ArrayList<AppInfo>(l);
                for (AppInfo e : l) {
                    if (e == null) {
                        continue;
                    }
                    if (e.getId() == appInfo.getId()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected boolean shouldCancel(Object... params) {
                return false;
            }

            @Override
            protected void onPostExecute(Void result) {
                postResult(result);
            }

            // Same four-app threshold as the first load, but this rebinds the existing item views
            // through `bindResult` instead of creating new ones.
            protected void postResult(Void result) {
                final List<AppInfo> list = pageResult.getAppList();
                if (list == null || list.size() < 4) {
                    rootLayout.setVisibility(View.GONE);
                } else {
                    if (changeListener != null) {
                        changeListener.onListLoaded(getPosition(), mAid, pageResult);
                    }
                    bindResult(pageResult);
                    if (listener != null) {
                        listener.onResult(pageResult);
                    }
                    // 添加删除监听
                    registerListeners();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

        };
        // Replaces the `task` field with the new task and schedules it.
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Joins three observer lists: download events, package changes and install events, each
     * reached through the current activity.
     */
    public void registerListeners() {
        DownloadManager.getInstance((Context) activityRef.get()).registerDownloadObserver(this);
        AppManager.getInstance((Context) activityRef.get()).addPackageChangeListener(this);
        DownloadManager.getInstance((Context) activityRef.get()).registerInstallObserver(this);
    }

    /**
     * Refreshes the item with this id, passing no explicit status.
     */
    private void refreshItemById(long id) {
        refreshItem(id, null, false);
    }

    /**
     * Iterates a copy of `itemViews` so changes to the list during the loop cannot break it. Only
     * the first item whose app id matches is refreshed, on a runnable handed to the activity.
     */
    private void refreshItem(long id, final Integer status, final boolean notify) {
        final MarketBaseActivity activity = activityRef.get();
        if (activity == null || downLoadTracker == null) {
            return;
        }
        List<AppProgressItem2> l = new ArrayList<AppProgressItem2>(itemViews);
        for (final AppProgressItem2 item : l) {
            final AppInfo app = (AppInfo) item.getData3();
            if (app.getId() == id) {
                activity.post2(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the runnable executes later, after the tracker may
                        // have changed.
                        if (downLoadTracker == null)
                            return;
                        item.refreshState(status);
                        if (notify) {
                            int sdkInt = Build.VERSION.SDK_INT;
                        }
                    }

                });
                break;
            }
        }
    }

    private void refreshItemByPackage(String pkg) {
        refreshPackageItem(pkg, null, false);
    }

    /**
     * Same as `refreshItem`, but it matches on package name and walks `itemViews` directly.
     */
    private void refreshPackageItem(String pkg, final Integer status, final boolean notify) {
        final MarketBaseActivity activity = activityRef.get();
        if (activity == null || downLoadTracker == null) {
            return;
        }

        for (final AppProgressItem2 item : itemViews) {
            final AppInfo app = (AppInfo) item.getData3();
            if (app.getPackageName().equals(pkg)) {
                activity.post2(new Runnable() {

                    @Override
                    public void run() {
                        if (downLoadTracker == null)
                            return;
                        item.refreshState(status);
                        if (notify) {
                            int sdkInt = Build.VERSION.SDK_INT;
                        }

                    }

                });
                break;
            }
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        // A new download is matched to an item through the download's app id.
        refreshItem(info.getAid(), null, true);
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int status, int errorCode) {
        if (ids.length > 0) {
            refreshItem(ids[0], status, true);
        }
    }

    @Override
    public void onDownloadProgressed(long id, long totalSize, long progress) {
        // Refreshes the item on every progress report for that id.
        refreshItemById(id);
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
        if (ids.length > 0) {
            refreshItemById(ids[0]);
        }
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean isAdd) {
        // Fires for package additions; only the package name is used to find the item.
        refreshItemByPackage(info.packageName);
    }

    @Override
    public void onPackageStatusChanged(String pkgName, boolean isReplacing) {
        refreshItemByPackage(pkgName);
    }

    @Override
    public void onInstallStart(long id) {
        refreshItemById(id);
    }

    /**
     * Refreshes only when `flag` is false.
     */
    @Override
    public void onInstallEnd(long id, boolean flag) {
        if (!flag) {
            refreshItemById(id);
        }
    }

    @Override
    public void onInstallCancel(long id) {
        refreshItemById(id);
    }

    /**
     * Rebinds the existing item views to the current page of `result`. An empty page switches to
     * the loading state. With fewer than four item views nothing changes, so `showAppItems` must
     * have run first.
     */
    public void bindResult(DownloadRecommInfo result) {
        if (result == null) {
            return;
        }
        List<AppInfo> appList = result.getCurrentAppList();
        if (appList == null) {
            return;
        }

        List<AppInfo> list = new ArrayList<AppInfo>(appList);
        if (list == null || list.size() == 0) {
            setLoadingVisible(true);
            setDividerVisible(false);
            setRefreshVisible(false);
            setTitleVisible(false);
            setListVisible(false);
            return;
        }

        if (itemViews == null || itemViews.size() < 4) {
            return;
        }

        setLoadingVisible(false);
        setDividerVisible(true);
        setRefreshVisible(true);
        setTitleVisible(true);
        setListVisible(true);

        int index = 0;

        // Only the first four entries are bound. A six-entry page binds entries 0 to 3 and ignores
        // 4 and 5, and a null entry leaves that item's previous content.
        for (int i = 0; i < list.size(); i++) {

            ++index;
            if (index <= 4) {
                final AppProgressItem2 item = itemViews.get(i);
                AppInfo data = list.get(i);
                if (data != null) {
                    item.updateInfo(data);
                    // Records the entry's index within the page on the app itself as well as on
                    // the view.
                    data.setSrcPosition(i);
                    item.updatePosition(i);
                    item.setBarColor(getActivity().getThemeColor(R.color.theme_title_bar_bg));
                    item.setBarThickness(0, getActivity().getDimenPixelSize(R.dimen.default_bar_thickness));
                    item.setLabelType(data.getLabelType());
                    item.refreshView();

                    // Captured per pass so each click opens the app bound at this time, not a
                    // later one.
                    final AppInfo app4 = list.get(i);

                    item.getRootView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MarketBaseActivity activity = activityRef.get();
                            if (activity == null) {
                                return;
                            }
                            StatsReporter.reportAction(393217L);

                            //记录广告点击
                            AdStatistics.getInstance().reportClicked(app4);

                            // A banner value of 2 opens a web page; any other value opens the
                            // details screen with data type 1.
                            if (app4.getIsShowBanner() == 2) {
                                AppStatusUpdater.openWebPage(RelatedAppsCard.this.activity, app4);
                            } else {
                                Intent detailsIntent = new Intent(activity, AppDetailsActivity.class);
                                detailsIntent.putExtra("EXTRA_DATA_TYPE", 1);
                                detailsIntent.putExtra("EXTRA_DATA", app4);
                                activity.startActivity(detailsIntent);
                            }
                        }
                    });
                }
            }
        }

        // The tip for the current page replaces the title only when it is non-empty; otherwise the
        // previous title text stays.
        String tip = pageResult.getTip(pageResult.getCurrentPage());

        if (!StringUtils.isEmpty((CharSequence) tip)) {
            titleView.setText(tip);
            this.setTitleVisible(true);
            this.setDividerVisible(true);
            this.setRefreshVisible(true);
        }

        // Created once, from the title's layout at the time of the first bind. Its area extends 12
        // dp beyond the title's left and right and the root's top, down to 12 dp below the title's
        // baseline, and touches there are routed to the title.
        if (touchDelegate == null) {
            int spaceSize = getActivity().dpToPx(12);
            touchBounds = new Rect();
            touchBounds.left = titleView.getLeft() - spaceSize;
            touchBounds.top = getRootView().getTop() - spaceSize;
            touchBounds.right = titleView.getRight() + spaceSize;
            touchBounds.bottom = titleView.getBaseline() + spaceSize;
            touchDelegate = new TouchDelegate(touchBounds, titleView);
            rootLayout.setTouchDelegate(touchDelegate);
        }

    }

    /**
     * Each visibility helper wraps its change in `beginUpdate`/`endUpdate` and does nothing while
     * its view is null.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            beginUpdate();
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    private void setTitleVisible(boolean visible) {
        if (titleView != null) {
            beginUpdate();
            this.titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The change button follows the title, so both show or hide together.
            this.changeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();

        }
    }

    private void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            // In the search screen the divider stays hidden for a hit item, whatever `visible`
            // asks for.
            if (currentApp != null && currentApp.isHitItem()
                    && getActivity() instanceof SearchActivity) {
                visible = false;
            }
            beginUpdate();
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    private void setRefreshVisible(boolean visible) {
        if (this.refreshIcon != null) {
            beginUpdate();
            refreshIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    private void setListVisible(boolean visible) {
        if (appsLayout != null) {
            beginUpdate();
            appsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    /**
     * Reapplies the bordered background to every built item; does nothing with no activity or no
     * items.
     */
    public void refreshItemBackgrounds() {
        MarketBaseActivity activity = activityRef.get();
        if (activity == null || itemViews == null || itemViews.size() <= 0) {
            return;
        }
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setItemBackground(activity.getDrawableRes(R.drawable.boader_item), true);
        }
    }

    /**
     * Builds the item views from the full app list, not the current page. The counter advances on
     * null entries too, so `[a, null, b, c, d]` stops at d and builds items only for a, b and c.
     */
    private void showAppItems() {
        MarketBaseActivity activity = activityRef.get();
        if (activity == null || pageResult.getAppList() == null) {
            return;
        }

        // The card may have been hidden by a previous short result, so it is made visible again.
        rootLayout.setVisibility(View.VISIBLE);

        final List<AppInfo> list = pageResult.getAppList();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            ++index;
            if (index > 4) {
                break;
            }

            final AppInfo app = list.get(i);
            if (app == null) {
                continue;
            }

            final AppProgressItem2 item = new AppProgressItem2(activity, app, 1, downLoadTracker) {
                @Override
                protected int getActionType(int status) {
                    int action = super.getActionType(status);
                    switch (status) {
                        case 0:
                            action = 393218;
                            break;
                        case 5:
                            action = 393219;
                            break;
                    }
                    return action;
                }

                @Override
                protected boolean isReady() {
                    return false;
                }

                @Override
                public boolean isItemVisible() {
                    return RelatedAppsCard.this.parent.isItemVisible();
                }
            };
            // Registering the item here lets the event callbacks and `bindResult` reach it.
            itemViews.add(item);


            // The tag lets code holding only the root view get back to the item.
            item.getRootView().setTag(item);
            // Computes the initial state with no explicit status.
            item.refreshState((Integer) null);

            item.setBarColor(getActivity().getThemeColor(R.color.theme_title_bar_bg));
            item.setBarThickness(0, getActivity().getDimenPixelSize(R.dimen.default_bar_thickness));
            item.setLabelType(app.getLabelType());
            item.updatePosition(i);
            item.refreshView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights split the row width evenly among the items.
            params.weight = 1;
            appsLayout.addView(item.getRootView(), params);
            item.updateInfo(app);

            item.getRootView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MarketBaseActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }

                    StatsReporter.reportAction(393217L);

                    //记录广告点击
                    AdStatistics.getInstance().reportClicked(app);

                    // On a connected Wi-Fi network, an app with a non-zero app count opens through
                    // the ads launcher. Failing that, banner value 2 opens a web page, and
                    // anything else opens the details screen.
                    if (NetworkMonitor.getInstance(RelatedAppsCard.this.activity).isConnected() && NetworkMonitor.getInstance(RelatedAppsCard.this.activity).isWifi() && app.getAppCount() != 0) {
                        AdsLauncher.getInstance(getActivity()).openDetailsWithInfo(app, LaunchAppDetailInfo.TYPE_THREE);
                    } else if (app.getIsShowBanner() == 2) {
                        AppStatusUpdater.openWebPage(RelatedAppsCard.this.activity, app);
                    } else {
                        Intent detailsIntent = new Intent(activity, AppDetailsActivity.class);
                        detailsIntent.putExtra("EXTRA_DATA_TYPE", 1);
                        detailsIntent.putExtra("EXTRA_DATA", app);
                        activity.startActivity(detailsIntent);
                    }
                }
            });

        }
        String tip = pageResult.getTip(pageResult.getCurrentPage());

        if (!StringUtils.isEmpty((CharSequence) tip)) {
            titleView.setText(tip);
            this.setTitleVisible(true);
            this.setDividerVisible(true);
            this.setRefreshVisible(true);
        }

        // The loading view is hidden and the row shown whether or not a tip was found.
        setLoadingVisible(false);
        setListVisible(true);

    }

    @Override
    public void resumeGif() {
        // Passes the resume on to each non-null item.
        if (itemViews != null) {
            for (AppProgressItem2 item : itemViews) {
                if (item != null) {
                    item.resumeGif();
                }
            }
        }
    }

    /**
     * Returns null when the activity is gone. Otherwise it returns a vertical layout with the
     * loading image centred horizontally.
     */
    public View createLoadingView() {
        MarketBaseActivity activity = activityRef.get();
        if (activity == null)
            return null;

        MarketImageView iv = new MarketImageView(getActivity());
        iv.setImageDrawable(activity.getThemeDrawable(R.drawable.loading));

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER_HORIZONTAL;

        ll.addView(iv, l);

        return ll;
    }

    @Override
    public View getRootView() {
        // Null when the constructor received no data, since `setupViews` then built nothing.
        return rootLayout;
    }

    /**
     * Each click logs an event, moves the recommendation info to its next page and rebinds the
     * four items to it. The spin and highlighted icon start only if no earlier spin is still
     * running.
     */
    @Override
    public void onClick(View v) {
        if (pageResult != null) {
            EventLogger.getInstance(MarketApplication.getContext()).logEvent("LOCAL_V6000_NEW", 5);
            pageResult.advance();
            bindResult(pageResult);
        }

        if (isAnimIdle) {
            refreshIcon.setImageDrawable(getActivity().getThemeDrawable(R.drawable.ic_btn_navigation_refresh_highlighted));
            refreshIcon.clearAnimation();
            refreshIcon.startAnimation(refreshAnimation);

        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }

    /**
     * Called with the card's position, the request's aid and the filled result once a fetch keeps
     * at least four apps.
     */
    public interface ListChangeListener {
        public void onListLoaded(int position, long aid, DownloadRecommInfo result);
    }

    /**
     * Called with the filled result after the items are shown or rebound, just before the
     * observers are registered.
     */
    public interface ResultListener {
        public void onResult(DownloadRecommInfo result);
    }
}
