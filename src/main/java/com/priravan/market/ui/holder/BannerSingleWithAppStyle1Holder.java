/*
 * Builds a list-row holder for a single-column banner that shows an app. The row stacks three
 * parts: a top part with the banner image and a three-line title, an app row from
 * SimpleAppInfoHolderForBanner, and an empty frame for a download-recommendation widget. Data,
 * image loading, GIF state and refresh calls are passed on from this holder to the app row and,
 * once it is attached, to the recommendation widget. When the app row reports a download,
 * expendDownloadRecommendView marks the banner's AppInfo with a DownloadRecommInfo, rewrites the
 * adapter's cached item and asks the list to redraw. The adapter can then attach the widget
 * through addDownloadRecommendWidgetHolder, but only if setDownloadRecommendEnable(true) was
 * called first.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.FeaturedListAdapter;
import com.priravan.market.ui.adapter.HomeFeaturedAppListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * Registered as the app row's DownloadRecommendListener in createBottomView, so that row can start
 * the recommendation expansion.
 */
public class BannerSingleWithAppStyle1Holder extends BannerSingleHolder
		implements
			SimpleAppInfoHolderForBanner.DownloadRecommendListener {

	protected LinearLayout topView;

	protected View mContainer;
	private FrameLayout mDownloadRecommendView;
	private DownloadRecommendWidgetHolder mDownloadRecommendWidgetHolder;

	/**
	 * False by default, so no recommendation widget is attached or expanded until a caller enables
	 * it.
	 */
	private boolean mDownloadRecommendEnable = false; // 是否可以推荐下载

	private SimpleAppInfoHolderForBanner simpleAppInfoHolder;

	public BannerSingleWithAppStyle1Holder(MarketBaseActivity activity,
			AbsListView view, SingleColumnsBanner data,
			ViewGroup.LayoutParams params, boolean initImageAtFirstTime,
			boolean initViewAtFirstTime, ImageListAdapter adapter) {
		super(activity, view, data, params, initImageAtFirstTime,
				initViewAtFirstTime, adapter);
		// setData is skipped for a null banner. The overridden setData also forwards to the app
		// row only when that row already exists.
		if (data != null) {
			setData(data);
		}
	}

	public BannerSingleWithAppStyle1Holder(MarketBaseActivity activity,
			AbsListView view, SingleColumnsBanner data,
			boolean initImageAtFirstTime, boolean initViewAtFirstTime,
			ImageListAdapter adapter) {
		this(activity, view, data, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT), initImageAtFirstTime,
				initViewAtFirstTime, adapter);
	}

	private View getTopView() {
		return topView;
	}

	@Override
	public void initView(MarketBaseActivity activity) {
		// The anonymous root drops requestLayout only when both its own mLayouted flag and the
		// holder's mBlockLayout flag are true.
		mRootView = new LinearLayout(activity) {

			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (mLayouted && mBlockLayout) {
					return;
				}
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		// Children are added top to bottom: banner part, app row, then the recommendation frame.
		// Subclasses that override a create method change only that slot.
		topView = createTopView();
		topView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_banner_color));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(topView, params);
		mContainer = createBottomView();
		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mContainer, paramsContainer);
		// The recommendation frame is added only when the factory returns a view. A subclass can
		// return null to leave it out.
		View view = createDownloadRecommendView();
		if (view != null) {
			LinearLayout.LayoutParams paramsdownloadView = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mRootView.addView(view, paramsdownloadView);
		}

	}

	/**
	 * Counts as expanded once a widget's view has been added to the frame. A null frame, as in a
	 * subclass that has none, always gives false.
	 */
	public boolean isDownloadRecommendExpended() {
		return mDownloadRecommendView != null
				&& mDownloadRecommendView.getChildCount() > 0;
	}

	public DownloadRecommendWidgetHolder getDownloadRecommendWidgetHolder() {
		return mDownloadRecommendWidgetHolder;
	}

	/**
	 * The frame starts empty and is also kept in mDownloadRecommendView, where
	 * addDownloadRecommendWidgetHolder later puts the widget.
	 */
	protected View createDownloadRecommendView() {
		mDownloadRecommendView = new FrameLayout(getActivity());
		return mDownloadRecommendView;
	}

	public void addDownloadRecommendWidgetHolder(
			DownloadRecommendWidgetHolder mDownloadRecommendWidgetHolder) {
		// A null holder, or recommendations being disabled, leaves the frame untouched. The holder
		// is stored and its observer registered only after both checks pass.
		if (mDownloadRecommendWidgetHolder == null
				|| !isDownloadRecommendEnable()) {
			return;
		}
		this.mDownloadRecommendWidgetHolder = mDownloadRecommendWidgetHolder;
		this.mDownloadRecommendWidgetHolder.registerObserver();
		mDownloadRecommendView.addView(
				this.mDownloadRecommendWidgetHolder.getRootView(),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Expands only when recommendations are enabled, the AppInfo is flagged for recommendation, no
	 * widget is attached yet and the network is not disabled. Otherwise nothing changes.
	 */
	public void expendDownloadRecommendView(
			final SingleColumnsBanner bannerInfo) {
		if (bannerInfo != null) {
			final AppInfo info = bannerInfo.getAppInfo();
			if (info == null) {
				return;
			}
			if (isDownloadRecommendEnable() && info.isDownloadRecom()
					&& !isDownloadRecommendExpended()
					&& !MarketApplication.isNetworkDisabled()) {
				// The update is posted to the activity, so the banner, AppInfo and adapter cache
				// change on a later run of the posted task, not during this call.
				getActivity().post(new Runnable() {
					@Override
					public void run() {
						// The banner type becomes 34 before the cached copy is replaced, so the
						// adapter sees the changed type when it rebuilds this position.
						bannerInfo
								.setType(34);
						// The recommendation info carries only the app id and package name taken
						// from the AppInfo.
						DownloadRecommInfo recommInfo = new DownloadRecommInfo();
						recommInfo.setAid(info.getAid());
						recommInfo.setPkgName(info.getPackageName());
						info.setDownRecInfo(recommInfo);
						ImageListAdapter adapter = getAdapter();
						// Only FeaturedListAdapter and HomeFeaturedAppListAdapter get their cached
						// item for this position replaced. Any other adapter is only told to
						// redraw.
						if (adapter instanceof FeaturedListAdapter) {
							((FeaturedListAdapter) adapter).updateCacheData(
									getPosition(), bannerInfo);
						} else if (adapter instanceof HomeFeaturedAppListAdapter) {
							((HomeFeaturedAppListAdapter) adapter)
									.updateCacheData(getPosition(), bannerInfo);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	public View getBottomContainerView() {
		return mContainer;
	}

	protected LinearLayout createTopView() {
		LinearLayout linearLayout = new LinearLayout(mActivity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = getActivity().getDimensionPixel(
				R.dimen.banner_single_padding);
		// The bottom padding is zero, so the banner part runs straight into the app row below it.
		linearLayout.setPadding(padding, padding, padding, 0);

		RelativeLayout iconLayout = new RelativeLayout(getActivity());
		mIconView = new ImageFrame(getActivity());
		iconLayout.addView(mIconView);
		mGifIcon = new GifImageView(getActivity());
		iconLayout.addView(mGifIcon);
		// The icon, the GIF view and the bounds view from getBounds are stacked in one
		// RelativeLayout, so they overlap in the same box.
		iconLayout.addView(getBounds());

		int imageWidth = getActivity().getDimensionPixel(
				R.dimen.banner_single_style_item_image_width);
		// Image height is a fixed fraction of the width. For example, a width of 100 px gives
		// (int) 55.88 = 55 px.
		int imageHeight = (int) (imageWidth * 0.5588235f);
		LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		linearLayout.addView(iconLayout, paramsIcon);

		RelativeLayout txtLayout = new RelativeLayout(getActivity());
		// The text column uses the image height, so the title box is as tall as the picture beside
		// it.
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
		paramsTxt.leftMargin = getActivity().getThemeDimensionPixel(
				R.dimen.banner_single_opt_padding);
		linearLayout.addView(txtLayout, paramsTxt);

		mTxtTitle = new TextView(getActivity());
		mTxtTitle.setId(R.id.banner_single_title);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_title_text_size));
		mTxtTitle.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_5));
		mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The title always takes three lines of space and ends with an ellipsis when the text is
		// longer.
		mTxtTitle.setLines(3);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtLayout.addView(mTxtTitle, paramsTitle);

		return linearLayout;
	}

	protected View createBottomView() {
		// Uses getData().getAppInfo(), so a banner must already be set when the view is built. The
		// anonymous subclass takes its click path nodes from this holder's
		// getBannerOperatorClickNode.
		simpleAppInfoHolder = new SimpleAppInfoHolderForBanner(mActivity,
				getData(), getAdapter(), getData().getAppInfo()) {

			@Override
			public long getBannerOperatorClickNode(int i) {
				return BannerSingleWithAppStyle1Holder.this
						.getBannerOperatorClickNode(i);
			}
		};

		simpleAppInfoHolder.setDownloadRecommendListener(this);
		return simpleAppInfoHolder.getRootView();
	}

	public SimpleAppInfoHolderForBanner getBannerBottomAppHolder() {
		return simpleAppInfoHolder;
	}

	@Override
	protected int getBottomContainerHeight() {
		// Reads the measured height, which stays 0 until the row has been laid out.
		return getBottomContainerView().getHeight();
	}

	public int getIconSide() {
		return getActivity().getThemeDimensionPixel(
				R.dimen.banner_ladel_four_icon_width);
	}

	@Override
	public View createOperationView() {
		// A press on this layout is ignored while its parent is already pressed. Because the text
		// and progress views copy this layout's state, a press on the whole row does not light up
		// the button.
		RelativeLayout layout = new RelativeLayout(getThemeContext()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View
						&& ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};

		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
		// The text and the progress bar get the same size and right-centred rules, so they sit in
		// the same spot on top of each other.
		RelativeLayout.LayoutParams paramsTxtOp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.list_op_txt_width), getActivity()
						.getThemeDimensionPixel(R.dimen.list_progress_height));
		paramsTxtOp.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsTxtOp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(mTxtOp, paramsTxtOp);

		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_progress_text_size));
		mPrg.setProgressTextColor(getActivity().getThemeColor(
				R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		// The progress bar starts switched off, leaving the text button as the visible part of the
		// operation slot.
		setOperationProgressVisible(false);
		RelativeLayout.LayoutParams paramsPrg = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.list_op_txt_width), getActivity()
						.getThemeDimensionPixel(R.dimen.list_progress_height));
		paramsPrg.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsPrg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(mPrg, paramsPrg);

		// A tap anywhere in the operation layout goes to this holder's own click handling.
		layout.setOnClickListener(BannerSingleWithAppStyle1Holder.this);

		return layout;
	}

	@Override
	protected void onThemeChanged() {

	}

	@Override
	public void initAppTxtSizeAndOperation() {

	}

	@Override
	public void blockLayoutRequest() {
		// Read by the root view's requestLayout override. The flag stays set until
		// unblockLayoutRequest clears it.
		mBlockLayout = true;
	}

	@Override
	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	@Override
	public void expendDownloadRecommendView() {
		// This is the listener entry the app row calls. It uses the holder's current banner.
		expendDownloadRecommendView(getData());
	}

	@Override
	public void setIndentifierText(CharSequence ccs, int size) {
	}

	public boolean shouldLoadImages() {
		return shouldRefreshImages();
	}

	public boolean shouldRefreshImages() {
		// 有适配器时，还需适配器允许刷新图片
		if (getAdapter() != null) {
			return shouldDisplayImages() && getAdapter().shouldRefreshImage();
		}
		return shouldDisplayImages();
	}

	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	@Override
	public void setData(SingleColumnsBanner singleColumnsBanner) {
		super.setData(singleColumnsBanner);
		if (simpleAppInfoHolder != null) {

			// The app row gets the same banner along with its AppInfo, so both parts of the row
			// show one item.
			simpleAppInfoHolder.setData(singleColumnsBanner,
					singleColumnsBanner.getAppInfo());
		}
	}

	@Override
	public void refreshGifState() {
		super.refreshGifState();
		if (simpleAppInfoHolder != null) {
			simpleAppInfoHolder.refreshGifState();
		}
		if (mDownloadRecommendWidgetHolder != null) {
			mDownloadRecommendWidgetHolder.refreshGifState();
		}
	}

	public void addTopSingleHolderClick(final SingleColumnsBanner data) {
		if (getTopView() != null) {
			getTopView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null banner, or a second tap inside the isDoubleClick(500) window, does
					// nothing.
					if (data == null || CommonUtils.isDoubleClick(500)) {
						return;
					}
					// Order: the path node is recorded, then the ad click is reported, then the ad
					// info is copied into the launch parameters before launch reads them.
					PathAnalysis
							.append(getBannerOperatorClickNode(0));
					AdsAnalyze.getInstance().clicked(data);
					data.adsInfoCopy(data.getLaunchParam());
					// The launch type is 27 for a single-app banner and 1 otherwise. The list
					// position and banner id go with it.
					LaunchManager.getInstance().launch(data.getLaunchParam(),
							getPosition(), getActivity(),
							data.isSingleAppItem() ? 27 : 1, data.getId());
				}
			});

		}
		if (simpleAppInfoHolder != null) {
			// Keeps the app row's position the same as this holder's after the list reassigns it.
			simpleAppInfoHolder.setPosition(getPosition(), false);
		}
	}

	@Override
	public void loadImages() {
		super.loadImages();
		if (simpleAppInfoHolder != null) {
			simpleAppInfoHolder.loadImages();
		}
	}

	public void setDownloadRecommendEnable(boolean downloadRecommendEnable) {
		mDownloadRecommendEnable = downloadRecommendEnable;
	}

	public boolean isDownloadRecommendEnable() {
		return mDownloadRecommendEnable;
	}

	@Override
	public void cancelLoadImages() {
		super.cancelLoadImages();
		if (simpleAppInfoHolder != null) {
			simpleAppInfoHolder.cancelLoadImages();
		}
	}

	@Override
	public void refreshState() {
		// Only the app row's state is refreshed here. The base class's refreshState is not called.
		if (simpleAppInfoHolder != null) {
			simpleAppInfoHolder.refreshState();
		}
	}

}
