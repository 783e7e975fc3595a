/*
 * Shows one task's remark text in a padded TextView on a coloured background. The intent extra
 * EXTRA_TYPE_DESC picks the task and title: 1 gives task "T3", 2 gives task "T2"; any other value
 * leaves both text and title unset.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;

public class TaskDescriptionActivity extends ActionBarActivity{
	private int type = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the type is set before anything super.onCreate triggers;
		// it defaults to 0.
		type = getIntent().getIntExtra("EXTRA_TYPE_DESC", 0);
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View createContentView3() {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(getResColor(2131099993));
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(this);
		textView.setTextColor(getResColor(2131099857));
		// The 3 dp gap is added to line spacing, with the multiplier left at 1.
		textView.setLineSpacing(Float.parseFloat(""+dipToPx(3.0F)), 1);
		// The dimension is applied as raw pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResDimension(2131166009));
		
		TaskInfo taskInfo = null;
		switch(type) {
		case 1:
		    taskInfo = TaskCenterManager.getInstance(this).getTaskInfo("T3"); 
			break;
		case 2:
			taskInfo = TaskCenterManager.getInstance(this).getTaskInfo("T2");
			break;
		}
		// An unknown type or a missing task leaves the text empty.
		if (taskInfo != null){
		    textView.setText(taskInfo.getRemark());
		}
		
		// 15 dp on both sides, 10 dp at the top and 8 dp at the bottom.
		int margin = dipToPx(15.0F);
		textView.setPadding(margin, dipToPx(10.0F), margin, dipToPx(8.0F));
		relativeLayout.addView(textView, relativeParams);
		return relativeLayout;
	}

	@Override
	public ActionBar createActionBar() {
		 NavigationTitleBar navTitleBar = new NavigationTitleBar(this);
		 // Both items are hidden on this page.
		 navTitleBar.setItemVisibility(-4, View.GONE);
		 navTitleBar.setItemVisibility(-1, View.GONE);
		 switch(type) {
		 case 1:
	         navTitleBar.setTitle(getString(2131559565));
	         break;
		 case 2:
			 navTitleBar.setTitle(getString(2131559566));
			 break;
		 }
		 return navTitleBar;
	}
}
