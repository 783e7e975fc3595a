/*
 * Provides an abstract frame that swaps among an unloaded placeholder, a loading spinner with a
 * tip, an offline view with retry buttons, an empty-content view and the subclass's loaded view.
 * show() drives a three-state machine held in mState: from UNLOADED it shows the loading view and
 * runs a LoadingTask, either queued on the loader workgroup or run inline when isSynLoad() is
 * true; from LOADED it calls onRefresh(). The task runs the subclass's load() and then, on
 * success, attaches the view from createLoadedView() or falls back to the empty-content view. On
 * failure it reveals the offline view and leaves the state UNLOADED, so a retry click can call
 * show() again. The create and get hooks let subclasses replace child views or change paddings,
 * texts and click handling, and the orientation methods toggle the portrait and landscape variants
 * that the offline and empty views each hold.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.TipManager;

/**
 * 
 * 这是所有装载内容Frame的父类。每次显示一个Container的时候可以使用该类。
 * 
 * 子类需要复写的方法：
 * 
 * abstract public boolean load(View view)
 * 功能描述：为了显示出LoadedConentView必需要干的事，比如联网，读取文件等
 * 备注：本方法一般在后台线程中被调用
 * 
 * abstract public View createLoadedView()
 * 功能描述：已经加载完，应该显示到界面上的view
 * 备注：本方法是在前台线程中被调用
 *
 **/
public abstract class LoadingFrame extends FrameLayout implements android.view.View.OnClickListener {

    /**
     * Values kept in mState; show() branches on them, and onPostExecute, reset, resetNo and
     * showTargetView move between them.
     */
    public static final int STATE_UNLOADED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    /**
     * Written only by setPosition; nothing in this class reads it.
     */
    protected int curposition;
	/**
	 * Null when the context is not a MarketBaseActivity; the task checks for null, but init and
	 * most other methods dereference it directly.
	 */
	private MarketBaseActivity mActivity;

    /**
     * One load cycle. doInBackground calls the subclass's load(), and onPostExecute swaps the
     * child views to match the result and sets the next state.
     */
    class LoadingTask extends UIBackgroundTask<Void, Void, Boolean>
    {

        /**
         * Returns false without loading when the activity is already finishing, which
         * onPostExecute treats the same as a failed load unless it also sees the activity
         * finishing.
         */
        @Override
        protected Boolean doInBackground()
        {
            // The background thread priority keeps loading below the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Skipping load() here avoids network or file work for a screen that is going away.
            if (mActivity != null && mActivity.isFinishing()) {
                return Boolean.valueOf(false);
            } else {
                return Boolean.valueOf(load(mLoadingView));
            }
        }

		@Override
		protected boolean match(Object... params) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Leaves views and mState untouched once the activity is finishing, so the state stays
			// LOADING.
			if(mActivity != null && mActivity.isFinishing())
			{
				return;
			}
			
			// Failure branch: the state drops to UNLOADED so the retry buttons, which call show(),
			// start a fresh load.
			if (!result.booleanValue()) {
                mState = STATE_UNLOADED;
                if(mLoadingView != null)
                {
	                // Asks the manager with the constant STATE_LOADED (2) as the page argument,
	                // where the no-content branch below passes getPageID().
	                Drawable d = NoContentImgManager.getInstance(mActivity).getNoContentImgDrawable(STATE_LOADED, true);
	                if(d != null)
	                {
		                if(d instanceof BitmapDrawable)
		                {
		                	// Icons are sized to a third of the bitmap's pixel size times density,
		                	// e.g. a 300x150 bitmap at density 2.0 gives 200x100.
		                	float density = mActivity.getResources().getDisplayMetrics().density;
		                	// Both orientation images are resized so the icon is correct whichever
		                	// variant changeOfflineView later shows.
		                	RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) imgView_landscape.getLayoutParams();
		                	RelativeLayout.LayoutParams paramsLayout1 = (RelativeLayout.LayoutParams) imgView_portrait.getLayoutParams();
		        	        Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
		        	        if(bitmap != null)
		        	        {
		        	        	paramsLayout.height = (int)(bitmap.getHeight()*density/3.0f);
		        	        	paramsLayout.width = (int)(bitmap.getWidth()*density/3.0f);
		        	        	paramsLayout1.height = (int)(bitmap.getHeight()*density/3.0f);
		        	        	paramsLayout1.width = (int)(bitmap.getWidth()*density/3.0f);
		                    	imgView_landscape.setLayoutParams(paramsLayout);
		                    	imgView_portrait.setLayoutParams(paramsLayout1);
		        	        }
		                }
		                
		                // Non-bitmap drawables are still shown, just without the resize above.
		                imgView_landscape.setImageDrawable(d);
		                imgView_portrait.setImageDrawable(d);
	                }
	                // Guarded by mLoadingView, so a subclass that returns no loading view also
	                // never gets the offline view shown here.
	                mLoadingView.setVisibility(GONE);
	                // Caches the bottom view so later setBottomViewVisibility calls act on the
	                // offline view's copy.
	                mBottom = mOfflineView.findViewById(R.id.bottom_view);
					// For MainActivity the bottom view keeps the state set in createOfflineView;
					// other activities show it only in portrait.
					if(!(mActivity instanceof MainActivity))
					{
						setBottomViewVisibility(!mActivity.isLandscape());
					}
	                mOfflineView.setVisibility(VISIBLE);
                }
                // Subclass hook, run after the offline view is visible.
                loadPageErrorProcess();
            } else {
                // Read once so the same answer decides both which view is attached and the final
                // state.
                boolean hascontent = hasContent();
                if (hascontent)
                {
                    // Both hooks run on the UI thread here, after load() has finished;
                    // createBackgroundView returns null unless overridden.
                    mLoadedView = createLoadedView();
                    mBackgroundView = createBackgroundView();
                    if(mNoContentView != null)
                    {
                    	mNoContentView.setVisibility(GONE);
                    }
                }
                else
                {
                    if(mNoContentView != null)
                    {
                    	// Refreshes the prompt on both orientation variants in case
                    	// getNoContentTxtString() has changed since creation.
                    	setRefreshTxt(mNoContentView.findViewById(R.id.landscape),
                    			mNoContentView.findViewById(R.id.innercontainer),
                    			getNoContentTxtString());
                        ImageView imgView = findNoContentImg();
                        Drawable d = 
                    		NoContentImgManager.getInstance(mActivity).getNoContentImgDrawable(getPageID(),true);
                        
                    	// The instanceof test also excludes null. The same drawable is applied to
                    	// the current-orientation image and to the image in each variant, so both
                    	// orientations match.
                    	if(d != null && d instanceof BitmapDrawable)
                    	{
                    		setNoContentImg(imgView,d);
                    		
                    		View V= mNoContentView.findViewById(R.id.scrollcontainer);
                    		if(V != null)
                    		{
	                    		ImageView imgView1 = (ImageView) V.findViewById(R.id.img_icon);
	                    		setNoContentImg(imgView1,d);
                    		}
                    		
                    		V= mNoContentView.findViewById(R.id.innercontainer);
                    		if(V != null)
                    		{
	                    		ImageView imgView2 = (ImageView) V.findViewById(R.id.img_icon);
	                    		setNoContentImg(imgView2,d);
                    		}
                    	}
                    	
                    	// Bottom view is now taken from the empty view, replacing any cached
                    	// offline one.
                    	mBottom = mNoContentView.findViewById(R.id.bottom_view);
						if(!(mActivity instanceof MainActivity))
						{
							setBottomViewVisibility(!mActivity.isLandscape());
						}
                        mNoContentView.setVisibility(VISIBLE);
                    }
                    // The empty view stands in as the loaded view, so the attach code below moves
                    // it to the top of this frame, and the next show() from UNLOADED detaches it
                    // as mLoadedView.
                    mLoadedView = mNoContentView;
                }
                
                if (mLoadedView != null)
                {
                	// A view can have only one parent; addView throws IllegalStateException
                	// otherwise, so any earlier parent, this frame included, is left first.
                	ViewParent vp = mLoadedView.getParent();
                	if (vp instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) vp;
                        parent.removeView(mLoadedView);
                    }
                    ViewGroup.LayoutParams layoutparams = mLoadedView.getLayoutParams();
                    if (layoutparams == null) {
                        // Params that are missing or of another layout type are replaced so
                        // that the view gets RelativeLayout params of the same size.
                        mLoadedView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        if (mBackgroundView != null)
                            mBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    } else if (!(layoutparams instanceof RelativeLayout.LayoutParams)) {
                        mLoadedView.setLayoutParams(new RelativeLayout.LayoutParams(layoutparams.width, layoutparams.height));
                        if (mBackgroundView != null)
                            mBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(layoutparams.width, layoutparams.height));
                    } 
                    // The empty view may still be GONE from an earlier show(), so visibility is
                    // set for both kinds of loaded view.
                    mLoadedView.setVisibility(VISIBLE);
                    // Gives the view a size and position right away against the frame's current
                    // bounds.
                    measureAndLayoutLoadedView(mLoadedView);
                    // Special params apply only to real content; the empty view keeps the params
                    // fixed above.
                    if (getLoadViewSpecialLayoutParams() != null && hascontent) {
                        mLoadedView.setLayoutParams(getLoadViewSpecialLayoutParams());
                        if (mBackgroundView != null)
                            mBackgroundView.setLayoutParams(getLoadViewSpecialLayoutParams());
                    }
                    ViewParent viewparent = getParent();
                    // When isRemoveLoadingFrame() is true and the frame has a ViewGroup parent,
                    // the frame replaces itself with the loaded view; the background view is not
                    // added on that path.
                    if (!isRemoveLoadingFrame() || viewparent == null || viewparent == null || !(viewparent instanceof ViewGroup)) {
                        if (mBackgroundView != null)
                            addView(mBackgroundView);
                        // Added last so it sits above the loading, offline and empty children in
                        // drawing order.
                        addView(mLoadedView);
                    } else {
                        ViewGroup viewgroup = (ViewGroup) viewparent;
                        viewgroup.removeView(LoadingFrame.this);
                        viewgroup.addView(mLoadedView);
                    }
                }
                // Hidden on both branches of hasContent so the spinner never overlaps the result.
                if(mLoadingView != null) {
                	mLoadingView.setVisibility(GONE);
                }
                // With no content and refreshOnNoContent() true, the state goes back to UNLOADED
                // so the next show() loads again instead of calling onRefresh().
                if (!hascontent && refreshOnNoContent()) {
                    mState = STATE_UNLOADED;
                } else {
                    mState = STATE_LOADED;
                }
            }
        }

		@Override
		protected void onProgressUpdate(Void... obj) {
			
		}
    }
    
    /**
     * Callers must pass a BitmapDrawable, since the cast is unchecked. The image's existing params
     * are resized in place with the same third-of-scaled-size rule as in onPostExecute.
     */
    private void setNoContentImg(ImageView imgView, Drawable d)
    {
    	if(imgView == null || d == null)
    		return;
    
    	float density = mActivity.getResources().getDisplayMetrics().density;
    	ViewGroup.LayoutParams paramsLayout = imgView.getLayoutParams();
        Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
        if(bitmap != null)
        {
        	paramsLayout.height = (int)(bitmap.getHeight()*density/3.0f);
        	paramsLayout.width = (int)(bitmap.getWidth()*density/3.0f);
        	imgView.setLayoutParams(paramsLayout);
        }
        
        imgView.setImageDrawable(d);
    }
    
    /**
     * Optional placeholder from createUnloadedView(); null by default, so it is never added.
     */
    private View mUnloadedView;
    
    /**
     * Child views are stored as created in init; the loaded and background views change on each
     * load cycle.
     */
    private View mLoadingView;
    
    private View mLoadedView;
    private View mBackgroundView;
    private View mOfflineView;
    private View mNoContentView;
    /**
     * The task started by the last show(); cancelled when a new load starts.
     */
    private LoadingTask mCurrentLoadingTask;
    /**
     * Holds one of the STATE_ constants; guarded by synchronized(this) in show and the reset and
     * loading methods, but written without the lock inside onPostExecute.
     */
    private int mState;
    /**
     * Set by the default createOfflineView; the failure branch of onPostExecute uses both images.
     */
    private ImageView imgView_landscape;
    private ImageView imgView_portrait;
    /**
     * Spinner and tip label exist only when the default createLoadingView runs; onChangeTheme and
     * setLoadingText check them for null.
     */
    private MarketImageView progress;
    private TextView mTextTips;
    /**
     * showTargetView acts only on TypeOfflineView; every other value falls through to the empty
     * default case.
     */
    public static enum EViewType
    {
    	TypeUnloadedView,
    	TypeLoadingView,
    	TypeLoadedView,
    	TypeOfflineView,
    	TypeNoContentView,
    }
    
    /**
     * 返回随机显示的Tips文字
     * @return
     */
    public String getTips() {
		// Set by the default createLoadingView, so it is null if that method is overridden.
		return mTips;
	}

	private String mTips;

	/**
	 * All three constructors store the activity before init() because init and the default create
	 * hooks read mActivity.
	 */
	public LoadingFrame(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        if(context instanceof MarketBaseActivity) {
        	mActivity = (MarketBaseActivity) context;
        }
        init();
    }

    /**
     * Same order as the other constructors: store the activity, then build the children.
     */
    public LoadingFrame(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        if(context instanceof MarketBaseActivity) {
        	mActivity = (MarketBaseActivity) context;
        }
        init();
    }

    /**
     * Every constructor sets mActivity when the context is a MarketBaseActivity. init() and the
     * default create methods dereference mActivity, so other contexts work only if init and every
     * create hook avoid it.
     */
    public LoadingFrame(Context context)
    {
        super(context);
        if(context instanceof MarketBaseActivity) {
        	mActivity = (MarketBaseActivity) context;
        }
        init();
    }
    
    /**
     * Created in init before createOfflineView, which appends its layout; changeOfflineView walks
     * every entry.
     */
    private List<RelativeLayout> offlineLayout;
    
    public View getLoadedView() {
		return mLoadedView;
	}

    /**
     * One of the STATE_ constants, possibly changed by the UI callback just after it is read.
     */
    public int getState() {
		return mState;
	}

	/**
	 * Reports GONE when no empty view exists, so callers can treat absence as hidden.
	 */
	public int getNoContentViewVisiblity()
	{
		if(mNoContentView != null)
			return mNoContentView.getVisibility();
		return GONE;
	}
	
	private View mBottom;
	/**
	 * Without a cached bottom view, looks it up in whichever of the offline and empty views is
	 * visible and caches it; the later lookup wins when both are visible.
	 */
	public void setBottomViewVisibility(boolean visibility)
	{
		if(mBottom == null)
		{
			if(mOfflineView.getVisibility() == VISIBLE)
			{
				mBottom = mOfflineView.findViewById(R.id.bottom_view);
			}
			if(mNoContentView.getVisibility() == VISIBLE)
			{
				mBottom = mNoContentView.findViewById(R.id.bottom_view);
			}
			if(mBottom != null)
			{
				int v = View.VISIBLE;
				if(!visibility)
				{
					mBottom.setVisibility(View.GONE);
				}
				else if(visibility)
				{
					mBottom.setVisibility(v);
				}
			}
			else
			{
				// Nothing is cached in this case, so the next call searches again.
				LogUtils.e("Error：There is no BottomView in offlineView or noContentView");
			}
		}
		else
		{
			int v = View.VISIBLE;
			if(!visibility)
			{
				mBottom.setVisibility(View.GONE);
			}
			else if(visibility)
			{
				mBottom.setVisibility(v);
			}
		}
	}
	
	/**
	 * The update is posted rather than applied at once, so it takes effect on the UI thread; empty
	 * text or a missing label leaves the current tip as is.
	 */
	public void setLoadingText(final String tips){
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				if(!StringUtils.isEmpty(tips) && mTextTips != null) {
					mTextTips.setText(tips);
					mTextTips.setVisibility(View.VISIBLE);
				}
			}
		});
	}


    /**
     * Called from the superclass constructor, so overridden create hooks run before the subclass's
     * own field initializers have set their fields.
     */
    private void init()
    {
    	if(isTranparentBgColor())
    		setBackgroundColor(Color.TRANSPARENT);
    	else
    		setBackgroundDrawable(mActivity.getResDrawable(R.color.bg_page));
        // Starts UNLOADED (0) so the first show() triggers a load.
        mState = 0;
        mUnloadedView = createUnloadedView();
        // The same params object is shared by every child added here.
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Children are added in the order unloaded, loading, offline, empty; getCurrentVisibleView
        // relies on this order.
        if (mUnloadedView != null) {
            mUnloadedView.setTag("mUnloadedView");
            addView(mUnloadedView, layoutparams);
        }
        mLoadingView = createLoadingView();
        if (mLoadingView != null)
        {
            mLoadingView.setTag("mLoadingView");
            addView(mLoadingView, layoutparams);
        }
        
        // Must exist before createOfflineView runs, since that method adds its layout to this
        // list.
        offlineLayout = new ArrayList<RelativeLayout>();
        
        mOfflineView = createOfflineView();
        if(mOfflineView != null)
        {
        	mOfflineView.setTag("mOfflineView");
        	addView(mOfflineView, layoutparams);
        	// Hidden until a load fails or showTargetView asks for it.
        	mOfflineView.setVisibility(GONE);
        }
        
        mNoContentView = createNoContentView();
        if(mNoContentView != null)
        {
        	mNoContentView.setVisibility(GONE);
        	// Being clickable, the empty view takes taps itself instead of passing them to views
        	// behind it.
        	mNoContentView.setClickable(true);
        	// An overridden createNoContentView may return a view already attached elsewhere;
        	// adding it again would throw.
        	if(mNoContentView.getParent() == null) addView(mNoContentView, layoutparams);
        }
    }
    
    /**
     * Calls cancelExecutingTasks on the shared AsyncContentLoader singleton rather than cancelling
     * mCurrentLoadingTask.
     */
    public void cancelLoad()
    {
    	AsyncContentLoader ads = AsyncContentLoader.getInstance();
    	ads.cancelExecutingTasks();
    }

    public void onRefresh() {
    }

    //加载失败后的处理
    protected void loadPageErrorProcess()
    {
    }

    /**
     * Consulted only when hasContent() is false after a successful load; true keeps the frame
     * reloadable.
     */
    protected boolean refreshOnNoContent()
    {
        return true;
    }

    /**
     * Asked on the UI thread after load() succeeds; false routes the result to the empty view.
     */
    public boolean hasContent()
    {
        return true;
    }

    //负责加载良好后的View
    public abstract View createLoadedView();

    //负责联网或读取文件的事情
    public abstract boolean load(View view);

    //负责显示运行状态的载入中界面
    public View createLoadingView()
    {
        // Builds a vertical stack: themed spinner, then a tip label centred below it, then an
        // optional bottom spacer.
        progress = new MarketImageView(getContext());
        progress.setImageDrawable(mActivity.getThemeDrawable(R.drawable.new_spinner));
        mTextTips = new TextView(mActivity);
        int tipPadding = mActivity.getThemeDimensionPixel(R.dimen.loading_frame_text_tip_padding);
        mTextTips.setPadding(tipPadding, 0, tipPadding, 0);
        mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextTips.setTextColor(mActivity.getColorRes(R.color.loading_tips_color));
        mTextTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.loading_tips_size));
        mTextTips.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_loading));
        // A random tip is used when available; an empty one falls back to the generic loading
        // string.
        mTips = TipManager.getInstance(mActivity).getRandomTip();
        if(StringUtils.isEmpty(mTips)) {
        	mTextTips.setText(mActivity.getString(R.string.loading));
        } else {
        	mTextTips.setText(mTips);
        }
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		ll.addView(progress, p);
		
		p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.topMargin = mActivity.getDimensionPixel(R.dimen.tip_top_bottom);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		p.leftMargin = p.rightMargin = mActivity.getThemeDimensionPixel(R.dimen.loading_frame_text_tip_margin); 
		ll.addView(mTextTips, p);
        
        // A non-zero value adds a full-width spacer of that height under the tip, which moves the
        // centred group up.
        int padding = getLoadingViewPaddingBottom();
        if(padding != 0) {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding);
        	ll.addView(new View(mActivity), params);
        }
        return ll;
    }
    
    protected int getLoadingViewPaddingBottom() {
		return 0;
	}
    
    protected int getNoContentViewBottomPadding() {
		return 0;
	}
    
    /**
     * Null by default; a non-null value replaces the loaded and background views' params after
     * they are laid out.
     */
    protected RelativeLayout.LayoutParams getLoadViewSpecialLayoutParams() {
    	return null;
    }

    //负责显示运行状态的离线界面    
    public View createOfflineView()
    {
    	//竖屏
    	RelativeLayout layout = new RelativeLayout(getContext());
    	// The id lets the offline container be found by id.
    	layout.setId(R.id.offline_view);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	layout.setLayoutParams(lp);
        View view = mActivity.inflate(R.layout.offline_layout);
        view.setId(R.id.innercontainer);
        imgView_portrait = (ImageView) view.findViewById(R.id.img_icon);
        imgView_portrait.setImageResource(R.drawable.bg_no_comment);
        // Holds the portrait and landscape retry buttons so onChangeTheme can re-theme both.
        retryBtn = new TextView[2];
        TextView btnOfflineRetry = (Button) view.findViewById(R.id.btn_offline_retry);
        btnOfflineRetry.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        btnOfflineRetry.setTextColor(mActivity.getResources().getColor(R.color.btn_default));
        // These params end up only on the landscape button, at the setLayoutParams call below.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mActivity.getDimensionPixel(R.dimen.loading_frame_btn_width),
        		mActivity.getDimensionPixel(R.dimen.list_item_op_height));
        rlp.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0, 0);
        btnOfflineRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure branch left the state UNLOADED, so this starts a new load.
				show();
			}
        });
        retryBtn[0] = btnOfflineRetry;
        
        //横屏
        View localinnerLayout_landscape = mActivity.inflate(R.layout.landscape_btn_no_content_layout);
    	imgView_landscape = (ImageView) localinnerLayout_landscape.findViewById(R.id.img_icon);
    	TextView mTxtV = (TextView) localinnerLayout_landscape.findViewById(R.id.txt_no_content);
    	// In MainActivity the landscape bottom view is made visible here, and onPostExecute does
    	// not change it later.
    	if(mActivity instanceof MainActivity)
    		localinnerLayout_landscape.findViewById(R.id.bottom_view).setVisibility(VISIBLE);
    	imgView_landscape.setImageResource(R.drawable.bg_no_comment);
    	mTxtV.setText(R.string.offline_text);
    	mTxtV.setTextColor(Color.BLACK);
    	mTxtV.setTextSize(18);
    	localinnerLayout_landscape.setId(R.id.landscape);
        
    	TextView retryBtnLayout_landscape = (TextView) localinnerLayout_landscape.findViewById(R.id.btn_no_content_refresh);
        retryBtnLayout_landscape.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        retryBtnLayout_landscape.setTextColor(mActivity.getResources().getColor(R.color.btn_default));
        retryBtnLayout_landscape.setText(R.string.retry);
        
        rlp.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryBtnLayout_landscape.setLayoutParams(rlp);
        
        retryBtnLayout_landscape.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
        });
        retryBtn[1] = retryBtnLayout_landscape;
        
        // Both variants share these params and are stacked in the same spot; only one is visible
        // at a time.
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        // Non-zero padding is applied to both variants' inner content so they stay aligned.
        int layoutPaddingBottom = getOfflineViewPaddingBottom();
        if(layoutPaddingBottom != 0) {
        	view.findViewById(R.id.offline_content).setPadding(0, 0, 0, layoutPaddingBottom);
        	localinnerLayout_landscape.findViewById(R.id.relative_content).setPadding(0, 0, 0, layoutPaddingBottom);
        }

        layout.addView(view, rlp1);
        layout.addView(localinnerLayout_landscape, rlp1);
        
        // Picks the variant for the orientation at creation time; changeOfflineView updates it
        // after rotation.
        if(mActivity.isLandscape())
        {
        	layout.findViewById(R.id.innercontainer).setVisibility(GONE);
        	layout.findViewById(R.id.landscape).setVisibility(VISIBLE);
        }
        else
        {
        	layout.findViewById(R.id.innercontainer).setVisibility(VISIBLE);
        	layout.findViewById(R.id.landscape).setVisibility(GONE);
        }
        
        // Registered so changeOfflineView can toggle variants later.
        offlineLayout.add(layout);
        
        return layout;
    }

    protected int getOfflineViewPaddingBottom() {
		return 0;
	}

	//方向改变后改变offlineview显示的横竖屏
    public void changeOfflineView() {
    	// Toggles every registered offline layout between its portrait container and its landscape
    	// container.
    	for(int i = 0; i < offlineLayout.size(); i++) {
        	if(offlineLayout != null) {
        		if(mActivity.isLandscape()) {
            		offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(GONE);
            		offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(VISIBLE);
            	} else {
            		offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(VISIBLE);
            		offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(GONE);
            	}
        	}
    	}
    }
    
    //方向改变后改变noContentview显示的横竖屏
    public void changNoContentView() {
    	// No empty view, nothing to toggle.
    	if(mNoContentView == null)
    		return;
    	
    	// Landscape shows the scroll-wrapped variant; portrait shows the plain one.
    	if(mActivity.isLandscape()) {
    		View V= mNoContentView.findViewById(R.id.innercontainer);
    		if(V != null){
    			V.setVisibility(View.GONE);
    		}
    		
    		V= mNoContentView.findViewById(R.id.scrollcontainer);
    		if(V != null){
    			V.setVisibility(View.VISIBLE);
    		}
    	} else {
    		View V= mNoContentView.findViewById(R.id.innercontainer);
    		if(V != null){
    			V.setVisibility(View.VISIBLE);
    		}
    		
    		V= mNoContentView.findViewById(R.id.scrollcontainer);
    		if(V != null){
    			V.setVisibility(View.GONE);
    		}
    	}
    }
    
    //负责显示内容为空的界面
    public View createNoContentView() 
    {    	
    	// The landscape variant sits in a ScrollView (scrollcontainer) and the portrait one as
    	// innercontainer, both centred in one RelativeLayout.
    	RelativeLayout layout = new RelativeLayout(mActivity);
    	layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        ScrollView scroll = new ScrollView(mActivity);
        
        //横屏布局
        RelativeLayout landscapeLayout = (RelativeLayout) inflate(getContext(), R.layout.landscape_btn_no_content_layout,null);
        //竖屏布局
        RelativeLayout innerLayout = (RelativeLayout) inflate(getContext(), R.layout.btn_no_content_layout,null);
        landscapeLayout.setId(R.id.landscape);
        innerLayout.setId(R.id.innercontainer);
        
        // Both variants get the same button text, listener and visibility, so the two stay
        // consistent.
        TextView refreshBtn = (TextView) landscapeLayout.findViewById(R.id.btn_no_content_refresh);
        refreshBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        String btn_name = getNoContentBtnTxtString();
        if(btn_name != null)
        {
        	refreshBtn.setText(btn_name);
        }
        // Without a custom listener the frame itself handles clicks, and onClick opens the home
        // feature.
        OnClickListener click = getNoContentBtnClickListener();
        if(click == null){
        	refreshBtn.setOnClickListener(this);
        } else {
        	refreshBtn.setOnClickListener(click);
        }
        
        boolean isNoContetnBtnHomeInvisible = isNoContetnBtnHomeInvisible();
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        if(isNoContetnBtnHomeInvisible) refreshBtn.setVisibility(View.INVISIBLE);
        
        refreshBtn = (TextView) innerLayout.findViewById(R.id.btn_no_content_refresh);
        refreshBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        if(btn_name != null)
        {
        	refreshBtn.setText(btn_name);
        }
        if(click == null){
        	refreshBtn.setOnClickListener(this);
        } else {
        	refreshBtn.setOnClickListener(click);
        }
        if(isNoContetnBtnHomeInvisible) refreshBtn.setVisibility(View.INVISIBLE);
        
        // A null or empty prompt leaves the layouts' own text unchanged.
        String promptString = getNoContentTxtString();
        setRefreshTxt(landscapeLayout, innerLayout, promptString);
        
        
        scroll.setId(R.id.scrollcontainer);
        // Stretches short landscape content to the full scroll height.
        scroll.setFillViewport(true);
        scroll.addView(landscapeLayout, rlp);

        int layoutPaddingBottom = getNoContentViewBottomPadding();
        if(layoutPaddingBottom != 0) {
        	landscapeLayout.findViewById(R.id.relative_content).setPadding(0, 0, 0, layoutPaddingBottom);
        	innerLayout.findViewById(R.id.no_content_body).setPadding(0, 0, 0, layoutPaddingBottom);
        }

        layout.addView(scroll, rlp);
        layout.addView(innerLayout, rlp);
        
        // Initial variant follows the orientation at creation time; changNoContentView updates it
        // later.
        if(mActivity.isLandscape())
        {
        	layout.findViewById(R.id.innercontainer).setVisibility(GONE);
        	layout.findViewById(R.id.scrollcontainer).setVisibility(VISIBLE);
        }
        else
        {
        	layout.findViewById(R.id.scrollcontainer).setVisibility(GONE);
        	layout.findViewById(R.id.innercontainer).setVisibility(VISIBLE);
        }
        
        return layout;
    }

    /**
     * 是否隐藏空白页面上的按钮
     * @return
     */
    protected boolean isNoContetnBtnHomeInvisible() {
		return false;
	}

    /**
     * 返回空白页面按钮的点击响应，为null时默认打开主页面
     * @return
     */
    protected android.view.View.OnClickListener getNoContentBtnClickListener() {
		return null;
	}

	/**
     * 返回空白按钮的文字
     * @return
     */
    protected String getNoContentBtnTxtString() {
		return null;
	}

	/**
     * 返回空白页面个人提示文字
     * @return
     */
    protected String getNoContentTxtString() {
		return null;
	}
    
    protected boolean isTranparentBgColor(){
		return false;
	}

	/**
	 * Null by default, so no placeholder child is added.
	 */
	public View createUnloadedView()
    {
        return null;
    }

    /**
     * When true, a successful load replaces this frame in its parent with the loaded view.
     */
    protected boolean isRemoveLoadingFrame()
    {
        return false;
    }
    
    /**
     * When true, show() runs load() on the calling thread and applies the result before returning.
     */
    public boolean isSynLoad() {
        return false;
    }
    
    /**
     * Always true here; nothing in this class reads it.
     */
    public boolean isShowLoading() {
        return true;
    }

    /**
     * Synchronized with the reset and loading methods so state changes from different callers do
     * not interleave.
     */
    public void show()
    {
    	synchronized(this)
    	{
	        switch (mState)
	        {
	        default:
	        	break;
	
	        case STATE_UNLOADED:
	            LogUtils.d("Current state is UNLOADED, start to load!");
	            mState = STATE_LOADING;
	            // Drops the previous result, and its background view, so onPostExecute can attach
	            // a new one.
	            if (mLoadedView != null) {
	            	removeView(mLoadedView);
	            	if(mBackgroundView != null) {
	                    removeView(mBackgroundView);
	                    mBackgroundView = null;
	                }
	                mLoadedView = null;
	            }
	            if(mOfflineView != null) {  
	            	mOfflineView.setVisibility(GONE);
	            }
	            if(mLoadingView != null) {
	            	mLoadingView.setVisibility(VISIBLE);
				}
	            if (mNoContentView != null) {
	            	mNoContentView.setVisibility(GONE);
				}
	            
	            // Any earlier task is cancelled before a new one is created, so only the newest
	            // task is kept.
	            if(mCurrentLoadingTask != null)
	            {
	                mCurrentLoadingTask.cancel();
	            }
	            
	            mCurrentLoadingTask = new LoadingTask();
	            if(isSynLoad()) {
	            	// The status is set around the inline call so the task reports running and
	            	// then finished, as it would when queued.
	            	mCurrentLoadingTask.mStatus = BackgroundTask.Status.RUNNING;
	            	// mLoadedView is always null at this point, so the inline load receives null,
	            	// unlike the queued path, which passes mLoadingView.
	            	mCurrentLoadingTask.onPostExecute(Boolean.valueOf(load(mLoadedView)));
	            	mCurrentLoadingTask.mStatus = BackgroundTask.Status.FINISHED;
	            } else {
	            	// Queued on the workgroup from getAsyncContentLoader(), which subclasses can
	            	// override.
	            	getAsyncContentLoader().addTask(mCurrentLoadingTask);
	            }
	            break;
	
	        case STATE_LOADING:
	            // A second show() during a load is ignored rather than starting another task.
	            LogUtils.d("Current state is LOADING, do nothing!");
	            break;
	
	        case STATE_LOADED:
	            LogUtils.d("Current state is LOADED, refresh!");
	            // Refreshing a loaded page is left to the subclass hook.
	            onRefresh();
	            break;
	        }
    	}
    }

    public int getPageID()
    {
        // Page argument passed to NoContentImgManager when picking the empty-view icon.
        return 1;
    }

    public ThreadPool.Workgroup getAsyncContentLoader()
    {
        return AsyncContentLoader.getInstance();
    }

    /**
     * Returns to the placeholder without touching the offline and empty views or the running task.
     */
    public void reset()
    {
    	synchronized(this)
    	{
	        mState = STATE_UNLOADED;
	        if (mLoadingView != null) {
	            mLoadingView.setVisibility(GONE);
	        }
	        if (mLoadedView != null) {
	            mLoadedView.setVisibility(GONE);
	        }
	        if (mUnloadedView != null) {
	            mUnloadedView.setVisibility(VISIBLE);
	        }    		
    	}
    }
    
    /**
     * Forces the spinner without starting a task; the offline view keeps its visibility.
     */
    public void setLoading()
    {
    	synchronized(this)
    	{
    		mState = STATE_LOADING;
	        if (mUnloadedView != null) {
	            mUnloadedView.setVisibility(GONE);
	        }
	        if (mLoadedView != null) {
	            mLoadedView.setVisibility(GONE);
	        }
	        if(mNoContentView != null) {
	        	mNoContentView.setVisibility(GONE);
			}
	        if (mLoadingView != null) {
	            mLoadingView.setVisibility(VISIBLE);
	        }
    	}
    }
 
    /**
     * Shows the empty view directly, with no load. mNoContentView must be non-null here, since it
     * is dereferenced without a check.
     */
    public void resetNo()
    {
    	synchronized(this)
    	{
	        if (mLoadingView != null) {
	        	mLoadingView.setVisibility(GONE);
	        }
	        if (mLoadedView != null) {
	        	mLoadedView.setVisibility(GONE);
	        }
	        if (mUnloadedView != null) {
	        	mUnloadedView.setVisibility(GONE);
	        }
	        if (mOfflineView != null) {
	        	mOfflineView.setVisibility(GONE);
	        }
	        if (mBackgroundView != null) {
	        	mBackgroundView.setVisibility(GONE);
	        }
	        
        	mBottom = mNoContentView.findViewById(R.id.bottom_view);
        	ImageView imgView = findNoContentImg();
        	Drawable d = 
        		NoContentImgManager.getInstance(mActivity).getNoContentImgDrawable(getPageID(), true);                        
        	// Resizes the icon for the current orientation with the third-of-scaled-size rule;
        	// other drawables are shown at the view's existing size.
        	if(imgView != null && d != null)
        	{ 
            	if(d != null && d instanceof BitmapDrawable)
            	{
            		float density = mActivity.getResources().getDisplayMetrics().density;
            		ViewGroup.LayoutParams paramsLayout = imgView.getLayoutParams();
        	        Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
        	        if(bitmap != null)
        	        {
        	        	paramsLayout.height = (int)(bitmap.getHeight()*density/3.0f);
        	        	paramsLayout.width = (int)(bitmap.getWidth()*density/3.0f);
                    	imgView.setLayoutParams(paramsLayout);
        	        }
            	}
            	imgView.setImageDrawable(d);
        	}
        	mNoContentView.setVisibility(VISIBLE);
			
			// UNLOADED, so a later show() loads again.
			mState = STATE_UNLOADED;
			
			// show() may have detached the empty view, since it can be mLoadedView, or it may sit
			// in another parent; it is moved back under this frame if it is not a direct child.
			boolean find = false;
			for(int i=0; i<getChildCount(); i++) {
				if(getChildAt(i) == mNoContentView) {
					find = true;
					break;
				}
			}
			if(find == false) {
				ViewParent vp = mNoContentView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup) vp).removeView(mNoContentView);
				}
				addView(mNoContentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
    	}
    }
    
    /**
     * Only TypeOfflineView does anything: it hides every other child, shows the offline view and
     * optionally swaps its icon.
     */
    public void showTargetView(EViewType type, Drawable noDrawable) {
        ImageView imgView;
        switch (type) {
        	default:
        		break;
        	
	    	case TypeOfflineView:
	    		synchronized(this) {
	                if (mLoadingView != null) {
	                	mLoadingView.setVisibility(GONE);
	                }
	                if (mLoadedView != null) {
	                	mLoadedView.setVisibility(GONE);
	                }
	                if (mUnloadedView != null) {
	                	mUnloadedView.setVisibility(GONE);
	                }
                	if(mNoContentView != null) {
    	            	mNoContentView.setVisibility(GONE);
    				}
                	if (mBackgroundView != null) {
                    	mBackgroundView.setVisibility(GONE);
                    }
                	// The bottom view cache now points at the offline view's copy.
                	mBottom = mOfflineView.findViewById(R.id.bottom_view);
                	// The drawable goes only to the image of the variant for the current
                	// orientation.
                	if(noDrawable!=null) {
	                	if(mActivity.isLandscape())
                		{
                			imgView = (ImageView) mOfflineView.findViewById(R.id.landscape)
                			.findViewById(R.id.img_icon);
                		} else {
                			imgView = (ImageView) mOfflineView.findViewById(R.id.innercontainer)
                			.findViewById(R.id.img_icon);
                		}
	                	imgView.setImageDrawable(noDrawable);
                    }
                	mOfflineView.setVisibility(VISIBLE);
                	
        			// UNLOADED, so a retry click or show() starts a load.
        			mState = STATE_UNLOADED;
        			
        			boolean find = false;
        			for(int i=0; i<getChildCount(); i++) {
        				if(getChildAt(i) == mOfflineView) {
        					find = true;
        					break;
        				}
        			}
        			// The offline view is added back only if it is no longer a direct child, so it
        			// is never added twice.
        			if(find == false) {
        				addView(mOfflineView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        			}
            	}
				break;
        }
    	
    }


    /**
     * Measures against the frame's size and places the view at the padded origin.
     */
    protected void measureAndLayoutLoadedView(View loadedView)
    {
        // 0x80000000 is MeasureSpec.AT_MOST, so the view may be any size up to the frame's width
        // and height.
        loadedView.measure(android.view.View.MeasureSpec.makeMeasureSpec(getWidth(), 0x80000000), android.view.View.MeasureSpec.makeMeasureSpec(getHeight(), 0x80000000));
        // Inner width and height, used as the right and bottom edges; with a 480x800 frame and no
        // padding this gives layout(0, 0, 480, 800).
        int j = (getRight() - getLeft() - getPaddingLeft()) - getPaddingRight();
        int i = (getBottom() - getTop() - getPaddingTop()) - getPaddingBottom();
        loadedView.layout(getPaddingLeft(), getPaddingTop(), j, i);
    }

    public void setPosition(int currentDownloadingIndex) {
    	curposition = currentDownloadingIndex;
	}
    
    /**
     * 查找noContent界面上对应的imageView
     */
    public ImageView findNoContentImg()
    {
    	if(mActivity.isLandscape())
    	{
	    	View V= mNoContentView.findViewById(R.id.scrollcontainer);
			if(V != null){
		    	ImageView imgView = (ImageView) V.findViewById(R.id.img_icon);
		    	return imgView;
			}
    	}
    	else
    	{
    		View V= mNoContentView.findViewById(R.id.innercontainer);
			if(V != null){
		    	ImageView imgView = (ImageView) V.findViewById(R.id.img_icon);
		    	return imgView;
			}
    	}
    	
    	return null;
    }
    
    public boolean isOfflineViewShown() {
    	// True only when the offline view exists and is VISIBLE, whatever its parents' visibility.
    	return mOfflineView != null && mOfflineView.getVisibility() == VISIBLE;
    }

	@Override
	public void onClick(View v) {
		// Reached only from empty-view buttons that kept the default listener; other ids are
		// ignored.
		if(v.getId() == R.id.btn_no_content_refresh)
		{
			MarketBaseActivity.goHomeFeatrue(mActivity);
		}
	}
	
	/**
	 * Runs on the UI thread, so it can be called from the loading thread; missing views are
	 * skipped.
	 */
	public void setNoContentViewPrompt(final int resid) {
		if(mNoContentView != null) {
			if(mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// With the default layout, findViewById returns the first match in child
						// order, the landscape copy inside the scroll container, so the portrait
						// copy is set separately below.
						TextView mTxtV = (TextView) mNoContentView.findViewById(R.id.txt_no_content);
				    	if(mTxtV != null)
				    		mTxtV.setText(resid);
				    	View inner = mNoContentView.findViewById(R.id.innercontainer);
				    	if(inner != null) {
				    		mTxtV = (TextView) inner.findViewById(R.id.txt_no_content);
				    		if(mTxtV != null)
				    			mTxtV.setText(resid);
				    	}
					}
				});
			}
		}
	}
	
	/**
	 * Both views must contain txt_no_content when the prompt is non-empty, because the lookups are
	 * not null-checked.
	 */
	private void setRefreshTxt(View landscape, View inner, String promptString) {
    	if(!StringUtils.isEmpty(promptString)) {
            TextView txtNoContent = (TextView) landscape.findViewById(R.id.txt_no_content);
            txtNoContent.setText(promptString);  
            txtNoContent = (TextView) inner.findViewById(R.id.txt_no_content);
            txtNoContent.setText(promptString);        		
    	}
	}
	
	/**
	 * Returns the visible direct child with the lowest index, or null; children added in init come
	 * before later loaded views.
	 */
	public View getCurrentVisibleView() {
		View v = null;
		for(int i=0; i<getChildCount();  i++) {
			if(getChildAt(i) != null && getChildAt(i).getVisibility() == VISIBLE) {
				v = getChildAt(i);
				break;
			}
		}
		return v;
	}
	
	/**
	 * 改变主题时重新设置重试按钮背景和载入图标
	 */
	private TextView[] retryBtn;
	/**
	 * Re-applies the themed retry background and spinner drawable; views made by overridden create
	 * hooks are skipped because these fields stay null.
	 */
	public void onChangeTheme() {
		if(retryBtn != null) {
			for(TextView v: retryBtn) {
		        v.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
			}
		}
    	if(progress != null) {
    		progress.setImageDrawable(mActivity.getThemeDrawable(R.drawable.new_spinner));
    	}
	}
	
	public View createBackgroundView() {
		return null;
	}
	
}
