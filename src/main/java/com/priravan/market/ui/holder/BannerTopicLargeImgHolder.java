/*
 * Shows a topic banner as a vertical card: a one-line title, a wide image whose height is its
 * width divided by 2.96, and, when the topic carries an app, a row with the app name and a
 * download button. The image comes through AsyncImageLoader callbacks, which accept only results
 * for the current first image URL and fade in those not already in memory. refreshState maps
 * DownloadManager and AppManager state to a button state and hands it to setState and onState,
 * which set the button's text, progress and colours. onClick acts on the stored button state. View
 * changes are wrapped in blockLayoutRequest and unblockLayoutRequest so the root view drops layout
 * requests while they run.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.zhiyoo.VoteAdapterF;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.zhiyoo.AlignmentImageSpan;
import com.priravan.market.ui.widget.zhiyoo.TextDrawable;
import com.priravan.market.util.ImageUtils;

import java.util.List;

public class BannerTopicLargeImgHolder extends BannerBaseHolder<TopicInfo>
		implements ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener {
	/**
	 * Width-to-height ratio of the banner image. getImageViewHeight divides the image width by it,
	 * so a 1036 px wide image is 1036 / 2.96 = 350 px tall.
	 */
	public static final float TOPIC_SGINLE_IMAGE_RATIO = 2.96f;

	/**
	 * Current operation-button state, set by setState and read by onClick. -1 means none, so the
	 * next setState counts as a change and rewrites the button text.
	 */
	protected int mState;

	private AsyncImageLoader mLoader;

	private DownloadManager mDownloadMgr;

	private AppManager mAppMgr;

	/**
	 * True only while initOperateState runs refreshState, so a downloading state shown at bind
	 * time sets its progress without animation.
	 */
	private boolean mIsInitProgress;

	private LinearLayout mRootView;

	private ImageFrame mImgView;

	/**
	 * While true, the root view drops every layout request after its first one. Each setter below
	 * sets it around its view changes and clears it afterwards.
	 */
	private boolean mBlockLayout = false;

	private TextView mTitleView;

	private RelativeLayout opView;

	private TextView mAppTitleView;

	private TextView mTxtOp;

	private MarketProgressBar mPrg;

	/**
	 * Set when getCachedImage finds the image in memory, and cleared by loadImages and
	 * onLoadComplete. When set, onLoadComplete shows the image without a fade-in.
	 */
	private boolean mLoadFromMem = false;

	/**
	 * Optional. When set, a click on the app row posts its banner info through it before the app
	 * details open.
	 */
	private ForumScanInnerBannerHolder mParentHolder;

	public BannerTopicLargeImgHolder(MarketBaseActivity activity,
			TopicInfo data) {
		// Delegates with no parent adapter.
		this(activity, data, null);
	}

	public BannerTopicLargeImgHolder(MarketBaseActivity activity,
			TopicInfo data, ImageListAdapter parent) {
		super(activity, data, parent, false);
		// The managers are fetched before initView, which builds every view, including the app row
		// when the topic already has an app.
		mLoader = AsyncImageLoader.getInstance(getActivity());
		mDownloadMgr = DownloadManager.getInstance(getActivity());
		mAppMgr = AppManager.getInstance(getActivity());
		initView();
	}

	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	public void setParentHolder(ForumScanInnerBannerHolder parentHolder) {
		this.mParentHolder = parentHolder;
	}

	public void setImgViewDrawable(final Drawable drawable, boolean fadeIn) {
		// A null drawable clears the image, as loadImages does before a new load. The
		// block/unblock pair keeps the foreground change from laying out the root again.
		if (mImgView == null)
			return;
		blockLayoutRequest();
		mImgView.setForegroundDrawable(drawable, fadeIn);
		unblockLayoutRequest();
	}

	public void setOperationText(String txt) {
		// Empty or null text leaves the text view's content and visibility as they are, but the
		// progress bar is hidden in every case. Callers that want the text shown therefore call
		// this after any progress update.
		if (mTxtOp != null && !StringUtils.isEmpty(txt)) {
			blockLayoutRequest();
			mTxtOp.setText(txt);
			mTxtOp.setVisibility(View.VISIBLE);
			unblockLayoutRequest();
		}
		setOperationProgressVisible(false);
	}

	public void setTxtProEnable(boolean isEnable) {
		if (mTxtOp != null)
			mTxtOp.setEnabled(isEnable);
	}

	public void initView() {
		// The root's first layout request always goes through. Later ones go through only while
		// mBlockLayout is false, so setters that wrap their changes in blockLayoutRequest do not
		// trigger a root layout.
		mRootView = new LinearLayout(getActivity()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (!mLayouted || !mBlockLayout) {
					mLayouted = true;
					super.requestLayout();
				}
			}
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout appLayout = new LinearLayout(getActivity());
		appLayout.setOrientation(LinearLayout.HORIZONTAL);
		appLayout
				.setPadding(
						0,
						0,
						0,
						getActivity()
								.getThemeDimensionPixel(
										R.dimen.banner_topic_large_img_app_top_padding));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(appLayout, params);

		mTitleView = new TextView(getActivity());
		mTitleView.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mTitleView.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_5));
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		appLayout.addView(mTitleView, titleParams);

		FrameLayout frontFl = new FrameLayout(getActivity());

		// The image frame takes the full width and the derived image height, so the image keeps
		// the 2.96 ratio on any screen width.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) getImageViewHeight());
		mRootView.addView(frontFl, params);

		mImgView = new ImageFrame(getActivity());
		frontFl.addView(mImgView, params);
		// The view from getBounds is layered over the image in the same frame, at the same size.
		frontFl.addView(getBounds(), params);

		// The app row is added here only when the topic has an app when the holder is built.
		// setupHolder adds it later if a rebound topic has an app.
		if (getData() != null && getData().getAppInfo() != null) {
			View appSingleLayout = createAppView();
			if (appSingleLayout != null) {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mRootView.addView(appSingleLayout, params);
			}
		}

	}

	/**
	 * The app name takes the width left over (weight 1), and the operation button a fixed width at
	 * its right. onClick uses the row's id to tell a row click from a button click. This also sets
	 * mAppTitleView, which setupHolder checks.
	 */
	private View createAppView() {
		LinearLayout appLayout = new LinearLayout(getActivity());
		appLayout.setId(R.id.topic_app_single_layout);
		appLayout
				.setPadding(
						0,
						getActivity()
								.getThemeDimensionPixel(
										R.dimen.banner_topic_large_img_app_top_padding),
						0,
						getActivity()
								.getThemeDimensionPixel(
										R.dimen.banner_topic_large_img_app_bottom_padding));
		appLayout.setOrientation(LinearLayout.HORIZONTAL);
		appLayout.setOnClickListener(this);
		mAppTitleView = new TextView(getActivity());
		mAppTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mAppTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mAppTitleView.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_5));
		mAppTitleView.setLines(1);
		mAppTitleView.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				getOperateViewHeight(), 1);
		appLayout.addView(mAppTitleView, params);

		View op = createOperateView();
		params = new LinearLayout.LayoutParams(getOperateViewWidth(),
				getOperateViewHeight());
		appLayout.addView(op, params);
		return appLayout;
	}

	/**
	 * The text view and the progress bar get the same size and the same right, vertically centred
	 * place in one RelativeLayout, so they overlap and one is kept INVISIBLE. The bar starts
	 * hidden and at zero. Both take their drawable state from the layout, which carries the click
	 * listener for the whole button.
	 */
	public View createOperateView() {
		opView = new RelativeLayout(getActivity());
		opView.setId(R.id.banner_topic_app_opt_btn);
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
		RelativeLayout.LayoutParams txtOpParams = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.list_op_txt_width),
				getOperateViewHeight());
		txtOpParams.addRule(RelativeLayout.CENTER_VERTICAL);
		txtOpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		opView.addView(mTxtOp, txtOpParams);

		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_progress_text_size));
		mPrg.setProgressTextColor(getActivity().getThemeColor(
				R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		setOperationProgressVisible(false);
		RelativeLayout.LayoutParams prgParams = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.list_op_txt_width),
				getOperateViewHeight());
		prgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		prgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		opView.addView(mPrg, prgParams);
		opView.setOnClickListener(this);
		return opView;
	}

	public int getOperateViewWidth() {
		return getActivity().getThemeDimensionPixel(
				R.dimen.list_item_op_width);
	}

	public int getOperateViewHeight() {
		return getActivity().getThemeDimensionPixel(
				R.dimen.list_progress_height);
	}

	/**
	 * Screen width less the banner padding on both sides. For example, 1080 px with 22 px padding
	 * gives 1036 px.
	 */
	public int getImageViewWidth() {
		return getActivity().getScreenWidth()
				- getActivity()
						.getThemeDimensionPixel(
								R.dimen.forum_scanner_inner_banner_padding) * 2;
	}

	/**
	 * Returns a float, and callers cast it to int, so the fraction is dropped: 1000 / 2.96 ≈ 337.8
	 * becomes 337.
	 */
	public float getImageViewHeight() {
		return getImageViewWidth() / TOPIC_SGINLE_IMAGE_RATIO;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * Only the first image URL is used. It is the token compared in every image callback, and it
	 * is null when the topic has no image URLs.
	 */
	public String getImageUrl() {
		if (getData() != null) {
			List<String> imgurls = getData().getImgUrls();
			if (imgurls != null && imgurls.size() > 0) {
				return imgurls.get(0);
			}
		}
		return null;
	}

	/**
	 * Sizes the drawable to a square of forum_icon_height and spans it over characters 0 to 4, the
	 * prefix setupHolder adds, so the title after it stays as text. setSpan needs the content to
	 * be at least four characters long.
	 */
	private SpannableString imageSpanString(CharSequence content,
			Drawable drawable) {
		SpannableString spannableString = new SpannableString(content);
		int drawHeight = mActivity
				.getDimensionPixel(R.dimen.forum_icon_height);
		drawable.setBounds(0, 0, drawHeight, drawHeight);
		spannableString.setSpan(new AlignmentImageSpan(drawable), 0, 4,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableString;
	}

	public void setupHolder() {
		// An unbound holder is left untouched.
		if (getData() == null) {
			return;
		}
		TopicInfo topicInfo = getData();
		CharSequence title = topicInfo.getTitle();
		CharSequence content;
		// the four-character "mark" prefix is replaced by the label image
		content = title;
		if (!StringUtils.isEmpty(topicInfo.getLabelTxt())
				&& !StringUtils.isEmpty(topicInfo.getLabelColor())) {
			// A label whose colour is missing or cannot be parsed is left out, and the plain title
			// is shown.
			try {
				content = imageSpanString(
						"mark " + title,
						TextDrawable.builder().build(
								topicInfo.getLabelTxt(),
								Color.parseColor(topicInfo.getLabelColor())));
			} catch (IllegalArgumentException e) {
				LogUtils.e("Undefined label color " + topicInfo.getLabelColor());
			}
		}

		mTitleView.setText(content);
		// Read titles get the item_content colour instead, but only when the adapter turns
		// read-state tracking on and the post id is in TablePostLoaded. For example, a
		// VoteAdapterF with tracking off keeps every title at title_text_color.
		int colorId = R.color.title_text_color;

		if (isDistingishReadState()) {
			TablePostLoaded tablePostLoaded = TablePostLoaded
					.getInstance(mActivity);
			if (tablePostLoaded.contains(topicInfo.getId())) {
				colorId = R.color.item_content;
			}
		}
		mTitleView.setTextColor(mActivity.getThemeColor(colorId));
		if (topicInfo.getAppInfo() != null) {
			// mAppTitleView stays null until createAppView runs, so it tells whether the row
			// exists. Without this check a second row would be added on each bind.
			if (mAppTitleView == null) {
				mRootView.addView(createAppView(), new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			mAppTitleView.setText(topicInfo.getAppInfo().getAppName());
			// Progress is cleared before the state is computed, so a reused holder does not show
			// the previous app's progress.
			resetProgress();
			initOperateState();
		}
	}

	@Override
	public void changeUITheme(DetailThemeInfo themeInfo) {
		mTitleView.setTextColor(themeInfo.getTitleColor());
		setBoundGone();
	}

	/**
	 * 是否开启已读功能
	 */
	public boolean isDistingishReadState() {
		// Only a VoteAdapterF can turn read-state tracking on. Any other adapter, or none, gives
		// false.
		if (null != getAdapter() && getAdapter() instanceof VoteAdapterF) {
			return ((VoteAdapterF) getAdapter()).isDistingishReadState();
		}

		return false;
	}

	protected void initOperateState() {
		// Resetting mState to -1 makes the next setState count as a change, so the button text is
		// always rewritten for the newly bound app. The init flag is cleared again once
		// refreshState returns.
		mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
	}

	@Override
	public void loadImages() {
		// The pending load for this URL is cancelled and the old image cleared first, so a rebound
		// holder shows no stale picture. mLoadFromMem is reset so that only a memory hit during
		// this load skips the fade.
		mLoader.cancel(getImageUrl(), this);
		setImgViewDrawable(null, false);
		mLoadFromMem = false;
		mLoader.load(getImageUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getImageUrl(), this);
	}

	@Override
	public Drawable getCachedImage(Object token) {
		// Returns the memory-cached drawable for the token, or null when there is none or
		// showDisplayImage is false. A hit records mLoadFromMem for onLoadComplete.
		if (!showDisplayImage()) {
			return null;
		}
		final Drawable drawable = ImageMemCache.getImage(token);
		if (drawable != null && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		return drawable;
	}

	public boolean showDisplayImage() {
		// Always true here. getCachedImage and onLoadStart read it.
		return true;
	}

	@Override
	public boolean onLoadStart(Object token) {
		boolean loadImage = false;
		// Accepts a load only for the current image URL, so a token from the holder's earlier
		// binding is refused.
		if (token != null && token.equals(getImageUrl())) {
			loadImage = showDisplayImage();
		}
		return loadImage;
	}

	@Override
	public void onLoadComplete(Object token, Drawable drawable) {
		// Results for another URL, or with a null drawable, are ignored. An accepted image is put
		// and kept in ImageMemCache, then shown directly when it came from memory and with a
		// fade-in when it was fetched.
		if (token != null && token.equals(getImageUrl()) && drawable != null) {
			ImageMemCache.putImage(token, drawable);
			ImageMemCache.keepImage(drawable);

			if (mLoadFromMem) {
				setImgViewDrawable(drawable, false);
				mLoadFromMem = false;
			} else {
				setImgViewDrawable(drawable, true);
			}
		}
	}

	@Override
	public Drawable loadInBackground(Object token) {
		// The token's hash code, as a string, keys the local copy of the image. A local copy is
		// used when present, and otherwise the URL is downloaded. Either way the image is
		// center-cropped to the image view size, for example 1036 x 350.
		String tag = String.valueOf(token.hashCode());

		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), tag,
				false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (drawable == null) {
			drawable = AsyncImageLoader.downloadImageZhiyoo(getActivity(), tag,
					(String) token, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
			drawable = ImageUtils.getCenterCropDrawable(drawable,
					getImageViewWidth(), (int) getImageViewHeight());
		} else {
			drawable = ImageUtils.getCenterCropDrawable(drawable,
					getImageViewWidth(), (int) getImageViewHeight());
		}
		return drawable;
	}

	public int getState() {
		return mState;
	}

	@Override
	public void onClick(View v) {
		// Row clicks open the app details, and button clicks act on mState, the state last drawn.
		// Both return early when the topic has no app.
		if (v.getId() == R.id.topic_app_single_layout) {
			if (getData() == null || getData().getAppInfo() == null)
				return;
			if (null != mParentHolder) {
				mParentHolder.postLaunchResult(mParentHolder.getAppDetailExtraBannerInfo());
			}
			enterDetail(getData().getAppInfo());
		} else if (v.getId() == R.id.banner_topic_app_opt_btn) {
			if (getData() == null || getData().getAppInfo() == null)
				return;
			AppInfo info = getData().getAppInfo();
			if (info == null)
				return;
			getData().adsInfoCopy(info);
			final long aid = info.getAid();
			// Button states 3 (installing), 10 (patching) and -1 have no case, so a click in those
			// states does nothing.
			switch (getState()) {
			case 0: // idle: download
				info.setSrcPosition(getPosition());
				// Apps with appFrom 2 open the third-party web detail instead of downloading.
				if (info.getAppFrom() == 2) {
					AppInfoListAdapter.enterThirdWapDetail(getActivity(),
							info);
				} else {
					PathAnalysis
							.append(25165904L);
					mDownloadMgr.checkAndDownload(getActivity(), info);
				}
				break;
			case 1: // downloading: pause
				mDownloadMgr.pauseDownload(aid);
				break;
			case 2: // downloaded: install
				mDownloadMgr.installDownloaded(info, false, false);
				break;
			case 4: // installed: open
				getActivity().startActivityForBackupLauncher(
						info.getPackageName(), aid);
				break;
			case 5: // update
				PathAnalysis
						.append(25165905L);
				info.setSrcPosition(getPosition());
				mDownloadMgr.checkAndDownload(getActivity(), info);
				break;
			case 6: // paused: resume
				mDownloadMgr.checkAndResumeDownload(getActivity(), aid);
				break;
			case 7: // waiting: pause
				mDownloadMgr.pauseDownload(aid);
				break;
			case 8: // retry
				PathAnalysis
						.append(25165906L);
				info.setSrcPosition(getPosition());
				mDownloadMgr.checkAndRetryDownload(getActivity(), aid);
				break;
			case 9: // waiting for delta patch
				mDownloadMgr.patchDeltaDownload(aid);
				break;
			}
		}

	}

	public void enterDetail(AppInfo info) {
		// Records the click, then picks one of three routes. appFrom 2 opens the third-party web
		// detail. With Wi-Fi connected and available and a non-zero optFlg, the app goes to
		// AdsManager. Otherwise AppDetailsActivity starts with the app as EXTRA_DATA and a data
		// type of 1.
		if(info==null){
			return;
		}
		AdsAnalyze.getInstance().clicked(getData());
		PathAnalysis.append(25165903L);
		if (info.getAppFrom() == 2) {
			AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
		} else if (Connectivity.getInstance(mActivity).isWifiConnected()
				&& (Connectivity.getInstance(mActivity).isWifiAvailable())
				&& (info.getOptFlg() != 0)) {
			AdsManager.getInstance(getActivity())
					.processAppListApp(info,
							LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
		} else {
			Intent intent = new Intent(getActivity(),
					AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA_TYPE", 1);
			intent.putExtra("EXTRA_DATA", info);
			getActivity().startActivity(intent);
		}
	}

	public void resetProgress() {
		// Puts both the initial (delta) mark and the progress back to zero, without animation.
		if (mPrg != null) {
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}
	}

	public void setProStatus(int status) {
		// Chooses the button style: 0 is the default, 1 is yellow (paused, downloaded, installing,
		// waiting for patch) and 2 is open (installed). Any other value keeps the default. The
		// text and the bar get the same drawable and colours, so whichever one is visible matches.
		// Nothing happens while the activity is finishing.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		Drawable bgDrawable = getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new);
		ColorStateList colorStateList = getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new);
		switch (status) {
		case 0:
			bgDrawable = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_new);
			colorStateList = getActivity().getThemeColorStateList(
					R.color.featured_btn_txt_new);
			break;
		case 1:
			bgDrawable = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_yellow);
			colorStateList = getActivity().getThemeColorStateList(
					R.color.yellow_btn_txt);
			break;
		case 2:
			bgDrawable = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_open);
			colorStateList = getActivity().getThemeColorStateList(
					R.color.open_btn_txt);
			break;
		default:
			break;
		}
		if (mTxtOp != null) {
			mTxtOp.setBackgroundDrawable(bgDrawable);
			mTxtOp.setTextColor(colorStateList);
		}
		if (mPrg != null) {
			mPrg.setBackgroundDrawable(bgDrawable);
			mPrg.setProgressTextColor(colorStateList);
		}

	}

	protected void setOperationProgressVisible(boolean visible) {
		// Hidden bars are made INVISIBLE, never GONE.
		if (mPrg != null) {
			blockLayoutRequest();
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	@Override
	public void refreshState() {
		refreshState(null);
	}

	public void refreshState(Integer state) {
		// Takes a download-manager state, or null to query DownloadManager, and maps it to a
		// button state using the installed version from AppManager. Download states 1, 2 and 3
		// become buttons 1 (downloading), 7 (waiting) and 6 (paused). Download state 5 becomes
		// button 3 or 2, depending on whether the app is installing, and states 8 and 9 become
		// buttons 9 and 10. Any other download state leaves the button unchanged.
		AppInfo info = null;
		if (getData() != null && getData().getAppInfo() != null) {
			info = getData().getAppInfo();
		}

		if (info == null)
			return;

		long aid = info.getAid();
		String packageName = info.getPackageName();
		int versionCode = info.getAppVersionCode();

		if (state == null) {
			state = mDownloadMgr == null ? null : mDownloadMgr
					.getDownloadState(aid);
		}

		Integer installedVersion = mAppMgr == null ? null : mAppMgr
				.getInstalledVersion(packageName);
		boolean installed = installedVersion != null;

		// maps the download state to the operation button state
		if (state == null) {
			// With no download record, an installed version 3 against version 5 gives update (5),
			// the same or a newer version gives open (4), and no install gives download (0). A
			// historical version gives download whenever the app is installed.
			if (installed) {
				if (installedVersion < versionCode) {
					if (info.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(5, true);
					}
				} else {
					if (info.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(4, true);
					}
				}
			} else {
				setState(0, true);
			}
		} else if (state == 1) {
			setState(1,
					mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 3) {
			setState(6,
					mDownloadMgr.getDownloadProgress(aid), true);
		} else if (state == 2) {
			setState(7, true);
		} else if (state == 5) {
			if (mDownloadMgr.isInstalling(aid)) {
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (state == 4 || state == 10) {
			// Download states 4 and 10 offer retry (8). The exception is an installed version at
			// least as new as this one, which gives open (4) unless this is a historical version.
			if (installed) {
				if (installedVersion < versionCode) {
					setState(8, true);
				} else {
					setState(
							info.isHistoricalVersion() ? 8
									: 4, true);
				}
			} else {
				setState(8, true);
			}
		} else if (state == 6) {
			// Download state 6 gives open when the app is installed and install (2) otherwise.
			if (installed) {
				setState(4, true);
			} else {
				setState(2, true);
			}

		} else if (state == 8) {
			setState(9, true);
		} else if (state == 9) {
			setState(10, true);
		}
	}

	protected void onState(int state, boolean stateChanged, float progress) {
		// States whose text is gated on stateChanged rewrite the text only on a change but restyle
		// the button every time. States 0, 1 and 6 redraw everything on each call. lastState is
		// updated only for known states.
		AppInfo info = null;
		if (getData() != null && getData().getAppInfo() != null) {
			info = getData().getAppInfo();
		}

		if (info == null)
			return;

		int from = info.getAppFrom();
		switch (state) {
		case 0: // idle
			if (from == 2) {
				setOperationText(info.getDownloadTxt());
			} else {
				setOperationText(getThemeResources().getString(
						R.string.download));
			}
			setTxtProEnable(true);
			if (mPrg != null) {
				mPrg.setProgress(0);
			}
			setProStatus(0);
			break;
		case 1: // downloading
			setOperationInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					info.getAid()));
			// progress is a fraction, so 0.42 becomes 42. The default -1 from the setState
			// overloads gives -100, which setOperationProgress ignores apart from hiding the text.
			// Animation is off while binding and right after a retry state (lastState 8).
			setOperationProgress((int) (progress * 100), mIsInitProgress
					|| this.lastState == 8 ? false : true);
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 6: // paused
			setOperationInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					info.getAid()));
			// The progress is set first and the resume text last. setOperationText hides the bar,
			// so the paused button shows the text.
			setOperationProgress((int) (progress * 100), false);
			if (mPrg != null) {
				setOperationText(getThemeResources()
						.getString(R.string.resume));
			}
			setTxtProEnable(true);
			setProStatus(1);
			break;
		case 5: // update
			if (stateChanged) {
				resetProgress();
				setOperationText(getThemeResources().getString(
						R.string.update));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;
		case 2: // downloaded
			if (stateChanged) {
				setOperationText(getThemeResources().getString(
						R.string.install));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 3: // installing
			if (stateChanged) {
				setOperationText(getThemeResources().getString(
						R.string.installing));
				setTxtProEnable(false);
			}
			setProStatus(1);
			break;
		case 7: // waiting to download
			if (stateChanged) {
				setOperationText(getThemeResources().getString(
						R.string.feature_waiting));
				setTxtProEnable(true);
			}
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 4: // installed
			if (stateChanged) {
				setOperationText(getThemeResources()
						.getString(R.string.open));
				setTxtProEnable(true);
			}
			setProStatus(2);
			break;
		case 8: // retry
			if (stateChanged) {
				resetProgress();
				setOperationText(getThemeResources().getString(R.string.retry));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;
		case 9: // waiting for delta patch
			if (stateChanged) {
				setOperationText(getThemeResources().getString(
						R.string.wait_to_check));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 10: // patching
			if (stateChanged) {
				setOperationText(getThemeResources().getString(
						R.string.checking));
				setTxtProEnable(false);
			}
			setProStatus(0);
			break;
		default:
			// An unknown state resets mState to -1 so the next setState counts as a change, and it
			// leaves lastState alone.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		this.lastState = state;
	}

	/**
	 * The last state onState drew. Case 1 reads it to turn animation off after a retry.
	 */
	private int lastState = -1;

	public void setState(int state) {
		// The public overloads pass enabled as false, so they disable the operation layout.
		// refreshState uses the protected overload, which passes true.
		setState(state, -1.0f);
	}

	public void setState(int state, float progress) {
		setState(state, progress, false);
	}

	protected void setState(int state, boolean enabled) {
		setState(state, -1.0f, enabled);
	}

	protected void setState(int state, float progress, boolean enabled) {
		// stateChanged compares against the stored state before it is overwritten. For example,
		// two refreshes in state 4 give true and then false, so only the first rewrites the text.
		boolean stateChanged = mState != state;
		mState = state;
		setOperationEnabled(enabled);
		onState(state, stateChanged, progress);
	}

	public void setOperationEnabled(boolean enabled) {
		// The text and progress views duplicate this layout's drawable state, so their state-list
		// backgrounds and colours follow this flag.
		if (opView != null) {
			opView.setEnabled(enabled);
		}
	}

	/**
	 * 设置增量进度条初始位置
	 */
	public void setOperationInitialProgress(float progress) {
		// A negative value turns the initial mark off and leaves the bar's visibility alone. Zero
		// or more sets the mark and shows the bar.
		if (mPrg != null) {
			if (progress >= 0) {
				blockLayoutRequest();
				mPrg.setInitialProgress(progress);
				mPrg.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			} else {
				mPrg.setInitialProgressEnabled(false);
			}
		}
	}

	public void setOperationProgress(int progress, boolean animation) {
		// Values of zero or less leave the bar untouched, yet the text is hidden in every case.
		if (mPrg != null) {
			blockLayoutRequest();
			if (progress > 0) {
				mPrg.setProgress(progress, animation);
				mPrg.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
		}
		setOperationTextVisible(false);
	}

	private void setOperationTextVisible(boolean visible) {
		// The text keeps its space in the button while hidden, because INVISIBLE is used rather
		// than GONE.
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

}
