/*
 * Builds a game gift row entirely in code: a RelativeLayout root holding a static icon and a GIF
 * icon stacked in the same spot, plus a three-line text block (title, middle line, bottom line)
 * placed right of the icon or below it depending on the orientation argument. It also acts as the
 * image loader's client for two keys, the static icon URL and the GIF URL, and onLoadComplete
 * tells them apart by comparing the key against both. loadImages resets state and issues the
 * requests, getCachedImage and loadInBackground supply the drawables, and onLoadComplete puts them
 * on screen. The shared mLoadFromMem flag and the inherited isGifAnim flag decide whether a result
 * is shown with a transition and whether analysisDisplay is called. Every icon path honours the
 * settings switch for showing icons.
 */
package com.priravan.market.ui.holder;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.GameBriefInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

/**
 * 游戏信息(礼包大类型)默认集成了简介信息的控件，如果不需要在布局中做remove、INVISIBLE、GONE处理
 *
 */
public class GiftBriefHolder extends BaseHolder<GameBriefInfo> implements ImageItem, AsyncImageLoader.ImageLoader,
		View.OnClickListener{
	/**
	 * Local view ids that the BELOW and RIGHT_OF rules in initView refer to; they must stay
	 * distinct from each other.
	 */
	private static final int ID_ICON = 822;
	private static final int ID_CENTER = 821;
	private static final int ID_TITLE = 820;

	private RelativeLayout mRootView;
	private IconView mImgIcon;
	private GifImageView mGifIcon;
	private TextView mTxtTitle;
	private TextView mTxtBottom;
	private TextView mTxtCentent;
	private AsyncImageLoader mLoader;
	private ImageListAdapter mAdapter;
	/**
	 * Reset to false by loadImages and set to true when getCachedImage finds the static icon in
	 * ImageMemCache; onLoadComplete then skips the animated change and the display report.
	 */
	private boolean mLoadFromMem = false;
	/**
	 * When true, initView registers this holder as the root view's click listener; onClick itself
	 * does nothing here.
	 */
	private boolean isClick = false;
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	/**
	 * @param orientation ORIENTATION_HORIZONTAL水平布局 ORIENTATION_VERTICAL垂直布局
	 * @param isClick 是否监听点击事件
	 */
	public GiftBriefHolder(MarketBaseActivity activity,
						   GameBriefInfo data, int orientation, boolean isClick,
						   ImageListAdapter adapter) {
		super(activity, data, adapter);
		// Must be assigned before initView runs, because initView reads it to decide on the click
		// listener.
		this.isClick = isClick;
		mLoader = AsyncImageLoader.getInstance(mActivity);
		mAdapter = adapter;
		if(mAdapter != null){
			// Tells the adapter that its rows contain a GIF view.
			mAdapter.setHasGifView(true);
		}
		initView(orientation);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setTitle(CharSequence text){
		if(mTxtTitle != null){
			mTxtTitle.setText(text);
		}
	}

	public void setCententText(int h){
		if(mTxtCentent != null){
			mTxtCentent.setText(getActivity().getThemeString(R.string.gift_home_game_delta, h));
		}
	}
	public void setBottomText(int h){
		if(mTxtBottom != null){
			mTxtBottom.setText(getActivity().getThemeString(R.string.gift_home_game_total, h));
		}
	}
	
	/**
	 * In horizontal layout the text block is placed RIGHT_OF the icon, so this margin sets the gap
	 * between icon and text.
	 */
	public void setIconViewRightMargin(int margin){
		if(mImgIcon != null){
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mImgIcon
					.getLayoutParams();
			p.rightMargin = margin;
			mImgIcon.setLayoutParams(p);

			
			RelativeLayout.LayoutParams gifP = (RelativeLayout.LayoutParams) mImgIcon
					.getLayoutParams();
			gifP.rightMargin = margin;
			mGifIcon.setLayoutParams(gifP);
		}
	}

	/**
	 * Any orientation other than the two constants adds no children to mRootView, leaving the row
	 * empty.
	 */
	private void initView(int orintation) {

		mRootView = new RelativeLayout(mActivity);
		if(isClick){
			mRootView.setOnClickListener(this);
		}
		// After its first layout pass, this icon ignores every later requestLayout call, so
		// changing its drawable does not re-measure the whole row.
		mImgIcon = new IconView(mActivity) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (mLayouted) {
					return;
				}
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				mLayouted = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		mImgIcon.setId(ID_ICON);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);
		
		// Same layout-request suppression as the static icon above.
		mGifIcon = new GifImageView(mActivity){
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (mLayouted) {
					return;
				}
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				mLayouted = true;
				super.onLayout(changed, left, top, right, bottom);
			}
			
		};
		mGifIcon.setId(R.id.list_gif_icon);
		mTxtTitle = new TextView(mActivity);
		mTxtTitle.setId(ID_TITLE);
		mTxtTitle.setSingleLine();
		mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.item_title));
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getThemeDimensionPixel(
			        R.dimen.half_row_list_title_txt_size));
		
		mTxtCentent = new TextView(mActivity);
		mTxtCentent.setId(ID_CENTER);
		mTxtCentent.setSingleLine();
		mTxtCentent.setEllipsize(TextUtils.TruncateAt.END);
		mTxtCentent.setTextColor(getActivity().getThemeColor(R.color.item_content));
		mTxtCentent.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getThemeDimensionPixel(
		        R.dimen.half_row_list_content_txt_size));
		
		mTxtBottom = new TextView(mActivity);
		mTxtBottom.setSingleLine();
		mTxtBottom.setEllipsize(TextUtils.TruncateAt.END);
		mTxtBottom.setTextColor(getActivity().getThemeColor(R.color.item_content));
		mTxtBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getThemeDimensionPixel(
		        R.dimen.half_row_list_content_txt_size));
		
		// Text block: the middle line sits BELOW the title and the bottom line BELOW the middle
		// line, both with the same top margin.
		RelativeLayout textLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams tiP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		textLayout.addView(mTxtTitle, tiP);
		
		RelativeLayout.LayoutParams ctP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		ctP.addRule(RelativeLayout.BELOW,ID_TITLE);
		ctP.topMargin = mActivity.getDimensionPixel(R.dimen.half_row_list_content_top_margin);
		textLayout.addView(mTxtCentent, ctP);
		
		RelativeLayout.LayoutParams bP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		bP.addRule(RelativeLayout.BELOW,ID_CENTER);
		bP.topMargin = ctP.topMargin;
		textLayout.addView(mTxtBottom, bP);
		int iconSize = getActivity().getThemeDimensionPixel(R.dimen.list_icon_side);
		// The GIF view is told its drawing size separately from its LayoutParams; adjustIconSize
		// keeps the two in sync.
		mGifIcon.setGifViewParams(iconSize,iconSize);

		// Horizontal: both icons get identical params (12dip left, 10dip top and bottom,
		// vertically centred), so the GIF exactly covers the static icon, and the text block sits
		// to its right.
		if (orintation == ORIENTATION_HORIZONTAL) {

			RelativeLayout.LayoutParams iP = new RelativeLayout.LayoutParams(iconSize, iconSize);
			iP.addRule(RelativeLayout.CENTER_VERTICAL);
			iP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iP.leftMargin = getActivity().dip2px(12);
			iP.rightMargin = getActivity().getDimensionPixel(R.dimen.half_row_list_center_margin);
			iP.topMargin = getActivity().dip2px(10);
			iP.bottomMargin = getActivity().dip2px(10);
			mRootView.addView(mImgIcon, iP);
			
			RelativeLayout.LayoutParams iPgif = new RelativeLayout.LayoutParams(iconSize, iconSize);
			iPgif.addRule(RelativeLayout.CENTER_VERTICAL);
			iPgif.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iPgif.leftMargin = getActivity().dip2px(12);
			iPgif.rightMargin = getActivity().getDimensionPixel(R.dimen.half_row_list_center_margin);
			iPgif.topMargin = getActivity().dip2px(10);
			iPgif.bottomMargin = getActivity().dip2px(10);
			mRootView.addView(mGifIcon, iPgif);
			
			RelativeLayout.LayoutParams tP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			tP.addRule(RelativeLayout.CENTER_VERTICAL);
			tP.addRule(RelativeLayout.RIGHT_OF, mImgIcon.getId());
			mRootView.addView(textLayout, tP);

		} else if (orintation == ORIENTATION_VERTICAL) {

			RelativeLayout.LayoutParams iP = new RelativeLayout.LayoutParams(iconSize, iconSize);
			iP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mRootView.addView(mImgIcon, iP);

			RelativeLayout.LayoutParams iPgif = new RelativeLayout.LayoutParams(iconSize, iconSize);
			iPgif.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iPgif.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mRootView.addView(mGifIcon, iPgif);
			
			RelativeLayout.LayoutParams tP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			tP.addRule(RelativeLayout.BELOW, mImgIcon.getId());
			mRootView.addView(textLayout, tP);
			
			textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}

	}

	/**
	 * Resizes both icon views, and also the GIF view's drawing size, so the stacked icons stay the
	 * same size.
	 */
	public void adjustIconSize(int iconSize) {
		if(mImgIcon != null){
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mImgIcon
					.getLayoutParams();
			p.width = iconSize;
			p.height = iconSize;
			mImgIcon.setLayoutParams(p);
		}
		if(mGifIcon != null){
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mGifIcon
					.getLayoutParams();
			p.width = iconSize;
			p.height = iconSize;
			mGifIcon.setGifViewParams(iconSize,iconSize);
			mGifIcon.setLayoutParams(p);
		}
	}
	
	/**
	 * Delegates to the inherited setGifIcon, passing both views, the GIF URL, the adapter and the
	 * icon-display setting, so that it can choose which view to show.
	 */
	private void setIconView(Drawable drawable, boolean isGifAnim) {
		
		setGifIcon(mImgIcon, mGifIcon, drawable, isGifAnim, getIconGifUrl(), mAdapter, shouldDisplayImage());
	}
	
	private boolean shouldDisplayImage() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	/**
	 * Null when there is no data, which also means no GIF request is made.
	 */
	private String getIconGifUrl(){
		if(getData() == null){
			return null;
		}
		return getData().getIconGifUrl();
	}
	
	@Override
	public void loadImages() {
		mLoadFromMem = false;
		
		// Cancels any pending requests for both URLs before the icon is cleared and new requests
		// are made.
		mLoader.cancel(getData().getIconUrl(), this);
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.cancel(getIconGifUrl(), this);
		}
		setIconView(null, false);
		
		// isGifAnim starts true and becomes false when the GIF Movie is already in memory.
		isGifAnim = true;
		if(ImageMemCache.getGifIcon(getIconGifUrl()) != null){
			isGifAnim = false;
		}
		// Skips the static icon only when the GIF URL is a GIF file that is already cached. For
		// example, a cached GIF leads to only the GIF request; an uncached GIF leads to both
		// requests; a non-GIF URL leads to only the static request.
		if(!(ImageUtils.isGifFile(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null)){
			mLoader.load(getData().getIconUrl(), this);
		}
		
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.load(getIconGifUrl(), this);
		}
	}
	
	@Override
	public void cancelLoadImages() {
		if(ImageUtils.isGifFile(getIconGifUrl())){
			mLoader.cancel(getIconGifUrl(), this);
		}
	}

	@Override
	public Drawable getCachedImage(Object key) {
		if (!shouldDisplayImage()) {
			return null;
		}
		Drawable drawable = ImageMemCache.getIcon(key);
		if (drawable != null) {
			mLoadFromMem = true;
		}
		return drawable;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if(key.equals(getIconGifUrl())){
			return getGifIcon(getIconGifUrl());
		}
		
		Drawable drawable;
		String uri = String.valueOf(key.hashCode());
		if (key.equals(getData().getIconUrl())) {
			drawable = AsyncImageLoader.loadLocalImage(mActivity, uri, false);
			if (drawable != null) {
				return drawable;
			}
			drawable = AsyncImageLoader.downloadImage(mActivity, uri,
					getData().getIconUrl(), false);
			if (drawable != null) {
				return drawable;
			}
		} 

		return null;
	}

	@Override
	public boolean onLoadStart(Object key) {
		return shouldDisplayImage();
	}


	@Override
	protected boolean isImageInMem() {
		return ImageMemCache.getIcon(getData().getIconUrl()) != null  || ImageMemCache.getGifIcon(getIconGifUrl()) != null 
			;
	}
	
	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if (key.equals(getData().getIconUrl())) {
			setIconView(drawable, !mLoadFromMem);
			ImageMemCache.putIcon(getData().getIconUrl(), drawable);
			isGifAnim = false;
			if (!mLoadFromMem && isDisplayed()) {
				analysisDisplay();
			}
		} else if (key.equals(getIconGifUrl())) {
			Movie gifIcon = ImageMemCache.getGifIcon(getIconGifUrl());
			if(gifIcon != null){
				setIconView(drawable, false);
				
				if (!isGifAnim && isDisplayed()) {
					analysisDisplay();
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
	}

}
