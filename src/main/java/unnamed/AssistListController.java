/*
 * Builds and feeds the list page for the assist packet. createView puts a list view, a
 * ListAdapter2 and a ListPageController inside a PullRefreshLayout, and a pull runs requestData on
 * a BackgroundExecutor thread. requestData runs an AssistRequest into local lists and copies them
 * into the shared fields only on status 200. onRefresh then posts those fields to the page
 * controller and adapter on the UI thread. The constructor registers this object with
 * DeviceSnGenerator and onDestroy unregisters it, so onDestroy expects createView to have run
 * first.
 */
package unnamed;

import android.widget.Toast;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AssistListController implements PullRefreshLayout.OnRefreshListener, PullRefreshLayout.OnPullEventListener, DeviceSnGenerator.PluginListener {

  private ListPageController pageController;

  /**
   * Set from the first card of a successful response, or null when the response has none; it is
   * handed to the page controller in createView and after each refresh.
   */
  private BannerCarousel assistCard;
  private List<AdsItem> items;
  /**
   * Header entry with app id -1, taken out of the header list by removeFixedItem so it is passed
   * separately from headerItems; null when no header has that id.
   */
  private AppItem assistItem;
  private List<AppItem> headerItems;
  private List<AppItemData> extraItems;

  private ListAdapter2 adapter;

  private MarketBaseActivity activity;

  public AssistListController(MarketBaseActivity activity) {
      this.activity = activity;
      // Stays registered until onDestroy; notifications may arrive off the UI thread, which
      // onPluginChanged handles.
      DeviceSnGenerator.getInstance(activity).addInfoListener(this);
  }

  public ListPageController getPageController() {
      return pageController;
  }

  /**
   * Runs the request on the calling thread, so onRefresh calls it from a background task. Returns
   * false only when ApiRequest.isServerError accepts the status; a 200 or any other status returns
   * true, but only a 200 fills the fields.
   */
  public boolean requestData(boolean needNotify) {
      // The fields are given fresh lists before the request, so views keep the lists they were
      // given until new data is set on them on the UI thread.
      items = new ArrayList<AdsItem>();
      headerItems = new ArrayList<>();
      extraItems = new ArrayList<AppItemData>();

      // The request writes into fresh local lists, and the fields are filled only after a status
      // of 200, so a failed request leaves the fresh fields empty.
      List<AdsItem> requestItems = new ArrayList<>();
      List<AppItem> requestHeaders = new ArrayList<>();
      List requestCards = new ArrayList<>();
      List<AppItemData> requestExtras = new ArrayList<>();
      AtomicInteger requestNewCount = new AtomicInteger(0);
      AtomicLong contextLong = new AtomicLong(0);

      // Reads the value saveAssistTimestamp wrote after the last notified success and passes it as
      // the request's third input argument.
      long lastUpdateTime = AppSettings2.getInstance(activity).getLastUpdateTimestampCommit("PACKET_ASSIST");
      AssistRequest request = new AssistRequest(activity);
      request.setPath(StatsReporter.getPath());
      request.setInputArgs(0, 20, lastUpdateTime)
              .execute(requestItems, requestHeaders,
                      requestCards, requestExtras, requestNewCount, contextLong);

      int status = request.getResponseCode();
      if (status == 200) {
          items.addAll(requestItems);
          // Must run before addAll so the id -1 item is removed from requestHeaders and is not
          // also copied into headerItems.
          assistItem = removeFixedItem(requestHeaders);
          headerItems.addAll(requestHeaders);
          assistCard = requestCards.size() > 0 ? (BannerCarousel) requestCards.get(0) : null;
          extraItems.addAll(requestExtras);
          if (needNotify) {
              // Only notified refreshes (onRefresh passes true) show the new-app tip and save both
              // timestamps; a count of 3 fills the tip with 3, and a count of 0 shows no toast.
              if (requestNewCount.get() > 0) {
                  activity.showToast((CharSequence) activity.getThemeResources().getString(R.string.assistlist_ba_load_new_app_tip, new Object[] { Integer.valueOf(requestNewCount.get()) }), Toast.LENGTH_SHORT);
              }

              saveAssistTimestamp(contextLong.get());
              saveLastRefreshTime(System.currentTimeMillis());
          }

          // Runs on every 200 response, whether or not needNotify is set.
          DeviceSnGenerator.getInstance(activity).showDownloadDialog("com.priravan.plugin.snareden");
      } else if (ApiRequest.isServerError(status)) {
          return false;
      }

      return true;
  }

    private void saveAssistTimestamp(long timestamp) {
        AppSettings2.getInstance(activity).setLastUpdateTimestampCommit(timestamp, "PACKET_ASSIST");
    }

    private void saveLastRefreshTime(long timestamp) {
        AppSettings2.getInstance(activity).setLastUpdateTimestampCooperate(timestamp, "PACKET_ASSIST");
    }

    // removes and returns the first item whose id is -1
    public static AppItem removeFixedItem(List<AppItem> list) {
        // Mutates the given list; a null or empty list, or one with no id -1, returns null
        // unchanged. For ids [5, -1, 7, -1] it returns the first -1 item and leaves [5, 7, -1].
        if (list != null && list.size() > 0) {
            for(int i = 0; i < list.size(); ++i) {
                AppItem item = (AppItem)list.get(i);
                if (item.getAppId() == -1) {
                    return (AppItem)list.remove(i);
                }
            }
        }

        return null;
    }

  public View createView(MarketBaseActivity activity, BaseFramePage pageFrame, String str) {
    MarketListView listView;

    // Pages hosted by SpecialPageHost get a CommentListView, all others a plain MarketListView.
    if (pageFrame instanceof SpecialPageHost)
        listView = new CommentListView(activity);
    else
        listView = new MarketListView(activity);

    // The adapter and page controller receive the current list objects; requestData() later
    // replaces the fields with new lists.
    adapter = new ListAdapter2(activity, extraItems, headerItems,
            listView, pageFrame, 1);

    pageController = new ListPageController(activity, listView, pageFrame,
            assistCard, items, assistItem, adapter, str);
    // The page controller is refreshed before the adapter receives it and before its root layout
    // is added as a list header below.
    pageController.refreshContent();
    adapter.setPageController(pageController);

    // Overrides touch dispatch so the adapter's touch guard can claim a gesture before the
    // pull-to-refresh handling sees it.
    final PullRefreshLayout refreshLayout = new PullRefreshLayout(activity, listView, false, false) {
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            MotionEvent offsetEvent = MotionEvent.obtain(event);
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Shifts a copy of the event by the layout's screen position, giving the touch guard
            // screen coordinates while the original event stays as it was for normal dispatch.
            offsetEvent.offsetLocation((float) location[0], (float) location[1]);
            TouchInterceptor touchInterceptor = pageController.getAdapter();
            if (touchInterceptor == null || !touchInterceptor.getTouchGuard().shouldIntercept(offsetEvent)) {
                return super.dispatchTouchEvent(event);
            }
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // Action 3 is MotionEvent.ACTION_CANCEL; feeding it to this layout's own onTouchEvent
            // ends any pull in progress, and returning true consumes the event so the list does
            // not get it.
            cancelEvent.setAction(3);
            onTouchEvent(cancelEvent);
            offsetEvent.recycle();
            cancelEvent.recycle();
            return true;
        }
    };

    refreshLayout.setHeaderTexts(R.string.pulltorefresh_pull_to_refresh,
            R.string.pulltorefresh_release_to_refresh, R.string.pulltorefresh_loading);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnPullEventListener(this);

    View recommendView = pageController.getRecommendView();
    if (recommendView != null) {
        pageFrame.addHeaderView2(recommendView);
    }
    listView.addHeaderView(pageController.getRootLayout(), null, true);
    adapter.setCurrentView(pageController.getCurrentView());
    adapter.setLoadMoreEnabled(true);
    adapter.prepare();
    listView.setAdapter(adapter);
    listView.setBottomOverlay(pageFrame.getNaviBar());

    // The refresh layout, not the list, is returned, so it is the view the caller places in the
    // page.
    return refreshLayout;
  }

  @Override
  public void onPullEvent(PullRefreshLayout refreshLayout, int i) {
  }

  /**
   * pull to refresh on page "assist"
   */
  @Override
  public void onRefresh(final PullRefreshLayout refreshLayout) {
      // With networking disabled no request is made; the error toast and the end of the refresh
      // animation come after 1000 ms.
      if (MarketApplication.isNetworkDisabled()) {
          activity.postDelayed2(new Runnable() {
              public void run() {
                  activity.showToast((CharSequence) activity.getThemeString(R.string.network_error), Toast.LENGTH_SHORT);
                  refreshLayout.onRefreshComplete();
              }
          }, 1000);
      } else {
          BackgroundExecutor.execute(new Runnable() {
              @Override
              public void run() {
                  long begin = System.currentTimeMillis();
                  final boolean falg = AssistListController.this.requestData(true);
                  long useTime = System.currentTimeMillis() - begin;
                  // Requests under 1800 ms are padded to 2200 ms in total, so 500 ms of work
                  // sleeps 1700 ms; 1799 ms sleeps 401 ms, while 1800 ms or more is not padded at
                  // all.
                  if (useTime < 1800) {
                      try {
                          Thread.sleep(2200 - useTime);
                      } catch (InterruptedException e) {
                          e.printStackTrace();
                      }
                  }
                  // A finishing activity gets no UI updates posted, not even the end of the
                  // refresh animation.
                  if (activity.isFinishing()) {
                      return;
                  }

                  activity.post2(new Runnable() {
                      @Override
                      public void run() {
                          refreshLayout.onRefreshComplete();
                      }
                  });
                  Logger.e("pulltorefresh onRefresh flag " + falg + ", size " + extraItems.size());
                  // requestData also returns true for non-200 statuses that are not server errors,
                  // leaving extraItems empty, so the size check keeps such a refresh from clearing
                  // the page.
                  if (falg && extraItems.size() > 0) {
                      activity.post2(new Runnable() {
                          @Override
                          public void run() {
                              // The fields are read when this runs on the UI thread, handing over
                              // the lists requestData just filled.
                              pageController.setData(assistCard, items, assistItem);
                              pageController.refreshContent();
                              pageController.refreshAutoSwitch();
                              adapter.setData(extraItems, headerItems);
                          }
                      });
                  }
              }
          });
      }
  }

  @Override
  public void onPluginChanged(final PluginInfo plugin) {
      if (pageController != null) {
          // Compares the current thread id with the activity's thread so refreshAssistView always
          // runs on that thread, directly or through a post.
          if (android.os.Process.myTid() == activity.getThreadId()) {
              pageController.refreshAssistView();
          } else {
              activity.post2(new Runnable() {
                  public void run() {
                      if (pageController != null) {
                          pageController.refreshAssistView();
                      }
                  }
              });
          }
      }
  }

    public void onDestroy() {
        getPageController().destroyPage();
        DeviceSnGenerator.getInstance(activity).removeInfoListener(this);
    }
}
