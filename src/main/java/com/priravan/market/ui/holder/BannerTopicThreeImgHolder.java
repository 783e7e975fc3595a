/*
 * Builds and binds a list row for a forum topic: a one-line title that may carry a coloured label,
 * three equal square images across the width, and, when the topic carries an app, an app row with
 * an operation button. setupHolder binds the data and loadImages drives AsyncImageLoader, whose
 * callbacks map each image URL back to its position through indexOf. refreshState turns the
 * DownloadManager and AppManager state into a button state number; setState stores it, onState
 * updates the text, progress bar and colours, and onClick acts on the same numbers. View changes
 * are wrapped in blockLayoutRequest and unblockLayoutRequest so that the root's overridden
 * requestLayout ignores relayouts after its first one.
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
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerTopicThreeImgHolder extends BannerBaseHolder<TopicInfo>
		implements ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener {
	private LinearLayout mRootView;
	/**
	 * Read by the root view's requestLayout override; while true, layout requests after the first
	 * one are dropped.
	 */
	private boolean mBlockLayout = false;
	private List<ImageFrame> mImgViews;
	/**
	 * One flag per image position, set when getCachedImage finds the image in memory, so that
	 * onLoadComplete can show it without the fade-in.
	 */
	private List<AtomicBoolean> mLoadFromMems;
	private AsyncImageLoader mLoader;
	private MarketProgressBar mPrg;
	private TextView mTxtOp;
	private RelativeLayout opView;
	private TextView mAppTitleView;
	/**
	 * The last state onState handled fully; case 1 reads it to skip the progress animation right
	 * after the retry state 8.
	 */
	private int lastState = -1;
	/**
	 * True only while initOperateState runs, so the first progress shown after binding is drawn
	 * without animation.
	 */
	private boolean mIsInitProgress;
	private DownloadManager mDownloadMgr;
	private AppManager mAppMgr;
	private boolean mIsAppShow;
	private TextView mTitleView;

	/**
	 * Current operation button state as chosen by refreshState; onClick switches on it, and -1
	 * means unset or unknown.
	 */
	protected int mState;

	public BannerTopicThreeImgHolder(MarketBaseActivity mContext,
			TopicInfo mData, ImageListAdapter adapter) {
		super(mContext, mData, adapter, false);
		mDownloadMgr = DownloadManager.getInstance(mContext);
		mAppMgr = AppManager.getInstance(mContext);
		mLoader = AsyncImageLoader.getInstance(mContext);
		// The lists must exist before initView, because createImageViews appends the three
		// ImageFrames to mImgViews; each flag starts false.
		mImgViews = new ArrayList<ImageFrame>(3);
		mLoadFromMems = new ArrayList<AtomicBoolean>(3);
		for (int i = 0; i < 3; i++) {
			mLoadFromMems.add(new AtomicBoolean(false));
		}
		initView();
	}

	public BannerTopicThreeImgHolder(MarketBaseActivity mContext,
			TopicInfo mData) {
		this(mContext, mData, null);
	}

	/**
	 * 锁定重新布局
	 */
	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	/**
	 * 取消锁定重新布局
	 */
	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	private ForumScanInnerBannerHolder mParentHolder;

	public void setParentHolder(ForumScanInnerBannerHolder parentHolder) {
		this.mParentHolder = parentHolder;
	}

	/**
	 * 设置ImageView Drawable
	 *
	 * @param isAnimation
	 *            是否显示渐显动画效果
	 */
	public void setImgViewDrawable(Drawable d, boolean isAnimation, int index) {
		// Out-of-range indexes are ignored, so callers can pass the result of indexOf without
		// checking it.
		if (mImgViews == null || index < 0 || index >= mImgViews.size()) {
			return;
		}
		// Blocking layout around the drawable change keeps the foreground swap from relaying out
		// the whole row once the row has been laid out.
		blockLayoutRequest();
		mImgViews.get(index).setForegroundDrawable(d, isAnimation);
		unblockLayoutRequest();
	}

	public void setOperationText(String text) {
		if (mTxtOp != null && !StringUtils.isEmpty(text)) {
			blockLayoutRequest();
			mTxtOp.setText(text);
			mTxtOp.setVisibility(View.VISIBLE);
			unblockLayoutRequest();
		}
		// The text and the progress bar sit in the same spot, so showing text always hides the
		// bar, even when the text is empty and left unchanged.
		setOperationProgressVisible(false);
	}

	public void setTxtProEnable(boolean enabled) {
		if (mTxtOp != null) {
			mTxtOp.setEnabled(enabled);
		}
	}

	public void initView() {
		mRootView = new LinearLayout(getActivity()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (mLayouted && mBlockLayout)
					return;
				mLayouted = true;
				super.requestLayout();
			}
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout topicTitleLayout = new LinearLayout(getActivity());

        topicTitleLayout.setPadding(0, 0, 0,
                getActivity().getThemeDimensionPixel(R.dimen.banner_topic_three_img_app_top_padding));
		topicTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRootView.addView(topicTitleLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mTitleView = new TextView(getActivity());
		mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mTitleView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		topicTitleLayout.addView(mTitleView,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Order of children in the vertical root: title row, image strip, then the app row if
		// there is one.
		final View imgChildView = createImageViews();

		if (imgChildView != null) {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mRootView.addView(imgChildView, imageParams);
		}

		// The app row is built here only if the data has an app at construction time; otherwise
		// setupHolder builds it when later data carries an app.
		if (getData() != null && getData().getAppInfo() != null) {
			final View appInfoView = createAppView();
			if (appInfoView != null) {
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mRootView.addView(appInfoView, imageParams);
			}
		}

	}

	private View createImageViews() {
		LinearLayout topicLargeImgLayout = new LinearLayout(getActivity());
		topicLargeImgLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			final FrameLayout drawableLayout = new FrameLayout(getActivity());
			// Each cell is a square of getImageViewWidth pixels; every cell after the first is
			// pushed right by the interval gap, giving two gaps for three cells.
			LinearLayout.LayoutParams csItemparameters = new LinearLayout.LayoutParams(
					getImageViewWidth(), getImageViewHeight());
			if(i != 0) {
				csItemparameters.leftMargin = getImgsDistancePixel();
			}
			topicLargeImgLayout.addView(drawableLayout, csItemparameters);
			// The overridden size makes the placeholder icon half the cell width instead of its
			// own size.
			ImageFrame csImageView = new ImageFrame(getActivity()) {
				@Override
				public int[] getSpecifyIconSize() {
					return new int[] { BannerTopicThreeImgHolder.this.getDefaultIconSize(),
							BannerTopicThreeImgHolder.this.getDefaultIconSize() };
				}

				@Override
				public boolean needSpecifyDefaultIconSize() {
					return true;
				}
			};

			csItemparameters = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			drawableLayout.addView(csImageView, csItemparameters);
			// The overlay from getBounds is stacked over the image at full size, after it, so it
			// draws on top.
			drawableLayout.addView(getBounds(), csItemparameters);
			mImgViews.add(csImageView);
		}
		return topicLargeImgLayout;
	}

	public int getDefaultIconSize() {
		// Half the cell width, rounded to nearest: a 223 px cell gives 111.5 + 0.5 = 112 px.
		return (int) (getImageViewWidth() / 2f + 0.5f);
	}

	public int getImgsDistancePixel() {
		return getActivity().getThemeDimensionPixel(R.dimen.banner_topic_three_img_interval);
	}

	private View createAppView() {
		LinearLayout topicAppLayout = new LinearLayout(getActivity());
		topicAppLayout.setId(R.id.topic_app_three_layout);
		topicAppLayout.setPadding(0, getActivity().getThemeDimensionPixel(R.dimen.banner_topic_large_img_app_top_padding), 0,
                getActivity().getThemeDimensionPixel(R.dimen.banner_topic_large_img_app_bottom_padding));
		topicAppLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row's own id routes clicks on the app title area to the detail branch of onClick.
		topicAppLayout.setOnClickListener(this);

		mAppTitleView = new TextView(getActivity());
		mAppTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mAppTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.list_item_title_text_size));
		mAppTitleView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mAppTitleView.setLines(1);
		mAppTitleView.setEllipsize(TextUtils.TruncateAt.END);
		topicAppLayout.addView(mAppTitleView,
				new LinearLayout.LayoutParams(0, getOperateViewHeight(), 1));

		// createOperateView also stores the button container, text and progress bar in fields that
		// the state methods use later.
		final View opView = createOperateView();
		topicAppLayout.addView(opView,
				new LinearLayout.LayoutParams(getOperateViewWidth(),
						getOperateViewHeight()));

		return topicAppLayout;

	}

	public View createOperateView() {
		RelativeLayout op = new RelativeLayout(getActivity());
		op.setId(R.id.banner_topic_app_opt_btn);
		opView = op;

		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		// The text and the progress bar share one background drawable and both copy the
		// container's pressed and enabled state. setProStatus later swaps their drawables and
		// colours together.
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
				getOperateViewHeight());
		// Same size and the same right and centre rules as the progress bar, so the two overlap
		// exactly and only one is shown at a time.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		op.addView(mTxtOp, params);

		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));
		mPrg.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		// The bar starts hidden and appears only once setOperationProgress or
		// setOperationInitialProgress shows it.
		setOperationProgressVisible(false);
		params = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width), getOperateViewHeight());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		op.addView(mPrg, params);
		// Only the container has a click listener; its id sends the click to the button branch of
		// onClick.
		op.setOnClickListener(this);

		return op;
	}

	public int getOperateViewWidth() {
		return getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width);
	}

	public int getOperateViewHeight() {
		return getActivity().getThemeDimensionPixel(R.dimen.list_progress_height);
	}

	public int getImageViewWidth() {
		// Screen width minus two gaps and two side paddings, split in three and rounded: 720 px
		// with a 10 px gap and 16 px padding gives (720 - 20 - 32) / 3 = 222.67, then 223 px.
		return (int) (((getActivity().getScreenWidth()
				- getImgsDistancePixel() * 2 - getActivity().getThemeDimensionPixel(R.dimen.forum_scanner_inner_banner_padding) * 2) / 3f) + 0.5f);
	}

	public int getImageViewHeight() {
		// The cells are square, so the height equals the width.
		return getImageViewWidth();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * 无论什么时候的调用都要先进行空判断
	 */
	public String getImageUrl(int index) {
		// Returns null when there is no data, no URL list, or the index is outside it. loadImages
		// still passes that null to the loader.
		if (getData() != null) {
			final TopicInfo data = (TopicInfo) getData();
			List<String> imgUrlList = data.getImgUrls();
			if (imgUrlList != null && index >= 0 && index < imgUrlList.size()) {
				return imgUrlList.get(index);
			}
		}
		return null;
	}

	private SpannableString imageSpanString(CharSequence txt, Drawable d) {
		final SpannableString markTxt = new SpannableString(txt);

		int size = (int) mActivity.getDimensionPixel(R.dimen.forum_icon_height);

		// 设置图片大小
		d.setBounds(0, 0, size, size);
		AlignmentImageSpan img = new AlignmentImageSpan(d);
		// The title is prefixed with "mark ", so the span covering characters 0 to 4 replaces the
		// word "mark" with the label drawable. The space stays as a gap before the title.
		markTxt.setSpan(img, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return markTxt;
	}

	public void setupHolder() {
		if (getData() == null) {
			return;
		}
		final TopicInfo topicInfo = (TopicInfo) getData();
		final CharSequence title = topicInfo.getTitle();
		CharSequence titleTxt = title;

		final String labelText = topicInfo.getLabelTxt();
		// The label is drawn only when both its text and its colour string are non-empty.
		if (!StringUtils.isEmpty(labelText) && !StringUtils.isEmpty(topicInfo.getLabelColor())) {
			// A label whose colour is missing or cannot be parsed is left out, and the plain title
			// is shown.
			try {
				TextDrawable d = TextDrawable.builder().build(labelText,
						Color.parseColor(topicInfo.getLabelColor()));
				SpannableString markString = imageSpanString("mark " + title, d);
				titleTxt = markString;
			} catch (IllegalArgumentException e) {
				LogUtils.e("Undefined label color " + topicInfo.getLabelColor());
			}
		}

		mTitleView.setText(titleTxt);
		int itemContentId = R.color.item_title;
		boolean isHasViewed = false;
		// A title is greyed as read only when the adapter is a VoteAdapterF that asks for it and
		// the post id has been stored in TablePostLoaded.
		if (isDistingishReadState()) {
			TablePostLoaded tablePostLoaded = TablePostLoaded
					.getInstance(mActivity);
			long postId = topicInfo.getId();
			isHasViewed = tablePostLoaded.contains(postId);
		}
		if (isHasViewed) {
			itemContentId = R.color.item_content;
		} else {
			itemContentId = R.color.item_title;
		}
		mTitleView
				.setTextColor(mActivity.getThemeColor(itemContentId));

		if (topicInfo.getAppInfo() != null) {
			final AppInfo appInfo = topicInfo.getAppInfo();
			// Built lazily for holders created without an app, so rebinding to a topic with an app
			// adds the row once; later binds reuse it.
			if (mAppTitleView == null) {
				final View appInfoView = createAppView();
				mRootView.addView(appInfoView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mAppTitleView.setText(appInfo.getAppName());
			// Progress is cleared before the state is recomputed, so a value left from earlier
			// data does not show through.
			resetProgress();
			initOperateState();
		}
	}

	@Override
	public void changeUITheme(DetailThemeInfo mThemeInfo) {
		mTitleView.setTextColor(mThemeInfo.getTitleColor());
		setBoundGone();
	}

	public boolean isDistingishReadState() {
		if (getAdapter() != null
				&& getAdapter() instanceof VoteAdapterF) {
			return ((VoteAdapterF) getAdapter()).isDistingishReadState();
		}
		return false;
	}

	protected void initOperateState() {
		// Setting -1 first makes every real state count as changed, so onState rewrites the button
		// text; the flag around refreshState turns off progress animation for this first pass.
		mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
	}

	@Override
	public void loadImages() {
		// For each position: cancel any pending load for the current URL, clear the image, reset
		// its memory flag, then request the URL again. The flag is reset before load so it
		// reflects only this request.
		for (int i = 0; i < 3; i++) {
			mLoader.cancel(getImageUrl(i), this);
			setImgViewDrawable(null, false, i);
			mLoadFromMems.get(i).set(false);
			mLoader.load(getImageUrl(i), this);
		}
	}

	@Override
	public void cancelLoadImages() {
		for (int i = 0; i < 3; i++) {
			mLoader.cancel(getImageUrl(i), this);
		}
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// When showDisplayImage is false no cached image is returned, and onLoadStart also refuses
		// the load.
		if(!showDisplayImage()) {
			return null;
		}
		Drawable d = ImageMemCache.getImage(key);
		if (d != null) {
			int index = indexOf(key);
			if (index != -1) {
				// Marks the position so onLoadComplete sets this image without the fade-in.
				mLoadFromMems.get(index).set(true);
			}
		}
		return d;
	}

	@Override
	public boolean onLoadStart(Object key) {
		// Keys that match none of the three current URLs are refused, so a load for URLs from
		// earlier data is not started.
		if (key == null || indexOf(key) == -1) {
			return false;
		}
		return showDisplayImage();
	}

	public int indexOf(Object key) {
		// Only String keys can match. When two positions share a URL, the lowest index is
		// returned.
		if (key != null && key instanceof String) {
			for (int i = 0; i < 3; i++) {
				if (key.equals(getImageUrl(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if (key == null || drawable == null) {
			return;
		}
		int index = indexOf(key);
		if (index != -1) {
			// The drawable is put in the memory cache and kept there, so the next bind can get it
			// through getCachedImage.
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			
			// Memory hits are shown at once and their flag is cleared; anything else fades in.
			if (mLoadFromMems.get(index).get()) {
				setImgViewDrawable(drawable, false, index);
				mLoadFromMems.get(index).set(false);
			} else {
				setImgViewDrawable(drawable, true, index);
			}
		}
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The key's hashCode is used as the local file name, both for the lookup and for saving
		// the download.
		final String filePath = String.valueOf(key.hashCode());
		Drawable cacheBitmap = AsyncImageLoader.loadLocalImage(getActivity(),
				filePath, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);

		int width = getImageViewWidth();
		int height = getImageViewHeight();
		// A local copy avoids the download. In both paths the drawable is centre-cropped to the
		// square cell size.
		if (cacheBitmap != null) {
			return ImageUtils.getCenterCropDrawable(cacheBitmap, width, height);
		}

		cacheBitmap = AsyncImageLoader.downloadImageZhiyoo(getActivity(),
				filePath, (String) key, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);

		return ImageUtils.getCenterCropDrawable(cacheBitmap, width, height);
	}

	public int getState() {
		return mState;
	}

	@Override
	public void onClick(View v) {
		// Two ids come here: the app row opens details, and the operation container acts on the
		// current button state.
		switch (v.getId()) {
		case R.id.topic_app_three_layout:
			if (getData() == null || getData().getAppInfo() == null) {
				return;
			}
			if (mParentHolder != null) {
				// The parent holder, when set, gets a chance to post its launch result before the
				// detail screen opens.
				mParentHolder.postLaunchResult(mParentHolder
						.getAppDetailExtraBannerInfo());
			}
			enterDetail(getData().getAppInfo());
			break;
		case R.id.banner_topic_app_opt_btn:
			if (getData() == null || getData().getAppInfo() == null) {
				return;
			}
			final AppInfo app = getData().getAppInfo();
			if (app == null) {
				return;
			}
			// Ad information from the topic is copied into the app before any download action.
			getData().adsInfoCopy(app);
			final long appId = app.getAid();
			// button states as set by refreshState
			switch (getState()) {
			case 0:
				app.setSrcPosition(getPosition());
				// Apps whose source is 2 open a third-party wap detail page instead of
				// downloading, both here and in enterDetail.
				if (app.getAppFrom() == 2) {
					AppInfoListAdapter.enterThirdWapDetail(getActivity(), app);
					break;
				}

				PathAnalysis.append(25165904L);
				mDownloadMgr.checkAndDownload(getActivity(), app);
				break;
			case 1:
				mDownloadMgr.pauseDownload(appId);
				break;
			case 2:
				mDownloadMgr.installDownloaded(app, false, false);
				break;
			case 4:
				MarketBaseActivity act = (MarketBaseActivity) getActivity();
				// State 4 is shown as "open", so the click launches the installed package.
				act.startActivityForBackupLauncher(app.getPackageName(), app.getAid());
				break;
			case 5:
				PathAnalysis.append(25165905L);
				app.setSrcPosition(getPosition());
				mDownloadMgr.checkAndDownload(getActivity(), app);
				break;
			case 6:
				// State 6 is the paused download shown as "resume".
				mDownloadMgr.checkAndResumeDownload(getActivity(), appId);
				 break;
			case 7:
				mDownloadMgr.pauseDownload(appId);
				break;
			case 8:
				PathAnalysis.append(25165906L);
				app.setSrcPosition(getPosition());
				mDownloadMgr.checkAndRetryDownload(getActivity(), appId);
				break;
			case 9:
				mDownloadMgr.patchDeltaDownload(appId);
				break;
			}
			break;
		}
	}

	public void enterDetail(AppInfo app) {
		if (app == null) {
			return;
		}

		// The click is recorded before any branch, so every route to details counts once.
		AdsAnalyze.getInstance().clicked(getData());
		PathAnalysis.append(25165903L);
		if (app.getAppFrom() == 2) {
			AppInfoListAdapter.enterThirdWapDetail(getActivity(), app);
		} else {
			// With Wi-Fi both connected and available, apps whose opt flag is non-zero go through
			// AdsManager. Every other app opens AppDetailsActivity with data type 1 and the app as
			// extra.
			if (Connectivity.getInstance(mActivity).isWifiConnected()
					&& Connectivity.getInstance(mActivity).isWifiAvailable()) {
				if (app.getOptFlg() != 0) {
					AdsManager.getInstance(getActivity()).processAppListApp(
							app, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
				} else {
					final Intent intent = new Intent(getActivity(),
							AppDetailsActivity.class);
					intent.putExtra("EXTRA_DATA_TYPE", 1);
					intent.putExtra("EXTRA_DATA", app);
					getActivity().startActivity(intent);
				}
			} else {
				final Intent intent = new Intent(getActivity(),
						AppDetailsActivity.class);
				intent.putExtra("EXTRA_DATA_TYPE", 1);
				intent.putExtra("EXTRA_DATA", app);
				getActivity().startActivity(intent);
			}
		}
	}

	public void resetProgress() {
		if (mPrg != null) {
			// Both the initial marker and the progress are set to zero, with no animation.
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}
	}

	public void setProStatus(int stype) {
		if ((getActivity() == null) || (getActivity().isFinishing())) {
			return;
		}
		// The defaults equal case 0, so a style value outside 0 to 2 gets the normal look. Cases 1
		// and 2 switch to the yellow and open styles.
		Drawable draw = getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new);
		ColorStateList color = getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new);

		switch (stype) {
		case 0:
			draw = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_new);
			color = getActivity().getThemeColorStateList(
					R.color.featured_btn_txt_new);
			break;

		case 1:
			draw = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_yellow);
			color = getActivity().getThemeColorStateList(
					R.color.yellow_btn_txt);
			break;

		case 2:
			draw = getActivity().getThemeDrawable(
					R.drawable.feautred_btn_open);
			color = getActivity().getThemeColorStateList(
					R.color.open_btn_txt);
			break;
		}
		// The text and the bar get the same drawable and colour so that swapping between them does
		// not change the button's look.
		if (mTxtOp != null) {
			mTxtOp.setBackgroundDrawable(draw);
			mTxtOp.setTextColor(color);
		}
		if (mPrg != null) {
			mPrg.setBackgroundDrawable(draw);
			mPrg.setProgressTextColor(color);
		}
	}

	/**
	 * 设置进度条的显示或者隐藏
	 */
	protected void setOperationProgressVisible(boolean visible) {
		if (mPrg != null) {
			blockLayoutRequest();
			// INVISIBLE rather than GONE keeps the bar's space, so the text in the same spot does
			// not move.
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	@Override
	public void refreshState() {
		// A null state makes refreshState query DownloadManager itself.
		refreshState(null);
	}

	// Maps the download state of the app to the state of the operation button
	public void refreshState(Integer state) {
		Object data = getData();
		AppInfo app = ((data == null) || (getData().getAppInfo() == null)) ? null
				: getData().getAppInfo();
		if ((app == null)) {
			return;
		}
		final long appId = app.getAid();
		final String packageName = app.getPackageName();
		final int appVersion = app.getAppVersionCode();

		// A state passed in by the caller is used as is; only a null one is replaced by the
		// download manager's current state for this app.
		if (state == null)
			state = (mDownloadMgr == null ? null : mDownloadMgr
					.getDownloadState(appId));
		final Integer version = (mAppMgr == null ? null : mAppMgr
				.getInstalledVersion(packageName));

		// AppManager returns no version for packages that are not installed.
		final boolean isInstalled = (version != null);

		if (state == null) {
			if (isInstalled) {
				// With no download record, an older installed version gives "update" (5) and an
				// equal or newer one gives "open" (4). Historical versions, and apps that are not
				// installed, fall back to "download" (0).
				if (version < appVersion) {
					// 可更新版本
					if (app.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(5, true);
					}
				} else {
					// 已安装
					if (app.isHistoricalVersion()) {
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
					mDownloadMgr.getDownloadProgress(appId), true);
		} else if (state == 3) {
			setState(6,
					mDownloadMgr.getDownloadProgress(appId), true);
		} else if (state == 2) {
			setState(7, true);
		} else if (state == 5) {
			if (mDownloadMgr.isInstalling(appId)) {
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (state == 4
				|| state == 10) {
			// Download states 4 and 10 give "retry" (8), unless the same or a newer version is
			// installed and the app is not a historical version; then the button shows "open" (4).
			if (isInstalled) {
				if (version < appVersion) {
					// 可更新版本
					setState(8, true);
				} else {
					// 已安装
					if (app.isHistoricalVersion()) {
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
			setState(10, true);
		}
	}

	protected void setState(int state, boolean enable) {
		// -1 as progress means none; the state cases that use progress get it from refreshState.
		setState(state, -1, enable);
	}

	/**
	 * 设置操作的状态
	 *
	 * @param state
	 */
	public void setState(int state) {
		setState(state, -1);
	}

	/**
	 * 设置进度的显示
	 *
	 * @param state
	 * @param progress
	 *            [0, 1]
	 */
	public void setState(int state, float progress) {
		// These public overloads pass false, so the operation container ends up disabled;
		// refreshState always enables it.
		setState(state, progress, false);
	}

	protected void setState(int state, float progress, boolean isEnabled) {
		final int oldState = mState;
		mState = state;

		// onState uses this flag so most states rewrite their text only on a real change; states
		// 0, 1 and 6 update on every call.
		final boolean isChanged = (oldState != state);

		setOperationEnabled(isEnabled);

		onState(state, isChanged, progress);
	}

	public void setOperationEnabled(boolean enabled) {
		if (opView != null) {
			opView.setEnabled(enabled);
		}
	}

	/**
	 * 设置进度条进度
	 *
	 * @param progress
	 *            [0, 1]
	 */
	public void setOperationInitialProgress(float progress) {
		if (mPrg != null) {
			// A negative value, such as -1 from setState without progress, turns the
			// initial-progress marker off instead of setting it.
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

	/**
	 * 设置下载进度条的进度
	 *
	 * @param needAnim
	 *            动画开关
	 */
	public void setOperationProgress(int progress, boolean needAnim) {
		if (mPrg != null) {
			blockLayoutRequest();
			// Zero progress leaves the bar as it was, but the text is still hidden below.
			if (progress > 0) {
				mPrg.setProgress(progress, needAnim);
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

	protected void onState(int state, boolean isChanged, float progress) {
		Object data = getData();
		AppInfo appInfo = ((data == null) || (getData().getAppInfo() == null)) ? null
				: getData().getAppInfo();
		if (appInfo == null) {
			return;
		}

		switch (state) {
		case 0:
			// The download label comes from the app itself for source 2 and from resources
			// otherwise.
			if (appInfo.getAppFrom() == 2) {
				this.setOperationText(appInfo.getDownloadTxt());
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

		case 5:
			if (isChanged) {
				resetProgress();
				setOperationText(getThemeResources().getString(
						R.string.update));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;

		case 8:
			if (isChanged) {
				resetProgress();
				setOperationText(getThemeResources().getString(R.string.retry));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;

		case 1:
			setOperationInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					appInfo.getAid()));
			// The fraction becomes a percentage by truncation: 0.376 gives 37. The bar animates
			// except during initOperateState or right after the retry state.
			setOperationProgress((int) (progress * 100), !mIsInitProgress
					&& lastState != 8);
			setTxtProEnable(true);
			setProStatus(0);
			break;

		case 6:
			setOperationInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					appInfo.getAid()));
			setOperationProgress((int) (progress * 100), false);
			if (mPrg != null) {
				// The bar keeps the progress, and setOperationText then shows "resume" over it and
				// hides the bar.
				setOperationText(getThemeResources().getString(
						R.string.resume));
			}
			setTxtProEnable(true);
			setProStatus(1);
			break;

		case 7:
			if (isChanged) {
				setOperationText(getThemeResources().getString(
						R.string.feature_waiting));
				setTxtProEnable(true);
			}
			setTxtProEnable(true);
			setProStatus(0);
			break;

		case 2:
			if (isChanged) {
				setOperationText(getThemeResources().getString(R.string.install));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;

		case 4:
			if (isChanged) {
				setOperationText(getThemeResources().getString(R.string.open));
				setTxtProEnable(true);
			}
			setProStatus(2);
			break;

		case 3:
			if (isChanged) {
				setOperationText(getThemeResources().getString(
						R.string.installing));
				setTxtProEnable(false);
			}
			setProStatus(1);
			break;
		case 9:
			if (isChanged) {
				setOperationText(getThemeResources().getString(
						R.string.wait_to_check));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 10:
			if (isChanged) {
				setOperationText(getThemeResources().getString(
						R.string.checking));
				setTxtProEnable(false);
			}
			setProStatus(0);
			break;
		default:
			// Unknown states reset mState to -1 and return before lastState is updated.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}

	/**
	 * Both getCachedImage and onLoadStart check this; returning false stops images from memory and
	 * refuses every load.
	 */
	public boolean showDisplayImage() {
		return true;
	}

}
