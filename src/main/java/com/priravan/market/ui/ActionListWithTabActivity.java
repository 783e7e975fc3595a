/*
 * Hosts an ActionListDynamicGroup tab view for an action list. onCreate reads the list parameters
 * and optional tab names from the intent, starts a stats page chosen by listType and captures its
 * path. createContentView3 builds the tab view from those values and shows it. Resume, pause,
 * destroy and back-key events are forwarded to the tab view, and onDestroy ends the same stats
 * page before flushing and resetting the reporter.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActionBar;
import unnamed.LoadingDialog;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class ActionListWithTabActivity extends ActionBarActivity implements
        DialogInterface.OnCancelListener
{
    private int listType;
    private long actionId;
    private String packageName, title;
    private ActionListDynamicGroup tabView;
    private int launchTabIndex, tabSwitchMode;
    private String tabNamesJson;
    private String[] tabNames;
    private int mode = 0;
    private TitleActionBar titleBar;
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // 数据传入
        Intent intent = getIntent();
        if (intent != null)
        {
            actionId = intent.getLongExtra("EXTRA_AID", -1);
            packageName = intent.getStringExtra("EXTRA_PKGNAME");
            title = intent.getStringExtra("EXTRA_TITLE");
            listType = intent.getIntExtra("EXTRA_ACTION_LIST_TYPE", 0);
            // TAB_NAMES is a JSON array, used only when it parses and holds at least two entries.
            // A one-entry array or malformed text leaves tabNames null, and getTabNames later
            // supplies two built-in names.
            tabNamesJson = intent.getStringExtra("TAB_NAMES");
            if (!StringUtils2.isEmpty((CharSequence) tabNamesJson))
            {
                try
                {
                    JSONArray json = new JSONArray(tabNamesJson);
                    if (json == null || json.length() < 2)
                    {
                    }
                    else
                    {
                        String[] tabNamesT = new String[json.length()];
                        for (int i = 0; i < json.length(); i++)
                        {
                            // optString turns each entry into a string without throwing.
                            tabNamesT[i] = json.optString(i);
                        }
                        tabNames = tabNamesT;
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
            tabSwitchMode = intent.getIntExtra("TAB_SWITCH", 0);
            launchTabIndex = intent.getIntExtra("EXTRA_TAB_INDEX", 0);
            // As in the plain list screen, listType 0 selects mode 1, which is handed to the tab
            // view.
            if (listType == 0)
            {
                mode = 1;
            }
            setParams(title, listType, launchTabIndex, tabNames, tabSwitchMode);
        }

        // The page is started before path is read, so the tab view gets this page's path;
        // onDestroy ends the id chosen by the same test.
        if (listType == 1)
        {
            StatsReporter.startPage(53739520L);
        }
        else if (listType == 2)
        {
            StatsReporter.startPage(53805056L);
        }
        else
        {
            StatsReporter.startPage(1441792L);
        }
        path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar()
    {
        // 标题栏
        titleBar = new TitleActionBar(this);
        titleBar.setFlags(-4, 0);
        titleBar.setFlags(-1, 0);
        if (StringUtils2.isEmpty((CharSequence) title))
            titleBar.setTitle(getString(2131558456));
        else
        {
            titleBar.setTitle(title);
        }
        return titleBar;
    }

    public int getListType()
    {
        return listType;
    }

    @Override
    public View createContentView3()
    {
        // Built from the fields set in onCreate, with the launch index and tab names supplied
        // through the overrides below.
        tabView = new ActionListDynamicGroup(this, false, packageName, actionId,
                listType, mode, path, tabSwitchMode)
        {
            @Override
            public int getLaunchTabIndex()
            {
                return launchTabIndex;
            }

            @Override
            public String[] getTabNames()
            {
                // Fallback for when the intent gave no usable names; the array is stored in
                // tabNames, so later calls return the same array.
                if (tabNames == null || tabNames.length <= 0)
                {
                    tabNames = new String[] { "热门活动", "游戏预约" };
                }
                return tabNames;
            }
        };
        // show is called before the view is returned as content.
        tabView.show();
        return tabView;
    }

    @Override
    protected void onDestroy()
    {
        if (tabView != null)
        {
            tabView.onActivityDestroy();
        }
        super.onDestroy();
        if (listType == 1)
        {
            StatsReporter.endPage(53739520L, true);
        }
        else if (listType == 2)
        {
            StatsReporter.endPage(53805056L, true);
        }
        else
        {
            StatsReporter.endPage(1441792L, true);
        }
        StatsReporter.flush();
        StatsReporter.reset();
    }

    @Override
    public void backToParent()
    {
        if (back2Parent)
        {
            Intent aIntent = new Intent(this, MainActivity.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.putExtra("TAB_INDEX", 0);
            aIntent.putExtra("PAGE_INDEX", 0);
            aIntent.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
            aIntent.putExtra("EXTRA_FORCE_SWITCH", true);
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_INTENT", aIntent);
            MainActivity.startMain(this, intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (tabView != null)
        {
            // Resume and pause are passed to the tab view after the base class has handled them.
            tabView.onActivityResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (tabView != null)
        {
            tabView.onActivityPause();
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args)
    {
        switch (id)
        {
            case 1:
                LoadingDialog dlg = new LoadingDialog(this);
                dlg.setCancelable(true);
                dlg.setOnCancelListener(this);
                dlg.setMessage(getString(2131559090));
                return dlg;
            default:
                break;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    protected boolean exitToParent()
    {
        // The tab view gets the back key first, and the base class handles the exit only when the
        // tab view does not consume it.
        if (tabView != null && tabView.onBackKeyPressed())
        {
            return true;
        }
        else
        {
            return super.exitToParent();
        }
    }

}
