/*
 * Shows a category screen: the CategoryInfo passed as the EXTRA_DATA parcelable is loaded into a
 * new CategoryView built with the category action bar delegate. onCreate starts a statistics
 * record and onDestroy ends it under the same code. After the end record, statistics are flushed
 * and then reset.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.CategoryInfo;

import unnamed.ActionBarDelegate;
import unnamed.CategoryActionBarDelegate;
import unnamed.CategoryView;
import unnamed.Statistics;

/**
 * 【分类】界面
 * 
 */
public class EbookCategoryActivity extends ActionBarActivity {
	CategoryView view;
	CategoryInfo category;
	private CategoryActionBarDelegate delegate;

	@Override
	public View createContentView3() {
		category = (CategoryInfo) getIntent().getParcelableExtra("EXTRA_DATA");
		// Takes the delegate field as it stands when this runs, so the view gets whatever
		// createActionBarDelegate has stored.
		view =  new CategoryView(this, false, delegate);
        view.setCategory(category);
		return view;
	}

	@Override
	public ActionBarDelegate createActionBarDelegate() {
		delegate = new CategoryActionBarDelegate(this);
		return delegate;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//统计Action
		Statistics.recordStart(26476544);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// view is still null if onDestroy runs before createContentView3 was called.
		if (view != null) {
			view.destroy();
		}
		//应用结束记录
		Statistics.recordEnd(26476544, true);
		Statistics.flush();
		Statistics.reset();
	}
	
}
