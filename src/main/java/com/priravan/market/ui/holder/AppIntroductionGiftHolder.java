/*
 * Shows up to two gifts of one app in a section of its detail screen and drives GiftManager's
 * obtain, reserve and use calls for them. refreshGift fills the two slots from the caller's list,
 * then fetches fresh status on a background executor; changeGiftStatus merges that answer and
 * refreshOperateView redraws each slot on the UI thread. onClick sends a logged-out user to a
 * login screen and replays the same click from onActivityResult, or starts GiftManager work under
 * a processing dialog and a cancel timeout. GiftManager reports back through obtainGiftComplete,
 * reserveGiftComplete and giftDataChanage once registerObservers has run. Gifts held back by a
 * failed install check wait in three fields until onPackageAddContinue sends them.
 */
package com.priravan.market.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.GetGiftStatusProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own slots and buttons, as a GiftManager observer for obtain,
 * reserve and data-change results, and as the activity-result listener that resumes a click after
 * login.
 */
public class AppIntroductionGiftHolder implements View.OnClickListener, GiftManager.ObtainGiftObsever,
		GiftManager.GiftDataChangeObserver, PreferenceManager.OnActivityResultListener
{
	/**
	 * Request code for the login screen started from onClick; a RESULT_OK for it replays the
	 * pending button click.
	 */
	private static final int REQUEST_CODE_LOGIN = 0x3443355;
	private AppDetailsActivity mActivity;
	private AppInfo mAppInfo;
	private GiftManager mGiftManager;
	public static final String GIFT_IS_OBTAIN = "GIFT_IS_OBTAIN";
	private View mRootView;
	private RelativeLayout mLayoutGiftType;
	private TextView mGiftModelTitle, mGiftModelMore;
	/**
	 * Request code used when opening GiftDetailActivity from a slot; onActivityResult treats it
	 * like the login code.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE = 2;
	public static final String GIFT_ID = "GIFT_ID";

	public AppIntroductionGiftHolder(AppDetailsActivity activity, AppInfo appInfo)
	{
		mActivity = activity;
		mAppInfo = appInfo;
		mGiftManager = GiftManager.getInstance(mActivity);
		initViews();
	}

	/**
	 * Used for the button backgrounds in changeGiftThemeColor, so each button gets its own tinted
	 * copy of the hollow background in the theme's button colour.
	 */
	public Drawable getUIThemeDrawable(int drawableId, int color)
	{
		Drawable drawable = ContextCompat.getDrawable(mActivity, drawableId);
		Drawable mDrawable = DrawableCompat.wrap(drawable.mutate());
		// mutate() keeps the tint or colour filter from spreading to other users of the same
		// drawable resource. From API 21 a tint is used, before that a colour filter.
		if (Build.VERSION.SDK_INT >= 21)
		{
			DrawableCompat.setTint(mDrawable, color);
		}
		else
		{
			mDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return mDrawable;
	}

	public View getView()
	{
		return mRootView;
	}

	/**
	 * Each of these two-slot arrays is indexed by gift position, 0 for the first gift and 1 for
	 * the second, matching SHOW_COUNT; every loop and bounds check in the class stays within index
	 * 1.
	 */
	private View mGiftLayoutArr[] = new View[2];
	private TextView mGiftTitleArr[] = new TextView[2];
	private TextView mGiftDelineArr[] = new TextView[2];
	private TextView mGiftReNumArr[] = new TextView[2];
	private TextView mGiftReserveArr[] = new TextView[2];
	private View mGiftProgressOutLayArr[] = new View[2];
	private MarketProgressBar mGiftPgsArr[] = new MarketProgressBar[2];
	private MarketImageView mGiftLoading[] = new MarketImageView[2];
	private TextView mGiftBtnArr[] = new TextView[2];
	private View mGiftSplitLine[] = new View[2];
	private LinearLayout mLayoutMore;

	/**
	 * Must run before anything touches the arrays, because every other method indexes the views
	 * bound here without null checks.
	 */
	private void initViews()
	{
		mRootView = mActivity.inflate(R.layout.app_introduction_gift);

		mGiftModelTitle = (TextView) mRootView.findViewById(R.id.title_layout_gift);
		mGiftModelMore = (TextView) mRootView.findViewById(R.id.layout_header_more);

		mGiftLayoutArr[0] = mRootView.findViewById(R.id.layout_gift_one);
		mGiftLayoutArr[1] = mRootView.findViewById(R.id.layout_gift_two);

		mGiftTitleArr[0] = (TextView) mRootView.findViewById(R.id.app_gift_title_one);
		mGiftTitleArr[1] = (TextView) mRootView.findViewById(R.id.app_gift_title_two);

		mGiftDelineArr[0] = (TextView) mRootView.findViewById(R.id.app_gift_deadline_one);
		mGiftDelineArr[1] = (TextView) mRootView.findViewById(R.id.app_gift_deadline_two);

		mGiftReserveArr[0] = (TextView) mRootView.findViewById(R.id.app_gift_reserve_info_one);
		mGiftReserveArr[1] = (TextView) mRootView.findViewById(R.id.app_gift_reserve_info_two);

		mGiftReNumArr[0] = (TextView) mRootView.findViewById(R.id.app_gift_progress_remain_txt_one);
		mGiftReNumArr[1] = (TextView) mRootView.findViewById(R.id.app_gift_progress_remain_txt_two);

		mGiftProgressOutLayArr[0] = mRootView.findViewById(R.id.app_gift_progress_outer_lay_one);
		mGiftProgressOutLayArr[1] = mRootView.findViewById(R.id.app_gift_progress_outer_lay_two);

		// The progress bars are built in code, not taken from the layout, and are added into the
		// placeholder RelativeLayouts at a width of dip2px(110) and the download-progress height.
		mGiftPgsArr[0] = new MarketProgressBar(mActivity);
		mGiftPgsArr[0].setProgressBackgroundResource(R.drawable.bg_progress_bottom);
		mGiftPgsArr[0].setInitialProgress(0);
		mGiftPgsArr[0].setProgressResource(R.drawable.bg_progress_blue);
		mGiftPgsArr[0].setDuplicateParentStateEnabled(true);
		RelativeLayout mGiftProgressLayoutOne = (RelativeLayout) mRootView
				.findViewById(R.id.app_gift_progress_lay_one);
		RelativeLayout.LayoutParams mGiftProgressLayoutParamsOne = new RelativeLayout.LayoutParams(
				mActivity.dip2px(110),
				mActivity.getDimensionPixel(R.dimen.download_progress_height));
		mGiftProgressLayoutOne.addView(mGiftPgsArr[0], mGiftProgressLayoutParamsOne);

		mGiftPgsArr[1] = new MarketProgressBar(mActivity);
		mGiftPgsArr[1].setProgressBackgroundResource(R.drawable.bg_progress_bottom);
		mGiftPgsArr[1].setInitialProgress(0);
		mGiftPgsArr[1].setProgressResource(R.drawable.bg_progress_blue);
		mGiftPgsArr[1].setDuplicateParentStateEnabled(true);
		RelativeLayout mGiftProgressLayoutTwo = (RelativeLayout) mRootView
				.findViewById(R.id.app_gift_progress_lay_two);
		RelativeLayout.LayoutParams mGiftProgressLayoutParamsTwo = new RelativeLayout.LayoutParams(
				mActivity.dip2px(110),
				mActivity.getDimensionPixel(R.dimen.download_progress_height));
		mGiftProgressLayoutTwo.addView(mGiftPgsArr[1], mGiftProgressLayoutParamsTwo);

		mGiftBtnArr[0] = (TextView) mRootView.findViewById(R.id.app_gift_operrator_one);
		mGiftBtnArr[0].setOnClickListener(this);

		mGiftBtnArr[1] = (TextView) mRootView.findViewById(R.id.app_gift_operrator_two);
		mGiftBtnArr[1].setOnClickListener(this);

		// Buttons start hidden with the loading images showing; refreshOperateView swaps them once
		// a gift's status is known, so a slot whose status never arrives keeps its loading image.
		mGiftBtnArr[0].setVisibility(View.GONE);
		mGiftBtnArr[1].setVisibility(View.GONE);

		mGiftLoading[0] = (MarketImageView) mRootView.findViewById(R.id.btn_gift_one_loading);
		mGiftLoading[0].setVisibility(View.VISIBLE);
		mGiftLoading[1] = (MarketImageView) mRootView.findViewById(R.id.btn_gift_two_loading);
		mGiftLoading[1].setVisibility(View.VISIBLE);

		mGiftSplitLine[0] = mRootView.findViewById(R.id.layout_gift_one_line);
		mGiftSplitLine[1] = mRootView.findViewById(R.id.layout_gift_header_split);

		mLayoutGiftType = (RelativeLayout) mRootView.findViewById(R.id.layout_gift_style);
		mLayoutMore = (LinearLayout) mRootView.findViewById(R.id.layout_gift_more);
		// mGiftList is still null on this first call, so only the static colours are applied and
		// the remaining-count loop is skipped.
		changeGiftThemeColor();
	}

	/**
	 * Does nothing without an AppInfo or theme. The section title is replaced only by a non-empty
	 * first model title, and a style type of 0 stops after the title so the layout's default
	 * colours stay in place.
	 */
	public void changeGiftThemeColor()
	{
		if (mAppInfo != null)
		{
			DetailThemeInfo detailThemeInfo = mAppInfo.getDetailThemeInfo();
			if (detailThemeInfo == null)
			{
				return;
			}
			List<String> list = detailThemeInfo.getModelTitles();
			if (list != null && list.size() > 0) {

				if (!StringUtils.isEmpty(list.get(0))) {
					mGiftModelTitle.setText(list.get(0));
				}
			}

			if (detailThemeInfo.getStyleType() == 0)
			{
				return;
			}

			mRootView.setBackgroundColor(detailThemeInfo.getModelBackgroundColor());
			mLayoutGiftType.setBackgroundColor(detailThemeInfo.getModelBackgroundColor());

			for (View view : mGiftSplitLine)
			{
				view.setBackgroundColor(detailThemeInfo.getDetailBackgroundColor());
			}

			for (TextView view : mGiftTitleArr)
			{
				view.setTextColor(detailThemeInfo.getTitleColor());
			}

			for (TextView view : mGiftDelineArr)
			{
				view.setTextColor(detailThemeInfo.getDesColor());
			}
			for (TextView view : mGiftReserveArr)
			{
				view.setTextColor(detailThemeInfo.getDesColor());
			}

			// Rebuilds the remaining-count text for the shown gifts, because the text set by
			// refreshOperateView carries its highlight colour inside the span and would otherwise
			// keep the previous colour.
			if(mGiftList != null) {
				CharSequence highLightText;
				for (int i = 0; i < mGiftReNumArr.length && i < mGiftList.size(); i++) {
					GiftInfo giftInfo = mGiftList.get(i);
					String leftNum = mActivity.getThemeString(R.string.gift_list_num, giftInfo.getSurplus() + "/" + giftInfo.getTotalGift());
					// The highlight runs from just after the full-width colon up to the slash; for
					// a text such as "left：12/50" only "12" gets the button colour. Without a
					// full-width colon, indexOf gives -1 and the start becomes 0.
					highLightText = StringUtils.getHighLightText(leftNum, detailThemeInfo.getButtonColor(), leftNum.indexOf("：") + 1, leftNum.indexOf("/"));
					mGiftReNumArr[i].setText(highLightText);
					mGiftReNumArr[i].setTextColor(detailThemeInfo.getDesColor());
				}
			}

			mGiftModelTitle.setTextColor(detailThemeInfo.getTitleColor());

			mGiftModelMore.setTextColor(detailThemeInfo.getButtonColor());
			for (TextView view : mGiftBtnArr)
			{
				view.setTextColor(detailThemeInfo.getButtonColor());
				view.setBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_hollow_download_bg,
						detailThemeInfo.getButtonColor()));
			}

			// Each bar gets a new solid rectangle filled with the button colour, replacing the
			// blue progress resource set in initViews.
			for (MarketProgressBar pb : mGiftPgsArr)
			{
				RectShape r = new RectShape();
				ShapeDrawable sp = new ShapeDrawable(r);
				sp.getPaint().setColor(detailThemeInfo.getButtonColor());
				sp.getPaint().setStyle(Paint.Style.FILL);
				pb.setProgressDrawable(sp);
			}
		}
	}
	/**
	 * Posted to the UI thread because changeGiftStatus calls it from the executor thread.
	 * Positions outside 0..1 or past the list end are ignored, so a match from getGiftInfoPos at
	 * position 2 or later redraws nothing.
	 */
	private void refreshOperateView(final int pos)
	{
		mActivity.post(new Runnable()
		{
			public void run()
			{
				if (pos < 0 || mGiftList == null)
				{
					return;
				}
				if (pos >= mGiftList.size() || pos > 1)
				{
					return;
				}
				DetailThemeInfo detailThemeInfo = mAppInfo.getDetailThemeInfo();
				GiftInfo giftInfo = mGiftList.get(pos);

				mGiftLoading[pos].setVisibility(View.GONE);
				mGiftBtnArr[pos].setVisibility(View.VISIBLE);
				// A gift that GiftManager reports as being obtained right now overrides its stored
				// status: the button shows the obtaining text and stays disabled.
				if (GiftManager.getInstance(mActivity).isObtainingGift(giftInfo))
				{
					mGiftBtnArr[pos]
							.setText(mActivity.getThemeString(R.string.game_gift_obtaining));
					mGiftBtnArr[pos].setEnabled(false);
					changeReservVisable(pos, false);
				}
				else
				{
					// States 0 and unknown values show the server's state text on a disabled
					// button; 1, 2 and 5 show fixed strings and 3 and 4 the state text, all
					// enabled. Only 2 and 3 show the reserve count instead of the progress bar.
					switch (giftInfo.getIsObtain())
					{
					case 0:
						mGiftBtnArr[pos].setText(giftInfo.getState());
						mGiftBtnArr[pos].setEnabled(false);
						changeReservVisable(pos, false);
						break;
					case 1:
						mGiftBtnArr[pos].setText(mActivity.getString( R.string.detail_gift_obtain));
						mGiftBtnArr[pos].setEnabled(true);
						changeReservVisable(pos, false);
						break;
					case 3:
						mGiftBtnArr[pos].setText(giftInfo.getState());
						mGiftBtnArr[pos].setEnabled(true);
						changeReservVisable(pos, true);
						break;

					case 2:
						mGiftBtnArr[pos].setText(mActivity.getString(R.string.detail_gift_reserve));
						mGiftBtnArr[pos].setEnabled(true);
						changeReservVisable(pos, true);
						break;
					case 4:
						mGiftBtnArr[pos].setText(giftInfo.getState());
						mGiftBtnArr[pos].setEnabled(true);
						changeReservVisable(pos, false);
						break;

					case 5:
						mGiftBtnArr[pos].setText(mActivity.getString(R.string.detail_gift_over_obtain));
						mGiftBtnArr[pos].setEnabled(true);
						changeReservVisable(pos, false);
						break;

					default:
						mGiftBtnArr[pos].setText(giftInfo.getState());
						mGiftBtnArr[pos].setEnabled(false);
						changeReservVisable(pos, false);
						break;
					}
				}

				mGiftDelineArr[pos].setText(mActivity.getThemeString(
						R.string.gift_list_deadline, giftInfo.getEndTime()));
				// Uses the theme button colour only for a non-zero style type, otherwise the
				// default surplus colour, matching the rule in changeGiftThemeColor.
				String leftNum = mActivity.getThemeString(R.string.gift_list_num,
						giftInfo.getSurplus() + "/" + giftInfo.getTotalGift());
				int surplusColor;
				if (detailThemeInfo != null && detailThemeInfo.getStyleType() != 0) {
					surplusColor = detailThemeInfo.getButtonColor();
				}else {
					surplusColor = mActivity.getThemeColor(R.color.gift_list_surplus);
				}
				CharSequence highLightText = StringUtils.getHighLightText(leftNum,
						surplusColor, leftNum.indexOf("：") + 1, leftNum.indexOf("/"));

				mGiftReNumArr[pos].setText(highLightText);
				mGiftReserveArr[pos].setText(mGiftManager.formatReserveStr(
						giftInfo.getReserveCount(), mActivity));
				int p;
				try
				{
					// Percentage left, truncated: surplus "3" of "200" gives 1.5, so 1. Surplus
					// "1" of "500" gives 0.2, so 0, and the check below raises it to 1. Surplus
					// "0" stays 0.
					p = (int) (Float.parseFloat(giftInfo.getSurplus())
							/ Float.parseFloat(giftInfo.getTotalGift()) * 100F);
					// keep a visible sliver while any gifts remain
					if (Integer.parseInt(giftInfo.getSurplus()) > 0)
					{
						if (p == 0)
							p = 1;
					}
					mGiftPgsArr[pos].setProgress(p);
				}
				catch (Exception e)
				{
					LogUtils.e(e);
					mGiftPgsArr[pos].setProgress(0);
				}
			}
		});
	};

	/**
	 * Written on the UI thread by refreshGift and read on executor threads by changeGiftStatus and
	 * the click tasks; volatile makes the newest list reference visible across those threads.
	 */
	private volatile List<GiftInfo> mGiftList;
	public static final int SHOW_COUNT = 2;

	/**
	 * Returns false for a null or empty list and leaves the current views untouched. It holds on
	 * to the caller's list itself and writes into its GiftInfo objects, so later status merges
	 * change the caller's objects too.
	 */
	public boolean refreshGift(List<GiftInfo> list)
	{
		boolean b = true;
		if (list == null || list.size() <= 0)
		{
			b = false;
		}
		else
		{
			mGiftList = list;
			final String[] giftIds = new String[SHOW_COUNT];
			for (int i = 0; i < SHOW_COUNT; i++)
			{
				// Both slots are hidden first so that a shorter list than before leaves no stale
				// second slot.
				mGiftLayoutArr[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < list.size() && i <= 1; i++)
			{
				GiftInfo giftInfo = list.get(i);
				if (null != giftInfo)
				{
					mGiftLayoutArr[i].setVisibility(View.VISIBLE);
					mGiftLayoutArr[i].setOnClickListener(this);

					mGiftTitleArr[i].setText(giftInfo.getGiftName());
					// Copies the app's download and install fields into each gift; the case 4
					// branch of onClick later rebuilds an AppInfo from these copies to open the
					// detail screen with auto-download.
					giftInfo.setAid(mAppInfo.getAid());
					giftInfo.setAppSize((int) mAppInfo.getAppSize());
					giftInfo.setAppVersionCode(mAppInfo.getAppVersionCode());
					giftInfo.setGamePkg(mAppInfo.getPackageName());
					giftInfo.setMaxSdk(mAppInfo.getMaxSdk());
					giftInfo.setMinSdk(mAppInfo.getMinSdk());
					giftInfo.setIconUrl(mAppInfo.getIconUrl());
					giftInfo.setLibs(mAppInfo.getLibs());

					giftInfo.setSignature(mAppInfo.getSignature());
					giftInfo.setDownloadUrl(mAppInfo.getIntegrateUrl());
					giftInfo.setGameName(mAppInfo.getAppName());
					// With a single gift, or a null entry, the matching array slot stays null and
					// is sent to the status request as is.
					giftIds[i] = giftInfo.getGiftId();
				}
			}

			changeGiftThemeColor();

			// The more area and the header click are only switched on here, never off, so once two
			// or more gifts have been shown they stay enabled after a refresh with fewer.
			if (list.size() >= SHOW_COUNT)
			{
				mLayoutMore.setVisibility(View.VISIBLE);
				mLayoutGiftType.setOnClickListener(this);
			}

			CommonTaskExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					GetGiftStatusProtocol getGiftStatusProtocol = new GetGiftStatusProtocol(
							mActivity);
					List<GiftInfo> giftStatusList = new ArrayList<GiftInfo>();
					// Any result other than 200 passes null, which still redraws both slots from
					// their current fields so the loading images are replaced by buttons.
					int result = getGiftStatusProtocol.setInput(giftIds[0], giftIds[1])
							.setOutput(giftStatusList).request();
					if (result == 200)
					{
						changeGiftStatus(giftStatusList);
					}else {
						changeGiftStatus(null);
					}
				}
			});
		}
		return b;
	}

	/**
	 * Shows either the reserve line or the progress area of one slot, never both; positions
	 * outside 0..SHOW_COUNT-1 are ignored.
	 */
	private void changeReservVisable(int pos, boolean visable)
	{
		if (pos >= 0 && pos < SHOW_COUNT)
		{
			if (visable)
			{
				mGiftReserveArr[pos].setVisibility(View.VISIBLE);
				mGiftProgressOutLayArr[pos].setVisibility(View.GONE);
			}
			else
			{
				mGiftReserveArr[pos].setVisibility(View.GONE);
				mGiftProgressOutLayArr[pos].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the executor thread. For each of the first two gifts, every status entry with the
	 * same gift id copies its state and obtain flag, so with duplicate ids the last entry wins;
	 * each slot is redrawn even without a match.
	 */
	private void changeGiftStatus(List<GiftInfo> giftStatusList)
	{
		if (giftStatusList == null)
		{
			for (int i = 0; i < mGiftList.size() && i < 2; i++)
			{
				refreshOperateView(i);
			}
		}else {
			for (int i = 0; i < mGiftList.size() && i < 2; i++)
			{
				GiftInfo giftInfo1 = mGiftList.get(i);
				for (GiftInfo giftInfo : giftStatusList)
				{
					if (giftInfo1.getGiftId().equals(giftInfo.getGiftId()))
					{
						giftInfo1.setState(giftInfo.getState());
						giftInfo1.setIsObtain(giftInfo.getIsObtain());
					}
				}
				refreshOperateView(i);
			}
		}	}

	@Override
	public void onClick(View v)
	{
		// Clicks before a non-empty list has arrived are dropped, which also keeps the get calls
		// below within range.
		if(null == mGiftList || mGiftList.size() <= 0) {
			return;
		}
		GiftInfo giftInfo = null;
		switch (v.getId())
		{
		case R.id.layout_gift_one:
		case R.id.layout_gift_two:
		// The three layout ids share one branch and the actual view decides: a slot opens its
		// gift's details for a result, while the header opens the full gift list for this app.
		case R.id.layout_gift_style:

			if (v == mGiftLayoutArr[0] && mGiftList.size() >= 1)
				giftInfo = mGiftList.get(0);
			else if (v == mGiftLayoutArr[1] && mGiftList.size() >= 2)
				giftInfo = mGiftList.get(1);
			else if (v == mLayoutGiftType) {
				PathAnalysis.append(17891336L);
				// GiftMoreActivity gets a bare GiftInfo carrying only the app name and package,
				// not one of the listed gifts.
				GiftInfo gift = new GiftInfo();
				gift.setGameName(mAppInfo.getAppName());
				gift.setGamePkg(mAppInfo.getPackageName());
				Intent intent = new Intent(mActivity, GiftMoreActivity.class);
				intent.putExtra("EXTRA_DATA", gift);
				mActivity.startActivity(intent);
				return;
			}

			if (giftInfo != null)
			{
				PathAnalysis.append(17891337L);
				Intent data = new Intent();
				(data).setClass(mActivity, GiftDetailActivity.class);
				(data).putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE,
						2);
				(data).putExtra(GiftDetailActivity.GIFT_ID_DETAIL, giftInfo.getGiftId());
				mActivity.startActivityForResult(data, REQUEST_CODE);
			}
			break;
		case R.id.app_gift_operrator_one:
		case R.id.app_gift_operrator_two:
		{
			final GiftInfo mGiftInfo;
			if (v == mGiftBtnArr[0] && mGiftList.size() >= 1)
				mGiftInfo = mGiftList.get(0);
			else if (v == mGiftBtnArr[1] && mGiftList.size() >= 2)
				mGiftInfo = mGiftList.get(1);
			else
				mGiftInfo = null;
			if (mGiftInfo == null) {
				return;
			}
			// Remembered so that onActivityResult can replay this exact click after login, and so
			// that the background tasks below can change this button's text.
			loginContinueView = (TextView) v;
			if (DataPref.getInstance(mActivity).userNameIsEmpty())
			{
				String toastStr = "";
				// States other than 1, 2 and 3 leave the toast text empty while the login screen
				// still opens.
				switch (mGiftInfo.getIsObtain()) {
					case 1:
						toastStr = mActivity.getString(R.string.toast_gift_login_obtain);
						break;
					case 2:
						toastStr = mActivity.getString(R.string.toast_gift_login_reserve);
						break;
					case 3:
						toastStr = mActivity.getString(R.string.toast_gift_login_obtain);
						break;
				}
				Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 2);
				intent.putExtra("GIFT_ID", mGiftInfo.getGiftId());
				intent.putExtra("GIFT_PACKAGE_NAME", mGiftInfo.getGamePkg());
				mActivity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
				mActivity.showToastSafe(toastStr, Toast.LENGTH_SHORT);
				return;
			}
			final GiftManager mGiftManager = GiftManager.getInstance(mActivity);
			switch (mGiftInfo.getIsObtain())
			{
			// useGift runs before the dialog and even when the download-state checks below return
			// early with only a toast.
			case 4:
				if (mGiftManager != null)
				{
					mGiftManager.useGift(mGiftInfo, mActivity);

					MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
					builder.setNegativeButtonVisible(true).setNegativeButtonText(
							mActivity.getString(R.string.cancel));
					builder.setTitle(mActivity.getString(R.string.dialog_exit_title));
					if (AppManager.getInstance(mActivity).isInstalled(mGiftInfo.getGamePkg()))
					{
						builder.setPositiveButtonText(mActivity
								.getString(R.string.gift_use_dlg_btn_launcher));
						builder.setTextContent(mActivity.getString(R.string.gift_use_dlg_installed));
						builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								mActivity.startActivityForBackupLauncher(mGiftInfo.getGamePkg(),
										mGiftInfo.getAid());
								// The path is read on the UI thread, before the background task
								// runs, so the report carries the path as it was at the moment of
								// the click.
								final String path = PathAnalysis.getPath();
								UnimportantTaskExecutor.execute(new Runnable()
								{
									@Override
									public void run()
									{
										AppLaunchedProtocol appLaunchedProtocol = new AppLaunchedProtocol(
												mActivity);
										appLaunchedProtocol.setInput(5,
												Long.valueOf(mGiftInfo.getGiftId()),
												mGiftInfo.getAid(), mGiftInfo.getGamePkg());
										appLaunchedProtocol.setPath(path);
										appLaunchedProtocol.request();
									}
								});
							}
						});
					}
					else
					{
						final Integer state = DownloadManager.getInstance(mActivity).getDownloadState(
								mGiftInfo.getAid());
						// Download states 1 and 2 only show a toast and state 3 resumes the
						// download first; no dialog is shown in any of these cases.
						if (state != null && (state == 1 || state == 2))
						{
							mActivity.showToastSafe(mActivity.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
							return;
						}else if (state != null && state == 3) {
							DownloadManager.getInstance(mActivity).checkAndResumeDownload(mActivity, mGiftInfo.getAid());
							mActivity.showToastSafe(mActivity.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
							return;
						}
						builder.setPositiveButtonText(mActivity.getString(R.string.install));
						builder.setTextContent(mActivity
								.getString(R.string.gift_use_dlg_not_installed));
						builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog, int which)
							{
								// In the install dialog, state 5 installs the downloaded file,
								// while null or 0 opens the detail screen with auto-download on;
								// any other state leaves the positive button without effect.
								if (state != null && state == 5)
								{
									DownloadManager.getInstance(mActivity).installDownloaded(mGiftInfo.getAid(), false, false);
								}else if (state == null || state == 0) {
									Intent intent = new Intent(mActivity, AppDetailsActivity.class);
									AppInfo info = new AppInfo();
									info.setAid(mGiftInfo.getAid());
									info.setPackageName(mGiftInfo.getGamePkg());
									info.setLibs(mGiftInfo.getLibs());
									info.setAppName(mGiftInfo.getGameName());
									info.setSignature(mGiftInfo.getSignature());
									info.setAppVersionCode(mGiftInfo.getAppVersionCode());
									info.setAppSize(mGiftInfo.getAppSize());
									info.setIntegrateUrl(mGiftInfo.getDownloadUrl());
									info.setIconUrl(mGiftInfo.getIconUrl());
									info.setIconGifUrl(mGiftInfo.getIconGifUrl());
									info.setAppVersionName(mGiftInfo.getAppVersionName());
									info.setMinSdk(mGiftInfo.getMinSdk());
									info.setMaxSdk(mGiftInfo.getMaxSdk());
									intent.putExtra("EXTRA_DATA", info);
									intent.putExtra("EXTRA_AUTODOWN", 1);
									intent.putExtra("EXTRA_DATA_TYPE", 5);
									try {
										mActivity.startActivity(intent);
									} catch (Exception e) {
										LogUtils.e(e);
									}
								}
							}
						});
					}
					builder.create().show();
				}
				break;
			case 5:
				// When installCheck returns false the gift is parked in mOverObtainGift for
				// onPackageAddContinue to send later; the same pattern applies to mObtainGift in
				// case 1 and mReserveGift in case 2.
				if (mGiftManager.installCheck(mGiftInfo, mActivity))
				{
					mGiftManager.showProcessingDialog(3, mActivity);
					postProtocolTimeout();
					CommonTaskExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							// The button change is posted back to the UI thread because this task
							// runs on the executor; the obtain request then runs on the executor
							// thread itself.
							mActivity.post(new Runnable() {
								@Override
								public void run() {
									if (loginContinueView != null) {
										loginContinueView.setText(mActivity.getThemeString(R.string.game_gift_over_obtaining));
										loginContinueView.setEnabled(false);
									}
								}
							});
							mGiftManager
									.obtainGiftInfo(-1, mGiftInfo, true,
											PathAnalysis.getPath(), mActivity, 1);
						}
					});
				}
				else
				{
					mOverObtainGift = mGiftInfo;
				}
				break;
			case 1:
			{
				if (mGiftManager.installCheck(mGiftInfo, mActivity))
				{
					mGiftManager.showProcessingDialog(0, mActivity);
					postProtocolTimeout();
					CommonTaskExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							mActivity.post(new Runnable() {
								@Override
								public void run() {
									if (loginContinueView != null) {
										loginContinueView.setText(mActivity.getThemeString(R.string.game_gift_obtaining));
										loginContinueView.setEnabled(false);
									}
								}
							});
							mGiftManager
									.obtainGiftInfo(-1, mGiftInfo, true,
											PathAnalysis.getPath(), mActivity, 1);
						}
					});
				}
				else
				{
					mObtainGift = mGiftInfo;
				}
			}
				break;
			case 3:
				// Unlike the other actions, this one skips installCheck and first asks for
				// confirmation; reserveGift is called with 0 here and with 1 in case 2.
				new MarketDialog.Builder(mActivity).setTitle(R.string.dialog_exit_title)
						.setTextContent(R.string.dlg_cancel_reserve_gift)
						.setPositiveButtonListener(new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								mGiftManager.showProcessingDialog(2,
										mActivity);
								postProtocolTimeout();
								mGiftManager.reserveGift(-1, mGiftInfo,
										0, mActivity, 1);
							}
						}).create().show();
				break;
			case 2:
			{
				if (mGiftManager.installCheck(mGiftInfo, mActivity))
				{
					mGiftManager.showProcessingDialog(1, mActivity);
					postProtocolTimeout();
					// Called directly on the UI thread, whereas onPackageAddContinue sends its
					// pending reserve from the executor.
					mGiftManager.reserveGift(-1, mGiftInfo,
							1, mActivity, 1);
				}
				else
				{
					mReserveGift = mGiftInfo;
				}
			}
				break;
			default:
				break;

		}
		}
			break;
		}
	}

	/**
	 * Fires after the delay given in postProtocolTimeout and acts only if GiftManager still has a
	 * current protocol at that moment. Nothing in this class removes it when a request completes,
	 * so whether it acts depends on getCurrentProtocol alone.
	 */
	private Runnable mProtocolTimeoutCallback = new Runnable()
	{
		@Override
		public void run()
		{
			if (mGiftManager != null && mGiftManager.getCurrentProtocol() != null)
			{
				mGiftManager.getCurrentProtocol().cancel();
				mGiftManager.dismissProcessingDialog(mActivity);
				mActivity.showToastSafe(R.string.service_connection_error_title,
						Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Removing the pending callback first keeps at most one timeout scheduled, and each new
	 * request restarts the 40000 delay.
	 */
	private void postProtocolTimeout()
	{
		mActivity.removeCallbacks(mProtocolTimeoutCallback);
		mActivity.postDelayed(mProtocolTimeoutCallback, 40000L);
	}

	/**
	 * Gifts whose action waited on a failed installCheck; onPackageAddContinue sends each one and
	 * sets it back to null.
	 */
	private GiftInfo mObtainGift, mReserveGift, mOverObtainGift;

	/**
	 * Does nothing while no gift is pending. Otherwise it sends the over-obtain, obtain and
	 * reserve gifts in that order, each with its own processing dialog and timeout restart, so
	 * with several pending only the last timeout stays scheduled.
	 */
	public void onPackageAddContinue()
	{
		if (mObtainGift == null && mReserveGift == null && mOverObtainGift == null)
		{
			return;
		}
		mActivity.post(new Runnable()
		{
			public void run()
			{
				final GiftManager mGiftManager  = GiftManager.getInstance(mActivity);
				if(mOverObtainGift != null) {
					mGiftManager.showProcessingDialog(3, mActivity);
					postProtocolTimeout();
					if (loginContinueView != null) {
						loginContinueView.setText(mActivity.getThemeString(R.string.game_gift_over_obtaining));
						loginContinueView.setEnabled(false);
					}
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							mGiftManager.obtainGiftInfo(-1, mOverObtainGift, true,
									PathAnalysis.getPath(), mActivity, 1);
							// The field is cleared on the executor thread only after the request
							// call returns, so a second onPackageAddContinue before then would
							// send the same gift again.
							mOverObtainGift = null;
						}
					});
				}
				if (mObtainGift != null)
				{
					mGiftManager.showProcessingDialog(0, mActivity);
					postProtocolTimeout();
					if (loginContinueView != null) {
						loginContinueView.setText(mActivity.getThemeString(R.string.game_gift_obtaining));
						loginContinueView.setEnabled(false);
					}
					CommonTaskExecutor.execute(new Runnable()
					{

						@Override
						public void run()
						{
							mGiftManager
									.obtainGiftInfo(-1, mObtainGift, true,
											PathAnalysis.getPath() , mActivity, 1);
							mObtainGift = null;
						}
					});
				}
				// The reserve path does not change the remembered button's text, unlike the two
				// obtain paths above.
				if (mReserveGift != null)
				{
					mGiftManager.showProcessingDialog(1,
							mActivity);
					postProtocolTimeout();
					CommonTaskExecutor.execute(new Runnable()
					{

						@Override
						public void run()
						{
							mGiftManager.reserveGift(-1, mReserveGift,
									1, mActivity , 1);
							mReserveGift = null;
						}
					});
				}

			}

		});
	}

	/**
	 * Until this runs, GiftManager results and data changes do not reach this holder;
	 * unregisterObservers removes both registrations again.
	 */
	public void registerObservers()
	{
		GiftManager.getInstance(mActivity).registerDataChangeObserver(this);
		GiftManager.getInstance(mActivity).registerObtainGiftObsever(this);
	}

	public void unregisterObservers()
	{
		GiftManager.getInstance(mActivity).unregisterDataChangeObserver(this);
		GiftManager.getInstance(mActivity).unregisterObtainGiftObsever(this);
	}

	@Override
	public void giftDataChanage(int dateType)
	{
		// Only type -1 reloads, by feeding the current list back into refreshGift on the UI
		// thread; with no list yet, refreshGift returns false and nothing changes.
		switch (dateType)
		{
		case -1:
			mActivity.post(new Runnable()
			{
				public void run()
				{
					refreshGift(mGiftList);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * A pos of -1 short-circuits before mGiftList is read, so an unknown gift or a null list never
	 * reaches size().
	 */
	private void refreshDataView(int pos, GiftInfo giftInfo)
	{
		if (pos > -1 && pos < mGiftList.size())
		{
			GiftInfo info = mGiftList.get(pos);
			info.setIsObtain(giftInfo.getIsObtain());
			info.setState(giftInfo.getState());
			refreshOperateView(pos);
		}
	}

	/**
	 * Linear search returning the index of the first gift with this id, or -1 for a null list, an
	 * empty id or no match.
	 */
	private int getGiftInfoPos(String giftId)
	{
		if (mGiftList == null || StringUtils.isEmpty(giftId))
		{
			return -1;
		}
		int pos = 0;
		for (GiftInfo giftInfo : mGiftList)
		{
			if (giftId.equals(giftInfo.getGiftId()))
			{
				return pos;
			}
			pos++;
		}
		return -1;
	}

	/**
	 * Set only by onActivityResult just before it replays a click, so the next completion callback
	 * shows its dialog or toast even if isForgroundActivity is false; that callback clears it
	 * again.
	 */
	boolean isLoginGet = false;

	@Override
	public void obtainGiftComplete(final GiftInfo giftInfo)
	{
		if (giftInfo == null)
		{
			return;
		}
		final GiftManager mGiftManager = GiftManager.getInstance(mActivity);

		int pos = getGiftInfoPos(giftInfo.getGiftId());
		// The stored status and the slot are updated before the foreground check, so a result that
		// arrives in the background still leaves the buttons correct.
		refreshDataView(pos, giftInfo);
		if (!mGiftManager.isForgroundActivity(mActivity) && !isLoginGet)
		{
			return;
		}
		if (pos == -1)
		{
			return;
		}
		if (isLoginGet)
		{
			isLoginGet = false;
		}
		switch (giftInfo.getGiftObtainState())
		{
		case -1:
			break;
		case 0: // 获取失败
			mGiftManager.dismissProcessingDialog(mActivity);
			// A failure for state 5 uses fail toast type 4; other failures use type 0, except a
			// failed code of 3, which shows no toast at all.
			if (giftInfo.getIsObtain() == 5)
			{
				mGiftManager.showFailToast(4, giftInfo, mActivity);
			}
			else if (giftInfo.getFailedCode() != 3)
			{
				mGiftManager.showFailToast(0, giftInfo, mActivity);
			}
			break;
		case 1: // 成功
			mGiftManager.dismissProcessingDialog(mActivity);
			// The success dialog is posted to the UI thread because this callback may arrive on
			// another thread, and useGift runs just before that dialog.
			mActivity.post(new Runnable()
			{
				@Override
				public void run()
				{
					mGiftManager.useGift(giftInfo, mActivity);
					mGiftManager.showDialogForObtainSuccess(giftInfo, mActivity);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void reserveGiftComplete(GiftInfo giftInfo)
	{
		if (giftInfo == null)
		{
			return;
		}
		GiftManager mGiftManager = GiftManager.getInstance(mActivity);
		int pos = getGiftInfoPos(giftInfo.getGiftId());
		refreshDataView(pos, giftInfo);
		if (!mGiftManager.isForgroundActivity(mActivity) && !isLoginGet)
		{
			return;
		}
		if(pos == -1) {
			return;
		}
		if (isLoginGet)
		{
			isLoginGet = false;
		}
		mGiftManager.dismissProcessingDialog(mActivity);
		// The obtain flag picks the message: on success 3 opens the reserve dialog and 2 shows the
		// cancel toast; on failure 3, 2 and 1 map to fail toast types 2, 1 and 3, and other values
		// stay silent.
		if (giftInfo.getReserveSuccess())// 成功
		{
			if (3 == giftInfo.getIsObtain())
			{
				final GiftInfo info = giftInfo;
				mActivity.post(new Runnable()
				{
					@Override
					public void run()
					{
						mGiftManager.showDialogForReserveSuccess(info, mActivity);
					}
				});
			}
			else if (2 == giftInfo.getIsObtain())
			{
				mActivity.showToastSafe(R.string.gift_reserve_cancle_success, Toast.LENGTH_SHORT);
			}

		}
		else
		// 失败
		{
			if (3 == giftInfo.getIsObtain())
			{
				mGiftManager.showFailToast(2, giftInfo, mActivity);
			}
			else if (2 == giftInfo.getIsObtain())
			{
				mGiftManager.showFailToast(1, giftInfo, mActivity);
			}
			else if (1 == giftInfo.getIsObtain())
			{
				mGiftManager.showFailToast(3, giftInfo, mActivity);
			}
		}
	}

	/**
	 * The button waiting to be clicked again after the login or detail screen returns; it is
	 * cleared once that replay has run.
	 */
	private TextView loginContinueView;

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replays, and only once, because the view is cleared right after.
		// Returning false in every case leaves the result open to other listeners.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_LOGIN:
				case REQUEST_CODE:
					if (loginContinueView != null) {
						isLoginGet = true;
						onClick(loginContinueView);
						loginContinueView = null;
					}
					break;
			}
		}
		return false;
	}
}
