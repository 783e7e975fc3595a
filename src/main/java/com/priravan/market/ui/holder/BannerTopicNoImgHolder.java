/*
 * Builds and drives one list row for a forum topic without a picture. The row has a one-line
 * title, optionally prefixed by a coloured label, and, when the topic carries an app, a second row
 * with the app name and an action button. The constructor builds the views once through initView,
 * and setupHolder fills them from the TopicInfo and then calls initOperateState. refreshState
 * turns the DownloadManager's download state and the version installed per AppManager into a UI
 * state number. setState stores that number in mState, and onState sets the button's label,
 * progress bar and colours for it. onClick reads mState back to choose the button's action, so the
 * numbers used by refreshState, onState and onClick must agree.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.zhiyoo.VoteAdapterF;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.zhiyoo.AlignmentImageSpan;
import com.priravan.market.ui.widget.zhiyoo.TextDrawable;

/**
 * Serves as the click listener for both the app row and its button; its ImageItem callbacks have
 * empty bodies.
 */
public class BannerTopicNoImgHolder extends BannerBaseHolder<TopicInfo> implements View.OnClickListener, ImageItem {
	
	private TextView mTitleView;

	private TextView mAppTitleView;
	
	private DownloadManager mDownloadMgr;
	/**
	 * UI state shown by the button, or -1 before any state is applied or after an unknown one.
	 * onClick switches on these numbers, which are produced by refreshState and differ from the
	 * DownloadManager's own state codes.
	 */
	protected int mState;
	
	private AppManager mAppMgr;
	
	/**
	 * True only while initOperateState runs, so the progress first shown after binding is drawn
	 * without animation.
	 */
	private boolean mIsInitProgress;
	
	private MarketProgressBar mPrg;
	
	private RelativeLayout opView;
	private LinearLayout mRootView;
	
	/**
	 * While true, the root's requestLayout override drops layout passes after its first one. Each
	 * setter below raises this flag around its visibility or content change and lowers it straight
	 * after.
	 */
	private boolean mBlockLayout = false;
	private TextView mTxtOp;
	/**
	 * May stay null; when set, it is notified before the app detail opens from a tap on the app
	 * row.
	 */
	private ForumScanInnerBannerHolder mParentHolder;
	
	public BannerTopicNoImgHolder(MarketBaseActivity context, TopicInfo data) {
		this(context, data, null);
	}
	
	public BannerTopicNoImgHolder(MarketBaseActivity context, TopicInfo data, ImageListAdapter adapter) {
		super(context, data, adapter, false);
		mDownloadMgr = DownloadManager.getInstance(context);
		mAppMgr = AppManager.getInstance(context);
		initView();
	}
	
	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}
	
	public void setParentHolder(ForumScanInnerBannerHolder holder){
		this.mParentHolder = holder;
	}
	
	/**
	 * Shows text on the button and hides the progress bar, since both occupy the same spot. Null
	 * or empty text leaves the previous label and its visibility unchanged, but the bar is still
	 * hidden.
	 */
	public void setOperationText(String text) {
		if (mTxtOp != null) {
			if (!StringUtils.isEmpty(text)) {
				blockLayoutRequest();
				mTxtOp.setText(text);
				mTxtOp.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			}
		}
		setOperationProgressVisible(false);
	}
	
	public void setTxtProEnable(boolean enable){
		if (mTxtOp != null) {
			mTxtOp.setEnabled(enable);
		}
	}
	
	public void initView(){
		// The first requestLayout always goes through. After that, calls made while mBlockLayout
		// is true are dropped, so a change wrapped in blockLayoutRequest and unblockLayoutRequest
		// does not trigger a fresh layout of the row.
		mRootView = new LinearLayout(getActivity()){
		    private boolean mLayouted = false;
			
			public void requestLayout() {
			    if (!mLayouted || !mBlockLayout) {
			        mLayouted = true;
			        super.requestLayout();
				}
			}	
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout topicLayout = new LinearLayout(getActivity());
		topicLayout.setPadding(0, 0, 0, getActivity().getThemeDimensionPixel(R.dimen.banner_topic_large_img_app_top_padding));
		topicLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(topicLayout, param);
		
		mTitleView = new TextView(getActivity());
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getActivity().getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mTitleView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topicLayout.addView(mTitleView, param);

		// The app row is built only if the topic has an app when the holder is constructed.
		// Otherwise mAppTitleView, mTxtOp, mPrg and opView stay null, which is why the setters
		// check them before use.
		if(getData() != null && getData().getAppInfo() != null){
			View appView = createAppView();
			if(appView != null){
				param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mRootView.addView(appView, param);
			}
		}
	}
	
	private View createAppView(){
		LinearLayout appLayout = new LinearLayout(getActivity());
		appLayout.setId(R.id.topic_app_no_img_layout);
		appLayout.setPadding(0, 0, 0, getActivity().getThemeDimensionPixel(R.dimen.banner_topic_large_img_app_bottom_padding));
		appLayout.setOrientation(LinearLayout.HORIZONTAL);
		appLayout.setOnClickListener(this);
		
		mAppTitleView = new TextView(getActivity());
		mAppTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getActivity().getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mAppTitleView.setTextColor(getActivity().getThemeColor(R.color.item_title));
		mAppTitleView.setLines(1);
		mAppTitleView.setEllipsize(TextUtils.TruncateAt.END);
		// Zero width with weight 1 lets the app name take whatever width the fixed-size button
		// leaves, ellipsized at the end.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				0,
				getOperateViewHeight(),
			    1.0f);
		appLayout.addView(mAppTitleView, param);
		
		View optView = createOperateView();
		param = new LinearLayout.LayoutParams(
				getOperateViewWidth(),
				getOperateViewHeight());
		appLayout.addView(optView, param);
		return appLayout;
	}
	
	/**
	 * Stacks the label and the progress bar at the same right-aligned, vertically centred spot
	 * with equal size, and the setters keep only one of them visible at a time. Both copy the
	 * pressed and enabled state of opView, which receives the clicks.
	 */
	public View createOperateView(){
		opView = new RelativeLayout(getActivity());
		opView.setId(R.id.banner_topic_app_opt_btn);
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width), 
				getOperateViewHeight());
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		opView.addView(mTxtOp, param);
		
		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));
		mPrg.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		// The bar starts invisible and the label has no text yet, so the button shows nothing
		// until onState sets a state.
		setOperationProgressVisible(false);
		param = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width), 
				getOperateViewHeight());
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		opView.addView(mPrg, param);
		opView.setOnClickListener(this);
		
		return opView;
	}
	
	public int getOperateViewWidth(){
		return getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width);
	}
	
	public int getOperateViewHeight(){
		return getActivity().getThemeDimensionPixel(R.dimen.list_progress_height);
	}
	
	/**
	 * Draws the drawable, sized to a square of forum_icon_height pixels, over the first four
	 * characters of source. setupHolder prefixes the title with "mark " so that the drawable
	 * covers that word and a space still separates it from the title.
	 */
	private SpannableString imageSpanString(CharSequence source, Drawable way) {

		SpannableString spannableString = new SpannableString(source);

		int iconLength = mActivity.getDimensionPixel(R.dimen.forum_icon_height);

		way.setBounds(0, 0, iconLength, iconLength);

		AlignmentImageSpan imageSpan = new AlignmentImageSpan(way);

		spannableString.setSpan(imageSpan, 0, 4,

		Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return spannableString;

	}

	public View getRootView() {
		return mRootView;
	}
	
	public void setupHolder(){
		if(getData() == null){
			return;
		}
		TopicInfo topicInfo = getData();
		CharSequence text = (CharSequence)topicInfo.getTitle();
		CharSequence topicTitle = text;

		if (!StringUtils.isEmpty(topicInfo.getLabelTxt())
				&& !StringUtils.isEmpty(topicInfo.getLabelColor())) {
			// A label whose colour is missing or cannot be parsed is left out, and the plain title
			// is shown.
			try {
				Drawable drawable = TextDrawable.builder().build(topicInfo.getLabelTxt(), Color.parseColor(topicInfo.getLabelColor()));
				// Example: label "Hot" with colour "#FF0000" gives the text "mark Title", with a
				// red "Hot" drawable shown in place of "mark".
				topicTitle = imageSpanString("mark " + topicTitle, drawable);
			} catch (IllegalArgumentException e) {
				LogUtils.e("Undefined label color " + topicInfo.getLabelColor());
			}
		}

		mTitleView.setText(topicTitle);
		int color = R.color.item_title;
		// Posts already recorded in TablePostLoaded are dimmed to item_content, but only when the
		// adapter is a VoteAdapterF that asks for read state to be distinguished.
		if(isDistingishReadState() && TablePostLoaded.getInstance(mActivity).contains(topicInfo.getId())){
			color = R.color.item_content;
		}
		mTitleView.setTextColor(mActivity.getThemeColor(color));
		if(topicInfo.getAppInfo() != null){
			mAppTitleView.setText(topicInfo.getAppInfo().getAppName());
			// Zeroing the bar first keeps progress from a previously bound topic from showing for
			// this one.
			resetProgress();
			initOperateState();
		}
	}
	
	@Override
	public void changeUITheme(DetailThemeInfo themeInfo) {
		mTitleView.setTextColor(themeInfo.getTitleColor());
	}
	
	public boolean isDistingishReadState(){
		if(getAdapter() != null && getAdapter() instanceof VoteAdapterF){
			return ((VoteAdapterF)getAdapter()).isDistingishReadState();
		}
		return false;
	}

	protected void initOperateState() {
		// Resetting to -1 makes the next setState see a change, so onState rewrites the label even
		// when the new state equals the one shown for the previously bound topic.
		mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
	}
	
	public int getState(){
		return mState;
	}
	@Override
	public void loadImages() {
		
	}

	@Override
	public void cancelLoadImages() {
		
	}

	@Override
	public void onClick(View v) {
		
		// A tap on the app row opens the app's detail, while a tap on the button performs the
		// action for the current UI state.
		if(v.getId() == R.id.topic_app_no_img_layout){
			if(getData() == null || getData().getAppInfo() == null){
				return;
			}
			if(this.mParentHolder != null){
				this.mParentHolder.postLaunchResult(this.mParentHolder.getAppDetailExtraBannerInfo());
			}
			enterDetail(getData().getAppInfo());
		}else if(v.getId() == R.id.banner_topic_app_opt_btn){
			if(getData() == null || getData().getAppInfo() == null){
				return;
			}
			AppInfo info = getData().getAppInfo();
			if (info == null) {
				return;
			}
			
			getData().adsInfoCopy(info);
			
			long aid = info.getAid();
			switch (getState()) {
			// State 0 downloads, except for third-party apps (appFrom 2), which open their web
			// detail instead. States 3 and 10 have no case and fall to default, so a tap does
			// nothing in them.
			case 0:
				info.setSrcPosition(getPosition());
				if (info.getAppFrom() == 2) {
					AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
				} else {
					PathAnalysis.append(0x1800050L);
					mDownloadMgr.checkAndDownload(getActivity(), info);
				}
				break;
			case 1:
				mDownloadMgr.pauseDownload(aid);
				break;
			case 2:
				mDownloadMgr.installDownloaded(info,false,false);
				break;
			case 4:
				// State 4 launches the already installed package.
				getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
				break;
			case 5:
				PathAnalysis.append(0x1800051L);
				info.setSrcPosition(getPosition());
				mDownloadMgr.checkAndDownload(getActivity(), info);
				break;
			case 6:
				mDownloadMgr.checkAndResumeDownload(getActivity(), aid);
				break;
			case 7:
				mDownloadMgr.pauseDownload(aid);
				break;
			case 8:
				PathAnalysis.append(0x1800052L);
				info.setSrcPosition(getPosition());
				mDownloadMgr.checkAndRetryDownload(getActivity(), aid);
				break;
			case 9:
				mDownloadMgr.patchDeltaDownload(aid);
				break;
			default:
				break;
			}
		}
		
	}
	
	public void enterDetail(AppInfo info){
		if(info == null){
			return;
		}
		
		AdsAnalyze.getInstance().clicked(getData());

		PathAnalysis.append(0x180004FL);
		// 第三方
		if (info.getAppFrom() == 2) {
			AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
		} else {
            // The AdsManager handles the tap only on a connected and available Wi-Fi network with
            // a nonzero optFlg. In every other case AppDetailsActivity starts with the AppInfo and
            // data type 1 as extras.
            if(Connectivity.getInstance(mActivity).isWifiConnected() && Connectivity.getInstance(mActivity).isWifiAvailable() && info.getOptFlg() != 0){
                AdsManager.getInstance(getActivity()).processAppListApp(info, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
            }else{
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", info);
                getActivity().startActivity(intent);
            }
		}
	}
	
	public void resetProgress() {
		if (mPrg != null) {
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}
	}
	
	/**
	 * UI state applied by the previous successful onState call. Progress shown right after state 8
	 * is not animated.
	 */
	private int lastState = -1;
	/**
	 * 根据状态更新按钮的背景和文字颜色
	 * @param status
	 */
	public void setProStatus(int status){
		// Style 0 is the default button, 1 the yellow one used for install, installing, resume and
		// wait-to-check, and 2 the open style. Any other value keeps the defaults loaded before
		// the switch. Nothing changes once the activity is finishing.
		if (getActivity() == null ||getActivity().isFinishing()) {
			return;
		}
		
		Drawable drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
		ColorStateList color=getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
		
		switch(status){
			case 0:
				drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
				color = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
				break;
			case 1:
				drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
				color = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
				break;
			case 2:
				drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
				color = getActivity().getThemeColorStateList(R.color.open_btn_txt);
				break;
		}
		
		if(mTxtOp != null){
			mTxtOp.setBackgroundDrawable(drawable);
			mTxtOp.setTextColor(color);
		}
		
		if(mPrg != null){
			mPrg.setBackgroundDrawable(drawable);
			mPrg.setProgressTextColor(color);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's size fixed while the bar is hidden.
	 */
	protected void setOperationProgressVisible(boolean visible) {
		if (mPrg != null) {
			blockLayoutRequest();
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}
	
	//用于刷新状态
	public void refreshState() {
		refreshState(null);
	}
	
	/**
	 * Passing targetState uses that download state instead of asking the DownloadManager, and null
	 * asks it. A topic without an app returns without touching mState.
	 */
	public void refreshState(Integer targetState) {
		AppInfo info = getData() == null ? null : getData().getAppInfo();
		if (info == null) {
			return;
		}
		long aid = info.getAid();
		String packageName = info.getPackageName();
		int versionCode = info.getAppVersionCode();
		Integer state = null;
		if (targetState == null) {
			if (mDownloadMgr != null)
				state = mDownloadMgr.getDownloadState(aid);
		} else {
			state = targetState;
		}
		Integer installedVersionCode = null;
		if (mAppMgr != null) {
			installedVersionCode = mAppMgr.getInstalledVersion(packageName);
		}

		boolean isInstalled = installedVersionCode != null;
		// No download record. Example: installed version 10 and app version 12 gives 5 (update),
		// and installed 12 gives 4 (open). A historical version gives 0 (download) in both cases,
		// as does an app that is not installed.
		if (state == null) {
			if (isInstalled) {
				if (installedVersionCode < versionCode) {
					if(info.isHistoricalVersion()){
						setState(0, true);
					}else{
						setState(5, true);
					}
				} else {
					if(info.isHistoricalVersion()){
						setState(0, true);
					}else{
						setState(4, true);
					}
				}
			} else {
				setState(0, true);
			}
		} else {
			// Download state 1 maps to UI 1 with progress, 3 to paused state 6 with progress, 2 to
			// waiting state 7, 5 to installing 3 or install 2, and 6 to 4 if installed or 2
			// otherwise. State 8 maps to 9 and state 9 to 10. Any other code sets no state.
			if (state == 1) {
				setState(1,
						mDownloadMgr.getDownloadProgress(aid), true);
			} else if (state == 3) {
				setState(6,
						mDownloadMgr.getDownloadProgress(aid), true);
			} else if (state == 2) {
				setState(7, true);
			} else if (state == 5) {
				boolean isInstalling = mDownloadMgr.isInstalling(aid);
				if (isInstalling) {
					setState(3, true);
				} else {
					setState(2, true);
				}
			} else if (state == 4
					|| state == 10) {
				// States 4 and 10 give retry (8) unless the same or a newer version is installed
				// and this is not a historical version; then the button offers open (4).
				if (isInstalled) {
					if (installedVersionCode < versionCode) {
						setState(8, true);
					} else {
						if (info.isHistoricalVersion()) {
							setState(8, true);
						} else {
							setState(4, true);
						}
					}
				} else {
					setState(8, true);
				}
			} else if (state == 6) {
				if (isInstalled) {
					setState(4, true);
				} else {
					setState(2, true);
				}
			} else if (state == 8) {
				setState(9, true);
			} else if (state == 9) {
				setState(10,true);
			}

		}
	}

	/**
	 * setText is true only when the state differs from the previous mState. States that only show
	 * text therefore rewrite their label once per change, while progress states update on every
	 * call.
	 */
	protected void onState(int state, boolean setText, float progress) {
		AppInfo info = getData() == null ? null : getData().getAppInfo();
		if (info == null) {
			return;
		}
		switch (state) {
		case 0:
			if (info.getAppFrom() == 2) {
				setOperationText(info.getDownloadTxt());
			} else {
				setOperationText(getThemeResources().getString(R.string.download));
			}
			
			setTxtProEnable(true);
			if (mPrg != null) {
				mPrg.setProgress(0);
			}
			setProStatus(0);
			break;
		case 1:
			setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(info.getAid()));
			// progress is multiplied by 100, so 0.42 becomes 42. Animation is skipped during
			// initOperateState and when the previous state was 8.
			setOperationProgress((int) (progress * 100), !mIsInitProgress && lastState != 8);
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 2:
			if(setText){
				setOperationText(getThemeResources().getString(R.string.install));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 3:
			if(setText){
				setOperationText(getThemeResources().getString(R.string.installing));
				setTxtProEnable(false);
			}
			setProStatus(1);
			break;
		case 4:
			if(setText){
				setOperationText(getThemeResources().getString(R.string.open));
				setTxtProEnable(true);
			}
			setProStatus(2);
			break;
		case 5:
			if (setText) {
				resetProgress();
				setOperationText(getThemeResources().getString(R.string.update));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;
		case 6:
			setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(info.getAid()));
			// setOperationText below hides the bar again, so a paused download ends up showing the
			// resume label rather than its progress.
			setOperationProgress((int) (progress * 100), false);
			if (mPrg != null) {
				setOperationText(getThemeResources().getString(R.string.resume));
			}
			setTxtProEnable(true);
			setProStatus(1);
			break;
		case 7:
			if(setText){
				setOperationText(getThemeResources().getString(R.string.feature_waiting));
				setTxtProEnable(true);
			}
			// The label stays enabled whether or not setText was true.
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 8:
			if (setText) {
				resetProgress();
				setOperationText(getThemeResources().getString(R.string.retry));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;
		case 9:
			if (setText) {
				setOperationText(getThemeResources().getString(R.string.wait_to_check));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 10:
			if (setText) {
				setOperationText(getThemeResources().getString(R.string.checking));
				setTxtProEnable(false);
			}
			setProStatus(0);
			break;
		default:
			// An unknown state sets mState to -1 and returns, leaving lastState and the button as
			// they were.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}
	
	public void setState(int state) {
		setState(state, -1.0f);
	}

	public void setState(int state, float progress) {
		setState(state, progress, false);
	}

	protected void setState(int state, boolean force) {
		setState(state, -1.0f, force);
	}

	/**
	 * force is passed to setOperationEnabled. refreshState always passes true, while the public
	 * overloads pass false and so disable opView.
	 */
	protected void setState(int state, float progress, boolean force) {
		boolean stateChange = mState != state;
		mState = state;
		setOperationEnabled(force);
		onState(state, stateChange, progress);
	}
	
	public void setOperationEnabled(boolean enabled) {
		if (opView != null) {
			opView.setEnabled(enabled);
		}
	}
	
	/**
	 * A negative start turns the bar's initial-progress mark off and leaves its visibility alone.
	 * Zero or more sets the mark and shows the bar.
	 */
	public void setOperationInitialProgress(float startProgress) {
		if (mPrg != null) {
			if (startProgress >= 0) {
				blockLayoutRequest();
				mPrg.setInitialProgress(startProgress);
				mPrg.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			} else {
				mPrg.setInitialProgressEnabled(false);
			}
		}
	}
	
	/**
	 * Progress of zero or below leaves the bar's value and visibility unchanged, but the label is
	 * hidden in every case.
	 */
	public void setOperationProgress(int progress, boolean animated) {
		if (mPrg != null) {
			blockLayoutRequest();
			if (progress > 0) {
				mPrg.setProgress(progress, animated);
				mPrg.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
			
		}
		setOperationTextVisible(false);
	}
	
	private void setOperationTextVisible(boolean visible) {
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}
}
