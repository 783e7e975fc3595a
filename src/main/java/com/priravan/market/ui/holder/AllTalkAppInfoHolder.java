/*
 * Builds and updates one list row for an app. The row has a 53dp icon with an animated GIF view
 * stacked on it, a title and info texts in the middle, optional download progress bars, and an
 * operation button with its own progress overlay on the right. The constructor assembles the views
 * in initView. setData resets the button's progress and calls refreshState, which combines the
 * DownloadManager state with the version AppManager reports as installed, picks a row state
 * number, and hands it through setState to onState, which sets the button text, style and progress
 * views. Most view setters wrap their change in blockLayoutRequest and unblockLayoutRequest, so
 * the root view skips relayout once it has been laid out. A click on the operation area is
 * forwarded to the registered OnOperationClickListener.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;

public class AllTalkAppInfoHolder extends BaseHolder<AppInfo> implements View.OnClickListener{

	
	protected TextView mTxtTitle;
	protected TextView mTxtCenterInfo;
	protected TextView mTxtCenterInfoWithoutImg;
	protected TextView mTxtCenterRightInfo;
	protected TextView mTxtCenterRightInfoWithoutImg;
	protected TextView mTxtCenterProgressLeftInfo;
	protected TextView mTxtCenterProgressRightInfo;
	protected TextView mTxtBottomInfo;
	protected RatingBar mRat;
	protected MarketProgressBar mPrg;
	
	/**
	 * Row state last applied by setState. onState sets it to -1 when it receives a number it does
	 * not handle. getState reads it.
	 */
	protected int mState;


	private RelativeLayout opView;
	
	private View mRootView;
	
	/**
	 * Read by the root layout's requestLayout override. While this is true and the root has
	 * already been laid out, layout requests from child changes are dropped.
	 */
	private boolean mBlockLayout = false;

	private TextView mTxtOp;
	
	
	
	/**
	 * Receives clicks on the operation area through onClick. It may be null, and then clicks are
	 * ignored.
	 */
	protected OnOperationClickListener mOnOperationClickListener;
	
	private IconView mImgIcon;
	
	private GifImageView mGifIcon;
	
	private View mCenter_container;
	
	private View center_container_without_img;
	
	private View center_container_with_img;

	/**
	 * 标志是否在初始化进度中
	 */
	private boolean mIsInitProgress;
	
	/**
	 * Three slots for identifier images, filled by createImgIdentifies. checkAndSetIdentImg keeps
	 * the shown images ordered by their flag bit.
	 */
	private View[] mImgIdentifies;
	
	
	private AppManager mAppMgr;
	private DownloadManager mDownloadMgr;
	private ImageListAdapter mAdapter;
	
	protected RelativeLayout mProgressLay;
	protected MarketProgressBar mDownloadProgress; 
	protected MarketMultipleThemeProgressBar mDownloadedSize;
	/**
	 * Icon URL object that setIcon last faded in. It is compared by reference, so a fade runs once
	 * for each distinct URL object.
	 */
	private Object mFadeIconKey;
	/**
	 * Bit mask made from flags 1, 2 and 4, one bit for each identifier image that has a drawable.
	 * hideIdentifieImage and clearIdentifieImage reset it to 0.
	 */
	private int mIdentifiesSetedFlg = 0;
	private View content_bottom;
	protected RelativeLayout mCenterProgress;

	/**
	 * State number from the last onState call that handled its state, or -1 before the first one.
	 * It is not the same as the boolean locals named lastState, which mean "the state changed".
	 * Case 1 reads it to avoid animating the button progress right after state 8.
	 */
	private int lastState = -1;
	
	
	/**
	 * initView runs before mAppMgr and mDownloadMgr are assigned, so nothing called during view
	 * construction may use the two managers. The adapter, when given, is told that its rows hold
	 * GIF views.
	 */
	public AllTalkAppInfoHolder(MarketBaseActivity activity, AppInfo appInfo, ImageListAdapter adapter) {
		super(activity, appInfo);
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.setHasGifView(true);
		}
		initView();
		mAppMgr = AppManager.getInstance(activity);
		mDownloadMgr = DownloadManager.getInstance(activity);
	}

	
	public View getRootView() {
		return mRootView;
	}

	
	public int getState() {
		return mState;
	}

	public void setOnOperationClickListener(OnOperationClickListener listener) {
		mOnOperationClickListener = listener;
	}

	
	/**
	 * The flag is a plain boolean, not a counter. When a blocked setter calls another blocked
	 * setter, the inner unblock ends the block for the rest of the outer call, as happens in
	 * setOperationText.
	 */
	public void blockLayoutRequest() {
		mBlockLayout = true;
	}
	
	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}
	
	/**
	 * The root overrides requestLayout so it passes every request until its first onLayout. After
	 * that it passes a request only while mBlockLayout is false.
	 */
	private void initView() {
		RelativeLayout lay = new RelativeLayout(getActivity()) {

			private boolean mLayouted;
			
			public void requestLayout() {
				if (!mLayouted || !mBlockLayout) {
					super.requestLayout();
				}
			}
			
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}
			
		};
		
		// After their first layout the icon and GIF views drop every requestLayout, whatever the
		// block flag says. Changing their content never relayouts them, and they depend on the
		// fixed square size set below.
		mImgIcon = new IconView(getActivity()) {
			private boolean mLayouted = false;
			public void requestLayout() {
				if (!mLayouted) {
					super.requestLayout();
				}
			}

			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				mLayouted = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		mImgIcon.setId(R.id.list_icon);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);
		// The 53dp size is converted to pixels once and reused for the icon, the GIF view, the
		// operation area height and the content height, so all four line up.
		int width = getActivity().dip2px(53);
    	int height = width;
		
		// The icon and the GIF view get identical rules, so they cover the same top-left square.
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(width, height);
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay.addView(mImgIcon, iconLp);
		
		mGifIcon = new GifImageView(getActivity()) {
			private boolean mLayouted = false;
			public void requestLayout() {
				if (!mLayouted) {
					super.requestLayout();
				}
			}

			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				mLayouted = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		mGifIcon.setId(R.id.list_gif_icon);
		mGifIcon.setGifViewParams(width, height);
		
		RelativeLayout.LayoutParams gifLp = new RelativeLayout.LayoutParams(width, height);
		gifLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gifLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay.addView(mGifIcon, gifLp);
		
		// Ignores a press when the parent row is already pressed, so pressing the whole row does
		// not also highlight the button. Releases, where pressed is false, always pass through.
		opView = new RelativeLayout(getThemeContext()) {
			public void setPressed(boolean pressed) {
					
					if (pressed && (getParent() instanceof View)
							&& ((View) getParent()).isPressed()) {
						return;
					}
					super.setPressed(pressed);
				

			}
		};
		opView.setGravity(Gravity.CENTER);
		opView.setId(R.id.grp_op);
	
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_yellow));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,	getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
		// The button text follows opView's pressed and enabled state, so its state-list background
		// and colors react to the surrounding click area.
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
		RelativeLayout.LayoutParams txtOpLp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
				getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
		txtOpLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		opView.addView(mTxtOp, txtOpLp);

		// The overlay bar occupies the same centered rectangle as mTxtOp. The two are shown
		// alternately: setOperationProgress hides the text, and setOperationText hides the bar.
		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_progress_text_size));
		mPrg
				.setProgressTextColor(getActivity().getThemeColor(
						R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		// The bar starts INVISIBLE with zero progress. mPrg is already assigned here, so the null
		// check inside passes.
		setOperationProgressVisible(false);
		RelativeLayout.LayoutParams prgLp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
				getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
		prgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		opView.addView(mPrg, prgLp);

		opView.setOnClickListener(this);

		// The click area is a dimen wide and as tall as the icon, pinned to the right with a 5dp
		// gap before the content.
		RelativeLayout.LayoutParams opLp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width),
				height);
		opLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		opLp.leftMargin = getActivity().dip2px(5);
		lay.addView(opView, opLp);
		
		View contentView = inflate(R.layout.all_talk_app_item_content);
		mCenter_container = contentView.findViewById(R.id.center_container);
		center_container_without_img = contentView.findViewById(R.id.center_container_without_img);
		center_container_with_img = contentView.findViewById(R.id.center_container_with_img);
		mTxtTitle = (TextView) contentView.findViewById(R.id.txt_title);
		mTxtTitle.setTypeface(Typeface.DEFAULT);
		mTxtBottomInfo = (TextView) contentView.findViewById(R.id.txt_bottom);
		mRat = (RatingBar) contentView.findViewById(R.id.rat_rating);
		// INVISIBLE rather than GONE, so the rating keeps its space in the inflated layout.
		setRatingVisible(false);

		// At this point mTxtCenterProgressLeftInfo has not been assigned, so this block does
		// nothing.
		if (mTxtCenterProgressLeftInfo != null) {
			mTxtCenterProgressLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
		}

		mTxtCenterProgressRightInfo = (TextView) contentView.findViewById(R.id.center_progress_right_info);
		if (mTxtCenterProgressRightInfo != null) {
			mTxtCenterProgressRightInfo
					.setEllipsize(TextUtils.TruncateAt.END);
		}
		mTxtCenterInfo = (TextView) contentView.findViewById(R.id.txt_center_info);
		mTxtCenterInfo.setVisibility(View.GONE);
		mTxtCenterInfoWithoutImg = (TextView) contentView.findViewById(R.id.txt_center_info_without_img);
		mTxtCenterInfoWithoutImg.setVisibility(View.GONE);
		
		createImgIdentifies(contentView);
		
		mTxtCenterRightInfo = (TextView) contentView.findViewById(R.id.txt_center_right_info);
		mTxtCenterRightInfoWithoutImg = (TextView) contentView.findViewById(R.id.txt_center_right_info_without_img);
		// When a subclass returns false, mCenterProgress, mDownloadedSize, mProgressLay and
		// mDownloadProgress stay null. Every setter that touches them checks for null first.
		if (showProgress()) {
			mCenterProgress = (RelativeLayout) contentView.findViewById(R.id.center_progress);
			mDownloadedSize = new MarketMultipleThemeProgressBar(getActivity());
			resetDownloadedSizeProgress();
			mDownloadedSize.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
			mDownloadedSize.setProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			mDownloadedSize.setDuplicateParentStateEnabled(true);
			RelativeLayout.LayoutParams dlSizelp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dlSizelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout progressLay = (RelativeLayout) contentView.findViewById(R.id.lay_multiple_progress);
			progressLay.setVisibility(View.VISIBLE);
			progressLay.addView(mDownloadedSize, dlSizelp);
			
			mProgressLay = (RelativeLayout) contentView.findViewById(R.id.lay_progress);
			// A thin bar with no text: gray for the initial part, blue for the current progress,
			// and height from getDownloadProgressHeight.
			mDownloadProgress = new MarketProgressBar(getActivity());
			mDownloadProgress.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
			mDownloadProgress.setInitialProgress(0);
			mDownloadProgress.setProgressResource(R.drawable.bg_progress_blue);
			mDownloadProgress.setProgressTextVisible(false);
			mDownloadProgress.setInitialProgressResource(R.drawable.bg_progress_gray);
			mDownloadProgress.setProgressTextColor(getActivity().getThemeColor(R.color.txt_op_downloading));
			RelativeLayout.LayoutParams prgsd = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDownloadProgressHeight());
			mProgressLay.addView(mDownloadProgress, prgsd);
		}
		
		// The content sits between the icon and the operation area by id. This is why list_icon
		// and grp_op get their ids before this point.
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		contentLp.addRule(RelativeLayout.LEFT_OF, R.id.grp_op);
		contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
		lay.addView(contentView, contentLp);
		mRootView = lay;
	}

	
	/**
	 * INVISIBLE keeps the bar's space, so toggling it does not move the button text that shares
	 * the same spot.
	 */
	private void setOperationProgressVisible(boolean visible) {
		if (mPrg != null) {
			blockLayoutRequest();
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	
	
	
	public void resetProgress() {
		if (mPrg != null) {
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}
	}
	
	
	/**
	 * Any progress of 0 or more sets the initial part and shows the bar, 0 included. A negative
	 * value only disables the initial part and leaves visibility alone.
	 */
	public void setOperationInitialProgress(float progress) {
		if(mPrg != null){
			if(progress >= 0){
				blockLayoutRequest();
				mPrg.setInitialProgress(progress);
				mPrg.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			}else{
				mPrg.setInitialProgressEnabled(false);
			}
		}
	}
	
	
	/**
	 * Only positive progress updates and shows the bar. With 0 the bar keeps its previous value
	 * and visibility. The button text is hidden in every case, even when mPrg is null.
	 */
	public void setOperationProgress(int progress, boolean smoothly) {
		if (mPrg != null) {
			blockLayoutRequest();
			if(progress > 0){
				mPrg.setProgress(progress, smoothly);
				mPrg.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
		}
		setOperationTextVisible(false);
	}
	
	
	public void setTitle(CharSequence title) {
		if (mTxtTitle != null) {
			blockLayoutRequest();
			mTxtTitle.setText(title);
			unblockLayoutRequest();
		}
	}
	
	
	/**
	 * Uses GONE, so the images give up their space, whereas clearIdentifieImage uses INVISIBLE and
	 * keeps it. Both reset the flag mask.
	 */
	public void hideIdentifieImage(){
		blockLayoutRequest();
		if(mImgIdentifies != null){
			for (View img : mImgIdentifies) {
				img.setVisibility(View.GONE);
			}	
		}
		unblockLayoutRequest();
		mIdentifiesSetedFlg = 0;
	}

	
	public void clearIdentifieImage(){
		if(mImgIdentifies == null){
			return;
		}
		blockLayoutRequest();
		for (View img : mImgIdentifies) {
			img.setVisibility(View.INVISIBLE);
		}
		unblockLayoutRequest();
		mIdentifiesSetedFlg = 0;
	}
	
	
	/**
	 * Shows slot rank with drawable d. The flag bit is added only when d is not null. During
	 * shifting, callers pass the new image's flag for moved drawables too, which sets only a bit
	 * that is already being added.
	 */
	private void setIdentifieImage(Drawable d, int rank, int flg){
		if(mImgIdentifies == null){
			return;
		}
		mImgIdentifies[rank].setVisibility(View.VISIBLE);
		mImgIdentifies[rank].setBackgroundDrawable(d);
		if(d != null){
			mIdentifiesSetedFlg |= flg;
		}
		
	}
	
	// flg is one of the bits 1, 2, 4; already shown images are shifted so the slots stay in flag order
	private void checkAndSetIdentImg(Drawable d, int flg){
		// An image whose bit is already in the mask is not added a second time.
		if ((mIdentifiesSetedFlg & flg) == flg) {
			return;
		}
		Drawable tmp;
		// With no image shown, the new one always takes slot 0, whatever its flag.
		if(mIdentifiesSetedFlg == 0){
			setIdentifieImage(d, 0, flg);
		}else{
			// Example: with mask 6, slot 0 holds bit 2's image and slot 1 holds bit 4's. Adding
			// flag 1 moves them to slots 1 and 2, puts the new drawable in slot 0, and leaves the
			// mask at 7. A flag other than 1, 2 or 4 falls through the switch with no change.
			switch(flg){
			case 1:
				if(mIdentifiesSetedFlg == 6){
					tmp = mImgIdentifies[0].getBackground();
					setIdentifieImage(d, 0, flg);
					Drawable tmp1 = mImgIdentifies[1].getBackground();
					setIdentifieImage(tmp, 1, flg);
					setIdentifieImage(tmp1, 2, flg);
				}else{
					tmp = mImgIdentifies[0].getBackground();
					setIdentifieImage(d, 0, flg);
					setIdentifieImage(tmp, 1, flg);
				}
				break;
			case 2:
				// Mask 5 means slot 0 holds bit 1 and slot 1 holds bit 4. Bit 2 takes slot 1 and
				// pushes bit 4's image to slot 2.
				if(mIdentifiesSetedFlg == 5){
					tmp = mImgIdentifies[1].getBackground();
					setIdentifieImage(d, 1, flg);
					setIdentifieImage(tmp, 2, flg);
				}else if((mIdentifiesSetedFlg & 1) == 1){
					setIdentifieImage(d, 1, flg);
				}else if((mIdentifiesSetedFlg & 4) == 4){
					tmp = mImgIdentifies[0].getBackground();
					setIdentifieImage(d, 0, flg);
					setIdentifieImage(tmp, 1, flg);
				}
				break;
			case 4:
				// Mask 3 fills slots 0 and 1, so bit 4 goes to slot 2. Otherwise exactly one image
				// is shown, and bit 4 goes after it in slot 1.
				if (mIdentifiesSetedFlg == 3) {
					setIdentifieImage(d, 2, flg);
				}else{
					setIdentifieImage(d, 1, flg);
				}
				break;
			}
		}
		
	}

	
	/**
	 * setCompoundDrawables draws the icon using the bounds already set on it. A caller must set
	 * bounds on icon before passing it. The 4dp padding is applied only when there is an icon.
	 */
	public void setTxtBottomInfo(CharSequence info, Drawable icon) {
		if (mTxtBottomInfo != null) {
			blockLayoutRequest();
			mTxtBottomInfo.setText(info);
			if (icon == null) {
				mTxtBottomInfo.setCompoundDrawablePadding(0);
			} else {
				mTxtBottomInfo.setCompoundDrawablePadding(getActivity().dip2px(4));
			}
			mTxtBottomInfo.setCompoundDrawables(icon, null, null, null);
			unblockLayoutRequest();
		}
	}
	
	
	public void setBottomInfoColor(int color) {
		if (mTxtBottomInfo != null) {
			mTxtBottomInfo.setTextColor(color);
		}
	}

	
	/**
	 * Shows exactly one of the two center containers. INVISIBLE keeps the hidden one's space, so
	 * the row height does not change.
	 */
	public void setCenterWithImgContainerVisible(boolean visible) {
		if (mCenter_container != null && center_container_without_img != null) {
			blockLayoutRequest();
			if (visible) {
				center_container_with_img.setVisibility(View.VISIBLE);
				center_container_without_img.setVisibility(View.INVISIBLE);
			}else {
				center_container_with_img.setVisibility(View.INVISIBLE);
				center_container_without_img.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
		}
	}

	/**
	 * info must not be null, because toString is called on it. The color is chosen from the
	 * untrimmed text. A trailing space after MODE_1_MARK therefore gives the normal content color,
	 * and only then is the text trimmed and written to both right-info views.
	 */
	public void setCenterInfo(CharSequence info) {
		if(mTxtCenterRightInfo != null){
			blockLayoutRequest();
			if(info.toString().endsWith(RichTxtView.MODE_1_MARK)){
				mTxtCenterRightInfo.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
				if (mTxtCenterRightInfoWithoutImg != null) {
					mTxtCenterRightInfoWithoutImg.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
				}
			}else{
				mTxtCenterRightInfo.setTextColor(getActivity().getThemeColor(R.color.item_content));
				if (mTxtCenterRightInfoWithoutImg != null) {
					mTxtCenterRightInfoWithoutImg.setTextColor(getActivity().getThemeColor(R.color.item_content));
				}
			}
			mTxtCenterRightInfo.setText(info.toString().trim());
			if (mTxtCenterRightInfoWithoutImg != null) {
				mTxtCenterRightInfoWithoutImg.setText(info.toString().trim());
			}
			unblockLayoutRequest();
		}
	}

	/**
	 * With fade set, getData must not be null. If the current icon URL is the same object as
	 * mFadeIconKey, the call returns without touching the icon at all. Otherwise the URL is
	 * remembered and the icon is set with fading. With fade unset, the icon is always set and the
	 * key is left unchanged.
	 */
	public void setIcon(Drawable drawable, boolean fade) {
		if (mImgIcon != null) {
			if (fade) {
				AppInfo appInfo = getData();
				fade = mFadeIconKey != appInfo.getIconUrl();
				if (!fade) {
					return;
				}
				mFadeIconKey = appInfo.getIconUrl();
			}
			blockLayoutRequest();
			setGifIcon(mImgIcon, mGifIcon, drawable, fade, getIconGifUrl(), mAdapter, true);
			unblockLayoutRequest();
		}
	}

	/**
	 * Returns an empty string when the holder has no data yet.
	 */
	private String getIconGifUrl() {
		return getData() != null ? getData().getIconGifUrl() : "";
	}

	protected int getDownloadProgressHeight() {
		return mActivity.getDimensionPixel(R.dimen.download_progress_height);
	}
	
	public void setRatingVisible(boolean visible) {
		if (mRat != null) {
			blockLayoutRequest();
			mRat.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}
	
	/**
	 * Protected, so subclasses can fill the three slots from their own layout. It runs inside
	 * initView, during the constructor.
	 */
	protected void createImgIdentifies(View contentView){
		mImgIdentifies = new View[3];
		mImgIdentifies[0] = contentView.findViewById(R.id.item_middle_img);
		mImgIdentifies[1] = contentView.findViewById(R.id.item_middle_img);
		mImgIdentifies[2] = contentView.findViewById(R.id.item_middle_img);
	}
	
	
	public void resetDownloadedSizeProgress() {
		if (mDownloadedSize != null) {
			mDownloadedSize.setInitialProgress(0);
			mDownloadedSize.setProgress(0, false);
		}
	}

	
	/**
	 * Resetting the button bar first keeps a reused holder from showing the previous app's
	 * progress. mIsInitProgress stays true only during refreshState, so onState sets the progress
	 * bars directly instead of animating them on first bind.
	 */
	public void setData(AppInfo appInfo) {
		super.setData(appInfo);
		mIsInitProgress = true;
		resetProgress();
		refreshState();
		mIsInitProgress = false;
	}
	
	
	public void setState(int state) {
		setState(state, -1);
	}

	
	public void setState(int state, float progress) {
		setState(state, progress, false);
	}
	
	
	protected void setState(int state, boolean smoothlyForProgress) {
		setState(state, -1, smoothlyForProgress);
	}
	
	
	/**
	 * mState changes only when the new state differs. onState is still called every time, so
	 * repeated calls with the same state keep pushing fresh progress values, with the local flag
	 * set to false.
	 */
	protected void setState(int state, float deltaProgress, boolean smoothlyForProgress) {
		boolean lastState;
		if (lastState = (mState != state)) {
			mState = state;
		}
		onState(state, lastState, deltaProgress);
	}
	
	
	public void refreshState() {
		refreshState(null);
	}
	
	
	/**
	 * A caller may pass a known download state to skip the DownloadManager query. With no data,
	 * nothing happens. When the download state is not one of the values handled below, no state is
	 * set and the row keeps its previous look.
	 */
	public void refreshState(Integer dlState) {
		AppInfo appInfo = getData();
		if(appInfo == null){
			return;
		}
		final long id = appInfo.getAid();
		String packageName = appInfo.getPackageName();
		int version = appInfo.getAppVersionCode();
		if (dlState == null) {
			dlState = mDownloadMgr.getDownloadState(id);
		} 
		Integer installedVer = mAppMgr.getInstalledVersion(packageName);
		boolean installed = installedVer != null ? true : false;
		
		
		// With no download record, the row state is chosen from the install status. Installed with
		// a lower version gives 5. Installed and current gives 4. A historical version, or an app
		// that is not installed, gives 0.
		if (dlState == null) {
			if(installed){
				// installedVer is unboxed only here, inside the installed branch, where it is
				// known to be non-null.
				if (installedVer < version) {
					if (appInfo.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(5, true);
					}
				} else {
					if (appInfo.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(4, true);
					}
				}
			}else{
				//uninstalled
				setState(0, true);
			}
			
			
		} else {
			
			if (dlState == 1) {
				setState(1, 
						mDownloadMgr.getDownloadProgress(id), true);
			} else if(dlState == 3){
				setState(6, 
						mDownloadMgr.getDownloadProgress(id), true);
			}else if(dlState == 2){
				setState(7, 
						mDownloadMgr.getDownloadProgress(id), true);
			}else if(dlState == 5){
				// A finished download shows as 3 while DownloadManager reports the app as
				// installing, and as 2 otherwise.
				if(mDownloadMgr.isInstalling(id)){
					setState(3, true);
				}else{
					setState(2, true);
				}
				
			}else if(dlState == 4 
					|| dlState == 10){
				// Download states 4 and 10 map to 8, except when an up-to-date, non-historical
				// version is installed. That case maps to 4, the same state as an installed app
				// with no download.
				if (installed){
					//dowload error state
					if (installedVer < version) {
						setState(8,
								mDownloadMgr.getDownloadProgress(id), true);
					}else{
						setState(appInfo.isHistoricalVersion() ? 8 : 4,
								mDownloadMgr.getDownloadProgress(id), true);
					}
				} else {
					//download error
					setState(8,
							mDownloadMgr.getDownloadProgress(id), true);
				}
			} else if (dlState == 6) {
				// Download state 6 gives 4 when the app is installed and 2 when it is not.
				if (installed) {
					setState(4, true);
				} else {
					setState(2, true);
				}
			}else if(dlState == 8){
				setState(9,
						mDownloadMgr.getDownloadProgress(id), true);
			}else if (dlState == 9){
				setState(10,
						mDownloadMgr.getDownloadProgress(id), true);
			}
		}
		
	}
	
	
	public void setCenter_containerVisible(boolean visible) {
		if (mCenter_container != null) {
			blockLayoutRequest();
			mCenter_container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	public void setCenter_bottomVisible(boolean visible){
		if (content_bottom != null) {
			content_bottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	
	/**
	 * The left progress info is hidden in both cases. Only the right info and the downloaded-size
	 * bar follow the visible flag.
	 */
	public void setProgressLayVisible(boolean visible) {
		if (mCenterProgress != null) {
			blockLayoutRequest();
			mCenterProgress.setVisibility(visible
					? View.VISIBLE : View.INVISIBLE);
			if (mTxtCenterProgressRightInfo != null) {
				mTxtCenterProgressRightInfo.setVisibility(visible
						? View.VISIBLE : View.INVISIBLE);
			}
			
			if (mTxtCenterProgressLeftInfo != null) {
				mTxtCenterProgressLeftInfo.setVisibility(View.INVISIBLE);
			}
			if (mDownloadedSize != null) {
				mDownloadedSize.setVisibility(visible
						? View.VISIBLE : View.INVISIBLE);
			}
			
			unblockLayoutRequest();
		}
	}
	
	
	/**
	 * Empty or null text leaves mTxtOp unchanged. The overlay progress bar is still hidden, so a
	 * call with empty text can leave neither the text nor the bar showing.
	 */
	public void setOperationText(CharSequence op) {
		if (mTxtOp != null && !TextUtils.isEmpty(op)) {
			blockLayoutRequest();
			mTxtOp.setText(op);
			setOperationTextVisible(true);
			unblockLayoutRequest();
		}
		setOperationProgressVisible(false);
	}
	
	
	private void setOperationTextVisible(boolean visible) {
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}
	
	
	public void setOperationTextBackground(Drawable background) {
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setBackgroundDrawable(background);
			unblockLayoutRequest();
		}
	}
	
	
	public void setMaxDownloadedProgress(long maxDowoloaded) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.setMax(maxDowoloaded);
			unblockLayoutRequest();
		}
	}
	

	
	public void setProgressTextColor(int txtColor) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.setProgressTextColor(txtColor);
			unblockLayoutRequest();
		}
	}
	
	
	public void setDowloadedInitialProgress(float progress) {
		if(mDownloadProgress != null){
			blockLayoutRequest();
			if(progress > 0){
				mDownloadProgress.setInitialProgressEnabled(true);
				mDownloadProgress.setInitialProgress(progress);
				mDownloadProgress.setVisibility(View.VISIBLE);
			}else{
				mDownloadProgress.setInitialProgressEnabled(false);
			}
			unblockLayoutRequest();
		}
	}
	
	
	public void setDownloadedInitialProgress(float progress){
		if(mDownloadedSize != null){
			if(progress >= 0){
				blockLayoutRequest();
				mDownloadedSize.setInitialProgress(progress);
				mDownloadedSize.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			}else{
				mDownloadedSize.setInitialProgressEnabled(false);
			}
		}
	}
	
	
	public void setDownloadProgressErrorInfo(String cs){
		if(mDownloadedSize != null){
			blockLayoutRequest();
			mDownloadedSize.setCenterText(cs);
			unblockLayoutRequest();
		}
	}

	
	/**
	 * A value below the current progress turns smoothing off, so the bar jumps back instead of
	 * animating. Example: current 0.6, new 0.2 gives an immediate jump.
	 */
	public void setDownloadedSizeProgress(float progress, boolean smoothly) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			if (progress < mDownloadedSize.getProgress()) {
				smoothly = false;
			}
			mDownloadedSize.setProgress(progress, smoothly);
			unblockLayoutRequest();
		}
	}
	
	
	/**
	 * 2 and 1 choose their own theme background and text colors. Every other value, including the
	 * -1 passed in state 10, uses the default style. Only the background and text color change.
	 */
	public void setProStatus(int status){
		Drawable bg;
		ColorStateList textColor;
		switch(status){
		case 2:
			bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
			textColor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
			break;
		case 1:
			bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
			textColor = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
			break;
		case 0:
		default:
			bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
			textColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
			break;
		}
		if(mTxtOp != null){
			mTxtOp.setBackgroundDrawable(bg);
			mTxtOp.setTextColor(textColor);
		}
	}

	public void setRightProgressIndicator(CharSequence info) {
		if (mTxtCenterProgressRightInfo != null) {
			blockLayoutRequest();
			mTxtCenterProgressRightInfo.setText(info);
			unblockLayoutRequest();
		}
	}

	public void setRightProgressColor(int color){
		if (mTxtCenterProgressRightInfo != null) {
			blockLayoutRequest();
			mTxtCenterProgressRightInfo.setTextColor(color);
			unblockLayoutRequest();
		}
	}

	
	/**
	 * Like setDownloadedSizeProgress, a value below the current one is applied without animation.
	 * The button text is hidden even when the bar is null.
	 */
	public void setProgress(int progress, boolean smoothly) {
		if (mDownloadProgress != null) {
			blockLayoutRequest();
			if(progress < mDownloadProgress.getProgress()){
				smoothly = false;
			}
			mDownloadProgress.setProgress(progress, smoothly);
			unblockLayoutRequest();
		}
		setOperationTextVisible(false);
	}

	
	public void nonSmoothForDownloadedPause(){
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.nonStopToProgress();
			unblockLayoutRequest();
		}
	}
	
	
	public void nonSmoothForProgressBarPause(){
		if (mDownloadProgress != null) {
			blockLayoutRequest();
			mDownloadProgress.nonStopToProgress();
			unblockLayoutRequest();
		}
	}
	
	
	/**
	 * Every call first re-enables the button. States 3 and 10 disable it again only when the state
	 * has just changed, so a repeated call with the same state leaves the button enabled. appInfo
	 * must not be null here.
	 */
	protected void onState(int state, boolean lastState, float deltaProgress) {
		AppInfo appInfo = getData();
		if(mTxtOp != null && opView != null){
			mTxtOp.setDuplicateParentStateEnabled(true);
			mTxtOp.setEnabled(true);
			opView.setEnabled(true);
		}
		
		switch (state) {
		case 0:
			if (lastState) {
				setProgress(0, false);
			}
			// Apps whose getAppFrom is 2 use their own download text. Otherwise, apps with
			// privilege use the privilege label in the yellow style, and all others use the plain
			// download label.
			if (appInfo.getAppFrom() == 2) {
				setOperationText(getData().getDownloadTxt());
				setProStatus(0);
				break;
			}
			if (appInfo.hasPrivilege()) {
				setOperationText(getThemeResources().getString(R.string.privilege_download));
				setProStatus(1);
				break;
			}
			setOperationText(getThemeResources().getString(R.string.download));
			setProStatus(0);
			break;
		case 1:
			{
				DownloadManager dlManager = DownloadManager
						.getInstance(getActivity());
				float initProgress = dlManager.getDeltaDownloadInitialProgress(getData().getAid());
				long totalSize = appInfo.getAppSize();
				setDowloadedInitialProgress(initProgress);
				// deltaProgress is a fraction scaled to a whole percent and truncated. Example:
				// 0.456 gives 45.
				int prg = (int) (deltaProgress * 100);
				// The detail bar animates unless the row is being bound or the current progress
				// equals the initial delta progress. The downloaded-size bar animates only while
				// the state is unchanged.
				setProgress(prg, !mIsInitProgress && initProgress != deltaProgress);
				
				setMaxDownloadedProgress(totalSize);
				setDownloadedSizeProgress(deltaProgress, !lastState);
				DownloadInfo info = mDownloadMgr.getDownloadInfo(appInfo
						.getAid());
				if (info != null) {
					String speedor = info.getCurrentSpeed();
					setRightProgressIndicator(speedor);
				}

				setProgressTextColor(getActivity().getColorRes(R.color.item_content));
				setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
				setOperationInitialProgress(initProgress);
				// The button's overlay progress jumps instead of animating while the row is being
				// bound, or when the previous handled state was 8.
				boolean progressSmoothly = !mIsInitProgress && (this.lastState     != 8);
				setOperationProgress(prg, progressSmoothly);
				setProStatus(0);
			}

			break;
		case 2:
			setOperationText(getThemeResources().getString(R.string.install));
			setRightProgressIndicator("下载完成");
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setProStatus(1);
			break;
		case 4:
			if (lastState) {
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.open));
			setProStatus(2);
			break;
		case 6:
			{
				DownloadManager downloadManager = DownloadManager
						.getInstance(getActivity());
				float initProgress = downloadManager.getDeltaDownloadInitialProgress(getData().getAid());
				setDowloadedInitialProgress(initProgress);
				long totalSize = appInfo.getAppSize();
				int prg = (int) (deltaProgress * 100);
				setProgress(prg, !mIsInitProgress && initProgress != deltaProgress);
				setMaxDownloadedProgress(totalSize);
				setDownloadedSizeProgress(deltaProgress, !lastState);
				
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
				
				setRightProgressIndicator(getActivity().getString(R.string.download_paused));
				setRightProgressColor(getActivity().getColorRes(R.color.item_content));
				// The paused label is the default. A suspended task, or a download whose error
				// type is 9, clears the right label and shows an error message in the size bar
				// instead.
				if (DataPref.getInstance(getActivity()).isSuspendedDownload(
						appInfo.getAid())) {
					setRightProgressIndicator("");
					setDownloadProgressErrorInfo(getActivity().getString(
							R.string.suspended_task_txt));
				}else{
					DownloadManager mgr = DownloadManager
							.getInstance(getActivity());
					DownloadInfo info = mgr.getDownloadInfo(appInfo.getAid());
					if (info != null
							&& info.getErrorType() == 9) {
						
						setRightProgressIndicator("");
						setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
					}
				}
				setOperationInitialProgress(initProgress);
				setOperationProgress(prg, false);
				setOperationText(getThemeResources().getString(R.string.resume));
				setProStatus(1);
			}
			break;
		case 3:
			setRightProgressIndicator("安装中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.installing));
			// The button is disabled only on entering this state. The check on both views matches
			// the re-enable block at the top.
			if (lastState && mTxtOp != null && opView != null) {
				mTxtOp.setDuplicateParentStateEnabled(false);
				mTxtOp.setEnabled(false);
				opView.setEnabled(false);
			}
			setProStatus(1);
			break;
		case 7:
		{	
			DownloadManager downloadManager = DownloadManager
					.getInstance(getActivity());
			float initProgress = downloadManager.getDeltaDownloadInitialProgress(getData().getAid());
			setDowloadedInitialProgress(initProgress);
			int prg = (int) (deltaProgress * 100);
			// Smoothing here depends only on whether the row is being bound, unlike state 1, which
			// also compares against the initial progress.
			setProgress(prg, !mIsInitProgress);
			long totalSize = appInfo.getAppSize();
			setMaxDownloadedProgress(totalSize);
			setDownloadedSizeProgress(deltaProgress, !lastState);
			nonSmoothForDownloadedPause();
			setRightProgressIndicator("等待中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(
					R.string.feature_waiting));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		}	
		case 5:
			if (lastState) {
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.update));
			setProStatus(0);
			break;
		case 8:
			setRightProgressIndicator("下载失败");
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setOperationText(getThemeResources().getString(R.string.retry));
			// The progress bars are synced only when entering the failure state. resetProgress
			// then clears the button's overlay bar, so the retry text shows on an empty button.
			if (lastState) {
				DownloadManager dlManager = DownloadManager
						.getInstance(getActivity());
				float initProgress = dlManager.getDeltaDownloadInitialProgress(getData().getAid());
				long totalSize = appInfo.getAppSize();
				setDowloadedInitialProgress(initProgress);
				int prg = (int) (deltaProgress * 100);
				setProgress(prg, !mIsInitProgress);
				setMaxDownloadedProgress(totalSize);
				setDownloadedSizeProgress(deltaProgress, true);
				nonSmoothForDownloadedPause();
				resetProgress();
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		case 9:
			setRightProgressIndicator("");
			setDownloadProgressErrorInfo("空间不足");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(
					R.string.wait_to_check));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			// The detail bar and the pause handling update only on entering this state. The text
			// and colors above are applied on every call.
			if(lastState){
				DownloadManager dlmgr = DownloadManager.getInstance(getActivity());
				float initProgress = dlmgr.getDeltaDownloadInitialProgress(getData().getAid());
				setDowloadedInitialProgress(initProgress);
				int tmp = (int) (deltaProgress * 100);
				setProgress(tmp, false);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
			}
			setProStatus(1);
			break;
		case 10:
			setRightProgressIndicator("检查中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getActivity().getString(R.string.please_wait));
			// On entering this state, the bars are set without animation and the button is
			// disabled.
			if (lastState) {
				DownloadManager dlmgr = DownloadManager
						.getInstance(getActivity());
				float initProgress = dlmgr.getDeltaDownloadInitialProgress(getData().getAid());
				setDowloadedInitialProgress(initProgress);
				int tmp = (int) (deltaProgress * 100);
				setProgress(tmp, false);
				long totalSize = appInfo.getAppSize();
				setMaxDownloadedProgress(totalSize);
				setDownloadedSizeProgress(deltaProgress, true);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
				if(mTxtOp != null && opView != null){
					mTxtOp.setDuplicateParentStateEnabled(false);
					mTxtOp.setEnabled(false);
					opView.setEnabled(false);
				}
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(-1);
			break;
		// For an unknown state number, mState becomes -1 and the method returns before
		// this.lastState is updated. The previous handled state therefore stays recorded.
		default:
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		// Recorded only for handled states. Case 1 reads it on the next call to decide whether to
		// animate.
		this.lastState = state;
	}

	
	/**
	 * opView is the only view that registers this holder as its click listener.
	 */
	public void onClick(View view) {
		if (view == opView) {
			if (mOnOperationClickListener != null) {
				mOnOperationClickListener.onOperationClick(this);
			}
			return;
		}
	}
	
	
	
	/**
	 * Called from initView, which runs in the constructor. An override therefore runs before the
	 * subclass's own fields are initialized.
	 */
	public boolean showProgress(){
		return true;
	}
	
	
	/**
	 * Receives the holder itself, so a handler can read getState and getData to decide what the
	 * click should do.
	 */
	public interface OnOperationClickListener {
		void onOperationClick(AllTalkAppInfoHolder holder);
	}
	
}
