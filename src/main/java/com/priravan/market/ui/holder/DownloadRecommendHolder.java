package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.LayerScene;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.util.ImageUtils;

/**
 * Holder for the item in recommended Download list
 *
 */
public class DownloadRecommendHolder extends BaseHolder<AppInfo>
        implements View.OnClickListener, AsyncImageLoader.ImageLoader {

    private static final String TAG = "DownloadRecommendHolder";

    private int mState;
    private String mCurTheme;

    protected RelativeLayout mContentView;
    protected LinearLayout mTopView;
    protected View mOperateView;

    protected GifImageView mGifIcon;
    protected IconView mImgIcon;
    protected LayerScene mImgDecor;
    protected View mIv;
    protected MarketProgressBar mProgress;
    protected TextView mTxtSize;
    protected TextView mTxtName;

    // 判断Progress是否需要InitProgress的标志位
    protected boolean mIsInitProgress;
    // 判断图片是否由内存而来，以决定是否执行动画
    private boolean mLoadFromMem = false;
    // 上一次设置的状态
    private int lastState = -1;

    protected int mDisplay = 0;

    /**
     * the decoration image is coming frome the Icon memeory catch or not.
     * that its deciding whether to execute the aninmation
     * */
    private boolean mDecorLoadFromMem = false;

    /**
     * Constructor of this holder.
     *
     * @param activity
     *            The activity in which this holder will be attached.
     * @param info
     *            The app information.
     * @param adapter
     *            The adapter which contains this holder.
     * @param withDecor
     *            Passed on to the base holder.
     */
    public DownloadRecommendHolder(
            MarketBaseActivity activity, AppInfo info, ImageListAdapter adapter, boolean withDecor) {
        super(activity, info, adapter, withDecor);
        if (adapter != null) {
           adapter.setHasGifView(true);
        }
        init();
    }

    public DownloadRecommendHolder(
            MarketBaseActivity activity, AppInfo info, ImageListAdapter adapter,
            boolean withDecor,int display) {
        super(activity, info, adapter, withDecor);
        if (adapter != null) {
           adapter.setHasGifView(true);
        }
        mDisplay = display;
        init();
    }

    public View getRootView() {
        return mContentView;
    }

    /**
     * Get the root content view of this holder.
     *
     * @return the root view.
     */
    public View getContentView() {
        return mContentView;
    }

    /*
     * ----------------------------------------------------------------------
     * The following methods with "public" state are for customization which
     * may be required by sub classes which wants to extends this class in
     * different scenes.
     * ----------------------------------------------------------------------
     */

    /**
     * 获取应用名的颜色
     *
     * @return 应用名的颜色
     */
    public int getAppNameTxtColor() {
        return getActivity().getThemeColor(R.color.general_rule_c_5);
    }

    public boolean isShown() {
        if (mGifIcon != null) {
            return mGifIcon.isShown();
        }
        return false;
    }

    /**
     * Set icon for this holder. May need override if sub class uses different
     * icon view.
     *
     * @param icon
     *            The icon to be set.
     * @param showAnim
     *            If there is animation showing when setting the icon.
     */
    public void setIcon(Drawable icon, boolean showAnim) {
        if (mImgIcon != null) {
            setGifIcon(mImgIcon, mGifIcon, icon, showAnim, getIconGifUrl(),
                    getAdapter(),
                    shouldDisplayImages());
        }
    }

    /**
     * 设置场景图标
     *
     * @param sceneView
     *            场景LayerScene
     * @param decor
     *            图标的Drawable对象
     * @param showAnim
     *            是否有动画
     */
	public void setDecorImage(LayerScene sceneView, Drawable decor,
                              boolean showAnim) {
        if (sceneView != null) {
            sceneView.setForegroundDrawable(decor, showAnim);
        }
    }

    /**
     * Set whether to show the application name. May need override to hide
     * the whole app name even whole text view if sub class wants to use other
     * text view to show the app name.
     *
     * @param visible
     *            If to show the app name text view.
     */
    public void setAppNameVisible(boolean visible) {
        if (mTxtName != null) {
            mTxtName.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTextName(CharSequence charSequence) {
        if (mTxtName != null) {
            mTxtName.setText(charSequence);
        }
    }

    public void setTextSize(CharSequence charSequence) {
        if (mTxtSize != null) {
            // Text ending with RichTxtView.MODE_1_MARK gets the delta colour. The mark is tested
            // before trim(), so a trailing space hides it.
            if (charSequence.toString().endsWith(RichTxtView.MODE_1_MARK)) {
                mTxtSize.setTextColor(getActivity().getThemeColor(
                        R.color.item_delta_text));
            } else {
                mTxtSize.setTextColor(getActivity().getThemeColor(
                        R.color.list_expand_down_recommend_item_appsize));
            }
            mTxtSize.setText(charSequence.toString().trim());
        }
    }

    /**
     * Set progress to the progress bar.
     *
     * @param progress
     *            progress value.
     */
    public void setProgress(int progress) {
        if (mProgress != null) {
            mProgress.setProgress(progress);
        }

    }

    /**
     * 设置initial progress
     *
     * @param iniprogress
     *            initial progress value in float.
     */
    public void setOperationInitialProgress(float iniprogress) {
        if (mProgress != null) {
            // A negative initial progress turns the initial-progress segment off instead of
            // setting it.
            if (iniprogress >= 0) {
                mProgress.setInitialProgress(iniprogress);
            } else {
                mProgress.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * 设置操作进度
     *
     * @param progress
     *            进度
     * @param showAnim
     *            是否有动画效果
     */
    public void setOperationProgress(int progress, boolean showAnim) {
        if (mProgress != null && progress >= 0) {
            mProgress.setProgress(progress, showAnim);
        }
    }

    /**
     * 设置下载/继续按钮背景
     *
     * @param btn
     *            下载/继续按钮背景
     */
    public void setOperationBackground(Drawable btn) {
        if (mProgress != null) {
            mProgress.setBackgroundDrawable(btn);
        }
    }

    /**
     * 设置操作区域文字信息
     *
     * @param text
     *            显示在操作区域的文字
     */
    public void setHalfRawOperationText(CharSequence text) {
        // Empty text is ignored, so the previous label stays in place.
        if (mProgress!=null && !TextUtils.isEmpty(text)) {
            mProgress.setCenterText(text.toString());
        }
    }

    public void setProStatus(int s) {
        ColorStateList color;
        switch (s) {
        // Any unknown status, including the -1 used by state 10, falls through to the normal
        // colour.
        default:
        case 0:
            // 下载未安装
            color = getActivity().getThemeColorStateList(
                    R.color.txt_op_normal);
            break;
        case 1:
            // 正在安装,下载完成
            color = getActivity().getThemeColorStateList(
                    R.color.txt_op_yellow);
            break;
        case 2:
            // 已安装
            color = getActivity().getThemeColorStateList(
                    R.color.txt_op_gray);
            break;
        }
        if (mProgress!=null) {
            mProgress.setProgressTextColor(color);
        }
    }

    /**
     * 设置操作文字
     *
     * @param text
     *            操作文字
     */
    public void setOperationText(String text) {
        if (mProgress != null) {
            mProgress.setCenterText(text);
        }
    }

    /** 如果Data不为空，则返回Data 对象的getIconGifUrl 属性*/
    private String getIconGifUrl() {
        if (getData() != null) {
            return getData().getIconGifUrl();
        }
        return null;
    }

    /**
     * 获取Icon角标的URL
     *
     * @return the URL of the icon decoration.<br>
     *         if the app info is valis and the URL of the decoration is not
     *         empty,<br>
     *         return the decoration URL; otherwise return null.
     */
    private String getDecorUrl() {
        String url = null;
        if (getData() != null) {
            url = getData().getCornerIconUrl();
            if (StringUtils.isEmpty(url)) {
                url = null;
            }
        }
        return url;
    }

    /**
     * Init views which should not be changed for different sub class.<br>
     * Should not use if sub class will override this class and use the
     * different structure for the holder's views.
     */
    public void init() {
        mContentView = new RelativeLayout(getActivity());
        // These fixed ids are needed for RelativeLayout rules; the operation area is placed below
        // mTopView by its id.
        mContentView.setId(10);

        // top view
        mTopView = new LinearLayout(getActivity());
        mTopView.setId(11);
        mTopView.setOrientation(LinearLayout.VERTICAL);
        mTopView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        mTopView.setBackgroundDrawable(getTopBackgroundDrawable());

        // contains icon and decor.
        RelativeLayout iconLayout = new RelativeLayout(getActivity());

        mImgIcon = new IconView(getActivity());
        mImgIcon.setId(1);
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);

        int iconSize = getIconSize();
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconLayout.addView(mImgIcon, iconParam);

        // add gif
        mGifIcon = new GifImageView(getActivity()) {
            // This buffer is reused for each screen-position check, so isShown creates no new
            // array.
            private int point[] = new int[2];

            @Override
            public boolean isShown() {
                this.getLocationOnScreen(point);
                // The GIF counts as shown only when it overlaps the screen horizontally, which
                // lets GIFs scrolled sideways out of view be paused.
                return point[0] + getWidth() > 0
                        && point[0] < GlobalData.screenWidth && super.isShown();
            }
        };
        mGifIcon.setId(500);
        mGifIcon.setGifViewParams(iconSize, iconSize);
        RelativeLayout.LayoutParams gifParam = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconLayout.addView(mGifIcon, gifParam);

        mImgDecor = new LayerScene(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                // After the first layout, later layout requests are dropped, so changing the
                // foreground drawable does not re-lay out the list item.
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

        RelativeLayout.LayoutParams decorParam = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        decorParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        decorParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        iconLayout.addView(mImgDecor, decorParam);
        // "mIv" is the mask layer over the icon, hidden by default.
        mIv = getBounds();
        mIv.setId(R.id.recommend_install_ic_zhezhao);
        mIv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconLayout.addView(mIv, params1);

        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(
                iconSize, iconSize);
        mTopView.addView(iconLayout, vParam);

        mTxtName = new TextView(getActivity());
        mTxtName.setId(2);
        mTxtName.setGravity(Gravity.CENTER_HORIZONTAL);
        mTxtName.setLines(2); // a name of two words shows whole in a narrow cell
        mTxtName.setEllipsize(TruncateAt.END);
        // 调整应用名的字体大小
        mTxtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppNameTxtSize());
        // 调整应用名的颜色
        mTxtName.setTextColor(getAppNameTxtColor());
        // 调整应用名与icon中的margin值
        mTxtName.setPadding(0, getAppNameTxtTopMargin(), 0,
                getAppNameTxtBottomMargin());
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTopView.addView(mTxtName, nameParam);

        // LinearLayout params are passed to a RelativeLayout parent, so only the width and height
        // carry over.
        LinearLayout.LayoutParams topViewParam = new LinearLayout.LayoutParams(
                getContentWidth(), getTopViewHeight());
        mContentView.addView(mTopView, topViewParam);

        mOperateView = createOperationView();
        if (mOperateView != null) {
            RelativeLayout.LayoutParams mOperateViewParam = new RelativeLayout.LayoutParams(
                    getDownloadAreaWidth(), getDownloadAreaHeight());
            // CENTER_VERTICAL is added together with BELOW the top view.
            mOperateViewParam.addRule(RelativeLayout.BELOW, mTopView.getId());
            mOperateViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            mContentView.addView(mOperateView, mOperateViewParam);
        }
    }

    /**
     * 创建操作区域View
     *
     * @return Progress View
     */
    public View createOperationView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearlayoutpro = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mProgress = new MarketProgressBar(getActivity());
        mProgress.setId(4);
        mProgress.setBackgroundDrawable(getDownloadPrgressBackgroundDrawable());
        mProgress.setmDrbGravity(Gravity.CENTER);
        // 调整进度条文字大小
        mProgress.setProgressTextSize(getActivity().getThemeDimensionPixel(
                R.dimen.general_rule_f_2));
        mProgress.setProgressTextColor(getDownloadProgressTextColor());
        mProgress.setInitialProgress(0);
        mProgress.setProgress(0, false);
        mProgress.setClickable(true);
        mProgress.setOnClickListener(this);

        // The progress bar does not copy its parent's pressed state, so pressing the item does not
        // highlight the button.
        mProgress.setDuplicateParentStateEnabled(false);
        layout.addView(mProgress, linearlayoutpro);

        return layout;
    }

    /**
     * 获取contentView的宽度
     *
     * @return contentView的宽度
     */
    public int getContentWidth() {
        return getActivity().getDimensionPixel(R.dimen.banner_multi_down_width);
    }

    public int getAppNameTxtTopMargin() {
        return (int) getActivity().dip2px(5f);
    }

    public int getAppNameTxtBottomMargin() {
        return (int) getActivity().dip2px(5f);
    }

    /**
     * 获取上部区域的高度
     *
     * @return 上部区域高度
     */
    public int getTopViewHeight() {
        return getActivity().getDimensionPixel(
                R.dimen.banner_multi_down_top_height);
    }

    /**
     * 获取上部区域背景
     *
     * @return 上部区域背景Drawable
     */
    public Drawable getTopBackgroundDrawable() {
        return getActivity().getThemeDrawable(R.drawable.bg_banner_multi_top);
    }

    /**
     * 获取应用icon的大小
     *
     * @return 应用icon大小
     */
    public int getIconSize() {
        return getActivity().getThemeDimensionPixel(
                R.dimen.banner_multi_down_icon_height);
    }

    public Drawable getDownloadPrgressBackgroundDrawable() {
        return getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
    }

    /**
     * 获取Progress Text的颜色
     *
     * @return 颜色状态
     */
    public ColorStateList getDownloadProgressTextColor() {
        return getActivity()
                .getThemeColorStateList(R.color.general_rule_c_7);
    }

    public int getDownloadAreaWidth() {
        return getActivity().getThemeDimensionPixel(
                R.dimen.banner_multi_down_width);
    }

    public int getDownloadAreaHeight() {
        return getActivity().getThemeDimensionPixel(
                R.dimen.banner_multi_down_bottom_height);
    }

    public int getAppNameTxtSize() {
        return getActivity().getThemeDimensionPixel(
                R.dimen.banner_multi_download_text);
    }

    /*
     * ----------------------------------------------------------------------
     * The following methods could be override if the sub class wants to add
     * more behavior.
     * ----------------------------------------------------------------------
     */

    /**
     * Bind the app information to the views, start loading the icons and
     * refresh the operation state.
     */
    @Override
    public void setData(AppInfo data) {
        super.setData(data);

        final AppInfo info = getData();

        setTextName(info.getAppName());

        // The flags and images are reset before the async loads start, so a recycled holder never
        // shows the previous item's icon.
        mLoadFromMem = false;
        setIcon(null, false);

        mDecorLoadFromMem = false;
        setDecorImage(mImgDecor, null, false);
        // 重置第一幅动画图的标志位
        if (ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
            isGifAnim = true;
        } else {
            isGifAnim = false;
        }

        // The static icon is loaded unless a GIF is already cached for this item; while the GIF is
        // still missing, the static icon fills the slot.
        if (!ImageUtils.isGifFile(getIconGifUrl())
                || ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
        	AsyncImageLoader.getInstance(getActivity()).load(info.getIconUrl(),
                    this);
        }

        // The GIF and decoration URLs are loaded even when they are null, since getDecorUrl turns
        // an empty URL into null.
        AsyncImageLoader.getInstance(getActivity()).load(getIconGifUrl(), this);
        AsyncImageLoader.getInstance(getActivity()).load(getDecorUrl(), this);

        // mIsInitProgress is true only while the first refresh after binding runs.
        mIsInitProgress = true;
        refreshState(null);
        mIsInitProgress = false;

    }

    /**
     * Set state of the app. See detailed states in
     * <code>onState(int, boolean, float)</code>.<br>
     *
     * @param state
     *            The state of the app.
     * @see com.priravan.market.ui.holder.DownloadRecommendHolder#onState(int,
     *      boolean, float)
     */
    protected void setState(int state, boolean forceSet) {
        // A progress of -1 marks "no download progress"; it reaches onState, and
        // setOperationProgress ignores negative values.
        setState(state, -1, forceSet);
    }

    /**
     * Set state of the app. See detailed states in
     * <code>onState(int, boolean, float)</code>.<br>
     *
     * @param state
     *            The state of the app.
     * @param downloadProgress
     *            The downloading progress, used by the downloading and
     *            paused states.
     * @see com.priravan.market.ui.holder.DownloadRecommendHolder#onState(int,
     *      boolean, float)
     */
    protected void setState(int state, float downloadProgress, boolean forceSet) {
        /*
         * The state counts as unchanged only if it equals the previous one
         * and the current theme is still the same.
         */
        boolean stateChanged = mState != state;

        // The state counts as unchanged only when it equals the previous one and a theme name was
        // recorded that still matches the current theme package. mCurTheme is never assigned here,
        // so while it stays null every call reports a change and onState rewrites the text.
        if (!stateChanged && mCurTheme != null
                && mCurTheme.equals(AppManager.getInstance(getActivity())
                .getCurrentThemePackageName())) {
            stateChanged = false;
        } else {
            stateChanged = true;
        }

        mState = state;
        onState(state, stateChanged, downloadProgress);
    }

    /**
     * Refresh the state of the major part of this holder.
     *
     * @param downloadState
     *            the download state of this app, or null to query it from
     *            <code>DownloadManager</code>.
     *
     * @see com.priravan.market.ui.holder.DownloadRecommendHolder#setState(int,
     *      boolean)
     */
    public void refreshState(Integer downloadState) {
        AppInfo data = getData();
        if (data == null) {
            LogUtils.e("DownloadRecommendHolder,regreshState info(AppInfo)=null");
            return;
        }
        long aid = data.getAid();
        String packName = data.getPackageName();
        int appVersion = data.getAppVersionCode();

        if (downloadState == null) {
            // A null state means the holder queries DownloadManager. If the result is still null,
            // the app has no download record and the state is decided only by whether the app is
            // installed.
            downloadState = DownloadManager.getInstance(getActivity())
                    .getDownloadState(aid);
        }
        Integer currentVersion = AppManager.getInstance(getActivity())
                .getInstalledVersion(packName);
        boolean installed = currentVersion != null;
        if (downloadState == null) {
            // Origin
            if (installed) {
                // Upgradable
                if (currentVersion < appVersion) {
                    setState(5, true);
                } else {
                    setState(4, true);
                }
            } else {
                setState(0, true);
            }
        } else if (downloadState == 1) {
            // Downloading
            setState(1, DownloadManager.getInstance(
                    getActivity()).getDownloadProgress(aid), true);
        } else if (downloadState == 3) {
            // Paused
            setState(6, DownloadManager.getInstance(
                    getActivity()).getDownloadProgress(aid), true);
        } else if (downloadState == 2) {
            // Waiting
            setState(7, true);
        } else if (downloadState == 5) {
            // Downloaded
            if (DownloadManager.getInstance(getActivity()).isInstalling(aid)) {
                setState(3, true);
            } else {
                setState(2, true);
            }

        } else if ((downloadState == 4)
                || (downloadState == 10)) {
            if (installed) {
                if (currentVersion < appVersion) {
                    setState(8, true);
                } else {
                    setState(data.isHistoricalVersion() ? 8
                            : 4, true);
                }
            } else {
                setState(8, true);
            }
        } else if (downloadState == 6) {
            if (installed) {
                setState(4, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 8) {
            setState(9, true);
        } else if (downloadState == 9) {
            // Download states other than the ones listed here leave the holder's display
            // unchanged.
            setState(10, true);
        }
    }

    /**
     * Actually set the state for this holder. Background recoureces will be
     * different for different states. 0:Download, 1:Downloading,
     * 2:Downloaded,also is install,3:Installing,4:Open,5:Upgrade,
     * 6:DownloadPaused,7:DownloadWatting,8:Retry,9:upgrade wait
     * 10:update ing.
     *
     * @param state
     *            The state to be set for the major part of the holder.
     * @param setState
     *            Whether the state or the theme changed since the last call.
     */
    protected void onState(int state, boolean setState,
                           float downloadProgress) {
        // The button is enabled again on every call; only Installing and Upgrade-ing disable it,
        // and only when the state or theme changed.
        mProgress.setEnabled(true);
        switch (state) {
            case 0:
                // Download
            	setProgress(0);
                // Items with getAppFrom() == 2 show their own download text, and a click opens the
                // third-party detail page instead of downloading.
                if(getData().getAppFrom() == 2){
                    setHalfRawOperationText(getData().getDownloadTxt());
                } else {
                    setHalfRawOperationText(getThemeResources().getString(
                            R.string.download));
                }
                setProStatus(0);
                break;
            case 1:
                // Downloading
            	setOperationInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                // Progress arrives as a fraction, so 0.375 becomes 37 (truncated, not rounded).
                int pro = (int) (downloadProgress * 100);
                setOperationProgress(pro, false);
                // Coming from another state, whose label (paused, waiting, download ...) may
                // still cover the bar while the progress has not moved, the text switches to a
                // percentage; later updates redraw the bar's own percentage.
                if (lastState != 1) {
                    setOperationText(pro + "%");
                }
                setProStatus(0);
                break;
            case 2:
                // Downloaded
                if (setState) {
                    setProgress(0);
                    setHalfRawOperationText(getActivity().getString(
                            R.string.install));
                }
                setProStatus(1);
                break;
            case 3:
                // Installing
                if (setState) {
                    setHalfRawOperationText(getActivity().getString(
                            R.string.installing));
                    mProgress.setEnabled(false);
                }

                setProStatus(1);
                break;
            case 4:
                // Open
                if (setState) {
                    setProgress(0);
                    setHalfRawOperationText(getActivity()
                            .getString(R.string.open));
                }
                setProStatus(2);
                break;
            case 5:
                // Update
                if (setState) {
                    resetProgress();
                    AppInfo info = getData();

                    setHalfRawOperationText(getActivity().getString(
                            R.string.update));
                }
                setProStatus(0);
                break;
            case 6:
                // Download paused
                setOperationInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setOperationProgress((int) (downloadProgress * 100), false);
                if (setState) {
                    setHalfRawOperationText(getActivity().getString(
                            R.string.resume));
                }
                setProStatus(1);
                break;
            case 7:
                // Waiting
                if (setState) {
                    setHalfRawOperationText(getActivity().getString(
                            R.string.feature_waiting));
                }
                setProStatus(0);
                break;
            case 8:
                // Retry
                if (setState) {
                    resetProgress();
                    setHalfRawOperationText(getActivity().getString(
                            R.string.retry));
                }
                setProStatus(0);
                break;

            case 9:
                // Wait Upgrade
                if (setState) {
                    setHalfRawOperationText(getActivity().getString(R.string.wait_to_check));
                }
                setProStatus(1);
                break;
            case 10:
                // Upgrade ing
                if (setState) {
                    resetProgress();
                    setHalfRawOperationText(getActivity().getString(
                            R.string.checking));
                    mProgress.setEnabled(false);
                }
                setProStatus(-1);
                break;
            default:
                // An undefined state resets mState to -1, so onClick does nothing, and lastState
                // keeps its earlier value.
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        lastState = state;
    }

    /**
     * 重新设置进度条
     */
    public void resetProgress() {
        if (mProgress != null) {
            mProgress.setInitialProgress(0);
            mProgress.setProgress(0, false);
        }
    }

    @Override
    public void onClick(View view) {
        final AppInfo item = getData();
        // States 3, 9, 10 and -1 have no case, so clicks in those states do nothing.
        switch (mState) {
            // Download
            case 0:
            	item.setSrcPosition(this.getPosition());
                if(item.getAppFrom() == 2){
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
                }else {
                    PathAnalysis.append(getOperatorClickNode(0));
                    DownloadManager.getInstance(getActivity()).checkAndDownload(
                            getActivity(), item);
                }
                break;
            // Downloading
            case 1:
                DownloadManager.getInstance(getActivity()).pauseDownload(
                        item.getAid());
                break;
            // Downloaded/Install
            case 2:
                DownloadManager.getInstance(getActivity()).installDownloaded(
                        item, false, false);
                break;
            // Open
            case 4:
                PathAnalysis.append(getOperatorClickNode(4));
                getActivity().startActivityForBackupLauncher(getData().getPackageName(),getData().getAid());
                if(getData().getFileType() == 3) {
                    // The bookshelf timestamp update runs off the UI thread; the ebook list is
                    // refreshed only when a row was updated.
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int i = TableMyBookshelf.getInstance(getActivity())
                                    .updateTimestamp(item.getAid());
                            if (i != 0) {
                                DownloadManager.getInstance(getActivity())
                                        .initEbookDBList();
                                DownloadManager.getInstance(getActivity())
                                        .notifyEbookOpen(item.getAid());
                            }
                        }
                    });

                }
                break;
            // Update
            case 5:
        		PathAnalysis.append(getOperatorClickNode(5));
        		item.setSrcPosition(this.getPosition());
                DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), item);
                break;

            // Download paused
            case 6:
                DownloadManager.getInstance(getActivity())
                        .checkAndResumeDownload(getActivity(), item.getAid());
                break;
            // Waiting
            case 7:
                DownloadManager.getInstance(getActivity()).pauseDownload(
                        item.getAid());
                break;
            // Retry
            case 8:
                PathAnalysis.append(getOperatorClickNode(8));
                DownloadManager.getInstance(getActivity())
                        .checkAndRetryDownload(getActivity(), item.getAid());
                break;

        }
    }

    @Override
    public void setGifIcon(IconView imgIcon, GifImageView gifIcon, Drawable icon, boolean showAnim, String gifUrl, ImageListAdapter adapter, boolean isShowIcon) {
        setGifIcon(gifIcon);
        setAdapter(adapter);
        // The GIF is shown only when it is a GIF file, already cached, and icons are on; otherwise
        // the static icon is shown.
        if (ImageUtils.isGifFile(gifUrl) && ImageMemCache.getGifIcon(gifUrl) != null && isShowIcon) {
            // The animation flag is used once here and then cleared, so later rebinds show the GIF
            // without the first-frame animation.
            gifIcon.animated = isGifAnim;
            imgIcon.setVisibility(View.INVISIBLE);
            gifIcon.setVisibility(View.VISIBLE);
            gifIcon.setMovieByteDrawable(gifUrl);
            isGifAnim = false;
            if (adapter != null) {
                // A newly shown GIF takes the adapter's shared pause state.
                gifIcon.setPaused(adapter.getGifState());
            }
        } else {
            isGifAnim = false;
            gifIcon.setVisibility(View.INVISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setForegroundDrawable(icon, showAnim);
        }
    }

    /*
     * ----------------------------------------------------------------------
     * The following methods override <code>ImageLoader</code> in order to load
     * application icons.
     * ----------------------------------------------------------------------
     */

    /**
     * Get the cache icon from the memory. Returns null if icons are not to
     * be shown or the icon is not in the memory.
     */
    @Override
    public Drawable getCachedImage(Object url) {
        // With icons turned off in settings, every memory lookup misses, so nothing is shown from
        // the cache.
        if (!shouldDisplayImages()) {
            return null;
        }

        Drawable icon = ImageMemCache.getIcon(url);
        // Only the first memory hit for each URL sets its flag. onLoadComplete reads the flag to
        // skip the fade-in and then clears it.
        if (icon != null && !mLoadFromMem
                && url.equals(getData().getIconUrl())) {
            mLoadFromMem = true;
        } else if (icon != null && !mDecorLoadFromMem
                && url.equals(getDecorUrl())) {
            mDecorLoadFromMem = true;
        }
        return icon;
    }

    /**
     * Get the icon from local file or download from the server.
     */
    @Override
    public Drawable loadInBackground(Object url) {
        // The GIF URL goes through getGifIcon instead of the file cache, so it is checked before
        // the hash-named lookup.
        if (url.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        }
        // The local cache file is named after the URL's hashCode, so two URLs with the same hash
        // share one file name.
        String name = String.valueOf(url.hashCode());
        Drawable icon = AsyncImageLoader.loadLocalImage(getActivity(), name, false);
        if (icon != null) {
            return icon;
        }
        return AsyncImageLoader.downloadImage(getActivity(), name, (String) url,
                false);
    }

    /**
     * Make sure the thread is allowed to download.
     */
    @Override
    public boolean onLoadStart(Object url) {
        // Returning false stops the load when icons are turned off in settings.
        return shouldDisplayImages();
    }

    @Override
    public void onLoadComplete(Object url, Drawable icon) {
        // Order matters: the plain icon URL is matched first, then the GIF URL, then the corner
        // decoration. A URL equal to more than one of them is handled only as the first match.
        // Calling url.equals on a null url would throw.
        if (url.equals(getData().getIconUrl())) {
            ImageMemCache.putIcon(url, icon);
            ImageMemCache.keepIcon(icon);
            // An icon that came from the memory cache is set without animation, and the flag is
            // cleared so the next load animates again.
            if (mLoadFromMem) {
                setIcon(icon, false);
                mLoadFromMem = false;
            } else {
                setIcon(icon, true);
            }
            // Once a static icon has arrived, the next GIF display starts with its first-frame
            // animation turned off.
            isGifAnim = false;
        } else if (url.equals(getIconGifUrl())
                && ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
            setIcon(icon, false);
        } else if (url.equals(getDecorUrl())) {
            ImageMemCache.putIcon(url, icon);
            ImageMemCache.keepIcon(icon);
            if (mDecorLoadFromMem) {
                setDecorImage(mImgDecor, icon, false);
                mDecorLoadFromMem = false;
            } else {
                setDecorImage(mImgDecor, icon, true);
            }
        }
    }

    /**
     * Weather the image is in the memory cache. Mainly for determining the
     * listener to load the image.
     */
    @Override
    protected boolean isImageInMem() {
        boolean value = ImageMemCache.getIcon(getData().getIconUrl()) != null
                || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
        return value;
    }

    /**
     * get the config value to test weather default load the image.
     */
    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    public View getIcon() {
        // Returns the icon view, or null when it has not been created.
        return mImgIcon == null ? null : mImgIcon;
    }

    public void setIsShowLayer(boolean isShowLayer) {
        if (mIv != null) {
            if (isShowLayer) {
                mIv.setVisibility(View.VISIBLE);
            } else {
                mIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void changeUITheme(DetailThemeInfo detailThemeInfo) {
        // Displays 0, 1 and 3 get the themed hollow button; any other display keeps its button but
        // still gets the title colour.
        if (mDisplay == 0) {
            mProgress.setBackgroundDrawable(getUIThemeDrawable(
                    R.drawable.btn_hollow_download_bg,
                    detailThemeInfo.getButtonColor()));
            mProgress
                    .setProgressTextColor(detailThemeInfo.getButtonColor());
        } else if (mDisplay == 1) {
            mProgress.setBackgroundDrawable(getUIThemeDrawable(
                    R.drawable.btn_hollow_download_bg,
                    detailThemeInfo.getButtonColor()));
            mProgress
                    .setProgressTextColor(detailThemeInfo.getButtonColor());
        } else if (mDisplay == 3) {
            mProgress.setBackgroundDrawable(getUIThemeDrawable(
                    R.drawable.btn_hollow_download_bg,
                    detailThemeInfo.getButtonColor()));
            mProgress
                    .setProgressTextColor(detailThemeInfo.getButtonColor());
        }
        mTxtName.setTextColor(detailThemeInfo.getTitleColor());
        setBoundGone();
    }

    public float getDensity() {
        return 1.0f;
    }

    /**
     * get the type of source from view on click
     *
     * */
    protected int getOperatorClickNode(int type) {
        switch (type) {
            case 0:
                // Path-analysis node for the Download click; 5 maps to Update and 8 to Retry, and
                // other types return 0.
                return 393218;
            case 5:
                return 393219;
            case 8:
                return 393220;
        }
        return 0;
    }

    @Override
    public void refreshGifState() {
        // Nothing happens without an adapter, and only a visible GIF that is on screen takes the
        // adapter's pause state.
        if (mAdapter != null) {
            if (mGifIcon != null && mGifIcon.getVisibility() == View.VISIBLE
                    && isShown()) {
                mGifIcon.setPaused(mAdapter.getGifState());
                LogUtils.e(mGifIcon + " mGifIcon setPaused "+mAdapter.getGifState());
            }
        }
    }

    public void setGifState() {
        // Pauses a GIF that has scrolled out of view and resumes one that is visible. mGifIcon
        // must not be null here.
        if (isShown() && mGifIcon.isPaused()) {
            mGifIcon.setPaused(false);
        } else if (!isShown() && !mGifIcon.isPaused()) {
            mGifIcon.setPaused(true);
        }
    }
}
