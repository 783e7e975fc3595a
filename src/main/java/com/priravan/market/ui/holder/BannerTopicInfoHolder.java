/*
 * Shows a forum topic banner: the topic's first image, a one-line title strip along its bottom
 * edge, and an overlay from getBounds, all inside a RelativeLayout that drops most layout requests
 * while the holder changes its own children. loadImages clears the frame and starts a fresh load
 * of the first image URL through mLoader. getCachedImage and onLoadComplete share mLoadFromMem so
 * that an image found in the memory cache appears at once, while a loaded one fades in. Background
 * loads try the superclass first, then local storage, then download, keyed by the URL's hash code.
 * Clicks on the top or center view append a path node and open PostDetailsActivity with the topic
 * as a CommonInfo extra.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

public class BannerTopicInfoHolder extends
		ForumScanInnerBannerHolder<BannerTopicInfo> {

	/**
	 * Width-to-height ratio of the banner image, about 2.96.
	 */
	private static final float IMG_RATIO = 518.0f / 175.0f;

	private ImageFrame mImgView;

	private TextView mTitleView;

	/**
	 * Set when getCachedImage finds the image in ImageMemCache, so the matching onLoadComplete
	 * shows it without animation and then clears the flag.
	 */
	private boolean mLoadFromMem = false;

	/**
	 * While true, the center layout forwards requestLayout only if it has never laid out before;
	 * set and cleared around each text or drawable change.
	 */
	private boolean mBlockLayout = false;

	private void blockLayout() {
		mBlockLayout = true;
	}

	public void unBlockLaayout() {
		mBlockLayout = false;
	}

	public BannerTopicInfoHolder(MarketBaseActivity activity,
			BannerTopicInfo data, ImageListAdapter adapter, boolean hasIcon) {
		this(activity, data, adapter, hasIcon, false);
	}

	public BannerTopicInfoHolder(MarketBaseActivity activity,
			BannerTopicInfo data, ImageListAdapter adapter, boolean hasIcon,
			boolean hasDecor) {
		super(activity, data, adapter, hasIcon, hasDecor);
	}

	@Override
	protected View creatCenterView() {
		RelativeLayout relativeLayout = new RelativeLayout(getActivity()) {

			private boolean mLayouted = false;

			// The first call always goes through and sets mLayouted. After that, calls made while
			// mBlockLayout is true are dropped.
			@Override
			public void requestLayout() {
				if (!mBlockLayout) {
					mLayouted = true;
					super.requestLayout();
				} else {
					if (!mLayouted) {
						mLayouted = true;
						super.requestLayout();
					}
				}
			}
		};
		mImgView = new ImageFrame(getActivity());
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getImageHeight());
		relativeLayout.addView(mImgView, imgParams);
		mTitleView = new TextView(getActivity());
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getThemeDimensionPixel(R.dimen.text_size_16_pt));
		mTitleView.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_1));
		mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setBackgroundColor(getActivity().getThemeColor(
				R.color.banner_topic_title_bg_color));
		int padding = mActivity
				.getThemeDimensionPixel((R.dimen.banner_topic_text_padding));
		mTitleView.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				mActivity
						.getThemeDimensionPixel((R.dimen.banner_topic_text_height)));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(mTitleView, titleParams);
		RelativeLayout.LayoutParams boundsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getImageHeight());
		// Added last, so the overlay draws above both the image and the title, at the image's
		// height.
		relativeLayout.addView(getBounds(), boundsParams);

		return relativeLayout;
	}

	/**
	 * The available width is the screen width minus the inner-banner padding on both sides,
	 * divided by IMG_RATIO and truncated; for example, width 1080 and padding 24 give (1080 - 48)
	 * / 2.96 ≈ 348.
	 */
	public int getImageHeight() {
		return (int) ((getActivity().getScreenWidth() - (getActivity().getThemeDimensionPixel(R.dimen.forum_scanner_inner_banner_padding)) * 2) / IMG_RATIO);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void setupHolder() {
		super.setupHolder();
		if (getData() != null && getData().getTopicInfo() != null) {
			setTopicTitle(getData().getTopicInfo().getTitle());
		}
	}

	/**
	 * Returns null when the data, topic or image list is missing or empty; mLoader then receives a
	 * null URL.
	 */
	public String getImgUrl() {
		if (getData() != null && getData().getTopicInfo() != null) {
			List<String> imgUrls = getData().getTopicInfo().getImgUrls();
			if (imgUrls != null && imgUrls.size() > 0) {
				return imgUrls.get(0);
			}
		}
		return null;
	}

	/**
	 * The frame is cleared and mLoadFromMem reset before the new load starts, so a memory hit
	 * during this load can set the flag again.
	 */
	@Override
	public void loadImages() {
		super.loadImages();
		mLoader.cancel(getImgUrl(), this);
		setImgViewDrawable(null, false);
		mLoadFromMem = false;
		mLoader.load(getImgUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		super.cancelLoadImages();
		mLoader.cancel(getImgUrl(), this);
	}

	/**
	 * A memory-cache hit from ImageMemCache, as opposed to one from the superclass, marks the
	 * image as coming from memory for the next completion.
	 */
	@Override
	public Drawable getCachedImage(Object param) {
		if (!showDisplayImage()) {
			return null;
		}
		Drawable result = super.getCachedImage(param);
		if (result != null) {
			return result;
		} else {
			result = ImageMemCache.getImage(param);
			if (result != null && !mLoadFromMem) {
				mLoadFromMem = true;
			}
			return result;
		}
	}

	/**
	 * Accepts the load if the superclass does, or if param is this holder's image URL and
	 * showDisplayImage allows it; a null or other param is refused.
	 */
	@Override
	public boolean onLoadStart(Object param) {

		if (super.onLoadStart(param)) {
			return true;
		}

		if (param != null) {
			if (param.equals(getImgUrl())) {
				return showDisplayImage();
			}
		}

		return false;
	}

	/**
	 * A null drawable leaves the frame cleared. A non-null one is cached and kept, then shown with
	 * a fade unless it came from memory.
	 */
	@Override
	public void onLoadComplete(Object param, Drawable out) {
		super.onLoadComplete(param, out);

		if (param != null && param.equals(getImgUrl())) {
			if (out != null) {
				ImageMemCache.putImage(param, out);
				ImageMemCache.keepImage(out);
				if (mLoadFromMem) {
					setImgViewDrawable(out, false);
					mLoadFromMem = false;
				} else {
					setImgViewDrawable(out, true);
				}

			}

		}
	}

	/**
	 * Always true here; it gates both getCachedImage and onLoadStart for the banner image.
	 */
	public boolean showDisplayImage() {
		return true;
	}

	/**
	 * An empty title is ignored, so the previous title stays visible.
	 */
	public void setTopicTitle(String title) {
		if (mTitleView != null && !StringUtils.isEmpty(title)) {
			blockLayout();
			mTitleView.setText(title);
			unBlockLaayout();
		}
	}

	public void setImgViewDrawable(Drawable drawable, boolean animation) {

		if (mImgView != null) {
			blockLayout();
			mImgView.setForegroundDrawable(drawable, animation);
			unBlockLaayout();
		}
	}

	/**
	 * Anything the superclass returns wins. Otherwise param is keyed by its hashCode as a string
	 * and loaded with the single-banner loader type, which requires param to be a non-null String
	 * for the download.
	 */
	@Override
	public Drawable loadInBackground(Object param) {

		Drawable result = super.loadInBackground(param);

		if (result != null) {
			return result;
		}

		int key = param.hashCode();
		String keyStr = String.valueOf(key);
		result = AsyncImageLoader.loadLocalImage(getActivity(), keyStr, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (result != null) {
			return result;
		}
		result = AsyncImageLoader
				.downloadImage(
						getActivity(),
						keyStr,
						(String) param,
						false,
						AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);

		return result;
	}

	/**
	 * Appends this banner's node to the analysis path.
	 */
	@Override
	public void appendPathAnalysis() {
		PathAnalysis.append(25165910L);
	}

	/**
	 * Holds no install state, so all three refresh hooks do nothing.
	 */
	@Override
	public void refreshItemState(long mInstalledItemToken) {
		

	}

	@Override
	public void refreshItemState(String mInstalledItemToken) {
		

	}

	@Override
	public void refreshState() {
		

	}

	/**
	 * Needs non-null data and topic; the path node is appended before the activity starts.
	 */
	@Override
	protected void doOnClikCenterView() {
		PathAnalysis.append(25165909L);
		// 进入话题
		Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
		intent.putExtra("POST_INFO", CommonInfo.toCommonInfo(getData().getTopicInfo()));
		getActivity().startActivity(intent);

	}

	/**
	 * The top and center views report the same extra info string.
	 */
	@Override
	protected String getTopExtraInfo() {
		return getData().getPostExtraBannerInfo();
	}

	@Override
	protected String getCenterExtraInfo() {
		return getData().getPostExtraBannerInfo();
	}

	@Override
	protected void doOnClikTopView() {
		PathAnalysis.append(25165908L);
		// 进入话题
		Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
		intent.putExtra("POST_INFO", CommonInfo.toCommonInfo(getData().getTopicInfo()));
		getActivity().startActivity(intent);
	}
}
