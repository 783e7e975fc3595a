/*
 * Shows the user's prizes, with a title-bar item that opens the overdue prizes screen, and sends
 * the user to login when the prize request returns 9016. A StatefulFrameLayout calls loadPrizes to
 * fetch the first page into prizeData. initViews then builds an EditListView and a
 * MyPrizeListAdapter over its items. Some results from launched screens and a change of the "land"
 * preference both reload the frame. The listeners added in onCreate are removed in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.ui.widget.EditListView;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.ui.adapter.MyPrizeListAdapter;
import unnamed.TitleActionBar;
import com.priravan.market.net.protocol.tms.GetMyPrizeProtocol;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TabBadgeView;

public class MyPrizeActivity extends ActionBarActivity implements ActionBar.OnActionItemClickListener,
		ActivityHelper.LoginResultListener, AppPrefs.PrefChangeListener {

	private StatefulFrameLayout prizeFrame;
	private TitleActionBar titleBar;
	private MyPrizeListAdapter prizeAdapter;
	private EditListView prizeListView;
	private UserPrizeData prizeData;
	/**
	 * Code of the last prize request. handleLoginRequired reads it when the frame reports no
	 * content. An anonymous load leaves the previous value in place.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstance) {
		StatsReporter.start(39190528L);
		super.onCreate(savedInstance);
		ActivityHelper.getInstance(this).registerListener(this);
		AppPrefs.getInstance(this).addPrefListener(this);
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new TitleActionBar(this);
		titleBar.setTitle(getThemeString(R.string.my_lottery));
		titleBar.setActionVisibility(-4, View.GONE);
		titleBar.setActionVisibility(-1, View.GONE);
		// Item 5 starts with empty text. setOverdueTagVisible shows or hides its badge, and
		// onActionItemClick opens the overdue prizes screen from it.
		titleBar.setItem(5, null, "");
		titleBar.setOnActionItemClickListener(this);
		return titleBar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsReporter.finish(39190528L, true);
		StatsReporter.flush();
		StatsReporter.reset();
		ActivityHelper.getInstance(this).release();
		AppPrefs.getInstance(this).removePrefListener(this);
	}

	@Override
	public View createContentView3() {
		prizeFrame = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View content) {
				return loadPrizes();
			}

			@Override
			public View createContentView() {
				return initViews();
			}

			@Override
			public boolean shouldShowContent() {
				// Content shows only when the loaded data has at least one item. Otherwise the
				// overdue tag is updated in a posted runnable.
				boolean valid = (prizeData.getItems() != null && prizeData
						.getItems().size() > 0) ? true : false;
				if (!valid) {
					post(new Runnable() {
						@Override
						public void run() {
							setOverdueTagVisible(false);
						}
					});
				}
				return valid;
			}

			@Override
			public int getPageID() {
				return 131072;
			}

			@Override
			public boolean shouldHideButtons() {
				return true;
			}

			@Override
			public String getNoContentBtnTxtString() {
				return getString(R.string.view_lottery_more);
			}

			@Override
			public String getNoContentTxtString() {
				return getString(R.string.prize_empty);
			}

			@Override
			public View.OnClickListener getNoContentBtnClickListener() {
				return new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The no-content button opens the lottery screen and closes this one.
						startActivity(new Intent(MyPrizeActivity.this,
								LotteryActivity.class));
						finish();
					}
				};
			}

			@Override
			public void onNoContent() {
				// Sends the user to login if the last request returned 9016.
				handleLoginRequired();
			}

		};
		prizeFrame.load();
		return prizeFrame;
	}

	private void handleLoginRequired() {
		// result 9016: drop the stored login and open the login screen
		if (resultCode == 9016) {
			AppPrefs.getInstance(this).clearLogin();
			showToast(getThemeString(R.string.prize_login_required), Toast.LENGTH_SHORT);
			Intent intent = new Intent();
			intent.setClass(this, AccountTransactionsActivity.class);
			// Opens the login screen for result with request code 102.
			startActivityForResult(intent, 102);
		}
	}

	/**
	 * The flag works in reverse. false shows the expired tag when the data has timed-out prizes,
	 * while true always hides it. For example, returning from the overdue screen with RESULT_OK
	 * passes true and hides the tag.
	 */
	private void setOverdueTagVisible(boolean visible) {
		TabBadgeView badge = titleBar.getActionItemView(5);
		if (badge != null) {
            if (!visible && prizeData.isHasTimeoutData()) {
				badge.setTagText(getThemeString(R.string.prize_overdue_expired));
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setTagText("");
				badge.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected View initViews() {
		prizeListView = new EditListView(this);
		prizeAdapter = new MyPrizeListAdapter(this, prizeData.getItems(),
				prizeListView, "", 0);
		prizeListView.setAdapter(prizeAdapter);
		// A touch outside the row editor hides the keyboard and measures the pinned header again.
		prizeListView
				.setOnTouchOutsideEditorListener(new EditListView.OnTouchOutsideEditorListener() {
					@Override
					public void onTouchOutside() {
						MyPrizeActivity.this.hideKeyboard();
						MyPrizeActivity.this.prizeListView.measurePinnedHeader();
					}
				});
		setOverdueTagVisible(false);
		return prizeListView;
	}

	private boolean loadPrizes() {
		// A new UserPrizeData per load, so later reads never see items from an earlier load. An
		// anonymous user gets false with no request sent.
		this.prizeData = new UserPrizeData();
		if(AppPrefs.getInstance(this).isAnonymous()){
			return false;
		}
		GetMyPrizeProtocol req = new GetMyPrizeProtocol(this);
		req.setPath(StatsReporter.getPath());
		// Asks for page 1 with 20 items. 200 returns true and server errors return false. Any
		// other code, 9016 included, also returns true, which leaves the choice between content
		// and the no-content view to shouldShowContent.
		this.resultCode = req.setInput(Integer.valueOf(1), Integer.valueOf(20),
				Integer.valueOf(0)).setOutput(prizeData).request();
		if (200 == this.resultCode) {
			return true;
		}
		if (ProtocolRequest.isServerError(this.resultCode)) {
			return false;
		}
		return true;
	}

	@Override
	public void onActionItemClick(View view) {
		// Reads the ActionItem stored in the view's tag. Only item 5 acts, opening the overdue
		// screen with request code 100.
		if (((ActionItem) view.getTag()).getId() == 5) {
			startActivityForResult(
					new Intent(this, OverduePrizeActivity.class), 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				setOverdueTagVisible(true);
			}
		} else if (resultCode == 2 && requestCode == 101) {
			boolean result = data.getBooleanExtra(
					"EXTRA_RESULT_OVER_BOTAIN_OK", false);
			if (result && prizeFrame != null) {
				prizeFrame.showUnloadedView();
				prizeFrame.load();
			}
		}
	}

	@Override
	public void onLoginResult(AccountTransactionsActivity.CloseCode code) {
		// Closes this screen when the user leaves the login screen with back.
		if (code == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
			finish();
		}
	}

	@Override
	public void onPrefChanged(final String key, Object oldValue, final Object newValue) {
        post2(new Runnable() {
            @Override
            public void run() {
                // When "land" changes to a non-empty string, the frame resets to unloaded and
                // loads again, so the prizes are fetched anew.
                if (key.equals("land") && (newValue instanceof String)
                        && !StringUtils.isEmpty((String)newValue)) {
                    if (prizeFrame != null) {
                        prizeFrame.showUnloadedView();
                        prizeFrame.load();
                    }
                }
            }
        });
	}

}
