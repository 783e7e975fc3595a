/*
 * Shows one app of a recommend-install list as an icon with a selection tick in its bottom-right
 * corner, plus a body with title, size and install state. A trimmed-down look is used whenever the
 * hosting activity is a RecommendInstallNewActivity. The base holder calls createBodyBottomView to
 * inflate the body and assign the text fields; before that, every text setter does nothing.
 * refreshState reads the bound AppInfo, which must also be a RecommendInstallInfo, asks the
 * adapter whether its aid is selected, and asks AppManager and DownloadManager for size and
 * install state before filling the views. Icon loading runs through onLoadStart and
 * loadInBackground, which try the local image cache before downloading.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.AsyncImageLoader.EImageLoaderType;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.ui.adapter.RecommendInstallAdapter;
import com.priravan.market.ui.widget.RichTxtView;

public class RecommendInfoHolder extends IconItemHolder<AppInfo> {
	private TextView mTxtTitle;
	private TextView mTxtSize;
	private TextView mTxtState;
	private ImageView mCorner;
	private TextView mTxtDescription;
	private RecommendInstallAdapter mAdapter;
	private int mColumnNum;

	public RecommendInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo appInfo, int columnNum) {
		super(activity, adapter, appInfo);
		mColumnNum = columnNum;
		// The adapter must be a RecommendInstallAdapter or this cast throws ClassCastException;
		// refreshState asks it for each entry's selection state.
		mAdapter = (RecommendInstallAdapter) adapter;
		// The corner view holds the selection tick that refreshState sets. It is pinned to the
		// bottom-right of the icon layout and is 23dp square in the new activity, or a theme
		// dimension otherwise.
		mCorner = new ImageView(getActivity());
		RelativeLayout iconLayout = getIconLayout();
		int size = mActivity instanceof RecommendInstallNewActivity ? getActivity().dip2px(23) : getActivity()
				.getThemeDimensionPixel(R.dimen.recommend_install_corner_side);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLayout.addView(mCorner, lp);
	}

	public void setTitle(CharSequence title) {
		// The text views are only assigned in createBodyBottomView, so each setter checks for null
		// and does nothing until that has run.
		if (null != mTxtTitle) {
			mTxtTitle.setText(title);
		}
	}

	public void setDescription(CharSequence description) {
		if (null != mTxtDescription) {
			mTxtDescription.setText(description);
		}
	}

	public void setSize(CharSequence size) {
		if (null != mTxtSize) {
			// size must be non-null. A string ending in RichTxtView.MODE_1_MARK gets the
			// delta-text colour and any other string gets the general rule colour; the text is
			// then shown with surrounding whitespace trimmed.
			if (size.toString().endsWith(RichTxtView.MODE_1_MARK)) {
				mTxtSize.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
			} else {
				mTxtSize.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
			}
			mTxtSize.setText(size.toString().trim());
		}
	}

	public void setAppState(CharSequence text) {
		if (null != mTxtState) {
			mTxtState.setText(text);
		}
	}

	public void setAppStateColor(int color) {
		if (null != mTxtState) {
			mTxtState.setTextColor(color);
		}
	}

	public void setCornetDrawable(Drawable drawable) {
		if (null != mCorner) {
			mCorner.setImageDrawable(drawable);
		}
	}

	public void setCornerVisible(boolean visible) {
		if (null != mCorner) {
			// INVISIBLE rather than GONE keeps the corner's space inside the icon layout, unlike
			// the size and state toggles below, which collapse their views.
			mCorner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setTxtSizeVisible(boolean visible) {
		if (null != mTxtSize) {
			mTxtSize.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTxtStatusVisible(boolean visible) {
		if (null != mTxtState) {
			mTxtState.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onLoadStart(Object key) {
		// key must be non-null because equals is called on it. getDecorKey returns null here, so
		// the decor check never matches; only the icon key and GIF URL return true directly, and
		// all other keys go to the base class.
		if (key.equals(getIconKey())) {
			return true;
		}
		if (key.equals(getIconGifUrl())) {
			return true;
		}
		if (key.equals(getDecorKey())) {
			return true;
		}
		return super.onLoadStart(key);
	}

	@Override
	public Drawable getRootBackground() {
		// The new-style activity uses its own item background and 18dp body-bottom side margins;
		// other activities keep the base values.
		if (mActivity instanceof RecommendInstallNewActivity) {
			return getActivity().getResDrawable(R.drawable.bg_item_normal_shape);
		}
		return super.getRootBackground();
	}

	@Override
	protected int getBodyBottomLeftMargin() {
		if (mActivity instanceof RecommendInstallNewActivity) {
			return getActivity().dip2px(18);
		}
		return super.getBodyBottomLeftMargin();
	}

	@Override
	protected int getBodyBottomRightMargin() {
		if (mActivity instanceof RecommendInstallNewActivity) {
			return getActivity().dip2px(18);
		}
		return super.getBodyBottomRightMargin();
	}

	public void refreshState() {

		AppInfo appInfo = getData();
		// The data must be a RecommendInstallInfo. Invalid entries hide every body child and skip
		// all other updates; INVISIBLE keeps the row's size.
		if (((RecommendInstallInfo) getData()).isInvalidate()) {
			hideBodyChildren(true);
			return;
		}
		hideBodyChildren(false);

		AppManager appManager = AppManager.getInstance(getActivity());
		setTitle(appInfo.getAppName());
		// Selection is looked up by app id in the adapter, so the tick chosen below follows the
		// adapter's selection set, not any state kept in this holder.
		boolean isSelected = mAdapter.isSelect(appInfo.getAid());
		//新版只显示title，其他都不显示
		if (mActivity instanceof RecommendInstallNewActivity) {

			setTxtSizeVisible(false);
			setTxtStatusVisible(false);

		} else {

			// Old-style rows show the total or delta download size, the brief description and an
			// install state.
			CharSequence size = AppManager
					.getDownloadTotalOrDeltaSize(getActivity(), appInfo.getAppSize(), appInfo.getAid(),
							appInfo.getPackageName());
			setSize(size);
			setDescription(appInfo.getBriefDescription());
			InstalledAppInfo installedAppInfo = appManager.getInstalledApp(appInfo.getPackageName());
			if (null != installedAppInfo) {
				DownloadInfo info = DownloadManager.getInstance(getActivity()).getDownloadInfo(appInfo.getAid());
				// Installed, with a download record in state 5 that came from a silent download,
				// gives no text. Installed with a lower version code than the listed one (for
				// example 10 against 12) gives the update string. Installed with an equal or
				// higher version code gives the installed string. Not installed gives no text.
				if (info != null && info.getDownloadState() == 5 && info.isDownloadedFromSilent()) {
					setAppState(null);
				} else if (installedAppInfo.getAppVersionCode() < appInfo.getAppVersionCode()) {
					setAppState(getActivity().getString(R.string.recommend_install_state_update));
				} else {
					setAppState(getActivity().getString(R.string.recommend_install_state_installed));
				}
			} else {
				setAppState(null);
			}
		}
		// Four tick drawables: on or off by selection, each with a separate variant for the new
		// activity.
		if (isSelected) {
			if (mActivity instanceof RecommendInstallNewActivity) {
				setCornetDrawable(getActivity().getResDrawable(R.drawable.flow_tick_on_new));
			} else {
				setCornetDrawable(getActivity().getResDrawable(R.drawable.flow_tick_on));
			}
		} else {
			if (mActivity instanceof RecommendInstallNewActivity) {
				setCornetDrawable(getActivity().getResDrawable(R.drawable.flow_tick_off_new));
			} else {
				setCornetDrawable(getActivity().getResDrawable(R.drawable.flow_tick_off));
			}
		}
	}

	@Override
	protected boolean filterRepeatGetHolder() {
		return true;
	}

	@Override
	public View createOperationView() {
		return null;
	}

	@Override
	public View createContentView() {
		return null;
	}

	@Override
	public Drawable getContainerBackground() {
		return null;
	}

	@Override
	public int getItemHeight() {
		return 0;
	}

	@Override
	public View createBodyBottomView() {
		// These lookups are what make the null-guarded setters take effect. For the new activity,
		// the title gets a 16pt-dimension size in pixels and a fixed dark colour, and the whole
		// size/state row is hidden. mTxtSize and mTxtState are still looked up so their setters
		// keep working on hidden views.
		View content = inflate(R.layout.recommend_install_item);
		mTxtTitle = (TextView) content.findViewById(R.id.txt_title);
		//新版本去改主题
		if (mActivity instanceof RecommendInstallNewActivity) {
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					((RecommendInstallNewActivity) mActivity).getDimensionPixel(R.dimen.text_size_16_pt));
			mTxtTitle.setTextColor(Color.parseColor("#232323"));
			View viewBottomLayout = content.findViewById(R.id.btm_size_state_layout);
			viewBottomLayout.setVisibility(View.GONE);
		}

		mTxtSize = (TextView) content.findViewById(R.id.txt_size);
		mTxtState = (TextView) content.findViewById(R.id.txt_state);
		return content;
	}

	@Override
	public int getIconLeftMargin() {
		return getActivity().getDimensionPixel(R.dimen.list_recommend_icon_padding_left);
	}

	public int getIconCornerLeftMargin() {
		return getActivity().getDimensionPixel(R.dimen.list_recommend_icon_corner_padding_left);
	}

	@Override
	public int getIconSide() {
		// The icon side is 62dp in the new activity and a theme dimension otherwise; the inner
		// right and bottom margins below also become 4dp there.
		if (mActivity instanceof RecommendInstallNewActivity) {
			return getActivity().dip2px(62);
		}
		return getActivity().getDimensionPixel(R.dimen.recommend_install_icon_side);
	}

	@Override
	protected int getIconInnerRightMargin() {
		if (mActivity instanceof RecommendInstallNewActivity) {
			return mActivity.dip2px(4);
		}
		return super.getIconInnerRightMargin();
	}

	@Override
	protected int getIconInnerBottomMargin() {
		if (mActivity instanceof RecommendInstallNewActivity) {
			return mActivity.dip2px(4);
		}
		return super.getIconInnerBottomMargin();
	}

	@Override
	public int getDecorIconHeight() {
		// Height reads the same width dimension as getDecorIconWidth, so the decor icon is square.
		return getActivity().getThemeDimensionPixel(R.dimen.list_recommend_decor_icon_width);
	}

	@Override
	public int getDecorIconWidth() {
		return getActivity().getThemeDimensionPixel(R.dimen.list_recommend_decor_icon_width);
	}

	@Override
	public Object getDecorKey() {
		return null;
	}

	@Override
	public Object getIconKey() {
		// In the old activity an invalid entry returns an empty key, so no real icon URL is
		// requested for it; the new activity always uses the icon URL.
		if (mActivity instanceof RecommendInstallNewActivity) {
			return getData().getIconUrl();
		}
		if (((RecommendInstallInfo) getData()).isInvalidate()) {
			return "";
		}
		return getData().getIconUrl();
	}

	@Override
	public String getIconGifUrl() {
		return getData().getIconGifUrl();
	}

	private void hideBodyChildren(boolean hide) {
		// refreshState calls this with false on every valid entry, so a row hidden for an earlier
		// invalid entry becomes visible again.
		RelativeLayout rlMain = getBodyView();
		int count = rlMain.getChildCount();
		int visibility = hide ? View.INVISIBLE : View.VISIBLE;
		for (int i = 0; i < count; i++) {
			rlMain.getChildAt(i).setVisibility(visibility);
		}
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// GIF URLs go through getGifIcon. Any other key is used as a String URL, and the cast
		// below requires that.
		if (key.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl());
		}
		Drawable result;
		// The cache file name is the key's hash in decimal, so a hash of -1234 gives "-1234". The
		// local copy is tried first and the download runs only when it returns null. The icon key
		// selects the item loader type; other keys use the default type.
		String filename = String.valueOf(key.hashCode());
		result = AsyncImageLoader.loadLocalImage(getActivity(), filename, false,
				key.equals(getIconKey()) ? EImageLoaderType.ICON_ITEM_IMAGELOAD
						: EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		if (null != result) {
			return result;
		}
		result = AsyncImageLoader.downloadImage(getActivity(), filename, (String) key, false,
				key.equals(getIconKey()) ? EImageLoaderType.ICON_ITEM_IMAGELOAD
						: EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		return result;
	}
}
