/*
 * Shows a gift category list whose title and content depend on EXTRA_GIFT_TYPE, with
 * ENTER_GIFT_TYPE also passed to the GiftCategoryGroup page; both default to 0. onCreate pushes a
 * stats node that onDestroy pops before flushing and uploading. Resume, pause and destroy are
 * forwarded to the page. When back2Parent is set, backToParent opens MainActivity with extras for
 * tab 2, page 1 and a forced switch.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;

import unnamed.ActionBar;
import unnamed.StatsReporter;
import unnamed.TitleActionBar;

public class GiftCategoryActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {

	private GiftCategoryGroup giftPage;
	// selects the page title: 1 and 2 are special categories, anything else is the general list
	private int giftType = 0;
	/**
	 * Read from ENTER_GIFT_TYPE and used only when constructing GiftCategoryGroup.
	 */
	private int enterType = 0;

	@Override
	public void onCreate(Bundle arg0) {
		StatsReporter.push(1572864L);// 礼包列表页
		giftType = getIntent().getIntExtra("EXTRA_GIFT_TYPE", 0);
		enterType = getIntent().getIntExtra("ENTER_GIFT_TYPE", 0);
		// The gift type is also handed to setParams before super.onCreate runs.
		setParams(new Object[] { giftType });
		super.onCreate(arg0);
	}

	@Override
	protected void onDestroy() {
		StatsReporter.pop(1572864L, true);
		StatsReporter.flush();
		StatsReporter.upload();
		super.onDestroy();
		if (giftPage != null) {
			giftPage.onActivityDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (giftPage != null) {
			giftPage.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (giftPage != null) {
			giftPage.onActivityPause();
		}
	}

	@Override
	public View createContentView3() {
		giftPage = new GiftCategoryGroup(this, false,giftType, enterType);
		return giftPage;
	}

	@Override
	public ActionBar createActionBar() {
		TitleActionBar bar = new TitleActionBar(this);
		if (1 == giftType) {
			bar.setTitle(getString(R.string.gift_novice));
		} else if (2 == giftType) {
			bar.setTitle(getString(R.string.gift_score));
		} else {
			bar.setTitle(getString(R.string.gift_name));
		}
		bar.setOnNavigationListener(this);
		return bar;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	public void backToParent() {
		// back2Parent comes from the superclass; when it is false this override does nothing.
		if (back2Parent) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainIntent.putExtra("TAB_INDEX", 2);
			mainIntent.putExtra("PAGE_INDEX", 1);
			mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
			// The MainActivity intent travels inside another intent under EXTRA_MAIN_INTENT, which
			// is what MainActivity.launch receives.
			Intent addition = new Intent();
			addition.putExtra("EXTRA_MAIN_INTENT", mainIntent);
			MainActivity.launch(this, addition);
		}
	}
}
