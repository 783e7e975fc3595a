/*
 * Builds and drives one banner row for a single app. The row shows the app's icon, which may be
 * static or an animated GIF, its name and description, and an operation button that shares its
 * slot with a progress bar. initView assembles the view tree, and setData binds the app and runs
 * onInitOperateState, which calls refreshState. refreshState turns the download manager's state
 * and the installed version into a numeric row state for setState; onState then sets the label,
 * progress and colors. onClick routes row clicks to enterDetail and button clicks, chosen by the
 * current mState, to the download manager. Icons load through AsyncImageLoader callbacks backed by
 * ImageMemCache.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.ImageUtils;

/**
 * The holder's data (getData) is the banner entry of type T, while mAppInfo is the app whose
 * state, texts and icon are shown; the two are set separately and both must be present for setData
 * to fill the row.
 */
public class SimpleAppInfoHolderForBanner<T extends BannerInfo> extends BaseHolder<T> implements ImageItem,
    AsyncImageLoader.ImageLoader, View.OnClickListener
{
    private TextView mAppSizeTv;

    private TextView mAppDownloadNumTv;

    private TextView mAppDesc;
    
    private GifImageView mAppGifIcon;

    /**
     * The last state onState accepted; case 1 reads it to turn off the progress animation right
     * after a retry state (8).
     */
    private int lastState = -1;

    /**
     * stateChanged is false when the same state is reported again, so most cases only reapply the
     * colors through setProStatus and keep the current label. The progress states 1 and 6 update
     * on every call because their progress moves. An unknown state resets mState to -1, logs, and
     * returns before lastState is updated, so the next valid state counts as a change.
     */
    protected void onState(int state, boolean stateChanged, float deltaDownloadProgress)
    {
        switch (state)
        {
            case 0:
                // getAppFrom() == 2 is the same test onClick and enterDetail use to send the app
                // to enterThirdWapDetail; here the label comes from the app's own download text
                // instead of the standard string.
                if (mAppInfo.getAppFrom() == 2)
                {
                    setOperationText(mAppInfo.getDownloadTxt());
                }
                else
                {
                    setOperationText(getThemeResources().getString(R.string.download));
                }
                setTxtProEnable(true);
                if (mPrg != null)
                {
                    mPrg.setProgress(0);
                }
                setProStatus(0);
                break;
            case 1:
                // The initial progress is looked up per aid; a negative value turns the initial
                // segment off in setOperationInitialProgress instead of drawing it.
                setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(
                    mAppInfo.getAid()));
                // deltaDownloadProgress is a fraction scaled to percent, so 0.42 becomes 42. There
                // is no animation while onInitOperateState runs (mIsInitProgress), so a freshly
                // bound row jumps straight to its progress, and none when the previous state was a
                // retry.
                setOperationProgress((int) (deltaDownloadProgress * 100), !mIsInitProgress && lastState != 8);
                setTxtProEnable(true);
                setProStatus(0);
                break;
            case 2:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.install));
                    setTxtProEnable(true);
                }
                setProStatus(1);
                break;
            case 3:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.installing));
                    setTxtProEnable(false);
                }
                setProStatus(1);
                break;
            case 4:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.open));
                    setTxtProEnable(true);
                }
                setProStatus(2);
                break;
            case 5:
                if (stateChanged)
                {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.update));
                    setTxtProEnable(true);
                }
                setProStatus(0);
                break;
            case 6:
                setOperationInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(
                    mAppInfo.getAid()));
                // The bar is updated without animation, but the setOperationText call below hides
                // it again and shows the resume label; the stored progress stays in the bar for
                // when it is shown next.
                setOperationProgress((int) (deltaDownloadProgress * 100), false);
                if (mPrg != null)
                {
                    setOperationText(getThemeResources().getString(R.string.resume));
                }
                setTxtProEnable(true);
                setProStatus(1);
                break;
            case 7:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.feature_waiting));
                    setTxtProEnable(true);
                }
                setTxtProEnable(true);
                setProStatus(0);
                break;
            case 8:
                if (stateChanged)
                {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.retry));
                    setTxtProEnable(true);
                }
                setProStatus(0);
                break;
            case 9:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.wait_to_check));
                    setTxtProEnable(true);
                }
                setProStatus(1);
                break;
            case 10:
                if (stateChanged)
                {
                    setOperationText(getThemeResources().getString(R.string.checking));
                    setTxtProEnable(false);
                }
                setProStatus(0);
                break;
            default:
                // Resetting mState makes the next setState see a change, so the label is rewritten
                // whatever state follows.
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        // Reached only for known states, because the default branch returns early.
        lastState = state;
    }

    private AppManager mAppMgr;

    private DownloadManager mDownloadMgr;

    protected LinearLayout mRootView;

    private View topLine;

    protected View mContainer;

    protected View mOptionView;

    protected TextView mTxtOp;

    protected MarketProgressBar mPrg;

    protected LinearLayout topView;

    private IconView mAppIcon;

    protected TextView mAppNameTv;

    /**
     * Key of the icon request in flight. It is kept so that loadImages and cancelLoadImages can
     * cancel the previous app's request after mAppInfo has changed.
     */
    private Object mImageKey;

    /**
     * Set by getCachedImage when the icon is served from memory; onLoadComplete then shows it
     * without notify and without display analytics, and clears the flag.
     */
    private boolean mLoadFromMem;

    /**
     * Current row state, read by onClick to choose the action; -1 means no state yet and makes the
     * next setState count as a change.
     */
    protected int mState;

    /**
     * Raised by blockLayoutRequest and lowered by unblockLayoutRequest around text and visibility
     * changes; the root view's requestLayout override reads it.
     */
    protected boolean mBlockLayout = false;

    protected AsyncImageLoader mLoader;

    protected AppInfo mAppInfo;

    /**
     * True only during the refreshState call inside onInitOperateState.
     */
    private boolean mIsInitProgress;

    private DownloadRecommendListener mDownloadRecommendListener;

    /**
     * The adapter is told the list holds GIF views. A null appInfo leaves mAppInfo unset, so
     * isVisible returns false and setData(T) skips the texts and state until setData(T, AppInfo)
     * supplies an app. The loader and managers are fetched before initView builds the views.
     */
    public SimpleAppInfoHolderForBanner(MarketBaseActivity activity, T baseInfo, ImageListAdapter adapter,
        AppInfo appInfo, boolean isHighIconBanner)
    {
        super(activity, baseInfo, adapter, isHighIconBanner);
        if (adapter != null)
        {
            adapter.setHasGifView(true);
        }
        if (appInfo != null)
        {
            mAppInfo = appInfo;
        }
        mLoader = AsyncImageLoader.getInstance(activity);
        mAppMgr = AppManager.getInstance(activity);
        mDownloadMgr = DownloadManager.getInstance(activity);
        initView(activity);

    }

    public SimpleAppInfoHolderForBanner(MarketBaseActivity activity, T appInfo, ImageListAdapter adapter,
        AppInfo mAppInfo)
    {
        // Same as the full constructor with isHighIconBanner false.
        this(activity, appInfo, adapter, mAppInfo, false);
    }

    public View getRootView()
    {
        return mRootView;
    }

    public int getState()
    {
        return mState;
    }

    protected DownloadManager getDownloadManager()
    {
        return mDownloadMgr;
    }
    
    @Override
    public void refreshGifState() {
    	refreshGifState(mAdapter, mAppGifIcon);
    }

    /**
     * The GIF branch is taken only when the GIF URL names a GIF file and a decoded Movie is
     * already in ImageMemCache. The static icon is then made INVISIBLE, keeping its space, and the
     * GIF plays unless the adapter reports GIFs paused. Otherwise d is shown, and loadImages
     * passes null here to clear the previous app's icon. If the icon view has not been built,
     * nothing happens.
     */
    public void setIconImage(Drawable d, boolean notify)
    {
        if (mAppIcon != null)
        {
        	Movie drawable = null;
            if(getIconGifUrl() != null)
            {
            	drawable = ImageMemCache.getGifIcon(getIconGifUrl());
            }
            
            if(ImageUtils.isGifFile(getIconGifUrl()) && drawable != null)
            {
                // isGifAnim is set in loadImages to whether the GIF was missing from memory at
                // that time, and cleared when the static icon completes.
                mAppGifIcon.animated = isGifAnim;
                mAppGifIcon.setVisibility(View.VISIBLE);
                mAppIcon.setVisibility(View.INVISIBLE);
                mAppGifIcon.setMovie(drawable);
                if(getAdapter() != null)
                	mAppGifIcon.setPaused(getAdapter().getGifState());
            }
            else
            {
                mAppIcon.setVisibility(View.VISIBLE);
                mAppGifIcon.setVisibility(View.INVISIBLE);
                mAppIcon.setForegroundDrawable(d, notify);
            }

        }
    }

    /**
     * The label and the bar sit in the same slot, so showing text always hides the bar. A null or
     * empty text leaves the label unchanged but still hides the bar.
     */
    public void setOperationText(CharSequence str)
    {
        if (mTxtOp != null && !TextUtils.isEmpty(str))
        {
            blockLayoutRequest();
            mTxtOp.setText(str);
            mTxtOp.setVisibility(View.VISIBLE);
            unblockLayoutRequest();
        }
        setOperationProgressVisible(false);
    }

    protected void setOperationProgressVisible(boolean visible)
    {
        if (mPrg != null)
        {
            blockLayoutRequest();
            mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * A value of 0 or more sets the initial segment and shows the bar; a negative value only
     * disables the segment and leaves visibility alone.
     */
    public void setOperationInitialProgress(float preProgress)
    {
        if (mPrg != null)
        {
            if (preProgress >= 0)
            {
                blockLayoutRequest();
                mPrg.setInitialProgress(preProgress);
                mPrg.setVisibility(View.VISIBLE);
                unblockLayoutRequest();
            }
            else
            {
                mPrg.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * A progress of 0 or below leaves the bar untouched, but the label is still hidden. For
     * example, setState(1) passes -1, which becomes -100 here, so the bar keeps its earlier value.
     */
    public void setOperationProgress(int progress, boolean animation)
    {
        if (mPrg != null)
        {
            blockLayoutRequest();
            if (progress > 0)
            {
                mPrg.setProgress(progress, animation);
                mPrg.setVisibility(View.VISIBLE);
            }
            unblockLayoutRequest();
        }
        setOperationTextVisible(false);
    }

    private void setOperationTextVisible(boolean visible)
    {
        if (mTxtOp != null)
        {
            blockLayoutRequest();
            mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * mAppInfo must be assigned before setData(T), which reads it. resetProgress clears progress
     * left over from the previously bound app.
     */
    public void setData(T appInfo, AppInfo mAppInfo)
    {
        this.mAppInfo = mAppInfo;
        resetProgress();
        setData(appInfo);
    }

    public AppInfo getAppInfo()
    {
        return mAppInfo;
    }

    @Override
    public void setData(T appInfo)
    {
        // The base data is stored first; the state and texts are filled only when both the banner
        // entry and the app are present.
        super.setData(appInfo);
        if (appInfo != null && mAppInfo != null)
        {
            onInitOperateState();
            setAppNameTv(mAppInfo.getAppName());
            setAppDesc(mAppInfo.getBriefDescription());
        }
    }

    /**
     * Depends only on whether an app is bound, not on the view's visibility.
     */
    public boolean isVisible()
    {
        return mAppInfo != null;
    }

    /**
     * Enables or disables the whole operation container; setTxtProEnable only touches the label.
     */
    public void setOperationEnabled(boolean enabled)
    {
        if (mOptionView != null)
        {
            mOptionView.setEnabled(enabled);
        }
    }

    public void setupHolder(T data, AppInfo appInfo)
    {
        setData(data, appInfo);
    }

    /**
     * Both this row (grp_container_top) and the operation view use this holder as click listener,
     * and onClick tells them apart by id and by identity. The icon container sits on the left, the
     * operation view on the right, and the content fills the space between them through RIGHT_OF
     * and LEFT_OF, which need the ids set first.
     */
    public View createBottomView()
    {
        RelativeLayout item = new RelativeLayout(getActivity());
        item.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));

        item.setId(R.id.grp_container_top);
        item.setOnClickListener(this);

        item.setPadding(0, mActivity.dip2px(7), 0, mActivity.dip2px(7));

        RelativeLayout contentContainer = new RelativeLayout(getActivity());

        item.addView(contentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout icon_dection_container = new RelativeLayout(getActivity());
        icon_dection_container.setId(R.id.item_icon_container);

        int lsideLength = getIconSide();
        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(lsideLength, lsideLength);
        iparams.rightMargin = getIconRightMargin();
        iparams.addRule(RelativeLayout.CENTER_VERTICAL);
        iparams.leftMargin = getIconLeftMargin();
        contentContainer.addView(icon_dection_container, iparams);

        // After its first layout this view drops requestLayout calls, so icon changes redraw
        // without a relayout; its size is fixed at lsideLength.
        mAppIcon = new IconView(getThemeContext())
        {
            private boolean mLayouted = false;

            @Override
            public void requestLayout()
            {
                if (!mLayouted)
                {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom)
            {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mAppIcon.setId(R.id.list_icon);
        mAppIcon.setDefaultResource(R.drawable.ic_app_default);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(lsideLength, lsideLength);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icon_dection_container.addView(mAppIcon, params2);
        
        // 动态图标
        mAppGifIcon = new GifImageView(getThemeContext()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        mAppGifIcon.setId(R.id.list_gif_icon);
        mAppGifIcon.animated = isGifAnim;
        mAppGifIcon.setGifViewParams(lsideLength,  lsideLength);
        
        RelativeLayout.LayoutParams gifParam = new RelativeLayout.LayoutParams(
        		lsideLength, lsideLength);
        gifParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icon_dection_container.addView(mAppGifIcon, gifParam);

        RelativeLayout.LayoutParams boundParams = new RelativeLayout.LayoutParams(lsideLength, lsideLength);
        // Added last, so it stacks above both icon views at the same size.
        icon_dection_container.addView(getBounds(), boundParams);

        mOptionView = createOperationView();
        mOptionView.setId(R.id.grp_op);

        // Width and height come from overridable getters; the default height is MATCH_PARENT, so
        // the button spans the row and the label is centered vertically.
        RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(
            getOperatorWidth() ,getOperatorHeight());
        oparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        oparams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        oparams.rightMargin = getOperateViewRightMargin();
        // The bottom padding is fixed at 0; the other paddings come from hooks that return 0 here.
        mOptionView.setPadding(getOperationViewPaddingLeft(), getOperationViewPaddingTop(),
            getOperationViewPaddingRight(), 0);
        contentContainer.addView(mOptionView, oparams);

        View contentView = createContentView();
        contentView.setId(R.id.grp_content);
        RelativeLayout.LayoutParams cvParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cvParams.addRule(RelativeLayout.RIGHT_OF, icon_dection_container.getId());
        cvParams.addRule(RelativeLayout.LEFT_OF, mOptionView.getId());
        contentContainer.addView(contentView, cvParams);

        return item;
    }

    /**
     * The size and download-count views are found here but setData never fills them; only
     * setAppSizeTv and setmAppDownloadNumTv write to them.
     */
    protected View createContentView()
    {
        View parent = inflate(R.layout.banner_app_item_content);
        mAppNameTv = (TextView) parent.findViewById(R.id.txt_title);
        mAppNameTv.setTypeface(Typeface.DEFAULT);

        mAppSizeTv = (TextView) parent.findViewById(R.id.txt_center_info_without_img);
        mAppDownloadNumTv = (TextView) parent.findViewById(R.id.txt_center_right_info_without_img);
        mAppDesc = (TextView) parent.findViewById(R.id.txt_center_info_desc);
        return parent;
    }

    /**
     * The container ignores a press while its parent row is pressed, so tapping the row does not
     * also highlight the button. The label and bar copy the container's state
     * (setDuplicateParentStateEnabled), so they follow its pressed and enabled look.
     */
    public View createOperationView()
    {
        RelativeLayout parent = new RelativeLayout(getThemeContext())
        {
            @Override
            public void setPressed(boolean pressed)
            {
                if (pressed && getParent() instanceof View && ((View) getParent()).isPressed())
                {
                    return;
                }
                super.setPressed(pressed);
            }
        };
        {
            mTxtOp = new TextView(getThemeContext());
            mTxtOp.setGravity(Gravity.CENTER);
            mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
            mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.list_item_info_text_size));
            mTxtOp.setDuplicateParentStateEnabled(true);
            mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(
                R.dimen.list_op_txt_width), getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The label and the bar get identical size and placement, so they overlap and only one
            // is visible at a time.
            parent.addView(mTxtOp, params1);

            mPrg = new MarketProgressBar(getActivity());
            mPrg.setBackgroundDrawable((getActivity().getThemeDrawable(R.drawable.feautred_btn_new)));
            resetProgress();
            mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
                R.dimen.half_row_list_progress_text_size));
            mPrg.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
            mPrg.setDuplicateParentStateEnabled(true);
            // The bar starts hidden; the label has no text until the first onState.
            setOperationProgressVisible(false);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getActivity()
                .getThemeDimensionPixel(R.dimen.list_op_txt_width), getActivity().getThemeDimensionPixel(
                R.dimen.list_progress_height));
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parent.addView(mPrg, params2);
        }
        parent.setOnClickListener(this);

        return parent;
    }

    /**
     * mState is reset so that refreshState's setState sees a change and rewrites the label for the
     * newly bound app, even if the state number matches the previous one. The flag turns off
     * progress animation only for this call.
     */
    protected void onInitOperateState()
    {
        mState = -1;
        mIsInitProgress = true;
        refreshState();
        mIsInitProgress = false;
    }

    /**
     * The root is a vertical LinearLayout: an 8dp divider, hidden at first, above the row built by
     * createBottomView.
     */
    public void initView(MarketBaseActivity activity)
    {
        mRootView = new LinearLayout(activity)
        {
            private boolean mLayouted = false;

            @Override
            public void requestLayout()
            {
                if (!mLayouted || !mBlockLayout)
                {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom)
            {
                super.onLayout(changed, left, top, right, bottom);
            }

        };

        mRootView.setOrientation(LinearLayout.VERTICAL);
        topLine = new View(mActivity);
        topLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        setTopLineVisible(false);
        mRootView.addView(topLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            mActivity.dip2px(8)));
        mContainer = createBottomView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContainer, params);
    }

    /**
     * Hidden means GONE, so the divider takes no space.
     */
    public void setTopLineVisible(boolean visible)
    {
        if (topLine != null)
        {
            int visibility = View.GONE;
            if (visible)
            {
                visibility = View.VISIBLE;
            }
            topLine.setVisibility(visibility);
        }

    }

    /**
     * 进度条背景选择器
     */
    public void setProStatus(int type)
    {
        // Skipped once the activity is gone or finishing. Type 0 and type 2 both use the open
        // background with open_btn_txt, type 1 uses it with txt_op_yellow, and any other value
        // keeps the feautred_btn_new defaults. onState uses type 0 for states 0, 1, 5, 7, 8 and
        // 10, type 1 for 2, 3, 6 and 9, and type 2 for 4.
        if(getActivity()==null || getActivity().isFinishing()){
            return;
        }
        Drawable btnbackground = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList txtcolor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);

        switch (type)
        {
            case 0:
                btnbackground = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                txtcolor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;
            case 1:
                btnbackground = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                txtcolor = getActivity().getThemeColorStateList(R.color.txt_op_yellow);
                break;
            case 2:
                btnbackground = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                txtcolor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;
        }
        // The label and the bar share one slot, so both get the same background and text color.
        if (mTxtOp != null)
        {
            mTxtOp.setBackgroundDrawable(btnbackground);
            mTxtOp.setTextColor(txtcolor);
        }
        if (mPrg != null)
        {
            mPrg.setBackgroundDrawable(btnbackground);
            mPrg.setProgressTextColor(txtcolor);
        }

    }

    /**
     * Affects the label only; onState disables it in states 3 and 10.
     */
    public void setTxtProEnable(boolean ffe)
    {
        if (mTxtOp != null)
        {
            mTxtOp.setEnabled(ffe);
        }
    }

    /**
     * The previous requests are cancelled with the old mImageKey before the key is recomputed,
     * then the icon is cleared. The static icon is requested unless a GIF is already cached. The
     * GIF is requested whenever the URL names a GIF file, so with no cached GIF both loads run,
     * and with a cached GIF only the GIF load runs.
     */
    @Override
    public void loadImages()
    {
        mLoader.cancel(mImageKey, getImageWifiUrl(), this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        setIconImage(null, false);
        mLoadFromMem = false;
        mImageKey = getImageKey();
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
        if(!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null)
            mLoader.load(mImageKey, getImageWifiUrl(), this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.load(getIconGifUrl(), this);
        }
    }

    /**
     * The URL and the key below are both the icon URL, so cancel and load receive the same value
     * twice; both are null when no app is bound.
     */
    private Object getImageWifiUrl() {
        if (mAppInfo == null) return null;
        return mAppInfo.getIconUrl();
    }

    private Object getImageKey()
    {
        if (mAppInfo == null) return null;
        return mAppInfo.getIconUrl();
    }

    private String getIconGifUrl()
    {
    	if(mAppInfo == null) return null;
    	return mAppInfo.getIconGifUrl();
    }

    public void cancelLoadImages()
    {
        mLoader.cancel(mImageKey, getImageWifiUrl(), this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
    }

    /**
     * Runs off the UI thread for a key the loader passes in. The GIF key is handled by getGifIcon.
     * Any other key is the icon URL string: its hashCode, as a string, names the local cache
     * entry, and the image is downloaded only when that entry is missing.
     */
    public Drawable loadInBackground(Object key)
    {
        if(key.equals(getIconGifUrl()))
        {
        	return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        }
        String keyId = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), keyId, false,
                AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null)
            return drawable;
        drawable = AsyncImageLoader.downloadImage(getActivity(), keyId, (String) key, false,
                AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        return drawable;
    }

    /**
     * Only keys for the currently bound app are accepted, so a late request left from a previous
     * app returns false and is not shown.
     */
    public boolean onLoadStart(Object key)
    {
        if (key.equals(mImageKey) || key.equals(getImageWifiUrl()) || key.equals(getIconGifUrl()))
        {
            return shouldDisplayImage();
        }
        return false;
    }

    /**
     * A static icon result is cached and kept. If it came through getCachedImage it is shown
     * without notify; otherwise it is shown with notify, and display analytics run if the row is
     * displayed. A GIF result is shown only once its Movie is in ImageMemCache, and setIconImage
     * then picks the GIF branch. Keys for other apps are ignored.
     */
    public void onLoadComplete(Object key, Drawable d)
    {
        if (key.equals(getImageKey()) || key.equals(getImageWifiUrl()))
        {
            ImageMemCache.putImage(key, d);
            ImageMemCache.keepImage(d);
            if (mLoadFromMem)
            {
                setIconImage(d, false);
                mLoadFromMem = false;
            }
            else
            {
                setIconImage(d, true);
                if (isDisplayed())
                {
                    analysisDisplay();
                }
            }
            isGifAnim = false;
        }
        else if(key.equals(getIconGifUrl()))
        {
        	if(ImageMemCache.getGifIcon(getIconGifUrl()) != null) setIconImage(d, false);
        }

    }

    @Override
    protected boolean isImageInMem()
    {
        // True when any of the static icon or the GIF for the bound app is in memory.
        return ImageMemCache.getImage(getImageKey()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null || ImageMemCache.getImage(getImageWifiUrl()) != null; 
    }

    /**
     * A hit sets mLoadFromMem, so onLoadComplete treats that delivery as coming from memory; when
     * shouldDisplayImage is false, nothing is returned.
     */
    public Drawable getCachedImage(Object key)
    {
        if (!shouldDisplayImage())
            return null;
        Drawable d = ImageMemCache.getImage(key);
        if (d != null && !mLoadFromMem)
        {
            mLoadFromMem = true;
        }
        return d;
    }

    public void onClick(View v)
    {
        // A click on the whole row opens details; a click on the operation container acts on the
        // current mState.
        if (v.getId() == R.id.grp_container_top)
        {
            // 进入详情
            if (getData() == null)
            {
                return;
            }
            enterDetail(mAppInfo);
        }
        else if (v == mOptionView)
        {
            if (getData() == null)
            {
                return;
            }
            if (mAppInfo == null)
            {
                return;
            }
            // 填充AdsInfo
            getData().adsInfoCopy(mAppInfo);
            long aid = mAppInfo.getAid();
            // States 3 and 10, and -1, have no case, so clicks there do nothing. Every action that
            // starts, resumes, pauses or retries a download, except states 7 and 9, also calls
            // notifyDownloadRecommend.
            switch (getState())
            {
                case 1:
                    getDownloadManager().pauseDownload(aid);
                    notifyDownloadRecommend();
                    break;
                case 9:
                    getDownloadManager().patchDeltaDownload(aid);
                    break;
                case 0:
                    // The source position is recorded before the branch, so both the third-party
                    // path and the download path carry it.
                    mAppInfo.setSrcPosition(getPosition());
                    // 判断是否是第三方应用
                    if (mAppInfo.getAppFrom() == 2)
                    {
                        AppInfoListAdapter.enterThirdWapDetail(getActivity(), mAppInfo);
                    }
                    else
                    {
                        // The argument tells the path node what was clicked: 1 here for download,
                        // 2 for update, 3 for retry, and 0 in enterDetail.
                        PathAnalysis.append(getBannerOperatorClickNode(1));
                        getDownloadManager().checkAndDownload(getActivity(), mAppInfo);
                        notifyDownloadRecommend();
                    }
                    break;
                case 7:
                    getDownloadManager().pauseDownload(aid);
                    break;
                case 4:
                    getActivity().startActivityForBackupLauncher(mAppInfo.getPackageName(), mAppInfo.getAid());
                    break;
                case 5:
                    PathAnalysis.append(getBannerOperatorClickNode(2));
                    mAppInfo.setSrcPosition(getPosition());
                    getDownloadManager().checkAndDownload(getActivity(), mAppInfo);
                    notifyDownloadRecommend();
                    break;
                case 2:
                    getDownloadManager().installDownloaded(mAppInfo, false, false);
                    break;
                case 6:
                    getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                    notifyDownloadRecommend();
                    break;
                case 8:
                    PathAnalysis.append(getBannerOperatorClickNode(3));
                    mAppInfo.setSrcPosition(getPosition());
                    getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                    notifyDownloadRecommend();
                    break;
            }
        }
    }

    protected int getOperationViewPaddingTop()
    {
        return 0;
    }

    protected int getOperationViewPaddingLeft()
    {
        return 0;
    }

    protected int getOperationViewPaddingRight()
    {
        return 0;
    }

    public void refreshState()
    {
        refreshState(null);
    }

    /**
     * When downloadState is null it is read from the download manager, and the installed version
     * decides between states. For example, with version 10 installed and the app at 12, no
     * download gives state 5 (update), or 0 if the app is a historical version. Download states
     * map as: 1 to 1, 3 to 6 (both with progress), 2 to 7, 5 to 3 while installing and otherwise
     * 2, 8 to 9 and 9 to 10. Any other value leaves the row unchanged.
     */
    public void refreshState(Integer downloadState)
    {
        AppInfo appInfo = mAppInfo;
        if (appInfo == null)
        {
            appInfo = null;
        }
        if (appInfo == null)
        {
            return;
        }

        long aid = appInfo.getAid();
        String packageName = appInfo.getPackageName();
        int versionCode = appInfo.getAppVersionCode();

        if (downloadState == null)
        {
            downloadState = mDownloadMgr == null ? null : mDownloadMgr.getDownloadState(aid);
        }
        // A null version means the package is not installed.
        Integer version = mAppMgr == null ? null : mAppMgr.getInstalledVersion(packageName);

        boolean isInstalled = (version != null) ? true : false;
        if (downloadState == null)
        {
            if (isInstalled)
            {
                if (version.intValue() < versionCode)
                {
                    // 若是本地版本需要显示下载
                    if (appInfo.isHistoricalVersion())
                    {
                        setState(0, true);
                    }
                    else
                    {
                        // 若存在更新的版本, 提示升级
                        setState(5, true);
                    }
                }
                else
                {
                    // 若是本地版本需要显示下载, 否则提示打开
                    if (appInfo.isHistoricalVersion())
                    {
                        setState(0, true);
                    }
                    else
                    {
                        setState(4, true);
                    }
                }
            }
            else
            {
                // 未安装, 提示下载
                setState(0, true);
            }
        }
        else if (downloadState == 1)
        {
            // The progress fraction is passed on to onState, which scales it to percent.
            setState(1, mDownloadMgr.getDownloadProgress(aid), true);
        }
        else if (downloadState == 3)
        {
            setState(6, mDownloadMgr.getDownloadProgress(aid), true);
        }
        else if (downloadState == 2)
        {
            setState(7, true);
        }
        else if (downloadState == 5)
        {
            if (mDownloadMgr.isInstalling(aid))
            {
                // 正在安装中
                setState(3, true);
            }
            else
            {
                // 已下载，但还未安装
                setState(2, true);
            }
        }
        else if (downloadState == 4
            || downloadState == 10)
        {
            // A failed or cancelled download (4 or 10) shows retry (8), unless the installed
            // version is current and the app is not historical, which shows open (4).
            if (isInstalled)
            {
                if (version.intValue() < versionCode)
                {
                    setState(8, true);
                }
                else
                {
                    // 若是历史版本, 提示重试, 否则提示打开
                    setState(appInfo.isHistoricalVersion() ? 8 : 4, true);
                }
            }
            else
            {
                setState(8, true);
            }
        }
        else if (downloadState == 6)
        {
            // If the package is installed the row offers open (4); otherwise it offers install
            // (2).
            if (isInstalled)
            {
                setState(4, true);
            }
            else
            {
                setState(2, true);
            }
        }
        else if (downloadState == 8)
        {
            setState(9, true);
        }
        else if (downloadState == 9)
        {
            setState(10, true);
        }
    }

    /**
     * The public overloads pass enabled false, so they disable the operation view; refreshState
     * uses the protected boolean overloads with true.
     */
    public void setState(int state)
    {
        setState(state, -1);
    }

    public void setState(int state, float deltaDownloadProgress)
    {
        setState(state, deltaDownloadProgress, false);
    }

    protected void setState(int state, boolean enabled)
    {
        setState(state, -1, enabled);
    }

    protected void setState(int state, float deltaDownloadProgress, boolean enabled)
    {
        // stateChanged must be computed before mState is overwritten.
        final boolean stateChanged = mState != state;
        mState = state;
        setOperationEnabled(enabled);
        onState(state, stateChanged, deltaDownloadProgress);
    }

    /**
     * Clears both the initial segment and the main progress, without animation.
     */
    public void resetProgress()
    {
        if (mPrg != null)
        {
            mPrg.setInitialProgress(0);
            mPrg.setProgress(0, false);
        }
    }

    /**
     * Side length shared by the icon container, both icon views and the overlay; subclasses can
     * override it to resize all of them.
     */
    public int getIconSide()
    {
        return getActivity().getThemeDimensionPixel(R.dimen.banner_ladel_four_icon_width);
    }

    public int getIconLeftMargin()
    {
        return getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
    }

    public int getIconRightMargin()
    {
        // 7dp gap between the icon and the text content.
        return getActivity().dip2px(7);
    }
    
    public int getOperatorHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 获取操作宽度
     */
    public int getOperatorWidth()
    {
        return getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width);
    }

    /**
     * 获取操作右边距
     */
    protected int getOperateViewRightMargin()
    {
        // Uses the same dimension as the icon's left padding, so both row edges get equal margins.
        return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }
    
    protected boolean shouldDisplayImage()
    {
        // Returning false makes onLoadStart reject every key and getCachedImage return null.
        return true;
    }

    public void setAppNameTv(String appName)
    {
        // Each text setter brackets its change with the block flag so the root view can see the
        // request came from a content update.
        blockLayoutRequest();
        if (mAppNameTv != null)
        {
            mAppNameTv.setText(appName);
        }
        unblockLayoutRequest();
    }

    public void setAppSizeTv(String appSizeStr)
    {
        blockLayoutRequest();
        if (mAppSizeTv != null)
        {
            mAppSizeTv.setText(appSizeStr);
        }
        unblockLayoutRequest();
    }

    public void setAppDesc(String appDescStr)
    {
        blockLayoutRequest();
        if (mAppDesc != null)
        {
            mAppDesc.setText(appDescStr);
        }
        unblockLayoutRequest();
    }
    
    public void setmAppDownloadNumTv(String downloadNumStr)
    {
        blockLayoutRequest();
        if (mAppDownloadNumTv != null)
        {
            mAppDownloadNumTv.setText(downloadNumStr);
        }
        unblockLayoutRequest();
    }

    public void blockLayoutRequest()
    {
        // A plain boolean, not a counter: an unblock inside a nested block clears it for the outer
        // caller too.
        mBlockLayout = true;
    }

    public void unblockLayoutRequest()
    {
        mBlockLayout = false;
    }

    /**
     * 进入详情
     */
    public void enterDetail(AppInfo appInfo) {
        // An ad click and path node 0 are recorded first. Third-party apps open
        // enterThirdWapDetail. When Wi-Fi is connected and available and optFlg is nonzero,
        // AdsManager handles the launch; otherwise AppDetailsActivity opens with EXTRA_DATA_TYPE 1
        // and the app as EXTRA_DATA. For example, an app with optFlg 0 on Wi-Fi goes to the
        // details activity.
        if (appInfo == null) {
            return;
        }
        AdsAnalyze.getInstance().clicked((BaseInfo) getData());
        PathAnalysis.append(getBannerOperatorClickNode(0));
        // 判断是否是第三方应用
        if (appInfo.getAppFrom() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
        } else {
            if (Connectivity.getInstance(mActivity).isWifiConnected()
                    && Connectivity.getInstance(mActivity).isWifiAvailable() && appInfo.getOptFlg() != 0) {
                AdsManager.getInstance(getActivity()).processAppListApp(appInfo,
                        LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
            } else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }
        }
    }

    public void setDownloadRecommendListener(DownloadRecommendListener downloadRecommendListener)
    {
        // Holds one listener; a new call replaces the old one, and null turns notifications off.
        this.mDownloadRecommendListener = downloadRecommendListener;
    }

    public void notifyDownloadRecommend()
    {
        // Does nothing when no listener is set.
        if (mDownloadRecommendListener != null)
        {
            mDownloadRecommendListener.expendDownloadRecommendView();
        }
    }

    public long getBannerFourIconClickNode()
    {
        // Returns 0 here; subclasses can supply a node value.
        return 0;
    }

    public long getBannerOperatorClickNode(int from)
    {
        // from is 0 for the detail click, 1 for download, 2 for update and 3 for retry; the value
        // returned here is 0 for all of them and goes to PathAnalysis.append.
        return 0;
    }

    /**
     * Callback invoked by notifyDownloadRecommend after a download-related button click.
     */
    public interface DownloadRecommendListener
    {
        public void expendDownloadRecommendView();
    }
}
