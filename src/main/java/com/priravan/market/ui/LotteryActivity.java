/*
 * Runs a three-wheel prize draw screen on top of a LoadingFrame: the frame calls loadData to fill
 * the prize list, ticket info, winner list, draw status and points, then builds the wheels, the
 * winner marquee and the draw button from that data. A draw disables the button, spins all three
 * wheels, posts a 10-second timeout and requests the result through BackgroundExecutor; a result
 * with status 200 is turned into stop offsets, and when the third wheel stops its scroll listener
 * either shows the prize or only re-enables the button. Session, data and settings listeners are
 * added in onCreate and removed in onDestroy, and they refresh the points badge or reload the
 * page.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.LotteryInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.model.PrizeUserNameInfo;
import com.priravan.market.model.ResultStateInfo;
import com.priravan.market.net.protocol.GetUnLoginLotteryInfoProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.tms.GetDrawTimesProtocol;
import com.priravan.market.net.protocol.tms.GetLotteryDataProtocol;
import com.priravan.market.net.protocol.tms.GetLotteryInfoProtocol;
import com.priravan.market.net.protocol.tms.GetPrizeBatchProtocol;
import com.priravan.market.net.protocol.tms.GetPrizeUserNameProtocol;
import com.priravan.market.net.protocol.tms.GetTodayPrizeProtocol;
import com.priravan.market.net.protocol.tms.UserWealthProtocol;
import com.priravan.market.ui.widget.wheelview.OnWheelScrollListener;
import com.priravan.market.ui.widget.wheelview.WheelView;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import unnamed.AppSessionState;
import unnamed.AppSettings;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.ActionBar;
import unnamed.ExpandableList;
import unnamed.LoadingDialog;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.MarqueeTextView;
import unnamed.PointRecord;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import unnamed.TabBadgeView;
import unnamed.TitleActionBar;
import unnamed.UserWealth;
import unnamed.WheelItemAdapter;

/**
 * Besides clicks, it reacts to session state and data changes by redrawing the points badge, and
 * to a "land" settings change by reloading the whole page.
 */
public class LotteryActivity extends ActionBarActivity
implements
		View.OnClickListener, AppSessionState.DataListener,
		AppSessionState.StateListener, AppSettings.SettingsListener,
		TitleActionBar.OnNavigationListener {
	private View rootView;
	private WheelView firstWheel;
	private WheelView secondWheel;
	private WheelView thirdWheel;
	private int firstPos = 0;
	private int secondPos = 0;
	private int thirdPos = 0;
	private PrizeWheelAdapter wheelAdapter;
	private boolean currYes;
	/**
	 * Set by the timeout runnable or by a non-200 draw result, and read then cleared when the
	 * third wheel stops, deciding between showing the result and only re-enabling the button.
	 */
	private boolean isTimeOut;
	/**
	 * Counts getItemView calls and is used only in debug logging.
	 */
	public int itemCount;
	private LinearLayout todayPrizeLayout;
	private LinearLayout prizeInfoLayout;
	private LinearLayout numBoxLayout;
	private TextView actionButton;
	private TitleActionBar titleBar;
	private SoundPool soundPool;
	/**
	 * Result of the latest draw; a new object is created for every draw on the executor task and
	 * read by onResultReady.
	 */
	private PrizeUserDataInfo prizeUserData;
	/**
	 * Kept in a field so that timeoutRunnable can cancel the request still in flight.
	 */
	private GetLotteryDataProtocol lotteryProtocol;

	/**
	 * These five objects are created lazily by loadData and then refilled in place on each reload,
	 * so the same instances stay referenced between loads.
	 */
	private List<PointRedeemInfo> prizeList;
	private LotteryInfo ticketInfo;
	private List<PrizeUserNameInfo> winnerList;
	private ResultStateInfo lotteryStatus;
	private UserWealth userWealth;

	private LoadingFrame pageView;
	private RelativeLayout marqueeContainer;


	/**
	 * Posted 10 s after a spin starts and removed by cancelTimeout when the result arrives in
	 * time; if it runs, it cancels the request, shows an error dialog and sets isTimeOut before
	 * stopping the wheels, so the scroll listener then only re-enables the button.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (lotteryProtocol != null) {
					lotteryProtocol.cancel();
				}
				MarketDialog.Builder builder = new MarketDialog.Builder(LotteryActivity.this);
				builder.setTitle(R.string.dialog_title_tip);
				builder.setTextContent(getText(R.string.service_ioexception));
				builder.setPositiveButtonText(R.string.positive_text_default);
				builder.setNegativeButtonVisible(false);
				MarketDialog dialog = builder.create();
				showDialogWindow(dialog);
				isTimeOut = true;
				findWheel(R.id.turnplate_wheel1).stopScrolling();
				findWheel(R.id.turnplate_wheel2).stopScrolling();
				findWheel(R.id.turnplate_wheel3).stopScrolling();
			} catch (Exception ex) {
				Logger2.logException(ex);
			}
		}
	};

	/**
	 * Attached only to the third wheel, which gets the longest spin (12000 ms) and the longest
	 * stop (4000 ms) of the three.
	 */
	OnWheelScrollListener wheelScrollListener =
			new OnWheelScrollListener() {
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The stop positions become the start positions that the next draw's offset formulas
			// subtract.
			firstPos = firstWheel.getCurrentItem();
			secondPos = secondWheel.getCurrentItem();
			thirdPos = thirdWheel.getCurrentItem();
			Logger2.debug("currYes:" + currYes + " mFirstPos:" + firstPos
					+ " mSecondPos:" + secondPos + " mThirdPos:" + thirdPos
					+ " isTimeOut:" + isTimeOut);
			if (!isTimeOut) {
				onResultReady();
			} else {
				actionButton.setEnabled(true);
			}
			// Cleared in both branches so the next draw starts without a stale timeout flag.
			isTimeOut = false;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The same event id is ended and committed in onDestroy.
		StatsReporter.recordEvent(38862848L);
		super.onCreate(savedInstanceState);
		// Each of these registrations is matched by a removal in onDestroy.
		AppSessionState.getInstance().addStateListener(this);
		AppSessionState.getInstance().addDataListener(this);
		AppSettings.getInstance(this).addListener(this);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  // 这里处理点击太过频繁的bug
		// A press that comes within 1000 ms of the previous one is consumed here and never
		// dispatched to any view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(CommonUtils.isDoubleClick(1000)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public View createContentView3() {
		pageView = new LoadingFrame(this) {
			@Override
			public View createContentView() {
				return LotteryActivity.this.createContentView();
			}

			@Override
			public boolean loadContent(View parent) {
				return loadData(true);
			}

			@Override
			public boolean shouldShowContent() {
				return prizeList != null && prizeList.size() > 0;
			}
		};
		pageView.load();
		return pageView;
	}

	protected View createContentView() {
		rootView = inflateView(R.layout.lottery_activity);
		firstWheel = findWheel(R.id.turnplate_wheel1);
		secondWheel = findWheel(R.id.turnplate_wheel2);
		thirdWheel = findWheel(R.id.turnplate_wheel3);
		// Only the third wheel reports when scrolling ends; its listener reads the positions of
		// all three wheels.
		thirdWheel.addScrollingListener(wheelScrollListener);

		todayPrizeLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_today_prize);
		((ImageView)todayPrizeLayout.findViewById(R.id.today_prize_icon)).setImageDrawable(getThemeDrawable(R.drawable.today_winner));
		todayPrizeLayout.setOnClickListener(this);
		prizeInfoLayout = (LinearLayout) rootView.findViewById(R.id.prize_info_layout);
		((ImageView)prizeInfoLayout.findViewById(R.id.prize_info_icon)).setImageDrawable(getThemeDrawable(R.drawable.prize_info_bg));
		prizeInfoLayout.setOnClickListener(this);
		numBoxLayout =  (LinearLayout) rootView.findViewById(R.id.linear_layout_num_box);
		((ImageView)numBoxLayout.findViewById(R.id.num_box_icon)).setImageDrawable(getThemeDrawable(R.drawable.num_box));
		numBoxLayout.setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.remark_tv)).setText(getThemeString(R.string.lottery_info_swith_notice_1));
		actionButton = (TextView) rootView.findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);
		actionButton.setBackgroundDrawable(getThemeDrawable(R.drawable.btn_green_bg));

		marqueeContainer = (RelativeLayout) rootView.findViewById(R.id.marquee_container);

		rootView.setBackgroundColor(getThemeColor(R.color.common_bg));

		Logger2.debug("random begin:" + System.currentTimeMillis());
		// The wheels work from this copy, so later reloads that refill prizeList in place do not
		// change the wheel items.
		ArrayList<PointRedeemInfo> prizes = new ArrayList<PointRedeemInfo>();
		prizes.addAll(prizeList);
		// Three start positions in [0, size), distinct whenever there are at least three prizes.
		int[] indexes = pickRandomIndexes(0, prizes.size(), 3);
		Logger2.debug("random after:" + System.currentTimeMillis());
		firstPos = indexes[0];
		secondPos = indexes[1];
		thirdPos = indexes[2];

		loadWheel(R.id.turnplate_wheel1, firstPos, prizes);
		loadWheel(R.id.turnplate_wheel2, secondPos, prizes);
		loadWheel(R.id.turnplate_wheel3, thirdPos, prizes);

		refreshAll();

		return rootView;
	}

	/**
	 * Draws count indexes from [min, max), without repeats when the range is large enough.
	 */
	private int[] pickRandomIndexes(int min, int max, int count) {
		int all = max - min;
		int[] result = null;
		// With fewer values than requested, each index is drawn on its own, so repeats are
		// possible; for an empty range randomInRange(0, 0) returns 0 every time.
		if (count > all) {
			result = new int[count];
			for (int i = 0; i < count; i++) {
				int index = randomInRange(min, max);
				result[i] = index;
			}
		} else {
			int[] allIndex = new int[max - min];
			for (int i = 0; i < allIndex.length; i++) {
				allIndex[i] = i + min;
			}
			result = new int[count];
			Random random = new Random();
			// Partial Fisher-Yates: the chosen slot is overwritten by the last unused one. For
			// example, with values [0..4], picking slot 1 returns 1 and sets slot 1 to 4, and the
			// next pick is drawn from the first four slots [0,4,2,3].
			for (int i = 0; i < count; i++) {
				int index = random.nextInt(allIndex.length - i);
				int temp = allIndex[index];
				result[i] = temp;
				allIndex[index] = allIndex[allIndex.length - 1 - i];
			}
		}
		return result;
	}

	/**
	 * Redraws the marquee, the button label and the points badge from current data; it is called
	 * after content is built and after each successful reload.
	 */
	private void refreshAll() {
		updateMarquee();
		updateButtonText();
		updateTagText(AppSessionState.getInstance().getWealthPoint());
	}

	/**
	 * Fills the held objects in place through the protocols' outputs. It returns false only
	 * when the status code is a retryable one; any other non-200 code still counts as success.
	 * Points are only pushed to the session when showLoading is true.
	 */
	protected boolean loadData(boolean showLoading) {
		boolean success = true;
		if (prizeList == null) {
			prizeList = new ArrayList<PointRedeemInfo>();
		}
		GetTodayPrizeProtocol prizeListProtocol = new GetTodayPrizeProtocol(this);
		prizeListProtocol.setInput(1, 1, 20).setOutput(prizeList, true);

		if (ticketInfo == null) {
			ticketInfo = new LotteryInfo();
		}
		GetLotteryInfoProtocol ticketInfoProtocol = new GetLotteryInfoProtocol(this);
		ticketInfoProtocol.setInput().setOutput(ticketInfo);

		if (winnerList == null) {
			winnerList = new ArrayList<PrizeUserNameInfo>();
		}
		GetPrizeUserNameProtocol winnerListProtocol = new GetPrizeUserNameProtocol(this);
		winnerListProtocol.setInput().setOutput(winnerList, true);

		if (lotteryStatus == null) {
			lotteryStatus = new ResultStateInfo();
		}
		GetDrawTimesProtocol lotteryStatusProtocol = new GetDrawTimesProtocol(this);
		lotteryStatusProtocol.setInput().setOutput(lotteryStatus);
		if (userWealth == null) {
			userWealth = new UserWealth();
		}
		UserWealthProtocol userWealthProtocol = new UserWealthProtocol(this);
		userWealthProtocol.setInputs().setCallbackArgs(userWealth);

		int code = 0;
		// When isAnonymous is true, only the prize, ticket and winner data are fetched. The lottery
		// status and user wealth are fetched only in the other branch.
		if (AppPrefs.getInstance(this).isAnonymous()) {
			GetUnLoginLotteryInfoProtocol requests = new GetUnLoginLotteryInfoProtocol(this);
			requests.setPath(StatsReporter.getPath());
			code = requests.setOutput(
					prizeListProtocol,
					ticketInfoProtocol,
					winnerListProtocol).request();
		} else {
			// The same five protocols are passed both as the batch's inputs and as its outputs, so
			// their held objects are filled from one request.
			GetPrizeBatchProtocol chainedRequests = new GetPrizeBatchProtocol(this);
			chainedRequests.setPath(StatsReporter.getPath());
			code = chainedRequests.setInput(
					prizeListProtocol,
					ticketInfoProtocol,
					winnerListProtocol,
					lotteryStatusProtocol,
					userWealthProtocol)
					.setOutput(
							prizeListProtocol,
							ticketInfoProtocol,
							winnerListProtocol,
							lotteryStatusProtocol,
							userWealthProtocol)
							.request();
		}
		// 200 is the success status. Any other code is judged by isServerError.
		if (200 == code) {
			if (showLoading) {
				AppSessionState.getInstance().setWealthPoint(userWealth.getPoints());
			}
		} else {
			success = !JSONProtocol.isServerError(code);
		}
		return success;
	}

	/**
	 * Rebuilds the marquee from scratch each time: a label view on the left, the scrolling winner
	 * text to its right, and a 30 dp overlay also placed right of the label. With no winners, the
	 * container is hidden.
	 */
	private void updateMarquee() {
		marqueeContainer.removeAllViews();
		if (winnerList != null && winnerList.size() > 0) {
			marqueeContainer.setVisibility(View.VISIBLE);
			marqueeContainer.setBackgroundDrawable(getThemeDrawable(R.drawable.activate_notice_bg));
			TextView tvLan = new TextView(this);
			// The id must be set because both later RIGHT_OF rules point at this view.
			tvLan.setId(9527); //随意写的
			tvLan.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.font_size_24px));
			tvLan.setTextColor(getThemeColor(R.color.content_text_white));
			tvLan.setBackgroundDrawable(getThemeDrawable(R.drawable.tv_lan_bg));

			RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewlayoutParams.leftMargin = textViewlayoutParams.rightMargin = getDimenPixelSize(R.dimen.margin_30px);
			tvLan.setGravity(Gravity.CENTER_VERTICAL);
			marqueeContainer.addView(tvLan, textViewlayoutParams);

			MarqueeTextView marqueTextView = new MarqueeTextView(this) ;
			marqueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.font_size_32px));
			marqueTextView.setTextColor(getThemeColor(R.color.content_text_black));
			marqueTextView.setGravity(Gravity.CENTER_VERTICAL);

			StringBuilder sb = new StringBuilder();
			// leading blanks fill half the screen width
			int blankCount = AppSessionState.screenShortSide / 2 / getDimenPixelSize(R.dimen.font_size_32px);
			// Integer division: with a 720 px short side and a 32 px font, 720 / 2 / 32 = 11
			// groups of four spaces come before the first winner.
			for (int i = 0; i < blankCount; i++) {
				sb.append("    ");
			}
			int size = winnerList.size();
			// Each winner is written as name, prize name and draw time separated by four spaces,
			// and entries are separated by twelve spaces with nothing after the last one.
			for (int i = 0; i < size; i++) {
				PrizeUserNameInfo prizeUserName = winnerList.get(i);
				sb.append(prizeUserName.getUserName()).append("    ").append(prizeUserName.getPrName())
						.append("    ").append(prizeUserName.getDrawTime());
				if (i != size - 1) {
					sb.append("            ");
				}
			}
			marqueTextView.setText(sb);

			RelativeLayout.LayoutParams textViewlayoutParams_1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(30f));
			textViewlayoutParams_1.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewlayoutParams_1.addRule(RelativeLayout.RIGHT_OF, tvLan.getId());
			marqueeContainer.addView(marqueTextView, textViewlayoutParams_1);

			TextView tvRed = new TextView(this);
			tvRed.setBackgroundDrawable(getDrawableRes(R.drawable.tv_red_bg_style));
			RelativeLayout.LayoutParams tvRedlayoutParams = new RelativeLayout.LayoutParams(
					dpToPx(30f), dpToPx(30f));
			tvRedlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tvRedlayoutParams.addRule(RelativeLayout.RIGHT_OF, tvLan.getId());
			marqueeContainer.addView(tvRed, tvRedlayoutParams);
		} else {
			marqueeContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * An anonymous user is sent to AccountTransactionsActivity with request 99, which
	 * onActivityResult handles. A negative point value, which updateTagText also treats as
	 * unknown, triggers a reload with a dialog that goes on to startOrRecharge after it succeeds.
	 */
	private void onLotteryButtonClick() {
		if (AppPrefs.getInstance(this).isAnonymous()) {
			Intent intent = new Intent();
			intent.setClass(this, AccountTransactionsActivity.class);
			startActivityForResult(intent, 99);
			showToastRes(R.string.user_withdraw_tip, 0);
		} else {
			if (AppSessionState.getInstance().getWealthPoint() < 0) {
				reloadData(true);
			} else {
				startOrRecharge();
			}
		}
	}

	/**
	 * Status 0 skips the points check. Otherwise a balance below the ticket's pay points offers a
	 * jump to TaskCenterActivity, and an equal or larger balance spins.
	 */
	private void startOrRecharge() {
		if (lotteryStatus.getStatus() == 0) {
			startSpin();
		} else if (AppSessionState.getInstance().getWealthPoint() < ticketInfo.getPayPoints()) {
			showAlertDialog(null,
					R.string.lottery_not_enough_points_tip,
					R.string.task_center_jump_btn_text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(LotteryActivity.this, TaskCenterActivity.class);
							startActivity(intent);
						}
					},
					R.string.cancel_text_default,
					null);
		} else {
			startSpin();
		}
	}
	/**
	 * Any pending timeout is removed first, so at most one is queued per draw.
	 */
	private void startTimeout() {
		cancelTimeout();
		this.postDelayed2(this.timeoutRunnable,  10000L);
	}

	private void cancelTimeout() {
		this.removeCallbacks(this.timeoutRunnable);
	}

	/**
	 * Offsets for 8 items: wheel 1 gets -8*4*10000/1000 = -320 over 10000 ms, wheel 2 gets -8*5*11
	 * = -440 over 11000 ms, and wheel 3 gets -8*6*12 = -576 over 12000 ms.
	 */
	private void startSpin() {
		if (MarketApplication.isNetworkDisabled()) {
			showCurrentToast(getThemeString(R.string.global_network_disabled), 0);
		} else {
			actionButton.setEnabled(false);
			spinWheel(R.id.turnplate_wheel1, -wheelAdapter.getItemsCount() * 4 * 10000 / 1000, 10000);
			spinWheel(R.id.turnplate_wheel2, -wheelAdapter.getItemsCount() * 5 * 11, 11000);
			spinWheel(R.id.turnplate_wheel3, -wheelAdapter.getItemsCount() * 6 * 12, 12000);
			startTimeout();
			// The draw request runs through BackgroundExecutor while the wheels keep spinning.
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					int code = 0;
					prizeUserData = new PrizeUserDataInfo();
					lotteryProtocol = new GetLotteryDataProtocol(LotteryActivity.this.getApplicationContext());
					lotteryProtocol.setPath(StatsReporter.getPath());
					code = lotteryProtocol.setInput().setOutput(prizeUserData).request();
					Logger2.debug("GetLotteryDataProtocol code:" + code + " prizeUserDataInfo:" + prizeUserData
							+ " getTimePassed():" + findWheel(R.id.turnplate_wheel1).getTimePassed());
					// Once the first wheel has spun for 10000 ms, the result is dropped before
					// cancelTimeout, leaving the timeout runnable to stop the wheels and show the
					// error.
					int timePassed = findWheel(R.id.turnplate_wheel1).getTimePassed();
					if (timePassed >= 10000) {
						return;
					}
					cancelTimeout();
					// A failed request sets isTimeOut, so when the third wheel stops,
					// onResultReady is skipped and only the button is re-enabled.
					if (200 != code) {
						isTimeOut = true;
					}
					if (200 == code) {
						int finallyFirstPos = 0;
						int finallySecondPos = 0;
						int finallyThirdPos = 0;
						// Index of the won prize in prizeList, or -1 when the id is negative or
						// not listed.
						int finallyPos = findPrizeIndex(prizeUserData.getPrId());
						if(finallyPos == -1){
							// Without a known prize, each target gets a random extra step from
							// randomInRange(1, count), which is 1 to count-1 items, so the wheels
							// do not land in a fixed pattern.
							finallyFirstPos = finallyPos - firstPos - wheelAdapter.getItemsCount()*2 * 4 - timePassed*4/1000*wheelAdapter.getItemsCount() - randomInRange(1,wheelAdapter.getItemsCount());
							finallySecondPos = finallyPos - wheelAdapter.getItemsCount()*3 * 5 - timePassed*5/1000*wheelAdapter.getItemsCount() - randomInRange(1,wheelAdapter.getItemsCount());
							finallyThirdPos = secondPos + finallySecondPos - thirdPos - randomInRange(1,wheelAdapter.getItemsCount())  - wheelAdapter.getItemsCount() * 9  - timePassed/1000*wheelAdapter.getItemsCount() ;
						} else{
							// The adapter shows prizes reversed, so prize p sits at wheel index
							// count-1-p. Every term after the start position is a multiple of the
							// item count, so modulo the count the offset is (count-1-p) minus the
							// start position. Example: count 8, p 3, firstPos 2, timePassed 3000
							// gives 4 - 2 - 64 - 96 = -158.
							finallyFirstPos = wheelAdapter.getItemsCount() - 1 - finallyPos - firstPos - wheelAdapter.getItemsCount()*2 * 4 - timePassed*4/1000*wheelAdapter.getItemsCount();
							finallySecondPos = wheelAdapter.getItemsCount() - 1 - finallyPos - secondPos - wheelAdapter.getItemsCount()*3 * 5 - timePassed*5/1000*wheelAdapter.getItemsCount();
							finallyThirdPos = wheelAdapter.getItemsCount() - 1 - finallyPos - thirdPos - wheelAdapter.getItemsCount()*4 * 6 - timePassed*6/1000*wheelAdapter.getItemsCount();
						}

						Logger2.debug("GetLotteryDataProtocol finallyPos " + finallyPos + " finallyFirstPos:" + finallyFirstPos + " finallySecondPos:" + finallySecondPos + " finallyThirdPos:" + finallyThirdPos);
						// The stop animations take 2000, 3000 and 4000 ms, so the third wheel, the
						// one with the listener, is given the longest stop.
						stopWheel(R.id.turnplate_wheel1, finallyFirstPos, 2000);
						stopWheel(R.id.turnplate_wheel2, finallySecondPos, 3000);
						stopWheel(R.id.turnplate_wheel3, finallyThirdPos, 4000);
					}else if(lotteryProtocol.isSpecialCode(code)){
						showToast(lotteryProtocol.getResultMessage(), Toast.LENGTH_SHORT);
						post2(new Runnable() {
							@Override
							public void run() {
								findWheel(R.id.turnplate_wheel1).stopScrolling();
								findWheel(R.id.turnplate_wheel2).stopScrolling();
								findWheel(R.id.turnplate_wheel3).stopScrolling();
							}
						});
					}else if (code == 9016) {
						AppPrefs.getInstance(LotteryActivity.this).clearLogin();
						showToast(getThemeString(R.string.user_login_intercept), Toast.LENGTH_SHORT);
						Intent intent = new Intent();
						intent.setClass(LotteryActivity.this, AccountTransactionsActivity.class);
						startActivity(intent);
					}else {
						showToast(getThemeString(R.string.service_ioexception), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	/**
	 * Returns a value in [min, max). When max is not above min, it returns min + nextInt(max) if
	 * max > 0, else min. For example, randomInRange(1, 8) gives 1..7, randomInRange(5, 3) gives
	 * 5..7, and randomInRange(0, 0) gives 0.
	 */
	private int randomInRange(int min, int max){
		int a = max - min;
		if(a <= 0){
			if(max>0){
				min +=(new Random()).nextInt(max);
			}
		}else{
			min = min + (new Random()).nextInt((max-min));//产生【min，max）之间的随机数
		}
		return min;
	}


	/**
	 * Linear search for the first entry with a matching id; a negative id returns -1 without
	 * searching.
	 */
	private int findPrizeIndex(long id) {
		int index = -1;
		if (id < 0) {
			return index;
		}
		int count = prizeList == null ? 0 : prizeList.size();
		for (int i = 0; i < count; i++) {
			if (prizeList.get(i).getPrId() == id) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new TitleActionBar(this);
		titleBar.setClickable(false);
		titleBar.setTitle(getThemeString(R.string.lottery_title));
		titleBar.setItemVisible(-4, View.GONE);//隐藏首页
		titleBar.setItemVisible(-1, View.GONE);//隐藏返回
		// Item 5 starts with empty text; updateTagText later writes the points into its badge.
		titleBar.setItem(5, null, "");
		titleBar.setOnNavigationListener(this);
		return titleBar;
	}

	/**
	 * Does nothing when the badge is absent, and shows empty text for a negative point value.
	 */
	private void updateTagText(long point) {
		TabBadgeView badge = titleBar.getTabBadge(5);
		if(badge != null){
			if(point >= 0){
				long showPoint = point;
				badge.setTagText(formatThemeString(R.string.lottery_point, new Object[]{showPoint}));
			}else{
				badge.setTagText("");
			}
		}
	}

	/**
	 * Status 0 shows the start label; any other status shows the ready label with the ticket's pay
	 * points.
	 */
	private void updateButtonText() {
		actionButton.setText(
				lotteryStatus.getStatus() == 0 ?
						getThemeString(R.string.lottery_start)
						: formatThemeString(R.string.lottery_ready, new Object[]{ticketInfo.getPayPoints()}));
	}

	/**
	 * Called only when the third wheel stops without isTimeOut. Setting status 1 makes the button
	 * show the cost for the next draw. Unless the prize id is -9527, the result is stored in
	 * GlobalData and its current points become the session value.
	 */
	private void onResultReady() {
		actionButton.setEnabled(true);
		lotteryStatus.setStatus(1);
		updateButtonText();
		if(prizeUserData == null){
			prizeUserData = new PrizeUserDataInfo();
		}
		if(prizeUserData.getPrId() != -9527) {
			GlobalData.getInstance().setPrizeUserInfo(prizeUserData);
			AppSessionState.getInstance().setWealthPoint(prizeUserData.getCurPoints());
		}

		// Prize id -1 shows a dialog whose button runs the whole draw flow again.
		if(prizeUserData.getPrId() == -1){
			showAlertDialogById(6,
					R.string.dialog_title_tip,
					R.string.lottery_retry_content,
					R.string.lottery_retry_btn_text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatsReporter.recordEvent(38862852L);
							onLotteryButtonClick();
						}
					},
					R.string.lottery_dialog_cancel,
					null);
		}else{
			switch (prizeUserData.getPrType()) {
			case 1:
				// Type 1 shows the point prize in a dialog whose positive button draws again.
				PrizePointLayout prizeItem = new PrizePointLayout(this, prizeUserData);
				MarketDialog.Builder builder = new MarketDialog.Builder(this);
				builder.setTitle(R.string.lottery_award_point).setLotteryDialog();
				builder.setContentView(prizeItem.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				builder.setPositiveButtonText(getThemeString(R.string.lottery_retry_btn_text))
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onLotteryButtonClick();
					}
				});
				builder.setNegativeButtonText(R.string.lottery_dialog_cancel);
				builder.create().showSafe();
				break;
			case 2:
				PrizeUserDataInfo prize = prizeUserData;
				// addWealthUnit is called with the prize type only when this gift id is not
				// already in the session's redeem list.
				if(!hasPrize(prize.getUserGiftId())){
					AppSessionState.getInstance().addWealthUnit(2);
				}
				Intent intent = new Intent(this, MarketPrizeGiftDialog.class);
				intent.putExtra("EXTRA_FROM", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 3:
				PrizeUserDataInfo phonePrize = prizeUserData;
				if(!hasPrize(phonePrize.getUserGiftId())){
					AppSessionState.getInstance().addWealthUnit(3);
				}
				Intent phoneIntent = new Intent(this, MarketPrizePhoneDialog.class);
				phoneIntent.putExtra("EXTRA_FROM", 2);
				phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns false when the redeem state or its item list is null; otherwise it scans for a
	 * matching user gift id.
	 */
	private boolean hasPrize(long prizeId) {
		boolean value = false;
		ExpandableList redeemState = AppSessionState.getInstance().getRedeemState();
		if(redeemState != null){
			List<PointRecord> items = redeemState.getItems();
			if(items != null){
				Iterator<PointRecord> iterator = items.iterator();
				while(iterator.hasNext()){
					if(prizeId == iterator.next().getUserGiftId()){
						value = true;
						break;
					}
				}
			}
		}
		return value;
	}

	/**
	 * The adapter is built on the first call and shared by all three wheels, so randomPrizes is
	 * ignored on later calls. Each wheel is disabled and cyclic, so the large negative offsets
	 * wrap around the items.
	 */
	private void loadWheel(int id, int currItem,ArrayList<PointRedeemInfo> randomPrizes) {
		WheelView wheel = findWheel(id);
		if (wheelAdapter == null) {
			wheelAdapter = new PrizeWheelAdapter(this, randomPrizes);
		}
		wheel.setEnabled(false);
		wheel.setInterpolator(new AccelerateDecelerateInterpolator());
		wheel.setViewAdapter(this.wheelAdapter);
		wheel.setCyclic(true);
		wheel.setCurrentItem(currItem);
	}

	/**
	 * Uses rootView, so it only works after createContentView has run.
	 */
	private WheelView findWheel(int id) {
		return (WheelView) rootView.findViewById(id);
	}

	private void spinWheel(int id, int offset, int time) {
		WheelView wheel = findWheel(id);
		wheel.startScroll(offset, time);
	}

	private void stopWheel(int id, int offset, int time) {
		WheelView wheel = findWheel(id);
		wheel.finishScroll(offset, time);
	}

	/**
	 * The number-box panel sends anonymous users to AccountTransactionsActivity with request 100,
	 * and onActivityResult then opens the panel.
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.linear_layout_today_prize:
				StatsReporter.recordEvent(38862849L);
				Intent intent = new Intent();
				intent.setClass(this, TodayPrizeActivity.class);
				this.startActivity(intent);
				break;
			case R.id.prize_info_layout:
				if(ticketInfo != null){
					MarketDialog.Builder builder = new MarketDialog.Builder(this);
					builder.setTitle(R.string.lottery_info_swith);
					builder.setTextContent(ticketInfo.getRemark(), true);
					builder.setPositiveButtonText(R.string.positive_text_default);
					builder.setNegativeButtonVisible(false);
					builder.setNeutralButtonVisible(false);
					MarketDialog dialog = builder.create();
					dialog.showSafe();
				}
				break;
			case R.id.linear_layout_num_box:
				StatsReporter.recordEvent(38862850L);
				if(AppPrefs.getInstance(this).isAnonymous()){
					Intent intentNum = new Intent();
					intentNum.setClass(this, AccountTransactionsActivity.class);
					this.startActivityForResult(intentNum, 100);
				}else{
					Intent numBoxTitleActivity = new Intent(this, NumBoxActivity.class);
					// EXTRA_TYPE 1 is added only when isOswchsBit4 is true; the same check is made
					// again in onActivityResult.
					if(AppPrefs.getInstance(this).isOswchsBit4()) {
						numBoxTitleActivity.putExtra("EXTRA_TYPE", 1);
					}
					this.startActivity(numBoxTitleActivity);
				}
				break;
			case R.id.btn_action:
				StatsReporter.recordEvent(38862851L);
				onLotteryButtonClick();
				break;
			default:
				break;
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.debug("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		// Request 100 comes from the number-box panel, and 99 comes from the draw button when
		// isAnonymous is true.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			Intent numBoxTitleActivity = new Intent(this, NumBoxActivity.class);
			if(AppPrefs.getInstance(this).isOswchsBit4()) {
				numBoxTitleActivity.putExtra("EXTRA_TYPE", 1);
			}
			this.startActivity(numBoxTitleActivity);

			// Reloads without a dialog, so loadData does not push points to the session.
			reloadData(false);
		}else if(requestCode == 99 && resultCode == Activity.RESULT_OK){
			if(!AppPrefs.getInstance(getApplicationContext()).isAnonymous()){
				// After a login from the draw button, the reload with a dialog goes straight on to
				// startOrRecharge.
				reloadData(true);
			}
		}
	}

	/**
	 * loadData runs through BackgroundExecutor. On success, refreshAll and, with showLoading set,
	 * the next draw step are posted to the UI; on failure a toast is shown. The dialog is
	 * dismissed in either case.
	 */
	private void reloadData(final boolean showLoading) {
		final LoadingDialog loadingDialog = new LoadingDialog(LotteryActivity.this);
		if(showLoading){
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(R.string.deposit2);
			loadingDialog.show();
		}

		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (loadData(showLoading)) {
					post2(new Runnable() {
						@Override
						public void run() {
							refreshAll();
							if(showLoading){
								startOrRecharge();
							}
						}
					});
				}else{
					showToast(getThemeString(R.string.load_failed_tip2), Toast.LENGTH_SHORT);
				}
			if(showLoading && loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismissSafely();
			}
			}
		});
	}

	@Override
	protected boolean exitToParent() {
		onNavigate();
		return true;
	}

	@Override
	protected void onDestroy() {
		AppSessionState.getInstance().removeStateListener(this);
		AppSessionState.getInstance().removeDataListener(this);
		super.onDestroy();
		if(soundPool != null){
			soundPool.release();
		}


		StatsReporter.endEvent(38862848L, true);
		StatsReporter.commitEvents();
		StatsReporter.clearEvents();

		AppSettings.getInstance(this).removeListener(this);
	}

	@Override
	public void onNavigate() {
		if(actionButton != null && !actionButton.isEnabled()){
			showAlertDialog(null,
					R.string.lottery_exit_content,
					R.string.lottery_exit_continue_btn_text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},
					R.string.cancel_text_default,
					null);
		}else{
			finish();
		}
	}

	/**
	 * Shared by all three wheels and shows prizes in reverse: with 5 prizes, wheel index 0 shows
	 * prize 4 and index 4 shows prize 0.
	 */
	class PrizeWheelAdapter extends WheelItemAdapter
	{
		private List<PointRedeemInfo> prizes;

		public PrizeWheelAdapter(Context context, List<PointRedeemInfo> randomPrizes) {
			prizes = randomPrizes;
		}
		@Override
		public int getItemsCount() {
			return prizes == null ? 0 : prizes.size();
		}
		@Override
		public View getItemView(int index, View convertView, ViewGroup parent) {
			PrizeItemLayout view = null;
			if (convertView != null) {
				view = (PrizeItemLayout)convertView;
			} else {
				view = new PrizeItemLayout(LotteryActivity.this);

			}
			// Set on every bind; it invalidates all three wheels because the view can belong to
			// any of them.
			view.setLoadCompleteObserver(new PrizeItemLayout.ILoadCompleteObserver() {
				@Override
				public void onInvalidated() {
					firstWheel.invalidate();
					secondWheel.invalidate();
					thirdWheel.invalidate();
				}
			});
			itemCount++;
			Logger2.debug("getItem getItemsCount:" + getItemsCount() + " count:" + itemCount + " index:" + index);
			view.setIconUrl(prizes.get(getItemsCount() - index - 1).getPrImgUrl());
			view.loadImages();
			return view;
		}
	}

	@Override
	public void onStateChanged(int state) {
		// Only state 2 is handled, and only a logged-in user's badge is updated, through post2.
		if(state == 2) {
			Logger2.debug("==== " + this + " onUserDataChange " + AppSessionState.getInstance().getWealthPoint()
					);
			if(!AppPrefs.getInstance(this).isAnonymous()){
				post2(new Runnable() {
					@Override
					public void run() {
						updateTagText(AppSessionState.getInstance().getWealthPoint());
					}
				});
			}
		}
	}

	@Override
	public void onDataChanged(int code) {
		// The point value is read now and the badge update is posted with that value.
		if(code == 200) {
			final long wealth = AppSessionState.getInstance().getWealthPoint();
			post2(new Runnable() {
				@Override
				public void run() {
					updateTagText(wealth);
				}
			});
		}
	}

	@Override
	public void onSettingChanged(final String property, Object oldValue,	final Object newValue) {
		// A non-empty string for "land" resets the loading frame and reloads it, which runs
		// loadData and builds the content again; the work runs through post2.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				String key = property;
				Object value = newValue;
				if (key.equals("land") && value instanceof String
						&& !StringUtils2.isEmpty((String) value)) {
					if (pageView != null) {
						pageView.showUnloadedView();
						pageView.load();
					}
				}
			}
		};
		Logger2.error("onDataPrefChange 收到通知");
		post2(r);
	}

	public int getActionBarStyle() {
		return 1;
	}
}
