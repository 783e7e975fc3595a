/*
 * Home activity of the market app, showing three pages: a home list with a banner header, a
 * featured list, and a ranking list. The base-class hooks loadPageData, loadTopItems and
 * loadTopData fill the data vectors. loadPageData takes the banner and home lists from DataCache
 * when both caches are valid; otherwise it fetches them through AppListFetcher. createContentView
 * then either starts LoadRecommendThread to refresh cached data or writes freshly fetched data
 * back to the caches. fillItems swaps home entries the user already has installed for backup
 * candidates, paging through the server with the static pageOffset. Public static accessors expose
 * private fields and methods outside the class, and the lifecycle callbacks pause and resume the
 * banner, the adapters and the download receiver.
 */
package cn.ralrenex.market.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.GoMarketApplication;
import cn.ralrenex.market.R;
import cn.ralrenex.market.download.RalreNexReceiver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import unnamed.PageTracker;
import unnamed.ClickLogger;
import unnamed.AppInstallChecker;
import unnamed.DataCache;
import unnamed.FavoritesManager;
import unnamed.FavoritesListener;
import unnamed.BaseActivity2;
import unnamed.HistoryRequest;
import unnamed.ListView2;
import unnamed.ActionBarButton;
import unnamed.SoftItem;
import unnamed.DialogHelper;
import unnamed.Logger;
import unnamed.BottomBar;
import unnamed.Banner;
import unnamed.BannerAdapter;
import unnamed.GestureListener;
import unnamed.FeatureAdapter;
import unnamed.HomeListAdapter;
import unnamed.TopAdapter;
import unnamed.TopData;
import unnamed.SessionManager;
import unnamed.TaskExecutor;
import unnamed.MessageHandler;
import unnamed.ErrorRetryListener;
import unnamed.PackageAddedTask;
import unnamed.ClickListener;
import unnamed.BannerListener;
import unnamed.UpdatePositiveListener;
import unnamed.UpdateNegativeListener;
import unnamed.IntroPositiveListener;
import unnamed.LoadRecommendThread;
import unnamed.CheckConfigTask;
import unnamed.LoadTopTask;
import unnamed.CheckUpdateThread;

public class GoMarketHome extends BaseActivity2 implements FavoritesListener
{
  /**
   * Server offset for the next batch of backup items, shared by every instance. loadFeatures
   * resets it to 20, fillItems adds 20 after each successful backup fetch, and addPageOffset lets
   * outside code advance it.
   */
  private static int pageOffset = 0;
  /** banner数据*/
  private Vector recommendItems = new Vector(4);
  /** banner对应的适配器*/
  private BannerAdapter bannerAdapter;
  /** banner*/
  private Banner banner;
  /** header项，用于在列表上放置banner*/
  private View headerView;
  /** header是否加入了列表*/
  private boolean headerAdded = false;
  private GestureListener gestureListener;
  /** 监听滑动手势，让banner和页面的滑动不产生冲突*/
  private GestureDetector gestureDetector;

  /** 是否从缓存读取了数据*/
  private boolean hasCachedData = false;
  /** banner的缓存*/
  private DataCache recommendCache;
  /** 首页list缓存*/
  private DataCache featuresCache;

  /**
   * Set only when loadRecommend gets a 200 with items or a 204; createContentView writes
   * recommendCache only while this is true.
   */
  private boolean recommendLoaded = false;
  /**
   * Same rule as recommendLoaded, but for the home list and featuresCache.
   */
  private boolean featuresLoaded = false;
  private ListView listView;
  private HomeListAdapter listAdapter;
  /**
   * Home list data; HomeListAdapter holds this vector, and loadFeatures and the cache path replace
   * its contents in place.
   */
  private Vector featureItems = new Vector(20);
  /**
   * Queue of replacement candidates that fillItems consumes from the front. It is never cleared by
   * loadFeatures, so leftovers carry over to the next load.
   */
  private List backupItems = new Vector(20);
  /**
   * True when the first home request returned at least a full page; it is handed to
   * HomeListAdapter when the list is created.
   */
  private boolean hasMore = true;
  private View contentView;
  private int pageType;
  private String pageKey;
  private FeatureAdapter featureAdapter;
  private View featureView;
  private ListView2 topListView;
  /**
   * Result of loadTopData; createTopView builds its list only when this is non-null.
   */
  private TopData topData;
  private View topView;
  /**
   * Data behind FeatureAdapter on the second page, filled by loadTopItems from the second page
   * URL.
   */
  private Vector topItems = new Vector(20);
  public Vector pendingItems = new Vector();
  public boolean enabled = true;
  public Hashtable params = null;
  /**
   * Static tracker reassigned in onCreate and onNewIntent; onPageSelected calls it without a null
   * check.
   */
  private static PageTracker settings;
  TopAdapter topAdapter;
  /**
   * Its item count sizes the home request through getPageSize.
   */
  FavoritesManager appInfo;
  /**
   * HTML text for the update dialog; showUpdateDialog does nothing while it is null or empty.
   */
  private String alertMessage = null;
  private String categoryUrl = null;
  private boolean configChecked = false;
  private boolean updateChecked = false;
  /**
   * Set in onDestroy so a late showUpdateDialog call does not build a dialog for a destroyed
   * activity.
   */
  private boolean destroyed = false;
  /**
   * Lets the first selection of page 0 pass without being recorded.
   */
  boolean firstStart = true;
  /**
   * Passed to the AppListFetcher calls.
   */
  private android.os.Handler handler = new MessageHandler(this);

  public static int setPageType(GoMarketHome home, int pageType)
  {
    home.pageType = pageType;
    return pageType;
  }

  public static String setCategoryUrl(GoMarketHome home, String categoryUrl)
  {
    home.categoryUrl = categoryUrl;
    return categoryUrl;
  }

  public static void doUpdateHeaderVisibility(GoMarketHome home)
  {
    home.updateHeaderVisibility();
  }

  public static void doFillItems(GoMarketHome home, List homeItems, List temp, String pageKey)
  {
    home.fillItems(homeItems, temp, pageKey);
  }

  public static boolean setUpdateChecked(GoMarketHome home, boolean updateChecked)
  {
    home.updateChecked = updateChecked;
    return updateChecked;
  }

  public static String setAlertMessage(GoMarketHome home, String alertMessage)
  {
    home.alertMessage = alertMessage;
    return alertMessage;
  }

  public static Banner getBanner(GoMarketHome home)
  {
    return home.banner;
  }

  public static boolean setConfigChecked(GoMarketHome home, boolean configChecked)
  {
    home.configChecked = configChecked;
    return configChecked;
  }

  public static View getHeaderView(GoMarketHome home)
  {
    return home.headerView;
  }

  public static void doLoadRecommend(GoMarketHome home, String pageKey)
  {
    home.loadRecommend(pageKey);
  }

  public static Vector getRecommendItems(GoMarketHome home)
  {
    return home.recommendItems;
  }

  public static void doLoadFeatures(GoMarketHome home, String pageKey)
  {
    home.loadFeatures(pageKey);
  }

  public static int getPageType(GoMarketHome home)
  {
    return home.pageType;
  }

  /**
   * Adds and returns the new shared offset, e.g. 20 plus 20 gives 40.
   */
  public static int addPageOffset(int count)
  {
    return pageOffset += count;
  }

  public static String getCategoryUrl(GoMarketHome home)
  {
    return home.categoryUrl;
  }

  public static void doCheckUpdate(GoMarketHome home)
  {
    home.checkUpdate();
  }

  public static String getAlertMessage(GoMarketHome home)
  {
    return home.alertMessage;
  }

  public static void doShowUpdateDialog(GoMarketHome home)
  {
    home.showUpdateDialog();
  }

  public static PageTracker getSettings()
  {
    return settings;
  }

  public static String getPageKey(GoMarketHome home)
  {
    return home.pageKey;
  }

  public static int getPageOffset()
  {
    return pageOffset;
  }

  public static BannerAdapter getBannerAdapter(GoMarketHome home)
  {
    return home.bannerAdapter;
  }

  public static Handler getHandler(GoMarketHome home)
  {
    return home.handler;
  }

  public static Vector getFeatureItems(GoMarketHome home)
  {
    return home.featureItems;
  }

  public static HomeListAdapter getListAdapter(GoMarketHome home)
  {
    return home.listAdapter;
  }

  public static boolean isRecommendLoaded(GoMarketHome home)
  {
    return home.recommendLoaded;
  }

  public static DataCache getRecommendCache(GoMarketHome home)
  {
    return home.recommendCache;
  }

  public static boolean isFeaturesLoaded(GoMarketHome home)
  {
    return home.featuresLoaded;
  }

  public static DataCache getFeaturesCache(GoMarketHome home)
  {
    return home.featuresCache;
  }

  public static boolean hasMore(GoMarketHome home)
  {
    return home.hasMore;
  }

  public static List getBackupItems(GoMarketHome home)
  {
    return home.backupItems;
  }

  /**
   * Runs on every createContentView until configChecked is set to true through setConfigChecked.
   */
  private void checkConfig()
  {
    if (!configChecked)
    {
      TaskExecutor.getInstance().execute(new CheckConfigTask(this, ClickLogger.getInstance()));
    }
  }

  /**
   * Unlike checkConfig, the update check runs on its own new thread, not on TaskExecutor.
   */
  private void checkUpdate()
  {
    if (!updateChecked)
    {
      CheckUpdateThread t = new CheckUpdateThread(this, ClickLogger.getInstance());
      t.start();
    }
  }

  /**
   * 显示升级提示框
   */
  private void showUpdateDialog()
  {
    // With no message, or once destroyed, there is nothing to show.
    if (destroyed || TextUtils.isEmpty(alertMessage))
    {
      return;
    }

    DialogInterface.OnClickListener positiveListener =
      new UpdatePositiveListener(this);
    DialogInterface.OnClickListener negativeListener =
      new UpdateNegativeListener(this);
    // The HTML is parsed and then flattened with toString, so the dialog shows plain text without
    // markup styling.
    Spanned html = Html.fromHtml(alertMessage);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.IDS_WARMNING);
    builder.setMessage(html.toString());
    builder.setPositiveButton(R.string.IDS_OK, positiveListener);
    builder.setNegativeButton(R.string.IDS_CANCEL, negativeListener);
    builder.setOnKeyListener(dialogKeyListener);
    builder.create().show();
  }

  /**
   * 显示第一次进入软件时的说明对话框
   */
  private void showIntroDialog()
  {
    // The intro appears only while SessionManager reports a first launch.
    SessionManager instance = SessionManager.getInstance(this);
    if (!instance.isFirstLaunch())
    {
      return;
    }

    DialogInterface.OnClickListener listener =
      new IntroPositiveListener(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.IDS_WELCOME_TIP_TITLE);
    builder.setMessage(R.string.IDS_WELCOME_TIP_COTENT);
    builder.setPositiveButton(R.string.IDS_OK, listener);
    // A null listener makes Cancel just dismiss the dialog.
    builder.setNegativeButton(R.string.IDS_CANCEL, null);
    builder.setOnKeyListener(dialogKeyListener);
    builder.create().show();
  }

  /**
   * 创建banner及其所在的header容器
   */
  private void initBanner()
  {
    // AbsListView.LayoutParams is used because this container is later added as a ListView header
    // view.
    RelativeLayout container = new RelativeLayout(getContext());
    container.setLayoutParams(
      new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    container.setFocusable(false);

    banner = new Banner(getContext());
    banner.setId(1);
    banner.setFocusable(false);
    banner.setPadding(0, dipToPx(8.0F), 0, dipToPx(8.0F));
    banner.setActive(true);
    banner.setScrollMode(1);
    banner.setIndicator(true, 1.8f, 2, 4, dipToPx(8.0F));
    banner.setIndicatorStyle(2);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    container.addView(banner, params);
    container.setBackgroundDrawable(DialogHelper.loadDrawable(getRes(), R.drawable.feature_bg));

    headerView = container;
    container.setOnClickListener(new ClickListener(this));
    // The adapter wraps recommendItems itself, so changes made to that vector are what the banner
    // shows.
    bannerAdapter = new BannerAdapter(this, recommendItems);
    banner.setBannerAdapter(bannerAdapter);
    banner.setBannerListener(new BannerListener(this));
  }

  /**
   *  在首页顶部增加或删除banner
   */
  private void updateHeaderVisibility()
  {
    // A header is attached only while banner items exist, and it is removed again when they run
    // out; headerAdded keeps the add from happening twice.
    if (recommendItems.size() > 0)
    {
      if (!headerAdded)
      {
        // Older ListView versions accept header views only before an adapter is set, so the
        // adapter is detached, the header added, then the adapter set again.
        listView.setAdapter(null);
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
        headerAdded = true;
      }
    }
    else if (headerAdded)
    {
      listView.removeHeaderView(headerView);
      headerAdded = false;
    }
  }

  @Override
  protected View createContentView()
  {
    // The view tree is built once; later calls reuse it and only rerun the steps below.
    if (contentView == null)
    {
      LinearLayout container = new LinearLayout(getContext());
      contentView = container;
      container.setOrientation(LinearLayout.VERTICAL);
      listView = new BottomBar(getContext());
      initBanner();
      listAdapter = new HomeListAdapter(this, this, featureItems, listView, hasMore);
      listView.setAdapter(listAdapter);
      listAdapter.resume();
      container.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));

      DialogHelper.setupEmptyView(this, contentView, listAdapter.getCount());
    }
    // Runs on every call so the header follows the current contents of recommendItems.
    updateHeaderVisibility();

    // Cached data is showing. Auto-loading is turned off, LoadRecommendThread is started, and the
    // flag is cleared so the next call takes the other branch.
    if (hasCachedData)
    {
      listAdapter.setAutoLoad(false);
      LoadRecommendThread thread = new LoadRecommendThread(this);
      thread.start();
      hasCachedData = false; // 只从缓存读一次
    }
    else
    {
      // Fresh data is showing, so whatever was successfully fetched is saved to its cache for the
      // next start.
      listAdapter.setAutoLoad(true);
      if (recommendLoaded)
      {
        recommendCache.write(recommendItems);
      }

      if (featuresLoaded)
      {
        featuresCache.write(featureItems);
      }
    }

    checkConfig();
    // Both tasks are queued on each call, so a rebuilt content view triggers them again.
    loadTopBanner();

    return contentView;
  }

  private void loadTopBanner()
  {
    TaskExecutor.getInstance().execute(new LoadTopTask(this, ClickLogger.getInstance()));
  }

  @Override
  protected View createFeatureView()
  {
    // Built once; its list shows topItems through FeatureAdapter.
    if (featureView == null)
    {
      LinearLayout container = new LinearLayout(getContext());
      featureView = container;
      container.setOrientation(LinearLayout.VERTICAL);
      BottomBar bottomBar = new BottomBar(getContext());
      featureAdapter = new FeatureAdapter(this, topItems, bottomBar);
      bottomBar.setAdapter(featureAdapter);
      featureAdapter.resume();
      container.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));

      DialogHelper.setupEmptyView(this, container, featureAdapter.getCount());
    }

    return featureView;
  }

  @Override
  protected View createTopView()
  {
    if (topView == null)
    {
      RelativeLayout container = new RelativeLayout(getContext());
      topView = container;

      // The ranking list is created only if topData is already present on the first call; later
      // calls return the same container either way.
      if (topData != null)
      {
        topListView = new ListView2(getContext());
        topAdapter = new TopAdapter(this, topListView, topData);
        topAdapter.attachListView(topListView);
        topAdapter.resume();
        topListView.setAdapter(topAdapter);
        container.addView(topListView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        DialogHelper.setupEmptyView(this, container, topAdapter.getCount());
      }
    }

    return topView;
  }

  /**
   * Outcome by status. A 200 with items replaces the banner data; a 200 with no items keeps the
   * old items with recommendLoaded false; a 204 empties it; -1 posts error 3. Any other status
   * changes nothing.
   */
  private void loadRecommend(String pageKey)
  {
    recommendLoaded = false;
    Vector list = new Vector(4);
    String status = AppListFetcher.fetchRecommend(pageKey, list,
      handler, 52);
    if ("200".equals(status))
    {
      if (list.size() > 0)
      {
        recommendItems.clear();
        recommendItems.addAll(list);
        recommendLoaded = true;
      }
    }
    else if ("204".equals(status))
    {
      recommendItems.clear();
      recommendLoaded = true;
    }
    else if ("-1".equals(status))
    {
      postError(3);
    }
  }

  private void loadFeatures(String pageKey)
  {
    featuresLoaded = false;
    int count = appInfo.getItemCount();
    List homeItems = new ArrayList(count);
    List temp = new ArrayList(20);
    // Fills homeItems with the page and temp with backup candidates for fillItems.
    String status = AppListFetcher.fetchHomeItems(pageKey, homeItems, temp,
      0, getPageSize(), 0, 20);
    // Computed before the status check, e.g. with a page size of 20, 20 items gives true and 15
    // gives false.
    hasMore = homeItems.size() >= getPageSize();
    // Resets the shared offset so any backup fetch inside fillItems starts from 20.
    pageOffset = 20;

    if ("200".equals(status))
    {
      // Installed entries are replaced or dropped before the emptiness check and the copy into
      // featureItems.
      fillItems(homeItems, temp, pageKey);
      if (homeItems.size() > 0)
      {
        featureItems.clear();
        featureItems.addAll(homeItems);
        featuresLoaded = true;
      }
    }
    else if ("204".equals(status))
    {
      featureItems.clear();
      featuresLoaded = true;
    }
    else if ("-1".equals(status))
    {
      postError(3);
    }
  }

  /**
   * 为home首页项目列表填项，补充新应用
   *
   * @param homeItems  home首页项目列表
   * @param temp       预备项目列表
   * @param pageKey    请求使用的页面标识
   */
  private void fillItems(List homeItems, List temp, String pageKey)
  {
    // Walks homeItems and keeps entries that are not installed. A null or installed entry is
    // replaced by the first uninstalled backup, and backups are fetched from the server when the
    // queue is empty. Once the server has no more backups, the current entry and all later
    // installed ones are removed. Example: homeItems [A installed, B], backups [C installed, D].
    // At index 0, C is discarded and D placed, giving [D, B] with an empty queue.
    backupItems.addAll(temp);
    AppInstallChecker checker = AppInstallChecker.getInstance(this);
    boolean filled = false;

    for (int i = 0; i < homeItems.size(); i++)
    {
      // 检查用户是否已经下载了此推荐应用
      SoftItem item = (SoftItem) homeItems.get(i);
      // A null entry fails this test and falls through, so it is replaced like an installed one.
      if (item != null && !checker.isInstalled(item.getPackageName(), item.getVersionCode(), true))
      {
        continue;
      }

      // After backups ran out, later installed entries are simply removed; i-- makes the loop
      // revisit the index that shifted down.
      if (filled)
      {
        homeItems.remove(i);
        i--;
        continue;
      }

      if (backupItems.size() <= 0)
      {
        // 备选项目已经用完，继续从服务器取
        String status = AppListFetcher.fetchBackupItems(pageKey, backupItems, pageOffset, 20);
        if (backupItems.size() == 0 || "204".equals(status))
        {
          Logger.error("StatusCode is " + status + " and the backup items is not enough!!!");
          // Drops this entry and marks the list as filled; decrementing i makes the next pass look
          // at the entry that moved into this slot.
          homeItems.remove(i--);
          filled = true;
          continue;
        }
        else if ("200".equals(status))
        {
          // Only a 200 advances the offset; a -1 discards both lists and aborts.
          pageOffset += 20;
        }
        else if ("-1".equals(status))
        {
          homeItems.clear();
          backupItems.clear();
          postError(3);
          return;
        }
      }

      // 逐个取替补应用并检查，找到第一个用户未下载的应用加入列表
      boolean found = false;
      // Backups that are also installed are removed from the queue and lost.
      while (backupItems.size() > 0)
      {
        item = (SoftItem) backupItems.remove(0);
        if (!checker.isInstalled(item.getPackageName(), item.getVersionCode(), true))
        {
          homeItems.set(i, item);
          Logger.debug("Fill " + item.getName() + " at " + i);
          found = true;
          break;
        }
      }
      // Every queued backup was installed, so the same index is retried; the next pass finds the
      // queue empty and fetches more from the server.
      if (!found)
      {
        // 填不满，重新处理当前位置
        i--;
      }
    }
  }

  public void showErrorDialog(int statusCode)
  {
    // A status of 0 means no error, so no dialog is shown.
    if (0 == statusCode)
    {
      return;
    }
    DialogInterface.OnClickListener retryListener =
      new ErrorRetryListener(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.IDS_ERROR_DIALOG_CONTENT, statusCode));
    builder.setPositiveButton(R.string.IDS_OK, retryListener);
    builder.setNegativeButton(R.string.IDS_CANCEL, null);
    builder.setOnKeyListener(dialogKeyListener);
    // The dialog is built in any case but shown only while the activity is not finishing.
    if (!isFinishing())
    {
      builder.create().show();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // The detector sees every touch. The banner takes the event only when the detector reports a
    // gesture, the touch lies inside the banner and the banner consumes it; everything else goes
    // through normal dispatch, so banner swipes do not also move the pages.
    if (gestureDetector != null && gestureDetector.onTouchEvent(event))
    {
      if (banner != null && isTouchInside(banner, event) && banner.onTouchEvent(event))
      {
        return true;
      }
    }

    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onPageSelected(int page)
  {
    super.onPageSelected(page);
    switch (page)
    {
    case 0:
      // Skipped only on the very first selection of page 0.
      if (!firstStart)
      {
        settings.recordFirstPage();
      }
      firstStart = false;
      break;
    case 1:
      settings.recordPage(1);
      break;
    case 2:
      settings.recordThirdPage();
      break;
    default:
      break;
    }
  }

  @Override
  protected CharSequence getTitleFirst()
  {
    return loadTitle(R.string.IDS_HOME);
  }

  @Override
  protected CharSequence getTitleSecond()
  {
    return loadTitle(R.string.IDS_FEATURED);
  }

  @Override
  protected CharSequence getTitleThird()
  {
    return loadTitle(R.string.IDS_TOP);
  }

  @Override
  protected int loadPageData(String pageKey, HistoryRequest request)
  {
    // Returns 0 without loading while the application is exiting; otherwise 1, whether or not the
    // fetches succeeded.
    GoMarketApplication application = (GoMarketApplication) getApplication();
    if (application.isExiting())
    {
      return 0;
    }

    this.pageKey = pageKey;

    // New cache objects are made on each load, keyed by name.
    recommendCache = new DataCache("GET_RECOMMEND_NEW", this);
    featuresCache = new DataCache("HOME_FEATURES_NEW", this);

    // 如果缓存中有有效数据，直接取缓存，不取网络
    Vector vectorB = (Vector) recommendCache.read(null);
    Vector list = (Vector) featuresCache.read(null);
    // The caches are used only when the features cache returned data and both caches report valid;
    // otherwise both lists are fetched from the network.
    if (list != null && recommendCache.isValid() && featuresCache.isValid())
    {
      recommendItems.clear();
      recommendItems.addAll(vectorB);
      featureItems.clear();
      featureItems.addAll(list);
      hasCachedData = true;
    }
    else
    {
      loadRecommend(pageKey);
      loadFeatures(pageKey);
      hasCachedData = false;
    }
    return 1;
  }

  @Override
  protected int loadTopItems(HistoryRequest request)
  {
    GoMarketApplication application = (GoMarketApplication) getApplication();
    if (application.isExiting())
    {
      return 0;
    }

    // A null result is treated as failure: error 3 is posted and the previous topItems are kept.
    Vector v = AppListFetcher.fetchApps(getSecondPageUrl(), 0, 20, handler, 10);
    if (v != null)
    {
      topItems.clear();
      topItems.addAll(v);
    }
    else
    {
      postError(3);
    }
    return 1;
  }

  @Override
  protected int loadTopData(HistoryRequest request)
  {
    GoMarketApplication application = (GoMarketApplication) getApplication();
    if (application.isExiting())
    {
      return 0;
    }

    // Assigned even when null, so a failed load clears earlier ranking data.
    topData = AppListFetcher.fetchTopData(getThirdPageUrl(), 0, 10, handler, 10);
    if (topData == null)
    {
      postError(3);
    }
    return 1;
  }

  @Override
  public int getLoaderType()
  {
    return 0x00100000;
  }

  private int getPageSize()
  {
    // Clamps the favorites count to 20..40, e.g. 10 gives 20, 30 gives 30, 55 gives 40.
    return Math.max(20, Math.min(appInfo.getItemCount(), 40));
  }

  @Override
  public void onSuccess(PackageInfo packageInfo, boolean replace)
  {
    // A finished install runs PackageAddedTask; a failure only refreshes the ranking list.
    runTask(new PackageAddedTask(this));
  }

  public void refreshList()
  {
    if (topAdapter != null)
    {
      topAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onFailure(String packageName, boolean replace)
  {
    refreshList();
  }

  @Override
  protected boolean isHomePage()
  {
    return true;
  }

  @Override
  public int getOptionId(int which)
  {
    // Default for any page index other than 0, 1 or 2.
    int option = 0x00010000;

    switch (which)
    {
    case 0:
      option = 0x00100001;
      break;
    case 1:
      option = 0x00100002;
      break;
    case 2:
      option = 0x00100003;
      break;
    default:
      break;
    }

    return option;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (banner != null)
    {
      banner.refreshLayout();
    }
  }

  @Override
  protected void onPause()
  {
    // Everything resumed in onResume is paused here, and the download receiver is unregistered
    // before the base pause.
    if (banner != null)
    {
      banner.setActive(false);
    }
    if (listAdapter != null)
    {
      listAdapter.pause();
    }
    if (featureAdapter != null)
    {
      featureAdapter.pause();
    }
    if (topAdapter != null)
    {
      topAdapter.pause();
    }

    RalreNexReceiver.unregister(this);
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // The settings item is hidden on this page.
    menu.findItem(R.id.menu_setting).setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume()
  {
    // Marked current before the base resume; after it the banner restarts, the adapters resume and
    // the receiver is registered.
    GoMainActivity.setCurrent(this);
    super.onResume();
    if (banner != null)
    {
      banner.setActive(true);
      banner.refreshLayout();
    }

    if (listAdapter != null)
    {
      listAdapter.resume();
    }
    if (featureAdapter != null)
    {
      featureAdapter.resume();
    }
    if (topAdapter != null)
    {
      topAdapter.resume();
    }

    RalreNexReceiver.register(this);
  }

  @Override
  protected void setInitialState()
  {
    // The tab index starts at 1.
    currentTab = 1;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // settings and appInfo are assigned before super.onCreate; onPageSelected and getPageSize use
    // them without null checks.
    GoMainActivity.setCurrent(this);
    settings = PageTracker.getInstance(this);
    appInfo = FavoritesManager.getInstance(this);
    super.onCreate(savedInstanceState);

    ActionBarButton button = getActionButton(2);
    button.setVisible(true);
    button.setText(getRes().getString(R.string.IDS_SHOW_FAVORITES));
    button.setIcon(getRes().getDrawable(R.drawable.ic_main_favorites));

    gestureListener = new GestureListener();
    gestureDetector = new GestureDetector(this, gestureListener);

    showIntroDialog();
    // Started here and stopped in onDestroy, in both places only if an instance exists.
    if (LifecycleMonitor.getInstance() != null)
    {
        LifecycleMonitor.getInstance().start();
    }
  }

  @Override
  protected void refreshContent()
  {
    refreshAdapter(listAdapter);
  }

  @Override
  protected void refreshFeatures()
  {
    refreshAdapter(featureAdapter);
  }

  @Override
  protected void refreshTop()
  {
    refreshAdapter(topAdapter);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Set after the base destroy, so showUpdateDialog ignores any later call.
    destroyed = true;
    if (LifecycleMonitor.getInstance() != null)
    {
        LifecycleMonitor.getInstance().stop();
    }
    GoSoftIntroductionActivity.release();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Returning false without calling super leaves Back unhandled by this activity, both on key
    // down and key up.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      return false;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    GoMainActivity.setCurrent(this);
    // Repeats the onCreate setup for a reused instance, but without the intro dialog and
    // LifecycleMonitor start.
    settings = PageTracker.getInstance(this);
    appInfo = FavoritesManager.getInstance(this);

    super.onNewIntent(intent);

    ActionBarButton button = getActionButton(2);
    button.setVisible(true);
    button.setText(getRes().getString(R.string.IDS_SHOW_FAVORITES));
    button.setIcon(getRes().getDrawable(R.drawable.ic_main_favorites));

    gestureListener = new GestureListener();
    gestureDetector = new GestureDetector(this, gestureListener);
  }

  @Override
  public int getMenuFlagA()
  {
    return 0x00110000;
  }

  @Override
  public int getMenuFlagB()
  {
    return 0x00120000;
  }

  @Override
  public int getMenuFlagC()
  {
    return 0x00130000;
  }

  @Override
  public int getMenuFlagD()
  {
    return 0x00110005;
  }

  @Override
  public int getMenuFlagE()
  {
    return 0x00120005;
  }

  @Override
  public int getPageId()
  {
    return 0x00130005;
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
