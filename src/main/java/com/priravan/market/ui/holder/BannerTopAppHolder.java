/*
 * Shows one top-app banner row in a list or grid: a coloured mark-and-name line, a suffix, a
 * person count, an icon with an optional corner decoration, and a one-pixel bottom divider.
 * setupHolder registers the holder with whichever of five known adapter types owns it, fills the
 * text, and then starts the image loads. A mold value of 3 makes the name and icon come from the
 * banner's own fields instead of its nested AppInfo. Icons come from the local image store first
 * and are downloaded otherwise, keyed by the URL's hash code; GIF icons take a separate path. A
 * click records analysis path nodes and an ad click before launching the banner's launch param.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.adapter.MarketBaseGridAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.adapter.MarketSectionGridAdapter;
import com.priravan.market.ui.adapter.MarketSectionListAdapter;
import com.priravan.market.ui.widget.CustomRiseNumTextView;
import com.priravan.market.ui.widget.LayerScene;

public class BannerTopAppHolder extends IconItemHolder<TopAppBanner> {
	/**
	 * Used only for its measured width in the constructor and as a null guard in
	 * adjustImageAndRootSize.
	 */
	private AbsListView mListView;
	private boolean hasDivider = false;
	private TextView mTxtMark;
	private CustomRiseNumTextView mTxtPerson;
	/**
	 * Captured once in the constructor; it is 0 if the list has not been measured yet, and later
	 * size changes of the list are not picked up.
	 */
	private int mWidth = 0;
	private TextView mTxtSuffix;
	private int mColorNor;
	private int mColorName;
	/**
	 * Divider created in createContentView; until then it is null and setBottomLineVisibility does
	 * nothing.
	 */
	private View bLine;

	public BannerTopAppHolder(MarketBaseActivity activity,
			AbsListView listView, boolean hasIcon, boolean hasDivider,
			ImageListAdapter adapter, TopAppBanner data) {
		this(activity, listView, hasIcon, hasDivider, adapter, data, false);
	}
	
	public BannerTopAppHolder(MarketBaseActivity activity,
			AbsListView listView, boolean hasIcon, boolean hasDivider,
			ImageListAdapter adapter, TopAppBanner data, boolean hasCornerIcon) {
		super(activity, adapter, data, hasCornerIcon, hasIcon);
		this.init(mActivity);
		this.hasDivider = hasDivider;
		mListView = listView;
		// Must run after mListView is assigned on the line above, or getMeasuredWidth would be
		// called on null.
		mWidth = mListView.getMeasuredWidth();
		// Applies the divider state now that hasDivider is stored; this has an effect only if
		// bLine already exists.
		setBottomLineVisibility(hasDivider);
	}

	private void init(MarketBaseActivity activity) {
		mColorNor = activity.getResources().getColor(R.color.general_rule_c_3);
		mColorName = activity.getResources().getColor(R.color.general_rule_c_7);
	}

	public void setBottomLineVisibility(boolean visibility) {
		if (bLine != null) {
			bLine.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	public void setActionName(CharSequence mark, CharSequence name) {

		// If the content view has no mark TextView, the mark and name are silently dropped.
		if (mTxtMark != null) {
			// The text change sits between the inherited blockLayoutRequest and
			// unblockLayoutRequest calls; keep the calls paired so the block is always released.
			blockLayoutRequest();
			// The mark is followed by two spaces before the name; the name span starts at
			// mark.length() + 1, so it also covers the second space. For mark "Hot" and name
			// "Foo", label is "Hot  Foo" (length 8) and the spans cover [0,3) and [4,8).
			String label = mark + "  " + name;
			SpannableStringBuilder spb = new SpannableStringBuilder(label);
			spb.setSpan(new ForegroundColorSpan(mColorNor), 0, mark.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spb.setSpan(new ForegroundColorSpan(mColorName), mark.length() + 1,
					label.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTxtMark.setText(spb);
			unblockLayoutRequest();
		}
	}

	/**
	 * A null AppInfo leaves whatever text the recycled view showed before.
	 */
	public void setActionName(CharSequence mark, AppInfo appInfo) {
		if (appInfo != null) {
			CharSequence name = appInfo.getAppName();
			this.setActionName(mark, name);
		}
	}

	public void setSuffix(CharSequence suffix) {
		if (mTxtSuffix != null) {
			blockLayoutRequest();
			mTxtSuffix.setText(suffix);
			unblockLayoutRequest();
		}
	}

	public void setPersonNum(String num) {
		if (mTxtPerson != null) {
			mTxtPerson.setText(num);
		}
	}

	/**
	 * Returns true only the first time the owning adapter sees this banner's decor id, and records
	 * the id as a side effect, so a second call for the same id returns false. A null adapter,
	 * null data, empty id, or an adapter that is none of the five listed types gives false.
	 */
	private boolean checkDecorEnableAnim() {
		if (mAdapter == null) {
			return false;
		}
		if (getData() == null) {
			return false;
		}
		if (StringUtils.isEmpty(getData().getId())) {
			return false;
		}

		String decorId = getData().getId();
		boolean isContainsId = false;
		if (mAdapter instanceof FeaturedAdapter) {
			FeaturedAdapter featuredAdapter = (FeaturedAdapter) mAdapter;

			if (!featuredAdapter.isContainsDecorId(decorId)) {
				// 如果不包含此id，则添加 此id
				featuredAdapter.setDecorId(decorId);

				isContainsId = true;
			} 
		} else if (mAdapter instanceof MarketBaseListAdapter) {
			MarketBaseListAdapter baseListAdapter = (MarketBaseListAdapter) mAdapter;

			if (!baseListAdapter.isContainsDecorId(decorId)) {
				// 如果不包含此id，则添加 此id
				baseListAdapter.setDecorId(decorId);

				isContainsId = true;
			} 

		} else if (mAdapter instanceof MarketBaseGridAdapter) {
			MarketBaseGridAdapter baseGridAdapter = (MarketBaseGridAdapter) mAdapter;

			if (!baseGridAdapter.isContainsDecorId(decorId)) {
				// 如果不包含此id，则添加 此id
				baseGridAdapter.setDecorId(decorId);

				isContainsId = true;
			} 

		} else if (mAdapter instanceof MarketSectionGridAdapter) {
			MarketSectionGridAdapter sectionGridAdapter = (MarketSectionGridAdapter) mAdapter;

			if (!sectionGridAdapter.isContainsDecorId(decorId)) {
				// 如果不包含此id，则添加 此id
				sectionGridAdapter.setDecorId(decorId);

				isContainsId = true;
			} 

		} else if (mAdapter instanceof MarketSectionListAdapter) {
			MarketSectionListAdapter sectionListAdapter = (MarketSectionListAdapter) mAdapter;

			if (!sectionListAdapter.isContainsDecorId(decorId)) {
				// 如果不包含此id，则添加 此id
				sectionListAdapter.setDecorId(decorId);

				isContainsId = true;
			} 

		}
		
		return isContainsId;
	}
	
	@Override
	public void setData(TopAppBanner data) {
		super.setData(data);
	}
	
	/**
	 * The holder-to-data mapping is registered with the adapter before any text is set. With null
	 * data, nothing is registered, filled or loaded.
	 */
	public void setupHolder() {
		if (getData() == null) {
			return;
		}
		if (mAdapter instanceof MarketBaseListAdapter) {
			MarketBaseListAdapter adapter = (MarketBaseListAdapter) mAdapter;
			adapter.setMapHolder(this, getData());
		} else if (mAdapter instanceof FeaturedAdapter) {
			FeaturedAdapter adapter = (FeaturedAdapter) mAdapter;
			adapter.setMapHolder(this, getData());
		} else if (mAdapter instanceof MarketBaseGridAdapter) {
			MarketBaseGridAdapter adapter = (MarketBaseGridAdapter) mAdapter;
			adapter.setMapHolder(this, getData());
		} else if (mAdapter instanceof MarketSectionGridAdapter) {
			MarketSectionGridAdapter adapter = (MarketSectionGridAdapter) mAdapter;
			adapter.setMapHolder(this, getData());
		} else if (mAdapter instanceof MarketSectionListAdapter) {
			MarketSectionListAdapter adapter = (MarketSectionListAdapter) mAdapter;
			adapter.setMapHolder(this, getData());
		}

		setSuffix(getData().getSuffix());
		// With mold 3 the name is the banner's action name; any other mold uses the AppInfo's app
		// name, or keeps the old text if AppInfo is null.
		if (getData().getMold() == 3) {
			setActionName(getData().getMark(), getData().getActionName());
		} else {
			setActionName(getData().getMark(), getData().getAppInfo());
		}
		setBottomLineVisibility(hasDivider);

		loadImages();
	}

	/**
	 * An item height of 0 means wrap the content. The new params class matches the type of the
	 * existing params, so a LinearLayout parent keeps LinearLayout params and any other parent
	 * gets AbsListView params.
	 */
	public void adjustImageAndRootSize() {
		if (getRootView() == null
				|| mListView == null) {
			return;
		}
		int height = 0;
		if (getItemHeight() == 0) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			height = getItemHeight();
		}

		if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
			getRootView().setLayoutParams(
					new LinearLayout.LayoutParams(mWidth, height));
		} else {
			getRootView().setLayoutParams(
					new AbsListView.LayoutParams(mWidth, height));
		}
	}

	/**
	 * param must be non-null here. A GIF URL goes to getGifIcon. Any other param is keyed by its
	 * hashCode as a decimal string (a hash of -42 gives "-42"), tried in local storage, and
	 * downloaded otherwise, which requires param to be a String.
	 */
	@Override
	public Drawable loadInBackground(Object param) {
		if (param.equals(getIconGifUrl())){
			return getGifIcon(getIconGifUrl());
		}
		int key = param.hashCode();
		String keyStr = String.valueOf(key);
		Drawable result = AsyncImageLoader.loadLocalImage(getActivity(), keyStr,
				false);
		if (result != null) {
			return result;
		}
		result = AsyncImageLoader.downloadImage(getActivity(), keyStr,
				(String) param, false);

		return result;
	}

	/**
	 * If inflation returns null, the text fields stay null and their setters become no-ops. The
	 * divider is still added to getRootView(), which must already be a RelativeLayout or the cast
	 * throws. The divider is aligned to the parent's bottom at 1 px height.
	 */
	@Override
	public View createContentView() {
		View v = getActivity().inflate(R.layout.banner_top_app);
		if (v != null) {

			mTxtMark = (TextView) v.findViewById(R.id.banner_top_app_mark);
			mTxtSuffix = (TextView) v.findViewById(R.id.banner_top_app_suffix);
			mTxtPerson = (CustomRiseNumTextView) v
					.findViewById(R.id.banner_top_app_person);
		}

		bLine = new View(mActivity);
		bLine.setBackgroundDrawable(mActivity
				.getResDrawable(R.drawable.divider));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout) getRootView()).addView(bLine, params);
		setBottomLineVisibility(hasDivider);
		return v;
	}

	/**
	 * An image counts as cached if either the static icon or the GIF icon is in memory.
	 */
	@Override
	protected boolean isImageInMem() {
		if (ImageMemCache.getIcon(getIconKey()) != null
				|| ImageMemCache.getGifIcon(getIconGifUrl()) != null)
			return true;
		return false;
	}

	/**
	 * Mold 3 uses the banner's Wi-Fi image URL; other molds use the AppInfo icon URL; the result
	 * is null when the data or AppInfo is missing.
	 */
	@Override
	public Object getIconKey() {
		if (getData() == null)
			return null;
		if (getData().getMold() == 3) {
			return getData().getImageWifiUrl();
		}
		if (getData().getAppInfo() != null)
			return getData().getAppInfo().getIconUrl();
		return null;
	}
	
	/**
	 * Picks the GIF URL from the same source as getIconKey.
	 */
	@Override
	public String getIconGifUrl() {
		if (getData() == null)
			return null;
		if (getData().getMold() == 3) {
			return getData().getIconGifUrl();
		}
		if (getData().getAppInfo() != null)
			return getData().getAppInfo().getIconGifUrl();
		return null;
	}

	@Override
	public Object getDecorKey() {
		if (getData() == null) {
			return null;
		}
		
		return getData().getCornerIconUrl();
	}

	/**
	 * When checkDecorEnableAnim reports a newly seen decor id, the scene is marked not-animated
	 * and the drawable is set with animation on. When the id was seen before, it is marked
	 * animated and set without animation, whatever the animation argument says. A null image is
	 * passed straight through to the scene.
	 */
	@Override
	public void setIconDecorImage(LayerScene layScense, Drawable img,
			boolean animation, TopAppBanner item) {
		if (layScense == null) {
			return;
		}
		
		if (img != null) {
			if (checkDecorEnableAnim()) {
				layScense.setAnimationed(false);
				layScense.setForegroundDrawable(img, true);
			} else {
				layScense.setAnimationed(true);
				
				if (animation) {
					layScense.setForegroundDrawable(img, false);
				} else {
					layScense.setForegroundDrawable(img, false);
				}
			}
		} else {
			layScense.setForegroundDrawable(img, false);
		}
	}
	
	@Override
	public void dynamicAddDecorImg(View decorImg, ViewGroup.LayoutParams layoutParam) {
		getBodyView().addView(decorImg, layoutParam);
	}

	/**
	 * getOpNode and AdsAnalyze use the data passed here, while the launch reads getData() at click
	 * time.
	 */
	public void addTopSingleHolderClick(final TopAppBanner data) {
		if (getRootView() != null) {
			getRootView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The debounce return applies only when there is no launch param. With a
					// launch param, the && short-circuits and isDoubleClick is never called.
					if (getData().getLaunchParam() == null
							&& CommonUtils.isDoubleClick(500)) {
						return;
					}
					
					PathAnalysis.append(getBannerOperatorClickNode(0));
					PathAnalysis.append(getOpNode(data));
					AdsAnalyze.getInstance().clicked(data);
					getData().adsInfoCopy(getData().getLaunchParam());
					LogUtils.e("--path--"+PathAnalysis.getPath());
					LaunchManager.getInstance().launch(getData().getLaunchParam(), getPosition(), getActivity(),1,getData().getId());
				}
			});
		}
	}

	/**
	 * Molds 1, 2 and 3 each map to their own node constant; any other mold gives 0.
	 */
	public static long getOpNode(TopAppBanner data) {
		long opNode = 0;
		if (data.getMold() == 2) {
			opNode = 25165836L;
		} else if (data.getMold() == 1) {
			opNode = 25165837L;
		} else if (data.getMold() == 3) {
			opNode = 25165838L;
		}
		return opNode;
	}
	
	@Override
	public View createOperationView() {
		return null;
	}

	/**
	 * Returns 0 for any position.
	 */
	public long getBannerOperatorClickNode(int pisition) {
		return 0;
	}

}
