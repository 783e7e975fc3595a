/*
 * Builds and binds one wide banner row for a list. The row has a header strip (tag label, title,
 * online time and an action label), a banner image, an optional reviews line and a one-pixel
 * divider. The static image and an animated GIF share one RelativeLayout, and only one of them is
 * visible at a time. The constructor and setData run the same sequence: update reviews visibility
 * and margin, size the image from the screen width, then fill the texts from the banner. The
 * shared AsyncImageLoader calls back into this holder through loadInBackground, onLoadStart,
 * getCachedImage and onLoadComplete, while mImageKey and mLoadFromMem carry state from loadImages
 * into those callbacks. With no banner bound, the root view is collapsed to zero height and
 * hidden.
 */
package com.priravan.market.ui.holder;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.util.ImageUtils;

/**
 * Serves both as the image item the adapter drives and as the loader callback, so the loader asks
 * this holder where to fetch, whether to show and what to do with each finished image.
 */
public class BannerPlanSingleHolder extends BannerBaseHolder<PlanAppSingleBanner>
		implements ImageItem, AsyncImageLoader.ImageLoader {
	/**
	 * 单图的高宽比例
	 */
	public static final float SINGLE_IMAGE_RATIO = 0.27046785F;

	protected LinearLayout mRootView;
	protected LinearLayout mContentView;
	/**
	 * Bottom margin of the content view. It stays 0 until adjustMarginBottom sets it to 7 dp or 12
	 * dp, and it is also part of the offset used to collapse an empty row.
	 */
	private int mMarginBottom = 0;
	private AsyncImageLoader mLoader;
	/**
	 * Key of the static image requested by the last loadImages, kept so the next loadImages or
	 * cancelLoadImages can cancel exactly that request.
	 */
	private Object mImageKey;
	/**
	 * Set by getCachedImage on a memory hit, so onLoadComplete shows that image without animation
	 * and skips display analysis.
	 */
	private boolean mLoadFromMem;
	/**
	 * Starts as the list's measured width, but adjustImageAndRootSize overwrites it with the
	 * screen width before any size is computed from it.
	 */
	private int mWidth = 0;
	private ImageFrame mIconView;
	private TextView mTxtTitle;
	private TextView mIdentifierTitle;
	private TextView mTxtOnlineTime;
	private View mOptionView;
	private TextView mTxtOp;
	private TextView mTxtReviews;
	protected boolean hasDivider = false;
	private View bLine;

	private AbsListView mListView;
	/**
	 * Only the type of these params is used: it decides whether the root gets LinearLayout or
	 * AbsListView layout params.
	 */
	private ViewGroup.LayoutParams mParams;

	private GifImageView mGifIcon;

	public BannerPlanSingleHolder(MarketBaseActivity activity,
			AbsListView view, PlanAppSingleBanner banner,
			ViewGroup.LayoutParams params, boolean inBuild, boolean hasDivider,
			ImageListAdapter adapter) {
		super(activity, banner, adapter, inBuild);
		if (adapter != null) {
			adapter.setHasGifView(true);
		}
		mParams = params;
		mListView = view;
		// A list that has not been measured yet reports 0 here, which is harmless because
		// adjustImageAndRootSize replaces the value.
		mWidth = mListView.getMeasuredWidth();
		// Assigned before initView, because initView reads hasDivider to set the divider's first
		// visibility.
		this.hasDivider = hasDivider;
		mLoader = AsyncImageLoader.getInstance(activity);
		// initView must come first: onThemeChanged and adjustImageAndRootSize both dereference
		// mContentView, mIconView and mGifIcon, which initView creates.
		initView(activity);
		onThemeChanged();
		adjustImageAndRootSize();
		if (banner != null) {
			setIndentifierText(banner.getBusinessSign());
			setIndentifierTextBg(banner.getBusinessSingBgColor());
			setTitle(banner.getActionName());
			setAppOnlineTime(getData().getOnlineTime());
			setReviewsText(banner.getMark());
		}
	}

	public BannerPlanSingleHolder(MarketBaseActivity activity,
			AbsListView view, PlanAppSingleBanner data, boolean inBuild,
			boolean hasDivider, ImageListAdapter adapter) {
		// With these default params the root is later sized with AbsListView.LayoutParams rather
		// than LinearLayout ones.
		this(activity, view, data, new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT), inBuild, hasDivider,
				adapter);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setTitle(String title) {
		// An empty title is ignored rather than cleared, so a reused holder keeps its previous
		// title when the new banner has none.
		if (mTxtTitle != null && !StringUtils.isEmpty(title)) {
			mTxtTitle.setText(title);
		}
	}

	public void setIndentifierText(CharSequence indentifier) {
		if (mIdentifierTitle != null && !StringUtils.isEmpty(indentifier)) {
			// Both block and unblock hooks are empty in this class, so this bracketing has an
			// effect only if a subclass overrides them.
			blockLayoutRequest();
			mIdentifierTitle.setText(indentifier);
			unblockLayoutRequest();
		}
	}

	public void setIndentifierTextBg(int bgColor) {
		if (mIdentifierTitle != null) {
			blockLayoutRequest();
			mIdentifierTitle.setBackgroundColor(bgColor);
			unblockLayoutRequest();
		}
	}

	public void setIconImage(Drawable drawable) {
		setIconImage(drawable, false);
	}

	public void setIconImage(Drawable drawable, boolean isAnimation) {
		if (mIconView != null) {
			Movie movie = null;
			// The GIF path is taken only when the URL names a GIF file and its decoded Movie is
			// already in ImageMemCache; otherwise the static drawable is shown.
			if (getIconGifUrl() != null) {
				movie = ImageMemCache.getGifIcon(getIconGifUrl());
			}
			if (ImageUtils.isGifFile(getIconGifUrl()) && movie != null) {
				// isGifAnim is consumed once and reset, so only the first movie set after
				// loadImages gets the flag value loadImages computed.
				mGifIcon.animated = isGifAnim;
				mGifIcon.setVisibility(View.VISIBLE);
				// The two views swap with INVISIBLE instead of GONE, so the hidden one still keeps
				// its size in the layout.
				mIconView.setVisibility(View.INVISIBLE);
				mGifIcon.setMovie(movie);
				isGifAnim = false;
				if (getAdapter() != null) {
					// The pause state follows the adapter's shared GIF state, so every GIF row in
					// the list pauses and resumes together.
					mGifIcon.setPaused(getAdapter().getGifState());
				}
			} else {
				mIconView.setVisibility(View.VISIBLE);
				mGifIcon.setVisibility(View.INVISIBLE);
				// The drawable may be null; loadImages passes null to clear the old banner's image
				// before a new load.
				mIconView.setForegroundDrawable(drawable, isAnimation);
			}
		}
	}

	public void setOperationText(CharSequence operationText) {
		if (mTxtOp != null && !TextUtils.isEmpty(operationText)) {
			blockLayoutRequest();
			mTxtOp.setText(operationText);
			unblockLayoutRequest();
		}
	}

	public void setBottomLineVisibility(boolean visible) {
		if (bLine != null) {
			// GONE means a hidden divider takes up no height in the row.
			bLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	// 点击后会进行跳转
	public void addTopSingleHolderClick() {
		if (getRootView() != null) {
			getRootView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click goes through only when a launch parameter is set and it does not
					// come within 500 ms of the previous click.
					if (getData().getLaunchParam() != null
							&& !CommonUtils.isDoubleClick(500)) {
						// The path record gets this class's click node first, then a fixed node,
						// and only then is the ad click reported.
						PathAnalysis.append(getBannerOperatorClickNode(0));
						PathAnalysis.append(25165835L);
						AdsAnalyze.getInstance().clicked(getData());
						// Runs before launch, so whatever it copies onto the launch parameter is
						// already in place when LaunchManager receives it.
						getData().adsInfoCopy(getData().getLaunchParam());
						LaunchManager.getInstance().launch(
								getData().getLaunchParam(), getPosition(),
								getActivity(), 1, getData().getId());
					}
				}
			});
		}
	}

	private void setReviewsTextVisible(boolean visible) {
		if (mTxtReviews != null) {
			blockLayoutRequest();
			mTxtReviews.setVisibility(visible ? View.VISIBLE : View.GONE);
			unblockLayoutRequest();
		}
	}

	public void setReviewsText(CharSequence mark) {
		// An empty mark leaves the old text in place; in that case onThemeChanged hides the view
		// instead.
		if (mTxtReviews != null && !StringUtils.isEmpty(mark)) {
			mTxtReviews.setText(mark);
		}
	}

	@Override
	public void setData(PlanAppSingleBanner data) {
		super.setData(data);
		// onThemeChanged runs before adjustImageAndRootSize, because it updates mMarginBottom,
		// which the collapse offset reads.
		onThemeChanged();
		adjustImageAndRootSize();
		if (data != null) {
			setIndentifierText(data.getBusinessSign());
			setIndentifierTextBg(data.getBusinessSingBgColor());
			setTitle(data.getActionName());
			setAppOnlineTime(getData().getOnlineTime());
			setReviewsText(data.getMark());
		}
	}

	public boolean isVisible() {
		return getData() != null;
	}

	/**
	 * 调整图片的尺寸和RootBoard的大小 使其符合比例 如果没有数据，则隐藏RootBoard
	 */
	public void adjustImageAndRootSize() {
		if (mRootView != null && mListView != null) {
			// Sizing follows the screen width, not the list's width.
			mWidth = mActivity.getScreenWidth();

			// 按照图片的比例
			int padding = mActivity
					.getDimensionPixel(R.dimen.banner_single_padding);
			// Example: a screen width of 1080 with a padding of 20 gives (1080 - 40) * 0.27046785
			// = 281.28, truncated to 281 px.
			int iconHeight = (int) ((mWidth - 2 * padding) * SINGLE_IMAGE_RATIO);
			android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams(
					mWidth - 2 * padding, iconHeight);
			mIconView.setLayoutParams(iconParams);
			android.widget.RelativeLayout.LayoutParams gifIconParams = new android.widget.RelativeLayout.LayoutParams(
					mWidth - 2 * padding, iconHeight);
			mGifIcon.setLayoutParams(gifIconParams);
			mGifIcon.setGifViewParams(mWidth - 2 * padding, iconHeight);
			int cellHeight = getActivity().getThemeDimensionPixel(
					R.dimen.banner_single_title_height);// 标题的高度
			if (getData() == null) {
				// Example: an icon height of 281, a title height of 40, a margin of 12 and a
				// divider of 1 give an offset of 335, which becomes a top padding of -335 on a
				// zero-height, GONE root.
				int offset = iconHeight + cellHeight + getMarginBottom();
				if (hasDivider) {
					offset += 1;
				}
				mRootView.setVisibility(View.GONE);
				// The new params match the kind of parent implied by mParams, so the parent can
				// accept them.
				if (mParams instanceof LinearLayout.LayoutParams) {
					mRootView.setLayoutParams(new LinearLayout.LayoutParams(
							mWidth, 0));
				} else {
					mRootView.setLayoutParams(new AbsListView.LayoutParams(
							mWidth, 0));
				}
				mRootView.setPadding(0, -offset, 0, 0);// 应该是不显示了
			} else {// 正常情况的参数
				mRootView.setVisibility(View.VISIBLE);
				if (mParams instanceof LinearLayout.LayoutParams) {
					mRootView.setLayoutParams(new LinearLayout.LayoutParams(
							mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					mRootView.setLayoutParams(new AbsListView.LayoutParams(
							mWidth, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				// Resets the negative padding in case this holder was collapsed while it had no
				// data.
				mRootView.setPadding(0, 0, 0, 0);
			}
		}
	}

	public int getBannerSingleHeight() {
		// A MeasureSpec of 0 is UNSPECIFIED with size 0, so the result is the root's natural wrap
		// height.
		mRootView.measure(0, 0);
		return mRootView.getMeasuredHeight();
	}

	public static int getRootHeight(ThemeBasedActivity activity,
			AbsListView listView) {
		if (activity != null && listView != null) {
			// The activity must actually be a MarketBaseActivity, or this cast throws.
			int width = ((MarketBaseActivity) activity).getScreenWidth();
			int padding = activity.getThemeDimenPixelSize(R.dimen.banner_single_padding);
			int iconHeight = (int) ((width - 2 * padding) * SINGLE_IMAGE_RATIO);
			int cellHeight = activity.getThemeDimenPixelSize(R.dimen.banner_single_title_height);
			// Example: a width of 1080, a padding of 20 and a title height of 40 give 281 + 40 +
			// 20 = 341 px.
			return iconHeight + cellHeight + padding;
		}
		// Returns 0 if either argument is null.
		return 0;
	}

	public void setOperationEnabled(boolean isEnabled) {
		if (mOptionView != null) {
			mOptionView.setEnabled(isEnabled);
		}
	}

	public void setAppOnlineTime(CharSequence onlineTime) {
		if (mTxtOnlineTime != null) {
			// The online time is trimmed before display.
			mTxtOnlineTime.setText(onlineTime.toString().trim());
		}
	}

	public void blockLayoutRequest() {
	}

	public void unblockLayoutRequest() {
	}

	public void initView(MarketBaseActivity activity) {
		mRootView = new LinearLayout(activity) {

			@Override
			public void requestLayout() {
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}

		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		// The root carries the banner background, and its content sits on top of it.
		mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_banner_color));
		mContentView = new LinearLayout(mActivity);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		int padding = activity
				.getDimensionPixel(R.dimen.banner_single_padding);
		// This side padding matches the 2 * padding subtracted from the width in
		// adjustImageAndRootSize, so the image spans the content width exactly.
		mContentView.setPadding(padding, 0, padding, 0);
		android.widget.LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// initView runs before onThemeChanged, so this margin is still 0 here; adjustMarginBottom
		// updates it later.
		contentParams.bottomMargin = getMarginBottom();
		mRootView.addView(mContentView, contentParams);

		// 顶部标题栏
		RelativeLayout topView = new RelativeLayout(activity);
		int cellHeight = getActivity().getDimensionPixel(
				R.dimen.banner_single_title_height);
		android.widget.LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
		mContentView.addView(topView, topParams);

		// 标识
		mIdentifierTitle = new TextView(getActivity());
		// IDs are set so the RIGHT_OF rules below can place the title after this label and the
		// online time after the title.
		mIdentifierTitle.setId(R.id.banner_single_indentifier);
		mIdentifierTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
		mIdentifierTitle.setTextColor(activity.getThemeColor(R.color.general_rule_c_1));
		int identifierPadding = getActivity().dip2px(3);
		mIdentifierTitle.setPadding(identifierPadding, 0, identifierPadding, 0);
		android.widget.RelativeLayout.LayoutParams identifierParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		identifierParam.addRule(RelativeLayout.CENTER_VERTICAL);
		topView.addView(mIdentifierTitle, identifierParam);

		// 标题
		mTxtTitle = new TextView(activity);
		mTxtTitle.setId(R.id.banner_single_title);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
		mTxtTitle.setTextColor(activity.getThemeColor(R.color.general_rule_c_5));
		mTxtTitle.setSingleLine();
		mTxtTitle.setGravity(Gravity.BOTTOM);
		mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, mIdentifierTitle.getId());
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		int margin = getActivity().getThemeDimensionPixel(
				R.dimen.banner_single_opt_padding);
		titleParams.leftMargin = margin;
		topView.addView(mTxtTitle, titleParams);
		
		// 在线时间
		mTxtOnlineTime = new TextView(activity);
		mTxtOnlineTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOnlineTime.setTextColor(activity.getThemeColor(R.color.item_content));
		mTxtOnlineTime.setSingleLine();
		RelativeLayout.LayoutParams onlineTimeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		onlineTimeParams.addRule(RelativeLayout.RIGHT_OF, mTxtTitle.getId());
		onlineTimeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topView.addView(mTxtOnlineTime, onlineTimeParams);
		
		// 点击按钮
		mOptionView = createOperationView();
		mOptionView.setId(R.id.banner_single_action);
		topView.addView(mOptionView);

		RelativeLayout layout = new RelativeLayout(activity);
		mIconView = new ImageFrame(activity);
		android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both image views start as wrap-content; adjustImageAndRootSize later replaces their
		// params with the ratio-based size. The GIF view is added second, so it draws above the
		// static image.
		layout.addView(mIconView, iconParams);
		
		mGifIcon = new GifImageView(activity);
		android.widget.RelativeLayout.LayoutParams gifIconParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mGifIcon, gifIconParams);
		// Hands the GIF view to the base class through setGifIcon.
		setGifIcon(mGifIcon);
		mContentView.addView(layout);

		// 显示评论数
		mTxtReviews = new TextView(mActivity);
		mTxtReviews.setSingleLine();
		mTxtReviews.setEllipsize(TextUtils.TruncateAt.END);
		mTxtReviews.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.general_rule_f_2));
		mTxtReviews.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		mTxtReviews.setTextColor(activity.getThemeColor(R.color.general_rule_c_3));
		LinearLayout.LayoutParams reviewsParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 7 dp gap separates the reviews line from the image above it.
		reviewsParam.topMargin = mActivity.dip2px(7);
		mContentView.addView(mTxtReviews, reviewsParam);

		// 在整个轮播的下面的线条
		bLine = new View(mActivity);
		int divierHeight = 1;
		bLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, divierHeight);
		mRootView.addView(bLine, dividerParam);
		// Reads the constructor's hasDivider argument, because the field is assigned before
		// initView runs.
		setBottomLineVisibility(hasDivider);
	}

	public int getMarginBottom() {
		return mMarginBottom;
	}

	/**
	 * 创建操作按钮，click，操作文本
	 */
	public View createOperationView() {
		// Built with the theme context so the themed color state list and dimensions resolve the
		// same way as the rest of the row.
		RelativeLayout card = new RelativeLayout(getThemeContext());
		int width = getActivity().getThemeDimensionPixel(
				R.dimen.list_option_width);
		int height = getActivity().dip2px(23);
		RelativeLayout.LayoutParams cardlp = new RelativeLayout.LayoutParams(
				width, height);
		cardlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cardlp.addRule(RelativeLayout.CENTER_VERTICAL);
		card.setLayoutParams(cardlp);
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.item_delta_text));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(false);
		mTxtOp.setGravity(Gravity.RIGHT);
		int opWidth = getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_op_txt_width);// operate text
		int opHeight = getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_progress_height);
		android.widget.RelativeLayout.LayoutParams opParams = new android.widget.RelativeLayout.LayoutParams(
				opWidth, opHeight);
		// Starts with the banner_plan string; setOperationText replaces it only with non-empty
		// text.
		mTxtOp.setText(getActivity().getString(R.string.banner_plan));
		opParams.addRule(RelativeLayout.CENTER_VERTICAL);
		opParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		card.addView(mTxtOp, opParams);
		return card;
	}

	protected void onThemeChanged() {
		// With no data, the reviews line is hidden and the bottom margin keeps whatever value it
		// had before.
		if (getData() == null) {
			setReviewsTextVisible(false);
			return;
		}
		boolean visible = !StringUtils.isEmpty(getData().getMark());
		setReviewsTextVisible(visible);
		// The margin is 7 dp when reviews are shown and 12 dp when they are hidden.
		adjustMarginBottom(visible);
	}

	private void adjustMarginBottom(boolean visible) {
		// This cast holds because initView added mContentView to the LinearLayout root with
		// LinearLayout params.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		if (visible) {
			mMarginBottom = mActivity.dip2px(7);
		} else {
			mMarginBottom = mActivity.dip2px(12);
		}
		layoutParams.bottomMargin = mMarginBottom;
		mContentView.requestLayout();
	}

	@Override
	public void loadImages() {
		// Cancels the previous banner's requests first, so a reused holder does not receive images
		// that no longer belong to it.
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}
		setIconImage(null);
		mLoadFromMem = false;
		// The static image is requested under the 3G URL as its key, with the Wi-Fi URL passed as
		// the second argument to load.
		mImageKey = getImageKey();

		// The GIF is animated only when its Movie was not cached yet, meaning it is arriving
		// fresh.
		if (ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
			isGifAnim = true;
		} else {
			isGifAnim = false;
		}

		// Example: a GIF URL with a cached Movie loads only the GIF; an uncached GIF loads both
		// images; a non-GIF URL loads only the static image.
		if (!ImageUtils.isGifFile(getIconGifUrl())
				|| ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
			mLoader.load(mImageKey, getImageWifiUrl(), this);
		}

		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.load(getIconGifUrl(), this);
		}
	}

	private Object getImageWifiUrl() {
		if (getData() == null)
			return null;
		else
			return getData().getImageWifiUrl();
	}

	private Object getImageKey() {
		if (getData() == null)
			return null;
		else
			return getData().getImage3GURL();
	}

	private String getIconGifUrl() {
		if (getData() == null)
			return null;
		else
			return getData().getIconGifUrl();
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The GIF key is routed to the base class's getGifIcon; every other key is treated as a
		// String URL.
		if (key.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl(),
					AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		}
		// The local file name is the key's hashCode as a string; it is tried first, and the image
		// is downloaded only on a miss.
		String keyString = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
				keyString, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (drawable != null) {
			return drawable;
		} else {
			return AsyncImageLoader
					.downloadImage(
							getActivity(),
							keyString,
							(String) key,
							false,
							AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		}
	}

	@Override
	public boolean onLoadStart(Object key) {
		// Only keys belonging to the current banner may start loading, and then only if
		// shouldDisplayImage allows it.
		if (key.equals(mImageKey) || key.equals(getImageWifiUrl())
				|| key.equals(getIconGifUrl())) {
			return shouldDisplayImage();
		} else {
			return false;
		}
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		// The key is compared with the current banner's 3G URL, so a late result for an earlier
		// banner is not shown.
		if (key.equals(getImageKey())) {
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			// A memory hit is shown without animation and the flag is cleared; a fresh download
			// animates in and is reported if the row is displayed.
			if (mLoadFromMem) {
				setIconImage(drawable, false);
				mLoadFromMem = false;
			} else {
				setIconImage(drawable, true);
				if (isDisplayed()) {
					analysisDisplay();
				}
			}
			isGifAnim = false;
		} else if (key.equals(getIconGifUrl())
				&& ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
			setIconImage(drawable, false);
		}
	}

	@Override
	protected boolean isImageInMem() {
		// The image counts as in memory if any one of the 3G image, the Wi-Fi image or the GIF
		// Movie is cached.
		return ImageMemCache.getImage(getImageKey()) != null
				|| ImageMemCache.getImage(getImageWifiUrl()) != null
				|| ImageMemCache.getGifIcon(getIconGifUrl()) != null;
	}

	/**
	 * 从内存缓存取图，命中时标记为从内存加载
	 */
	@Override
	public Drawable getCachedImage(Object key) {
		// No cache lookup happens at all when shouldDisplayImage returns false.
		if (!shouldDisplayImage()) {
			return null;
		}
		Drawable drawable = ImageMemCache.getImage(key);
		if (drawable != null && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		return drawable;
	}

	/**
	 * Returns 0 for every position here; the click handler appends this value as its first path
	 * node.
	 */
	public long getBannerOperatorClickNode(int position) {
		return 0;
	}
}
