/*
 * Builds and drives one list row for a single-column banner: a title bar with an optional label,
 * an app size and a download or action button above a wide image that may be a static picture or
 * an animated GIF. setData is the entry point: it stores the banner, restyles the button for the
 * banner type, sizes or collapses the row, fills the texts and applies any custom detail theme.
 * For app banners, refreshState compares download-manager and installed-version data and turns
 * them into a button state. setState and onState then pick the text, progress, enablement and
 * colours, and onClick uses the same state to choose a download action. Image loading runs through
 * AsyncImageLoader callbacks keyed by the banner's image URLs, with ImageMemCache as the shared
 * memory cache.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.util.ImageUtils;

public class BannerSingleHolder extends BannerBaseHolder<SingleColumnsBanner>
		implements ImageItem,AsyncImageLoader.ImageLoader, View.OnClickListener{
	/**
	 * Image height divided by image width; adjustImageAndRootSize and getRootHeight both multiply
	 * the usable width by it.
	 */
	public static final float SINGLE_IMAGE_RATIO = 0.27046785f;	//宽高比
	
	protected LinearLayout mRootView;
	protected LinearLayout mContentView;
	protected RelativeLayout mTitleView;
	protected TextView mIdentifierTitle;
	protected TextView mTxtTitle;
	private TextView mTxtSize;
	protected View mOptionView;
	protected TextView mTxtOp;
	protected MarketProgressBar mPrg;
	protected RelativeLayout mIconLayout;
    protected GifImageView mGifIcon;
	protected ImageFrame mIconView;
	protected AsyncImageLoader mLoader;
	protected AbsListView mListView;
	/**
	 * Set by getCachedImage on a memory-cache hit so the next image completion is shown without
	 * animation and without display analysis; cleared once that image is applied.
	 */
	private boolean mLoadFromMem;
	/**
	 * Key of the last started load, kept separately so loadImages and cancelLoadImages can cancel
	 * that request even after the banner data has changed.
	 */
	private Object mImageKey;

	protected RelativeLayout.LayoutParams rp;
	
	/**
	 * Current button state chosen by refreshState; -1 means no app state, for example for action
	 * banners or after an unknown state.
	 */
	protected int mState;
	private AppManager mAppMgr;
	private DownloadManager mDownloadMgr;
	
	/**
	 * True only while onInitOperateState runs, so the first progress shown after binding is not
	 * animated.
	 */
	private boolean mIsInitProgress;
	/**
	 * State applied by the previous successful onState call; a progress update coming straight
	 * after state 8 is drawn without animation.
	 */
	private int lastState = -1; 
	private View mIv;
	
	protected ViewGroup.LayoutParams mParams;
    /**
     * When true, a collapsed row's computed height includes one extra pixel for the divider.
     */
    protected boolean hasDivider = false;
    protected boolean mBlockLayout = false;
    /**
     * Starts as the list's measured width, which can be 0 before layout; adjustImageAndRootSize
     * replaces it with the screen width before any size is set.
     */
    private int mWidth = 0;
	public BannerSingleHolder(MarketBaseActivity activity,
			AbsListView listView, SingleColumnsBanner data,
			ViewGroup.LayoutParams mParams, boolean isAddAnimation,
			boolean hasDivider, ImageListAdapter mImageAdapter) {
		super(activity,data,mImageAdapter,isAddAnimation);
		// Tells the shared adapter that rows of this kind can contain GIF views.
		if(mImageAdapter != null){
		    mImageAdapter.setHasGifView(true);
        }
		this.mParams = mParams;
		this.mListView = listView;
		mWidth = listView.getMeasuredWidth();
		this.hasDivider = hasDivider;
        mLoader = AsyncImageLoader.getInstance(activity);
		mAppMgr = AppManager.getInstance(activity);
		mDownloadMgr = DownloadManager.getInstance(activity);
		
		// Views must exist before setData, because setData and everything it calls write into
		// them.
		initView(activity);
		
		setData(data);
	}
	
	public BannerSingleHolder(MarketBaseActivity activity,
			AbsListView listView, SingleColumnsBanner data,
			ViewGroup.LayoutParams mParams, ImageListAdapter mAdapter) {
		this(activity, listView, data, mParams,false,false,mAdapter);
	}
	public BannerSingleHolder(MarketBaseActivity activity,
			AbsListView listView, SingleColumnsBanner data,ImageListAdapter mAdapter) {
		this(activity, listView, data, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),false,false,mAdapter);
	}
	
	/**
	 * Type 2 banners get the generic action text with the size hidden; type 1 banners with an app
	 * get their button state recomputed and, when AppManager returns a non-empty text, the
	 * download size shown. Other types and type 1 without an app are left untouched.
	 */
	public void initAppTxtSizeAndOperation(){
        
        if(getData() == null){
            return;
        }
        
        SingleColumnsBanner data = getData();
        if(data.getType() == 2 ){
            initActionOerationText();
        } else if(data.getType() == 1 && data.getAppInfo() != null){
            onInitOperateState();
            CharSequence size = AppManager.getDownloadTotalOrDeltaSize(getActivity()
                    , data.getAppInfo().getAppSize()
                    , data.getAppInfo().getAid()
                    , data.getAppInfo().getPackageName(), true);
            if(!TextUtils.isEmpty(size)){
                setAppSize(size);
            }
        }
    }
	
	/**
	 * Resetting mState to -1 makes the next setState see a change, so every text branch of onState
	 * runs even if the new state equals the old one.
	 */
	protected void onInitOperateState(){
        mState = -1;
        mIsInitProgress = true;
        refreshState();
        mIsInitProgress = false;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	public int getState() {
		return mState;
	}
	
	protected DownloadManager getDownloadManager(){
	    return mDownloadMgr;
	}
	
	public void setTitle(String title) {
		if(mTxtTitle != null && !StringUtils.isEmpty(title)){
			mTxtTitle.setText(title);
		}
	}
	
	/**
	 * With a non-empty label the title keeps a left margin from it; with no label the label is
	 * hidden and the margin set to 0, so the title starts at the left edge.
	 */
	public void setIndentifierText(CharSequence text ,int bgColor){
		if(mIdentifierTitle != null ){
			if(!StringUtils.isEmpty(text)){
				mIdentifierTitle.setVisibility(View.VISIBLE);
				mIdentifierTitle.setText(text);
				mIdentifierTitle.setBackgroundColor(bgColor);
				// The title was added to the title bar with RelativeLayout parameters in initView,
				// so this cast holds.
				RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mTxtTitle.getLayoutParams();
				relativeLayoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding);
				mTxtTitle.setLayoutParams(relativeLayoutParams);
				
			}else{
				mIdentifierTitle.setVisibility(View.GONE);
				RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mTxtTitle.getLayoutParams();
				relativeLayoutParams.leftMargin = 0;
				mTxtTitle.setLayoutParams(relativeLayoutParams);
			}
		}
	}
	
	public void setIconImage(Drawable icon) {
		setIconImage(icon, false);
	}
	
	@Override
	public void refreshGifState(){
        refreshGifState(mAdapter, mGifIcon);
    }
	
	/**
	 * The GIF view is used only when the icon URL is a GIF file and its movie is already in the
	 * memory cache; otherwise the static frame shows the given drawable, which may be null while
	 * loading.
	 */
	public void setIconImage(Drawable icon, boolean withAnimation) {  
		if(mIconView != null){
		    Movie movie = null;
            if(getIconGifUrl()!=null){
                movie = ImageMemCache.getGifIcon(getIconGifUrl());
            }
            if (ImageUtils.isGifFile(getIconGifUrl()) 
                    && movie != null) {  //如果为gif图
                // isGifAnim is applied once and then cleared, so only the first display after
                // loadImages gets the flag.
                mGifIcon.animated = isGifAnim;
                mGifIcon.setVisibility(View.VISIBLE);
                mIconView.setVisibility(View.INVISIBLE);
                mGifIcon.setMovie(movie);
                isGifAnim = false;
                if(getAdapter()!=null){
                    mGifIcon.setPaused(getAdapter().getGifState());
                }
            } else {
                mIconView.setVisibility(View.VISIBLE);
                mGifIcon.setVisibility(View.INVISIBLE);
                mIconView.setForegroundDrawable(icon, withAnimation);
            }
        }
	}
	
	public boolean isVisible(){
	    return getData() != null;
	}
	
	
	/**
	 * Action banners have no app state, so mState is set to -1 and onClick does not reach the app
	 * branch for them.
	 */
	public void initActionOerationText(){
        setOperationText(getActivity().getThemeString(R.string.banner_action));
        setAppSizeVisible(false);
        mState = -1;
    }
	
	protected int getTitleHeight(){
		return getActivity().getThemeDimensionPixel(R.dimen.banner_single_title_height);
	}
	/**
	 * The value named height is used as the image width: screen width minus the side padding on
	 * both sides. For a 1080 px screen and 24 px padding it is 1032, and the image height is
	 * (int)(1032 * 0.27046785) = 279.
	 */
	public void adjustImageAndRootSize(){
		if(getRootView() == null || mListView == null){
			return ;
		}
		mWidth = mActivity.getScreenWidth();
		
		int padding = mActivity.getDimensionPixel(R.dimen.banner_single_padding);
		int height = mWidth - padding * 2;
		int imageHeight = (int) (height * SINGLE_IMAGE_RATIO);
		if(mIconView != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, imageHeight);
			mIconView.setLayoutParams(params);
		}

		if(mGifIcon != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, imageHeight);
			mGifIcon.setLayoutParams(params);
			mGifIcon.setGifViewParams(height, imageHeight);
		}
		
		if(mIv != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, imageHeight);
			mIv.setLayoutParams(params);
		}
		
		// With no data the row is collapsed: hidden, given zero height, and shifted up by the full
		// height it would have had, including the subclass hooks and the divider pixel.
		if(getData() == null){
		    int rootHeight = imageHeight +getTitleHeight() + getMarginBottom()
		           + getBottomContainerHeight()+getLabelViewHeight()+getRecommenderViewHeight();
            if(hasDivider){
                rootHeight = rootHeight+1;//1为划分线的高度
            }
            
            getRootView().setVisibility(View.GONE);
            // The new layout parameters match the container type given in the constructor, so a
            // row can sit in either a LinearLayout or an AbsListView.
            if(mParams instanceof LinearLayout.LayoutParams){
                getRootView().setLayoutParams(new LinearLayout.LayoutParams(mWidth,0));
            }else {
                getRootView().setLayoutParams(new AbsListView.LayoutParams(mWidth,0));
            }
            getRootView().setPadding(0, -rootHeight, 0, 0);
            
		}else{
		    getRootView().setVisibility(View.VISIBLE);
            if(mParams instanceof LinearLayout.LayoutParams){
            getRootView().setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
            }else {
            getRootView().setLayoutParams(new AbsListView.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
            }
            getRootView().setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Measures the root with no size limits, so the result is the height of the content alone.
	 */
	public int getBannerSingleHeight(){
		getRootView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return getRootView().getMeasuredHeight();
	}
	
	/**
	 * Estimates a row's height without a holder. With the 279 px image from the example above, a
	 * 40 px title and 24 px padding it returns 279 + 40 + 24 = 343. It returns 0 if either
	 * argument is null.
	 */
	public static int getRootHeight(ThemeBasedActivity activity,AbsListView mContainerView){
		
		if(activity == null || mContainerView == null){
			return  0 ;
		}
		int mWidth = ((MarketBaseActivity)activity).getScreenWidth();
		
		int padding = activity.getThemeDimenPixelSize(R.dimen.banner_single_padding);
		int height = mWidth - padding * 2;
		int imageHeight = (int) (height * SINGLE_IMAGE_RATIO);
		return imageHeight + activity.getThemeDimenPixelSize(R.dimen.banner_single_title_height) + padding;
	}
    /**
     * Empty text keeps the previous text, but the progress bar is still hidden, so the button
     * falls back to whatever text it last had.
     */
    public void setOperationText(CharSequence text) {
        if (mTxtOp != null) {
        	if(!TextUtils.isEmpty(text)){
        		blockLayoutRequest();
        		mTxtOp.setText(text);
        		mTxtOp.setVisibility(View.VISIBLE);
        		unblockLayoutRequest();
        	}
        }
        setOperationProgressVisible(false);
    }
    
    /**
     * Does nothing in this class; the operation-view setters call it before their changes and
     * unblockLayoutRequest after them.
     */
    public void blockLayoutRequest(){
	}
    
    public void unblockLayoutRequest(){
	}
    
    protected void setOperationProgressVisible(boolean visible) {
        if (mPrg != null) {
        	blockLayoutRequest();
            mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * A negative offset turns the initial-progress part off instead of drawing it.
     */
    public void setOperationInitialProgress(float progress){
        if (mPrg != null) {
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
     * Progress of 0 or less leaves the bar as it was; the text is hidden whatever the value, so
     * the bar is the visible control after this call.
     */
    public void setOperationProgress(int progress, boolean needAnimation) {
        if (mPrg != null) {
        	blockLayoutRequest();
        	if(progress > 0){
        		mPrg.setProgress(progress, needAnimation);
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
    

    /**
     * Order matters: super.setData must run first so getData returns the new banner, sizing runs
     * before the texts, and changeUITheme runs last so a custom theme overrides the colours set by
     * onThemeChanged.
     */
    @Override
    public void setData(SingleColumnsBanner data) {
    	super.setData(data);
    	onThemeChanged();
    	adjustImageAndRootSize();
        if(data != null){
            setIndentifierText(data.getBusinessSign(), data.getBunsinessBgColor());
        	setTitle(data.getTitle());
        	initAppTxtSizeAndOperation();
        }
        changeUITheme(getActivity().getThemeInfo());
    }
    
    /**
     * Applies only to themes with a non-zero style type; style type 0 or no theme keeps the
     * colours chosen by onThemeChanged and setProStatus.
     */
    @Override
	public void changeUITheme(DetailThemeInfo themeInfo) {
		if(themeInfo != null && themeInfo.getStyleType() != 0) {
			mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
			mTxtTitle.setTextColor(themeInfo.getTitleColor());
			mTxtSize.setTextColor(themeInfo.getTitleColor());
			mTxtOp.setTextColor(themeInfo.getButtonColor());
			mPrg.setProgressTextColor(themeInfo.getButtonColor());
		}
	}
    
	protected int getLabelViewHeight(){
		return 0;
	}
    protected int getRecommenderViewHeight(){
    	return 0;
    }
	
	protected int getBottomContainerHeight(){
        return 0;
    }
    
    public int getMarginBottom(){
		return getActivity().getDimensionPixel(R.dimen.banner_single_padding);
	}

	/**
	 * Builds root → content (side padding and bottom margin) → title bar and image layer. The
	 * title bar holds label, title, size and button, placed left to right by RIGHT_OF rules that
	 * need the ids set here. The image layer stacks the static frame, the GIF view and the bounds
	 * view; the first two get their real size in adjustImageAndRootSize.
	 */
	public void initView(MarketBaseActivity activity) {
		mRootView = new LinearLayout(activity){
			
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
		mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_banner_color));
		
		mContentView = new LinearLayout(mActivity);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		int padding = activity.getDimensionPixel(R.dimen.banner_single_padding);
		mContentView.setPadding(padding, 0, padding, 0);
		//设置图片和底部的间隔
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = getMarginBottom();
		mRootView.addView(mContentView, layoutParams);
		
		mTitleView = new RelativeLayout(activity);

		int titleHeight = getActivity().getDimensionPixel(R.dimen.banner_single_title_height);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
		
		mContentView.addView(mTitleView,layoutParams);
		
		mIdentifierTitle = new TextView(getActivity());
		mIdentifierTitle.setId(R.id.banner_single_indentifier);
		mIdentifierTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
		mIdentifierTitle.setTextColor(activity.getThemeColor(R.color.general_rule_c_1));
		int mPaddingTitle = getActivity().dip2px(3);
		mIdentifierTitle.setPadding(mPaddingTitle, 0, mPaddingTitle, 0);
		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		mTitleView.addView(mIdentifierTitle,rp);
		
		mTxtTitle = new TextView(activity);
		mTxtTitle.setId(R.id.banner_single_title);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
		mTxtTitle.setTextColor(activity.getThemeColor(R.color.general_rule_c_5));
		mTxtTitle.setSingleLine();
		mTxtTitle.setGravity(Gravity.BOTTOM);
		mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);

		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.RIGHT_OF, mIdentifierTitle.getId());
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding);
		mTitleView.addView(mTxtTitle,rp);
		
		mTxtSize = new TextView(activity);
		mTxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
		mTxtSize.setTextColor(activity.getThemeColor(R.color.item_content));
		mTxtSize.setSingleLine();
		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.RIGHT_OF, mTxtTitle.getId());
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding); // apart from the title
		mTitleView.addView(mTxtSize,rp);

        mOptionView = createOperationView();
        mOptionView.setId(R.id.banner_single_action);
        mTitleView.addView(mOptionView);
        
        mIconLayout = new RelativeLayout(activity);
        
        mIconView = new ImageFrame(activity);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mIconLayout.addView(mIconView);
        
        mGifIcon = new GifImageView(activity);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mIconLayout.addView(mGifIcon);
        // Registers the GIF view with the base class, which refreshGifState later pauses or
        // resumes through the adapter.
        setGifIcon(mGifIcon);

        mIv = getBounds();
        rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mIconLayout.addView(mIv,rp);
        mContentView.addView(mIconLayout);
	}
	
	/**
	 * Text and progress bar share the same right-aligned spot and are shown alternately by the
	 * setters above. The click listener sits on the container, which the caller stores as
	 * mOptionView; onClick checks for that exact view.
	 */
	public View createOperationView(){
			RelativeLayout mOp = new RelativeLayout(getThemeContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_option_width), getActivity().dip2px(23));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			mOp.setLayoutParams(params);
			
			mTxtOp = new TextView(getThemeContext());
			mTxtOp.setGravity(Gravity.CENTER);
			mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.item_delta_text));
			mTxtOp.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
			mTxtOp.setDuplicateParentStateEnabled(false);
			mTxtOp.setGravity(Gravity.RIGHT);
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					getActivity().getThemeDimensionPixel(R.dimen.half_row_list_op_txt_width),
					getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_height));
			p.addRule(RelativeLayout.CENTER_VERTICAL);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mOp.addView(mTxtOp,p);

			mPrg = new MarketProgressBar(getActivity());
			mPrg.setProgressTextColor(getActivity().getThemeColorStateList(R.color.item_delta_text));
			
			resetProgress();
			mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.list_item_info_text_size));
			mPrg.setDuplicateParentStateEnabled(true);

			p = new RelativeLayout.LayoutParams(
					getActivity().getThemeDimensionPixel(R.dimen.half_row_list_op_txt_width),
					getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_height));
			p.addRule(RelativeLayout.CENTER_VERTICAL);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			mOp.addView(mPrg,p);
			mOp.setOnClickListener(this);
		
		return mOp;
	}
	
	/**
	 * Type 1 app banners get a centred button with the featured background; every other type gets
	 * right-aligned plain text with no background.
	 */
	protected void onThemeChanged(){
		
		if(getData() == null){
			return ;
		}
		if (mTxtOp != null){
		    
		    mTxtOp.setGravity(getData().getType() == 1 ? Gravity.CENTER : Gravity.RIGHT);
		    mTxtOp.setTextColor(getActivity().getThemeColorStateList(getData().getType() == 1
		            ?R.color.featured_btn_txt:R.color.item_delta_text));
		    int txtsize = getData().getType() == 1 
		            ? getActivity().getDimensionPixel(R.dimen.list_item_info_text_size)
                    : getActivity().getDimensionPixel(R.dimen.general_rule_f_3);
            mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
		}
		
		if(mPrg != null) {
            mPrg.setProgressTextColor(getActivity().getThemeColorStateList(
                    getData().getType() == 1 
                    ? R.color.featured_btn_txt :R.color.item_delta_text));
        }
		//下载按钮的背景在App类型下设置。非App不设置背景
		if(getData().getType() == 1){
		    mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
            mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
		} else {
		    mTxtOp.setBackgroundDrawable(null);
		    mPrg.setBackgroundDrawable(null);
		}
	}
    
    /**
     * Only for the default look (no theme or style type 0): status 0 and any unlisted status use
     * the download style, 1 the yellow style and 2 the open style. Custom themes are handled by
     * changeUITheme instead.
     */
    public void setProStatus(int status){
    	
    	MarketBaseActivity activity = getActivity();
    	if(activity == null || activity.isFinishing()){
    		return ;
    	}
    	DetailThemeInfo info = activity.getThemeInfo();
    	
    	if(info == null || info.getStyleType() == 0){
    		Drawable bgDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
    		ColorStateList colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
    		//状态设置前，设置按钮的背景
    		switch (status) {
                case 0:    //normal 下载
                	bgDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                	colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                    break;
                case 1:    //installing and wait check
                	bgDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                	colorStateList = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
                    break;
                case 2:    //open
                	bgDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                	colorStateList = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                    break;
    		}
            if(mTxtOp != null){
                mTxtOp.setBackgroundDrawable(bgDrawable);
                mTxtOp.setTextColor(colorStateList);
            }
            if(mPrg != null){
                mPrg.setBackgroundDrawable(bgDrawable);
                mPrg.setProgressTextColor(colorStateList);
            }
    	}
        
    }
    
    public void setTxtProEnable(boolean enable){
        if(mTxtOp != null){
        	mTxtOp.setEnabled(enable);
        }
    }
    
    /*
	 * 刷新按钮状态
	 */
    
    @Override
	public void refreshState() {
		refreshState(null);
	}
    
	/**
	 * Maps states as follows. With no download record: not installed gives 0; an older installed
	 * version gives 5; the same or newer gives 4; a historical version gives 0 either way.
	 * Download states: 1→1 and 3→6 with progress, 2→7, 5→3 while installing else 2, 4 or 10→8
	 * unless an equal or newer non-historical version is installed (then 4), 6→4 if installed else
	 * 2, 8→9, 9→10. Any other value changes nothing. For example, installed version 3, entry
	 * version 5, no record, not historical → 5 (update).
	 */
	public void refreshState(Integer installed) {
		
		AppInfo entry = getData() == null ?null:getData().getAppInfo();
		if(entry == null){
			return ;
		}
		long aid = entry.getAid();
		String pkgName = entry.getPackageName();
		int mVersionCode = entry.getAppVersionCode();
		if (installed == null) {
			// A caller may pass the download state in; otherwise it is read here from the download
			// manager.
			installed = mDownloadMgr == null ? null :mDownloadMgr.getDownloadState(aid);
		}
		Integer version = mAppMgr == null ?null:mAppMgr.getInstalledVersion(pkgName);
		boolean hasInstalled = (version != null);

		if (installed == null) {
			if (!hasInstalled) {
				setState(0, true);
			} else {
				if (version < mVersionCode) {
					if(entry.isHistoricalVersion()){
						setState(0, true);
					}else{
						setState(5, true);
					}
				} else {
					if(entry.isHistoricalVersion()){
						setState(0, true);
					}else{
						setState(4, true);
					}
				}
			}
		} else if (installed == 1) {
			setState(1,
					mDownloadMgr.getDownloadProgress(aid), true);
		} else if (installed == 3) {
			setState(6,
					mDownloadMgr.getDownloadProgress(aid), true);
		} else if (installed == 2) {
			setState(7, true);
		} else if (installed == 5) {
			if (mDownloadMgr.isInstalling(aid)) {
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (installed == 4
				|| installed == 10) {
			if (hasInstalled) {
				if (version < mVersionCode) {
					setState(8, true);
				} else {
					setState(entry.isHistoricalVersion() ? 8 
							: 4, true);
				}
			} else {
				setState(8, true);
			}
		} else if(installed == 6){
		    if (hasInstalled) {
                setState(4, true);
            } else {
                setState(2, true);
            }
		}else if(installed == 8){  //等待校验
		    setState(9, true);
		}else if(installed == 9){  //校验中
            setState(10, true);
        }
	}
	
	/**
	 * Texts are set only when the state changes, while the button style is applied on every call,
	 * so repeated progress updates cost no text work. Progress arrives as a fraction and is shown
	 * as a percentage: 0.42 becomes 42.
	 */
	protected void onState(int state, boolean stateChanged, float progress) {
        
		switch (state) {
		case 0:
			if(getData().getAppInfo().getAppFrom() == 2){
				setOperationText(getData().getAppInfo().getDownloadTxt());
			}else{
				setOperationText(getThemeResources().getString(R.string.download));
			}
			setTxtProEnable(true);
			if(mPrg != null){
				mPrg.setProgress(0);
			}
			setProStatus(0);
			break;
		case 1:  //只有在下载中或恢复下载中才计算初始进度
			long aid = getData().getAppInfo().getAid();
			
            // The delta-download offset is drawn first as the initial part of the bar, and the
            // real progress is drawn over it.
            float offset = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(aid);
            
            setOperationInitialProgress(offset);
			setOperationProgress(
					(int) (progress * 100), !mIsInitProgress && lastState != 8);
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 7:
			if (stateChanged) {
				setOperationText(getThemeResources().getString(R.string.feature_waiting));
				setTxtProEnable(true);
			}
			setTxtProEnable(true);
			setProStatus(0);
			break;
		case 2:
			if (stateChanged) {
				setOperationText(getThemeResources().getString(R.string.install));
				setTxtProEnable(true);
			}
			setProStatus(1);
			break;
		case 6:
			 long puaseAid = getData().getAppInfo().getAid();
	            float originalOffset = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(puaseAid);
	            
	            setOperationInitialProgress(originalOffset);
			// The progress is set first and the resume text afterwards, and each setter hides the
			// other control, so the resume text is what stays visible.
			setOperationProgress((int) (progress * 100), false);
			if(mPrg != null){
				setOperationText(getThemeResources().getString(R.string.resume));
			}
			setTxtProEnable(true);
			setProStatus(1);
			break;
		case 3:
			if (stateChanged) {
				setOperationText(getThemeResources().getString(R.string.installing));
				setTxtProEnable(false);
			}
			setProStatus(1);
			break;
		case 4:
			if(stateChanged){
				setOperationText(getThemeResources().getString(R.string.open));
				setTxtProEnable(true);
			}
			setProStatus(2);
			break;
		case 5:
		    if (stateChanged) {
                resetProgress();
                setOperationText(getThemeResources().getString(R.string.update));
                setTxtProEnable(true);
            }
			setProStatus(0);
			break;
		case 8:
			if(stateChanged){
				resetProgress();
				setOperationText(getThemeResources().getString(R.string.retry));
				setTxtProEnable(true);
			}
			setProStatus(0);
			break;
		case 9:
		    if (stateChanged) {
	            setOperationText(getThemeResources().getString(R.string.wait_to_check));
                setTxtProEnable(true);
	        }
		    setProStatus(1);
	        break;
		case 10:
		    if (stateChanged) {
                setOperationText(getThemeResources().getString(R.string.checking));
                setTxtProEnable(false);
            }
		    setProStatus(0);
		    break;
		default:
			// An unknown state resets mState and returns before lastState is updated, so animation
			// decisions still use the last valid state.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}

	public void setState(int state) {
    	setState(state, -1);
    }
    
	public void setState(int state, float progress) {
       setState(state,progress,false);
    }
    
    protected void setState(int state, boolean needVisible){
        setState(state, -1, needVisible);
    }
    
    /**
     * The change flag is taken before mState is overwritten; needVisible sets whether the button
     * is enabled.
     */
    protected void setState(int state, float progress, boolean needVisible) {
        boolean sc = mState != state;
        mState = state;
        
        setOperationEnabled(needVisible);
        
        onState(state, sc, progress);
    }

    /*
     * 重置进度状态，包括initProgress和progress
     */
    public void resetProgress() {
        if (mPrg != null) {
        	mPrg.setInitialProgress(0);
        	mPrg.setProgress(0, false);
        }
    }
    
    public void setOperationEnabled(boolean enabled){
    	if(mOptionView != null){
    		mOptionView.setEnabled(enabled);
    	}
    }
    
    public void setAppSizeVisible(boolean visible){
    	if(mTxtSize != null){
    		mTxtSize.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    	}
    }
    
    
    /**
     * Text ending with RichTxtView.MODE_1_MARK is drawn in the delta colour, anything else in the
     * normal colour; size must not be null, as toString is called on it.
     */
    public void setAppSize(CharSequence size){
    	if(mTxtSize != null){
    	    if(size.toString().endsWith(RichTxtView.MODE_1_MARK)){
                mTxtSize.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
            }else{
                mTxtSize.setTextColor(getActivity().getThemeColor(R.color.item_content));
            }
    		mTxtSize.setText(size.toString().trim());
    		setAppSizeVisible(true);
    	}
    }

    public Object getImageWifiUrl() {
        return getData() == null?null:getData().getImageWifiUrl();
    }


    public Object getImageKey() {
        return getData() == null?null:getData().getImage3GURL();
    }
    
    public String getIconGifUrl(){
        return getData() == null?null:getData().getIconGifUrl();
    }

    /**
     * Old requests are cancelled with the previous key before mImageKey is replaced. The static
     * image is skipped only when the icon is a GIF already in memory, and the GIF itself is
     * requested whenever its URL is a GIF file. The icon is blanked first so a recycled row does
     * not show the previous banner.
     */
    @Override
    public void loadImages() {
        mLoader.cancel(mImageKey, getImageWifiUrl(), this);
        if(ImageUtils.isGifFile(getIconGifUrl())){
            mLoader.cancel(getIconGifUrl(), this);
        }
        
        setIconImage(null, false);
        mLoadFromMem = false;

        mImageKey = getImageKey();
        // True when the GIF movie is not yet cached; setIconImage hands this to the GIF view once.
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null ? true :false;
        if (!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
            mLoader.load(mImageKey, getImageWifiUrl(), this);
        }
        if(ImageUtils.isGifFile(getIconGifUrl())){
            mLoader.load(getIconGifUrl(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mImageKey, getImageWifiUrl(), this);
        if(ImageUtils.isGifFile(getIconGifUrl())){
            mLoader.cancel(getIconGifUrl(), this);
        }
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl(),AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        } 
        String id = String.valueOf(key.hashCode());
        Drawable result = AsyncImageLoader.loadLocalImage(getActivity(), id, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (result == null) {
            String url = (String) key;
            result = AsyncImageLoader.downloadImage(getActivity(), id , url, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        }
        return result;
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Keys that do not belong to the current banner return false, so loads started for earlier
        // data are not displayed.
        if (key.equals(mImageKey) || key.equals(getImageWifiUrl()) || key.equals(getIconGifUrl())) {
            return shouldDisplayImage();
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object key, Drawable result) {
        // Static images are cached and pinned in memory. A memory hit is shown directly, and a
        // fresh load is shown with animation and counted for display analysis if the row is on
        // screen.
        if (key.equals(getImageKey()) || key.equals(getImageWifiUrl())) {
            ImageMemCache.putImage(key, result);
            ImageMemCache.keepImage(result);
            if (mLoadFromMem) {
                setIconImage(result, false);
                mLoadFromMem = false;
            } else {
                setIconImage(result, true);
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            isGifAnim = false;
        }else if(key.equals(getIconGifUrl())){
            if(ImageMemCache.getGifIcon(getIconGifUrl())!=null){
                setIconImage(result,false);
            }
        }
    }

    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(getImageKey()) != null? true : 
            (ImageMemCache.getGifIcon(getIconGifUrl())!=null? true :
                (ImageMemCache.getImage(getImageWifiUrl()) != null) ? true : false);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Returns nothing while shouldDisplayImage is false, so nothing is served from memory in
        // that case.
        if (!shouldDisplayImage()) {
            return null;
        }
        Drawable item = ImageMemCache.getImage(key);
        if (item != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }
        return item;
    }
    
    /**
     * Returns 0 for every class type here; onClick passes 1 to 4 for download, update, retry and
     * action clicks and sends the result to PathAnalysis.
     */
    public long getBannerOperatorClickNode(int classType){
		return 0;
		
	}
	
	public long getBannerFourIconClickNode(){
		return 0;
		
	}
    
    /**
     * Action banners log the click and launch their target. App banners act on the current state:
     * 4 opens the app, 0 downloads (or opens the third-party detail page when appFrom is 2), 1 and
     * 7 pause, 6 resumes, 8 retries, 5 downloads the update, 2 installs, 9 patches a delta
     * download; 3, 10 and -1 do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mOptionView) {
        	if(getData() == null){
        		return ;
        	}
            if(getData().getType() == 2 ){
                PathAnalysis.append(getBannerOperatorClickNode(4));
                AdsAnalyze.getInstance().clicked(getData());
                // Ad information is copied into the launch parameters before the launch so the
                // launched target carries it.
                getData().adsInfoCopy(getData().getLaunchParam());
                LaunchManager.getInstance().launch(
                		getData().getLaunchParam(), 
                		getData().getPosition(), 
                		getActivity(), 
                		1,
                		getData().getId());
            }else if(getData().getType() == 1){
                AppInfo info = getData().getAppInfo();
                if (info == null) {
                    return;
                }
                // The copy happens before the state switch, so every branch receives an app with
                // the ad information.
                getData().adsInfoCopy(getData().getAppInfo());
                long aid = info.getAid();
                switch (getState()) {
                    case 4:
                        getActivity().startActivityForBackupLauncher(info.getPackageName(),info.getAid());
                        break;
                    case 0:
                        //install new
                        info.setSrcPosition(getPosition());
                        if(info.getAppFrom() == 2){
                        	AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
                        }else{
                        	PathAnalysis.append(getBannerOperatorClickNode(1));
                        	getDownloadManager().checkAndDownload(getActivity(),info);
                        }
                        break;
                    case 1:
                        getDownloadManager().pauseDownload(aid);
                        break;
                    case 6:
                        getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                        break;
                    case 7:
                        getDownloadManager().pauseDownload(aid);
                        break;
                    case 8:
                    	PathAnalysis.append(getBannerOperatorClickNode(3));
                        info.setSrcPosition(getPosition());
                        getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                        break;
                    case 5:
                    	PathAnalysis.append(getBannerOperatorClickNode(2));
                        info.setSrcPosition(getPosition());
                        getDownloadManager().checkAndDownload(getActivity(),info);
                        break;
                    case 2:
                        getDownloadManager().installDownloaded(info,false,false);
                        break;
                    case 9 : // 等待校验
                        getDownloadManager().patchDeltaDownload(aid);
                        break; 
                    default:
                        break;
                    }
            }
        }
      
    }

}
