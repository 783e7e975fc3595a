/*
 * Drives a download prompt overlaid on a large banner video: one inflated layout holds three
 * alternative prompt boxes, and the configured guide style picks the one that is positioned,
 * animated, labelled and coloured. setData reads the banner's app and guide configuration, pins
 * the chosen box to a corner with margins that depend on full-screen mode and banner style, then
 * derives the current download or install state. refreshState turns download-manager and
 * installed-version data into a state code, setState and onState turn that code into button text,
 * colours and progress, and onClick sends the same code back to download-manager actions. Nearly
 * every helper switches on the guide style, so the guide info must be set before any of them runs.
 * The app icon loads through an asynchronous loader with an in-memory cache and is drawn into all
 * three boxes.
 */
package com.priravan.market.ui.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 大图横幅视频底部下载引导框
 */
public class DowlonadVideoGuideHolder extends BaseHolder<BannerVideoInfo> implements View.OnClickListener, ImageItem,
        AsyncImageLoader.ImageLoader {


    /**
     * Values of the guide info's full-screen field, read by setLagreVideoGuide. Value 1 positions
     * the box with full-screen margins. Values 2 and 3 take the same path and choose between
     * detail and banner margins by the banner's own style. Any other value leaves the box at its
     * layout defaults.
     */
    public static final int LAGRE_VIDEO_GUIDE_LANDSCAPE = 1;// 全屏下载框导引框
    public static final int LAGRE_VIDEO_GUIDE_BANNER = 2;// 非全屏下载框导引框
    public static final int LAGRE_VIDEO_GUIDE_ALL = 3;// 全屏和非全屏下载框导引框

    /**
     * Values of the guide info's style field. Each one picks one of the three prompt boxes in the
     * inflated layout, and every per-style helper below switches on it. An unknown style makes
     * getVideoLayout return null, and the helpers then do nothing.
     */
    public static final int lAGRE_VIDEO_STYLE_ONE = 1; // 横幅下载框样式1
    public static final int lAGRE_VIDEO_STYLE_TWO = 2; // 横幅下载框样式2
    public static final int lAGRE_VIDEO_STYLE_THREE = 3; // 横幅下载框样式3

    /**
     * Values of the guide info's location field. Each one pins the chosen box to one corner of its
     * RelativeLayout parent. When the box is shown, left corners slide in from the left and right
     * corners from the right, or top corners drop and bottom corners rise, depending on the style.
     */
    public static final int lAGRE_VIDEO_LOCATION_LEFT_UP = 1; // 横幅下载框显示位置左上角
    public static final int lAGRE_VIDEO_LOCATION_LEFT_DOWN = 2; // 横幅下载框显示位置左下角
    public static final int lAGRE_VIDEO_LOCATION_RIGHT_UP = 3; // 横幅下载框显示位置右上角
    public static final int lAGRE_VIDEO_LOCATION_RIGHT_DOWN = 4; // 横幅下载框显示位置右下角

    /**
     * Shared singletons fetched once in the constructor. refreshState checks them for null before
     * reading the installed version or the download state.
     */
    private AppManager mAppMgr;
    private DownloadManager mDownloadMgr;
    protected AsyncImageLoader mLoader;

    /**
     * App shown in the prompt, taken from the banner in setData. Click handling, state refresh and
     * the icon keys all read it.
     */
    protected AppInfo mAppInfo;
    /**
     * Current UI state code, -1 until it is computed. The codes are 0 download, 1 downloading, 2
     * install, 3 installing, 4 open, 5 update, 6 paused, 7 waiting, 8 retry, 9 waiting for check
     * and 10 checking, as labelled in onState. onClick acts on this code through isState.
     */
    protected int mState;

    /**
     * True only while onInitOperateState runs its first refresh. A download already in progress
     * then jumps straight to its value instead of auto-incrementing.
     */
    private boolean mIsInitProgress;

    /**
     * Set when getCachedImage finds the icon in memory. onLoadComplete reads it and clears it to
     * choose how the icon is drawn.
     */
    private boolean mLoadFromMem;
    /**
     * Key of the icon request in flight. loadImages cancels it before starting a new request, and
     * onLoadStart accepts only callbacks for it.
     */
    private Object mImageKey;

    /**
     * Root of the inflated layout that contains all three prompt boxes. Callers get it from
     * getlayout or getRootView.
     */
    public View videoLayout;

    private RelativeLayout mRootView;
    private TextView mTv_name;// 应用名称

    private IconView mAppIconOne;// 应用图标
    private TextView mTxtOp;// 下载按钮
    private MarketProgressBar mPrg;// 下载进度
    private ImageView mIvDownloadOneState;// 下载完成标志
    private RelativeLayout mRlDownloadGuideStyleOne;// 下载按钮显示样式一
    private FrameLayout mFlIconOne;

    private IconView mAppIconTwo;// 应用图标
    private TextView mTxtOpTwo;// 下载按钮状态信息
    private MarketProgressBar mPrgTwo;// 下载进度
    private FrameLayout mFlIconTwo;
    private ImageView mIvDownloadtwoState;// 下载完成标志
    private RelativeLayout mRlDownloadGuideStyleTwo;// 下载按钮显示样式二

    private IconView mAppIconThree;// 应用图标
    private TextView mTxtOpThree;// 下载按钮状态信息
    private MarketProgressBar mPrgThree;// 下载进度
    private RelativeLayout mRlDownloadGuideStyleThree;// 下载按钮显示样式三
    private FrameLayout mFlIconThree;
    private ImageView mIvDownloadThreeState;// 下载完成标志

    /**
     * Guide configuration from the banner: full-screen mode, style, location and custom download
     * label. It stays null until setData gets past its app check, and most helpers dereference it.
     */
    private LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo;
    /**
     * Whether the video is currently full screen, set from outside through setIsFullScreen.
     * onClick uses it so that a tap on the icon, the name or the whole box acts as the download
     * button only in full screen.
     */
    private AtomicBoolean isFullScreen = new AtomicBoolean(false);


    /**
     * Click kinds passed to getBannerGuideVideoOperatorClickNode for path statistics. isState uses
     * 1, 2 and 3, and kinds 4 and 5 map to node 0.
     */
    public static final int BANNER_CLICK_DOWN = 1;// 下载
    public static final int BANNER_CLICK_UPDATE = 2;// 更新
    public static final int BANNER_CLICK_RETRY = 3;// 重试
    public static final int BANNER_CLICK_OPEN = 4;// 打开
    public static final int BANNER_CLICK_INSTALL = 5;// 安装


    /**
     * Uses no adapter and sets scrolling to false.
     */
    public DowlonadVideoGuideHolder(MarketBaseActivity activity, BannerVideoInfo data) {
        this(activity, data, null);
    }

    public DowlonadVideoGuideHolder(MarketBaseActivity activity, BannerVideoInfo data, ImageListAdapter adapter) {
        this(activity, data, adapter, false);
    }

    /**
     * Fetches the app, download and image-loader singletons and inflates the layout right away, so
     * every view field is set before setData is called.
     */
    public DowlonadVideoGuideHolder(MarketBaseActivity activity, BannerVideoInfo data, ImageListAdapter adapter, boolean isScrolling) {
        super(activity, data, adapter, isScrolling);
        mAppMgr = AppManager.getInstance(activity);
        mDownloadMgr = DownloadManager.getInstance(activity);
        mLoader = AsyncImageLoader.getInstance(activity);
        initView(activity);
    }

    /**
     * Inflates the layout with no parent and looks up each style's icon, operation text, progress
     * bar and completion image. Each style's icon frame, download area and whole container, plus
     * the name text, send clicks to onClick, which tells them apart by view id. The operation
     * texts take their drawable state from their parent view.
     */
    private void initView(MarketBaseActivity activity) {
        videoLayout = LayoutInflater.from(mActivity).inflate(R.layout.video_guide_download_layout, null);
        mRootView = (RelativeLayout) videoLayout.findViewById(R.id.rl_root);
        mRlDownloadGuideStyleOne = (RelativeLayout) videoLayout.findViewById(R.id.rl_download_guide_style_one);
        mAppIconOne = (IconView) videoLayout.findViewById(R.id.iv_icon_one);
        mAppIconOne.setDefaultResource(R.drawable.ic_app_circle_default);
        mTv_name = (TextView) videoLayout.findViewById(R.id.tv_name);
        mTxtOp = (TextView) videoLayout.findViewById(R.id.tv_download);
        mTxtOp.setDuplicateParentStateEnabled(true);
        // Initial text colour is the same theme list that setProStatus applies for statuses 0 to
        // 2.
        mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.detail_top_bg));
        mPrg = (MarketProgressBar) videoLayout.findViewById(R.id.progressbar_one);
        mIvDownloadOneState = (ImageView) videoLayout.findViewById(R.id.ic_downlaod);
        mFlIconOne = (FrameLayout) videoLayout.findViewById(R.id.fl_icon_one);
        // Each bar starts hidden at zero and becomes visible only when progress or a delta
        // starting point is applied.
        setProgressBar(mPrg);
        mFlIconOne.setOnClickListener(this);
        // The download area gets the listener as well, and onClick treats it as the main button in
        // every mode.
        videoLayout.findViewById(R.id.rl_download_one).setOnClickListener(this);
        mTv_name.setOnClickListener(this);
        mRlDownloadGuideStyleOne.setOnClickListener(this);
        //样式三
        mRlDownloadGuideStyleThree = (RelativeLayout) videoLayout.findViewById(R.id.rl_download_guide_style_three);
        mAppIconThree = (IconView) videoLayout.findViewById(R.id.iv_icon_three);
        mAppIconThree.setDefaultResource(R.drawable.ic_app_circle_default);
        mTxtOpThree = (TextView) videoLayout.findViewById(R.id.tv_download_three);
        mTxtOpThree.setGravity(Gravity.CENTER);
        mTxtOpThree.setDuplicateParentStateEnabled(true);
        mTxtOpThree.setTextColor(getActivity().getThemeColorStateList(R.color.detail_top_bg));
        mPrgThree = (MarketProgressBar) videoLayout.findViewById(R.id.progressbar_three);
        mIvDownloadThreeState = (ImageView) videoLayout.findViewById(R.id.ic_downlaod_three);
        mFlIconThree = (FrameLayout) videoLayout.findViewById(R.id.fl_icon_three);
        setProgressBar(mPrgThree);
        mFlIconThree.setOnClickListener(this);
        videoLayout.findViewById(R.id.rl_download_three).setOnClickListener(this);
        mRlDownloadGuideStyleThree.setOnClickListener(this);
        //样式二
        mRlDownloadGuideStyleTwo = (RelativeLayout) videoLayout.findViewById(R.id.rl_download_guide_style_two);
        mAppIconTwo = (IconView) videoLayout.findViewById(R.id.iv_icon_two);
        mAppIconTwo.setDefaultResource(R.drawable.ic_app_circle_default);
        mTxtOpTwo = (TextView) videoLayout.findViewById(R.id.tv_download_two);
        mTxtOpTwo.setGravity(Gravity.CENTER);
        mTxtOpTwo.setDuplicateParentStateEnabled(true);
        mTxtOpTwo.setTextColor(getActivity().getThemeColorStateList(R.color.detail_top_bg));

        mPrgTwo = (MarketProgressBar) videoLayout.findViewById(R.id.progressbar_two);
        mIvDownloadtwoState = (ImageView) videoLayout.findViewById(R.id.ic_downlaod_two);
        mFlIconTwo = (FrameLayout) videoLayout.findViewById(R.id.fl_icon_two);
        setProgressBar(mPrgTwo);
        mFlIconTwo.setOnClickListener(this);
        videoLayout.findViewById(R.id.rl_download_two).setOnClickListener(this);
        mRlDownloadGuideStyleTwo.setOnClickListener(this);
    }
    
    /**
     * Returns the same root view as getRootView.
     */
    public View getlayout(){
    	return videoLayout;
    }

    /**
     * 绑定数据并初始化下载框状态
     */
    @Override
    public void setData(final BannerVideoInfo data) {
        // The base class stores the data before anything here reads it. Banners without an app
        // stop at the following check, before the guide info, layout, progress and name are
        // touched.
        super.setData(data);
        mAppInfo = data.getmAppInfo();
        if (data == null || mAppInfo == null) {
            return;
        }
        // The guide info is stored before positioning and state setup because resetProgress,
        // onInitOperateState and the text helpers all switch on its style.
        lagreVideoGuideDownloadInfo = data.getLagreVideoGuideDownloadInfo();
        setLagreVideoGuide(lagreVideoGuideDownloadInfo);
        //设置进度条初始状态
        resetProgress();
        //根据状态加设置对应的值
        onInitOperateState();
        mTv_name.setText(mAppInfo.getAppName());
    }

    /**
     * 初始化进度条
     *
     * @param mPrg2
     */
    private void setProgressBar(MarketProgressBar mPrg2) {
        // Hides the bar, zeroes both its initial and current progress, and styles its percentage
        // text from theme resources. initView calls it once for each style.
        mPrg2.setVisibility(View.GONE);
        if (mPrg2 != null) {
            mPrg2.setInitialProgress(0);
            mPrg2.setProgress(0, false);
        }
        mPrg2.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));
        mPrg2.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
        mPrg2.setDuplicateParentStateEnabled(true);
    }

    /**
     * 根据不同的全屏状态显示对应的底部框
     *
     * @param mLagreVideoGuideDownloadInfo 1全屏下载框，2横幅下载框，3全屏和横幅下载框同时显示
     */
    private void setLagreVideoGuide(LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Chooses margins by full-screen mode. Mode 1 uses the full-screen margins. Modes 2 and 3
        // use detail-page margins when the banner's own style is 2 and banner margins otherwise.
        // For example, mode 3 with banner style 1 and guide style 2 places the second box with
        // banner margins.
        switch (mLagreVideoGuideDownloadInfo.getmFullScreen()) {
            case LAGRE_VIDEO_GUIDE_LANDSCAPE:
                setBannerLandscapeVideoGuideStyle(mLagreVideoGuideDownloadInfo);
                break;
            case LAGRE_VIDEO_GUIDE_BANNER:
                if (getData().getStyle() == 2) {
                    setBannerDetailGuideStyle(mLagreVideoGuideDownloadInfo);
                } else {
                    setBannerVideoGuideStyle(mLagreVideoGuideDownloadInfo);
                }
                break;
            case LAGRE_VIDEO_GUIDE_ALL:
                if (getData().getStyle() == 2) {
                    setBannerDetailGuideStyle(mLagreVideoGuideDownloadInfo);
                } else {
                    setBannerVideoGuideStyle(mLagreVideoGuideDownloadInfo);
                }
                break;

        }

    }

    /**
     * 根据不同的样式显示对应的下载框,横幅视频
     *
     * @param mLagreVideoGuideDownloadInfo
     */
    public void setBannerVideoGuideStyle(LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Reads the style and the info from the field rather than from the parameter, and setData
        // passes that same field, so both are the same object there. setBannerLocation then pins
        // the chosen box.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case lAGRE_VIDEO_STYLE_ONE:
                setBannerLocation(mRlDownloadGuideStyleOne, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_TWO:
                setBannerLocation(mRlDownloadGuideStyleTwo, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_THREE:
                setBannerLocation(mRlDownloadGuideStyleThree, lagreVideoGuideDownloadInfo);
                break;
        }

    }

    /**
     * 根据区域显示对应的下载框
     *
     * @param rlDownloadGuideStyleOne
     * @param mLagreVideoGuideDownloadInfo
     */
    private void setBannerLocation(View rlDownloadGuideStyleOne, LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Edits the box's existing RelativeLayout params in place, so the box must sit directly
        // inside a RelativeLayout. Both margins use video_guide_magrn. For example, location 4
        // aligns the box to the parent's bottom and right edges, with that margin on the right and
        // bottom.
        LogUtils.d("mLagreVideoGuideDownloadInfo-------" + mLagreVideoGuideDownloadInfo.toString());
        RelativeLayout.LayoutParams layoutParams;
        switch (mLagreVideoGuideDownloadInfo.getmLocation()) {
            case lAGRE_VIDEO_LOCATION_LEFT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_LEFT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * 根据不同的样式显示对应的下载框,全局导引框
     *
     * @param mLagreVideoGuideDownloadInfo
     */
    public void setBannerLandscapeVideoGuideStyle(LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Same dispatch as setBannerVideoGuideStyle, but for full-screen mode. The style comes
        // from the parameter, while the box is positioned using the field, which setData makes the
        // same object.
        switch (mLagreVideoGuideDownloadInfo.getmStyle()) {
            case lAGRE_VIDEO_STYLE_ONE:
                setlandscapeLocation(mRlDownloadGuideStyleOne, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_TWO:
                setlandscapeLocation(mRlDownloadGuideStyleTwo, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_THREE:
                setlandscapeLocation(mRlDownloadGuideStyleThree, lagreVideoGuideDownloadInfo);
                break;
        }

    }

    /**
     * 根据区域显示对应的全屏下载框
     *
     * @param rlDownloadGuideStyleOne
     * @param mLagreVideoGuideDownloadInfo
     */
    public void setlandscapeLocation(View rlDownloadGuideStyleOne, LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Full-screen variant. Horizontal margins stay video_guide_magrn, but top corners use
        // video_guide_top_magrn and bottom corners use video_guide_bottom_magrn, so the vertical
        // offset in full screen has its own dimensions.
        LogUtils.d("mLagreVideoGuideDownloadInfo-------" + mLagreVideoGuideDownloadInfo.toString());
        RelativeLayout.LayoutParams layoutParams;
        switch (mLagreVideoGuideDownloadInfo.getmLocation()) {
            case lAGRE_VIDEO_LOCATION_LEFT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_top_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_LEFT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_bottom_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_top_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_bottom_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * 详情页面的显示
     *
     * @param mLagreVideoGuideDownloadInfo
     */
    public void setBannerDetailGuideStyle(LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Used when the banner's style is 2. It picks the box the same way as the other
        // dispatchers and positions it with detail-page margins.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case lAGRE_VIDEO_STYLE_ONE:
                setBannerDetailLocation(mRlDownloadGuideStyleOne, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_TWO:
                setBannerDetailLocation(mRlDownloadGuideStyleTwo, lagreVideoGuideDownloadInfo);
                break;
            case lAGRE_VIDEO_STYLE_THREE:
                setBannerDetailLocation(mRlDownloadGuideStyleThree, lagreVideoGuideDownloadInfo);
                break;
        }
    }

    /**
     * 根据区域显示对应的下载框,详情页
     *
     * @param rlDownloadGuideStyleOne
     * @param mLagreVideoGuideDownloadInfo
     */
    private void setBannerDetailLocation(View rlDownloadGuideStyleOne, LagreVideoGuideDownloadInfo mLagreVideoGuideDownloadInfo) {
        // Detail-page variant. Only the top corners differ: they use video_guide_details_top_magrn
        // for the top margin. Bottom corners and all horizontal margins use video_guide_magrn, as
        // in the banner variant.
        LogUtils.d("mLagreVideoGuideDownloadInfo-------" + mLagreVideoGuideDownloadInfo.toString());
        RelativeLayout.LayoutParams layoutParams;
        switch (mLagreVideoGuideDownloadInfo.getmLocation()) {
            case lAGRE_VIDEO_LOCATION_LEFT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_details_top_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_LEFT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_UP:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_details_top_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
            case lAGRE_VIDEO_LOCATION_RIGHT_DOWN:
                layoutParams = (RelativeLayout.LayoutParams) rlDownloadGuideStyleOne.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                layoutParams.bottomMargin = getActivity().getThemeDimensionPixel(R.dimen.video_guide_magrn);
                rlDownloadGuideStyleOne.setLayoutParams(layoutParams);
                break;
        }

    }

    /**
     * 判断当前下载框是否显示
     *
     * @return
     */
    public boolean getvisibility() {
        // True only when the active style's box is VISIBLE; INVISIBLE and GONE both count as
        // hidden. It needs guide info with a known style, because getVideoLayout returns null
        // otherwise.
        return getVideoLayout().getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * 获取当前使用布局
     *
     * @return
     */
    public View getVideoLayout() {
        // Maps the configured style to its container view. The other two boxes are not returned,
        // and an unknown style yields null.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case lAGRE_VIDEO_STYLE_ONE:
                return mRlDownloadGuideStyleOne;
            case lAGRE_VIDEO_STYLE_TWO:
                return mRlDownloadGuideStyleTwo;
            case lAGRE_VIDEO_STYLE_THREE:
                return mRlDownloadGuideStyleThree;
            default:
                return null;
        }

    }

    public void setVisibility(boolean isVisibility) {
        // Showing runs an entrance animation every time: styles 1 and 3 slide horizontally, style
        // 2 slides vertically, and the direction comes from the location. Hiding uses GONE with no
        // animation, so the box gives up its space in the parent.
        View videoLayout = getVideoLayout();
        if (isVisibility) {
            videoLayout.setVisibility(View.VISIBLE);
            switch (lagreVideoGuideDownloadInfo.getmStyle()) {
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                    setLocationXAnmation(videoLayout);
                    break;
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                    setLocationYAnmation(videoLayout);
                    break;
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                    setLocationXAnmation(videoLayout);
                    break;
            }
        } else {
            videoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 横向位置动画
     *
     * @param videoLayout
     */
    private void setLocationXAnmation(View videoLayout) {
        // Left locations (1 and 2) slide in from the left, and right locations (3 and 4) slide in
        // from the right. Nothing runs without guide info or for any other location.
        if (lagreVideoGuideDownloadInfo != null) {
            switch (lagreVideoGuideDownloadInfo.getmLocation()) {
                case lAGRE_VIDEO_LOCATION_LEFT_UP:
                case lAGRE_VIDEO_LOCATION_LEFT_DOWN:
                    startXleftAnmation(videoLayout);
                    break;
                case lAGRE_VIDEO_LOCATION_RIGHT_DOWN:
                case lAGRE_VIDEO_LOCATION_RIGHT_UP:
                    startXrightAnmation(videoLayout);
                    break;
            }
        }

    }

    /**
     * 纵向位置动画
     *
     * @param videoLayout
     */
    private void setLocationYAnmation(View videoLayout) {
        // Top locations (1 and 3) drop in from above, and bottom locations (2 and 4) rise from
        // below.
        if (lagreVideoGuideDownloadInfo != null) {
            switch (lagreVideoGuideDownloadInfo.getmLocation()) {
                case lAGRE_VIDEO_LOCATION_LEFT_UP:
                case lAGRE_VIDEO_LOCATION_RIGHT_UP:
                    startYtopAnmation(videoLayout);
                    break;
                case lAGRE_VIDEO_LOCATION_RIGHT_DOWN:
                case lAGRE_VIDEO_LOCATION_LEFT_DOWN:
                    startYbottomAnmation(videoLayout);
                    break;
            }
        }

    }

    /**
     * 左侧横向弹起动画
     *
     * @param view
     */
    public void startXleftAnmation(View view) {
        // The first four keyframes are relative to the current translation and the rest are
        // absolute. From rest (0), the box starts 600 px to the left, closes in through -400, -200
        // and -100, reaches 0, then shakes through ±25, ±15 and ±6 before settling at 0. The 14
        // values are spread over 800 ms, and a box that was already offset still ends at 0.
        float x = view.getTranslationX();
        ObjectAnimator animationA = ObjectAnimator.ofFloat(view, "translationX", x - 600, x - 400, x -200 ,x - 100,0f,25.0F,-25.0F,25.0F,-25.0F,15.0F,-15.0F,6.0F,-6.0F,0.0F);
        view.setPivotX(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animationA);
        animatorSet.setDuration(800);
        animatorSet.start();
    }


    /**
     * 右侧横向弹起动画
     *
     * @param view
     */
    public void startXrightAnmation(View view) {
        // Mirror of startXleftAnmation. From rest the box starts 600 px to the right and moves
        // left through 400, 200 and 100 before the same shake around 0.
        float x = view.getTranslationX();
        ObjectAnimator animationA = ObjectAnimator.ofFloat(view, "translationX", x + 600, x + 400, x + 200 ,x + 100,0f,25.0F,-25.0F,25.0F,-25.0F,15.0F,-15.0F,6.0F,-6.0F,0.0F);
        view.setPivotX(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animationA);
        animatorSet.setDuration(800);
        animatorSet.start();
    }


    /**
     * 顶部纵向弹起动画
     *
     * @param view
     */
    public void startYtopAnmation(View view) {
        // Vertical version for top locations. From rest the box starts 600 px above its place,
        // drops through -400, -200 and -100, then shakes by ±25, ±15 and ±6 before ending at
        // translationY 0.
        float y = view.getTranslationY();
        ObjectAnimator animationA = ObjectAnimator.ofFloat(view, "translationY",y - 600, y - 400, y - 200 ,y - 100,0f,25.0F,-25.0F,25.0F,-25.0F,15.0F,-15.0F,6.0F,-6.0F,0.0F);
        view.setPivotY(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animationA);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    /**
     * 底部纵向弹起动画
     *
     * @param view
     */
    public void startYbottomAnmation(View view) {
        // Bottom version. The box starts 600 px below, rises through 400, 200 and 100, then does
        // the same damped shake to 0 within 800 ms.
        float y = view.getTranslationY();
        ObjectAnimator animationA = ObjectAnimator.ofFloat(view, "translationY", y + 600, y + 400,  y + 200 ,y + 100,0f,25.0F,-25.0F,25.0F,-25.0F,15.0F,-15.0F,6.0F,-6.0F,0.0F);
        view.setPivotY(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animationA);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    /**
     * 详情页面跳转
     *
     * @param appInfo
     */
    public void enterDetail(AppInfo appInfo) {
        // A null app means nothing is recorded or opened. Otherwise the ad click is recorded
        // before either path below.
        if (appInfo == null) {
            return;
        }
        AdsAnalyze.getInstance().clicked(getData());
        // When Wi-Fi is both connected and available and the option flag is non-zero, the app goes
        // to AdsManager's app-list handling. Otherwise AppDetailsActivity opens with data type 1
        // and the app as an extra. For example, on mobile data the detail page always opens,
        // whatever the flag.
        if (Connectivity.getInstance(mActivity).isWifiConnected() &&
                Connectivity.getInstance(mActivity).isWifiAvailable() && appInfo.getOptFlg() != 0) {
            AdsManager.getInstance(getActivity()).processAppListApp(appInfo, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", appInfo);
            getActivity().startActivity(intent);
        }
    }

    public void setIsFullScreen(boolean isFullScreen) {
        // The atomic holder makes a value set on another thread visible to the next click.
        this.isFullScreen.set(isFullScreen);
    }

    protected void onInitOperateState() {
        // Forcing -1 makes the first setState see a change, so the branches guarded by changed set
        // their text on the first pass. mIsInitProgress is true only for this one refresh.
        mState = -1;
        mIsInitProgress = true;
        refreshState();
        mIsInitProgress = false;
    }

    @Override
    public void onClick(View v) {
        AppInfo appinfo = mAppInfo;
        long aid = appinfo.getAid();
        // Icon and name taps open the detail page in normal banners and act as the download button
        // in full screen. They do nothing for banner style 2 outside full screen. Download-area
        // taps always act on the state. Taps on a whole box act only in full screen; otherwise the
        // listener receives them and does nothing.
        switch (v.getId()) {
            case R.id.fl_icon_one:
            case R.id.fl_icon_two:
            case R.id.fl_icon_three:
            case R.id.tv_name:
                if (getData().getStyle() == 2 || isFullScreen.get()) {
                    if (isFullScreen.get()) {
                        isState(appinfo, aid);
                    }
                } else {
                    enterDetail(mAppInfo);
                }
                break;
            case R.id.rl_download_one:
            case R.id.rl_download_two:
            case R.id.rl_download_three:
                isState(appinfo, aid);
                break;

            case R.id.rl_download_guide_style_one:
            case R.id.rl_download_guide_style_two:
            case R.id.rl_download_guide_style_three:
                if (isFullScreen.get()) {
                    isState(appinfo, aid);
                }
                break;
        }
    }

    public int getState() {
        return mState;
    }

    protected DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    /**
     * 根据当前状态执行点击操作
     */
    private void isState(AppInfo appinfo, long aid) {
        // Runs the action for the current state code: install, download, open, update, retry,
        // resume or pause. States 3 (installing) and 10 (checking) have no case, so clicks then do
        // nothing. Download, update and retry append a path-statistics node before acting.
        switch (getState()) {
            case 2: // 安装
                getDownloadManager().installDownloaded(appinfo, false, false);
                break;

            case 0: // 下载
                // Apps with source 2 go to a third-party detail page instead of a direct download,
                // and no click node is recorded for them.
                appinfo.setSrcPosition(getPosition());
                if (appinfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appinfo);
                } else {
                    PathAnalysis.append(getBannerGuideVideoOperatorClickNode(BANNER_CLICK_DOWN));
                    getDownloadManager().checkAndDownload(getActivity(), appinfo);
                }
                break;

            case 4: // 打开
                // Opens the installed app by package name and id through the activity's launcher
                // helper.
                getActivity().startActivityForBackupLauncher(appinfo.getPackageName(), appinfo.getAid());
                break;

            case 5: // 更新
                PathAnalysis.append(getBannerGuideVideoOperatorClickNode(BANNER_CLICK_UPDATE));
                appinfo.setSrcPosition(getPosition());
                getDownloadManager().checkAndDownload(getActivity(), appinfo);
                break;

            case 8: // 重试
                PathAnalysis.append(getBannerGuideVideoOperatorClickNode(BANNER_CLICK_RETRY));
                appinfo.setSrcPosition(getPosition());
                // Retry and resume work by app id rather than by the app object.
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                break;

            case 6: // 继续
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                break;

            // Both the waiting state (7) and the downloading state (1) pause the download on
            // click.
            case 7: // 等待中
                getDownloadManager().pauseDownload(aid);
                break;

            case 1: // 下载中
                getDownloadManager().pauseDownload(aid);
                break;

            // State 9 asks the manager to patch a delta download by app id.
            case 9: // 等待校验
                getDownloadManager().patchDeltaDownload(aid);
                break;
        }
    }

    /**
     * Looks the download state up from the manager.
     */
    public void refreshState() {
        refreshState(null);
    }

    /**
     * 这个类得主要方法，刷新状态
     *
     * @param downloadState
     */
    public void refreshState(Integer downloadState) {

        // Derives the state code from the download state, which is looked up when null, and from
        // the installed version. Without a download entry, an app that is not installed gives 0.
        // An installed version older than the app's gives 5, or 0 for a historical version. An
        // installed, current version gives 4, or 0 when historical. Example: installed 12, offered
        // 15, not historical gives 5, update.
        AppInfo appinfo = mAppInfo;
        if (appinfo == null) {
            appinfo = null;
        }
        if (appinfo == null) {
            return;
        }
        long aid = appinfo.getAid();
        String packageName = appinfo.getPackageName();
        int versionCode = appinfo.getAppVersionCode();
        if (downloadState == null) {
            downloadState = mDownloadMgr == null ? null : mDownloadMgr.getDownloadState(aid);
        }
        // A null installed version means the package is not installed. Otherwise the installed
        // version is compared with the app's version code.
        Integer curVersion = mAppMgr == null ? null : mAppMgr.getInstalledVersion(packageName);
        boolean installed = curVersion != null;

        if (downloadState == null) {
            if (installed) {
                if (curVersion < versionCode) {
                    if (appinfo.isHistoricalVersion()) {
                        setState(0, true);
                    } else {
                        setState(5, true);
                    }
                } else if (appinfo.isHistoricalVersion()) {
                    setState(0, true);
                } else {
                    setState(4, true);
                }
            } else {
                setState(0, true);
            }
        } else if (downloadState == 1) {
            // Download states 1 and 3 pass the manager's progress fraction into states 1 and 6 so
            // the bar can show it. Download state 2 maps to waiting (7).
            setState(1, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (downloadState == 3) {
            setState(6, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (downloadState == 2) {
            setState(7, true);
        } else if (downloadState == 5) {
            // Download state 5 shows installing (3) while the manager reports an install in
            // progress, and install (2) otherwise.
            if (mDownloadMgr.isInstalling(aid)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 4 ||
                downloadState == 10) {
            // Download states 4 and 10 offer retry (8). The exception is an installed version at
            // least as new as the offer, which shows open (4) unless the app is a historical
            // version. Example: installed 15, offered 15, not historical gives 4.
            if (installed) {
                if (curVersion < versionCode) {
                    setState(8, true);
                } else {
                    setState(appinfo.isHistoricalVersion() ?
                            8 : 4, true);
                }
            } else {
                setState(8, true);
            }
        } else if (downloadState == 6) {
            // Download state 6 shows open when the package is installed and install otherwise.
            // Download states 8 and 9 map to 9 and 10, and unlisted states leave the current state
            // untouched.
            if (installed) {
                setState(4, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 8) {
            setState(9, true);
        } else if (downloadState == 9) {
            setState(10, true);
        }
    }

    /**
     * Defaults progress to -1. The progress states in onState turn that into -100, which leaves
     * the bar unchanged.
     */
    public void setState(int state) {
        setState(state, -1);
    }

    public void setState(int state, float initialProgress) {
        setState(state, initialProgress, false);
    }

    protected void setState(int state, boolean animated) {
        setState(state, -1, animated);
    }

    /**
     * changed compares against the previous code before it is overwritten. Repeated refreshes with
     * the same code therefore skip the text updates guarded by it.
     */
    protected void setState(int state, float initialProgress, boolean animated) {
        boolean changed = mState != state;
        mState = state;
        onState(state, changed, initialProgress);
    }


    /**
     * 各种状态设置
     *
     * @param state
     * @param changed
     * @param initialProgress
     */
    protected void onState(int state, boolean changed, float initialProgress) {
        // Applies one state to the active style's box. Most branches change the text and enabled
        // state only when the code changed, but they always reapply the colour status and the
        // completion-image visibility. setOperationText hides the bar and setOperationProgress
        // hides the text, so within a branch whichever runs last decides which one shows.
        switch (state) {
            case 0: // 下载
                // Source 2 apps use their own download text. Other apps use the guide's custom
                // label, or the theme's download string when that label is empty. The bar is
                // zeroed and the completion image made invisible; state 0 is the only one that
                // hides it.
                if (mAppInfo.getAppFrom() == 2) {
                    // 活动推广的特殊下载类型
                    setOperationText(mAppInfo.getDownloadTxt());
                } else {
                    if (StringUtils.isEmpty(lagreVideoGuideDownloadInfo.getmDownloadName())) {
                        setOperationText(getThemeResources().getString(R.string.download));
                    } else {
                        setOperationText(lagreVideoGuideDownloadInfo.getmDownloadName());
                    }
                }
                setTxtProEnable(true);
                resetProgress();
                setProStatus(0);
                setImageviewVisibility(false);
                break;
            case 8: // 重试
                if (changed) {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.retry));
                    setTxtProEnable(true);
                }
                setProStatus(0);
                setImageviewVisibility(true);
                break;
            case 3: // 安装中
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.installing));
                    setTxtProEnable(false);
                }
                setProStatus(1);
                setImageviewVisibility(true);
                break;
            case 7: // 等待中
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.feature_waiting));
                    setTxtProEnable(true);
                }
                setTxtProEnable(true);
                setProStatus(0);
                setImageviewVisibility(true);
                break;
            case 1: // 下载中
                DownloadManager manager = DownloadManager.getInstance(getActivity());
                // The delta initial progress marks where a patch download started. A negative
                // value disables that marker instead of showing it.
                setOperationInitialProgress(manager.getDeltaDownloadInitialProgress(mAppInfo.getAid()));
                // initialProgress is a fraction, so 0.42 becomes 42. The bar auto-increments only
                // after the first refresh and when the previous applied state was not retry (8).
                // At 0 or below the bar is not touched, but the text is hidden either way.
                setOperationProgress((int) (initialProgress * 100f), !mIsInitProgress && lastState != 8);
                setTxtProEnable(true);
                setProStatus(0);
                setImageviewVisibility(true);
                break;
            case 6: // 已暂停，可继续
                // Progress is shown without auto-increment. The resume text, when it is set, hides
                // the bar again, so a paused download shows the resume label.
                setOperationInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(mAppInfo.getAid()));
                setOperationProgress((int) (initialProgress * 100f), false);
                if (mPrg != null) {
                    setOperationText(getThemeResources().getString(R.string.resume));
                }
                setTxtProEnable(true);
                setProStatus(1);
                setImageviewVisibility(true);
                break;
            case 2: // 安装
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.install));
                    setTxtProEnable(true);
                    setImageProstate();
                }
                setProStatus(1);
                setImageviewVisibility(true);
                break;
            case 4: // 打开
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.open));
                    setTxtProEnable(true);
                    setImageProstate();
                }
                setProStatus(2);
                setImageviewVisibility(true);
                break;
            case 5: // 更新
                if (changed) {
                    resetProgress();
                    setOperationText(getThemeResources().getString(R.string.update));
                    setTxtProEnable(true);
                }
                // -1 is outside 0 to 2, so setProStatus uses the failed colour for the update
                // label.
                setProStatus(-1);
                setImageviewVisibility(true);
                break;
            case 9: // 等待校验
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.wait_to_check));
                    setTxtProEnable(true);
                }
                setProStatus(1);
                setImageviewVisibility(true);
                break;
            case 10: // 校验中
                if (changed) {
                    setOperationText(getThemeResources().getString(R.string.checking));
                    setTxtProEnable(false);
                }
                setProStatus(0);
                setImageviewVisibility(true);
                break;
            default:
                // Unknown codes reset mState to -1 and return before lastState is updated, so the
                // next valid state always counts as changed.
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        lastState = state;
    }

    /**
     * Last code that onState applied. State 1 reads it to suppress auto-increment right after a
     * retry.
     */
    private int lastState = -1;

    /**
     * 用来更换状态颜色
     *
     * @param status 0.可下载（download、wait、refreash、retry） 1.操作中（pause、installing、uninstall） 2.可打开状态
     */
    public void setProStatus(int status) {
        // Returns silently when the activity is missing or finishing. Statuses 0, 1 and 2 all use
        // the detail_top_bg colours. Any other value, such as -1 from the update state, uses
        // download_guide_failed. The chosen colours go to the active style's operation text and
        // the bar's percentage text.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Drawable drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
            ColorStateList colorStateList = getActivity().getThemeColorStateList(R.color.detail_top_bg);
            switch (status) {
                case 0:
                    //可下载（download、wait、refreash、retry）
                    drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                    colorStateList = getActivity().getThemeColorStateList(R.color.detail_top_bg);
                    break;
                case 1:
                    //操作中（pause、installing、uninstall）
                    drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                    colorStateList = getActivity().getThemeColorStateList(R.color.detail_top_bg);
                    break;
                case 2:
                    //可打开状态
                    drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                    colorStateList = getActivity().getThemeColorStateList(R.color.detail_top_bg);
                    break;
                default:
                    drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                    colorStateList = getActivity().getThemeColorStateList(R.color.download_guide_failed);
                    break;
            }
            switch (lagreVideoGuideDownloadInfo.getmStyle()) {
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                    if (mTxtOp != null) {
                        mTxtOp.setTextColor(colorStateList);

                    }
                    if (mPrg != null) {
                        mPrg.setProgressTextColor(colorStateList);
                    }
                    break;
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                    if (mTxtOpTwo != null) {
                        mTxtOpTwo.setTextColor(colorStateList);
                    }
                    if (mPrgTwo != null) {
                        mPrgTwo.setProgressTextColor(colorStateList);
                    }
                    break;
                case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                    if (mTxtOpThree != null) {
                        mTxtOpThree.setTextColor(colorStateList);
                    }
                    if (mPrgThree != null) {
                        mPrgThree.setProgressTextColor(colorStateList);
                    }
                    break;
            }
        }
    }

    /**
     * 重置进度条
     */
    public void resetProgress() {
        // Zeroes both the initial and current progress of the active style's bar without
        // animation. Visibility is left as it is.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mPrg != null) {
                    mPrg.setInitialProgress(0);
                    mPrg.setProgress(0, false);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mPrgTwo != null) {
                    mPrgTwo.setInitialProgress(0);
                    mPrgTwo.setProgress(0, false);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mPrgThree != null) {
                    mPrgThree.setInitialProgress(0);
                    mPrgThree.setProgress(0, false);
                }
                break;
        }

    }

    public void setOperationText(CharSequence text) {
        // Empty or null text leaves the label unchanged, but the bar is still made INVISIBLE, so
        // the bar is hidden after every call.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mTxtOp != null && mTxtOp != null && !TextUtils.isEmpty(text)) {
                    mTxtOp.setText(text);
                    mTxtOp.setVisibility(View.VISIBLE);
                }
                setOperationProgressVisible(false);
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mTxtOpTwo != null && mTxtOpTwo != null && !TextUtils.isEmpty(text)) {
                    mTxtOpTwo.setText(text);
                    mTxtOpTwo.setVisibility(View.VISIBLE);
                }
                setOperationProgressVisible(false);
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mTxtOpThree != null && mTxtOpThree != null && !TextUtils.isEmpty(text)) {
                    mTxtOpThree.setText(text);
                    mTxtOpThree.setVisibility(View.VISIBLE);
                }
                setOperationProgressVisible(false);
                break;
        }
    }


    public void setImageviewVisibility(boolean isVisibility) {
        // INVISIBLE rather than GONE keeps the completion image's space in the layout when it is
        // hidden in state 0.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mPrg != null) {
                    mIvDownloadOneState.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mPrgTwo != null) {
                    mIvDownloadtwoState.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mPrgThree != null) {
                    mIvDownloadThreeState.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
    }

    public void setTxtProEnable(boolean isEnable) {
        // onState disables the operation text only for installing (3) and checking (10). Every
        // other state enables it, which also changes the enabled state its colour list is drawn
        // with.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mTxtOp != null) {
                    mTxtOp.setEnabled(isEnable);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mTxtOpTwo != null) {
                    mTxtOpTwo.setEnabled(isEnable);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mTxtOpThree != null) {
                    mTxtOpThree.setEnabled(isEnable);
                }
                break;
        }
    }

    public void setImageProstate() {
        // Sets the completion icon on the active style's image. onState calls it when it first
        // enters install (2) or open (4).
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mIvDownloadOneState != null) {
                    mIvDownloadOneState.setImageResource(R.drawable.ic_video_complete);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mIvDownloadtwoState != null) {
                    mIvDownloadtwoState.setImageResource(R.drawable.ic_video_complete);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mIvDownloadThreeState != null) {
                    mIvDownloadThreeState.setImageResource(R.drawable.ic_video_complete);
                }
                break;
        }
    }

    protected void setOperationProgressVisible(boolean isVisibility) {
        // INVISIBLE keeps the bar's space while the text is shown. setOperationTextVisible, by
        // contrast, uses GONE.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mPrg != null) {
                    mPrg.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mPrgTwo != null) {
                    mPrgTwo.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mPrgThree != null) {
                    mPrgThree.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
    }

    public void setOperationInitialProgress(float progress) {
        // A non-negative value sets the starting marker and shows the bar. A negative value only
        // disables the marker and leaves visibility as it was.
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mPrg != null) {
                    if (progress >= 0) {
                        mPrg.setInitialProgress(progress);
                        mPrg.setVisibility(View.VISIBLE);

                    } else {
                        mPrg.setInitialProgressEnabled(false);
                    }
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mPrgTwo != null) {
                    if (progress >= 0) {
                        mPrgTwo.setInitialProgress(progress);
                        mPrgTwo.setVisibility(View.VISIBLE);
                    } else {
                        mPrgTwo.setInitialProgressEnabled(false);
                    }
                }
                break;

            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mPrgThree != null) {
                    if (progress >= 0) {
                        mPrgThree.setInitialProgress(progress);
                        mPrgThree.setVisibility(View.VISIBLE);
                    } else {
                        mPrgThree.setInitialProgressEnabled(false);
                    }
                }
                break;

        }
    }

    /**
     * Only positive values reach the bar, which is then shown. The operation text is hidden with
     * GONE in every case, so a call with 0 hides the text without updating or showing the bar.
     */
    public void setOperationProgress(int progress, boolean autoInc) {
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mPrg != null && progress > 0) {
                    mPrg.setProgress(progress, autoInc);
                    mPrg.setVisibility(View.VISIBLE);
                }
                setOperationTextVisible(false);
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mPrgTwo != null && progress > 0) {
                    mPrgTwo.setProgress(progress, autoInc);
                    mPrgTwo.setVisibility(View.VISIBLE);
                }
                setOperationTextVisible(false);
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mPrgThree != null && progress > 0) {
                    mPrgThree.setProgress(progress, autoInc);
                    mPrgThree.setVisibility(View.VISIBLE);
                }
                setOperationTextVisible(false);
                break;
        }
    }

    /**
     * GONE, unlike the bar's INVISIBLE, removes the text from the layout while progress is shown.
     */
    private void setOperationTextVisible(boolean isVisible) {
        switch (lagreVideoGuideDownloadInfo.getmStyle()) {
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_ONE:
                if (mTxtOp != null) {
                    mTxtOp.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_TWO:
                if (mTxtOpTwo != null) {
                    mTxtOpTwo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                break;
            case DowlonadVideoGuideHolder.lAGRE_VIDEO_STYLE_THREE:
                if (mTxtOpThree != null) {
                    mTxtOpThree.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }


    /**
     * The cache key and the Wi-Fi URL are both the app's icon URL, so the two key checks below
     * match the same value. Both are null without an app.
     */
    private Object getImageKey() {
        return mAppInfo == null ? null : mAppInfo.getIconUrl();
    }

    private Object getImageWifiUrl() {
        return mAppInfo == null ? null : mAppInfo.getIconUrl();
    }

    @Override
    public void loadImages() {
        // Cancels the previous request before the key changes, so the holder does not receive an
        // old icon. The memory flag is cleared so getCachedImage can record a fresh hit.
        mLoader.cancel(mImageKey, this);
        mLoadFromMem = false;
        mImageKey = getImageKey();
        mLoader.load(mImageKey, this);
    }

    @Override
    public void cancelLoadImages() {
        // Cancels by the stored key and by the current icon URL.
        mLoader.cancel(mImageKey, getImageWifiUrl(), this);
    }

    @Override
    public View getRootView() {
        return videoLayout;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // A hit sets mLoadFromMem, which onLoadComplete uses to choose how the icon is drawn.
        Drawable drawable = ImageMemCache.getImage(key);
        if (drawable != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }
        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // The local file key is the decimal hash code of the URL key; a key whose hashCode is -5
        // is stored as "-5". The disk copy is tried before downloading, and the key must be a
        // String for the download call.
        String imageKey = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), imageKey, false,
                AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }
        drawable = AsyncImageLoader.downloadImage(getActivity(), imageKey, (String) key, false,
                AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        return drawable;
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Rejects callbacks for any key other than the current request, such as a late load for an
        // icon this holder no longer shows.
        return key.equals(mImageKey) || key.equals(getImageWifiUrl());
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        // Matching icons are cached and kept in memory. They are then drawn with false as the
        // second argument for memory hits and true for fresh loads, and the flag is cleared after
        // a memory hit.
        if (key.equals(getImageKey()) || key.equals(getImageWifiUrl())) {
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
            if (mLoadFromMem) {
                setIconImage(drawable, false);
                mLoadFromMem = false;
            } else {
                setIconImage(drawable, true);
            }
        }
    }

    public void setIconImage(Drawable drawable, boolean isRoundCorner) {
        // The icon is converted once by createRoundConerImage, and the same drawable goes to all
        // three style icons, so switching style needs no reload.
        Drawable bitmap = CommonUtils.createRoundConerImage(drawable);
        if (mAppIconOne != null) {
            mAppIconOne.setForegroundDrawable(bitmap, isRoundCorner);
        }
        if (mAppIconTwo != null) {
            mAppIconTwo.setForegroundDrawable(bitmap, isRoundCorner);
        }
        if (mAppIconThree != null) {
            mAppIconThree.setForegroundDrawable(bitmap, isRoundCorner);
        }
    }

    /**
     * 获取横幅广告视频引导行为操作点击统计节点
     *
     * @param type
     * @return
     */
    public long getBannerGuideVideoOperatorClickNode(int type) {
        // Maps click kinds 1 (download), 2 (update) and 3 (retry) to fixed statistics node ids.
        // Any other kind, including open (4) and install (5), returns 0.
        long nodeId = 0;
        switch (type) {
            case 1:
                nodeId = 25165894L;
                break;
            case 2:
                nodeId = 25165895L;
                break;
            case 3:
                nodeId = 25165896L;
                break;
        }
        return nodeId;
    }
}
