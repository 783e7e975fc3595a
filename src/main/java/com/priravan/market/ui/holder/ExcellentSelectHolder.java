/*
 * Builds a card for an ExcellentSelectInfo item. The card has a title row with an icon, title,
 * date and reply count, then a center image sized to a fixed height-to-width ratio, then at most
 * two lines of description. The constructor builds every view once through initView. setupHolder
 * copies the data's texts into those views and re-sizes the image. loadImages asks
 * AsyncImageLoader for the title icon and the center image keyed by their URLs. The loader calls
 * back through getCachedImage, onLoadStart, loadInBackground and onLoadComplete, which share the
 * mLoadImgCache flag to tell memory-cache hits from real loads.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.ExcellentSelectInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class ExcellentSelectHolder extends BaseHolder<ExcellentSelectInfo> implements ImageItem, AsyncImageLoader.ImageLoader{

	/**
	 * The vertical card container returned by getRootView. Its 12dp side padding matches the width
	 * subtracted in adjustImageSize.
	 */
	private LinearLayout mRootView = null;
		
	/** 中间图片高宽比 */
	private static final float RATIO = 0.33783785F;
	
	private AsyncImageLoader mLoader = null;
	/**
	 * Set by getCachedImage when the center image comes from the memory cache. onLoadComplete
	 * reads it to pass fromNet and to decide on analysisDisplay, then clears it.
	 */
	private boolean mLoadImgCache = false;	
	private ImageFrame mCenterImg = null;
	private ImageView leftIcon = null;
	private TextView titleView = null;
	private TextView dateView = null;
	private TextView replyCntView = null;
	private TextView contentTxt = null;

	public ExcellentSelectHolder(MarketBaseActivity ctx, ExcellentSelectInfo data, ImageListAdapter a) {
		super(ctx, data,a);
		mLoader = AsyncImageLoader.getInstance(ctx);
		initView();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * The center image URL doubles as its loader and cache key; it is null when there is no data.
	 */
	public String getCenterImgKey() {
		if(getData() == null){
			return null;
		} else {
			return getData().getImgUrl();
		}
	}

	public String getTitleIconKey() {
		if(getData() == null){
			return null;
		} else {
			return getData().getIconUrl();
		}
	}

	/**
	 * The icon is set as a background rather than an image source, as is the ic_select
	 * placeholder.
	 */
	public void setLeftTopIcon(Drawable img) {
		if(leftIcon != null){
			leftIcon.setBackgroundDrawable(img);
		}		
	}

	public void setCenterImg(Drawable img, boolean fromNet) {
		if(mCenterImg != null){
			mCenterImg.setForegroundDrawable(img, fromNet);
		}
	}

	public void setTitleTxt(String title) {
		if(titleView != null){
			titleView.setText(title);
		}		
	}

	public void setDateTxt(String dateTime) {
		if(dateView != null){
			dateView.setText(dateTime);
		}
	}

	public void setReplyCntTxt(String replyCnt) {
		if(replyCntView != null){
			replyCntView.setText(replyCnt);
		}
	}

	public void setContentTxt(String replyCnt) {
		if(contentTxt != null){
			contentTxt.setText(replyCnt);
		}
	}

	/**
	 * Adds, in order, the title row, the center image and the description, all as children of the
	 * vertical root.
	 */
	private void initView() {
		
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundDrawable(this.mActivity.getThemeDrawable(R.drawable.bg_list_item));
		// This 12dp inset must stay equal to the one in adjustImageSize, or the image width will
		// not match the padded content width.
		int hPadding = (int)mActivity.dip2px(12);
		mRootView.setPadding(hPadding, 0, hPadding, 0);
		
		View titleLayout = createTitleLayout();
		if(titleLayout != null){
			LinearLayout.LayoutParams titleLayoutLP = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mRootView.addView(titleLayout,titleLayoutLP);
		}
		
		mCenterImg = new ImageFrame(getActivity());
		// The image is sized before it is added, so it already has LinearLayout parameters when
		// the root adopts it.
		adjustImageSize();
		mRootView.addView(mCenterImg);
		contentTxt = new TextView(getActivity());
		this.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_3));
		this.contentTxt.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
		// The description is limited to two lines, ending in an ellipsis, with 1dp of extra
		// spacing between lines.
		this.contentTxt.setMaxLines(2);
		this.contentTxt.setEllipsize(TextUtils.TruncateAt.END);
		this.contentTxt.setLineSpacing(mActivity.dip2px(1), 1.0f);
		LinearLayout.LayoutParams contentTxtParams = 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentTxtParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.excellent_desc_margin_top);
		contentTxtParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.excellent_desc_margin_bottom);
		mRootView.addView(contentTxt, contentTxtParams);		
	}	

	private View createTitleLayout(){
		RelativeLayout titleRootLayout = new RelativeLayout(getActivity());		
		titleRootLayout.setPadding(0,mActivity.dip2px(10),0,mActivity.dip2px(7));
		this.leftIcon = new ImageView(getActivity());
		// The small fixed ids 1, 2, 3 and 5 exist only so RelativeLayout rules can refer to
		// siblings. They must stay unique within this title row.
		leftIcon.setId(1);
		leftIcon.setBackgroundResource(R.drawable.ic_select);
		int icon_size = getActivity().getThemeDimensionPixel(R.dimen.excellent_recommend_icon_width); 
		RelativeLayout.LayoutParams leftIconParams = 
			new RelativeLayout.LayoutParams(icon_size,icon_size);
		leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftIconParams.topMargin = mActivity.dip2px(4);
		// Disabling the icon keeps it in its enabled-false drawable state even when the row is
		// pressed.
		leftIcon.setEnabled(false);
		titleRootLayout.addView(leftIcon, leftIconParams);
		
		this.titleView = new TextView(getActivity());
		titleView.setId(2);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_6)); 		
		titleView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		RelativeLayout.LayoutParams titleViewParams = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title fills the width to the right of the icon, 7dp away, and an overlong title is
		// cut with an ellipsis on one line.
		titleViewParams.addRule(RelativeLayout.RIGHT_OF, leftIcon.getId());
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleViewParams.leftMargin = mActivity.dip2px(7);
		titleRootLayout.addView(titleView, titleViewParams);
		
		this.dateView = new TextView(getActivity());
		dateView.setId(3);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_3)); 
		dateView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
		RelativeLayout.LayoutParams dateViewParams = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The date sits under the title, left-aligned with it, 1dp lower.
		dateViewParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
		dateViewParams.addRule(RelativeLayout.BELOW, titleView.getId());
		dateViewParams.topMargin = mActivity.dip2px(1);
		titleRootLayout.addView(dateView, dateViewParams);
		
		this.replyCntView = new TextView(getActivity());
		replyCntView.setId(5);
		replyCntView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_3)); 		
		replyCntView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
		Drawable leftDrawable = getActivity().getThemeDrawable(R.drawable.ic_comment_normal);
		int icon = mActivity.dip2px(15);
		// setCompoundDrawables uses the drawable's own bounds, so without this 15dp square the
		// comment icon would have empty bounds.
		leftDrawable.setBounds(0, 0, icon, icon);
		replyCntView.setCompoundDrawables(leftDrawable, null, null, null);
		replyCntView.setCompoundDrawablePadding(mActivity.dip2px(4));
		RelativeLayout.LayoutParams replyCntViewParams = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The reply count is pinned to the right edge, top-aligned with the date plus 2dp, so it
		// shares the date's line.
		replyCntViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		replyCntViewParams.addRule(RelativeLayout.ALIGN_TOP, dateView.getId());
		replyCntViewParams.topMargin = mActivity.dip2px(2);
		titleRootLayout.addView(replyCntView, replyCntViewParams);
		return titleRootLayout;
	}
	
	/**
	 * The width is the screen width minus both 12dp paddings, and the height is that width times
	 * RATIO, truncated. For example, a 1080px screen with 12dp at 36px gives 1008px wide and
	 * (int)(1008 × 0.33783785) = 340px high.
	 */
	private void adjustImageSize(){
		if(mCenterImg == null){
			return;
		} 
		int hPadding = (int)mActivity.dip2px(12);
		int screenW = getActivity().getScreenWidth() - 2 * hPadding;
		int imgH = (int)(screenW * RATIO);
		ViewGroup.LayoutParams lp = mCenterImg.getLayoutParams();
		// New parameters are made only when none exist or the height differs. The width alone is
		// not compared.
		if(lp == null || (lp != null && lp.height != imgH)){
			LinearLayout.LayoutParams lpUpdate = 
				new LinearLayout.LayoutParams(screenW,imgH);
			mCenterImg.setLayoutParams(lpUpdate);				
		}
	}	
	
	/**
	 * Does nothing without data. It re-applies the image size from the current screen width before
	 * filling the four texts.
	 */
	public void setupHolder() {
		ExcellentSelectInfo data = getData();
		if(data == null){
			return;
		}		

		adjustImageSize();
		setTitleTxt(data.getTitle());
		setDateTxt(data.getDate());
		setReplyCntTxt(data.getReplyNum());
		setContentTxt(data.getContentDes());
	}
	
	@Override
	public void loadImages() {
		// Each pending request is cancelled before the placeholder or blank image is shown, so an
		// older result for the same key is not drawn after the reset.
		mLoader.cancel(getTitleIconKey(), this);
		this.setLeftTopIcon(getActivity().getThemeDrawable(R.drawable.ic_select));
		mLoader.load(getTitleIconKey(), this);		

		mLoader.cancel(getCenterImgKey(), this);
		setCenterImg(null,false);
		// The flag is cleared before loading, so only a cache hit during this load can mark the
		// result as from memory.
		mLoadImgCache = false;
		mLoader.load(getCenterImgKey(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getTitleIconKey(), this);
		mLoadImgCache = false;
		mLoader.cancel(getCenterImgKey(), this);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// Only a hit on the center image key sets mLoadImgCache; icon hits and misses leave it
		// unchanged.
		Drawable image = ImageMemCache.getImage(key);
		if(image != null && getCenterImgKey() != null && getCenterImgKey().equals(key)){
			mLoadImgCache = true;
		}
		return image;
	}

	@Override
	public Drawable loadInBackground(Object uri) {
		if(uri == null){
			return null;
		}
		// The local file name is the decimal hash of the URL. The local copy is tried first, and a
		// download under the same name is used only when it is absent. The key must be a String
		// for the download cast.
		String name = String.valueOf(uri.hashCode());
		Drawable res = AsyncImageLoader.loadLocalImage(getActivity(), name, false);
		if(res != null){
			return res;
		}else{
			return AsyncImageLoader.downloadImage(getActivity(), name, (String)uri, false);
		}
	}

	@Override
	public boolean onLoadStart(Object uri) {
		if(uri == null){
			return false;
		}
		// Returns true only for this holder's two keys, and then only when the icon-display
		// setting is on.
		if(uri.equals(getTitleIconKey()) || uri.equals(getCenterImgKey())){
			return shouldDisplayImage();
		}else{
			return false;
		}
	}

	private boolean shouldDisplayImage(){
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}
	
	@Override
	protected boolean isImageInMem() {
		// Only the center image is checked; the title icon is not considered.
		boolean b = ImageMemCache.getImage(getCenterImgKey()) != null;
		return b;
	}
	
	@Override
	public void onLoadComplete(Object uri, Drawable img) {
		// Every result is stored in and kept by the memory cache before being routed. The center
		// image key is checked first, then the title icon key.
		ImageMemCache.putImage(uri, img);
		ImageMemCache.keepImage(img);
		if(getCenterImgKey() != null && getCenterImgKey().equals(uri)){
			// fromNet is true unless getCachedImage found the image in memory, and only such loads
			// call analysisDisplay, and only while the holder is displayed.
			setCenterImg(img, !mLoadImgCache);
			if(!mLoadImgCache && isDisplayed()){
				analysisDisplay();
			}
			mLoadImgCache = false;
		} else if (getTitleIconKey() != null && getTitleIconKey().equals(uri)){
			setLeftTopIcon(img);
		}
	}
}
