/*
 * Lists the installed themes, with a default entry pinned at the top. items is shared with
 * ThemeAdapter and is rebuilt in two ways: refreshItems reads InstalledApps, and onThemesLoaded
 * passes its list as a message with arg1 1 to handleMessage. Both ways clear items, copy the
 * themes in and insert the shared placeholder at index 0. The activity listens to ThemeNotifier
 * from onCreate until onDestroy. The tracking started in onCreate is ended on back navigation or
 * on exit.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.InstalledApps;
import unnamed.BaseActivity;
import unnamed.PageHost;
import unnamed.PageView;
import unnamed.StatsTracker;
import unnamed.ThemeAdapter;
import unnamed.ThemeItem;
import unnamed.ThemeListener;
import unnamed.ThemeNotifier;
import unnamed.ThemeView;

public class ThemeManagementActivity extends BaseActivity implements PageHost, ThemeListener
{

    private List<Object>                  items = new ArrayList<Object>(5);
    private MarketListView               listView;
    private ThemeAdapter                 adapter;
    /**
     * Static, so every instance shares it; its title and package name are overwritten with this
     * app's values on each rebuild, while version code and name come from MarketApplication once.
     */
    private static final ThemeItem placeholderItem = new ThemeItem(0l,
            null, null, "", "", MarketApplication.getVersionCode(), 0l, MarketApplication.getVersionName());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBarWrapper().setTitle(getStringById(R.string.theme_management_title));
        getActionBarWrapper().setPageHost(this);

        // Registered here and unregistered in onDestroy, so onThemesLoaded stops once the screen
        // is destroyed.
        ThemeNotifier.getInstance(this).register(this);
        
        StatsTracker.track(11534336);
    }

    /**
     * Reads installed themes synchronously and does not notify the adapter; the caller has to
     * refresh the list.
     */
    private void rebuildItems()
    {
        items.clear();
        items.addAll(InstalledApps.getInstance(this).getInstalledThemes());

        placeholderItem.setTitle(getText(R.string.theme_default_title).toString());
        placeholderItem.setPackageName(getPackageName());
        // Inserting at index 0 keeps the default entry first; two installed themes give three
        // items, with the default at position 0.
        items.add(0, placeholderItem);
    }

    @Override
    public View createContentView()
    {
        PageView themeView = new ThemeView(this, this);
        themeView.init();
        return themeView;
    }

    /**
     * Reached only through getListLayout; wraps the list in a FrameLayout that has the card
     * background and lets the list fill it.
     */
    private View createListLayout()
    {
        FrameLayout frameLayout = new FrameLayout(getContextCompat());

        listView = new MarketListView(this);
        adapter = new ThemeAdapter(this, items, listView);
        adapter.load();
        listView.setAdapter(adapter);
        frameLayout.setBackgroundDrawable(getDrawableById(R.drawable.bg_card));
        frameLayout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }
    
    @Override
    protected void handleMessage(Message msg)
    {
        // Only arg1 1, the value onThemesLoaded sets, is handled; other messages are ignored.
        switch (msg.arg1)
        {
            case 1:
            {
                // The cast is unchecked; elements are copied into items as they are.
                List<?> themes = (List<?>) msg.obj;
                if (items != null)
                {
                    items.clear();
                    items.addAll(themes);

                    placeholderItem.setTitle(getText(R.string.theme_default_title).toString());
                    placeholderItem.setPackageName(getPackageName());
                    items.add(0, placeholderItem);
                }
                if (adapter != null)
                {
                    // items is the list the adapter was created with, so setItems passes the same
                    // object before the redraw.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
	public void onResume()
    {
        super.onResume();
        // adapter is null until createListLayout has run; resuming reloads it and redraws the
        // rows.
        if (adapter != null)
        {
            adapter.load();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
	public void onPause()
    {
        super.onPause();
        if (adapter != null)
        {
            adapter.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy.
        ThemeNotifier.getInstance(this).unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNavigateBack()
    {
        // Back navigation and onExit both end, flush and release the tracking begun in onCreate.
        finish();
        StatsTracker.end(11534336, true);
        StatsTracker.flush();
        StatsTracker.release();
    }

    @Override
    protected boolean onExit()
    {
        StatsTracker.end(11534336, true);
        StatsTracker.flush();
        StatsTracker.release();
        return super.onExit();
    }

    @Override
    public void onThemesLoaded(List themes)
    {
        // Rather than touching items here, the themes are wrapped in a message with arg1 1, so the
        // list update happens in handleMessage through the activity's handler.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = themes;
        getHandler().sendMessage(msg);
    }
    
    /**
     * Static entry points that call the private members for callers holding an activity.
     */
    public static void refreshItems(ThemeManagementActivity act)
    {
        act.rebuildItems();
    }
    
    public static View getListLayout(ThemeManagementActivity themeManagementActivity)
    {
        return themeManagementActivity.createListLayout();
    }
}
