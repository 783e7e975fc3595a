/*
 * Builds and drives the single-page app detail screen. A collapsible header with icon, rating,
 * size and short descriptions sits above a view pager inside a StickyNavLayout, which is wrapped
 * in a banner layout. An action bar cover, a section tab bar and a bottom bar of download,
 * install, open and progress controls are drawn over it. The sticky layout's scroll offset, kept
 * in mCurrentScrollToY, drives header opacity, title and icon fading, and tab bar visibility.
 * Download state read from DownloadManager flows through refreshState and changeState to decide
 * which bottom controls show. Image loads, activity results and lifecycle callbacks come back here
 * and are forwarded to the introduction view.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.CarouselView;
import com.priravan.common.ui.widget.PagerTabBar2;
import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.common.ui.widget.TagView;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BtnInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.GrabGameCodeProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.BaseActionBar;
import com.priravan.market.ui.widget.CircularProgressDownloadDrawable;
import com.priravan.market.ui.widget.ClipContentView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.ReturnGesture;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.ui.widget.StickyNavLayout;
import com.priravan.market.ui.widget.WordBreakTextView;
import com.priravan.market.util.ClutterUtils;
import com.priravan.market.util.ImageUtils;
import com.priravan.market.util.StringFormatUtils;
import com.nineoldandroids.view.ViewHelper;
import unnamed.TabBadgeView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object receives the sticky scroll, image loader, click, activity result, download count, top
 * video and tab callbacks. All of them read and write the same view fields set up in onLayoutView,
 * so those callbacks assume layout has already run.
 */
public class DetailsGroup extends PageGroup implements StickyNavLayout.OnStickyScrollChangedListener,
        AsyncImageLoader.ImageLoader, View.OnClickListener, PreferenceManager.OnActivityResultListener,
        DownloadManager.DownloadTaskCountObserver, DetailTopViewChangeListener, CarouselView.OnItemClickListener,
        PagerTabBar2.OnTabSelectListener2, PagerTabBar3.OnItemClickListener {

    public static final int ID_TAB_LAY = R.id.tab_bar_lay;

    public static final int ID_COMMENT_EXCEPTION = 54739763;

    /**
     * Number of lines the extra description shows while collapsed. showAnXiaoZhi hides the expand
     * arrow when the text fits in this many lines, and the expand toggle in onClick switches the
     * limit between this value and Integer.MAX_VALUE.
     */
    private static final int TXT_ANXIAOZHI_MAX_LINES = 2;

    private static final int VIEW_MORE_TYPE_ANXIAOZHI = 3;

    /**
     * Tab titles by position. getTabCount reports one fewer than this array holds, so only the
     * first three entries are reached through it. getPageTitle can replace the title at position 2
     * with a name supplied by the theme.
     */
    private static final int[] sTabName = {R.string.tab_introduction, R.string.tab_comments, R.string.tab_hot_content,
            R.string.tab_featured};

    public static final int COMMENT_MIN_LENGTH = 1;
    public static final int COMMENT_MAX_LENGTH = 300;
    public static final int COMMENT_TIP_LENGTH = 20;

    /**
     * Position of the comments tab. onPageDocked, showCommitPage and resetNoCommitPage all use it.
     */
    private final int COMMIT_VIEW_INDEX = 1;

    /**
     * Created lazily by showCantactPopWin and reused on later calls; isShowPopwin mirrors whether
     * it is currently on screen.
     */
    private PopupWindow mContactPopWin;

    /**
     * Last docked pager position; it stays 0 unless onPageDocked records another. Several checks
     * act only on position 0, such as the label overrides in refreshDownladAndUpateButton and
     * disabling the open button when launching is not possible.
     */
    private int mCurrentPosition;

    private AppDetailExtraInfo mExtraInfo;

    /**
     * Page contents. initPageData allocates a single slot and the constructor fills slot 0 with
     * the introduction view, so each position-indexed lookup in this class works on position 0.
     */
    private BaseDetailsView[] mBaseDetails;

    private AppInfo mInfo;

    private ActionBarForBack actionBarForBack;

    private RelativeLayout mRootNoContent;

    private AbsoluteBannerLayout detailBannerLayout;

    private AppDetailsActivity mDetailActivity;

    /**
     * Current vertical scroll of the sticky layout, written in onStickyScrollChanged. It is read
     * again whenever opacity must be recomputed after a theme change, a top-state change or a
     * title refresh.
     */
    private int mCurrentScrollToY;

    private GifImageView gifImageView;

    /**
     * Set once the main icon has been shown. onLoadComplete checks it so the corner decoration is
     * applied only after the icon, whichever of the two images arrives first.
     */
    private boolean isIconLoaded;

    /**
     * Corner decoration image, held here until the main icon is in place.
     */
    private Drawable mCornerDrawable;

    private RelativeLayout mActionBarCover;

    /**
     * True when the app's theme info has a non-zero style type. It selects the gray action bar
     * icons and keeps the activity's bottom line from being shown again in adjustHeaderViewOpaque.
     */
    private boolean mIsHaveTheme;

    private View mChildBottomView;

    private RelativeLayout mLayoutOperator;

    private RelativeLayout mLayoutProgress;

    private TextView mValidating;

    private View mToValidate;

    private View mBtnDownload;

    TextView mAddFavBtn;

    TextView mShareBtn;

    private TextView txtDownload;

    private View mBtnUpdate;

    private TextView txtUpdate;

    private View mBtnInstall;

    private ImageButton mImgOpStart;

    private ImageButton mImgOpPause;

    private ImageButton mImgOpCancel;

    private View mBtnInstalling;

    private TextView txtInstall;

    private View mBtnOpen;

    private TextView txtOpen;

    private View mBtnNoUpdate;

    private View mDelFavBtn;

    private TextView mAnXiaoZhiTitle;

    private TextView mAnXiaoZhiDeadLine;

    private View mAnXiaoZhiDivider;

    private TextView mTxtAnXiaoZhi;

    private RelativeLayout mRltiveAnXiaoZhi;

    private TextView mOneDesc;

    private LinearLayout mOneDescLayout;

    private RatingBar mRat;

    private TextView mTxtDownloadNum;

    private RichTxtView mTxtAppSize;

    private ImageView mAnXiaoZhiImgOfTitle;

    private Button mAppFollow;

    private View mAppContact;

    /**
     * Scroll offset at or beyond which adjustHeaderViewOpaque shows the activity's bottom line.
     * The constructor sets it from screen density.
     */
    private int mBottomLineIfVisible;

    /**
     * Toggled by setBtnStateOnFollowsed and setBtnStateUnFollows. onClick uses it to choose
     * between following and showing the cancel-follow dialog.
     */
    private boolean isAlreadyFollow;

    private IconView mImgIcon;

    private GifImageView mGifIcon;

    private IconView mImgDecor;

    private TextView mTxtAppName;

    private RelativeLayout mTopView;

    private ClipContentView blur_bg;

    private StickyNavLayout stickyNavLayout;

    private RotateButton mAnXiaoZhiExpandCollapse;

    private MarketProgressBar mProgressBar;

    /**
     * Last state passed to changeState, after a state of 6 has been rewritten to 5 for an app that
     * is not installed. onPageDocked replays it.
     */
    private Integer mAppStatus;

    /**
     * Top-section state passed to the activity's hasTop check. hasTopVideoChanged and refreshTopBG
     * update it.
     */
    private int topState;

    /**
     * Set when loadInBackground had to download an icon rather than read it from a local file. The
     * flag is forwarded to the icon view when the image is shown.
     */
    private boolean isDownloadIcon = false;

    /**
     * Whether the installed app can be launched, as found by checkCanLaunch. When it is false and
     * position 0 is docked, the open button is disabled. It stays true while the app is not
     * installed.
     */
    private boolean mCanLaunch = true;

    /**
     * Lets only one grab request run at a time. grabCode sets it with getAndSet before starting
     * the background task, and the task clears it at its end.
     */
    private AtomicBoolean mGrabLock = new AtomicBoolean(false);

    /**
     * Resets the view pager's layout whenever a result is sent to it.
     */
    private ResultReceiver mResultReceiver;

    private ReturnGesture mReturnGesture;

    /**
     * Mirrors the contact popup's visibility; the popup's show and dismiss overrides update it.
     */
    private boolean isShowPopwin = false;

    Bitmap mActionBarBitmap = null;

    Bitmap mScaleBitmap = null;

    /**
     * Stays false until an icon drawable is set. From then on, each header layout pass also lays
     * out the blurred background to screen width and header height.
     */
    private boolean receptLayoutNotify = false;

    /**
     * Analysis path captured at construction. grabCode appends a node to it for the grab request.
     */
    private String mPath;

    /**
     * Builds the page. The base-detail array written below is allocated in initPageData, so that
     * method must already have run inside the super call. The constructor registers for top video
     * changes and activity results, which onActivityDestroy undoes, and refreshes the bottom bar
     * once at the end.
     */
    public DetailsGroup(AppDetailsActivity activity, boolean isLandscape, AppInfo info,
            boolean isOnePage, int topState) {
        super(activity, false, false, info, isOnePage);
        mResultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                getViewPager().resetLayout();
            }
        };
        ((AppDetailsActivity) mActivity).addTopVideoChangeListener(this);
        mPath = PathAnalysis.getPath();
        AppIntroductionView appIntroductionView = new AppIntroductionView(this, info, isOnePage);
        mBaseDetails[0] = appIntroductionView;
        mIsLandscape = isLandscape;
        mReturnGesture = new ReturnGesture(activity);
        mReturnGesture.setFilterActivityTagForNoBack(activity.getClass().getSimpleName());
        this.topState = topState;
        // Chooses the scroll offset at which the bottom line appears. With a top section the
        // offset grows with density: density 3.0 falls in the second branch and gives 450 pixels,
        // and density 1.5 gives 220. Without a top section it is a fixed 80.
        float density = activity.getResources().getDisplayMetrics().density;
        if (getActivity().hasTop(topState)) {
            double maxUpDistance = 0;
            if (density >= 4) {
                maxUpDistance = 520;
            } else if (density >= 3) {
                maxUpDistance = 450;
            } else if (density >= 2) {
                maxUpDistance = 400;
            } else {
                maxUpDistance = 220;
            }
            mBottomLineIfVisible = (int) maxUpDistance;
        } else {
            mBottomLineIfVisible = 80;
        }

        // First bottom bar refresh. initProgress true is inverted before it reaches applyProgress
        // in refreshProgress.
        refreshState(true);
        getActivity().registerOnActivityResultObserver(this);
    }

    /**
     * Undoes the two registrations made in the constructor after the base class has handled its
     * own teardown.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getActivity().clearTopVideoChangeListener();
        getActivity().unregisterOnActivityResultObserver(this);
    }

    @Override
    public AppDetailsActivity getActivity() {
        return mDetailActivity;
    }

    public AppInfo getAppInfo() {
        return mInfo;
    }

    public AppDetailExtraInfo getExtraInfo() {
        return mExtraInfo;
    }

    public BaseDetailsView[] getBaseDetail() {
        return mBaseDetails;
    }

    public AbsoluteBannerLayout getBannerLayout() {
        return detailBannerLayout;
    }

    /**
     * Slot 0 always holds the introduction view placed there by the constructor, and the cast
     * relies on that. Returns null only when the array is missing or empty.
     */
    public AppIntroductionView getAppIntroductionView() {
        if (mBaseDetails != null && mBaseDetails.length > 0) {
            AppIntroductionView detailView = (AppIntroductionView) mBaseDetails[0];
            return detailView;
        }
        return null;
    }
    StickyNavLayout getStickyNavLayout() {
        return stickyNavLayout;
    }

    public void setAppInfo(AppInfo info) {
        mInfo = info;
    }

    public void setExtraInfo(AppDetailExtraInfo extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * The listener is set on the bar itself, so its child buttons still receive and handle their
     * own touches. Only touches that reach the bar's own area are consumed here.
     */
    private void clickSpaceOfChildView(ViewGroup child) {
        // swallow touches on the empty area of the bottom bar
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Stores the activity and app info, passes the theme to the activity and allocates the
     * one-slot page array that the constructor body then fills.
     */
    @Override
    protected void initPageData(MarketBaseActivity activity, AppInfo info,
            boolean isOnePage) {
        mDetailActivity = (AppDetailsActivity) activity;
        mInfo = info;
        mDetailActivity.setThemeInfo(info.getDetailThemeInfo());
        mBaseDetails = new BaseDetailsView[1];
    }

    /**
     * Builds the whole view tree. The header is either reused from the activity or inflated, with
     * the icon, GIF icon and corner decoration added in code. It is stacked above the view pager
     * in a StickyNavLayout, which goes into a banner layout. The cover, tab bar and bottom bar are
     * then added in that order, so each later child draws over the earlier ones.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onLayoutView() {
        // Removes any banner layout left from an earlier layout pass before a new one is created
        // further down.
        removeView(detailBannerLayout);

        stickyNavLayout = new StickyNavLayout(mActivity);
        // The activity may already hold a header view. In that case the icon views are looked up
        // by id instead of created, so the ids set in this branch must match the ones that header
        // uses.
        if (mDetailActivity.getTopView() == null) {
            mTopView = (RelativeLayout) mActivity.inflate(R.layout.app_detail_introduction_top);

            mImgIcon = new IconView(mActivity);
            mImgIcon.setId(R.id.detail_icon_img);
            mImgIcon.setDefaultResource(R.drawable.ic_app_default);
            mImgIcon.setRoundDrawble(true);
            int sideSize = (int) getActivity().getDimensionPixel(R.dimen.list_icon_side);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(sideSize, sideSize);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout layout = (RelativeLayout) mTopView.findViewById(R.id.icon_layout);
            layout.addView(mImgIcon, iconParams);

            mGifIcon = new GifImageView(mActivity);
            mGifIcon.setId(R.id.list_gif_icon);
            mGifIcon.setGifViewParams(sideSize, sideSize);
            RelativeLayout.LayoutParams gifIconParams = new RelativeLayout.LayoutParams(sideSize, sideSize);
            gifIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.addView(mGifIcon, gifIconParams);

            blur_bg = (ClipContentView) mTopView.findViewById(R.id.blur_bg);

            // 55 dp converted with the global density, for example 110 pixels at density 2.
            int decorSize = (int) (55 * GlobalData.screenDensity);
            mImgDecor = new IconView(mActivity);
            mImgDecor.setId(R.id.detail_icon_decor);
            final RelativeLayout.LayoutParams lpDecor = new RelativeLayout.LayoutParams(decorSize, decorSize);
            lpDecor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpDecor.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpDecor.leftMargin = (int) getActivity().dip2px(14);
            lpDecor.topMargin = getActivity().getDimensionPixel(R.dimen.detail_img_decor_top_margin);
            RelativeLayout group = (RelativeLayout) mTopView.findViewById(R.id.table_cell);
            group.addView( mImgDecor, lpDecor);
        } else {
            mTopView = mDetailActivity.getTopView();

            mImgIcon = (IconView) mTopView.findViewById(R.id.detail_icon_img);

            mGifIcon= (GifImageView) mTopView.findViewById(R.id.list_gif_icon);

            mImgDecor = (IconView) mTopView.findViewById(R.id.detail_icon_decor);

            blur_bg = (ClipContentView) mTopView.findViewById(R.id.blur_bg);
        }

        mTxtAppName = (TextView) mTopView.findViewById(R.id.txt_app_name);
        mTxtAppName.setTypeface(Typeface.DEFAULT);

        mRat = (RatingBar) mTopView.findViewById(R.id.rat_rating);

        mAppContact = mTopView.findViewById(R.id.img_app_contact);
        mAppContact.setOnClickListener(this);
        mAppContact.setVisibility(View.GONE);

        mAppFollow = (Button) mTopView.findViewById(R.id.txt_app_follow);
        mAppFollow.setOnClickListener(this);
        mAppFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
        mAppFollow.setVisibility(View.GONE);

        mTxtDownloadNum = (TextView) mTopView.findViewById(R.id.txt_download_num);
        mTxtAppSize = (RichTxtView) mTopView.findViewById(R.id.txt_size);
        mOneDescLayout = (LinearLayout) mTopView.findViewById(R.id.one_desc_layout);
        mOneDesc = (TextView) mOneDescLayout.findViewById(R.id.one_desc);

        mRltiveAnXiaoZhi = (RelativeLayout) mOneDescLayout.findViewById(R.id.anxiaozhi_layout);
        mRltiveAnXiaoZhi.findViewById(R.id.relative_anxiaozhi).setOnClickListener(this);
        mTxtAnXiaoZhi = (TextView) mOneDescLayout.findViewById(R.id.txt_anxiaozhi);
        mTxtAnXiaoZhi.setMaxLines(TXT_ANXIAOZHI_MAX_LINES);

        mAnXiaoZhiImgOfTitle = (ImageView) mOneDescLayout.findViewById(R.id.img_title);
        mAnXiaoZhiTitle = (TextView) mOneDescLayout.findViewById(R.id.anxiaozhi_layout_title);
        mAnXiaoZhiDeadLine = (TextView) mOneDescLayout.findViewById(R.id.anxiaozhi_layout_title_right);
        mAnXiaoZhiExpandCollapse = (RotateButton) mOneDescLayout.findViewById(R.id.txt_anxiaozhi_expand_collapse);
        mAnXiaoZhiExpandCollapse.setTag(Boolean.valueOf(false));
        mAnXiaoZhiDivider = (View) mOneDescLayout.findViewById(R.id.anxiaozhi_divider_line);

        // When the status bar is transparent and the activity supplies no cover, the header's top
        // spacer takes the status bar height so the header content starts below the status bar.
        boolean usePaddingTransparentStatusBar = mActivity.isTransparentStatusBarAble();
        mActionBarCover = mDetailActivity.getActionBarBackCover();
        if (mActionBarCover == null && usePaddingTransparentStatusBar) {
            View titleLayout = mTopView.findViewById(R.id.top_layout);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    mActivity.getStatusBarHeight());
            titleLayout.setLayoutParams(layoutParam);
        }

        // The header goes in first and the pager second; StickyNavLayout is told which child is
        // which right after.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stickyNavLayout.addView(mTopView, lp);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stickyNavLayout.addView(getViewPager(), lp);

        stickyNavLayout.setTopView(mTopView);
        stickyNavLayout.setViewPager(getViewPager());
        stickyNavLayout.setOnScrollChangedListener(this);

        // The layout listener keeps the sticky scroll range equal to header height minus action
        // bar and tab bar heights. The banner drag limit is set here only while it is still unset
        // (zero or less); after that onStickyScrollChanged keeps it current. Honeycomb and later
        // use a layout change listener, older versions a global layout listener with the same
        // body.
        detailBannerLayout = new AbsoluteBannerLayout(getActivity());
        if (VersionUtils.hasHoneycomb()) {
            mTopView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int height = mTopView.getHeight();
                    if (receptLayoutNotify) {
                        blur_bg.layout(0, 0, getActivity().getScreenWidth(), height);
                    }
                    // For example, a 900-pixel header with a 120-pixel action bar and a 100-pixel
                    // tab bar allows 680 pixels of scroll.
                    stickyNavLayout.setTopViewHeight( mTopView.getHeight()
                            - getResources().getDimensionPixelSize( R.dimen.action_bar_height )
                            - getResources().getDimensionPixelSize( R.dimen.tab_bar_height ) );

                    if ( detailBannerLayout.getDragTopLimit() <= 0 ) {
                        detailBannerLayout.setDragTopLimit( mTopView.getHeight() + getStatusBarHeightLimit() , false);
                    }
                }
            });
        } else {

            mTopView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int height = mTopView.getHeight();
                    if (receptLayoutNotify) {
                        blur_bg.layout(0, 0, getActivity().getScreenWidth(), height);
                    }
                    stickyNavLayout.setTopViewHeight( mTopView.getHeight()
                            - getResources().getDimensionPixelSize( R.dimen.action_bar_height )
                            - getResources().getDimensionPixelSize( R.dimen.tab_bar_height ) );

                    if ( detailBannerLayout.getDragTopLimit() <= 0 ) {
                        detailBannerLayout.setDragTopLimit( mTopView.getHeight() + getStatusBarHeightLimit() , false);
                    }
                }
            } );
        }

        detailBannerLayout.addContentView(stickyNavLayout);

        // The GIF banner view is registered with the pager as a touch interceptor and with the
        // activity as an ignored view. isInPopBannerView later hit-tests it so the return gesture
        // skips touches on it.
        gifImageView = new GifImageView(getActivity()) ;
        addPagerTouchInterceptor(gifImageView);
        getActivity().addIgnoredView(gifImageView);
        detailBannerLayout.addBannerView(gifImageView, 1);
        MainGroup.showPopBanner(getActivity(), 1, -1);
        MainGroup.checkSpaceInsufficient(getActivity(), 1, -1);

        RelativeLayout.LayoutParams detailBannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(detailBannerLayout, detailBannerLayoutParams);

        // When the activity supplies no cover, a new action bar is made with a fully transparent
        // background. Menu items -1 and -4 are made visible; adjustTitleViewOpaque later uses them
        // as the search and download icons. The bar's height includes the status bar only when the
        // status bar is transparent and the activity counts it in the action bar height.
        if (mActionBarCover == null) {
            removeView(mActionBarCover);
            actionBarForBack = new ActionBarForBack(mActivity) {
                @Override
                public void getDownloadTagIconChange(TagView tagView, int downloadCount) {
                    changeActionBarDownloadTagIcon(actionBarForBack, tagView);
                }

                @Override
                protected boolean useArrowPressEffect() {
                    return true;
                }
            };
            actionBarForBack.setMenuItemVisibility(-1, View.VISIBLE);
            actionBarForBack.setMenuItemVisibility(-4, View.VISIBLE);
            actionBarForBack.setBackgroundResource(R.drawable.cover);
            actionBarForBack.getBackground().setAlpha(0);
            mDetailActivity.setSpecialActionBar(actionBarForBack);
            if (usePaddingTransparentStatusBar && mActivity.isActionBarHightContainStatusBar()) {
                detailBannerLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        mActivity.getDimensionPixel(R.dimen.action_bar_height) + mActivity.getStatusBarHeight());
            } else {
                detailBannerLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        mActivity.getDimensionPixel(R.dimen.action_bar_height));
            }

            actionBarForBack.setId(R.id.tab_bar);
            actionBarForBack.setOnNavigationListener(mDetailActivity);
            actionBarForBack.setOnActionItemClickListener(mDetailActivity);
            // Starts the header fully transparent, matching a scroll position of zero.
            adjustHeaderViewOpaque(0);
        } else {
            actionBarForBack = (ActionBarForBack) mActionBarCover.findViewById(R.id.tab_bar);
        }

        // Moves the sticky content down by the status bar height when content draws under a
        // transparent status bar.
        if (usePaddingTransparentStatusBar) {
            stickyNavLayout.setTopMargin(mActivity.getStatusBarHeight());
        }

        // Wraps the action bar in a cover whose background starts at alpha 0;
        // adjustHeaderViewOpaque raises it towards 255 as the header scrolls away.
        if (mActionBarCover == null) {
            mActionBarCover = new RelativeLayout(getActivity());
            mActionBarCover.setId(R.id.tab_bar_cover);
            mActionBarCover.setBackgroundColor(getActivity().getColorRes(R.color.detail_top_view_bg));
            mActionBarCover.getBackground().setAlpha(0);
            mActionBarCover.setOnClickListener(this);
            mActionBarCover.addView(actionBarForBack, detailBannerLayoutParams);
        }

        RelativeLayout.LayoutParams mActionBarCoverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mActionBarCover, mActionBarCoverParams);

        // The tab bar is detached from the view pager and its taps come back to this object, where
        // they scroll the introduction view to a section instead of switching pages. It starts
        // hidden and sits below the cover; onStickyScrollChanged shows it once the scroll offset
        // is non-zero.
        View tabBar = getTabBar();
        if (isScrollableTab()) {
            ((PagerTabBar3) tabBar).setViewPager(null);
            ((PagerTabBar3) tabBar).setOnItemClickListener(this);
        } else {
            ((PagerTabBar2) tabBar).setViewPager(null);
            ((PagerTabBar2) tabBar).setOnTabSelectListener2(this);
        }

        tabBar.setVisibility(View.GONE);
        detailBannerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                mActivity.getThemeDimensionPixel(R.dimen.tab_bar_height));
        detailBannerLayoutParams.addRule(RelativeLayout.BELOW, R.id.tab_bar_cover);
        addView(tabBar, detailBannerLayoutParams);

        // The bottom bar is replaced on every layout pass and pinned to the bottom at the
        // navigation bar height.
        removeView(mChildBottomView);
        mChildBottomView = mActivity.inflate(R.layout.app_detail_introduction_bottom);
        detailBannerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity()
                .getDimensionPixel(R.dimen.navi_bar_height));
        detailBannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mChildBottomView, detailBannerLayoutParams);

        mLayoutOperator = (RelativeLayout) mChildBottomView.findViewById(R.id.relative_option_layout);
        mLayoutProgress = (RelativeLayout) mChildBottomView.findViewById(R.id.relative_progress_layout);
        clickSpaceOfChildView(mLayoutOperator);
        clickSpaceOfChildView(mLayoutProgress);

        mBtnDownload = mChildBottomView.findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(this);
        txtDownload = (TextView) mBtnDownload.findViewById(R.id.txt_download);

        mBtnInstall = mChildBottomView.findViewById(R.id.btn_install);
        mBtnInstall.setOnClickListener(this);
        txtInstall = (TextView) mBtnInstall.findViewById(R.id.txt_install);

        mBtnUpdate = mChildBottomView.findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);
        txtUpdate = (TextView) mBtnUpdate.findViewById(R.id.txt_update);

        mBtnOpen = mChildBottomView.findViewById(R.id.btn_open);
        mBtnOpen.setOnClickListener(this);
        txtOpen = (TextView) mBtnOpen.findViewById(R.id.txt_open);

        mBtnNoUpdate = (View) mChildBottomView.findViewById(R.id.btn_no_update);
        // The no-update and installing buttons are disabled; they only show state.
        mBtnNoUpdate.setEnabled(false);

        mBtnInstalling = (View) mChildBottomView.findViewById(R.id.btn_installing);
        mBtnInstalling.setEnabled(false);
        mBtnInstalling.setOnClickListener(this);

        mToValidate = mChildBottomView.findViewById(R.id.btn_to_validate);
        mToValidate.setOnClickListener(this);


        mValidating = (TextView) mChildBottomView.findViewById(R.id.btn_validating);
        mValidating.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_intro_progress));

        mImgOpStart = (ImageButton) mChildBottomView.findViewById(R.id.btn_start);
        mImgOpStart.setOnClickListener(this);
        mImgOpPause = (ImageButton) mChildBottomView.findViewById(R.id.btn_pause);
        mImgOpPause.setOnClickListener(this);
        mImgOpCancel = (ImageButton) mChildBottomView.findViewById(R.id.btn_cancel);
        mImgOpCancel.setOnClickListener(this);

        mAddFavBtn = (TextView) mChildBottomView.findViewById(R.id.add_fav_btn);
        mAddFavBtn.setOnClickListener(this);
        mDelFavBtn = mChildBottomView.findViewById(R.id.del_fav_btn);
        mDelFavBtn.setOnClickListener(this);
        mDelFavBtn.setVisibility(View.GONE);
        mShareBtn = (TextView) mChildBottomView.findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);

        RelativeLayout progressLayout = (RelativeLayout) mChildBottomView.findViewById(R.id.progress_layout);
        mProgressBar = new MarketProgressBar(mActivity, true);
        mProgressBar.setMinProgressWidth(mActivity.getThemeDimensionPixel(R.dimen.detail_download_progress_min_width));
        mProgressBar.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
        // A non-zero style type switches the progress bar and buttons to tinted theme drawables;
        // the other branch uses the stock drawables and colour. The activity's bottom line is
        // hidden for themed apps, and adjustHeaderViewOpaque does not show it again while
        // mIsHaveTheme is true.
        if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getStyleType() != 0) {
            mIsHaveTheme = true;
            if (getActivity().mAcBaBottomLine != null && getActivity().mAcBaBottomLine.getVisibility() != View.GONE) {
                getActivity().mAcBaBottomLine.setVisibility(View.GONE);
            }
            mProgressBar.setProgressBackgroundResource(
                    getUIThemeDrawable(R.drawable.btn_detail_change_theme_download_bg,
                            getAppInfo().getDetailThemeInfo().getModelBackgroundColor()));
            mProgressBar.setClippedProgressDrawable(
                    getUIThemeDrawable(R.drawable.btn_detail_change_theme_download_bg,
                            getAppInfo().getDetailThemeInfo().getButtonColor()), false);
            changeThemeDrawable(getAppInfo().getDetailThemeInfo().getButtonColor());
        } else {
            changeButtonBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
            mProgressBar.setProgressBackgroundResource(R.drawable.bg_intro_progress);
            mProgressBar.setInitialProgressResource(R.drawable.bg_init_progress);
            mProgressBar.setProgressResource(R.drawable.intro_progress);
            mProgressBar.setProgressTextColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
            changeThemeDrawable(getActivity().getResources().getColor(R.color.general_rule_c_7));
        }

        // Tapping the progress bar toggles the download: state 3 resumes, state 1 pauses, and any
        // other or missing state does nothing.
        mProgressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long id = getAppInfo().getAid();
                Integer downloadState = DownloadManager.getInstance(mActivity)
                        .getDownloadState(id);

                if (downloadState == null)
                    return;

                if (downloadState == 3) {
                    resumeDownload();
                } else if (downloadState == 1) {
                    pauseDownload();
                }
            }
        });
        progressLayout.addView(mProgressBar, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //register observer
        DownloadManager.getInstance(mActivity).registerDownloadCountObserver(this);
    }

    /**
     * Applies one colour to every bottom-bar label, the progress text, and the favourite and share
     * labels. changeDetailTheme calls it with the theme's title colour.
     */
    public void changeTextColor(int colorResuource) {
        txtDownload.setTextColor(colorResuource);
        txtInstall.setTextColor(colorResuource);
        txtUpdate.setTextColor(colorResuource);
        txtOpen.setTextColor(colorResuource);
        mValidating.setTextColor(colorResuource);
        mProgressBar.setProgressTextColor(colorResuource);
        mShareBtn.setTextColor(colorResuource);
        mAddFavBtn.setTextColor(colorResuource);
    }

    /**
     * The same drawable object becomes the background of all seven buttons.
     */
    public void changeButtonBackgroundDrawable(Drawable btnDrawable) {
        mBtnDownload.setBackgroundDrawable(btnDrawable);
        mBtnInstall.setBackgroundDrawable(btnDrawable);
        mBtnUpdate.setBackgroundDrawable(btnDrawable);
        mBtnOpen.setBackgroundDrawable(btnDrawable);
        mBtnNoUpdate.setBackgroundDrawable(btnDrawable);
        mBtnInstalling.setBackgroundDrawable(btnDrawable);
        mToValidate.setBackgroundDrawable(btnDrawable);
    }


    //用于更换主题收藏和分享icon的颜色
    public void changeThemeDrawable(int color) {
        Drawable favDrawable = getResources().getDrawable(R.drawable.ic_create_detail_change_theme);
        // The bounds come from the drawable's minimum size because setCompoundDrawables draws with
        // whatever bounds the drawable already has. SRC_ATOP keeps the icon's own alpha, so only
        // its opaque shape takes the colour.
        favDrawable.setBounds(0, 0, favDrawable.getMinimumWidth(), favDrawable.getMinimumHeight());
        favDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mAddFavBtn.setCompoundDrawables(null, favDrawable, null, null);

        Drawable shareDrawable = getResources().getDrawable(R.drawable.ic_share_detail_change_theme);
        shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
        shareDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mShareBtn.setCompoundDrawables(null, shareDrawable, null, null);
    }

    /**
     * Hides the whole block when both texts are empty. When both exist, the extra description
     * takes precedence over the one-line description.
     */
    public void refreshDescLayout() {
        String anxiaozhi = getAppInfo().getAnXiaoZhi();
        if (StringUtils.isEmpty(anxiaozhi) && StringUtils.isEmpty(getAppInfo().getOneDescDetails())) {
            mOneDescLayout.setVisibility(View.GONE);
            return;
        } else {
            mOneDescLayout.setVisibility(View.VISIBLE);
        }

        int anxiaozhiType = getAppInfo().getAnXiaoZhiType();
        String anxiaozhiTitle = getAppInfo().getAnXiaoZhiTitle();
        if (!StringUtils.isEmpty(anxiaozhi)) {
            showAnXiaoZhi(anxiaozhi, anxiaozhiType, anxiaozhiTitle);
        } else {
            showOneDesc();
        }
    }

    @SuppressLint("NewApi")
    public Drawable getUIThemeDrawable(int drawableID, int color) {
    	// The drawable is mutated first, so the tint or colour filter does not leak into other
    	// users of the same resource. On API 21 and later the tint goes through DrawableCompat.
    	Drawable themeDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), drawableID).mutate());
    	if (Build.VERSION.SDK_INT >= 21) {
    		 DrawableCompat.setTint(themeDrawable, color);
        } else {
        	themeDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return themeDrawable;
    }

    /**
     * Colours a title-bar item of the activity with the detail theme's text colour when the app
     * has a theme.
     */
    public void onTabBound(TabBadgeView item) {
        if (getAppInfo() != null) {
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            if (themeInfo != null && themeInfo.getThemeType() != 0) {
                item.setTagTextColor(themeInfo.getTextColor());
            }
        }
    }

    /**
     * The base class prepares the tag first. Tab labels then take the theme title colour for any
     * non-zero style type.
     */
    @Override
    public void onPrepareTab(int position, TagView tag) {
        super.onPrepareTab(position, tag);
        if (getAppInfo() != null ) {
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            if (themeInfo != null && themeInfo.getStyleType() != 0) {
                tag.setTagTextColor(themeInfo.getTitleColor());
            }
        }
    }

    /**
     * Applies theme colours to the tab bar, bottom bar, buttons, labels, action bar title, cover
     * and status bar cover. It does nothing without theme info or with style type 0.
     */
    public void changeDetailTheme() {
        if (getAppInfo() != null ) {
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            if (themeInfo != null && themeInfo.getStyleType() != 0) {
                getTabBar().setBackgroundColor(themeInfo.getModelBackgroundColor());
                mChildBottomView.setBackgroundColor(themeInfo.getDetailBackgroundColor());
                changeButtonBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_detail_change_theme_download_bg,
                        themeInfo.getButtonColor()));
                changeTextColor(themeInfo.getTitleColor());
                actionBarForBack.getTitle().setTextColor(themeInfo.getTitleColor());
                mActionBarCover.setBackgroundColor(themeInfo.getModelBackgroundColor());
                getActivity().setStatusBarCoverBackgroundColor(themeInfo.getModelBackgroundColor());
                // Setting the cover colour replaces its scroll-driven opacity, so the opacity is
                // derived again from the current scroll position.
                adjustHeaderViewOpaque(mCurrentScrollToY);
                if (getTabAdapter() != null) {
                    getTabAdapter().notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Hides the extra description and shows the one-line description, coloured by style type.
     * Style 2 uses theme colours, style 0 the stock light colours, and any other value theme
     * colours again. The first two checks also require the block to be visible. With no theme info
     * the colours stay as they are. An empty description hides the whole block.
     */
    public void showOneDesc() {
        mRltiveAnXiaoZhi.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(getAppInfo().getOneDescDetails())) {
            mOneDesc.setVisibility(View.VISIBLE);
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            if (themeInfo != null && themeInfo.getStyleType() == 2 && mOneDescLayout.getVisibility() == View.VISIBLE) {
                mOneDesc.setTextColor(themeInfo.getTitleColor());
                mOneDescLayout.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            } else if (themeInfo != null && themeInfo.getStyleType() == 0 && mOneDescLayout.getVisibility() == View.VISIBLE) {
                mOneDesc.setTextColor(getActivity().getThemeColor(R.color.detail_description_text_default));
                mOneDescLayout.setBackgroundColor(getActivity().getThemeColor(R.color.detail_one_desc_light_bg_color));
            } else if (themeInfo != null){
                mOneDesc.setTextColor(themeInfo.getTitleColor());
                mOneDescLayout.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            }
            mOneDesc.setText(getAppInfo().getOneDescDetails());
        } else {
            mOneDesc.setVisibility(View.GONE);
            mOneDescLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the extra description with its title. Types 2 to 4 also show a privilege image and a
     * remaining-time label. Colours follow the same style-type rules as showOneDesc, with the
     * divider matched to the background.
     */
    public void showAnXiaoZhi(String anxiaozhi, int type, String anxiaozhititle) {
        mOneDesc.setVisibility(View.GONE);
        mTxtAnXiaoZhi.setText(anxiaozhi);
        // The line count is only known after layout, so the check is posted. Text that fits within
        // the collapsed limit gets bottom padding and no expand arrow; longer text gets the arrow.
        // If the activity is gone by then, the one-line description is shown instead.
        mTxtAnXiaoZhi.post(new Runnable() {
            @Override
            public void run() {
                MarketBaseActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    showOneDesc();
                    return;
                }
                int count = mTxtAnXiaoZhi.getLineCount();
                if (count <= TXT_ANXIAOZHI_MAX_LINES) {
                    mAnXiaoZhiExpandCollapse.setVisibility(View.GONE);
                    mTxtAnXiaoZhi.setPadding(0, 0, 0, activity.dip2px(5));
                } else {
                    mTxtAnXiaoZhi.setPadding(0, 0, 0, 0);
                    mAnXiaoZhiExpandCollapse.setVisibility(View.VISIBLE);
                }
            }
        });
        // Type 1 hides the title image and uses the gift title colour. Types 2, 3 and 4 show the
        // privilege image with left padding. Other types leave the title image as it was.
        if (type == 1) {
            mAnXiaoZhiImgOfTitle.setVisibility(View.GONE);
            mAnXiaoZhiTitle.setPadding(0, 0, 0, 0);
            mAnXiaoZhiTitle.setTextColor(getActivity().getThemeColor(R.color.detail_gift_title));
        } else if (type == 2
                || type == 3
                || type == 4) {
            mAnXiaoZhiTitle.setPadding(getActivity().dip2px(5), 0, 0, 0);
            mAnXiaoZhiTitle.setTextColor(getActivity().getThemeColor(R.color.detail_manxiaozhititle));
            mAnXiaoZhiImgOfTitle.setImageDrawable(getActivity().getThemeDrawable(R.drawable.ic_privilege));
            // The deadline is compared with server time, not device time. Only the largest whole
            // unit is shown: 200000 seconds left shows 2 days, 7300 seconds 2 hours, 130 seconds 2
            // minutes and 40 seconds 40 seconds. A deadline of 0 or less leaves the label
            // untouched; one already passed hides it.
            long deadline =  getAppInfo().getAnXiaoZhiDeadLine();
            if (deadline > 0) {
                long current = JSONProtocol.currentServerTMS();

                long offset = (deadline - current) / 1000;
                if (offset > 0) {
                    int DAY = 86400; //1天
                    int HOUR = 3600; //1小时
                    int MINUTE = 60; //1分钟
                    String leave = null;
                    if (offset / DAY > 0) {
                        String day = getActivity().getString(R.string.date_day, offset / DAY);
                        leave = getActivity().getString(R.string.detail_deadline, day);
                    } else {
                        // Here the offset is already less than a day, so the modulo leaves it
                        // unchanged; the same holds for the hour step below.
                        offset = offset % DAY; //剩余秒数
                        if ( offset / HOUR > 0 ) {
                            String hour=getActivity().getString(R.string.date_hour, offset / HOUR); //剩余小时数
                            leave=getActivity().getString(R.string.detail_deadline, hour);
                        } else {
                            offset = offset % HOUR; //剩余秒数
                            if ( offset / MINUTE > 0 ) {
                                String minute=getActivity().getString(R.string.date_minute, offset / MINUTE); //剩余分钟数
                                leave=getActivity().getString(R.string.detail_deadline, minute);
                            } else if (offset > 0) {
                                String second=getActivity().getString(R.string.date_second, offset);
                                leave=getActivity().getString(R.string.detail_deadline, second);
                            }
                        }
                    }

                    if (leave != null) {
                        mAnXiaoZhiDeadLine.setText(leave);
                        mAnXiaoZhiDeadLine.setVisibility(View.VISIBLE);
                    } else {
                        mAnXiaoZhiDeadLine.setVisibility(View.GONE);
                    }
                } else {
                    mAnXiaoZhiDeadLine.setVisibility(View.GONE);
                }
            }
        }

        DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
        if (themeInfo != null && themeInfo.getStyleType() == 2 && mOneDescLayout.getVisibility() == View.VISIBLE) {
            mAnXiaoZhiDivider.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            mOneDescLayout.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            mAnXiaoZhiTitle.setTextColor(themeInfo.getDesColor());
            mTxtAnXiaoZhi.setTextColor(themeInfo.getTitleColor());
        } else if (themeInfo != null && themeInfo.getStyleType() == 0 && mOneDescLayout.getVisibility() == View.VISIBLE) {
            mAnXiaoZhiDivider.setBackgroundColor(getActivity().getThemeColor(R.color.detail_divider_default_color));
            mOneDescLayout.setBackgroundColor(getActivity().getThemeColor(R.color.detail_one_desc_light_bg_color));
            mAnXiaoZhiTitle.setTextColor(getActivity().getThemeColor(R.color.detail_gift_title));
            mTxtAnXiaoZhi.setTextColor(getActivity().getThemeColor(R.color.detail_description_text));
        } else if (themeInfo != null) {
            mAnXiaoZhiDivider.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            mOneDescLayout.setBackgroundColor(themeInfo.getDetailBackgroundColor());
            mAnXiaoZhiTitle.setTextColor(themeInfo.getDesColor());
            mTxtAnXiaoZhi.setTextColor(themeInfo.getTitleColor());
        }
        mAnXiaoZhiTitle.setText(anxiaozhititle);
        mRltiveAnXiaoZhi.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches each click by view id. Several branches return early instead of reaching their
     * break, which matters only where code follows the switch.
     */
    @Override
    public void onClick(View v) {

        PathAnalysis.getPath();

        switch (v.getId()) {
            // Follow button. When not yet following and not logged in, it opens the account screen
            // with request code 9, and a successful result follows in onActivityResult. When
            // logged in it follows directly. When already following it asks for confirmation, and
            // OnCancelFollow unfollows. Each path ignores a second tap within 500 ms.
            case R.id.txt_app_follow:
                if(!isAlreadyFollow){
                    if(DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                        if (CommonUtils.isDoubleClick(500)) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                        intent.putExtra("PAGE_TYPE", 2);
                        getActivity().startActivityForResult(intent, 9);
                        return;
                    }else {
                        if (CommonUtils.isDoubleClick(500)) {
                            return;
                        }
                        addFollowApp();
                        return;
                    }
                }else{
                    if (CommonUtils.isDoubleClick(500)) {
                        return;
                    }
                    mDetailActivity.showCommonConfirmDialog(R.string.app_follow_cancel, R.string.app_follow_cancel_msg, R.string.ok,
                            new OnCancelFollow(), R.string.cancel, null);
                    return;
                }
            case R.id.img_app_contact:
                showCantactPopWin();
                break;
            // Contact entry inside the popup. It opens the feedback screen with the package name
            // and app id, then closes the popup.
            case R.id.contact_online:
                Intent intent = new Intent(mActivity, FeedbackCommitActivity.class);
                intent.putExtra("EXTRA_PKG", getAppInfo().getPackageName());
                intent.putExtra("EXTRA_AID", getAppInfo().getAid());
                mActivity.startActivity(intent);
                dismissCantactPopWin();
                break;
            // Both favourite buttons go into the comment flow through the login and phone-binding
            // checks, with a one-second double-tap guard.
            case R.id.del_fav_btn:
            case R.id.add_fav_btn:
                if (CommonUtils.isDoubleClick(1000)) return;
                PathAnalysis.append(17891356L);
                checkLoginAndBindTelBefComment();
                break;
            // When an activation code can be used and the server has started, installCheck must
            // return true, which it does only for an installed app. Otherwise it has already shown
            // a dialog or toast, and the download is not started here.
            case R.id.btn_download:

                if ( getActivity().isCanUseActivate() && getActivity().hasStartedServer() ) {
                    if ( !installCheck( getAppInfo(), getActivity() ) ) {
                        return;
                    }
                }

                // The analysis path depends on the request type. Types 6 and 12 pass a fixed path;
                // any other type appends one node to the global path and passes null.
                String path_install = "13631488,196621,17825792,17825793,17891328,17891331";
                if ( getActivity().getRequestType() == 6 ) {
                    path_install = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";
                } else if ( getActivity().getRequestType() != 12 ) {
                    PathAnalysis.append(17891331L);
                    path_install = null;
                }
                downloadApk( path_install, false );
                break;

            // Update button. If a code can be grabbed, grabbing replaces the update. Otherwise the
            // path is chosen as in the download case, with its own node.
            case R.id.btn_update:
                if ( getActivity().canGrabActivate() ) {
                    grabCode();
                    return;
                }

                String path_update = "13631488,196621,17825792,17825793,17891328,17891331";
                if ( getActivity().getRequestType() == 6 ) {
                    path_update = "13631488,33685504,33685505,17825792,17825793,17891328,17891332";
                } else if ( getActivity().getRequestType() != 12 ) {
                    PathAnalysis.append(17891332L);
                    path_update = null;
                }
                downloadApk(path_update, false);
                break;

            // The open button has three outcomes. A usable code is copied and the success dialog
            // shown, with no direct launch. A grabbable code starts grabCode. Otherwise a launch
            // report is sent for intents with an ad type, and the app is launched.
            case R.id.btn_open:

                if ( getActivity().hasStartedServer() && getActivity().isCanUseActivate() ) {
                    useActivateCode( getActivity(), getAppInfo().getActivateCode() );
                    showDialogForObtainSuccess();
                    break;
                } else if ( getActivity().canGrabActivate() ) {
                    grabCode();
                    return;
                } else {
                    final Intent intentObtain = getActivity().getIntent();

                    // getInt and getLong return 0 for a missing key, so only an explicit -1 ad
                    // type suppresses the launch report.
                    final int adsType = intentObtain.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                    final long adsId = intentObtain.getExtras().getLong("EXTRA_DATA_ADS_ID");
                    if (adsType != -1) {
                        UnimportantTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AppLaunchedProtocol protocol = new AppLaunchedProtocol(getActivity());
                                protocol.setInput(adsType, adsId, getAppInfo().getAid(), getAppInfo().getPackageName());
                                protocol.request();
                            }
                        });
                    }
                }

                openApk();
                break;

            case R.id.btn_install:
                installApk();
                break;

            case R.id.btn_cancel:
                cancelDownload();
                break;

            case R.id.btn_start:
                resumeDownload();
                break;

            case R.id.btn_pause:
                pauseDownload();
                break;

            // Starts the patch step of a delta download for this app id.
            case R.id.btn_to_validate:
                DownloadManager.getInstance(getActivity())
                        .patchDeltaDownload( getAppInfo().getAid() );
                break;

            // The arrow's tag holds the expanded flag. It starts as false in onLayoutView and is
            // flipped here together with the line limit and the arrow rotation.
            case R.id.relative_anxiaozhi:
                boolean isExpand = (Boolean) mAnXiaoZhiExpandCollapse.getTag();
                if (isExpand) {
                    mTxtAnXiaoZhi.setMaxLines(TXT_ANXIAOZHI_MAX_LINES);
                    mAnXiaoZhiExpandCollapse.setRotate(false);
                    mAnXiaoZhiExpandCollapse.setTag(Boolean.valueOf(false));
                } else {
                    mTxtAnXiaoZhi.setMaxLines(Integer.MAX_VALUE);
                    mAnXiaoZhiExpandCollapse.setRotate(true);
                    mAnXiaoZhiExpandCollapse.setTag(Boolean.valueOf(true));
                }
                break;
            // The share report runs as a background task, while building the share list runs on
            // the calling thread.
            case R.id.share_btn:
                UnimportantTaskExecutor.execute(new Runnable(){
                    @Override
                    public void run() {
                        PostOnlineAnalysisProtocol pp = new PostOnlineAnalysisProtocol(MarketApplication.getApplication());
                        LogUtils.e("path -->>BK_APP_DETAIL_SHARE_PAGE, flag=1, code="
                                + pp.setInput("BK_APP_DETAIL_SHARE_PAGE", Integer.valueOf(1)).request());
                    }
                });
                getActivity().getSharedExtraList();
                break;
        }
    }

    /**
     * Returns false when no login is required, after opening the comment screen at once. Returns
     * true when a login or phone check comes first. A logged-in user goes through
     * ClutterUtils.checkBindTel with a runnable that opens the comment screen. A logged-out user
     * goes to the account screen with request code 27, which onActivityForResult handles.
     */
    public boolean checkLoginAndBindTelBefComment() {
        if (!DataPrefBranch.getInstance(getActivity()).requireLoginBefComment()) {
            Intent intent = new Intent(getActivity(), AppCommentActivity.class);
            intent.putExtra("EXTRA_DATA", getAppInfo());
            getActivity().startActivity(intent);
            return false;
        } else {
            if (!DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                ClutterUtils.checkBindTel(getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), AppCommentActivity.class);
                                intent.putExtra("EXTRA_DATA", getAppInfo());
                                getActivity().startActivity(intent);
                            }
                        }
                );
            } else {
                Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                getActivity().startActivityForResult(intent, 27);
            }
        }
        return true;
    }

    /**
     * Requests an activation code in the background. A logged-out user is sent to the account
     * screen with request code 17, and onActivityResult calls this method again after a successful
     * login. The lock drops repeat taps while a request is in flight.
     */
    public void grabCode() {
        if (!getActivity().canGrabActivate()) {
            return;
        }
        if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 11);
            getActivity().startActivityForResult(intent, 17);
            return;
        }

        if (mGrabLock.getAndSet(true)) {
            return;
        }
        getActivity().showCommonProcessingDialog("领取中");
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GrabGameCodeProtocol protocol = new GrabGameCodeProtocol(getActivity());
                // Output holders filled by the protocol: the obtain state, the code and a server
                // message. The state starts at -1.
                AtomicInteger obtainState = new AtomicInteger(-1);
                StringBuilder gameCode = new StringBuilder();
                StringBuilder obtainMsg = new StringBuilder();
                protocol.setPath(mPath + ",17891351");
                int code = protocol.setInput( getAppInfo()
                        .getServerId())
                        .setOutput(obtainState, gameCode, obtainMsg).request();
                // The obtain state is read only for a 200 response. 0 copies the code, shows the
                // success dialog, counts the gift and returns the code to the caller through
                // setResult. 3 stores and returns the code with a repeat-grab toast. 1, 2 and any
                // other value show the server message, or a fixed fallback for 1 and 2, and set
                // the grab state to -1. The bottom bar is then refreshed on the UI thread.
                if (code == 200) {
                    if (obtainState.get() == 0) {
                        useActivateCode(getActivity(), gameCode.toString());
                        showDialogForObtainSuccess();

                        GlobalData.getInstance().addWealthGiftNum(1);
                        getAppInfo().setGrabState(1);
                        getAppInfo().setActivateCode(gameCode.toString());
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_OBTAIN_STATE", obtainState.get());
                        intent.putExtra("EXTRA_ACTIVATE_CODE", gameCode.toString());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else if (obtainState.get() == 3) {
                        getAppInfo().setGrabState(1);
                        getAppInfo().setActivateCode(gameCode.toString());
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_OBTAIN_STATE", obtainState.get());
                        intent.putExtra("EXTRA_ACTIVATE_CODE", gameCode.toString());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().showToastSafe(R.string.new_server_grab_repeat, Toast.LENGTH_SHORT);
                    } else if (obtainState.get() == 1){
                        String msg = obtainMsg.toString();
                        if ( StringUtils.isEmpty(msg) ) {
                            msg = "内测码已被抢完";
                        }
                        getActivity().showToastSafe( msg, Toast.LENGTH_SHORT );
                        getAppInfo().setGrabState(-1);
                    } else if (obtainState.get() == 2){
                        String msg = obtainMsg.toString();
                        if ( StringUtils.isEmpty(msg) ) {
                            msg = "内测码已被删除或已过期";
                        }
                        getActivity().showToastSafe( msg, Toast.LENGTH_SHORT );
                        getAppInfo().setGrabState(-1);
                    } else {
                        getActivity().showToastSafe( obtainMsg.toString(), Toast.LENGTH_SHORT);
                        getAppInfo().setGrabState(-1);
                    }
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            changeState(null, false);
                        }
                    });
                } else if (JSONProtocol.isServerError(code)) {
                    getActivity().showToastSafe("网络异常，请重试", Toast.LENGTH_SHORT);
                }
                getActivity().dismissDialogSafe(2);
                mGrabLock.set(false);
            }
        });
    }

    /**
     * Builds the dialog on the UI thread. Grab obtain state 1 switches to the common title. Server
     * state 0 shows only an OK button. Otherwise the positive button sends a launch report when
     * the intent's ad type is not -1, then launches the app.
     */
    private void showDialogForObtainSuccess() {
        if ( getActivity()!=null && !getActivity().isFinishing() ) {
            getActivity().post( new Runnable() {
                @Override
                public void run() {
                    MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                    builder.setTitle( R.string.gift_obtain_dlg_title_success );
                    if ( getAppInfo().getGrabObtainState() == 1 ) {
                        builder.setTitle( R.string.dlg_title_common );
                    }
                    builder.setNegativeButtonListener( null );
                    if ( getAppInfo().getServerState() == 0 ) {
                        builder.setTextContent( R.string.new_server_grab_ok_no_start );
                        builder.setNegativeButtonVisible( false );
                        builder.setPositiveButtonText( R.string.ok );
                        builder.setPositiveButtonListener(null);
                    } else {
                        builder.setTextContent( R.string.new_server_dlg_installed );
                        builder.setPositiveButtonText( R.string.gift_use_dlg_btn_launcher );
                        builder.setPositiveButtonListener(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = getActivity().getIntent();
                                            final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                                            final long adsId = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
                                            if (adsType != -1) {
                                                UnimportantTaskExecutor.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppLaunchedProtocol protocol = new AppLaunchedProtocol(getActivity());
                                                        protocol.setInput(adsType, adsId, getAppInfo().getAid(), getAppInfo().getPackageName());
                                                        protocol.request();
                                                    }
                                                });
                                            }
                                            openApk();
                                        }
                                    }
                            );
                    }
                    builder.create().show();
                }
            } );
        }
    }

    /**
     * Copies the code to the clipboard on the UI thread; posting lets grabCode call it from its
     * background task.
     */
    public void useActivateCode( final MarketBaseActivity activity, final String code ) {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if ( clipboard != null ) {
                    clipboard.setText( code );
                }
            }
        } );
    }

    /**
     * Returns true only when the app is installed. Otherwise it prompts according to download
     * state and returns false. No record, 0 or 3 offer a download, with the button showing the app
     * size. 1, 2, 4, 8 and 9 show a toast. 5 offers installation. Any other state shows nothing.
     * Grab obtain state 1 switches the dialog title and message. A null app returns false without
     * prompting.
     */
    public boolean installCheck( AppInfo appInfo, final MarketBaseActivity activity ) {
        if ( appInfo == null ) {
            return false;
        }

        String pkgname = appInfo.getPackageName();
        if ( AppManager.getInstance( activity ).isInstalled( pkgname ) ) {
            return true;
        }
        final Integer downloadState = DownloadManager.getInstance( activity ).getDownloadState( appInfo.getAid() );
        String activityTitle = getActivity().getString(R.string.dlg_newserver_grab_title);
        String activityDialogTitle = activityTitle;
        if ( appInfo.getGrabObtainState() == 1 ) {
            activityDialogTitle = getActivity().getString(R.string.dlg_title_common);
        }
        String btnText;
        if ( downloadState == null || downloadState == 0 || downloadState == 3 ) {
            btnText = String.format( activity.getThemeString(R.string.gift_downloaded),
                    StringFormatUtils.formatFileSize( appInfo.getAppSize() ) );
            String act_text = activity.getString(R.string.grab_dlg_obtain_download);
            if ( appInfo.getGrabObtainState() == 1 ) {
                act_text = activity.getString(R.string.new_server_grab_ok_dlg_not_download);
            }
            MarketDialog dialog = createDialogBuilder( activityDialogTitle, act_text, null,
                    btnText, 0, appInfo, false, activity );
            dialog.show();
        } else if ( downloadState == 1 || downloadState == 2 || downloadState == 4 || downloadState == 8 || downloadState == 9 ) {
            activity.showToastSafe( activity.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT );
        } else if ( downloadState == 5 ) {
            String act_text = activity.getString(R.string.grab_dlg_obtain_downloaded);
            if ( appInfo.getGrabObtainState() == 1 ) {
                act_text = activity.getString(R.string.new_server_grab_ok_dlg_not_installed);
            }
            MarketDialog dialog = createDialogBuilder( activityDialogTitle, act_text, null,
                    activity.getString(R.string.install), 5, appInfo, false, activity );
            dialog.show();
        }
        return false;

    }

    /**
     * Builds a full-width dialog. An empty title falls back to a default. An empty extraContent
     * gives plain text; otherwise the content and extra content become two stacked word-breaking
     * text views, each with its own colour and size.
     */
    private MarketDialog createDialogBuilder( String title, String content, String extraContent, String btnText
            , final int appState, final AppInfo newServerInfo, final boolean noNegativeBtn,final MarketBaseActivity activity) {
        if (StringUtils.isEmpty(title)) {
            title = activity.getString(R.string.dialog_exit_title);
        }

        MarketDialog.Builder builderType = new MarketDialog.Builder(activity) {
            @Override
            protected int getDialogWidth() {
                return LayoutParams.MATCH_PARENT;
            }
        };

        if ( !noNegativeBtn ) {
            builderType.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(R.string.cancel));
        } else {
            builderType.setNegativeButtonVisible( false );
        }
        if (StringUtils.isEmpty(extraContent)) {
            builderType.setTextContent(content);
        } else {
            LinearLayout parentLayout = new LinearLayout(activity);
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView contentText = new WordBreakTextView(activity);
            contentText.setTextColor(activity.getThemeColor(R.color.dlg_msg));
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setText(content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dip2px(11);
            parentLayout.addView(contentText, params);
            TextView extraContentText = new WordBreakTextView(activity);
            extraContentText.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
            extraContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
            extraContentText.setGravity(Gravity.CENTER_VERTICAL);
            extraContentText.setText(extraContent);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parentLayout.addView(extraContentText, params);
            builderType.setContentView(parentLayout, params);
        }
        return builderType.setTitle(title).setPositiveButtonListener( new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialogInterface, int i) {
                // appState picks the positive action: 0 starts a download, 3 resumes, 5 installs,
                // and 6 launches and reports unless the dialog has no negative button. Other
                // values do nothing.
                switch ( appState ) {
                    case 0:
                        String path = null;
                        // Request type 6 passes a fixed path. Otherwise one node is appended to
                        // the global path, chosen by whether the comments tab is docked, and null
                        // is passed.
                        if ( getActivity().getRequestType() == 6 ) {
                            path = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";
                        } else if ( mCurrentPosition == 1 ) {
                            PathAnalysis.append(17956865L);
                        } else {
                            PathAnalysis.append(17891331L);
                        }

                        downloadApk( path, false );
                        break;
                    case 3:
                        DownloadManager.getInstance( activity ).checkAndResumeDownload( activity, newServerInfo.getAid() );
                        break;
                    case 5:
                        DownloadManager.getInstance( activity ).installDownloaded( newServerInfo.getAid(), false, false );
                        break;
                    case 6:
                        if ( noNegativeBtn ) {
                            break;
                        }
                        activity.startActivityForBackupLauncher(newServerInfo.getPackageName(), newServerInfo.getAid() );
                        // The path is read at click time and captured for the background request.
                        String newPath = PathAnalysis.getPath();
                        UnimportantTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AppLaunchedProtocol protocol = new AppLaunchedProtocol(getActivity());
                                protocol.setInput( 7, newServerInfo.getAid(), newServerInfo.getAid(), newServerInfo.getPackageName());
                                protocol.setPath( newPath );
                                protocol.request();
                            }
                        } );
                        break;
                    default:break;
                }
            }
        }).setPositiveButtonText(btnText).create();
    }


    /**
     * Records the new top state and recolours the header texts and the follow button by theme
     * style type. Style 2 uses the dark text colour for the download count and size; style 0,
     * style 1 and no theme use the light one. A theme with any other style changes nothing. Title
     * opacity is refreshed 300 ms later.
     */
    @Override
    public void hasTopVideoChanged(int type) {
        topState = type;
        final CharSequence sizeText;
        // An app installed at this version shows the plain size. Otherwise the special download
        // size text is used, and it may end with RichTxtView.MODE_2_MARK, in which case the
        // first-part colour is set as well.
        if (AppManager.getInstance(mActivity).isInstalled(getAppInfo().getPackageName(), getAppInfo().getAppVersionCode())) {
            sizeText = StringFormatUtils.formatFileSize(getAppInfo().getAppSize());
        } else {
            sizeText = AppManager.getDownloadSizeTextForSpecial(mActivity,
                    StringFormatUtils.formatFileSize(getAppInfo().getAppSize()), getAppInfo().getAid(),
                    getAppInfo().getPackageName(), getAppInfo().getAppVersionCode() ,true);
        }

        if (getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null) {
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            int styleType = themeInfo.getStyleType();
            switch (styleType) {
                case 0:
                    if (mTxtAppName != null) {
                        mTxtAppName.setTextColor(getActivity().getThemeColor(R.color.detail_appname));
                    }

                    if ( mAppFollow != null ) {
                        mAppFollow.setTextColor(getActivity().getThemeColor(R.color.detail_top_view_bg));
                        mAppFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
                        mAppFollow.setBackgroundResource(R.drawable.follow_btn_new);
                    }

                    if (mTxtDownloadNum != null && mTxtDownloadNum.getVisibility() != View.GONE) {
                        mTxtDownloadNum.setTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                    }

                    if (mTxtAppSize != null && mTxtAppSize.getVisibility() != View.GONE) {
                        String sizeString = sizeText.toString();
                        if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                            mTxtAppSize.setRichTextFirstStrColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                        } else {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                        }
                    }

                    break;
                case 1:
                    if (mTxtAppName != null) {
                        mTxtAppName.setTextColor(themeInfo.getTitleColor());
                    }
                    if (mAppFollow != null) {
                        mAppFollow.setTextColor(themeInfo.getButtonColor());
                        mAppFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
                        mAppFollow.setBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_hollow_download_bg, themeInfo.getButtonColor()));
                    }

                    if (mTxtDownloadNum != null && mTxtDownloadNum.getVisibility() != View.GONE) {
                        mTxtDownloadNum.setTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                    }

                    if (mTxtAppSize != null && mTxtAppSize.getVisibility() != View.GONE) {
                        String sizeString = sizeText.toString();
                        if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                            mTxtAppSize.setRichTextFirstStrColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                        } else {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                        }
                    }
                    break;
                case 2:
                    if (mTxtAppName != null) {
                        mTxtAppName.setTextColor(themeInfo.getTitleColor());
                    }

                    if (mAppFollow != null) {
                        mAppFollow.setTextColor(themeInfo.getButtonColor());
                        mAppFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
                        mAppFollow.setBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_hollow_download_bg, themeInfo.getButtonColor()));
                    }

                    if (mTxtDownloadNum != null && mTxtDownloadNum.getVisibility() != View.GONE) {
                        mTxtDownloadNum.setTextColor(getActivity().getThemeColor(R.color.detail_common_dark_text_color));
                    }

                    if (mTxtAppSize != null && mTxtAppSize.getVisibility() != View.GONE) {
                        String sizeString = sizeText.toString();
                        if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_dark_text_color));
                            mTxtAppSize.setRichTextFirstStrColor(getActivity().getThemeColor(R.color.detail_common_dark_text_color));
                        } else {
                            mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_dark_text_color));
                        }
                    }
                    break;
                default:break;
            }

        } else {
            if (mTxtAppName != null) {
                mTxtAppName.setTextColor(getActivity().getThemeColor(R.color.detail_appname));
            }

            if (mAppFollow != null) {
                mAppFollow.setTextColor(getActivity().getThemeColor(R.color.detail_top_view_bg));
                mAppFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
                mAppFollow.setBackgroundResource(R.drawable.follow_btn);
            }
            if (mTxtDownloadNum != null && mTxtDownloadNum.getVisibility() != View.GONE) {
                mTxtDownloadNum.setTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
            }

            if (mTxtAppSize != null && mTxtAppSize.getVisibility() != View.GONE) {
                String sizeString = sizeText.toString();
                if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                    mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                    mTxtAppSize.setRichTextFirstStrColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                } else {
                    mTxtAppSize.setRichTextColor(getActivity().getThemeColor(R.color.detail_common_light_text_color));
                }
            }
        }

        getActivity().postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustTitleViewOpaque(mCurrentScrollToY);
            }
        }, 300);
    }

    /**
     * Collapses the header by scrolling the sticky layout to its full range, then scrolls the
     * introduction view to the section of the tapped tab.
     */
    @Override
    public void onItemClick(int position, View itemView, MotionEvent event) {
        if ( stickyNavLayout != null) {
            stickyNavLayout.scrollTo( 0, stickyNavLayout.getTopViewHeight() );
        }

        getAppIntroductionView().scrollToPosView( position );
    }

    /**
     * Same handling as onItemClick, but only for selections made by a tap; other selections are
     * ignored.
     */
    @Override
    public void onTabSelectedFromUser(int position, boolean fromClick) {
        if (fromClick) {
            if (stickyNavLayout != null) {
                stickyNavLayout.scrollTo(0, stickyNavLayout.getTopViewHeight());
            }

            getAppIntroductionView().scrollToPosView(position);
        }
    }

    /**
     * Same handling as the scrollable tab bar's click.
     */
    @Override
    public void onItemClick(int position, View itemView) {
        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo( 0, stickyNavLayout.getTopViewHeight() );
        }

        getAppIntroductionView().scrollToPosView( position );
    }

    /**
     * Returns true when there is no contact button; otherwise returns whether the event falls
     * inside it.
     */
    public boolean isMotionContactButton( MotionEvent event ) {
        if (mAppContact == null) {
            return true;
        } else {
            return MarketBaseActivity.isMotionEventInView(mAppContact, event);
        }
    }

    /**
     * Dismisses only when isShowPopwin says the popup is up.
     */
    public void dismissCantactPopWin() {
    	if(isShowPopwin){
    		if(mContactPopWin != null)mContactPopWin.dismiss();
    	}
    }

    /**
     * Toggles the contact popup. On first use it creates the popup, whose show and dismiss
     * overrides keep isShowPopwin in step. The contact section is filled only when the app's
     * customer-service flag is "1" and at least one contact string is stored.
     */
    private void showCantactPopWin() {
    	if(isShowPopwin){
    		if(mContactPopWin != null)mContactPopWin.dismiss();
    	}else{
    		if ( mContactPopWin == null ) {
                View v = mActivity.inflate(R.layout.app_detail_introduction_contact);
                mContactPopWin = new PopupWindow(v){
    	    		@Override
    	    		public void showAtLocation(View parent, int gravity, int x, int y) {
    	    			super.showAtLocation(parent, gravity, x, y);
    	    			isShowPopwin = true;
    	    		}

    	    		@Override
    	    		public void showAsDropDown(View anchor) {
    	    			super.showAsDropDown(anchor);
    	    			isShowPopwin = true;
    	    		}
    	    		
    	    		@Override
    	    		public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
    	    			super.showAsDropDown(anchor, xoff, yoff, gravity);
    	    			isShowPopwin = true;
    	    		}
    	    		
    	    		@Override
    	    		public void showAsDropDown(View anchor, int xoff, int yoff) {
    	    			super.showAsDropDown(anchor, xoff, yoff);
    	    			isShowPopwin = true;
    	    		}
    	    		
    	    		@Override
    	    		public void dismiss() {
    	    			super.dismiss();
    	    			isShowPopwin = false;
    	    		}
    	    	};

                String customService = getAppInfo().getCustomerService();

                if ( StringUtils.isEmpty( customService ) || !"1".equals(customService) ) {
                    return;
                }

                View customParentLayout = v.findViewById(R.id.layout_customer_service);
                TextView txtQQNum = (TextView)customParentLayout.findViewById(R.id.txt_customer_qq_num);
                TextView txtPhoneNum = (TextView)customParentLayout.findViewById(R.id.txt_customer_phone_num);
                customParentLayout.setVisibility(View.VISIBLE);
                // Bit 0 marks the first contact string and bit 1 the second, so both present gives
                // 3. Zero means neither is present, so the section is hidden and the popup is not
                // shown.
                int count = 0;
                DataPref datePref = DataPref.getInstance(getActivity());
                String qqStr = datePref.getCQQINFO();
                if (!StringUtils.isEmpty(qqStr)) {
                    customParentLayout.findViewById(R.id.layout_customer_qq).setVisibility(View.VISIBLE);
                    setTextViewHTML(txtQQNum, qqStr);
                    count |= 1;
                } 
                String phoneStr = datePref.getCPhoneINFO();
                if (!StringUtils.isEmpty(phoneStr)) {
                    customParentLayout.findViewById(R.id.layout_customer_phone).setVisibility(View.VISIBLE);
                    setTextViewHTML(txtPhoneNum, phoneStr);
                    count |= 1 << 1;
                } 
                
                if ( count == 0 ) {
                    customParentLayout.setVisibility( View.GONE );
                    return ;
                }
                v.findViewById(R.id.contact_online).setOnClickListener(this);
                mContactPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                mContactPopWin.setOutsideTouchable(false);
                mContactPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Shown just below the contact button, raised by 7 dp.
            mContactPopWin.showAsDropDown(mAppContact, 0, (int) -getActivity().dip2px(7));
        }
    }

    /**
     * Shows the contact button only when the flag is "1" and at least one contact string is
     * stored, the same condition that lets the popup fill its section.
     */
    protected void refreshContactView() {
        String customService = getAppInfo().getCustomerService();
        if ( mAppContact != null ) {
        	DataPref datePref = DataPref.getInstance(getActivity());
            if (! StringUtils.isEmpty( customService )) {
                if ( "1".equals(customService)
                		&& (!StringUtils.isEmpty(datePref.getCQQINFO()) || !StringUtils.isEmpty(datePref.getCPhoneINFO()))) {
                    mAppContact.setVisibility(View.VISIBLE);
                } else {
                    mAppContact.setVisibility(View.GONE);
                }
                
            } else {
               mAppContact.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the follow button only when the app's follow flag is 1.
     */
    protected void refreshFollowView() {
        int appFollow = getAppInfo().getAppFollow();
        mAppFollow.getLayoutParams();
        if ( mAppFollow != null ) {
            if ( appFollow == 1 ) {
                mAppFollow.setVisibility( View.VISIBLE );
            } else {
                mAppFollow.setVisibility( View.GONE );
            }
            mAppFollow.requestLayout();
        }
    }



    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags. Scheme
     * txtQQ opens a conversation with the host part when the package checked below is installed,
     * and otherwise shows a toast. Scheme txtTel opens the dialer with the host as the number.
     * Both close the contact popup; other schemes do nothing.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final View textView)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(span.getURL());
                if (uri.getScheme().equals("txtQQ")) {
                	AppManager m = AppManager.getInstance(getActivity());
                	boolean isInstall = m.isInstalled("com.tencent.mobileqq");
                	if (isInstall) {
                		((AppDetailsActivity) mActivity).openQQTempConversation(uri.getHost());
                	} else {
                		getActivity().showToastSafe( "QQ未安裝", Toast.LENGTH_SHORT );
                	}
                	
                    dismissCantactPopWin();
                } else if (uri.getScheme().equals("txtTel")) {
                    Intent it = new Intent(Intent.ACTION_DIAL);
                    it.setData( Uri.parse("tel:" + uri.getHost()) );
                    mActivity.startActivity(it);                    
                    dismissCantactPopWin();
                }
            }

            // Link text is drawn without an underline. It uses the theme button colour when the
            // style type is non-zero, and the stock button colour otherwise.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState( ds );
                ds.setUnderlineText( false );
                if ( getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null &&
                        getAppInfo().getDetailThemeInfo().getStyleType() != 0 ) {
                    ds.setColor( getAppInfo().getDetailThemeInfo().getButtonColor() );
                } else {
                    ds.setColor( getActivity().getThemeColor(R.color.detail_button_color_default));
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML, rewrites each link span through makeLinkClickable and sets
     * LinkMovementMethod so the spans receive taps. The transparent highlight hides the background
     * of a pressed link.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, text);
        }
        text.setText(strBuilder);
        text.setLinksClickable( true );
        text.setHighlightColor( Color.TRANSPARENT );
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setEllipsize( TextUtils.TruncateAt.END );
    }
 
    /**
     * Appends a node, reads the resulting path and then removes the node again, so the favourite
     * request carries a path that includes it. The delete button stays unclickable until
     * setDelFavBtnClickable enables it again.
     */
    private void addFavorite() {
        setBtnStateOnFavoritesed();
        mDelFavBtn.setClickable( false );
        PathAnalysis.append( 17891334L );
        String tempPath = PathAnalysis.getPath();
        PathAnalysis.remove( 17891334L, true );
        AppManager.getInstance( getActivity() ).setFavorite( getActivity(), FavoritesInfo.fromAppInfo(getAppInfo()), tempPath );
    }

    public void setBtnStateOnFavoritesed() {

    }

    public void setBtnStateOnCancelFavorites() {

    }

    public void setAddFavBtnClickable( boolean setVal ) {
        if ( mAddFavBtn != null ) {
            mAddFavBtn.setClickable( setVal );
        }
    }

    public void setDelFavBtnClickable( boolean setVal ) {
        if ( mDelFavBtn != null ) {
            mDelFavBtn.setClickable( setVal );
        }
    }

    /**
     * Uses the same append, read and remove steps as addFavorite, with the follow node.
     */
    private void addFollowApp(){
        PathAnalysis.append(17891349L);
        String tempPath = PathAnalysis.getPath();
        PathAnalysis.remove(17891349L , true);
        AppManager.getInstance(getActivity()).addFollowApps(getActivity(), FollowsInfo.fromAppInfo(getAppInfo()), tempPath, getActivity());
    }

    public void setBtnStateOnFollowsed(){
        mAppFollow.setText(R.string.app_follow_cancel);
        isAlreadyFollow = true;
    }

    public void setBtnStateUnFollows(){
        mAppFollow.setText(R.string.app_follow);
        isAlreadyFollow = false;
    }
    public int getTopState() {
        return topState;
    }
    /**
     * Confirm handler for unfollowing; it passes a path built the same way as in addFollowApp.
     */
    private class OnCancelFollow implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PathAnalysis.append(17891350L);
            String tempPath = PathAnalysis.getPath();
            PathAnalysis.remove(17891350L, true);
            AppManager.getInstance(getActivity()).removeFollowsApp(getActivity(), FollowsInfo.fromAppInfo(getAppInfo()), tempPath);
        }
    }

    /**
     * For file type 3 it also updates the bookshelf timestamp in the background and, when a row
     * changed, reloads the ebook list and reports the open. The launch does not wait for that
     * task.
     */
    private void openApk() {
        if (getActivity() == null) {
            return ;
        }
        final AppInfo info = getAppInfo();
        if (info.getFileType() == 3) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return ;
                    }
                    int result = TableMyBookshelf.getInstance(getActivity())
                            .updateTimestamp( info.getAid() );
                    if (result != 0) {
                        DownloadManager.getInstance(getActivity())
                                .initEbookDBList();
                        DownloadManager.getInstance(getActivity())
                                .notifyEbookOpen( info.getAid() );
                    }
                }
            });
        }
        getActivity().startActivityForBackupLauncher( info.getPackageName(), info.getAid() );
    }

    private void installApk() {
        DownloadManager.getInstance(getActivity()).installDownloaded( getAppInfo(), false, false );
    }

    /**
     * Resumes with the app's push info attached; the check listener does nothing.
     */
    private void resumeDownload() {
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setPushInfo( getAppInfo().getPushInfo() );

        DownloadManager.getInstance( getActivity() ).checkAndResumeDownload( getActivity(), getAppInfo().getAid(),
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long appId) {
                    }
                }, extraInfo );
    }

    private void pauseDownload() {
        DownloadManager.getInstance(getActivity()).pauseDownload( getAppInfo().getAid() );
    }

    /**
     * Asks for confirmation first. On OK the download is deleted unless installation of this app
     * is already under way.
     */
    private void cancelDownload() {
        if ( getActivity() == null ) {
            return ;
        }
        getActivity().showCommonConfirmDialog(null,
                R.string.dlg_msg_cancel_download, R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( DownloadManager.getInstance(getActivity()) .isInstalling( getAppInfo().getAid() ) ) {
                            return ;
                        }

                        DownloadManager.getInstance(getActivity())
                                .deleteDownload(getAppInfo().getAid());
                    }
                }, R.string.cancel, null);
    }

    /**
     * Falls back to a stock title when the app name is null, then reapplies title opacity for the
     * current scroll.
     */
    private void refreshTitle(){
        String title = mInfo.getAppName();
        if( title == null ){
            actionBarForBack.setTitle(mDetailActivity.getThemeString(R.string.detail_actionbar_title));
        } else {
            actionBarForBack.setTitle(title);
        }
        adjustTitleViewOpaque(mCurrentScrollToY);
    }

    public int getCurrentScrollY() {
        return mCurrentScrollToY;
    }

    /**
     * Overrides button labels for position 0 when no code can be grabbed. Types 2 to 4 use the
     * gift label. Otherwise, when the score is positive and the task centre has not counted the
     * app as downloaded, both labels show a score text chosen by type limit: 3, 1 and 2 each pick
     * their own string, other values the plain score text. For example, score 50 with type limit 1
     * formats the open-time string with 50. Button infos at keys 0 and 1 then replace the texts
     * and load their images.
     */
    public void refreshDownladAndUpateButton() {
        if ( getActivity().canGrabActivate() ) {
            return;
        }
        if ( mCurrentPosition == 0 ) {
            int anxiaozhi_type = getAppInfo().getAnXiaoZhiType();
            if ( anxiaozhi_type == 2
                    || anxiaozhi_type == 3
                    || anxiaozhi_type == 4 ) {
                txtDownload.setText( getActivity().getString( R.string.download_gift ) );

                if (getAppInfo().getBtnInfos() != null && getAppInfo().getBtnInfos().size() > 0 && getAppInfo().getBtnInfos().get(0) != null) {
                    txtDownload.setText(getAppInfo().getBtnInfos().get(0).getText());
                    AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getBtnInfos().get(0).getImgUrl(), this);
                }
            } else {
                if ( getAppInfo().getScore() > 0 && !TaskCenterManager.getInstance( getContext() ).isDownloadedSoft( getAppInfo() ) ) {
                    String js_disc = getActivity().getString( R.string.install_score, getAppInfo().getScore() );
                    String jt_disc;
                    switch ( getAppInfo().getTypeLimit() ) {
                        case 3:
                            jt_disc = getActivity().getString( R.string.install_charge_money_score, getAppInfo().getScore() );
                            break;
                        case 1:
                            jt_disc = getActivity().getString( R.string.install_open_time_score, getAppInfo().getScore() );
                            break;
                        case 2:
                            jt_disc = getActivity().getString( R.string.install_login_score, getAppInfo().getScore() );
                            break;
                        default:
                            jt_disc = js_disc;
                            break;
                    }
                    LogUtils.e( jt_disc );
                    txtDownload.setText( jt_disc );
                    txtUpdate.setText( jt_disc );

                    if (getAppInfo().getBtnInfos() != null && getAppInfo().getBtnInfos().size() > 0 && getAppInfo().getBtnInfos().get(0) != null) {
                        txtDownload.setText(getAppInfo().getBtnInfos().get(0).getText());
                        AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getBtnInfos().get(0).getImgUrl(), this);
                    }

                    if (getAppInfo().getBtnInfos() != null && getAppInfo().getBtnInfos().size() > 0 && getAppInfo().getBtnInfos().get(1) != null) {
                        txtUpdate.setText(getAppInfo().getBtnInfos().get(1).getText());
                        AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getBtnInfos().get(1).getImgUrl(), this);
                    }
                }
            }
        }
    }

    /**
     * Builds the size text on the calling thread and applies it on the UI thread. Text ending with
     * the two-part marker uses MODE_2 with a separator image and both colours; other text uses
     * MODE_1. Style 2 picks the dark colour, and everything else the light one. A finishing
     * activity skips the work both before and after posting.
     */
    public void refreshAppSize() {
        final MarketBaseActivity act = getActivity();
        if ( act != null && !act.isFinishing() ) {
            if (getAppInfo() == null) return;
            final CharSequence size;
            if (AppManager.getInstance(getActivity()).isInstalled(getAppInfo().getPackageName(), getAppInfo().getAppVersionCode())) {
                size = StringFormatUtils.formatFileSize(getAppInfo().getAppSize());
            } else {
                size = AppManager.getDownloadSizeTextForSpecial(act,
                        StringFormatUtils.formatFileSize(getAppInfo().getAppSize()), getAppInfo().getAid(),
                        getAppInfo().getPackageName(), getAppInfo().getAppVersionCode() ,true);
            }

            act.post(new Runnable() {
                @Override
                public void run() {
                    if (getAppInfo().getDetailThemeInfo() != null &&
                            getAppInfo().getDetailThemeInfo().getStyleType() == 2) {
                        if (mTxtAppSize != null && act != null && !act.isFinishing()) {
                            String sizeString = size.toString();
                            if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                                mTxtAppSize.setRichTextColor(act.getThemeColor(R.color.detail_common_dark_text_color));
                                mTxtAppSize.setRichTextFirstStrColor(act.getThemeColor(R.color.detail_common_dark_text_color));
                                mTxtAppSize.setMode(RichTxtView.MODE_2);
                                mTxtAppSize.setRichTextWithBitmap( sizeString.trim(), R.drawable.bg_flow_line);
                                mTxtAppSize.setVisibility(View.VISIBLE);
                                mTxtAppSize.requestLayout();
                            } else {
                                mTxtAppSize.setRichTextColor(act.getThemeColor(R.color.detail_common_dark_text_color));
                                mTxtAppSize.setMode(RichTxtView.MODE_1);
                                mTxtAppSize.setRichText(sizeString.trim());
                                mTxtAppSize.setVisibility(View.VISIBLE);
                                mTxtAppSize.requestLayout();
                            }
                        }

                    } else {
                        if (mTxtAppSize != null && act != null && !act.isFinishing()) {
                            String sizeString = size.toString();
                            if (sizeString.endsWith(RichTxtView.MODE_2_MARK)) {
                                mTxtAppSize.setRichTextColor(act.getThemeColor(R.color.detail_common_light_text_color));
                                mTxtAppSize.setRichTextFirstStrColor(act.getThemeColor(R.color.detail_common_light_text_color));
                                mTxtAppSize.setMode(RichTxtView.MODE_2);
                                mTxtAppSize.setRichTextWithBitmap(sizeString.trim(), R.drawable.bg_flow_line);
                                mTxtAppSize.setVisibility(View.VISIBLE);
                                mTxtAppSize.requestLayout();
                            } else {
                                mTxtAppSize.setRichTextColor(act.getThemeColor(R.color.detail_common_light_text_color));
                                mTxtAppSize.setMode(RichTxtView.MODE_1);
                                mTxtAppSize.setRichText(sizeString.trim());
                                mTxtAppSize.setVisibility(View.VISIBLE);
                                mTxtAppSize.requestLayout();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Without an app name, the package name is shown with five stars. The download count is hidden
     * when it is empty or the literal string "null"; otherwise the download suffix string is
     * appended to it.
     */
    private void refreshTopView() {
        getAppInfo().getDetailThemeInfo();
        if (!StringUtils.isEmpty(getAppInfo().getAppName())) {
            mTxtAppName.setText(getAppInfo().getAppName());
            mRat.setRating(getAppInfo().getAppStars());
        } else {
            mTxtAppName.setText(getAppInfo().getPackageName());
            mRat.setRating(5f);
        }

        if (StringUtils.isEmpty(getAppInfo().getDownloadNumber())
                || "null".equals(getAppInfo().getDownloadNumber())) {
            mTxtDownloadNum.setVisibility(View.GONE);
        } else {
            mTxtDownloadNum.setVisibility(View.VISIBLE);
            String downloadText = getAppInfo().getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
            mTxtDownloadNum.setText(downloadText);
        }

        refreshAppSize();
    }

    /**
     * Recycles the cover's drawables before the base class finishes.
     */
    @Override
    public void onActivityFinished() {
        if ( mActivity != null )
        mActivity.recycleViewDrawable( mActionBarCover );
        super.onActivityFinished();
    }

    /**
     * Picks the download icon and count colours in the action bar. Over a top section whose title
     * opacity is below 0.5 it uses white variants; otherwise it uses the normal icons, or gray
     * ones when themed.
     */
    public void changeActionBarDownloadTagIcon(BaseActionBar actionBar, TagView tagView) {
        int iconDownloadResId = R.drawable.ic_ab_pause_normal;
        int iconDownloadClockResId = R.drawable.ic_download;
        if (actionBar != null && tagView != null && mActivity != null) {
            if (mIsHaveTheme) {
                iconDownloadResId = R.drawable.ic_ab_pause_normal_gray;
                iconDownloadClockResId = R.drawable.ic_download_gray;
            }
            // When every download is paused, the pause icon is shown.
            if (actionBar.isAllDownloadPaused()) {
                if (getActivity().hasTop(topState)) {
                    if (getTitleViewAlpha() < 0.5) {
                        tagView.setTagIcon( getActivity().getThemeDrawable(R.drawable.ic_ab_pause_white_1) );
                    } else {
                        tagView.setTagIcon( getActivity().getThemeDrawable(iconDownloadResId) );
                    }
                } else {
                    tagView.setTagIcon( getActivity().getThemeDrawable(iconDownloadResId) );
                }
            } else {
                // As an ARGB colour, -1 is opaque white and is used for the count over the
                // transparent top. At opacity 0.5 or more, the themed or stock count colour is
                // used and the progress ring is drawn below. Without a top section neither colour
                // is set here.
                int themeColor = -1;
                if (getActivity().hasTop(topState)) {
                    if (getTitleViewAlpha() < 0.5) {
                        tagView.setTagIcon(mActivity.getThemeDrawable(R.drawable.downloading_num));
                        tagView.setTagTextColor(themeColor);
                        TextView bubbleTextView = tagView.getBubbleView();
                        if (bubbleTextView != null && bubbleTextView.getBackground() != null) {
                            Drawable bgDrawable = bubbleTextView.getBackground();
                            if (bgDrawable instanceof  CircularProgressDownloadDrawable) {
                                ((CircularProgressDownloadDrawable) bgDrawable).setBelowCircle(false);
                                ((CircularProgressDownloadDrawable) bgDrawable).setColorCircle(themeColor);
                            }
                        }
                    } else {
                        themeColor = getActivity().getThemeColor(R.color.action_bar_download_count);
                        if (mIsHaveTheme) {
                            themeColor = getActivity().getThemeColor(R.color.download_numtext_hastheme);
                        }
                        tagView.setTagTextColor(themeColor);
                        TextView bubbleTextView = tagView.getBubbleView();
                        if (bubbleTextView != null && bubbleTextView.getBackground() != null) {
                            Drawable bgDrawable = bubbleTextView.getBackground();
                            if (bgDrawable instanceof  CircularProgressDownloadDrawable) {
                                ((CircularProgressDownloadDrawable) bgDrawable).setBelowCircle(true);
                                ((CircularProgressDownloadDrawable) bgDrawable).setColorCircle(themeColor);
                            }
                        }
                    }
                }
                // When parsing succeeds, the icon is hidden, except over the transparent top,
                // where the icon stays. Empty or non-numeric text reaches the catch branch, which
                // sets the download icon.
                try {
                    // a numeric tag text means the count bubble is shown
                    Integer.parseInt(tagView.getTagTextView().getText().toString());
                    if (!(getActivity().hasTop(topState) && getTitleViewAlpha() < 0.5)) {
                        tagView.setTagIconVisible(false);
                    }
                } catch (Exception e) {
                        if (getActivity().hasTop(topState)) {
                        if (getTitleViewAlpha() < 0.5) {
                            tagView.setTagIcon(getActivity().getThemeDrawable(R.drawable.ic_download_white_1));
                        } else {
                            tagView.setTagIcon( getActivity().getThemeDrawable(iconDownloadClockResId ) );
                        }
                    } else {
                        tagView.setTagIcon( getActivity().getThemeDrawable(iconDownloadClockResId ) );
                    }
                }

            }
        }
    }

    /**
     * Fades the title and tab bar with scroll. Alpha is scroll divided by the sticky range, fixed
     * at 0 and 1 outside it. With a top section, the back, search and download icons switch from
     * white to normal at 0.5 and fade out and back in around it. With a 400-pixel range, scroll
     * 100 gives 0.25 and white icons at 0.5, and scroll 300 gives 0.75 and normal icons at 0.5.
     * Without a top section the icons stay normal and fully visible.
     */
    private void adjustTitleViewOpaque(int scrollToY) {
        int mSearchDrawableId = R.drawable.ic_search;
        if (mIsHaveTheme) {
            mSearchDrawableId = R.drawable.ic_search_gray;
        }
        if (getActivity().hasTop(topState)) {
            if (scrollToY <= 0) {
                ViewHelper.setAlpha(actionBarForBack.getTitle(), 0);
                ViewHelper.setAlpha(getTabBar(), 0);
                actionBarForBack.getIvArrow().setImageResource(R.drawable.ic_back_pop_2);
                changeActionBarDownloadTagIcon(actionBarForBack, actionBarForBack.getMenuItemTagView(-4));
                actionBarForBack.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(R.drawable.ic_search_white_1));
                float alpha = 1;
                ViewHelper.setAlpha(actionBarForBack.getIvArrow(), alpha);
                ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-1), alpha);
                ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-4), alpha);

            } else if (scrollToY >= stickyNavLayout.getTopViewHeight()) {
                ViewHelper.setAlpha(actionBarForBack.getTitle(), 1);
                ViewHelper.setAlpha(getTabBar(), 1);
                actionBarForBack.getIvArrow().setImageResource(R.drawable.ic_back_pop);
                actionBarForBack.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(mSearchDrawableId));
                changeActionBarDownloadTagIcon(actionBarForBack, actionBarForBack.getMenuItemTagView(-4));
                float alpha = 1;
                ViewHelper.setAlpha(actionBarForBack.getIvArrow(), alpha);
                ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-1), alpha);
                ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-4), alpha);

            } else {
                float alpha = (float)scrollToY / stickyNavLayout.getTopViewHeight();
                ViewHelper.setAlpha(actionBarForBack.getTitle(), alpha);
                ViewHelper.setAlpha(getTabBar(), alpha);
                if (alpha < 0.5) {
                    actionBarForBack.getIvArrow().setImageResource(R.drawable.ic_back_pop_2);
                    actionBarForBack.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(R.drawable.ic_search_white_1));
                    changeActionBarDownloadTagIcon(actionBarForBack, actionBarForBack.getMenuItemTagView(-4));
                    ViewHelper.setAlpha(actionBarForBack.getIvArrow(), 1 - alpha * 2);
                    ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-1), 1 - alpha * 2);
                    ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-4), 1 - alpha * 2);

                } else {
                    actionBarForBack.getIvArrow().setImageResource(R.drawable.ic_back_pop);
                    actionBarForBack.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(mSearchDrawableId));
                    changeActionBarDownloadTagIcon(actionBarForBack, actionBarForBack.getMenuItemTagView(-4));
                    ViewHelper.setAlpha(actionBarForBack.getIvArrow(), 2 * alpha - 1);
                    ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-1), 2 * alpha - 1);
                    ViewHelper.setAlpha(actionBarForBack.getMenuItemTagView(-4), 2 * alpha - 1);
                }
            }
        } else {
            actionBarForBack.getIvArrow().setImageResource(R.drawable.ic_back_pop);
            actionBarForBack.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(mSearchDrawableId));
            changeActionBarDownloadTagIcon(actionBarForBack, actionBarForBack.getMenuItemTagView(-4));
            if (scrollToY <= 0) {
                ViewHelper.setAlpha(getTabBar(), 0);
                ViewHelper.setAlpha(actionBarForBack.getTitle(), 0);
            } else if (scrollToY >= stickyNavLayout.getTopViewHeight()) {
                ViewHelper.setAlpha(actionBarForBack.getTitle(), 1);
                ViewHelper.setAlpha(getTabBar(), 1);
            } else {
                float alpha = (float)scrollToY / stickyNavLayout.getTopViewHeight();
                ViewHelper.setAlpha(actionBarForBack.getTitle(), alpha);
                ViewHelper.setAlpha(getTabBar(), alpha);
            }
        }
    }

    /**
     * Sets the cover and action bar background alpha from scroll using integer arithmetic: scroll
     * 100 over a 400-pixel range gives 100 * 255 / 400 = 63. Without a top section both stay
     * opaque. With one, the activity's bottom line appears at mBottomLineIfVisible or more, unless
     * themed, and hides below it. Nothing happens unless both backgrounds exist.
     */
    private void adjustHeaderViewOpaque(int scrollToY) {
        if (mActionBarCover != null && mActionBarCover.getBackground() != null
                && actionBarForBack != null && actionBarForBack.getBackground() != null) {
            if (getActivity().hasTop(topState)) {
                if (scrollToY <= 0) {
                    mActionBarCover.getBackground().setAlpha(0);
                    actionBarForBack.getBackground().setAlpha(0);
                } else if (scrollToY >= stickyNavLayout.getTopViewHeight()) {
                    mActionBarCover.getBackground().setAlpha(255);
                    actionBarForBack.getBackground().setAlpha(255);
                } else {

                    int alpha = scrollToY * 255 / stickyNavLayout.getTopViewHeight() ;
                    mActionBarCover.getBackground().setAlpha(alpha);
                    actionBarForBack.getBackground().setAlpha(alpha);
                }

                if (scrollToY >= mBottomLineIfVisible) {
                    if (getActivity().mAcBaBottomLine != null && getActivity().mAcBaBottomLine.getVisibility() == View.GONE && (!mIsHaveTheme)) {
                        getActivity().mAcBaBottomLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getActivity().mAcBaBottomLine != null && getActivity().mAcBaBottomLine.getVisibility() == View.VISIBLE) {
                        getActivity().mAcBaBottomLine.setVisibility(View.GONE);
                    }
                }
            } else {
                mActionBarCover.getBackground().setAlpha(255);
                actionBarForBack.getBackground().setAlpha(255);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    /**
     * Acts only when docking was not caused by a selection and the position changed. Both known
     * tabs show the bottom bar; then the stored state is replayed with initProgress true and the
     * labels are refreshed.
     */
    @Override
    public void onPageDocked(int position, boolean fromSelected) {
        super.onPageDocked(position, fromSelected);

        if (!fromSelected) {
            if (mCurrentPosition == position) {
                return;
            }
            mCurrentPosition = position;
            if (mCurrentPosition == COMMIT_VIEW_INDEX) {
                mChildBottomView.setVisibility(View.VISIBLE);
            } else if (mCurrentPosition == 0) {
                mChildBottomView.setVisibility(View.VISIBLE);
            }

            changeState(mAppStatus, true);
            refreshDownladAndUpateButton();
        }
    }

    public void showCommitPage() {
        showCurPage(COMMIT_VIEW_INDEX);
    }

    public void resetNoCommitPage() {
        resetNoCurPage(COMMIT_VIEW_INDEX);
    }

    @Override
    public void addPagerTouchInterceptor(View view) {
        if (getViewPager() != null) {
            getViewPager().addInterceptorView(view);
        }
    }

    @Override
    public void removePagerTouchInterceptor(View view) {
        if (getViewPager() != null) {
            getViewPager().removeInterceptorView(view);
        }
    }

    /**
     * Refreshes the tab labels and passes the new theme to the activity; the info itself is not
     * stored here.
     */
    public void refreshUI(AppInfo info) {
        getTabAdapter().notifyDataSetChanged();
        mDetailActivity.setThemeInfo(info.getDetailThemeInfo());
    }

    /**
     * Request type 6 loads with a fixed path; any other type uses the current global path.
     */
    @Override
    public boolean loadPage(int position, View screen) {
        String tmpPath=PathAnalysis.getPath();
        if(getActivity().getRequestType() == 6 ){
            tmpPath = "13631488,33685504,33685505";
        }
        return mBaseDetails[position].loadData(tmpPath);
    }

    public void loadedData(int position) {
        mBaseDetails[position].onLoaded();
    }

    /**
     * Updates launchability and finishes loading before the view is returned. For position 0 it
     * also sets the title and header. Unless the activity has already loaded images, it requests
     * the icon by package name and by URL, the corner icon when present, and button images for
     * keys 0 to 3. SparseArray.get returns null for a missing key, and the loop skips those.
     */
    @Override
    public View createLoadedView(int position) {
        checkCanLaunch();
        loadedData(position);
        if (position == 0) {
            refreshTitle();
            refreshTopView();
            if(!mDetailActivity.isloadImg){
                AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getPackageName(), this);
                AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getIconUrl(), this);
                if (!TextUtils.isEmpty(getAppInfo().getCornerIconUrl())) {
                    AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getCornerIconUrl(), this);
                }
                if (getAppInfo().getBtnInfos() != null && getAppInfo().getBtnInfos().size() > 0) {
                    for (int i = 0; i < 4; i++) {
                        if (getAppInfo().getBtnInfos().get(i) != null){
                        	AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getBtnInfos().get(i).getImgUrl(), this);
                        }
                    }
                }
            }
        }
        return mBaseDetails[position].getView();
    }

    /**
     * Position 0 refreshes the bottom bar without animation before the page itself refreshes.
     */
    @Override
    public void onPageRefresh(int position) {
        if (position == 0) {
            refreshState(true);
        }

        mBaseDetails[position].onRefresh();
    }

    /**
     * Forwards results to each page, then handles request 27 from checkLoginAndBindTelBefComment:
     * after a successful login, the phone-binding check runs and then opens the comment screen.
     */
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < mBaseDetails.length; i++) {
            if (( mBaseDetails[i] != null )) {
                mBaseDetails[i].onActivityForResult(requestCode, resultCode, data);
            }
        }

        if ( requestCode == 27
                && resultCode==Activity.RESULT_OK ) {
            ClutterUtils.checkBindTel( getActivity(), new Runnable() {
                @Override
                public void run() {
                    PathAnalysis.append(17891356L);
                    Intent intent = new Intent(getActivity(), AppCommentActivity.class);
                    intent.putExtra("EXTRA_DATA", getAppInfo());
                    getActivity().startActivity(intent);
                }
            } );
        }
    }

    /**
     * Forwards resume to each page, then asks the activity to refresh the favourite and follow
     * button states.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        for (int i = 0; i < mBaseDetails.length; i++) {
            if (( mBaseDetails[i] != null )) {
                mBaseDetails[i].onActivityResume();
            }
        }
        mDetailActivity.refreshFavoritesState();
        mDetailActivity.refreshFollowsBtnState();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        for (int i = 0; i < mBaseDetails.length; i++) {
            if (( mBaseDetails[i] != null )) {
                mBaseDetails[i].onActivityPause();
            }
        }
    }

    /**
     * Forwards finish to each page, then unregisters the download count observer added in
     * onLayoutView and the banner's observer.
     */
    public void onActivityFinish() {
        for (int i = 0; i < mBaseDetails.length; i++) {
            if (( mBaseDetails[i] != null )) {
                mBaseDetails[i].onActivityFinish();
            }
        }

        DownloadManager.getInstance(mActivity).unregisterDownloadCountObserver(this);

        if ( detailBannerLayout != null ) {
            detailBannerLayout.unregisterBannerObserver();
        }
    }

    @Override
    public boolean hasContent(int position) {
        return mBaseDetails[position].hasContent();
    }

    /**
     * While the activity's stopFlag is set, children are not measured and the group takes the spec
     * sizes as they are.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ( !mDetailActivity.stopFlag ) {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        } else {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Stores the orientation and forwards it to every non-null page.
     */
    @Override
    public void onOrientationChanged(boolean isLandscape) {
        mIsLandscape = isLandscape;
        for (int i = 0; i < mBaseDetails.length; i++) {
            if (( mBaseDetails[i] != null )) {
                mBaseDetails[i].onActivityConfigurationChanged(isLandscape);
            }
        }
    }

    @Override
    protected boolean isOnLayoutNeedCreateChildView() {
        return true;
    }

    @Override
    protected boolean isTabSelectDraggingLayout() {
        return false;
    }

    public ReturnGesture getReturnGesture() {
        return mReturnGesture;
    }

    /**
     * Normal dispatch runs first, and its result is returned unchanged. On position 0 the return
     * gesture also receives the event, with the screenshots view as a scrollable area and the top
     * video view ignored, unless the touch lies inside the pop banner.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rs = super.dispatchTouchEvent(ev);

        View topVideoView = getActivity().getVideoTopView();
        if (mCurrentPosition == 0) {
            AppIntroductionView appIntroductionView = getAppIntroductionView();
            if ( appIntroductionView != null ) {
                View[] scrollViews = new View[] {
                        appIntroductionView.getScreenThumb()
                };
                mReturnGesture.setScrollViews( scrollViews );
                mReturnGesture.addIgnoreView(topVideoView);
                if( !this.isInPopBannerView(ev)){
                    mReturnGesture.dispatchTouchEvent(ev, getActivity().getBackMotionDistance() );
                }
            }
        } else {
            mReturnGesture.addIgnoreView(topVideoView);
        }

        return rs;
    }

    /**
     * Hit-tests raw screen coordinates against the banner's on-screen rectangle, with left and top
     * inclusive and right and bottom exclusive. A banner at (0, 300) sized 200 by 100 contains the
     * raw point (199, 399) but not (200, 399). Returns false when the banner is missing or not
     * shown.
     */
    public boolean isInPopBannerView(MotionEvent ev){
        boolean rs =false;
        if(gifImageView != null && gifImageView.isShown()){
            if(ev == null) return rs;
            int[] viewLocation=new int[2];
            gifImageView.getLocationOnScreen(viewLocation);
            int left = viewLocation[0];
            int right = left+gifImageView.getWidth();
            int top = viewLocation[1];
            int bottom = top + gifImageView.getHeight();
            if(ev.getRawX() >= left && ev.getRawX() < right
                    && ev.getRawY() >= top && ev.getRawY() < bottom){
                rs = true;
            }
        }
        return rs;
    }

    /**
     * Bottom padding of 54 dp for offline views, the same at every index.
     */
    @Override
    protected int getOfflineViewPaddingBottom(int index) {
        return getActivity().dip2px(54);
    }

    /**
     * Handles results that arrive through the activity-result observer. Requests 5 and 9, after
     * OK, add a favourite or follow and are reported as handled. Request 17 retries grabCode after
     * a login and is reported as not handled.
     */
    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        if ( requestCode == 5
                && responseCode == Activity.RESULT_OK) {
            addFavorite();
            return true;
        } else if(requestCode == 9
                && responseCode == Activity.RESULT_OK){
            addFollowApp();
            return true;
        } else if (requestCode == 17
                && responseCode == Activity.RESULT_OK) {
            grabCode();
            return false;
        }
        return false;
    }

    /**
     * Fraction of the sticky range scrolled: 100 over a 400-pixel range gives 0.25. Compared with
     * 0.5 to choose white or normal action bar icons.
     */
    public float getTitleViewAlpha() {
        return (float)mCurrentScrollToY / stickyNavLayout.getTopViewHeight();
    }

    @Override
    public long getOpNode(int position) {
        return mBaseDetails[position].getDetailOpNode();
    }

    @Override
    public long getUiNode(int position) {
        return mBaseDetails[position].getDetailUiNode();
    }



    /**
     * Only positions inside the page array reach a page, which means only position 0 with the
     * one-slot array. For any position, the header then collapses and the introduction view
     * scrolls to that section.
     */
    @Override
    public void currentTabClicked(int position) {
        if (position >= 0
                && mBaseDetails != null &&  position < mBaseDetails.length ) {
            mBaseDetails[position].currentTabClicked();
        }
        if ( stickyNavLayout != null) {
            stickyNavLayout.scrollTo( 0, stickyNavLayout.getTopViewHeight() );
        }

        getAppIntroductionView().scrollToPosView( position );
    }

    /**
     * There is one real page; the tabs are section anchors inside it.
     */
    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public long getRootUiNode() {
        return 17825792L;
    }

    /**
     * Three tabs, because the last name in sTabName is left out.
     */
    @Override
    protected int getTabCount() {
        return sTabName.length - 1;
    }

    /**
     * Position 2 may take a theme title. With more than three model titles it uses the fourth, or
     * the fifth when the introduction view asks for a changed name and a fifth exists. Fewer
     * titles, no theme or no app info fall back to the stock string.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if ( position == 2 ) {
            AppInfo info = getAppInfo();
            if ( info != null ) {
                DetailThemeInfo themeInfo = info.getDetailThemeInfo();
                List<String > names = themeInfo != null ? themeInfo.getModelTitles() : null;
                if ( themeInfo == null || names == null || names.size() <= 3 ) {
                    return getActivity().getThemeString(sTabName[position]);
                } else {
                    AppIntroductionView appView = getAppIntroductionView();
                    if ( appView != null && appView.isChangeTabName() && names.size() > 4) {
                        return names.get(4);
                    }
                    return names.get(3);
                }
            } else {
                return getActivity().getThemeString(sTabName[position]);
            }
        }
        return getActivity().getThemeString(sTabName[position]);
    }

    @Override
    public int getSelection() {
        return 0;
    }

    /**
     * Stores the offset, hides the tab bar only at exactly 0, and updates header and title
     * opacity. It also moves the banner drag limit to follow the header's visible bottom: a 600
     * range, scroll 200, a 120 action bar, a 100 tab bar and no transparent status bar give 600 -
     * 200 + 120 + 100 = 620.
     */
    @Override
    public void onStickyScrollChanged(int oldT, int t) {
        mCurrentScrollToY = t;
        if ( t == 0 ) {
            getTabBar().setVisibility(View.GONE);
        } else {
            getTabBar().setVisibility(View.VISIBLE);
        }
        adjustHeaderViewOpaque( t );
        adjustTitleViewOpaque( t );
        detailBannerLayout.setDragTopLimit( stickyNavLayout.getTopViewHeight() - t + getActivity().getDimensionPixel(R.dimen.action_bar_height) +
                getActivity().getDimensionPixel(R.dimen.tab_bar_height) + getStatusBarHeightLimit(), true );
    }

    @Override
    public void onStickyTouchUp() {

    }
    /**
     * The status bar height when the status bar is transparent and 0 otherwise, so offsets include
     * it only when content draws under it.
     */
    private int getStatusBarHeightLimit() {
        return mActivity.isTransparentStatusBarAble() ? mActivity.getStatusBarHeight() : 0;
    }
    /**
     * Memory-cache lookup for the image loader. Returns null when icons are disabled in settings
     * or when the tag is not the corner icon, icon URL or package name. A cached corner image is
     * also kept in mCornerDrawable.
     */
    @Override
    public Drawable getCachedImage(Object tag) {
        if (!shouldDisplayImages()) {
            setImgIconDrawable(null, false);
            return null;
        }

        if (tag.equals(getAppInfo().getCornerIconUrl())){
            mCornerDrawable = ImageMemCache.getIcon( tag );
            return mCornerDrawable;
        }else if ( tag.equals( getAppInfo().getIconUrl() ) || tag.equals( getAppInfo().getPackageName() ) ) {
            return ImageMemCache.getIcon( tag );
        } else {
            return null;
        }
    }

    /**
     * Reads a local file named after the tag's hash code first, and downloads into that name when
     * the file is missing. A download of an icon or corner URL sets isDownloadIcon. Other tags,
     * such as button images or an empty URL, take the second branch without setting the flag.
     */
    @Override
    public Drawable loadInBackground(Object tag) {
        String url = (String)tag;
        if ( !TextUtils.isEmpty( url ) && ( tag.equals( getAppInfo().getIconUrl() ) || tag.equals(getAppInfo().getCornerIconUrl()) ) ) {
            String fileName = String.valueOf( tag.hashCode() );
            Drawable localDrawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
            if ( localDrawable != null ) return localDrawable;

            if ( tag.equals(getAppInfo().getPackageName()) ) return null;

            Drawable downloadDrawable = AsyncImageLoader.downloadImage(getActivity(), fileName, url, false );
            isDownloadIcon = true;
            return downloadDrawable;
        } else {
            String fileName = String.valueOf( tag.hashCode() );
            Drawable localDrawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
            if ( localDrawable != null ) return localDrawable;

            Drawable downloadDrawable = AsyncImageLoader.downloadImage(getActivity(), fileName, url, false );
            return downloadDrawable;
        }
    }

    /**
     * Icon and corner URLs load only when icons are enabled. Button image URLs for keys 0 to 3
     * always load. Any other tag returns false.
     */
    @Override
    public boolean onLoadStart(Object tag) {
        if (tag.equals(getAppInfo().getIconUrl())) {
            return shouldDisplayImages();
        } else if(tag.equals(getAppInfo().getCornerIconUrl())){
            return shouldDisplayImages();
        }
        if (getAppInfo().getBtnInfos() != null && getAppInfo().getBtnInfos().size() > 0) {
            for (int i = 0; i < 4; i++) {
                if (getAppInfo().getBtnInfos().get(i) != null)
                    if (tag.equals(getAppInfo().getBtnInfos().get(i).getImgUrl())) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Whichever of the icon and the corner image arrives last applies the corner decoration, so
     * their order does not matter. Icons are also put into the memory cache and pinned there.
     * Button images are not applied here.
     */
    @Override
    public void onLoadComplete(Object tag, Drawable img) {
        if (tag.equals(getAppInfo().getCornerIconUrl())) {
            mCornerDrawable = img;
            if(isIconLoaded){
                mImgDecor.setDecorDrawable(mCornerDrawable);
            }
        } else if ( tag.equals(getAppInfo().getIconUrl()) || tag.equals(getAppInfo().getPackageName()) ) {
            ImageMemCache.putIcon( tag, img );
            ImageMemCache.keepIcon( img );
            setImgIconDrawable(img, isDownloadIcon);
            isIconLoaded = true;
            if(mCornerDrawable != null){
                mImgDecor.setDecorDrawable(mCornerDrawable);
            }
        }
    }

    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance( getActivity() ).isShowIcon();
    }

    /**
     * Maps a download state onto the bottom bar. All buttons are first hidden and enabled; the
     * state then picks the operator or progress layout and which buttons show. State 6 for an app
     * that is not installed is treated as 5. Button infos at keys 0 to 3 override the download,
     * update, open and install labels last, whatever the state.
     */
    private void changeState(Integer downloadState, boolean initProgress) {
        if ( getAppInfo() == null || getActivity() == null ) {
            return ;
        }
        String pkgname = getAppInfo().getPackageName();
        if (pkgname == null || !pkgname.equals(getAppInfo().getPackageName())) {
            return ;
        }
        SparseArray<BtnInfo> bInfo = getAppInfo().getBtnInfos();
        LogUtils.i("====detail downloadState = " + downloadState + "=====");
        initAllBtnState();

        AppManager appManager = AppManager.getInstance( getActivity() );
        DownloadManager dManager = DownloadManager.getInstance(getActivity());
        boolean isInstalled = appManager.isInstalled( pkgname );
        if (downloadState != null && downloadState == 6 && !isInstalled ) {
            downloadState = 5;
        }
        mAppStatus = downloadState;
        // No record or state 0. An installed app shows open, or update when a newer version
        // exists; a package equal to the market's own shows update or no-update instead. An app
        // that is not installed shows download, with a label chosen by activation, gift type or
        // score.
        if (downloadState == null || downloadState == 0) {

            if ( isInstalled ) {
                mLayoutOperator.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.GONE);
                mBtnInstalling.setVisibility(View.GONE);
                if (getActivity().getPackageName().equals( getAppInfo().getPackageName() )) {
                    mBtnUpdate.setVisibility( View.VISIBLE );
                    txtUpdate.setText(R.string.update);

                    if (! appManager.isUpdate( pkgname,getAppInfo().getAppVersionCode() ) ) {
                        mBtnNoUpdate.setVisibility(View.VISIBLE);
                        mBtnUpdate.setVisibility(View.GONE);
                    }
                } else {
                    mBtnOpen.setVisibility(View.VISIBLE);
                    if ( getActivity().hasStartedServer() && getActivity().isCanUseActivate() ) {
                        txtOpen.setText( R.string.grab_code_use );
                    } else if ( getActivity().canGrabActivate() ) {
                        txtOpen.setText(R.string.grab_inner_activate_code);
                    } else {
                        txtOpen.setText(getActivity().getString(R.string.open));
                    }
                    if ( !mCanLaunch && mCurrentPosition == 0) {
                        mBtnOpen.setEnabled(false);
                    } else {
                        mBtnOpen.setEnabled(true);
                    }
                    if ( appManager.isUpdate( pkgname,getAppInfo().getAppVersionCode() ) ) {
                        mBtnUpdate.setVisibility(View.VISIBLE);
                        if ( getActivity().canGrabActivate() ) {
                            txtUpdate.setText(R.string.grab_inner_activate_code);
                        } else {
                            txtUpdate.setText(R.string.update);
                        }

                        mBtnOpen.setVisibility(View.GONE);
                        mBtnDownload.setVisibility(View.GONE);
                    }

                }

            } else {
                mLayoutOperator.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.VISIBLE);

                if ( getActivity().isCanUseActivate() && getActivity().hasStartedServer() ) {
                    txtDownload.setText( R.string.grab_code_use );
                } else if ( getActivity().canGrabActivate() ) {

                    txtDownload.setText(R.string.down_and_obtain_activate_code);
                } else if ( getAppInfo().getAnXiaoZhiType() == 2
                        || getAppInfo().getAnXiaoZhiType() == 3 ) {

                    txtDownload.setText(getActivity().getString(R.string.download_gift));
                } else {
                    if ( getAppInfo().getScore() > 0 && !TaskCenterManager.getInstance( getContext() ).isDownloadedSoft( getAppInfo() ) ) {
                        String js_disc = getActivity().getString( R.string.install_score, getAppInfo().getScore() );
                        String jt_disc;
                        switch ( getAppInfo().getTypeLimit() ) {
                            case 3:
                                jt_disc = getActivity().getString( R.string.install_charge_money_score, getAppInfo().getScore() );
                                break;
                            case 1:
                                jt_disc = getActivity().getString( R.string.install_open_time_score, getAppInfo().getScore() );
                                break;
                            case 2:
                                jt_disc = getActivity().getString( R.string.install_login_score, getAppInfo().getScore() );
                                break;
                            default:
                                jt_disc = js_disc;
                                break;
                        }
                        txtDownload.setText( jt_disc );
                    } else {
                        txtDownload.setText(getActivity().getString(R.string.download));
                    }
                }
            }

        } else if (downloadState == 2) {

            mLayoutOperator.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.VISIBLE);

            operateLayPauseState();

            refreshProgress(initProgress, true);
        } else if (downloadState == 1) {
            mLayoutOperator.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.VISIBLE);

            operateLayPauseState();
            refreshProgress(initProgress, false);

        } else if (downloadState == 3) {
            mLayoutOperator.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.VISIBLE);

            operateLayStartState();
            refreshProgress(initProgress, false);

        } else if (downloadState == 9) {
            mLayoutOperator.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
            mValidating.setVisibility(View.VISIBLE);

            mBtnDownload.setVisibility(View.GONE);
            mBtnInstall.setVisibility(View.GONE);
            mBtnOpen.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.GONE);
            mBtnNoUpdate.setVisibility(View.GONE);
        } else if ( downloadState == 8 ) {
            resetProgress();
            mLayoutOperator.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);
            mValidating.setVisibility(View.GONE);
            mToValidate.setVisibility(View.VISIBLE);

            mBtnInstall.setVisibility(View.GONE);
            mBtnOpen.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.GONE);
            mBtnNoUpdate.setVisibility(View.GONE);
        } else if (downloadState == 5)  {
            resetProgress();
            mLayoutOperator.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
            mValidating.setVisibility(View.GONE);
            mToValidate.setVisibility(View.GONE);
            if ( isInstalled ) {
                mBtnInstall.setVisibility(View.VISIBLE);
                if ( getActivity().canGrabActivate() ) {
                    txtInstall.setText(getActivity().getString(R.string.install_and_obtain_activate_code ) );
                } else {

                    txtInstall.setText(getActivity().getString(R.string.install));
                }
                // For the market's own package, the plain install label is used.
                if (getActivity().getPackageName().equals( getAppInfo().getPackageName() )) {
                    mBtnInstall.setVisibility(View.VISIBLE);
                    txtInstall.setText(getActivity().getString(R.string.install));
                } else {
                    if (!mCanLaunch && mCurrentPosition == 0) {
                        mBtnOpen.setEnabled(false);
                    } else {
                        mBtnOpen.setEnabled(true);
                    }
                }

            } else {

                mBtnInstall.setVisibility(View.VISIBLE);
                if ( getActivity().canGrabActivate() ) {
                    txtInstall.setText(getActivity().getString(R.string.install_and_obtain_activate_code ) );
                } else {

                    txtInstall.setText(getActivity().getString(R.string.install));
                }
            }

           if ( dManager.isInstalling( getAppInfo().getAid() )) {
               mBtnInstall.setVisibility(View.GONE);
               mBtnOpen.setVisibility(View.GONE);
               mBtnInstalling.setVisibility(View.VISIBLE);
           } else {
               mBtnInstalling.setVisibility(View.GONE);
           }

        } else if (downloadState == 6) {

            mLayoutOperator.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
            mValidating.setVisibility(View.GONE);
            mToValidate.setVisibility(View.GONE);
            mBtnInstalling.setVisibility(View.GONE);
            if (getActivity().getPackageName().equals( getAppInfo().getPackageName() )) {
                mBtnUpdate.setVisibility(View.VISIBLE);
                txtUpdate.setText(R.string.update);
                if (!appManager.isUpdate(pkgname, getAppInfo().getAppVersionCode())) {
                    mBtnUpdate.setVisibility(View.GONE);
                    mBtnNoUpdate.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnOpen.setVisibility(View.VISIBLE);
                if ( getActivity().hasStartedServer() && getActivity().isCanUseActivate() ) {
                    txtOpen.setText( getActivity().getString(R.string.grab_code_use) );
                } else if ( getActivity().canGrabActivate() ) {
                    txtOpen.setText(getActivity().getString(R.string.grab_inner_activate_code));
                } else {
                    txtOpen.setText(getActivity().getString(R.string.open));
                }
                if (!mCanLaunch && mCurrentPosition == 0) {
                    mBtnOpen.setEnabled(false);
                } else {
                    mBtnOpen.setEnabled( true );
                }

                if (appManager.isUpdate(pkgname, getAppInfo().getAppVersionCode())) {
                    mBtnUpdate.setVisibility(View.VISIBLE);
                    txtUpdate.setText(R.string.update);
                    mBtnOpen.setVisibility(View.GONE);
                }
            }
        } else if (downloadState == 4 || downloadState == 10) {
            resetProgress();
            if ( isInstalled ) {
                mLayoutOperator.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.GONE);
                mValidating.setVisibility(View.GONE);
                mToValidate.setVisibility(View.GONE);
                if (getActivity().getPackageName().equals( getAppInfo().getPackageName() )) {
                    mBtnUpdate.setVisibility(View.VISIBLE);
                    txtUpdate.setText(R.string.update);
                    if (!appManager.isUpdate(pkgname, getAppInfo().getAppVersionCode())) {
                        mBtnUpdate.setVisibility(View.GONE);
                        mBtnNoUpdate.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnOpen.setVisibility(View.VISIBLE);
                    if ( getActivity().hasStartedServer() && getActivity().isCanUseActivate() ) {
                        txtOpen.setText( getActivity().getString(R.string.grab_code_use) );
                    } else if ( getActivity().canGrabActivate() ) {
                        txtOpen.setText(getActivity().getString(R.string.grab_inner_activate_code));
                    } else {
                        txtOpen.setText(getActivity().getString(R.string.open));
                    }
                    if (!mCanLaunch && mCurrentPosition == 0) {
                        mBtnOpen.setEnabled(false);
                    } else {
                        mBtnOpen.setEnabled( true );
                    }

                    if (appManager.isUpdate(pkgname, getAppInfo().getAppVersionCode())) {
                        mBtnUpdate.setVisibility(View.VISIBLE);
                        if ( getActivity().canGrabActivate() ) {
                            txtUpdate.setText(R.string.grab_inner_activate_code);
                        } else {
                            txtUpdate.setText(R.string.update);
                        }
                        mBtnOpen.setVisibility(View.GONE);
                    }
                }
            } else {
                mLayoutOperator.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mValidating.setVisibility(View.GONE);
                mToValidate.setVisibility(View.GONE);
            }
        }

        // SparseArray.get returns null for a missing key, so each override applies only when that
        // key is present.
        if (bInfo != null && bInfo.size() > 0 ) {
            if (bInfo.get( 0 ) != null) {
                txtDownload.setText(bInfo.get( 0 ).getText());
                AsyncImageLoader.getInstance(getActivity()).load(bInfo.get( 0 ).getImgUrl(), this);
            }
        }

        if (bInfo != null && bInfo.size() > 0  ) {
            if (bInfo.get( 1 ) != null) {
                txtUpdate.setText(bInfo.get( 1 ).getText());
                AsyncImageLoader.getInstance(getActivity()).load(bInfo.get( 1 ).getImgUrl(), this);
            }
        }

        if (bInfo != null && bInfo.size() > 0  ) {
            if (bInfo.get( 2 ) != null) {
                txtOpen.setText(bInfo.get( 2 ).getText());
                AsyncImageLoader.getInstance(getActivity()).load(bInfo.get( 2 ).getImgUrl(), this);
            }
        }

        if (bInfo != null && bInfo.size() > 0  ) {
            if (bInfo.get( 3 ) != null) {
                txtInstall.setText(bInfo.get( 3 ).getText());
                AsyncImageLoader.getInstance(getActivity()).load(bInfo.get( 3 ).getImgUrl(), this);
            }
        }
    }

    /**
     * Zeroes both progress values and restores the layer drawables: tinted with theme colours for
     * a non-zero style, stock resources otherwise.
     */
    public void resetProgress(){
        if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getStyleType() != 0) {
            mProgressBar.setProgress(0);
            mProgressBar.setInitialProgress(0);
            mProgressBar.setProgressBackgroundResource(getUIThemeDrawable(R.drawable.btn_detail_change_theme_download_bg,
                    getAppInfo().getDetailThemeInfo().getModelBackgroundColor()));
            mProgressBar.setClippedProgressDrawable(getUIThemeDrawable(R.drawable.btn_detail_change_theme_download_bg, 
                    getAppInfo().getDetailThemeInfo().getButtonColor()), false);
        } else {
            mProgressBar.setProgress(0);
            mProgressBar.setInitialProgress(0);
            mProgressBar.setProgressBackgroundResource(R.drawable.bg_intro_progress);
            mProgressBar.setProgressResource(R.drawable.intro_progress);
        }
    }

    private void operateLayStartState() {
        mImgOpPause.setVisibility(View.GONE);
        mImgOpStart.setVisibility(View.VISIBLE);
    }

    private void operateLayPauseState() {
        mImgOpStart.setVisibility(View.GONE);
        mImgOpPause.setVisibility(View.VISIBLE);
    }

    /**
     * Baseline for changeState. The installing button and the two layouts are left for each state
     * to set.
     */
    private void initAllBtnState() {
        mBtnDownload.setEnabled(true);
        mBtnDownload.setVisibility(View.GONE);
        mBtnInstall.setEnabled(true);
        mBtnInstall.setVisibility(View.GONE);
        mBtnOpen.setEnabled(true);
        mBtnOpen.setVisibility(View.GONE);
        mBtnUpdate.setEnabled(true);
        mBtnUpdate.setVisibility(View.GONE);
        mBtnNoUpdate.setEnabled(true);
        mBtnNoUpdate.setVisibility(View.GONE);
        mValidating.setVisibility(View.GONE);
        mValidating.setEnabled(true);
        mToValidate.setVisibility(View.GONE);
        mToValidate.setEnabled( true );
    }

    /**
     * With isAlwaysAnimation true, it shows the waiting label and resets the bar when progress is
     * zero. Otherwise it sets up the delta layer and applies the current progress, passing the
     * inverse of initProgress.
     */
    private void refreshProgress(boolean initProgress, boolean isAlwaysAnimation ) {
        if ( mProgressBar == null || mActivity == null
                 || mActivity.isFinishing() ) {
            return;
        }

        float progress = DownloadManager.getInstance(getActivity())
                .getDownloadProgress( getAppInfo().getAid() );
        if ( isAlwaysAnimation ) {
            if ( progress == 0.0f ) {
                resetProgress();
            }
            mProgressBar.setCenterText( mActivity.getResources().getText(R.string.waiting).toString() );
        } else {
            initDeltaProgressBar();
            mProgressBar.applyProgress( progress, !initProgress );
        }
    }

    /**
     * A positive initial progress turns on a second layer for the part a delta download already
     * has, tinted or stock. Otherwise the layer is turned off.
     */
    private void initDeltaProgressBar() {
        float initialProgress = DownloadManager.getInstance(getActivity())
                .getDeltaDownloadInitialProgress( getAppInfo().getAid() );
        if ( initialProgress > 0.0f ) {
            mProgressBar.setInitialProgressEnabled(true);
            mProgressBar.setInitialProgress( initialProgress );

            if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getStyleType() != 0) {
                mProgressBar.setClippedProgressDrawable(getUIThemeDrawable(R.drawable.intro_progress,
                        getAppInfo().getDetailThemeInfo().getButtonColor()), false);
                mProgressBar.setInitialProgressResource(
                        getUIThemeDrawable(R.drawable.intro_progress,
                                getAppInfo().getDetailThemeInfo().getButtonColor()));
            } else {
                mProgressBar.setProgressResource( R.drawable.intro_progress );
                mProgressBar.setInitialProgressResource( R.drawable.bg_init_progress );
            }
        } else {
            mProgressBar.setInitialProgressEnabled(false);
        }
    }

    /**
     * Runs at once on the UI thread and posts otherwise. The posted version checks that app info
     * and the activity are still there before it runs.
     */
    protected void refreshState(boolean initProgress) {
        if ( android.os.Process.myTid() == getActivity().getUIThreadId() ) {
            refreshDownloadButtonState(initProgress);
        } else {
            post( new Runnable() {
                @Override
                public void run() {
                    if ( getAppInfo() == null || getActivity() == null) {
                        return;
                    }

                    refreshDownloadButtonState(initProgress);
                }
            } );
        }
    }

    /**
     * Stores the new top state and, unless the activity has already loaded images, requests the
     * icon again.
     */
    public void refreshTopBG(int topState){
        this.topState = topState;
        if(!mDetailActivity.isloadImg){
            AsyncImageLoader.getInstance(getActivity()).load(getAppInfo().getIconUrl(), this);
        }

    }


    /**
     * Reads the current state for this app id and applies it, then reapplies the label overrides
     * for position 0.
     */
    private void refreshDownloadButtonState(boolean initProgress) {
        long aid = getAppInfo().getAid();
        Integer downloadState = DownloadManager.getInstance(getActivity())
                .getDownloadState(aid);

        LogUtils.i(">>>> refreshState initProgress:" + initProgress + " downloadState:" + downloadState
                + " appId:" + aid );
        changeState(downloadState, initProgress);
        refreshDownladAndUpateButton();
    }

    /**
     * Updates mCanLaunch only while the app is installed; otherwise the last value stays.
     */
    protected void checkCanLaunch() {
        AppManager appManager = AppManager.getInstance( getActivity() );
        if ( appManager.isInstalled( getAppInfo().getPackageName() ) ) {
            mCanLaunch = appManager.canLaunch( getAppInfo().getPackageName() );
        }
    }

    /**
     * skipAllTips is stored on the app info as its auto-download flag before the request. The
     * check callback sets up the delta progress layer once the download manager has checked the
     * app.
     */
    protected void downloadApk(String path, boolean skipAllTips) {
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setPushInfo( getAppInfo().getPushInfo() );
        AppInfo info = getAppInfo();
        info.setAutoDownload(skipAllTips);
        DownloadManager.getInstance(getActivity()).checkAndDownload( getActivity(),
                info, new DownloadManager.DownloadCheckListener() {
            @Override
            public void onChecked(long appId) {
                initDeltaProgressBar();
            }
        }, extraInfo, false, false, path );
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
    }

    /**
     * A null drawable changes nothing. Otherwise the blurred background starts following layout. A
     * cached GIF for a GIF icon URL takes the place of the static icon, which turns invisible and
     * so keeps its space; without one, the drawable becomes the icon's foreground.
     */
    private void setImgIconDrawable(Drawable drawable, boolean isDownload) {
        if (drawable == null) {
            return;
        }
        receptLayoutNotify = true;
        if (ImageUtils.isGifFile(getAppInfo().getIconGifUrl())
                && ImageMemCache.getGifIcon(getAppInfo().getIconGifUrl()) != null) {
            mGifIcon.animated = false;
            mGifIcon.setMovie(ImageMemCache.getGifIcon(getAppInfo().getIconGifUrl()));
            mImgIcon.setVisibility(View.INVISIBLE);
        } else {
            mImgIcon.setForegroundDrawable(drawable, isDownload);
        }
        getAppInfo().getTopVideoInfo();
    }

    /**
     * Passes count changes to the activity together with this page's action bar.
     */
    @Override
    public void onDownloadableTaskCountChanged(int count, DownloadInfo info, boolean isSucess) {
        if (mDetailActivity != null) {
            mDetailActivity.refreshDownloadTaskCount(
                    count, info, isSucess, actionBarForBack, mDetailActivity );
        }
    }
}
