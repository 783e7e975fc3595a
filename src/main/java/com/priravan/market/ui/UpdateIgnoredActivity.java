/*
 * Shows the updates the user chose to ignore. createContentView subscribes the activity to
 * InstalledApps as both a package listener and an update listener, inflates a header with a
 * clickable footer area, builds the IgnoredUpdateView and asks UpdateManager to refresh. onDestroy
 * removes both subscriptions. Each count, package or name change posts a RefreshTask, and status
 * reports post an ErrorTask carrying the error code. Nothing in the class assigns adapter,
 * listView or items directly; they get values only through the static setters.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

import unnamed.ErrorTask;
import unnamed.IgnoredUpdateAdapter;
import unnamed.IgnoredUpdateView;
import unnamed.InstalledApps;
import unnamed.MarketBaseActivity;
import unnamed.PackageListener;
import unnamed.PageHost;
import unnamed.PageView;
import unnamed.RefreshTask;
import unnamed.StatsTracker;
import unnamed.UpdateListener;
import unnamed.UpdateManager;

public class UpdateIgnoredActivity extends MarketBaseActivity implements PageHost, View.OnClickListener, UpdateListener,
        PackageListener
{

    private MarketListView listView;
    private IgnoredUpdateAdapter adapter;
    private PageView     pageView;
    private List         items;
    private LinearLayout footerLayout;
    private View         headerView;

    @Override
    protected void handleMessage(Message msg)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatsTracker.track(7667712);
        getActionBarWrapper().setTitle(getStringById(2131362053));
        getActionBarWrapper().setPageHost(this);
        // pageView is assigned in createContentView, so this needs that method to have run before
        // this point.
        pageView.init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // adapter is null until setAdapter has been called.
        if (adapter != null)
        {
            adapter.resume();
        }
        registerAdapter(adapter);
    }

    @Override
    public View createContentView()
    {
        // The casts choose the addListener overload for each interface, since this activity
        // implements both.
        InstalledApps.getInstance(this).addListener((PackageListener) this);
        InstalledApps.getInstance(this).addListener((UpdateListener) this);
        headerView = inflateLayout(2130903071);
        footerLayout = (LinearLayout) headerView.findViewById(2131296475);
        footerLayout.setOnClickListener(this);

        pageView = new IgnoredUpdateView(this, this);
        UpdateManager.getInstance(this).refresh();

        return pageView;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (adapter != null)
        {
            adapter.release();
        }

        // Removes both registrations made in createContentView, with the same casts choosing the
        // overloads.
        InstalledApps.getInstance(this).removeListener((PackageListener) this);
        InstalledApps.getInstance(this).removeListener((UpdateListener) this);
    }

    @Override
    public void onClick(View v)
    {
        // Comparing ids matches the footer. A click passes the current items to the adapter and
        // tells UpdateManager to select tab 2.
        if (v.getId() == footerLayout.getId())
        {
            adapter.setItems(items);
            UpdateManager.getInstance(this).selectTab(2);
        }
    }

    @Override
    public void onNavigateBack()
    {
        finish();
        // Back navigation and onExit both end, flush and release the tracking started in onCreate.
        StatsTracker.end(7667712, true);
        StatsTracker.flush();
        StatsTracker.release();
    }

    @Override
    protected boolean onExit()
    {
        StatsTracker.end(7667712, true);
        StatsTracker.flush();
        StatsTracker.release();
        return super.onExit();
    }
    
    @Override
    public void onStatusChanged(int code, int error, String msg)
    {
        // The status code and message are not used; only the error code reaches ErrorTask.
        post(new ErrorTask(this, error));
    }

    @Override
    public void onCountChanged(int count)
    {
        refreshItems();
    }

    @Override
    public void onPackageChanged(PackageInfo packageInfo, boolean added)
    {
        refreshItems();
    }

    @Override
    public void onNameChanged(String packageName, boolean added)
    {
        refreshItems();
    }
    
    /**
     * All three change callbacks funnel here; the list reload happens in the posted RefreshTask,
     * not inside the callback.
     */
    private void refreshItems()
    {
        post(new RefreshTask(this));
    }
    
    /**
     * Static accessors for private fields; each setter returns the value it has just assigned.
     */
    public static IgnoredUpdateAdapter getAdapter(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.adapter;
    }
    
    public static IgnoredUpdateAdapter setAdapter(UpdateIgnoredActivity updateIgnoredActivity,
            IgnoredUpdateAdapter adapter)
    {
        return updateIgnoredActivity.adapter = adapter;
    }
    
    public static MarketListView setListView(UpdateIgnoredActivity updateIgnoredActivity,
            MarketListView listView)
    {
        return updateIgnoredActivity.listView = listView;
    }
    
    public static List setItems(UpdateIgnoredActivity updateIgnoredActivity,
            List items)
    {
        return updateIgnoredActivity.items = items;
    }
    
    public static List getItems(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.items;
    }
    
    public static MarketListView getListView(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.listView;
    }
    
    public static LinearLayout getFooterLayout(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.footerLayout;
    }
    
    public static View getHeaderView(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.headerView;
    }
    
    public static PageView getPageView(UpdateIgnoredActivity updateIgnoredActivity)
    {
        return updateIgnoredActivity.pageView;
    }
}
