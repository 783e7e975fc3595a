/*
 * Lists an app's permissions. onCreate reads the permission list and an AppDetailExtraInfo from
 * the intent, createContentView3 hands both to a PermissionView and shows its view, and the title
 * bar's navigation finishes the page.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppPermissionInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.widget.PermissionView;

/**
 * 应用权限列表页
 */
public class DetailPermissionActivity extends ActionBarActivity implements
        NavigationTitleBar.OnNavigationListener
{
    private PermissionView permissionList;
    private NavigationTitleBar husky;
    private AppDetailExtraInfo agent;
    private List<AppPermissionInfo> permissions;
    
    @Override
    public void onCreate(Bundle icicle)
    {
        Intent intent = getIntent();
        if (intent == null)
            return;
        try
        {
            // Unparcelling errors are logged, and a missing or unreadable list becomes an empty
            // one before it reaches PermissionView.
            permissions = intent.getParcelableArrayListExtra("EXTRA_PERMISSION_LIST");
        }
        catch (Throwable t)
        {
            Logger.logError(t);
        }
        
        if (permissions == null)
            permissions = new ArrayList<AppPermissionInfo>();
        
        // The extra info is passed on as read and may be null.
        agent = intent.getParcelableExtra("APP_EXTRA_INFO");
        
        super.onCreate(icicle);
    }
    
    @Override
    public View createContentView3()
    {
        permissionList = new PermissionView(this);
        permissionList.setPermissions(agent, permissions);
        return permissionList.getView();
    }
    
    @Override
    public ActionBar createActionBar()
    {
        husky = new NavigationTitleBar(this);
        husky.setTitle(getThemeString(R.string.fs_app_permission_asm));
        // Navigation events come back to onNavigate, which closes the page.
        husky.setOnNavigationListener(this);
        husky.setItemVisibility(-4, View.VISIBLE);
        husky.setItemVisibility(-1, View.VISIBLE);
        return husky;
    }
    
    @Override
    public void onNavigate()
    {
        finish();
    }
}
