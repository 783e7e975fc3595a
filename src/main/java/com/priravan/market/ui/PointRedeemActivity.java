/*
 * Shows the list of point-redeem items and runs a pending redeem after a sign-in style round trip.
 * On creation it registers with GlobalData for redeem-success and global-data notifications, and
 * it unregisters in onDestroy. The content is a StatefulFrameLayout: loadContent calls loadItems,
 * which fills items from a protocol request, createContentView builds the list through initViews,
 * and shouldShowContent tests that items has entries. onActivityResult arms needsRefresh and shows
 * a blocking dialog. The next uCenterInfoNotify posts refreshTask, which executes the stored
 * redeem and dismisses the dialog.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.control.GlobalData;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.net.protocol.tms.GetPointRedeemListNoLoginProtocol;
import com.priravan.market.net.protocol.tms.GetPointRedeemListProtocol;
import com.priravan.market.ui.adapter.PointRedeemAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.DrawableUtils;
import unnamed.LoadingDialog;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class PointRedeemActivity extends ActionBarActivity
    implements GlobalData.GlobalDataObserver, GlobalData.PointRedeemSuccessObserver {

  /**
   * Replaced by a fresh list on every loadItems call and passed to the request as its output; the
   * adapter is built with whatever list this field holds when initViews runs.
   */
  private List<PointRedeemInfo> items;
  private MarketListView listView;
  private PointRedeemAdapter redeemAdapter;
  private NavigationTitleBar titleBar;
  /**
   * Read from AppPrefs in loadItems; it chooses the request path and is handed to the adapter in
   * initViews.
   */
  private boolean anonymous;
  /**
   * Set only in onActivityResult and cleared by refreshTask after it runs once, so a single
   * notification triggers at most one redeem.
   */
  private boolean needsRefresh;
  private LoadingDialog loadingDialog;
  private StatefulFrameLayout pageView;

  @Override public void onCreate(Bundle savedInstanceState) {
    StatsReporter.record(39124992L);
    super.onCreate(savedInstanceState);
    // Both registrations are undone in onDestroy so GlobalData does not keep calling back into a
    // destroyed activity.
    GlobalData.getInstance().registerRedeemSuccessObserver(this);
    GlobalData.getInstance().registerGlobalDataObserver(this);

    ActivityHelper.getInstance(this).init();
    OnlineAnalysisManager.reportPersonMore(this, 6);
  }

  @Override public ActionBar createActionBar() {
    titleBar = new NavigationTitleBar(this);
    titleBar.setTitle(getResString(2131559367));
    titleBar.setItemVisibility(-4, View.VISIBLE);
    titleBar.setItemVisibility(-1, View.VISIBLE);
    return titleBar;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    GlobalData.getInstance().unRegisterRedeemSuccessObserver(this);
    GlobalData.getInstance().unRegisterGlobalDataObserver(this);
    StatsReporter.endRecord(39124992L, true);
    StatsReporter.commit();
    StatsReporter.release();
  }

  @Override public View createContentView3() {
    pageView = new StatefulFrameLayout(this) {
      @Override public boolean loadContent(View contentView) {
        return PointRedeemActivity.this.loadItems();
      }

      @Override public View createContentView() {
        return PointRedeemActivity.this.initViews();
      }

      @Override public boolean shouldShowContent() {
        return PointRedeemActivity.this.items != null && PointRedeemActivity.this.items.size() > 0;
      }

      @Override public int getPageID() {
        return 262144;
      }
    };
    pageView.load();
    return pageView;
  }

  protected View initViews() {
    listView = new MarketListView(this);
    redeemAdapter = new PointRedeemAdapter(this, items, listView, anonymous);
    redeemAdapter.setShowFooter(true);
    listView.setAdapter(redeemAdapter);
    // The footer starts visible, and a posted check hides it when DrawableUtils.isViewFilled
    // reports the list as filled.
    postToUi(new Runnable() {
      public void run() {
        if (DrawableUtils.isViewFilled(listView)) {
          redeemAdapter.setShowFooter(false);
        }
      }
    });

    return listView;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 100 with RESULT_OK arms the refresh; any other result clears the flag so a
    // later notification does nothing but dismiss.
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      loadingDialog = new LoadingDialog(this);
      loadingDialog.setCancelable(false);
      loadingDialog.setMessageRes(2131559775);
      loadingDialog.showSafely();
      needsRefresh = true;
    } else {
      needsRefresh = false;
    }
  }

  private boolean loadItems() {
    int result;
    items = new ArrayList<PointRedeemInfo>();
    anonymous = AppPrefs.getInstance(this).isAnonymous();
    if (anonymous) {
      GetPointRedeemListNoLoginProtocol request = new GetPointRedeemListNoLoginProtocol(this);
      GetPointRedeemListProtocol taskRequest = new GetPointRedeemListProtocol(this);
      taskRequest.setOutput(new Object[] { items });
      taskRequest.setPath(StatsReporter.getPath());
      // Users not logged in go through a paged request wrapping the task request; others call the task
      // request directly with different arguments.
      result = request.setInput(2, 0, 20)
          .setOutput(taskRequest)
          .request();
    } else {
      GetPointRedeemListProtocol request = new GetPointRedeemListProtocol(this);
      request.setPath(StatsReporter.getPath());
      result = request.setInput(2, 1, 20)
          .setOutput(new Object[] { items })
          .request();
    }

    // A 200 result publishes the list to GlobalData. Any other code still returns true unless
    // ProtocolRequest.isServerError flags it, and shouldShowContent then decides from whether
    // items has entries.
    if (200 == result) {
      GlobalData.getInstance().setTotalPointRedeemInfos(items);
      return true;
    }
    return !ProtocolRequest.isServerError(result);
  }

  @Override public void onRedeemSuccessRefresh(PointRedeemInfo pointItem) {
    // The adapter exists only after initViews, so redeem notifications arriving earlier are
    // dropped.
    if (redeemAdapter != null) {
      redeemAdapter.refreshItem(pointItem.getPrId());
    }
  }

  private Runnable refreshTask = new Runnable() {
    public void run() {
      if (needsRefresh) {
        GlobalData.getInstance().executeRedeem(PointRedeemActivity.this,
            GlobalData.getInstance().getToBeRedeemInfo());
      }
      needsRefresh = false;
      if (loadingDialog != null) {
        loadingDialog.dismissSafely();
      }
    }
  };

  /**
   * The mask is ignored. With no dialog showing the task waits 1200 ms; with a dialog it runs at
   * once, so the dialog is dismissed as soon as data arrives.
   */
  @Override public void uCenterInfoNotify(int mask) {
    if (loadingDialog == null) {
      postToUiDelayed(refreshTask, 1200);
    } else {
      postToUi(refreshTask);
    }
  }
}
