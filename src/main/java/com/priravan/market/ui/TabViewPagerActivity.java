/*
 * Base for tabbed pager screens that, after base setup, sets the window's soft input mode to 32
 * (adjust pan).
 */
package com.priravan.market.ui;

import android.os.Bundle;

import unnamed.TabPagerInterface;

public abstract class TabViewPagerActivity extends ActionBarActivity implements TabPagerInterface {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(32);
	}
}
