/*
 * Declares the calls made on a tabbed page group: tab clicks and page selection, menus, themes,
 * orientation, key events, showing and hiding, and the activity lifecycle. It also reports numeric
 * nodes per page and for the whole group, and the selected index.
 */
package com.priravan.market.ui;

import android.view.KeyEvent;
import android.view.View;

public interface IPageGroup {
	
	public void currentTabClicked(int position);

	public void changeMenuState();

	public void onOrientationChanged(boolean isLandscape);

	public long getOpNode(int position);
	
	public long getUiNode(int position);
	
	public long getRootUiNode();	
	
	public void onActivityResume();
	
	public void onActivityPause();
	
	public void show();
	
	public void hide();
	
	public void closeMenu();

	public void onActivityDestroy();
	/**
	 * 获取Tab条控件
	 * @return Tab条对应控件
	 */
	public View getTabBar();

	/**
	 * 选定某个页
	 * @param position 页下标
	 */
	public void selectPage(int position);
	
	/**
	 * 选定某个页
	 * @param position 页下标
	 * @param isLaunch 是否需要加载 
	 */
	public void selectPage(int position, boolean isLaunch);
	
	public void onChangeTheme();
	
	public boolean onKeyUp(int keyCode, KeyEvent event);
	
	public int getSelection();
}
