/*
 * Hosts a NumBoxDynamicGroup page in one of two modes chosen by the EXTRA_TYPE extra. The title
 * bar has action item 5, which shows an overdue badge and opens OverduePrizeActivity. The group
 * gets the mode, a capped start tab and this activity as its title-visibility listener through
 * overrides, and it receives this activity's resume, pause and destroy. Title navigation, a
 * close-login result, result code 1000 and back all go through handleBackPressed, so the exit
 * statistics are reported before leaving.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;

import unnamed.ActivityHelper;
import unnamed.AppSettings;
import unnamed.StringUtils;
import unnamed.StatsReporter;
import unnamed.TabBadgeView;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActionBar;
import unnamed.TitleActionBar;

public class NumBoxActivity extends ActionBarActivity implements
		ActionBar.OnActionItemClickListener, ActivityHelper.Listener,
		AppSettings.SettingsListener, TitleActionBar.OnNavigationListener,
		NumBoxDynamicGroup.onOverTitleVisibleListener {

	private NumBoxDynamicGroup numBoxGroup;
	private TitleActionBar titleActionBar;
	private int type = 0;
	private int initialTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are stored before super.onCreate, so type and initialTab already hold their
		// values if the base class builds the action bar or content during that call.
		type = getIntent().getIntExtra("EXTRA_TYPE", 0);
		initialTab = getIntent().getIntExtra("EXTRA_TAB_INDEX", 1) - 1;
		super.onCreate(savedInstanceState);
		ActivityHelper.getInstance(this).register();
		ActivityHelper.getInstance(this).setListener(this);
		AppSettings.getInstance(this).addListener(this);
	}

	@Override
	public View createContentView3() {
		numBoxGroup = new NumBoxDynamicGroup(this, false) {
			@Override
			public int getType() {
				return NumBoxActivity.this.type;
			}

			@Override
			public int getInitPageTab() {
				// The one-based tab extra is made zero-based and capped at 2. A missing extra
				// gives 1 - 1 = 0, and an extra of 5 gives 4, which is returned as 2.
				return NumBoxActivity.this.initialTab < 2 ? NumBoxActivity.this.initialTab : 2;
			}

			@Override
			public NumBoxDynamicGroup.onOverTitleVisibleListener getTitleVisibleListener() {
				return NumBoxActivity.this;
			}
		};
		numBoxGroup.setBackgroundColor(Color.TRANSPARENT);
		numBoxGroup.show();
		return numBoxGroup;
	}

	/**
	 * Looks up the view of action item 5, which createActionBar adds. To hide, it blanks the text
	 * and uses INVISIBLE so the item keeps its space; otherwise it shows the overdue label. It
	 * does nothing if the view is not found.
	 */
	private void updateTagBadge(boolean hide) {
		TabBadgeView notViewCountTxt = titleActionBar
				.getActionItemView(5);
		if (notViewCountTxt != null) {
			if (hide) {
				notViewCountTxt.setTagText("");
				notViewCountTxt.setVisibility(View.INVISIBLE);
			} else {
				notViewCountTxt.setVisibility(View.VISIBLE);
				notViewCountTxt.setTagText(getThemeString(R.string.box_overdue));
			}
		}
	}

	@Override
	public ActionBar createActionBar() {
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		if (this.type == 0) {
			titleActionBar.setTitle(getThemeString(R.string.fragment_title_box));
		} else {
			titleActionBar.setTitle(getThemeString(R.string.fragment_title_tax));
		}
		// Hides two built-in title bar items.
		titleActionBar.setItemVisibility(-4, View.GONE);
		titleActionBar.setItemVisibility(-1, View.GONE);
		// Item 5 starts with empty text; updateTagBadge fills or clears it.
		titleActionBar.addActionItem(5, null, "");
		titleActionBar.setOnActionItemClickListener(this);
		return titleActionBar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (numBoxGroup != null) {
			numBoxGroup.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (numBoxGroup != null) {
			numBoxGroup.onActivityPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The group is torn down before super.onDestroy, and the registrations made in onCreate
		// are removed after it.
		if (numBoxGroup != null) {
			numBoxGroup.onActivityDestroy();
		}
		super.onDestroy();
		ActivityHelper.getInstance(this).unregister();
		AppSettings.getInstance(this).removeListener(this);
	}

	@Override
	protected void notifyParamsReady() {

	}

	@Override
	protected boolean handleBackPressed() {
		// The reported event depends on the mode, so the two pages are counted apart. The session
		// is flushed and ended before the base class handles the back press.
		if (type == 0) {
			StatsReporter.reportEvent(39190528L, true);
		} else {
			StatsReporter.reportEvent(54525952L, true);
		}
		StatsReporter.flush();
		StatsReporter.endSession();
		return super.handleBackPressed();
	}

	@Override
	protected boolean allowsTranslucentStatus() {
		return true;
	}

	@Override
	public void onNavigate() {
		handleBackPressed();
	}

	@Override
	public void onActionItemClick(View itemView) {
		ActionItem actionItem = (ActionItem) itemView.getTag();
		int actionId = actionItem.getId();
		switch (actionId) {
		case 5:
			// Request code 100 is sent, but onActivityResult checks only the result code, and 1001
			// clears the badge.
			startActivityForResult(new Intent(this,
					OverduePrizeActivity.class), 100);
			break;
		}
	}

	@Override
	public void onCloseResult(AccountTransactionsActivity.CloseCode code) {
		if (code == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
			handleBackPressed();
		}
	}

	@Override
	public void onSettingChanged(final String prefKey, final Object oldVal,
			Object objValue) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Only a change of "land" from a non-empty string resets and refreshes the group.
				// A first-time value, where the old value is null or empty, leaves the group as it
				// is.
				if (prefKey.equals("land")) {
					if (oldVal instanceof String
							&& !StringUtils.isEmpty((CharSequence) oldVal)) {
						if (NumBoxActivity.this.numBoxGroup != null) {
							NumBoxActivity.this.numBoxGroup.reset();
							NumBoxActivity.this.numBoxGroup.refreshPage();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1000) {
			handleBackPressed();
		} else if (resultCode == 1001) {
			updateTagBadge(true);
		}
	}

	@Override
	public void onVisible(boolean val) {
		// The badge shows while the group reports its over-title part as hidden, and it hides once
		// that part is visible.
		updateTagBadge(!val);
	}
}
