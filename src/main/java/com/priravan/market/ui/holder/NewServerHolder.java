/*
 * Builds and updates one list row for a new-server game entry. The row has an operation button
 * whose label and progress follow the download manager and the installed version, and an indicator
 * row for activation codes that shows either a red notice or a progress bar with a remaining
 * count. Below the row sit a strip of three thumbnails and an optional news link. The constructor
 * calls initView to add the extra views, then init for the first state, and setData repeats the
 * refresh whenever the row is rebound. refreshState(Integer) turns the item data into a holder
 * state, setState records it, and onState applies every view change for that state.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.LayerScene;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新服的Item
 * 
 */
public class NewServerHolder extends BaseAppItemHolder<NewServerInfo> {


	/**
	 * Right-hand text of the indicator row. It holds the remaining/total count, and the fixed id
	 * it gets in initView lets the progress bar be placed LEFT_OF it.
	 */
	private TextView mTxtIndicatorProgresssRight;
	private TextView mTxtIndicatorProgressLeft;
	private MarketProgressBar mIndicatorProgress;
	private RelativeLayout mLayIndicatorProgress;
	/**
	 * True only while init or setData runs refreshState. onState passes !mIsInitProgress as the
	 * animate flag, so a freshly bound row draws its progress straight away instead of animating
	 * from the old value.
	 */
	private boolean mIsInitProgress;
	
	/**
	 * Gift and reminder states start at 11, above the download states 0 to 10 that refreshState
	 * produces, so one switch in onState can handle both sets without clashing.
	 */
	public static final int STATE_ALART_START = 11;
	public static final int STATE_ALARM_CANCEL = 12;
	public static final int STATE_GRAB_CODE = 13;//抢码
	public static final int STATE_OBTAINED = 14;//已领取
	
	/**
	 * State last passed to setState. It is -1 before the first refresh and after an undefined
	 * state, so the next setState always counts as changed.
	 */
	protected int mState;
	/**
	 * Updated at the end of onState only for handled states; the default branch returns before
	 * reaching that assignment.
	 */
	protected int lastState = -1;
	private AppManager mAppMgr;
	private DownloadManager mDownloadMgr;
	
	private DownloadRecommendWidgetHolder downRecomWidgetHolder;
	/**
	 * Aids whose decor image has already been shown with the fade-in, consulted by
	 * setIconDecorImage so a row that is bound again skips the animation.
	 */
	private List<Long> displayedHolders;
	
	/**
	 * Keys used by the previous loadImages call. They are kept so that the next loadImages or
	 * cancelLoadImages can cancel those requests even after the data behind getOfficialKey has
	 * changed.
	 */
	private Object mOfficialKey;
	private Object mGiftKey;
	private Object mRecomKey;
	
	private RelativeLayout mLayoutScreen;
	/**
	 * Private and never set to true in this class, so decorAnimEnabled returns false and
	 * setIconDecorImage takes its plain branch.
	 */
	private boolean isAnimation = false;
	/**
	 * Screen width minus 40dp, set in the constructor; each of the three thumbnail frames is a
	 * third of it wide.
	 */
	private int mScreenWidth = 0;
	
	/**
	 * Frames of the current thumbnail strip. refreshState cancels and clears them before building
	 * new ones, and refreshFrameState walks them to sync GIF pausing.
	 */
	private List<ScreenImageFrame> mFrameList;
	
	@Override
	public int getDecorIconMarginLeft() {
		return getThemeResources().getDimensionPixelSize(R.dimen.list_decor_icon_padding_left);
	}

	public boolean decorAnimEnabled() {
		return isAnimation;
	}

	@Override
	public DownloadRecommendWidgetHolder getDownRecomWidgetHolder() {
		return downRecomWidgetHolder;
	}
	
	/**
	 * These indicator setters skip the call when initView has not yet created the view. They use
	 * INVISIBLE rather than GONE, so the row keeps its space in the layout.
	 */
	public void setIndicatorProgressContainerVisible(boolean visible) {
		if (mLayIndicatorProgress != null) {
			mLayIndicatorProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setIndicatorProgressVisible(boolean visible) {
		if (mIndicatorProgress != null) {
			mIndicatorProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setIndicatorProgressRightVisible(boolean visible) {
		if (mTxtIndicatorProgresssRight != null) {
			mTxtIndicatorProgresssRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setIndicatorProgress(int progress) {
		if (mIndicatorProgress != null) {
			mIndicatorProgress.setProgress(progress);
		}
	}
	
	public void setIndicatorProgressRightInfo(CharSequence text) {
		if (mTxtIndicatorProgresssRight != null) {
			mTxtIndicatorProgresssRight.setText(text);
		}
	}
	public void setIndicatorProgressLeftVisible(boolean visible){
		if(mTxtIndicatorProgressLeft != null){
			mTxtIndicatorProgressLeft.setVisibility(visible? View.VISIBLE: View.INVISIBLE);
		}
	}

	public void setIndicatorProgressLeftInfo(CharSequence text){
		if(mTxtIndicatorProgressLeft != null){
			mTxtIndicatorProgressLeft.setText(text);
		}
	}

	@Override
	public void setDownRecomWidgetHolder(DownloadRecommendWidgetHolder downRecomWidgetHolder) {
		this.downRecomWidgetHolder = downRecomWidgetHolder;
	}
	/**
	 * mIsInitProgress brackets the refresh so that the progress setters reached through onState do
	 * not animate while the row switches to new data.
	 */
	@Override
	public void setData(NewServerInfo data) {
		super.setData(data);
		mIsInitProgress = true;
		resetProgress();
		refreshState();
		mIsInitProgress = false;
	}

	public int getState() {
		return mState;
	}

	protected AppManager getAppManager() {
		return mAppMgr;
	}
	
	protected boolean isInitProgress() {
		return mIsInitProgress;
	}

	/**
	 * A progress of -1 marks a state that carries no download progress; states 1, 6, 7, 8, 9 and
	 * 10 receive a real fraction from refreshState.
	 */
	public void setState(int state) {
		setState(state, -1);
	}
	
	public void setState(int state,float progress) {
		setState(state, progress, false);
	}

	/**
	 * The overloads without operationCenter pass false. refreshState uses them for the gift and
	 * reminder states, and it passes true for every download state.
	 */
	protected void setState(int state, boolean operationCenter) {
		setState(state, -1, operationCenter);
	}

	/**
	 * changed is computed before mState is overwritten. onState uses it to reset or skip progress
	 * work, so the same state arriving twice leaves the bars alone.
	 */
	protected void setState(int state, float progress, boolean operationCenter) {
		boolean changed = (mState != state);
		mState = state;
		setOperationEnabled(operationCenter);
		onState(state, changed, progress);
	}
	
	@Override
	public int getIconTopMargin() {
		return getActivity().getDimensionPixel(R.dimen.list_item_app_icon_top_margin);
	}

	@Override
	protected boolean operationCenterInParent() {
		return false;
	}

	/* 处理显示底部指示进度条的Layout以及里面的组件显示属性 */
	private void initView() {
		
		
		RelativeLayout contentView = (RelativeLayout) getContentView();
		
		
		// Starts INVISIBLE; onState makes it visible only for the gift-code states and for the
		// no-activation-code notice.
		mLayIndicatorProgress = new RelativeLayout(getActivity());
		mLayIndicatorProgress.setVisibility(View.INVISIBLE);
		LayoutParams titleIndicatdorlp = (LayoutParams) new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleIndicatdorlp.addRule(RelativeLayout.BELOW,R.id.txt_title);
		contentView.addView(mLayIndicatorProgress, titleIndicatdorlp);
		
		mTxtIndicatorProgresssRight = new TextView(getActivity());
		// A fixed id so that the progress bar's LEFT_OF rule can point at this view inside the
		// same RelativeLayout.
		mTxtIndicatorProgresssRight.setId(1);
		mTxtIndicatorProgresssRight.setTextColor(0xff949494);
		// dip2px converts 10dp to pixels, so the size is given with COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		mTxtIndicatorProgresssRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dip2px(10));
		mTxtIndicatorProgresssRight.setSingleLine();
		LayoutParams paramsRight = new RelativeLayout.LayoutParams(getActivity().dip2px(80), LayoutParams.WRAP_CONTENT);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsRight.topMargin = getActivity().dip2px(10);
		paramsRight.rightMargin = getActivity().dip2px(5);
		mLayIndicatorProgress.addView(mTxtIndicatorProgresssRight, paramsRight);
		
		mIndicatorProgress = new MarketProgressBar(getActivity());
		mIndicatorProgress.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
		mIndicatorProgress.setInitialProgress(0);
		mIndicatorProgress.setProgressResource(R.drawable.bg_progress_blue);
		mIndicatorProgress.setProgressTextVisible(false);
		mIndicatorProgress.setInitialProgressResource(R.drawable.bg_progress_gray);
		mIndicatorProgress.setProgressTextColor(getActivity().getThemeColor(R.color.txt_op_downloading));
		
		// Fixed 95dp wide, pinned to the parent's left edge and kept left of the right-hand text,
		// with both 10dp from the top.
		RelativeLayout.LayoutParams progressParams =	new RelativeLayout.LayoutParams(getActivity().dip2px(95), getDownloadProgressHeight());
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressParams.addRule(RelativeLayout.LEFT_OF,mTxtIndicatorProgresssRight.getId());
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		progressParams.rightMargin = getActivity().dip2px(5);
		progressParams.topMargin = getActivity().dip2px(10);
		mLayIndicatorProgress.addView(mIndicatorProgress, progressParams);
		
		//充值码的显示
		mTxtIndicatorProgressLeft = new TextView(getActivity());
		mTxtIndicatorProgressLeft.setTextColor(Color.RED);
		mTxtIndicatorProgressLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtIndicatorProgressLeft.setLines(1);
		LayoutParams paramsLeft = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLeft.topMargin = getActivity().dip2px(3);
		mLayIndicatorProgress.addView(mTxtIndicatorProgressLeft, paramsLeft);
		
		// The thumbnail container goes into the root view rather than the content view, so it sits
		// below the whole container area.
		RelativeLayout rootView = (RelativeLayout) getRootView();
		mLayoutScreen = new RelativeLayout(getActivity());
		LayoutParams xlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		xlp.addRule(RelativeLayout.BELOW,getContainer().getId());
		
		rootView.addView(mLayoutScreen,xlp);
	}
	
	/**
	 * The order matters. mFrameList and both managers must exist, and initView must create
	 * mLayoutScreen, before init runs refreshState, because refreshState clears mLayoutScreen and
	 * iterates mFrameList.
	 */
	public NewServerHolder(MarketBaseActivity activity,ImageListAdapter adapter, NewServerInfo data) {
		super(activity,adapter, data);
		
		// The params are checked for null before the vertical-centering rule is added to the
		// operation view.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getOperationView().getLayoutParams();
        if(lp != null)
        	lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mFrameList = new ArrayList<ScreenImageFrame>();
		mAppMgr = AppManager.getInstance(activity);
		mDownloadMgr = DownloadManager.getInstance(activity);
		// For example, if the display is 1080px wide and dip2px(40) returns 120, the width is 960
		// and each frame is 320px wide.
		mScreenWidth = getActivity().getResources().getDisplayMetrics().widthPixels - mActivity.dip2px(40);
		initView();
		init();
		
	}
	
	/** 初始化数据 **/
	private void init() {
		mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
		setBottomLeftInfoWidth(LayoutParams.WRAP_CONTENT);
	}
	
	

	/**
	 * Refreshes the button state and, for items that are not recommended, rebuilds the screenshot
	 * strip. It rebuilds the strip only when at least three thumbnails are present. Frames of the
	 * previous strip are cancelled and dropped from mFrameList first, so only the current frames
	 * get GIF-state updates.
	 */
	public void refreshState() {
		// Button state is refreshed first. The strip is then rebuilt from scratch, so the old
		// views and image requests are cleared before the early return for too few thumbnails.
		refreshState(null);
		mLayoutScreen .removeAllViews();
		for (ScreenImageFrame frame : mFrameList) {
			frame.cancelLoadImages();
		}
		mFrameList.clear();
		
		// Only rows for items that are not featured get the strip and the news link; featured rows
		// keep the container empty.
		if ( !getData().isFeatured() ) {
			
			LinearLayout mLayScreen =  new LinearLayout(getActivity());
			// The ids 10 and 11 give the BELOW rules something to refer to: the strip sits below
			// the divider, and the news row sits below the strip.
			mLayScreen.setId(10);
			mLayScreen.setPadding(0, mActivity.dip2px(10), mActivity.dip2px(10), 0);
			List<String> thumbnails = null;
			// On Wi-Fi the Wi-Fi list is preferred and the other list is the fallback; off Wi-Fi
			// the order is reversed. For example, off Wi-Fi with two normal thumbnails and five
			// Wi-Fi ones, the Wi-Fi list is used.
			if (Connectivity.getInstance(getActivity()).isWifiConnected()) {
				thumbnails = ((NewServerInfo)getData()).getThumbnailsWIFI();
				if ( thumbnails == null || thumbnails.size() < 3 ) {
					thumbnails = ((NewServerInfo)getData()).getThumbnails();
				}
			} else {
				thumbnails = ((NewServerInfo)getData()).getThumbnails();
				if ( thumbnails == null || thumbnails.size() < 3 ) {
					thumbnails = ((NewServerInfo)getData()).getThumbnailsWIFI();
				}
			}

			ScreenImageFrame mFrame;
			
			// Only the first three thumbnails are used. With fewer than three in both lists the
			// method returns, leaving mLayoutScreen empty.
			if ( thumbnails == null || thumbnails.size() < 3 ) {
				return;
			}
			
			for ( int i = 0 ; i < 3; i ++ ) {
				mFrame = new ScreenImageFrame(mActivity, thumbnails.get(i),i);
				// Duplicating the parent state lets each frame follow the row's pressed state.
				mFrame.setDuplicateParentStateEnabled(true);
				LinearLayout.LayoutParams mLayParams = new LinearLayout.LayoutParams(mScreenWidth/3, mActivity.dip2px(180));
				mLayParams.leftMargin = mActivity.dip2px(10);
				mLayScreen.addView(mFrame, mLayParams);
				mFrame.loadImages();
				mFrameList.add(mFrame);
			}
			
			View mDividerLayout = new View(getActivity());
			mDividerLayout.setBackgroundResource(R.drawable.divider);
			mDividerLayout.setId(11);
			RelativeLayout.LayoutParams lpForLayDivider = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,1);
			mLayoutScreen .addView(mDividerLayout, lpForLayDivider);
			LayoutParams xlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			xlp.addRule(RelativeLayout.BELOW,mDividerLayout.getId());
			mLayoutScreen.addView(mLayScreen,xlp);
			
			// Only the first news entry is shown. The click sends its type, name and url, together
			// with the package name, to AreaListWebPageActivity.
			if(((NewServerInfo)getData()).getNewsList() != null && ((NewServerInfo)getData()).getNewsList().size() >0){
				final AreaItemInfo areaItem = ((NewServerInfo)getData()).getNewsList().get(0);
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.setBackgroundResource(R.drawable.bg_list_item);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Records this click in the path trail before the activity starts.
						PathAnalysis.append(50462734L);
						Intent mAreaIntent = new Intent(getActivity(),
								AreaListWebPageActivity.class);
						mAreaIntent.putExtra("EXTRA_LAUNCH",
								true);
						mAreaIntent.putExtra(
								"EXTRA_PACKAGENAME",
								getData().getPackageName());
						mAreaIntent.putExtra(
								"EXTRA_TYPE",
								areaItem.getDataType());
						mAreaIntent.putExtra(
								"EXTRA_TITLE",
								areaItem.getAName());
						mAreaIntent.putExtra(
								"EXTRA_URL",
								areaItem.getUrl2());
						getActivity().startActivity(mAreaIntent);
					}
				});
				linearLayout.setPadding(getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10));
				final TextView content = new TextView(getActivity());
				content.setGravity(Gravity.CENTER);
				content.setTextColor(Color.WHITE);
				content.setPadding(getActivity().dip2px(3f), 0, getActivity().dip2px(3f),0);
				content.setText("新闻");
				// The label is a fixed white-on-blue tag, while the weighted title next to it
				// takes the remaining width and is cut with an ellipsis.
				content.setBackgroundColor(Color.parseColor("#488AE6"));
				final TextView title = new TextView(getActivity());
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setText(areaItem.getAName());
				title.setTextColor(getActivity().getThemeColor(R.color.item_content));
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dip2px(14));
				linearLayout.addView(content, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				titleParams.leftMargin = getActivity().dip2px(5);
				titleParams.rightMargin = getActivity().dip2px(5);
				titleParams.weight=1;
				linearLayout.addView(title,titleParams);
				ImageView rightArrow = new ImageView(getActivity());
				rightArrow.setImageResource(R.drawable.arrow_right_sigle);
				linearLayout.addView(rightArrow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, mLayScreen.getId());
				mLayoutScreen.addView(linearLayout,lp);
			
			}
		}
	}
	
	/**
	 * A 10dp bottom padding is added only when there is no news row; when there is one, the news
	 * row's own 10dp padding closes the block.
	 */
	public void setupPadding(){
		if(((NewServerInfo)getData()).getNewsList() != null && ((NewServerInfo)getData()).getNewsList().size() >0){
			mLayoutScreen.setPadding(0, 0, 0, 0);
		}else{
			mLayoutScreen.setPadding(0, 0, 0, getActivity().dip2px(10));
		}
	}
	
	/**
	 * Picks one holder state in priority order: gift-code states, then the reservation states for
	 * server state 0, then download and install states. A non-null state argument replaces the
	 * download manager's state for this item.
	 */
	public void refreshState(Integer state) {
		NewServerInfo app = getData();
		if (app == null) {
			return;
		}
		long aid = app.getAid();
		String pkgName = app.getPackageName();
		int versionCode = app.getAppVersionCode();
		// getInstalledVersion returns null when the package is not installed; otherwise it gives
		// the installed version code, which is compared with the listed one.
		Integer install = mAppMgr.getInstalledVersion(pkgName);
		boolean installed = (install != null);
		// 如果有礼品码
		if ( app.getTotalActivateCode() > 0 && app.getObtainState() >= 0) {
			// Obtained is chosen only when a code is stored and the server state is 1. Otherwise,
			// or when no codes are left to grab, control falls through to the server and download
			// checks.
			if ( app.getObtainState() == 1 ) {
				if ( !StringUtils.isEmpty(app.getActivateCode()) 
						&& app.getServerState() == 1 ) {
					setState(STATE_OBTAINED);
					return ;
				}
			} else if ( app.getObtainState() == 0 ) {
				if ( getData().getSurplusActivateCode() > 0) {
					setState(STATE_GRAB_CODE);
					return ;
				}
			}
		}
		
		// Server state 0 always ends in one of the two reminder states, whichever download state
		// the item has.
		if (app.getServerState() == 0) { //服务器状态0预约
			if ( app.getServerAlarmState() == 0) {
				setState(STATE_ALART_START);
			} else {
				setState(STATE_ALARM_CANCEL);
			}
			
			return ;
		}	
		
		if ( state == null ) {
			Integer downState = mDownloadMgr.getDownloadState(aid);
			state = downState;
		}
		// Download states map to holder states as follows: null gives download, open or update; 1
		// gives 1; 3 gives 6; 2 gives 7; 5 gives 3 or 2; 4 and 10 give 8 or 4; 6 gives 4 or 2; 8
		// gives 9; 9 gives 10. Any other value calls no setState, so the row keeps its previous
		// state.
		if (state == null) {
			if (installed) {
				// An installed version lower than the listed one offers an update, unless the
				// listed version is historical; in that case the plain download state is used. For
				// example, installed 3 against listed 5 gives state 5.
				if (install < versionCode) {
					if ( app.isHistoricalVersion() ) {
						setState(0, true);
					} else {
						setState(5, true);
					}
					
				} else {
					if ( app.isHistoricalVersion() ) {
						setState(0, true);
					} else {
						setState(4, true);
					}
				}
			} else {
				setState(0, true);
			}
		} else if (state == 1) {
			// 正在下载
			setState(1, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 3) {
			// 下载被暂停
			setState(6, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 2) {
			// 等待下载
			setState(7, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 5) {
			// 下载完成
			if (mDownloadMgr.isInstalling(aid)) {
				// 正在安装
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (state == 4
				|| state == 10) {
			// 下载错误
			if (installed) {
				// After a download error, an installed version that is not older and not
				// historical returns to open (4); every other case shows the retry state 8.
				if (install < versionCode) {
					setState(8,
							mDownloadMgr.getDownloadProgress(aid), true);
				} else {
					if ( app.isHistoricalVersion() ) {
						setState(8,
								mDownloadMgr.getDownloadProgress(aid), true);
					} else {
						setState(4, mDownloadMgr.getDownloadProgress(aid), true);
					}
				}
			} else {
				setState(8, mDownloadMgr.getDownloadProgress(aid), true);
			}

		} else if (state == 6) {
			// A finished-install result (download state 6) shows open when the package is present,
			// and install again when it is not.
			if (installed) {
				setState(4, true);
			} else {
				setState(2, true);
			}
		} else if (state == 8) {
			setState(9, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 9) {
			setState(10, mDownloadMgr.getDownloadProgress(aid), true);
		}
	}
	
	/**
	 * Every call first re-enables the button and hides the indicator row and left text, giving
	 * each case a known baseline. The cases then set the visibility of the center, progress and
	 * bottom areas themselves.
	 */
	protected void onState(int state, boolean changed, float progress) {
		NewServerInfo context = getData();
		TextView operationTxt = getOperationTxt();
		if (operationTxt != null && getOperationView() != null) {
			operationTxt.setDuplicateParentStateEnabled(true);
			operationTxt.setEnabled(true);
			getOperationView().setEnabled(true);
		}
		
		setIndicatorProgressContainerVisible(false);
		setIndicatorProgressLeftVisible(false);
		
		switch (state) {
		case 0: // 下载
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			// The download-progress reset runs only when entering this state, so repeated
			// refreshes in the same state do not touch the bar.
			if(changed){
				setProgress(0, false);
			}
			// Items with app-from value 2 show the download text supplied in their data instead of
			// the download or privilege label.
			if (getData().getAppFrom() == 2) {
				setOperationText(getData().getDownloadTxt());
				setProStatus(0);
			}else{
				if(context.hasPrivilege()){
					setOperationText(getThemeResources().getString(R.string.privilege_download));
					setProStatus(1);
				}else{
					setOperationText(getThemeResources().getString(R.string.download));
					setProStatus(0);
				}
			}
			setBottomInfoVisible(true);
			
			setBottomRightInfoVisible(true);
			
			setIndicatorProgressContainerVisible(false);
			// When codes existed but none are left, the center container is replaced by the red
			// notice in the indicator row. The same override follows in the install, open, update
			// and reminder cases.
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			break;

		case 1: { // 下载中
			// The initial scale is the fraction that a delta download starts from, and it is drawn
			// as the bar's starting portion.
			float initialScale = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
			long totalSize = context.getAppSize();

			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setDowloadedInitialProgress(initialScale);
			// progress is a fraction, so 0.42 becomes 42. Animation is skipped during initial
			// binding, and also when the progress still equals the delta starting point, so there
			// is no sweep up from zero.
			setProgress((int) (progress * 100), !mIsInitProgress&&!(initialScale == progress));
			setMaxDownloadedProgress(totalSize);
			// The size text animates only when the state did not change, so it moves smoothly
			// within a download but jumps when the row first enters this state.
			setDownloadedSizeProgress(progress, changed ? false : true);
			DownloadInfo downloadInfo = mDownloadMgr.getDownloadInfo(context.getAid());
			if (null != downloadInfo) {
				setRightProgressIndicator(downloadInfo.getCurrentSpeed());
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));

			// 暂停按钮
			setOperationText(getThemeResources().getString(R.string.pause));
			setProStatus(0);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}

		case 7: { // 等待中
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
			setProgress((int) (progress * 100), !mIsInitProgress);
			setMaxDownloadedProgress(context.getAppSize());
			setDownloadedSizeProgress(progress, changed ? false : true);
			nonSmoothForDownloadedPause();
			setRightProgressIndicator("等待中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.feature_waiting));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}

		case 6: { // 已暂停
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			// The pause state mirrors the bar onto the operation button through
			// setOperationInitialProgress and setOperationProgress below.
			float initialScale = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
			setDowloadedInitialProgress(initialScale);
			// 设置进度
			setProgress((int) (progress * 100), !mIsInitProgress&&!(initialScale == progress));
			// 文件大小
			setMaxDownloadedProgress(context.getAppSize());
			setDownloadedSizeProgress(progress, changed ? false : true);
			nonSmoothForDownloadedPause();
			nonSmoothForProgressBarPause();
			setRightProgressIndicator(getActivity().getString(R.string.download_paused));
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			
			//如果是“取消下载”的状态则提示从新下载和空间不足字样
			if (DataPref.getInstance(getActivity()).isSuspendedDownload(context.getAid())) {
				setRightProgressIndicator("");
				setDownloadProgressErrorInfo(getActivity().getString(R.string.suspended_task_txt));
			}else{
				DownloadInfo info = DownloadManager.getInstance(getActivity()).getDownloadInfo(context.getAid());
				if(info != null && info.getErrorType() == 9){
					setRightProgressIndicator("");
					setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
				}
			}

			setOperationInitialProgress(initialScale);
			setOperationProgress((int) (progress * 100), false);
			setOperationText(getThemeResources().getString(R.string.resume));
			setProStatus(1);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}

		case 3: { // 安装中
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			setRightProgressIndicator("安装中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.installing));
			// The button stays disabled while installing; onState re-enables it at the top.
			if (operationTxt != null && getOperationView() != null) {
				operationTxt.setDuplicateParentStateEnabled(false);
				operationTxt.setEnabled(false);
				getOperationView().setEnabled(false);
			}
			setProStatus(1);
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			break;
		}

		case 2: { // 安装
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			setOperationText(getThemeResources().getString(R.string.install));
			setRightProgressIndicator("下载完成");
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setProStatus(1);
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			break;
		}
		
		case 4: { // 打开
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if(changed){
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.open));
			setProStatus(2);
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			break;
		}
		
		case 5: { // 更新
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if(changed){
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.update));
			setProStatus(0);
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			break;
		}

		case 8: { // 下载失败
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setRightProgressIndicator("下载失败");
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setOperationText(getThemeResources().getString(R.string.retry));
			// Progress, size and reset are applied only on entry into the failed state; later
			// refreshes update just the labels and colors.
			if (changed) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
				setProgress((int) (progress * 100), !mIsInitProgress);
				setMaxDownloadedProgress(context.getAppSize());
				setDownloadedSizeProgress(progress, true);
				nonSmoothForDownloadedPause();
				resetProgress();
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}

		case 9: { // 空间不足，等待检查
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setRightProgressIndicator("");
			setDownloadProgressErrorInfo("空间不足");
			setRightProgressColor(getActivity().getColorRes(
					R.color.item_content));
			setOperationText(getThemeResources().getString(
					R.string.wait_to_check));
			setProgressTextColor(getActivity().getColorRes(
					R.color.item_content));
			// On entry the bar is drawn at the saved progress without animation, and both smooth
			// animations are stopped.
			if (changed) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
				setProgress((int) (progress * 100), false);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
			}
			setProStatus(1);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}
		case 10: { // 检查中
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			
			setRightProgressIndicator("检查中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getActivity().getString(R.string.please_wait));
			// Entering the checking state disables the button, only on the change.
			if (changed) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
				setProgress((int) (progress * 100), false);
				setMaxDownloadedProgress(context.getAppSize());
				setDownloadedSizeProgress(progress, true);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
				
				if (operationTxt != null && getOperationView() != null) {
					operationTxt.setDuplicateParentStateEnabled(false);
					operationTxt.setEnabled(false);
					getOperationView().setEnabled(false);
				}
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			// Status -1 is used only for this checking state; the other cases pass 0, 1 or 2.
			setProStatus(-1);
			setBottomInfoVisible(getData().isFeatured());
			setBottomRightInfoVisible(getData().isFeatured());
			setIndicatorProgressContainerVisible(false);
			break;
		}
		
		// Reminder states show only the center container and the bottom info. No download progress
		// is involved, so the bar is hidden.
		case STATE_ALART_START: {//开服提醒
			setOperationText(getActivity().getString(R.string.start_server));
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			
			break;
		}
		
		case STATE_ALARM_CANCEL: {//取消开服提醒
			setOperationText(getActivity().getString(R.string.cancel_server));
			setBottomInfoVisible(true);
			setBottomRightInfoVisible(true);
			setIndicatorProgressContainerVisible(false);
			
			setProgressLayVisible(false);
			setCenter_containerVisible(true);
			if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
				setCenter_containerVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressRightVisible(false);
				setIndicatorProgressVisible(false);
				setIndicatorProgressLeftVisible(true);
				setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
			}
			
			break;
		}
		
		case STATE_GRAB_CODE: {//领取礼品码
				setCenter_containerVisible(false);
				setProgressLayVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressLeftVisible(false);
				setIndicatorProgressRightVisible(true);
				setIndicatorProgressVisible(true);
				if(changed){
					setProgress(0, false);
				}
				
				// Bar length is the remaining share, computed in float and then truncated. For
				// example, 30 of 120 left gives 25.
				setIndicatorProgress((int) (getData().getSurplusActivateCode() * 1.0f / getData().getTotalActivateCode() * 100));
				String indicatorProgressInfo = "剩余：" + getData().getSurplusActivateCode() + "/" + getData().getTotalActivateCode();
				// The prefix 剩余： is three characters long, so the range from 3 to the slash marks
				// the remaining count. In 剩余：30/120, the 30 is shown in red.
				setIndicatorProgressRightInfo(StringUtils.getHighLightText(indicatorProgressInfo, Color.RED, 3, indicatorProgressInfo.indexOf("/")));
				
				setOperationText(getThemeResources().getString(R.string.grab_code));
				setProStatus(0);
				setBottomInfoVisible(true);
				setBottomRightInfoVisible(true);
				//剩余推样码数量为0，活动停止
				if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
					setCenter_containerVisible(false);
					setIndicatorProgressContainerVisible(true);
					setIndicatorProgressLeftVisible(true);
					setIndicatorProgressRightVisible(false);
					setIndicatorProgressVisible(false);
					setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
				}
			
			break;
		}
		
		case STATE_OBTAINED: {//已领取礼品码
				setCenter_containerVisible(false);
				setProgressLayVisible(false);
				setIndicatorProgressContainerVisible(true);
				setIndicatorProgressRightVisible(true);
				setIndicatorProgressVisible(true);
				setIndicatorProgressLeftVisible(false);
				if(changed){
					setProgress(0, false);
				}
				setIndicatorProgress((int) (getData().getSurplusActivateCode() * 1.0f / getData().getTotalActivateCode() * 100));
				String indicatorProgressInfo = "剩余：" + getData().getSurplusActivateCode() + "/" + getData().getTotalActivateCode();
				setIndicatorProgressRightInfo(StringUtils.getHighLightText(indicatorProgressInfo, Color.RED, 3, indicatorProgressInfo.indexOf("/")));
				
				setOperationText(getThemeResources().getString(R.string.grab_code_use));
				setProStatus(0);
				setBottomInfoVisible(true);
				setBottomRightInfoVisible(true);
				if ( getData().getTotalActivateCode() > 0 && getData().getSurplusActivateCode() == 0) {
					setCenter_containerVisible(false);
					setIndicatorProgressContainerVisible(true);
					setIndicatorProgressLeftVisible(true);
					setIndicatorProgressRightVisible(false);
					setIndicatorProgressVisible(false);
					setIndicatorProgressLeftInfo(getActivity().getString(R.string.new_server_no_activate));
				}
			
			break;
		}
		
		// An unknown state resets mState to -1 and returns before lastState is set, so the next
		// valid state counts as changed.
		default:
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}
	
	/**
	 * True when the current data gives a non-empty official icon url; an empty url becomes a null
	 * key first.
	 */
	public boolean hasIndentification() {
		return !StringUtils.isEmpty((CharSequence) getOfficialKey());
	}
	
	/**
	 * Requests made under the previous keys are cancelled before the keys are recomputed from the
	 * current data, so a reused row does not receive images meant for its earlier item. A cached
	 * official image is shown at once; otherwise the view is cleared and a load starts.
	 */
	@Override
	public void loadImages() {
		mLoader.cancel(mOfficialKey, this);
		mLoader.cancel(mGiftKey, this);
		mLoader.cancel(mRecomKey, this);
		clearIdentifieImage();
		mOfficialKey = getOfficialKey();
		mGiftKey = getGiftKey();
		mRecomKey = getRecomKey();
		Drawable drawable = getCachedImage(mOfficialKey);
		if (drawable == null) {
			setOfficialImage(null);
			mLoader.load(mOfficialKey, this);
		} else {
			setOfficialImage(drawable);
		}
		drawable = getCachedImage(mGiftKey);
		drawable = getCachedImage(mRecomKey);
		super.loadImages();
		
		// Runs after super.loadImages so that the thumbnail GIFs take the adapter's current paused
		// state along with the row's own GIF.
		refreshFrameState();
	}
	
	@Override
	public Object getIconKey() {
		// An empty url becomes a null key. The same mapping appears in the decor, official, gift
		// and recommendation keys below.
		String url = getData().getIconUrl();
		return "".equals(url) ? null : url;
	}
	
	@Override
	public String getIconGifUrl() {
		return getData().getIconGifUrl();
	}

	@Override
	public Object getDecorKey() {
		String url = getData().getCornerIconUrl();
		return "".equals(url) ? null : url;
	}
	
	public Object getOfficialKey() {
		String url = getData().getOfficialIconUrl();
		return "".equals(url) ? null : url;
	}
	
	public Object getGiftKey() {
		String url = getData().getGiftIconUrl();
		return "".equals(url) ? null : url;
	}
	
	public Object getRecomKey() {
		String url = getData().getRecomUrl();
		return "".equals(url) ? null : url;
	}
	
	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mOfficialKey, this);
		mLoader.cancel(mGiftKey, this);
		mLoader.cancel(mRecomKey, this);
		super.cancelLoadImages();
	}

	@Override
	public Drawable getCachedImage(Object key) {
		if (key != null && key.equals(getOfficialKey())) {
			return ImageMemCache.getIcon(key);
		} else {
			return super.getCachedImage(key);
		}
	}
	
	@Override
	public void onLoadComplete(Object key, Drawable d) {
		if (key.equals(getOfficialKey())) {
			ImageMemCache.putIcon(key, d);
			ImageMemCache.keepIcon(d);
			setOfficialImage(d);
		} else {
			super.onLoadComplete(key, d);
		}
	}

	@Override
	public boolean onLoadStart(Object key) {
		if (key.equals(getOfficialKey())) {
			return true;
		}

		return super.onLoadStart(key);
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if (key.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		}
		
		String name = String.valueOf(key.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), name, false, 
				key.equals(getIconKey()) ? 
						AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD
					);
		if (d != null) {
			return d;
		}

		return AsyncImageLoader.downloadImage(getActivity(), name, (String) key, false, 
				key.equals(getIconKey()) ? 
						AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD
					);
	}

	@Override
	public void setIconDecorImage(LayerScene layerscene, Drawable d, boolean fadeInAnim, NewServerInfo info) {
		if (layerscene != null) {
			if ( isAnimation && d != null) {
				if ( !displayedHolders.contains(info.getAid())) {
					displayedHolders.add(info.getAid());
					layerscene.setAnimationed(false);
					layerscene.setForegroundDrawable(d, true);
				} else {
					layerscene.setAnimationed(true);
					layerscene.setForegroundDrawable(d, false);
				}
			} else {
				layerscene.setForegroundDrawable(d, false);
			}
		}
	}

	@Override 
	public void refreshGifState() {
		super.refreshGifState();
		refreshFrameState();
	}
	
	/**
	 * Each thumbnail frame copies the adapter's GIF paused state.
	 */
	private void refreshFrameState() {
		for ( int i = 0 ; i < mFrameList.size(); i ++  ){
			mFrameList.get(i).setGifState();
		}
    }
	
	/**
	 * One thumbnail tile in the strip. It loads its single url through the shared AsyncImageLoader
	 * and shows a GIF overlay for GIF thumbnails. When the item has videos, the tile at position 0
	 * gets a play cover and opens the video on click.
	 */
	public class ScreenImageFrame extends ImageFrame implements AsyncImageLoader.ImageLoader ,ImageItem, View.OnClickListener {
		private String mUrl;
		private int mPosition;
		private GifImageView mGifIcon;
		private boolean isVideo = false;
		private ImageView mCover;
		
		public ScreenImageFrame(Context context, String url, int positon) {
			super(context);
			mUrl = url;
			mPosition = positon;
			// After its first layout this GIF view ignores requestLayout, so later frame changes
			// no longer trigger layout passes up the tree.
			mGifIcon = new GifImageView(getThemeContext()){
				private boolean mLayouted = false; 
				@Override
				public void requestLayout() {
					if ( !mLayouted ) {
						super.requestLayout();
					}
				}
				
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					mLayouted = true;
					super.onLayout(changed, l, t, r, b);
				}
			} ;
			mGifIcon.setId(R.id.list_gif_icon);
			mGifIcon.animated = false;
			
			// The same size as the LinearLayout params that refreshState gives each frame: a third
			// of mScreenWidth by 180dp.
			mGifIcon.setGifViewParams(mScreenWidth/3, mActivity.dip2px(180));
			addView(mGifIcon);
			
			// 有视频时第一张缩略图显示为视频封面
			if ( getData().getThumbnailsVideoUrl() != null && getData().getThumbnailsVideoUrl().size() > 0 
					&& positon == 0) {
				isVideo = true;
				mCover = new ImageView(getActivity());
				mCover.setScaleType(ImageView.ScaleType.CENTER);
				mCover.setBackgroundResource(R.drawable.bg_video_thumb);
				mCover.setImageResource(R.drawable.ic_play01);
				// The cover stays hidden until the thumbnail has loaded, so the play icon never
				// shows over an empty tile.
				mCover.setVisibility(View.GONE);
				addView(mCover,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			}
			
			setOnClickListener(this);
		}

		public boolean shouldDisplayImages() {
			return SettingsManager.getInstance(getActivity()).isShowIcon();
		}
		
		public void setGifState() {
			if (mAdapter != null) {
				// Pausing follows the adapter's GIF state; without an adapter the view keeps its
				// current state.
				mGifIcon.setPaused(mAdapter.getGifState());
			}
		}

		@Override
		public Drawable getCachedImage(Object key) {
			// With icon display turned off in settings, no cached image is returned.
			if (!shouldDisplayImages()) {
				return null;
			}
			return ImageMemCache.getImage(key);
		}

		@Override
		public Drawable loadInBackground(Object key) {
			if (ImageUtils.isGifThumbnail(mUrl)) {
				return getGifIcon(mUrl, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
			}else{
				Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), "" + mUrl.hashCode(), true);
				if (d != null) {
					return d;
				} 
				return AsyncImageLoader.downloadImage(getActivity(), "" + mUrl.hashCode(), mUrl, true);
			}
			
		}

		@Override
		public boolean onLoadStart(Object key) {
			// Accepts only this frame's own url, and only when the settings allow images.
			if (mUrl.equals(key)) {
				return shouldDisplayImages();
			}
			return false;
		}

		@Override
		public void onLoadComplete(Object key, Drawable d) {
			// A null drawable is ignored. The GIF overlay is shown only for a GIF thumbnail whose
			// GIF data is already cached, and is hidden otherwise.
			if (mUrl.equals(key) && d != null) {
				ImageMemCache.putImage(key, d);
				ImageMemCache.keepImage(d);
				setForegroundDrawable(d);
				if ( isVideo && mCover != null) {
					mCover.setVisibility(View.VISIBLE);
				}
				if (null != mGifIcon) {
					if (ImageUtils.isGifThumbnail(mUrl) && ImageMemCache.getGifIcon(mUrl) != null) {
						mGifIcon.setVisibility(View.VISIBLE);
						mGifIcon.setMovieByteDrawable(mUrl);
						mGifIcon.animated = false;
					} else {
						mGifIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void loadImages() {
			// Cancelling first leaves at most one request per frame for its url when loadImages is
			// called again.
			AsyncImageLoader.getInstance(getActivity()).cancel(mUrl, this);
			AsyncImageLoader.getInstance(getActivity()).load(mUrl, this);
		}

		@Override
		public void cancelLoadImages() {
			AsyncImageLoader.getInstance(getActivity()).cancel(mUrl, this);
		}

		/**
		 * Returns a new list, so removing the first entry never changes the item's own lists, and
		 * a null list becomes an empty one.
		 */
		private List<String> copyOrEmpty(List<String> src) {
			return src == null ? new ArrayList<String>() : new ArrayList<String>(src);
		}

		@Override
		public void onClick(View v) {
			// The video tile records the click in the path trail and sends the analysis request on
			// a background executor, so the network call stays off the UI thread. It then opens
			// VideoActivity with the first video entry and the app's package and id.
			if ( isVideo ) {
				PathAnalysis.append(50462735L);
				UnimportantTaskExecutor
				.execute(new Runnable() {
					@Override
					public void run() {
						PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(getActivity());
						protocol.setPath(PathAnalysis.getPath());
						protocol.setInput(
								"BK_VIDEO_CLICK",
								3)
								.request();
					}
				});
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				VideoInfo videoInfo = ((NewServerInfo)getData()).getThumbnailsVideoUrl().get(0);
				BannerVideoInfo bannerVideoInfo = new BannerVideoInfo();
				bannerVideoInfo.setmTitle(videoInfo.getTitle());
				bannerVideoInfo.setmVideoUrl(videoInfo.getUrl());
				bannerVideoInfo.setOrientation(videoInfo.getOrientation());
				bannerVideoInfo.setmVideoId(videoInfo.getmVideoId());
				bannerVideoInfo.setmPkgName(getData().getPackageName());
				bannerVideoInfo.setmAppId(getData().getAppid());
				intent.putExtra("EXTRA_VIDEO_INFO", bannerVideoInfo);
				getActivity().startActivity(intent);
			} else {
				// GIF thumbnails do not open the screenshot viewer.
				if (ImageUtils.isGifThumbnail(mUrl)) {
					return;
				}
				// The tile's screen position and measured size go to the viewer as extras, and the
				// system transition is turned off with overridePendingTransition(0, 0).
				int mLocations[] = new int[2];
				getLocationOnScreen(mLocations);
				Intent intent = new Intent(getActivity(),
						ScreenshotsActivity.class);
				// When the video list is not empty, its first entry is taken to be the video tile. The
				// position is shifted down by one, and the first entry of each image list is
				// dropped, so the viewer gets screenshots only. For example, tapping tile 2 opens
				// screenshot 1.
				boolean hasVideo = ((NewServerInfo)getData()).getThumbnailsVideoUrl() != null && ((NewServerInfo)getData()).getThumbnailsVideoUrl().size() > 0;
				intent.putExtra("EXTRA_POS", 
						hasVideo ? mPosition - 1 : mPosition);
				
				List<String> list = copyOrEmpty(((NewServerInfo)getData()).getThumbnails());
				if (hasVideo && !list.isEmpty()) {
					list.remove(0);
				}
				String thumbs[] = list.toArray(new String[list.size()]);
				
				List<String> list_wifi = copyOrEmpty(((NewServerInfo)getData()).getThumbnailsWIFI());
				if (hasVideo && !list_wifi.isEmpty()) {
					list_wifi.remove(0);
				}
				
				String thumbs_wifi[] = list_wifi.toArray(new String[list_wifi.size()]);
				
				List<String> screenList = copyOrEmpty(((NewServerInfo)getData()).getScreenshots());
				if (hasVideo && !screenList.isEmpty()) {
					screenList.remove(0);
				}
				
				String screenshots[] = screenList.toArray(new String[screenList.size()]);
				
				List<String> screeWifiList = copyOrEmpty(((NewServerInfo)getData()).getScreenShotsWIFI());
				if (hasVideo && !screeWifiList.isEmpty()) {
					screeWifiList.remove(0);
				}
				
				String screenshots_wifi[] = screeWifiList.toArray(new String[screeWifiList.size()]);
				
				
				intent.putExtra("EXTRA_THUMBS", thumbs);
				intent.putExtra("EXTRA_THUMBS_WIFI", thumbs_wifi);
				intent.putExtra("EXTRA_3G_PIC", screenshots);
				intent.putExtra("EXTRA_WIFI_PIC", screenshots_wifi);
				
				intent.putExtra("EXTRA_LOCATION_X", mLocations[0]);
				intent.putExtra("EXTRA_LOCATION_Y", mLocations[1]);
				
				intent.putExtra("EXTRA_SIZE_WIDTH", getMeasuredWidth());
				intent.putExtra("EXTRA_SIZE_HEIGHT", getMeasuredHeight());
				
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
			
		}
	}
	
	@Override
	public boolean showProgress() {
		return true;
	}
	
}
