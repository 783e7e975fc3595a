/*
 * Builds and runs an app detail page. A scrolling header holds the icon, title, rating and tag
 * strip, and sits above a one-page view pager inside a ScrollHeaderLayout. A title bar on top
 * fades in with scrolling, and a bottom bar holds the download, open, install and update controls.
 * onInitWithInfo prepares the activity, app info and one-slot tab array, relayoutTabBar creates
 * and wires every view, and refreshState then chooses the bottom-bar buttons from the
 * DownloadManager state for this app id. The header scroll offset kept in scrollY drives the title
 * bar alpha, the icon swaps and the floating banner's drag limit. ImageLoader4 callbacks fill the
 * app icon and its corner decoration, and activity results resume favoriting, following, reward
 * claiming and commenting after the user logs in.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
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

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppCommentActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ClipContentView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;

/**
 * Takes part in several callback contracts at once. Tab bar clicks and page touches scroll the
 * introduction view, header scrolls update the title bar, ImageLoader4 delivers the icon
 * drawables, and DownloadManager reports task count changes. The activity's result listener list
 * sends login results back here.
 */
@SuppressLint("NewApi")
public class AppDetailPage2 extends PageGroup
        implements TabBar.OnTabSelectListener2, ScrollHeaderLayout.ScrollListener,
        PreferenceManager.OnActivityResultListener, View.OnClickListener, ImageLoader4.ImageCallback,
        PagerTabBar3.OnItemClickListener, DownloadManager.DownloadTaskCountObserver,
        PageTouchDispatcher.OnPageTouchListener, IndexCallback {

    /**
     * Four title string ids, read by index in getTabTitle. getTabCount reports one fewer than the
     * array length (4 - 1 = 3 tabs), so the last entry is never reached through a tab index.
     */
    private static final int[] TAB_TITLE_IDS = new int[]{
            2131559546,
            2131559532,
            2131559545,
            2131559536
    };

    private final int pageCount = 1;
    /**
     * Guards receiveReward so only one claim request runs at a time. getAndSet(true) claims the
     * flag before the background request starts, and the worker resets it to false after handling
     * the response, so a second tap during a request returns at once.
     */
    private AtomicBoolean receivingReward = new AtomicBoolean(false);

    /**
     * The last state passed through updateDownloadState, after state 6 has been remapped to 5 for
     * an app that is not installed. onPageDocked replays it when the tab changes. It may be null
     * when DownloadManager has no record for the app.
     */
    private Integer downloadState;

    private ScrollHeaderLayout stickyNavLayout;
    private RelativeLayout headerLayout;
    private IconView decorIcon;
    private IconView appIcon;
    private GifImageView appIconGif;
    private TextView titleText;

    /**
     * The header background clip view. The header layout listeners resize it to screen width by
     * header height, but only after hasDrawable becomes true.
     */
    private ClipContentView clipView;

    private RichTxtView introText;
    private TextView updateInfoText;
    private RatingBar ratingBar;
    private Button actionButton;
    private ImageView timeIcon;
    private TextView timeText;
    private TextView countdownText;
    private TextView subtitleText;
    private TextView descText;

    private View commentButton;
    /**
     * Its Tag holds a Boolean that records whether the description is expanded. relayoutTabBar
     * sets it to false and the expand click handler flips it.
     */
    private RotateButton expandButton;

    private LinearLayout tagLayout;
    private RelativeLayout moreLayout;
    private View bannerDivider;

    private RelativeLayout actionBar;
    private NavigationTitleBar titleBar;

    private GifImageView bannerGif;

    /**
     * Chooses what a tap on the header action button does: follow (possibly after login) when
     * false, or the unfollow confirmation dialog when true. setFollowing and setUnfollowState
     * change it together with the button label.
     */
    private boolean following;

    private FloatingBannerView bannerLayout;

    private PopupWindow popupWindow;
    /**
     * dismissPopup acts only when this flag is true and popupWindow is non-null.
     */
    private boolean popupShowing = false;

    /**
     * Created in onInitWithInfo with one slot, which the constructor fills with the introduction
     * view. Methods such as createPageView, onPageTouch and getPageId index it directly with the
     * page index, so any index other than 0 would throw.
     */
    private BaseAppDetailTab[] baseDetails;
    private AppInfo appInfo;
    private AppDetailExtraInfo extraInfo;

    /**
     * Passed to the activity's isVisibleState to choose between the transparent-header mode and
     * the solid-title-bar mode. That choice is used by updateTransparency, updateHeaderAnimation
     * and bindTagIcon. It is changed by onIndexChanged and setTopState.
     */
    private int topState;
    private BackGestureDetector returnGesture;

    private View bottomBar;
    private View openButton;
    private TextView openText;
    private View cancelButton;
    private TextView cancelText;
    private View updateButton;
    private TextView updateText;
    private View installButton;
    private TextView installText;
    private View disabledButton;
    private View stopButton;

    private View followButton;
    private TextView statusText;

    TextView addFavText;
    TextView shareText;
    private View commentView;
    private RelativeLayout progressLayout;
    private MarketProgressBar downloadProgressBar;
    private RelativeLayout downloadLayout;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton shareButton;

    /**
     * Set in relayoutTabBar when the app's detail theme has a non-zero type. It selects the themed
     * icon resources in bindTagIcon and updateHeaderAnimation, and it keeps the home button hidden
     * in updateTransparency.
     */
    private boolean hasTheme;
    /**
     * The scroll offset in pixels at which updateTransparency shows the activity's home button.
     * The constructor sets it from screen density.
     */
    private int scrollThreshold;

    /**
     * The report path captured at construction. receiveReward appends a fixed code to it, after a
     * comma, for the reward request.
     */
    private String reportPath;

    /**
     * Starts true. checkPermission replaces it with the pre-installed check result, but only when
     * the package is installed. While it is false and tab 0 is selected, updateDownloadState
     * disables the install button.
     */
    private boolean installable = true;

    private AppDetailsActivity detailsActivity;
    private int selectedTab;
    private int scrollY;
    Bitmap iconBitmap = null;
    Bitmap placeholderBitmap = null;
    /**
     * Becomes true in setIconDrawable once a non-null icon drawable arrives. After that, each
     * header layout pass also resizes clipView to the header.
     */
    private boolean hasDrawable = false;
    private Drawable decorDrawable;
    /**
     * Set by getLoadingDrawable when an icon or corner URL had no cached drawable and had to be
     * fetched from its URL. showDrawable passes it to setIconDrawable, which hands it to
     * IconView.setContentDrawable.
     */
    private boolean pendingDrawable = false;
    /**
     * True once the main icon has been shown. A corner drawable that arrives earlier is only
     * stored in decorDrawable, and showDrawable applies it when the main icon arrives.
     */
    private boolean drawableSet;

    /**
     * Refreshes the view pager whenever any result is delivered, whatever the code and data.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            getViewPager().refresh();
        }
    };

    /**
     * The page state has been prepared by onInitWithInfo before this body runs, so baseDetails
     * already exists here and slot 0 can be filled.
     */
    public AppDetailPage2(AppDetailsActivity activity, boolean landscape,
                          AppInfo appInfo, boolean withHeader, int topState) {

        super(activity, false, false, appInfo, withHeader);
        ((AppDetailsActivity) this.activity).addListener(this);

        reportPath = bc.getPath();

        AppDetailIntroductionView introductionView = new AppDetailIntroductionView(this, appInfo, withHeader);

        baseDetails[0] = introductionView;

        this.landscapeStyle = landscape;

        returnGesture = new BackGestureDetector(activity);
        returnGesture.setActivityName(activity.getClass().getSimpleName());

        this.topState = topState;

        // Screen density decides how far the header must scroll before the home button appears.
        // This applies only in the transparent-header mode; in the other mode a small threshold is
        // used.
        float density = activity.getResources().getDisplayMetrics().density;

        if (getActivity().isVisibleState(topState)) {

            // The tiers are checked from the highest density down. For example, density 2.75 fails
            // the 4.0 and 3.0 checks and passes the 2.0 check, which gives 400 px; density 1.5
            // falls through to 220 px.
            if (density >= 4.0) {
                scrollThreshold = 520;
            } else if (density >= 3.0) {
                scrollThreshold = 450;
            } else if (density >= 2.0) {
                scrollThreshold = 400;
            } else {
                scrollThreshold = 220;
            }

        } else {
            // In the solid-title-bar mode there is no header to fade, so the button shows after a
            // short scroll of 80 px.
            scrollThreshold = 80;
        }

        // Sets up the bottom bar for the current download state. initProgress is true, so
        // updateProgress applies progress without animation.
        refreshState(true);

        // Without this registration, onActivityResult would not receive the login results for
        // requests 5, 9 and 17.
        getActivity().addActivityResultListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public AppDetailsActivity getActivity() {
        // Returns the typed AppDetailsActivity stored in onInitWithInfo rather than the base class
        // field, so callers can use detail-specific methods without casting.
        return detailsActivity;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AppDetailExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public BaseAppDetailTab[] getBaseDetail() {
        return baseDetails;
    }

    public FloatingBannerView getBannerLayout() {
        return bannerLayout;
    }

    public AppDetailIntroductionView getAppIntroductionView() {
        // Slot 0 always holds the introduction view from the constructor, so the cast cannot fail.
        // Null comes back only while the array is missing or empty.
        if (baseDetails != null && baseDetails.length > 0) {
            return (AppDetailIntroductionView) baseDetails[0];
        } else {
            return null;
        }
    }

    ScrollHeaderLayout getStickyNavLayout() {
        return stickyNavLayout;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setExtraInfo(AppDetailExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The listener returns true, so it consumes every touch event delivered to the group itself.
     * Taps on empty parts of the bottom-bar layouts therefore do not fall through to the pager
     * behind them.
     */
    private void disableTouch(ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
    }

    /**
     * Runs before the constructor body, so detailsActivity, appInfo and the one-slot tab array are
     * ready for the fields set there.
     */
    @Override
    protected void onInitWithInfo(MarketBaseActivity activity, AppInfo info,
                                  boolean fromNew) {
        detailsActivity = (AppDetailsActivity) activity;
        appInfo = info;
        // Applies the detail theme to the activity before any views are built, so theme-dependent
        // resources are already in place when relayoutTabBar runs.
        detailsActivity.setDetailTheme(appInfo.getDetailThemeInfo());

        // A single slot, filled by the constructor with the introduction view. The page index in
        // every lookup is therefore expected to be 0.
        baseDetails = new BaseAppDetailTab[1];
    }

    @Override
    protected void relayoutTabBar() {
        // Drops any banner left from an earlier layout pass before a new FloatingBannerView is
        // created further down.
        removeView(bannerLayout);

        // 创建外部布局
        stickyNavLayout = new ScrollHeaderLayout(activity);
        // When the activity already supplies the header layout, the icon, GIF, corner and clip
        // views are found in it by id. Otherwise the header is inflated, and the icon and GIF
        // views are created and added by hand with the same ids, so later code can find them
        // either way.
        if (detailsActivity.getContentLayout() != null) {
            headerLayout = detailsActivity.getContentLayout();
            appIcon = (IconView) headerLayout.findViewById(2131296763);
            appIconGif = (GifImageView) headerLayout.findViewById(2131297203);
            decorIcon = (IconView) headerLayout.findViewById(2131296762);
            clipView = (ClipContentView) headerLayout.findViewById(2131296452);
        } else {
            // 载入头部
            headerLayout = (RelativeLayout) activity.inflateView(2131427373);

            // 创建应用头像控件，用于更新图标
            appIcon = new IconView(activity);
            appIcon.setId(2131296763);
            appIcon.setDefaultResource(2131231293);
            appIcon.setRoundDrawble(true);
            // This single dimension serves as both width and height of the round icon and of the
            // GIF view that overlays it in the same parent, which keeps the two exactly aligned.
            int padding = getActivity().getDimenPx(2131165725);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(padding, padding);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout layer1 = ((RelativeLayout) headerLayout.findViewById(2131296962));
            layer1.addView(appIcon, layoutParams);

            appIconGif = new GifImageView(activity);
            appIconGif.setId(2131297203);
            appIconGif.setGifSize(padding, padding);
            RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(padding, padding);
            gifLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layer1.addView(appIconGif, gifLayoutParams);

            clipView = (ClipContentView) headerLayout.findViewById(2131296452);

            // 创建角标控件，用于更新角标
            int iconSize = (int) (AppSessionState.density * 55.0F);
            decorIcon = new IconView(activity);
            decorIcon.setId(2131296762);
            RelativeLayout.LayoutParams layoutParamsDecor = new RelativeLayout.LayoutParams(iconSize, iconSize);
            layoutParamsDecor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsDecor.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            /*
             * 设置角标的左边距
             */
            layoutParamsDecor.leftMargin = getActivity().dpToPx(14.0F);
            /*
             * 设置角标的上边距
             */
            layoutParamsDecor.topMargin = getActivity().getDimenPx(2131165490);
            RelativeLayout layer2 = ((RelativeLayout) headerLayout.findViewById(2131297619));
            layer2.addView(decorIcon, layoutParamsDecor);
        }

        // 添加应用标题控件
        titleText = (TextView) headerLayout.findViewById(2131297879);
        Typeface typeface = Typeface.DEFAULT;

        titleText.setTypeface(typeface);

        // 添加星级控件
        ratingBar = (RatingBar) headerLayout.findViewById(2131297393);

        commentButton = headerLayout.findViewById(2131296993);

        commentButton.setOnClickListener(this);
        // Hidden at start. It is still used as the hit area in isTouchOnBanner.
        commentButton.setVisibility(GONE);

        actionButton = (Button) headerLayout.findViewById(2131297878);
        actionButton.setOnClickListener(this);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131166025));
        // Kept hidden here. updateTopButtonVisibility shows it only for show mode 1.
        actionButton.setVisibility(GONE);

        // 添加更新信息控件
        updateInfoText = (TextView) headerLayout.findViewById(2131297906);

        // 添加简介控件
        introText = (RichTxtView) headerLayout.findViewById(2131297968);

        tagLayout = (LinearLayout) headerLayout.findViewById(2131297315);
        subtitleText = (TextView) tagLayout.findViewById(2131297314);
        moreLayout = (RelativeLayout) tagLayout.findViewById(2131296349);
        moreLayout.findViewById(2131297420).setOnClickListener(this);
        descText = (TextView) tagLayout.findViewById(2131297875);
        // The description starts clamped to two lines. The more-layout click toggles between 2 and
        // Integer.MAX_VALUE and rotates expandButton to match.
        descText.setMaxLines(2);
        timeIcon = (ImageView) tagLayout.findViewById(2131297017);
        timeText = (TextView) tagLayout.findViewById(2131296350);
        countdownText = (TextView) tagLayout.findViewById(2131296351);

        expandButton = (RotateButton) tagLayout.findViewById(2131297876);
        // The Boolean tag records the expanded state, starting collapsed. The click handler reads
        // it before flipping it.
        expandButton.setTag(Boolean.valueOf(false));
        bannerDivider = tagLayout.findViewById(2131296348);

        boolean statusTranslucent = activity.isStatusBarTranslucent();

        actionBar = detailsActivity.getTitleLayout();

        // When the activity supplies no title layout and the status bar is translucent, the
        // header's placeholder view is given the status bar height, so header content starts below
        // the system bar.
        if (actionBar == null) {
            if (statusTranslucent) {
                View statusBarPlaceholder = headerLayout.findViewById(2131297675);
                statusBarPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, activity.getStatusBarHeight()));
            }
        }

        // 添加头部至外部布局
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The order matters: ScrollHeaderLayout takes the header first and the pager second, and
        // setTopView names the header as the part that scrolls away before the pager starts
        // scrolling.
        stickyNavLayout.addView(headerLayout, headerParams);
        // 添加ViewPager
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickyNavLayout.addView(getViewPager(), tabParams);
        // 连接外部布局头部以及ViewPager
        stickyNavLayout.setTopView(headerLayout);
        stickyNavLayout.setViewPager(getViewPager());
        // 设置滚动监听器
        stickyNavLayout.setOnScrollChangedListener(this);

        bannerLayout = new FloatingBannerView(getActivity());

        // Both branches do the same work whenever the header lays out. The layout-change listener
        // is used where DeviceUtils reports that API, and a global layout listener is used
        // otherwise.
        if (DeviceUtils.hasLayoutChangeApi()) {

            headerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    int headHeight = headerLayout.getHeight();

                    if (hasDrawable) {
                        clipView.layout(0, 0,
                                getActivity().getScreenWidth(), headHeight);
                    }

                    // The scrollable header height is the header height minus the two dimensions
                    // used for the title bar height and the tab bar height. Scrolling therefore
                    // stops with the tab bar docked under the title bar. For example, a 900 px
                    // header with dimensions of 144 and 120 gives 636.
                    stickyNavLayout.setTopViewHeight(headerLayout.getHeight()
                            - getResources().getDimensionPixelSize(2131165267)
                            - getResources().getDimensionPixelSize(2131165996));

                    // The drag limit is set here only while it is still not positive, that is on
                    // the first layout. After that, onHeaderScrollChanged keeps it in step with
                    // the scroll offset.
                    if (bannerLayout.getDragTopLimit() <= 0) {
                        bannerLayout.updateDragTopLimit(headerLayout.getHeight() + getStatusBarHeightLimit(), false);
                    }
                }
            });
        } else {
            headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    int headHeight = headerLayout.getHeight();

                    if (hasDrawable) {
                        clipView.layout(0, 0,
                                getActivity().getScreenWidth(), headHeight);
                    }

                    stickyNavLayout.setTopViewHeight(headerLayout.getHeight()
                            - getResources().getDimensionPixelSize(2131165267)
                            - getResources().getDimensionPixelSize(2131165996));

                    if (bannerLayout.getDragTopLimit() <= 0) {
                        bannerLayout.updateDragTopLimit(headerLayout.getHeight() + getStatusBarHeightLimit(), false);
                    }

                }
            });
        }

        // Connects the floating banner to the scroll layout, so it can follow header scrolling.
        bannerLayout.attachScrollLayout(stickyNavLayout);

        bannerGif = new GifImageView(getActivity());
        // The GIF banner goes into the pager as a header view. The activity is told to ignore it,
        // and isTouchOnGif keeps the back gesture from starting on it.
        addHeaderView2(bannerGif);
        getActivity().addIgnoredView(bannerGif);

        bannerLayout.addBannerView(bannerGif, 1);

        DynamicTabPager.showPopBanner(getActivity(), 1, -1);
        DynamicTabPager.dismissPopBanner(getActivity(), 1, -1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(bannerLayout, params);

        // Without an activity-supplied title layout, the page builds its own NavigationTitleBar.
        // It routes each bound action item to bindTagIcon and always draws a left arrow.
        if (actionBar == null) {
            removeView(actionBar);

            titleBar = new NavigationTitleBar(activity) {
                @Override
                public void onItemBound(TabBadgeView item, int menuId) {
                    bindTagIcon(titleBar, item);
                }

                @Override
                protected boolean isLeftArrow() {
                    return true;
                }
            };

            // Items -1 and -4 are the two action items that updateHeaderAnimation later recolours
            // and fades.
            titleBar.setItemMargin(-1, 0);
            titleBar.setItemMargin(-4, 0);

            titleBar.setBackgroundResource(2131231188);
            // The title bar background starts fully transparent so the header shows through.
            // updateTransparency raises the alpha as the page scrolls.
            titleBar.getBackground().setAlpha(0);

            detailsActivity.setFallbackActionBar(titleBar);

            // With a translucent status bar, the title bar height adds the status bar height, so
            // its content sits below the system bar while its background fills behind it.
            if (statusTranslucent && activity.supportsTranslucentBar()) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        activity.getDimenPx(2131165267) +
                                activity.getStatusBarHeight());
            } else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        activity.getDimenPx(2131165267));
            }

            titleBar.setId(2131297616);
            titleBar.setOnNavigationListener(detailsActivity);
            titleBar.setOnActionItemClickListener(detailsActivity);
            updateTransparency(0);
        } else {
            // Reuses the title bar inside the activity-supplied layout, found by the same id that
            // the self-built bar is given above.
            titleBar = (NavigationTitleBar) actionBar.findViewById(2131297616);
        }

        if (statusTranslucent) {
            // Pushes the scroll layout below a translucent status bar, so the header is not drawn
            // under it.
            stickyNavLayout.setTopMargin(activity.getStatusBarHeight());
        }

        // Wraps the self-built title bar in a transparent RelativeLayout. Its id is the anchor for
        // the tab bar's BELOW rule further down, and a tap on it goes to onClick, where no case
        // matches.
        if (actionBar == null) {
            actionBar = new RelativeLayout(getActivity());
            actionBar.setId(2131297617);
            actionBar.setBackgroundColor(getActivity().getColorCompat(2131099823));
            actionBar.getBackground().setAlpha(0);
            actionBar.setOnClickListener(this);

            actionBar.addView(titleBar, params);
        }

        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(actionBar, actionParams);

        // Both tab bar types are unlinked from the pager (setViewPager(null)). Their clicks go to
        // onItemClick or onTabSelectedFromUser, which collapse the header and scroll the
        // introduction view to the section.
        View tabBar = getTabBar();
        if (usesPagerTabBar()) {
            PagerTabBar3 pagerTabBar = (PagerTabBar3) tabBar;
            pagerTabBar.setViewPager(null);
            pagerTabBar.setOnItemClickListener(this);
        } else {
            TabBar otherTabBar = (TabBar) tabBar;
            otherTabBar.setViewPager(null);
            otherTabBar.setOnTabSelectListener2(this);
        }

        // Starts hidden. onHeaderScrollChanged shows it as soon as the scroll offset is non-zero.
        tabBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getThemeDimenPixelSize(2131165996));
        tabBarParams.addRule(RelativeLayout.BELOW, 2131297617);
        addView(tabBar, tabBarParams);

        // The old bottom bar is removed before a fresh one is inflated, so repeated layout passes
        // do not stack bars.
        removeView(bottomBar);
        bottomBar = activity.inflateView(2131427370);

        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getDimenPx(2131165823));
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomBarParams);

        downloadLayout = (RelativeLayout) bottomBar
                .findViewById(2131297424);
        progressLayout = (RelativeLayout) bottomBar
                .findViewById(2131297425);

        // Blocks touches from passing through the download and progress containers; see
        // disableTouch.
        disableTouch(downloadLayout);
        disableTouch(progressLayout);

        openButton = bottomBar.findViewById(2131296472);
        openButton.setOnClickListener(this);
        openText = (TextView) openButton.findViewById(2131297905);
        cancelButton = bottomBar.findViewById(2131296479);
        cancelButton.setOnClickListener(this);
        cancelText = (TextView) cancelButton
                .findViewById(2131297930);
        updateButton = bottomBar.findViewById(2131296499);
        updateButton.setOnClickListener(this);
        updateText = (TextView) updateButton
                .findViewById(2131297979);
        installButton = bottomBar.findViewById(2131296488);
        installButton.setOnClickListener(this);
        installText = (TextView) installButton
                .findViewById(2131297950);
        disabledButton = bottomBar.findViewById(2131296486);
        disabledButton.setEnabled(false);
        stopButton = bottomBar.findViewById(2131296481);
        stopButton.setEnabled(false);
        stopButton.setOnClickListener(this);

        followButton = bottomBar
                .findViewById(2131296498);
        followButton.setOnClickListener(this);
        statusText = (TextView) bottomBar
                .findViewById(2131296501);
        statusText.setBackgroundDrawable(activity
                .getThemeDrawable(2131230899));

        playButton = (ImageButton) bottomBar.findViewById(2131296496);
        playButton.setOnClickListener(this);
        pauseButton = (ImageButton) bottomBar.findViewById(2131296490);
        pauseButton.setOnClickListener(this);
        shareButton = (ImageButton) bottomBar.findViewById(2131296466);
        shareButton.setOnClickListener(this);
        addFavText = (TextView) bottomBar.findViewById(2131296328);
        addFavText.setOnClickListener(this);

        commentView = bottomBar.findViewById(2131296748);
        commentView.setOnClickListener(this);
        commentView.setVisibility(GONE);

        shareText = (TextView) bottomBar.findViewById(2131297527);

        shareText.setOnClickListener(this);

        RelativeLayout layout = (RelativeLayout) bottomBar.findViewById(2131297372);

        downloadProgressBar = new MarketProgressBar(activity, true);

        downloadProgressBar.setMinProgressWidth(activity.getThemeDimenPixelSize(2131165482));
        downloadProgressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(2131165647));

        // A detail theme of non-zero type tints the progress bar with the theme's tab bar colour
        // (background) and accent colour (progress), and uses the accent for the favorite and
        // share icons. With no theme, fixed resources and the theme text colour are used instead.
        if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() != 0) {
            hasTheme = true;

            // Themed pages hide the home button. updateTransparency also never shows it again
            // while hasTheme is true.
            if (getActivity().homeButton != null && getActivity().homeButton.getVisibility() != View.GONE) {
                getActivity().homeButton.setVisibility(View.GONE);
            }

            downloadProgressBar.setProgressBackgroundResource(getTintedDrawable(2131231014, getAppInfo().getDetailThemeInfo().getTabBarColor()));
            downloadProgressBar.setProgressDrawable(getTintedDrawable(2131231014, getAppInfo().getDetailThemeInfo().getAccentColor()), false);
            setProgressColor(getAppInfo().getDetailThemeInfo().getAccentColor());
        } else {
            setButtonBackgrounds(activity.getThemeDrawable(2131231310));
            downloadProgressBar.setProgressBackgroundResource(2131230899);
            downloadProgressBar.setInitialProgressResource(2131230898);
            downloadProgressBar.setProgressResource(2131231566);
            downloadProgressBar.setProgressTextColor(getActivity().getThemeTextColor(2131099861));
            setProgressColor(getActivity().getResources().getColor(2131099861));
        }

        // A tap on the progress bar reads the live state from DownloadManager. State 3 calls
        // startDownload (resume), state 1 calls cancelDownload (DownloadManager.pauseDownload),
        // and null or any other state does nothing.
        downloadProgressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                long appId = getAppInfo().getAid();
                Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(
                        appId);

                if (downloadState == null) {
                    return;
                }

                if (downloadState == 3) {
                    startDownload();
                } else if (downloadState == 1) {
                    cancelDownload();
                }
            }

        });
        layout.addView(downloadProgressBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Subscribes to download task count changes, which arrive in
        // onDownloadableTaskCountChanged. onReleaseView unregisters it.
        DownloadManager.getInstance(activity).registerDownloadCountObserver(this);
    }

    /**
     * Gives every bottom-bar label and the progress bar text a single colour.
     * updateTopButtonColors uses it for themed pages.
     */
    public void setTextColorAll(int color) {
        openText.setTextColor(color);
        cancelText.setTextColor(color);
        updateText.setTextColor(color);
        installText.setTextColor(color);
        statusText.setTextColor(color);
        downloadProgressBar.setProgressTextColor(color);
        shareText.setTextColor(color);
        addFavText.setTextColor(color);
    }

    /**
     * Gives all seven bottom-bar action containers the same background drawable. One drawable
     * instance ends up shared by all of them.
     */
    public void setButtonBackgrounds(Drawable drawable) {
        openButton.setBackgroundDrawable(drawable);
        cancelButton.setBackgroundDrawable(drawable);
        updateButton.setBackgroundDrawable(drawable);
        installButton.setBackgroundDrawable(drawable);
        disabledButton.setBackgroundDrawable(drawable);
        stopButton.setBackgroundDrawable(drawable);
        followButton.setBackgroundDrawable(drawable);
    }

    /**
     * Tints the favorite and share top icons with the given colour. setBounds is needed because
     * setCompoundDrawables draws with the drawable's own bounds and, unlike the intrinsic-bounds
     * variant, does not set them.
     */
    public void setProgressColor(int color) {
        Drawable drawable = getResources().getDrawable(2131231364);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                .getMinimumHeight());

        drawable.setColorFilter(color,
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        addFavText.setCompoundDrawables(null,
                drawable, null, null);

        Drawable drawable2 = getResources().getDrawable(2131231516);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
                .getMinimumHeight());

        drawable2.setColorFilter(color,
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        shareText.setCompoundDrawables(null,
                drawable2, null, null);
    }

    /**
     * Controls the tag strip. It is hidden when both the size text and the download-info URL are
     * blank. A non-blank size text fills the strip through showAppTagInfo; otherwise
     * updateTopButton shows the download-info text as a subtitle. For example, size "12 MB" with a
     * blank URL still takes the showAppTagInfo path.
     */
    public void applyTabBarStyle() {

        String appSize = getAppInfo().getDownloadSizeText();

        if (StringUtils.isBlank(appSize) && StringUtils.isBlank(getAppInfo().getDownloadInfoUrl())) {

            tagLayout.setVisibility(View.GONE);
            return;
        }

        tagLayout.setVisibility(View.VISIBLE);

        int tariffState = getAppInfo().getTariffStateValue();
        // The activity id text is passed as the third argument, which showAppTagInfo puts in
        // timeText.
        String downloadInfoUrl = getAppInfo().getActivityIdText();
        if (!StringUtils.isBlank(appSize)) {

            showAppTagInfo(appSize, tariffState, downloadInfoUrl);

        } else {
            updateTopButton();
        }
    }

    /**
     * The drawable is mutated before it is wrapped, so the shared resource drawable stays
     * untouched. On Lollipop and later, DrawableCompat tints it; older versions apply a colour
     * filter.
     */
    public Drawable getTintedDrawable(int drawableRes, int tintColor) {
        // Tint the drawable
        Drawable thumbnailDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(),
                drawableRes).mutate());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(thumbnailDrawable, tintColor);
        } else {
            thumbnailDrawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        return thumbnailDrawable;
    }

    /**
     * On themed pages, each tab label takes the theme text colour after the base class has bound
     * it.
     */
    @Override
    public void onTabBound(int index, TabBadgeView item) {
        super.onTabBound(index, item);

        if (getAppInfo() != null) {
            DetailThemeInfo detailThemeInfo = getAppInfo().getDetailThemeInfo();

            if (detailThemeInfo != null && detailThemeInfo.getThemeType() != 0) {
                item.setTagTextColor(detailThemeInfo.getTextColor());
            }
        }
    }

    /**
     * Applies the full theme palette to the tab bar, bottom bar, buttons, labels, title and status
     * bar, for non-zero theme types only. updateTransparency(scrollY) then re-applies the
     * scroll-based alpha to the recoloured title backgrounds, and the tab adapter is refreshed so
     * onTabBound can recolour the tab labels.
     */
    public void updateTopButtonColors() {
        if (getAppInfo() != null) {
            DetailThemeInfo detailThemeInfo = getAppInfo().getDetailThemeInfo();

            if (detailThemeInfo != null && detailThemeInfo.getThemeType() != 0) {
                getTabBar().setBackgroundColor(detailThemeInfo.getTabBarColor());
                bottomBar.setBackgroundColor(detailThemeInfo.getBackgroundColor());
                setButtonBackgrounds(getTintedDrawable(2131231014, detailThemeInfo.getAccentColor()));
                setTextColorAll(detailThemeInfo.getTextColor());
                titleBar.getTitle().setTextColor(detailThemeInfo.getTextColor());
                actionBar.setBackgroundColor(detailThemeInfo.getTabBarColor());
                getActivity().setStatusBarColor(detailThemeInfo.getTabBarColor());
                updateTransparency(scrollY);
                if (getTabAdapter() != null) {
                    getTabAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the download-info text as a subtitle, or hides the whole tag strip when that text is
     * blank. The more-layout is hidden first, so the subtitle appears on its own.
     */
    public void updateTopButton() {

        moreLayout.setVisibility(View.GONE);

        if (!StringUtils.isBlank(getAppInfo().getDownloadInfoUrl())) {

            subtitleText.setVisibility(View.VISIBLE);

            DetailThemeInfo detailThemeInfo = getAppInfo().getDetailThemeInfo();

            // The colour choice depends on theme type and strip visibility. Type 2 with a visible
            // strip, and any non-zero type, use the theme colours. Type 0 with a visible strip
            // uses fixed theme colours. A null theme leaves the colours unchanged.
            if (detailThemeInfo != null && detailThemeInfo.getThemeType() == 2 && tagLayout.getVisibility() == View.VISIBLE) {

                subtitleText.setTextColor(detailThemeInfo.getTextColor());
                tagLayout.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            } else if (detailThemeInfo != null && detailThemeInfo.getThemeType() == 0 && tagLayout.getVisibility() == View.VISIBLE) {

                subtitleText.setTextColor(getActivity().getThemeColor(2131099798));
                tagLayout.setBackgroundColor(getActivity().getThemeColor(2131099807));

            } else if (detailThemeInfo != null) {
                subtitleText.setTextColor(detailThemeInfo.getTextColor());
                tagLayout.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            }

            subtitleText.setText(getAppInfo().getDownloadInfoUrl());

        } else {

            subtitleText.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the tag strip with the size text, the time text and, for some tariff states, a
     * countdown. It then colours the strip from the theme and shows the more-layout. The subtitle
     * is hidden because this layout replaces it.
     */
    public void showAppTagInfo(String appSize, int tariffState, String time) {

        subtitleText.setVisibility(View.GONE);

        descText.setText(appSize);

        // The line count is only known after the text has been laid out, so the check is posted to
        // the view's queue. More than two lines shows the expand button and removes the bottom
        // padding; otherwise the button is hidden and a 5 dp bottom padding is used. If the
        // activity is gone or finishing, the strip falls back to updateTopButton.
        descText.post(new Runnable() {
            @Override
            public void run() {

                MarketBaseActivity activity = getActivity();

                if (activity == null || activity.isFinishing()) {
                    updateTopButton();
                    return;
                }

                if (descText.getLineCount() <= 2) {
                    expandButton.setVisibility(View.GONE);
                    descText.setPadding(0, 0, 0, activity.dpToPx(5.0F));
                } else {
                    descText.setPadding(0, 0, 0, 0);
                    expandButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tariff state 1 hides the time icon and removes its padding. States 2, 3 and 4 show the
        // icon with a 5 dp gap and may add a countdown. Any other state leaves the icon and
        // countdown as they were.
        if (tariffState == 1) {
            timeIcon.setVisibility(View.GONE);
            timeText.setPadding(0, 0, 0, 0);
            timeText.setTextColor(getActivity().getThemeColor(2131099802));
        } else if (tariffState == 2 ||
                tariffState == 3 ||
                tariffState == 4) {
            timeText.setPadding(getActivity().dpToPx(5.0F), 0,
                    0, 0);
            timeText.setTextColor(getActivity().getThemeColor(2131099805));
            timeIcon.setImageDrawable(getActivity().getThemeDrawable(2131231482));

            // The value from getDownloadSize is used as an end time in milliseconds. Subtracting
            // the server time and dividing by 1000 gives the seconds left. A value of zero or less
            // skips the countdown and leaves countdownText unchanged.
            long endTime = getAppInfo().getDownloadSize();

            if (endTime > 0) {
                long count = (endTime - ProtocolRequest.getServerTime()) / 1000;

                if (count > 0) {

                    // Only the largest non-zero unit is shown. For example, 93,784 s gives d = 1,
                    // so the day string is used; 7,384 s gives d = 0 and hour = 2; 125 s gives
                    // minute = 2; 45 s falls through to the seconds string. Each unit string is
                    // wrapped by the same outer format.
                    long d = count / 86400;

                    String value = null;

                    if (d > 0) {
                        value = getActivity().getString(2131558804, getActivity().getString(2131558782, Long.valueOf(d)));
                    } else {

                        long hour = (count % 86400) / 3600;

                        if (hour > 0) {
                            value = getActivity().getString(2131558804, getActivity().getString(2131558783, Long.valueOf(hour)));
                        } else {

                            long minute = (count % 3600) / 60;

                            if (minute > 0) {
                                value = getActivity().getString(2131558804, getActivity().getString(2131558784, Long.valueOf(minute)));
                            } else if (count > 0) {
                                value = getActivity().getString(2131558804, getActivity().getString(2131558785, Long.valueOf(count)));
                            }
                        }
                    }

                    if (value != null) {
                        countdownText.setText(value);
                        countdownText.setVisibility(View.VISIBLE);
                    } else {
                        countdownText.setVisibility(View.GONE);
                    }
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }
        }

        // Picks colours for the divider, strip, time and description in the same three ways as
        // updateTopButton. The visibility checks read the strip state that applyTabBarStyle has
        // just set.
        DetailThemeInfo detailThemeInfo = getAppInfo().getDetailThemeInfo();
        if (detailThemeInfo != null && detailThemeInfo.getThemeType() == 2 && tagLayout.getVisibility() == View.VISIBLE) {
            bannerDivider.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            tagLayout.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            timeText.setTextColor(detailThemeInfo.getSubTextColor());
            descText.setTextColor(detailThemeInfo.getTextColor());
        } else if (detailThemeInfo != null && detailThemeInfo.getThemeType() == 0 && tagLayout.getVisibility() == View.VISIBLE) {

            bannerDivider.setBackgroundColor(getActivity().getThemeColor(2131099799));
            tagLayout.setBackgroundColor(getActivity().getThemeColor(2131099807));
            timeText.setTextColor(getActivity().getThemeColor(2131099802));
            descText.setTextColor(getActivity().getThemeColor(2131099797));

        } else if (detailThemeInfo != null) {
            bannerDivider.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            tagLayout.setBackgroundColor(detailThemeInfo.getBackgroundColor());
            timeText.setTextColor(detailThemeInfo.getSubTextColor());
            descText.setTextColor(detailThemeInfo.getTextColor());
        }

        timeText.setText(time);
        moreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles every click on the header and the bottom bar. The view id selects the action, and
     * some branches first send a report code or a report path through bc.
     */
    @Override
    public void onClick(View v) {
        bc.getPath();

        int id = v.getId();
        String message = null;

        switch (id) {

            // The favorite label and the comment view both lead to the comment flow. A one-second
            // repeat-click guard drops double taps before the report is sent.
            case 2131296328:
            case 2131296748:
                if (ViewUtils.isRepeatedClick(1000)) {
                    return;
                }

                bc.report(17891356L);
                openComment();
                break;
            // The image button stored as shareButton opens the delete-download confirmation.
            case 2131296466:
                showRemoveDialog();
                break;
            case 2131296472: {
                // For a free app with a special offer, checkCanDownload returns true only when the
                // package is already installed. Otherwise it shows a toast or dialog and the click
                // ends here; the dialog's confirm action starts the download later.
                if (getActivity().isFreeApp()) {
                    if (getActivity().isSpecialOffer() && !checkCanDownload(getAppInfo(), getActivity()))
                        return;
                }
                // Data types 6 and 12 pass a fixed comma-separated report path to
                // startDownloadFlow. Any other type reports a single code and passes a null path.
                if (getActivity().getDataType() == 6) {

                    message = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";

                } else if (getActivity().getDataType() == 12) {

                    message = "13631488,196621,17825792,17825793,17891328,17891331";

                } else {
                    bc.report(17891331L);
                }

                startDownloadFlow(message, false);

                break;
            }
            case 2131296479:
                pauseDownload();
                break;
            // The install button has three behaviours, checked in order. A free special-offer app
            // copies getAppIcon's value to the clipboard and shows the install dialog; an active
            // discount claims the reward; otherwise the launch is reported when an ad type is
            // present and the app is opened.
            case 2131296488: {
                if (getActivity().isSpecialOffer() && getActivity().isFreeApp()) {
                    copyToClipboard(getActivity(), getAppInfo().getAppIcon());
                    showInstallDialog2();
                    break;
                }

                // 优惠活动
                if (getActivity().isDiscountActive()) {
                    receiveReward();
                    break;
                }

                Intent launchIntent = getActivity().getIntent();
                // Bundle.getInt returns 0 for a missing key, and 0 is not -1, so the launch report
                // is still sent when the extra was never put.
                final int adsType = launchIntent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                final long adsId = launchIntent.getExtras().getLong("EXTRA_DATA_ADS_ID");

                if (adsType != -1) {

                    TaskExecutor2.execute(new Runnable() {

                        @Override
                        public void run() {
                            PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
                            protocol.setParams(Integer.valueOf(adsType), Long.valueOf(adsId),
                                    Long.valueOf(getAppInfo().getAid()), getAppInfo().getPackageName());
                            protocol.send();
                        }
                    });
                }

                openApp();

                break;
            }
            case 2131296490:
                cancelDownload();
                break;
            case 2131296496:
                startDownload();
                break;
            // The button stored as followButton applies a delta patch to the download for this app
            // id; it does not follow the app.
            case 2131296498: {
                DownloadManager.getInstance((Context) getActivity()).patchDeltaDownload(getAppInfo().getAid());
                break;
            }
            case 2131296499: {

                // 优惠活动
                if (getActivity().isDiscountActive()) {
                    receiveReward();
                    return;
                }

                if (getActivity().getDataType() == 6) {
                    message = "13631488,33685504,33685505,17825792,17825793,17891328,17891332";
                } else if (getActivity().getDataType() == 12) {
                    message = "13631488,196621,17825792,17825793,17891328,17891331";
                } else {
                    bc.report(17891332L);
                }

                startDownloadFlow(message, false);
                break;
            }
            // Opens the feedback screen with the package name and app id, then closes the popup if
            // it is showing.
            case 2131296724: {
                Intent feedbackIntent = new Intent(activity, FeedbackCommitActivity.class);
                feedbackIntent.putExtra("EXTRA_PKG", getAppInfo().getPackageName());

                feedbackIntent.putExtra("EXTRA_AID", getAppInfo().getAid());

                activity.startActivity(feedbackIntent);
                dismissPopup();

                break;
            }
            // Switches the description between two lines and unlimited lines, and keeps the expand
            // button's rotation and Boolean tag in step.
            case 2131297420:
                Boolean expanded = (Boolean) expandButton.getTag();

                if (expanded) {
                    descText.setMaxLines(2);
                    expandButton.setRotate(false);
                    expandButton.setTag(Boolean.valueOf(false));
                } else {
                    descText.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setRotate(true);
                    expandButton.setTag(Boolean.valueOf(true));
                }

                break;
            // The share analytics event is sent and logged on a worker thread, and the share
            // options are prepared at once on the calling thread.
            case 2131297527: {
                TaskExecutor2.execute(new Runnable() {

                    @Override
                    public void run() {
                        Logger.error("path -->>"
                                + "BK_APP_DETAIL_SHARE_PAGE, flag=1, code="
                                + new OnlineAnalysis(MarketApplication
                                .getApplication()).putParam(
                                "BK_APP_DETAIL_SHARE_PAGE", Integer.valueOf(1)).send());
                    }
                });

                getActivity().prepareShareOptions();

                break;
            }
            case 2131297878:
                // While not following, a logged-out user goes through the account page first
                // (request 9). onActivityResult then calls followApp. A logged-in user follows
                // directly. While following, the user must confirm the unfollow in a dialog.
                if (!following) {
                    if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
                        if (ViewUtils.isRepeatedClick(500)) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(),
                                AccountTransactionsActivity.class);
                        intent.putExtra("PAGE_TYPE", 2);
                        getActivity().startActivityForResult(intent, 9);
                    } else {
                        if (ViewUtils.isRepeatedClick(500)) {
                            return;
                        }

                        followApp();
                    }
                } else {
                    if (ViewUtils.isRepeatedClick(500)) {
                        return;
                    }

                    detailsActivity.showAlertDialog(Integer.valueOf(2131558492), Integer.valueOf(2131558493),
                            Integer.valueOf(2131559325), new FollowConfirmListener(), Integer.valueOf(2131558612), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the user confirms the dialog shown for a followed app. It sends the report code,
     * marks its flag and calls addFollowItem with the report path. Unlike followApp, it passes no
     * activity as a fourth argument.
     */
    class FollowConfirmListener implements android.content.DialogInterface.OnClickListener {

        private FollowConfirmListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            bc.report(17891350L);
            String path = bc.getPath();
            bc.reportFlag(17891350L, true);
            AppManager.getInstance((Context) getActivity()).addFollowItem(getActivity(),
                    FollowsInfo.fromAppInfo(getAppInfo()), path);
        }

    }

    /**
     * Returns false when the preference does not require login before commenting, after opening
     * the comment screen directly. Returns true in the other two cases: a logged-in user goes
     * through the phone-binding check first, and an anonymous user is sent to the account page
     * with request 27, which handleActivityResult finishes.
     */
    public boolean openComment() {

        if (!AppPrefs2.getInstance(getActivity()).getLoginBeforeComment()) {
            Intent intent = new Intent(getActivity(), AppCommentActivity.class);
            intent.putExtra("EXTRA_DATA", getAppInfo());

            getActivity().startActivity(intent);
            return false;
        }

        if (!AppPrefs.getInstance(getActivity()).isAnonymous()) {

            MarketUtils.checkBindTel(getActivity(), new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), AppCommentActivity.class);
                    intent.putExtra("EXTRA_DATA", getAppInfo());

                    getActivity().startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            getActivity().startActivityForResult(intent, 27);
        }

        return true;
    }

    /**
     * Discount reward flow. Users not logged in are first sent to the account page, and the result
     * (request 17) re-enters this method through onActivityResult.
     */
    public void receiveReward() {

        // Checked again here because onActivityResult calls this method after login (request 17),
        // and the discount may have ended in the meantime.
        if (!getActivity().isDiscountActive()) {
            return;
        }

        // An anonymous user is sent to the account page first and the method returns. The claim
        // restarts through onActivityResult only if login succeeds.
        if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 11);
            getActivity().startActivityForResult(intent, 17);
            return;
        }

        // 防止重复领取
        if (receivingReward.getAndSet(true)) {
            return;
        }

        // The progress message shown here is closed by dismissManagedDialog(2) at the end of the
        // worker, whatever the response.
        getActivity().showMessage("领取中");

        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BetaGrabCodeRequest request = new BetaGrabCodeRequest(getActivity());
                // state starts at -1, so a response whose outputs are not parsed lands in the
                // final else branch and shows the raw message.
                AtomicInteger state = new AtomicInteger(-1);
                StringBuilder code = new StringBuilder();
                StringBuilder message = new StringBuilder();

                request.setPath(reportPath + ",17891351");

                // parseOutputs binds the three holders, and send returns the HTTP-like status. The
                // holders are read only after a 200.
                int status = request
                        .setInput(new Object[]{getAppInfo().getPrivacyUrl()})
                        .parseOutputs(state, code, message)
                        .send();

                if (status == 200) {
                    // State 0 is a fresh claim: the code is copied, the install dialog is shown,
                    // one wealth unit is added and the code is stored on the AppInfo with task
                    // count 1. An intent carrying the state and code becomes the activity result.
                    if (state.get() == 0) {
                        copyToClipboard(getActivity(), code.toString());

                        showInstallDialog2();
                        AppSessionState.getInstance().addWealthUnit(1);
                        getAppInfo().setTaskCount(1);
                        getAppInfo().setActivationCode(code.toString());

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_OBTAIN_STATE", state.get());
                        intent.putExtra("EXTRA_ACTIVATE_CODE", code.toString());
                        getActivity().setResult(MarketBaseActivity.RESULT_OK, intent);
                    } else if (state.get() == 3) {
                        getAppInfo().setTaskCount(1);
                        getAppInfo().setActivationCode(code.toString());
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_OBTAIN_STATE", state.get());
                        intent.putExtra("EXTRA_ACTIVATE_CODE", code.toString());
                        getActivity().setResult(MarketBaseActivity.RESULT_OK, intent);
                        getActivity().showToast(2131559238, Toast.LENGTH_SHORT);
                    } else if (state.get() == 1) {
                        String msg = message.toString();
                        getActivity()
                                .showToast(
                                        StringUtils.isBlank(msg) ? "内测码已被抢完" : (CharSequence) msg,
                                        Toast.LENGTH_SHORT);
                        getAppInfo().setTaskCount(-1);
                    } else if (state.get() == 2) {
                        String msg = message.toString();
                        getActivity()
                                .showToast(
                                        StringUtils.isBlank(msg) ? "内测码已被删除或已过期"
                                                : (CharSequence) msg, Toast.LENGTH_SHORT);
                        getAppInfo().setTaskCount(-1);
                    } else {
                        getActivity().showToast((CharSequence) message.toString(),
                                Toast.LENGTH_SHORT);
                        getAppInfo().setTaskCount(-1);
                    }

                    // Back on the UI thread, the bottom bar is rebuilt with a null state.
                    // updateDownloadState then follows its installed or not-installed branch and
                    // picks up the new task count.
                    getActivity().post2(new Runnable() {

                        @Override
                        public void run() {
                            updateDownloadState(null, false);
                        }
                    });

                } else if (ProtocolRequest.isServerError(status)) {

                    getActivity().showToast((CharSequence) "网络异常，请重试",
                            Toast.LENGTH_SHORT);
                }

                getActivity().dismissManagedDialog(2);
                // Releasing the flag here lets a later tap start a new claim.
                receivingReward.set(false);
            }
        });

    }

    /**
     * Builds the install dialog on the UI thread and does nothing if the activity is gone or
     * finishing. A banner index of 1 replaces the title. Privacy level 0 shows one confirm button
     * that has no action. Any other level offers a button that reports the ad launch when an ad
     * type is present and then opens the app.
     */
    private void showInstallDialog2() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().post2(new Runnable() {

                @Override
                public void run() {
                    MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
                    builder.setTitle(2131559033);
                    if (getAppInfo().getBannerIndex() == 1) {
                        builder.setTitle(2131558912);
                    }

                    builder.setNegativeButtonListener(null);

                    if (getAppInfo().getPrivacyLevel() == 0) {
                        builder.setTextContent(2131559237);
                        builder.setNegativeButtonVisible(false);
                        builder.setPositiveButtonText(2131559325);
                        builder.setPositiveButtonListener(null);
                    } else {
                        builder.setTextContent(2131559226);
                        builder.setPositiveButtonText(2131559045);
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = getActivity().getIntent();
                                final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                                final long adsId = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");

                                if (adsType != -1) {

                                    TaskExecutor2.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            PostLaunchedProtocol protocol = new PostLaunchedProtocol(
                                                    getActivity());
                                            protocol.setParams(Integer.valueOf(adsType), Long.valueOf(adsId),
                                                    Long.valueOf(getAppInfo().getAid()), getAppInfo().getPackageName());
                                            protocol.send();
                                        }
                                    });
                                }

                                openApp();

                            }
                        });
                    }

                    builder.create().show();
                }

            });
        }
    }

    /**
     * The clipboard write is posted to the UI thread, so callers on worker threads, such as
     * receiveReward, can use it. A null clipboard service is skipped.
     */
    public void copyToClipboard(final MarketBaseActivity activity,
                                final String text) {

        getActivity().post2(new Runnable() {

            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                if (clip != null) {
                    clip.setText(text);
                }

            }
        });

    }

    /**
     * Returns true only when the package is already installed. Every other path returns false
     * after telling the user why. A null app info returns false without any message.
     */
    public boolean checkCanDownload(AppInfo aInfo, MarketBaseActivity context) {
        if (aInfo == null)
            return false;

        String packageName = aInfo.getPackageName();

        // 如果已安装，则直接返回
        if (AppManager.getInstance((Context) context).isPackageInstalled(packageName)) {
            return true;
        }

        Integer downloadState = DownloadManager.getInstance(context).getDownloadState(aInfo
                .getAid());

        String defaultTitle = getActivity().getString(2131558891);
        String title = aInfo.getBannerIndex() == 1 ? getActivity().getString(2131558912) : defaultTitle;

        // States null, 0 and 3 reach the else branch, which shows a download prompt with the
        // formatted size; its confirm action 0 starts the download. States 1, 2, 4, 8 and 9 show a
        // toast. State 5 shows an install prompt with action 5. Any other state shows nothing.
        if (downloadState != null && downloadState != 0 && downloadState != 3) {
            switch (downloadState) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 9:
                    // 正在下载
                    context.showToast((CharSequence) context.getString(2131559044), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    createDialog(title, aInfo.getBannerIndex() == 1 ? context.getString(2131559236)
                                    : context.getString(2131559051), null,
                            context.getString(2131559091), 5, aInfo, false, context).show();
                    break;
                default:
                    break;
            }
        } else {
            String text = String.format(context.getThemeString(2131559014),
                    FormatUtils.formatSize(aInfo.getAppSize()));

            createDialog(title, aInfo.getBannerIndex() == 1 ? context.getString(2131559235)
                    : context.getString(2131559050), null, text, 0, aInfo, false, context).show();
        }
        return false;
    }

    /**
     * Builds a confirmation dialog whose positive button runs the given action code. A blank title
     * falls back to a default string, and silence hides the negative button. Without content2, the
     * content is a plain message; with content2, two styled text views are stacked vertically.
     */
    private MarketDialog createDialog(String title, String content,
                                      String content2, String button_text, final int action, final AppInfo info, final boolean silence, final MarketBaseActivity context) {

        if (StringUtils.isBlank(title)) {
            title = context.getString(2131558826);
        }

        MarketDialog.Builder builder = new MarketDialog.Builder(context) {

            @Override
            protected int getPreferredWidth() {
                // A preferred width of -1 is returned to the builder in place of its own width
                // choice.
                return -1;
            }

        };
        if (!silence) {
            builder.setNegativeButtonVisible(true).setNegativeButtonText(context.getString(2131558612));
        } else {
            builder.setNegativeButtonVisible(false);
        }

        if (StringUtils.isBlank(content2)) {
            builder.setMessage(content);
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView textView1 = new DescTextView(context);
            textView1.setTextColor(context.getThemeColor(2131099836));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getThemeDimenPixelSize(2131165551));
            textView1.setGravity(Gravity.CENTER_VERTICAL);
            textView1.setText(content);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.bottomMargin = context.dpToPx(11.0F);
            layout.addView(textView1, layoutParams1);

            TextView textView2 = new DescTextView(context);
            textView2.setTextColor(context.getThemeColor(2131099837));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getThemeDimenPixelSize(2131166025));
            textView2.setGravity(Gravity.CENTER_VERTICAL);
            textView2.setText(content2);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(textView2, layoutParams2);

            builder.setContentViewWithParams(layout, layoutParams2);
        }
        return builder
                .setTitle(title)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Action 0 starts a download, with a fixed report path for data type 6 and
                        // otherwise a report code that depends on the selected tab. Action 3
                        // resumes, 5 installs the downloaded file, and 6 launches the app and
                        // posts a launch report unless silence is set. Any other code does
                        // nothing.
                        switch (action) {
                            case 0:
                                String message = null;
                                if (getActivity().getDataType() == 6) {
                                    message = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";
                                } else if (selectedTab == 1) {
                                    bc.report(17956865L);
                                } else {
                                    bc.report(17891331L);
                                }

                                startDownloadFlow(message, false);
                                break;
                            case 3:
                                DownloadManager.getInstance(context).checkAndResumeDownload(context, info.getAid());
                                break;
                            case 5:
                                DownloadManager.getInstance(context).installDownloaded(info.getAid(), false, false);
                                break;
                            case 6:
                                if (!silence) {
                                    context.startPackage(info.getPackageName(), info.getAid());

                                    // The path is read on the UI thread before the task is queued,
                                    // so the report carries the path that was current when the
                                    // user confirmed.
                                    final String path = bc.getPath();

                                    TaskExecutor2.execute(new Runnable() {

                                        @Override
                                        public void run() {

                                            PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
                                            protocol.setParams(Integer.valueOf(7), Long.valueOf(info.getAid()),
                                                    Long.valueOf(info.getAid()), info.getPackageName());

                                            protocol.setPath(path);
                                            protocol.send();
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }).setPositiveButtonText(button_text)
                .create();
    }

    /**
     * Stores the new top state and recolours the title, action button, update time and
     * introduction to match the theme type. The size or status text is computed only to test its
     * spaceTriple suffix, which decides whether the introduction's first segment gets its own
     * colour.
     */
    @Override
    public void onIndexChanged(int topState) {
        this.topState = topState;

        CharSequence sequence;

        if (AppManager.getInstance((Context) activity).isInstalledVersion(getAppInfo().getPackageName(), getAppInfo().getVersionName())) {
            sequence = FormatUtils.formatSize(getAppInfo().getAppSize());
        } else {
            sequence = AppManager.buildStatusText(activity, getAppInfo().getAppSize(),
                    getAppInfo().getAid(), getAppInfo().getPackageName(), getAppInfo().getVersionName(), true);
        }

        if (getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null) {

            DetailThemeInfo detailThemeInfo = getAppInfo().getDetailThemeInfo();

            switch (detailThemeInfo.getThemeType()) {
                case 0:
                    if (titleText != null) {
                        titleText.setTextColor(getActivity().getThemeColor(2131099789));
                    }

                    if (actionButton != null) {
                        actionButton.setTextColor(getActivity().getThemeColor(2131099823));
                        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                activity.getThemeDimenPixelSize(2131166025));
                        actionButton
                                .setBackgroundResource(2131231226);

                    }

                    if (updateInfoText != null
                            && updateInfoText.getVisibility() != View.GONE) {
                        updateInfoText.setTextColor(getActivity().getThemeColor(2131099794));
                    }

                    if (introText != null
                            && introText.getVisibility() != View.GONE) {
                        if (sequence.toString().endsWith(
                                RichTxtView.spaceTriple)) {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                            introText.setRichTextFirstStrColor(getActivity().getThemeColor(2131099794));
                        } else {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                        }
                    }

                    break;
                case 1:
                    if (titleText != null) {
                        titleText.setTextColor(detailThemeInfo.getTextColor());
                    }

                    if (actionButton != null) {
                        actionButton.setTextColor(detailThemeInfo
                                .getAccentColor());
                        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                activity.getThemeDimenPixelSize(2131166025));
                        Drawable drawable = getTintedDrawable(2131231027, detailThemeInfo
                                .getAccentColor());
                        actionButton.setBackgroundDrawable(drawable);
                    }

                    if (updateInfoText != null
                            && updateInfoText.getVisibility() != View.GONE) {
                        updateInfoText.setTextColor(getActivity().getThemeColor(2131099794));
                    }

                    if (introText != null
                            && introText.getVisibility() != View.GONE) {
                        if (sequence.toString().endsWith(
                                RichTxtView.spaceTriple)) {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                            introText.setRichTextFirstStrColor(getActivity().getThemeColor(2131099794));
                        } else {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                        }
                    }

                    break;
                case 2:
                    if (titleText != null) {
                        titleText.setTextColor(detailThemeInfo.getTextColor());
                    }

                    if (actionButton != null) {
                        actionButton.setTextColor(detailThemeInfo.getAccentColor());
                        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                activity.getThemeDimenPixelSize(2131166025));
                        Drawable drawable = getTintedDrawable(2131231027, detailThemeInfo.getAccentColor());
                        actionButton.setBackgroundDrawable(drawable);
                    }

                    if (updateInfoText != null && updateInfoText.getVisibility() != View.GONE) {
                        updateInfoText.setTextColor(getActivity().getThemeColor(2131099793));
                    }

                    if (introText != null && introText.getVisibility() != View.GONE) {
                        if (sequence.toString().endsWith(
                                RichTxtView.spaceTriple)) {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099793));
                            introText.setRichTextFirstStrColor(getActivity().getThemeColor(2131099793));
                        } else {
                            introText.setRichTextColor(getActivity().getThemeColor(2131099793));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (titleText != null) {
                titleText.setTextColor(getActivity().getThemeColor(2131099789));
            }

            if (actionButton != null) {
                actionButton.setTextColor(getActivity().getThemeColor(2131099823));
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        activity.getThemeDimenPixelSize(2131166025));
                actionButton
                        .setBackgroundResource(2131231225);

            }

            if (updateInfoText != null
                    && updateInfoText.getVisibility() != View.GONE) {
                updateInfoText.setTextColor(getActivity().getThemeColor(2131099794));
            }

            if (introText != null
                    && introText.getVisibility() != View.GONE) {
                if (sequence.toString().endsWith(RichTxtView.spaceTriple)) {
                    introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                    introText.setRichTextFirstStrColor(getActivity().getThemeColor(2131099794));
                } else {
                    introText.setRichTextColor(getActivity().getThemeColor(2131099794));
                }
            }
        }

        // The header animation is re-applied 300 ms later so the icons and alpha match the new top
        // state. The delayed task reads scrollY when it runs, not when it is posted.
        getActivity().postDelayed2(new Runnable() {

            @Override
            public void run() {
                updateHeaderAnimation(scrollY);
            }
        }, 300L);

    }

    /**
     * Scrolls the outer layout by the full top view height, which collapses the header and docks
     * the tab bar. It then scrolls the introduction view to the tapped section.
     */
    @Override
    public void onItemClick(int position, View view, MotionEvent e) {
        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo(0, stickyNavLayout.getTopViewHeight());
        }

        getAppIntroductionView().scrollToPosition(position);
    }

    @Override
    public void onTabSelectedFromUser(int position, boolean selectedFromUser) {
        // Only user-initiated selections move the page; programmatic selections are ignored.
        if (selectedFromUser) {
            if (stickyNavLayout != null) {
                stickyNavLayout.scrollTo(0, stickyNavLayout.getTopViewHeight());
            }
            getAppIntroductionView().scrollToPosition(position);
        }

    }

    @Override
    public void onPageTouch2(int pageIndex, View list) {

        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo(0, stickyNavLayout.getTopViewHeight());
        }
        getAppIntroductionView().scrollToPosition(pageIndex);
    }

    /**
     * Without the comment button, every touch counts as on the banner. Otherwise a screen hit test
     * on that button decides.
     */
    public boolean isTouchOnBanner(MotionEvent event) {
        if (commentButton == null) {
            return true;
        } else {
            return MarketBaseActivity.isTouchInView(commentButton, event);
        }
    }

    public void dismissPopup() {
        if (popupShowing && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Show mode 1 makes the header action button visible; any other mode hides it. requestLayout
     * lets the header resize to the change.
     */
    protected void updateTopButtonVisibility() {
        int displayMode = getAppInfo().getShowMode();

        actionButton.getLayoutParams();

        if (actionButton != null) {
            if (displayMode == 1) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }

            actionButton.requestLayout();
        }

    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags. The new span
     * handles two custom schemes: the first opens a chat with the URL host when a specific
     * messaging package is installed and shows a toast otherwise; txtTel opens the dialer with the
     * host as the number. Other schemes do nothing on click.
     */
    protected void replaceUrlSpan(SpannableStringBuilder spannableStringBuilder, final URLSpan span, final View widget) {
        final int start = spannableStringBuilder.getSpanStart(span);
        final int end = spannableStringBuilder.getSpanEnd(span);
        final int flags = spannableStringBuilder.getSpanFlags(span);

        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Uri data = Uri.parse(span.getURL());

                if (data.getScheme().equals("txtQQ")) {
                    if (AppManager.getInstance((Context) getActivity()).isPackageInstalled("com.tencent.mobileqq")) {
                        ((AppDetailsActivity) activity).openQQChat(data.getHost());
                    } else {

                        getActivity().showToast((CharSequence) "QQ未安裝", Toast.LENGTH_SHORT);
                    }

                    dismissPopup();
                } else if (data.getScheme().equals("txtTel")) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + data.getHost()));
                    activity.startActivity(phoneIntent);
                    dismissPopup();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

                if (getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() != 0) {
                    ds.setColor(getAppInfo().getDetailThemeInfo().getAccentColor());
                } else {
                    ds.setColor(getActivity().getThemeColor(2131099791));
                }

            }
        };

        spannableStringBuilder.setSpan(
                clickSpan, start, end, flags);

        // The span is removed only after the replacement has been set, because its range was read
        // from the builder at the start.
        spannableStringBuilder.removeSpan(span);
    }

    /**
     * Converts HTML to spans and replaces each URLSpan through replaceUrlSpan, so links run the
     * custom handlers rather than opening a browser. LinkMovementMethod is needed for a TextView
     * to pass taps to ClickableSpans, and the transparent highlight removes the selection colour
     * on press.
     */
    protected void setHtmlText(final TextView purchaseInfoText, String rawText) {
        final CharSequence purchaseInfo = Html.fromHtml(rawText);

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                purchaseInfo);

        final URLSpan[] spans = spannableStringBuilder.getSpans(0,
                purchaseInfo.length(), URLSpan.class);

        for (final URLSpan span : spans) {

            replaceUrlSpan(spannableStringBuilder, span, purchaseInfoText);

        }

        purchaseInfoText.setText(spannableStringBuilder);
        purchaseInfoText.setLinksClickable(true);
        purchaseInfoText.setHighlightColor(Color.TRANSPARENT);
        purchaseInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        purchaseInfoText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Runs after a successful login result for request 5. Comment view clicks are disabled until
     * setDelFavBtnClickable turns them back on. The report flag is set before addFavoriteItem so
     * the item carries the report path.
     */
    private void addFavorite() {

        prepareFavorite();

        commentView.setClickable(false);

        bc.report(17891334L);

        String path = bc.getPath();
        bc.reportFlag(17891334L, true);

        AppManager.getInstance((Context) getActivity()).addFavoriteItem(getActivity(),
                FavoritesInfo.fromAppInfo(getAppInfo()), path);
    }

    public void setAddFavBtnClickable(boolean clickable) {
        if (addFavText != null) {
            addFavText.setClickable(clickable);
        }
    }

    public void setDelFavBtnClickable(boolean clickable) {
        if (commentView != null) {
            commentView.setClickable(clickable);
        }
    }

    /**
     * Follows the app for a logged-in user. It is reached from the header button or after login
     * for request 9, and passes the activity as the fourth argument to addFollowItem.
     */
    private void followApp() {
        bc.report(17891349L);
        String path = bc.getPath();
        bc.reportFlag(17891349L, true);
        AppManager.getInstance((Context) getActivity()).addFollowItem(getActivity(),
                FollowsInfo.fromAppInfo(getAppInfo()), path, getActivity());
    }

    /**
     * Switches the header button label to the followed text, so the next tap asks for unfollow
     * confirmation.
     */
    public void setFollowing() {
        actionButton.setText(2131558492);
        following = true;
    }

    public void setUnfollowState() {
        actionButton.setText(2131558491);
        following = false;
    }

    public int getTopState() {
        return this.topState;
    }

    /**
     * Launches the app at once. For file type 3, a worker also touches the bookshelf record for
     * the app id, and only when that returns non-zero does it reload the ebook list and report the
     * open. The launch does not wait for this work.
     */
    private void openApp() {

        if (getActivity() == null) {
            return;
        }

        final AppInfo info = getAppInfo();

        if (info.getFileType() == 3)
            TaskExecutor2.execute(new Runnable() {

                @Override
                public void run() {

                    if (getActivity() == null) {
                        return;
                    }

                    BookshelfDao dao = BookshelfDao.getInstance(getActivity());

                    if (dao.touch(info.getAid()) != 0) {
                        DownloadManager.getInstance((Context) getActivity()).initEbookDBList();

                        DownloadManager.getInstance((Context) getActivity()).notifyEbookOpen(info.getAid());

                    }
                }

            });
        getActivity().startPackage(info.getPackageName(), info.getAid());
    }

    /**
     * Despite its name, this method queues the app through DownloadManager.newDownload with both
     * flags false; it is the cancel button's action.
     */
    private void pauseDownload() {
        DownloadManager.getInstance((Context) getActivity()).newDownload(getAppInfo(), false, false);
    }

    /**
     * Resumes the download, passing the home URL as push info. The check listener is empty, so
     * nothing happens here once the check finishes.
     */
    private void startDownload() {
        ExtraInfo tmp = new ExtraInfo();
        tmp.setPushInfo(getAppInfo().getHomeUrl());
        DownloadManager.getInstance((Context) getActivity()).checkAndResumeDownload(getActivity(), getAppInfo().getAid(),
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long appId) {
                    }
                }, tmp);

    }

    /**
     * Pauses the download for this app id through DownloadManager.pauseDownload.
     */
    private void cancelDownload() {
        DownloadManager.getInstance((Context) getActivity()).pauseDownload(getAppInfo().getAid());
    }

    /**
     * Asks for confirmation before deleting the download. The confirm handler does nothing while
     * the app is installing.
     */
    private void showRemoveDialog() {

        if (getActivity() == null) {
            return;
        }

        getActivity().showAlertDialog(
                null,
                Integer.valueOf(2131558869),
                Integer.valueOf(2131559325),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DownloadManager.getInstance((Context) getActivity()).isInstalling(getAppInfo().getAid())) {
                            return;
                        }

                        DownloadManager.getInstance((Context) getActivity()).deleteDownload(getAppInfo().getAid());
                    }
                }, Integer.valueOf(2131558612), null);
    }

    public void refreshFav() {
    }

    /**
     * A null title falls back to a default string. The header animation is re-applied so the new
     * title text gets the current scroll alpha.
     */
    private void refreshTitle() {
        String title = appInfo.getTitle();

        if (title == null) {
            titleBar.setTitle(detailsActivity
                    .getThemeString(2131558800));
        } else {
            titleBar.setTitle(title);
        }

        updateHeaderAnimation(scrollY);

    }

    public int getCurrentScrollY() {
        return this.scrollY;
    }

    /**
     * Updates the open and update labels with tariff or task reward text, on tab 0 only. An active
     * discount skips it, because updateDownloadState has already labelled the buttons for the
     * discount.
     */
    public void refreshTabText() {

        if (getActivity().isDiscountActive()) {
            return;
        }

        switch (selectedTab) {

            case 0: {

                // Tariff states 2, 3 and 4 show a fixed label, unless gift slot 0 supplies its own
                // text and icon.
                switch (getAppInfo().getTariffStateValue()) {
                    case 2:
                    case 3:
                    case 4:
                        openText.setText(getActivity().getString(2131558925));
                        if (getAppInfo().getGifts() != null && getAppInfo().getGifts().size() > 0 && getAppInfo().getGifts().get(0) != null) {
                            openText.setText(getAppInfo().getGifts().get(0).getText());
                            ImageLoader4.getInstance(getActivity()).display(getAppInfo().getGifts().get(0).getImageUrl(), this);
                        }

                        return;
                    default:

                        // A positive task count for an app that TaskManager does not already count
                        // as installed picks a message by task type. For example, task type 2 with
                        // count 3 formats the second string with 3, and the same text goes on both
                        // buttons before gift slots 0 and 1 override them.
                        if (getAppInfo().getTaskCount() > 0 && !TaskManager.getInstance(getContext()).containsInstalledApp(getAppInfo())) {

                            String message;

                            switch (getAppInfo().getTaskType()) {
                                case 1:
                                    message = getActivity().getString(2131559099, Integer.valueOf(getAppInfo().getTaskCount()));
                                    break;
                                case 2:
                                    message = getActivity().getString(2131559095, Integer.valueOf(getAppInfo().getTaskCount()));
                                    break;
                                case 3:
                                    message = getActivity().getString(2131559093, Integer.valueOf(getAppInfo().getTaskCount()));
                                    break;
                                default:
                                    message = getActivity().getString(2131559102, Integer.valueOf(getAppInfo().getTaskCount()));
                                    break;
                            }

                            Logger.error(message);

                            openText.setText(message);
                            updateText.setText(message);

                            if (getAppInfo().getGifts() != null && getAppInfo().getGifts().size() > 0 && getAppInfo().getGifts().get(0) != null) {
                                openText.setText(getAppInfo().getGifts().get(0).getText());
                                ImageLoader4.getInstance(getActivity()).display(getAppInfo().getGifts().get(0).getImageUrl(), this);
                            }

                            if (getAppInfo().getGifts() != null && getAppInfo().getGifts().size() > 0 && getAppInfo().getGifts().get(1) != null) {
                                updateText.setText(getAppInfo().getGifts().get(1).getText());
                                ImageLoader4.getInstance(getActivity()).display(getAppInfo().getGifts().get(1).getImageUrl(), this);
                            }
                        }
                        return;

                }
            }

            default:
                break;

        }

    }

    /**
     * Fills the introduction line with the plain size for the installed version, or a status text
     * from AppManager otherwise. Text ending in RichTxtView.spaceTriple switches to bitmap mode,
     * which adds an image and colours the first segment separately. Theme type 2 uses a different
     * colour from every other case.
     */
    public void refreshIntro() {
        final MarketBaseActivity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (getAppInfo() == null) {
            return;
        }

        final CharSequence appSize;

        if (AppManager.getInstance((Context) getActivity()).isInstalledVersion(getAppInfo().getPackageName(), getAppInfo().getVersionName())) {
            appSize = FormatUtils.formatSize(getAppInfo().getAppSize());
        } else {
            appSize = AppManager.buildStatusText(activity, getAppInfo().getAppSize(),
                    getAppInfo().getAid(), getAppInfo().getPackageName(),
                    getAppInfo().getVersionName(), true);
        }

        // The text is computed on the calling thread and applied in a posted task. Finishing is
        // checked again inside the task because the activity may close in between.
        activity.post2(new Runnable() {

            @Override
            public void run() {

                if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() == 2) {
                    if (introText != null && activity
                            != null && !activity.isFinishing()) {
                        if (appSize.toString().endsWith(
                                RichTxtView.spaceTriple)) {
                            introText.setRichTextColor(activity.getThemeColor(2131099793));
                            introText.setRichTextFirstStrColor(activity.getThemeColor(2131099793));
                            introText.setMode(RichTxtView.modeBitmap);
                            introText.setRichTextWithBitmap(appSize.toString().trim(), 2131230891);
                            introText.setVisibility(View.VISIBLE);
                            introText.requestLayout();
                        } else {

                            introText.setRichTextColor(activity.getThemeColor(2131099793));

                            introText.setMode(RichTxtView.modeText);
                            introText.setRichText(appSize.toString().trim());
                            introText.setVisibility(View.VISIBLE);
                            introText.requestLayout();
                        }

                    }
                } else {
                    if (introText != null && activity != null && !activity.isFinishing()) {
                        if (appSize.toString().endsWith(
                                RichTxtView.spaceTriple)) {
                            introText.setRichTextColor(activity.getThemeColor(2131099794));
                            introText.setRichTextFirstStrColor(activity.getThemeColor(2131099794));
                            introText.setMode(RichTxtView.modeBitmap);
                            introText.setRichTextWithBitmap(appSize.toString().trim(), 2131230891);
                            introText.setVisibility(View.VISIBLE);
                            introText.requestLayout();
                        } else {
                            introText.setRichTextColor(activity.getThemeColor(2131099794));
                            introText.setMode(RichTxtView.modeText);
                            introText.setRichText(appSize.toString().trim());
                            introText.setVisibility(View.VISIBLE);
                            introText.requestLayout();
                        }

                    }

                }

            }
        });
    }

    /**
     * Shows the title with the app's star rating. A blank title falls back to the package name
     * with a full 5.0 rating. The update time is hidden when blank or when it is the literal
     * string "null", and otherwise gets a fixed suffix. The introduction is then refreshed.
     */
    private void bindAppInfo() {
        getAppInfo().getDetailThemeInfo();
        if (!StringUtils.isBlank(getAppInfo().getTitle())) {
            titleText.setText(getAppInfo().getTitle());

            ratingBar.setRating(getAppInfo().getAppStars());

        } else {
            titleText.setText(getAppInfo().getPackageName());
            ratingBar.setRating(5.0f);
        }

        if (StringUtils.isBlank(getAppInfo().getUpdateTime()) || "null".equals(getAppInfo().getUpdateTime())) {
            updateInfoText.setVisibility(View.GONE);
        } else {
            updateInfoText.setVisibility(View.VISIBLE);
            updateInfoText.setText(getAppInfo().getUpdateTime() + getActivity().getThemeString(2131558935));
        }

        refreshIntro();
    }

    /**
     * Releases the action bar's drawables and removes the page from the activity's listeners
     * before the base class tears down, but only while the activity reference is set.
     */
    @Override
    public void destroy() {
        if (activity != null) {
            activity.recycleViewDrawable(actionBar);
            // removeListener matches the addListener call in the constructor.
            getActivity().removeListener(this);
        }

        super.destroy();
    }

    /**
     * Chooses the action item's tag icon and bubble colours from three things: theme (hasTheme),
     * whether the tag is visible, and header mode with scroll alpha. Below alpha 0.5 in header
     * mode, light variants are used over the image; otherwise the normal themed or unthemed
     * resources.
     */
    public void bindTagIcon(ActionBar actionBar, TabBadgeView badgeView) {

        if (actionBar == null || badgeView == null || activity == null) {
            return;
        }

        int rewardIconRes;
        int defaultIconRes;
        if (hasTheme) {
            rewardIconRes = 2131231271;
            defaultIconRes = 2131231386;
        } else {
            rewardIconRes = 2131231270;
            defaultIconRes = 2131231385;
        }

        // With the tag visible, header mode below half alpha uses a light icon, and every other
        // case uses the reward icon that matches hasTheme.
        if (actionBar.isTagVisible()) {

            if (getActivity().isVisibleState(topState)) {

                if (getTitleViewAlpha() < 0.5) {
                    badgeView.setTagIcon(getActivity().getThemeDrawable(2131231274));
                } else {
                    badgeView.setTagIcon(getActivity().getThemeDrawable(rewardIconRes));
                }
            } else {
                badgeView.setTagIcon(getActivity().getThemeDrawable(rewardIconRes));
            }
        } else {

            if (getActivity().isVisibleState(topState)) {
                if (getTitleViewAlpha() < 0.5) {
                    // Below half alpha over the header, the badge text and bubble become white
                    // with an outlined bubble, so they stay readable on the image.
                    badgeView.setTagIcon(activity.getThemeDrawable(2131231204));

                    badgeView.setTagTextColor(Color.WHITE);

                    TextView bubbleText = badgeView.getBubbleView();
                    if (bubbleText != null) {
                        Drawable bg = bubbleText.getBackground();
                        if (bg != null && bg instanceof BubbleBackground) {
                            BubbleBackground bubbleBackground = (BubbleBackground) bg;
                            bubbleBackground.setFilled(false);
                            bubbleBackground.setColor(Color.WHITE);
                        }
                    }

                } else {
                    // When scrolled or themed, the bubble is filled with the text colour. A themed
                    // page uses a different theme colour from an unthemed one.
                    int textColor = getActivity().getThemeColor(2131099679);

                    if (hasTheme) {
                        textColor = getActivity().getThemeColor(2131099843);
                    }

                    badgeView.setTagTextColor(textColor);
                    TextView bubbleText = badgeView.getBubbleView();
                    if (bubbleText != null) {
                        Drawable bg = bubbleText.getBackground();
                        if (bg != null && bg instanceof BubbleBackground) {
                            BubbleBackground bubbleBackground = (BubbleBackground) bg;

                            bubbleBackground.setFilled(true);
                            bubbleBackground.setColor(textColor);
                        }
                    }

                }

            }

            // 角标为数字时隐藏图标，否则显示默认图标
            try {
                // A numeric tag such as "3" parses, and the icon is hidden so only the number
                // shows; header mode below half alpha is the exception and keeps its icon. A
                // non-numeric or empty tag throws, and the catch shows the default icon, in its
                // light variant below half alpha in header mode.
                Integer.parseInt(badgeView.getTagTextView().getText().toString());

                if (!getActivity().isVisibleState(topState) || !(getTitleViewAlpha() < 0.5)) {
                    badgeView.setTagIconVisible(false);
                }
            } catch (Exception e) {

                if (getActivity().isVisibleState(topState)) {

                    if (getTitleViewAlpha() < 0.5) {
                        badgeView.setTagIcon(getActivity().getThemeDrawable(2131231388));
                    } else {
                        badgeView.setTagIcon(getActivity().getThemeDrawable(defaultIconRes));
                    }
                } else {
                    badgeView.setTagIcon(getActivity().getThemeDrawable(defaultIconRes));
                }

            }

        }
    }

    /**
     * Fades the title and tab bar in with scroll and swaps the arrow and action icons between
     * light and dark sets. In header mode the action items fade out over the first half of the
     * scroll and back in over the second half with swapped icons. In the other mode the icons stay
     * dark and only the title and tab bar fade.
     */
    private void updateHeaderAnimation(int scrollY) {

        int rewardIconRes;

        if (hasTheme) {
            rewardIconRes = 2131231505;
        } else {
            rewardIconRes = 2131231504;
        }

        if (getActivity().isVisibleState(topState)) {

            // At the top, the title and tab bar are invisible and the light arrow and icons are
            // fully shown. At or past the full top view height, everything is opaque and dark.
            if (scrollY <= 0) {

                TitleUtils
                        .setAlpha(titleBar.getTitle(), 0.0F);
                TitleUtils.setAlpha(getTabBar(), 0.0F);

                titleBar.getIvArrow().setImageResource(2131231303);
                bindTagIcon(titleBar, titleBar.getActionItem(-4));

                titleBar.getActionItem(-1).setTagIcon(Integer.valueOf(2131231509));
                TitleUtils.setAlpha(titleBar.getIvArrow(),
                        1.0F);

                TitleUtils
                        .setAlpha(titleBar.getActionItem(-1), 1.0F);

                TitleUtils
                        .setAlpha(titleBar.getActionItem(-4), 1.0F);

            } else if (scrollY >= stickyNavLayout.getTopViewHeight()) {
                TitleUtils
                        .setAlpha(titleBar.getTitle(), 1.0F);
                TitleUtils.setAlpha(getTabBar(), 1.0F);

                titleBar.getIvArrow().setImageResource(2131231301);

                titleBar.getActionItem(-1).setTagIcon(Integer.valueOf(rewardIconRes));
                bindTagIcon(titleBar, titleBar.getActionItem(-4));
                TitleUtils.setAlpha(titleBar.getIvArrow(),
                        1.0F);

                TitleUtils
                        .setAlpha(titleBar.getActionItem(-1), 1.0F);

                TitleUtils
                        .setAlpha(titleBar.getActionItem(-4), 1.0F);

            } else {
                // For example, a 600 px top view height scrolled by 180 gives alpha 0.3. The title
                // and tab bar take 0.3, and the light icons take 1 - 0.6 = 0.4. At 450 px, alpha
                // is 0.75, the dark icons are used and the items take 0.75 * 2 - 1 = 0.5.
                float alpha = scrollY / (float) stickyNavLayout
                        .getTopViewHeight();
                TitleUtils.setAlpha(titleBar.getTitle(), alpha);
                TitleUtils.setAlpha(getTabBar(), alpha);

                if (alpha < 0.5f) {
                    titleBar.getIvArrow().setImageResource(2131231303);

                    titleBar.getActionItem(-1).setTagIcon(Integer.valueOf(2131231509));
                    bindTagIcon(titleBar, titleBar.getActionItem(-4));
                    TitleUtils.setAlpha(titleBar.getIvArrow(),
                            1 - alpha * 2);
                    TitleUtils.setAlpha(
                            titleBar.getActionItem(-1), 1 - alpha * 2);
                    TitleUtils
                            .setAlpha(
                                    titleBar.getActionItem(-4), 1 - alpha * 2);

                } else {
                    titleBar.getIvArrow().setImageResource(2131231301);

                    titleBar.getActionItem(-1).setTagIcon(Integer.valueOf(rewardIconRes));
                    bindTagIcon(titleBar, titleBar.getActionItem(-4));

                    TitleUtils.setAlpha(titleBar.getIvArrow(), alpha * 2 - 1);

                    TitleUtils.setAlpha(titleBar.getActionItem(-1), alpha * 2 - 1);

                    TitleUtils
                            .setAlpha(titleBar.getActionItem(-4), alpha * 2
                                    - 1);
                }

            }
        } else {
            titleBar.getIvArrow().setImageResource(2131231301);

            titleBar.getActionItem(-1).setTagIcon(Integer.valueOf(rewardIconRes));
            bindTagIcon(titleBar, titleBar.getActionItem(-4));

            if (scrollY <= 0) {

                TitleUtils.setAlpha(getTabBar(), 0.0F);
                TitleUtils.setAlpha(titleBar.getTitle(), 0.0F);
            } else if (scrollY >= stickyNavLayout.getTopViewHeight()) {
                TitleUtils.setAlpha(
                        titleBar.getTitle(), 1.0F);
                TitleUtils.setAlpha(getTabBar(),
                        1.0F);
            } else {
                float alpha = scrollY / (float) stickyNavLayout.getTopViewHeight();
                TitleUtils.setAlpha(titleBar.getTitle(), alpha);
                TitleUtils.setAlpha(getTabBar(), alpha);
            }
        }

    }

    /**
     * Raises the title bar background alpha from 0 to 255 over the top view height, and shows or
     * hides the home button at scrollThreshold. Nothing changes while either background is
     * missing. In the solid-title-bar mode both backgrounds are fully opaque.
     */
    private void updateTransparency(int scrollY) {

        if (actionBar == null || actionBar.getBackground() == null || titleBar == null || titleBar.getBackground() == null) {
            return;
        }

        if (getActivity().isVisibleState(topState)) {

            if (scrollY <= 0) {
                actionBar.getBackground().setAlpha(0);
                titleBar.getBackground().setAlpha(0);

            } else if (scrollY >= stickyNavLayout.getTopViewHeight()) {
                actionBar.getBackground().setAlpha(255);
                titleBar.getBackground().setAlpha(255);

            } else {
                // Integer arithmetic gives a whole alpha. For example, scrollY 200 over a 600 px
                // top view gives 200 * 255 / 600 = 85.
                int alpha = scrollY * 255
                        / stickyNavLayout.getTopViewHeight();
                actionBar.getBackground().setAlpha(alpha);
                titleBar.getBackground().setAlpha(alpha);
            }

            // The home button appears past the threshold on unthemed pages only, and it is hidden
            // again whenever the scroll drops back below the threshold.
            if (scrollY >= scrollThreshold) {
                if (getActivity().homeButton != null && getActivity().homeButton.getVisibility() == View.GONE && !hasTheme) {
                    getActivity().homeButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (getActivity().homeButton != null && getActivity().homeButton.getVisibility() == View.VISIBLE) {
                    getActivity().homeButton.setVisibility(View.GONE);
                }
            }
        } else {
            actionBar.getBackground().setAlpha(255);
            titleBar.getBackground().setAlpha(255);
        }

    }

    @Override
    public void onPageSelected(int pageIndex) {
        super.onPageSelected(pageIndex);

    }

    @Override
    public void onAttach() {

    }

    /**
     * Acts only when the pager reports the page as not docked and the index differs from the
     * stored tab. It then stores the index, shows the bottom bar for tabs 0 and 1, replays the
     * stored download state with initProgress true, and refreshes the button texts.
     */
    @Override
    public void onPageDocked(int pageIndex, boolean docked) {
        super.onPageDocked(pageIndex, docked);

        if (!docked) {

            if (selectedTab == pageIndex) {
                return;
            }

            selectedTab = pageIndex;

            switch (pageIndex) {
                case 0:
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            updateDownloadState(downloadState, true);

            refreshTabText();
        }

    }

    @Override
    public void addHeaderView2(View view) {
        if (getViewPager() != null) {
            getViewPager().addHeaderView2(view);
        }
    }

    @Override
    public void addFooterView(View view) {
        if (getViewPager() != null) {
            getViewPager().addFooterView(view);
        }
    }

    /**
     * The passed info only supplies the theme that is sent to the activity. The page's own appInfo
     * is not replaced; setAppInfo does that.
     */
    public void updateAppInfo(AppInfo appInfo) {
        getTabAdapter().notifyDataSetChanged();
        detailsActivity.setDetailTheme(appInfo.getDetailThemeInfo());
    }

    /**
     * Data type 6 sends a fixed report path to the tab's command handler; any other type sends the
     * current path from bc.
     */
    @Override
    public boolean onPageTouch(int index, View view) {
        String path = bc.getPath();

        String value = getActivity().getDataType() == 6 ? "13631488,33685504,33685505" : path;

        return baseDetails[index].handleCommand(value);
    }

    /**
     * Calls the tab's onResume, which serves as its load hook, as the onResume2 note explains.
     */
    public void notifyPageActive(int pageIndex) {

        baseDetails[pageIndex].onResume();
    }

    /**
     * checkPermission runs first, so installable is current before anything is bound. For page 0
     * the title and app info are bound, and, unless the activity asks for a favorites refresh, the
     * package name key, icon URL, corner URL (when non-empty) and gift slots 0 to 3 are requested
     * from ImageLoader4.
     */
    @Override
    public View createPageView(int pageIndex) {
        checkPermission();

        notifyPageActive(pageIndex);

        if (pageIndex == 0) {

            refreshTitle();

            bindAppInfo();

            if (!detailsActivity.needsFavRefresh) {

                ImageLoader4.getInstance(getActivity()).display(getAppInfo().getPackageName(), this);
                ImageLoader4.getInstance(getActivity()).display(getAppInfo().getIconUrl(), this);
                if (!TextUtils.isEmpty(getAppInfo().getCornerIconUrl()))
                    ImageLoader4.getInstance(getActivity()).display(getAppInfo().getCornerIconUrl(), this);
                if (getAppInfo().getGifts() != null && getAppInfo().getGifts().size() > 0) {
                    for (int i = 0; i < 4; i++) {
                        if (getAppInfo().getGifts().get(i) != null)
                            ImageLoader4.getInstance(getActivity()).display(getAppInfo().getGifts().get(i).getImageUrl(), this);
                    }
                }

            }
        }
        return baseDetails[pageIndex].getView();

    }

    @Override
    public void onPageShown(int pageIndex) {
        // Showing page 0 re-reads the download state, so the bottom bar matches any change made
        // while the page was hidden.
        if (pageIndex == 0) {
            refreshState(true);
        }
        baseDetails[pageIndex].onShown();
    }

    /**
     * Forwards every result to each tab, then finishes the comment flow that openComment started.
     * On request 27 with RESULT_OK, the phone-binding check runs before the comment screen opens.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < baseDetails.length; i++) {
            if (baseDetails[i] != null) {
                baseDetails[i].onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == 27 && resultCode == MarketBaseActivity.RESULT_OK) {
            MarketUtils.checkBindTel(getActivity(), new Runnable() {

                @Override
                public void run() {
                    bc.report(17891356L);
                    Intent intent = new Intent(getActivity(), AppCommentActivity.class);
                    intent.putExtra("EXTRA_DATA", getAppInfo());
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * The icon and corner URLs load only when isPicLoadAllowed() is true. Gift images from slots 0 to 3
     * always load. Any other key is refused.
     */
    @Override
    public boolean needsLoad(Object url) {
        if (url.equals(getAppInfo().getIconUrl())) {
            return isPicLoadAllowed();
        }
        if (url.equals(getAppInfo().getCornerIconUrl())) {
            return isPicLoadAllowed();
        }
        if (getAppInfo().getGifts() != null && getAppInfo().getGifts().size() > 0) {
            for (int i = 0; i < 4; i++) {
                if (getAppInfo().getGifts().get(i) != null && url.equals(getAppInfo().getGifts().get(i).getImageUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys are strings, and the cache key is the hash code of the string. A cached icon is
     * returned when present. Otherwise the drawable is loaded from the URL. For the icon and
     * corner URLs, that fallback also sets pendingDrawable, so the icon view is told the image had
     * to be fetched.
     */
    @Override
    public Drawable getLoadingDrawable(Object data) {

        String url = (String) data;

        if (!TextUtils.isEmpty(url) && (data.equals(getAppInfo().getIconUrl()) || data.equals(getAppInfo().getCornerIconUrl()))) {

            String key = String.valueOf(data.hashCode());

            Drawable targetView = ImageLoader4.loadIcon(getActivity(), key, false);

            if (targetView != null) {
                return targetView;
            } else if (data.equals(getAppInfo().getPackageName())) {
                return null;
            } else {
                targetView = ImageLoader4.loadUrlDrawable(getActivity(), key, url, false);

                pendingDrawable = true;
                return targetView;
            }
        } else {
            String key = String.valueOf(data.hashCode());

            Drawable targetView = ImageLoader4.loadIcon(getActivity(), key, false);

            if (targetView != null) {
                return targetView;
            } else {
                targetView = ImageLoader4.loadUrlDrawable(getActivity(), key, url, false);
                return targetView;
            }
        }

    }

    @Override
    public Drawable getErrorDrawable(Object data) {

        // When isPicLoadAllowed() is false, no fallback image is given and the icon is left untouched,
        // since setIconDrawable returns early on null.
        if (!isPicLoadAllowed()) {
            setIconDrawable(null, false);
            return null;
        }

        // The corner fallback is kept in decorDrawable so showDrawable can place it once the main
        // icon is set.
        if (data.equals(getAppInfo().getCornerIconUrl())) {

            decorDrawable = DrawableCache.getDrawable(data);

            return decorDrawable;

        } else if (data.equals(getAppInfo().getIconUrl()) || data.equals(getAppInfo().getPackageName())) {
            return DrawableCache.getDrawable(data);
        } else {
            return null;
        }

    }

    /**
     * A corner drawable is stored, and applied at once only if the main icon is already showing.
     * An icon or package drawable is cached, set as the app icon, and then releases any corner
     * drawable that was waiting. Other keys are ignored here.
     */
    @Override
    public void showDrawable(Object data, Drawable drawable) {

        if (data.equals(getAppInfo().getCornerIconUrl())) {
            decorDrawable = drawable;
            if (drawableSet) {
                decorIcon.setDecorDrawable(decorDrawable);
            }
        } else if (data.equals(getAppInfo().getIconUrl()) || data.equals(getAppInfo().getPackageName())) {
            DrawableCache.putDrawable(data, drawable);

            DrawableCache.recycleDrawable(drawable);

            setIconDrawable(drawable, pendingDrawable);

            drawableSet = true;

            if (decorDrawable != null) {
                decorIcon
                        .setDecorDrawable(decorDrawable);
            }
        }
    }

    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    /**
     * Rebuilds the bottom bar for a download state. resetButtons hides and re-enables the buttons
     * first, one branch per state then reveals the right controls and labels, and gift slots 0 to
     * 3 finally override the open, update, install and cancel labels. A null state or state 0
     * falls to the installed or not-installed branches.
     */
    private void updateDownloadState(Integer downloadState, boolean initProgress) {

        if (getAppInfo() == null || getActivity() == null) {
            return;
        }

        final String packageName = getAppInfo().getPackageName();

        if (packageName == null || !packageName.equals(getAppInfo().getPackageName())) {
            return;
        }
        SparseArray<AppTag> welfare = getAppInfo().getGifts();

        Logger.debug("====detail downloadState = " + downloadState + "=====");
        resetButtons();

        final AppManager appManager = AppManager.getInstance((Context) getActivity());
        DownloadManager downloadManager = DownloadManager
                .getInstance((Context) getActivity());
        final boolean installed = appManager.isPackageInstalled(packageName);

        // State 6 for a package that is not installed is treated as state 5, and the remapped
        // value is the one stored for onPageDocked.
        if (downloadState != null
                && downloadState == 6 && !installed) {
            downloadState = 5;
        }

        this.downloadState = downloadState;

        if (downloadState != null && downloadState != 0) {
            // State 2 shows the progress area with pauseButton visible. updateProgress is called
            // with checkInitial true, so it shows the bar's centre text instead of applying the
            // progress value.
            if (downloadState == 2) {
                downloadLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showStartButton();
                updateProgress(initProgress, true);
            } else if (downloadState == 1) {
                downloadLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showStartButton();
                updateProgress(initProgress, false);
            } else if (downloadState == 3) {
                downloadLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showPauseButton();
                updateProgress(initProgress, false);
            } else if (downloadState == 9) {
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                installButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                disabledButton.setVisibility(View.GONE);
            } else if (downloadState == 8) {
                resetProgress();
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                installButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                disabledButton.setVisibility(View.GONE);
            } else if (downloadState == 5) {
                resetProgress();
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);

                if (installed) {
                    cancelButton.setVisibility(View.VISIBLE);
                    if (getActivity().isDiscountActive()) {
                        cancelText.setText(getActivity().getString(2131559092));
                    } else {
                        cancelText.setText(getActivity().getString(2131559091));
                    }

                    if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelText.setText(getActivity().getString(2131559091));
                    } else if (!installable && selectedTab == 0) {
                        installButton.setEnabled(false);
                    } else {
                        installButton.setEnabled(true);
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    if (getActivity().isDiscountActive()) {
                        cancelText.setText(getActivity().getString(2131559092));
                    } else {
                        cancelText.setText(getActivity().getString(2131559091));
                    }
                }

                if (downloadManager.isInstalling(getAppInfo().getAid())) {
                    cancelButton.setVisibility(View.GONE);
                    installButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                } else {
                    stopButton.setVisibility(View.GONE);
                }
            } else if (downloadState == 6) {
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);

                if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                    updateButton.setVisibility(View.VISIBLE);
                    updateText.setText(2131559718);

                    if (!appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                        disabledButton.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.GONE);
                    }
                } else {
                    installButton.setVisibility(View.VISIBLE);
                    if (getActivity().isSpecialOffer() && getActivity().isFreeApp()) {
                        installText.setText(getActivity().getString(2131559049));
                    } else if (getActivity().isDiscountActive()) {
                        installText.setText(getActivity().getString(2131559052));
                    } else {
                        installText.setText(getActivity().getString(2131559330));
                    }

                    if (!installable && selectedTab == 0) {
                        installButton.setEnabled(false);
                    } else {
                        installButton.setEnabled(true);
                    }

                    if (appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                        updateButton.setVisibility(View.VISIBLE);
                        updateText.setText(2131559718);
                        installButton.setVisibility(View.GONE);
                    }
                }
            } else if (downloadState == 4 || downloadState == 10) {
                resetProgress();
                if (installed) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);

                    if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                        updateButton.setVisibility(View.VISIBLE);
                        updateText.setText(2131559718);

                        if (!appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                            updateButton.setVisibility(View.GONE);
                            disabledButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        installButton.setVisibility(View.VISIBLE);
                        if (getActivity().isSpecialOffer() && getActivity().isFreeApp()) {
                            installText.setText(getActivity().getString(2131559049));
                        }
                        if (getActivity().isDiscountActive()) {
                            installText.setText(getActivity().getString(2131559052));
                        } else {
                            installText.setText(getActivity().getString(2131559330));
                        }

                        if (!installable && selectedTab == 0) {
                            installButton.setEnabled(false);
                        } else {
                            installButton.setEnabled(true);
                        }

                        if (appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                            updateButton.setVisibility(View.VISIBLE);

                            if (getActivity().isDiscountActive()) {
                                updateText.setText(2131559052);
                            } else {
                                updateText.setText(2131559718);
                            }

                            installButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);
                }
            }
        } else if (installed) {
            downloadLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);

            if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                updateButton.setVisibility(View.VISIBLE);
                updateText.setText(2131559718);

                if (!appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                    updateButton.setVisibility(View.GONE);
                    disabledButton.setVisibility(View.VISIBLE);
                }
            } else {
                installButton.setVisibility(View.VISIBLE);
                if (getActivity().isSpecialOffer() && getActivity().isFreeApp()) {
                    installText.setText(2131559049);
                } else if (getActivity().isDiscountActive()) {
                    installText.setText(2131559052);
                } else {
                    installText.setText(getActivity().getString(2131559330));
                }

                if (!installable && selectedTab == 0) {
                    installButton.setEnabled(false);
                } else {
                    installButton.setEnabled(true);
                }

                if (appManager.isUpdatable(packageName, getAppInfo().getVersionName())) {
                    updateButton.setVisibility(View.VISIBLE);
                    if (getActivity().isDiscountActive()) {
                        updateText.setText(2131559052);
                    } else {
                        updateText.setText(2131559718);
                    }
                    installButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.GONE);
                }
            }
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);

            if (getActivity().isFreeApp() && getActivity().isSpecialOffer()) {
                openText.setText(2131559049);
            } else if (getActivity().isDiscountActive()) {
                openText.setText(2131558922);
            } else if (getAppInfo().getTariffStateValue() != 2
                    && getAppInfo().getTariffStateValue() != 3) {

                if (getAppInfo().getTaskCount() > 0 && !TaskManager.getInstance(getContext()).containsInstalledApp(getAppInfo())) {

                    switch (getAppInfo().getTaskType()) {
                        case 1:
                            openText.setText(getActivity().getString(2131559099, Integer.valueOf(getAppInfo().getTaskCount())));
                            break;
                        case 2:
                            openText.setText(getActivity().getString(2131559095, Integer.valueOf(getAppInfo().getTaskCount())));
                            break;
                        case 3:
                            openText.setText(getActivity().getString(2131559093, Integer.valueOf(getAppInfo().getTaskCount())));
                            break;
                        default:
                            openText.setText(getActivity().getString(2131559102, Integer.valueOf(getAppInfo().getTaskCount())));
                            break;
                    }
                } else {
                    openText.setText(getActivity().getString(2131558923));
                }
            } else {
                openText.setText(getActivity().getString(2131558925));
            }
        }

        // 领取奖励
        if (welfare != null && welfare.size() > 0 && welfare.get(0) != null) {
            openText
                    .setText(welfare.get(0).getText());
            ImageLoader4.getInstance(getActivity()).display(welfare.get(0).getImageUrl(), this);
        }

        if (welfare != null && welfare.size() > 0 && welfare.get(1) != null) {
            updateText
                    .setText(welfare.get(1).getText());
            ImageLoader4.getInstance(getActivity()).display(welfare.get(1).getImageUrl(), this);
        }

        if (welfare != null && welfare.size() > 0 && welfare.get(2) != null) {
            installText
                    .setText(welfare.get(2).getText());
            ImageLoader4.getInstance(getActivity()).display(welfare.get(2).getImageUrl(), this);
        }

        if (welfare != null && welfare.size() > 0 && welfare.get(3) != null) {
            cancelText
                    .setText(welfare.get(3).getText());
            ImageLoader4.getInstance(getActivity()).display(welfare.get(3).getImageUrl(), this);
        }
    }

    /**
     * Zeroes both progress layers and restores the default drawables: tinted with the theme
     * colours on themed pages, fixed resources otherwise.
     */
    public void resetProgress() {
        if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() != 0) {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setInitialProgress(0);

            downloadProgressBar.setProgressBackgroundResource(getTintedDrawable(2131231014, getAppInfo().getDetailThemeInfo().getTabBarColor()));
            downloadProgressBar.setProgressDrawable(getTintedDrawable(2131231014, getAppInfo().getDetailThemeInfo().getAccentColor()), false);
        } else {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setInitialProgress(0);
            downloadProgressBar.setProgressBackgroundResource(2131230899);
            downloadProgressBar.setProgressResource(2131231566);
        }
    }

    /**
     * Despite its name, this method shows playButton and hides pauseButton; state 3 uses it.
     */
    private void showPauseButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this method shows pauseButton and hides playButton; states 1 and 2 use it.
     */
    private void showStartButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every bottom-bar action and re-enables it, so each state branch starts from a blank
     * bar. The stop button is left alone and is set by the branches that care about it.
     */
    private void resetButtons() {
        openButton.setEnabled(true);
        openButton.setVisibility(View.GONE);
        cancelButton.setEnabled(true);
        cancelButton.setVisibility(View.GONE);

        installButton.setEnabled(true);
        installButton.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        updateButton.setVisibility(View.GONE);
        disabledButton.setEnabled(true);
        disabledButton.setVisibility(View.GONE);

        statusText.setVisibility(View.GONE);
        statusText.setEnabled(true);

        followButton.setVisibility(View.GONE);
        followButton.setEnabled(true);
    }

    /**
     * With checkInitial, a zero progress resets the bar and the centre text replaces the numbers.
     * Otherwise the delta layer is refreshed and the progress applied. The second argument is
     * !initProgress, so the first draw after refreshState(true) does not animate.
     */
    private void updateProgress(boolean initProgress, boolean checkInitial) {
        if (downloadProgressBar == null
                || activity == null
                || activity.isFinishing()) {
            return;
        }

        float progress = DownloadManager.getInstance((Context) getActivity())
                .getDownloadProgress(getAppInfo().getAid());

        if (checkInitial) {
            if (progress == 0) {
                resetProgress();
            }
            downloadProgressBar.setCenterText(activity.getResources().getText(2131559775).toString());
        } else {

            updateInitialProgress2();

            downloadProgressBar.applyProgress(progress, !initProgress);
        }
    }

    /**
     * When DownloadManager reports a positive initial progress for a delta download, a second
     * layer is shown at that point, drawn with the accent-tinted drawable on themed pages or fixed
     * resources otherwise. Zero or less turns the layer off.
     */
    private void updateInitialProgress2() {
        float initialProgen = DownloadManager.getInstance(
                (Context) getActivity()).getDeltaDownloadInitialProgress(getAppInfo().getAid());
        if (initialProgen > 0) {
            downloadProgressBar.setInitialProgressEnabled(
                    true);
            downloadProgressBar.setInitialProgress(initialProgen);
            if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() != 0) {
                Drawable drawable = getTintedDrawable(2131231566, getAppInfo().getDetailThemeInfo().getAccentColor());
                downloadProgressBar.setProgressDrawable(drawable, false);
                downloadProgressBar.setInitialProgressResource(getTintedDrawable(2131231566, getAppInfo().getDetailThemeInfo().getAccentColor()));
            } else {
                downloadProgressBar
                        .setProgressResource(2131231566);
                downloadProgressBar
                        .setInitialProgressResource(2131230898);
            }
        } else {
            downloadProgressBar.setInitialProgressEnabled(false);
        }
    }

    /**
     * 刷新状态
     */
    public void refreshState(final boolean initProgress) {
        if (android.os.Process.myTid() == getActivity().getThreadId()) {
            doRefresh(initProgress);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    if (getAppInfo() == null || getActivity() == null) {
                        return;
                    }

                    doRefresh(initProgress);
                }
            });
        }
    }

    /**
     * Stores the new top state and asks for the icon again so the loader callbacks re-apply it,
     * unless the activity is waiting on a favorites refresh.
     */
    public void setTopState(int topState) {
        this.topState = topState;

        if (!detailsActivity.needsFavRefresh) {
            ImageLoader4.getInstance(getActivity()).display(getAppInfo().getIconUrl(), this);
        }
    }

    @Override
    protected int getOfflinePaddingBottom(int pageIndex) {
        // Reserves 54 dp at the bottom of the offline view, which keeps it clear of the bottom
        // bar.
        return getActivity().dpToPx(54.0F);
    }

    /**
     * Reads the live download state for the app id, rebuilds the bottom bar from it and refreshes
     * the reward texts.
     */
    private void doRefresh(boolean initProgress) {

        final long appId = getAppInfo().getAid();

        final Integer downloadState = DownloadManager.getInstance(
                (Context) getActivity()).getDownloadState(appId);
        Logger.debug(">>>> refreshState initProgress:" + initProgress + " downloadState:" + downloadState + " appId:"
                + appId);

        updateDownloadState(downloadState, initProgress);

        refreshTabText();
    }

    /**
     * A tab's onPause() marks it resumed and its onStop() clears that, so resume calls onPause()
     * and pause calls onStop(); notifyPageActive is what calls onResume (the load hook) on a tab.
     */
    @Override
    public void onResume2() {
        super.onResume2();

        for (int i = 0; i < baseDetails.length; i++) {
            BaseAppDetailTab detail = baseDetails[i];
            if (detail != null) {
                detail.onPause();
            }
        }

        // The activity is told about the resume after every tab has been notified, and then
        // rebuilds its menu.
        detailsActivity.notifyDetailResumed();
        detailsActivity.refreshMenu();
    }

    @Override
    public void onPause2() {
        super.onPause2();

        for (int i = 0; i < baseDetails.length; i++) {
            BaseAppDetailTab detail = baseDetails[i];
            if (detail != null) {
                detail.onStop();
            }
        }
    }

    /**
     * Destroys each tab, unregisters the download observer added in relayoutTabBar and releases
     * the banner's listeners. It does not remove the activity listener; destroy does that.
     */
    public void onReleaseView() {
        for (int i = 0; i < baseDetails.length; i++) {
            BaseAppDetailTab detail = baseDetails[i];
            if (detail != null) {
                detail.destroy();
            }
        }

        DownloadManager.getInstance(activity).unregisterDownloadCountObserver(this);

        if (bannerLayout != null) {
            bannerLayout.unregisterListeners();
        }
    }

    /**
     * Only installed packages update installable, to whether they are pre-installed. For an
     * uninstalled package the previous value stays.
     */
    protected void checkPermission() {
        if (AppManager.getInstance((Context) getActivity()).isPackageInstalled(getAppInfo().getPackageName())) {
            installable = AppManager.getInstance((Context) getActivity()).isPreinstalled(
                    getAppInfo().getPackageName());
        }
    }

    @Override
    public boolean canPreloadPage(int pageIndex) {

        return baseDetails[pageIndex].isValid();
    }

    /**
     * While the activity is about to exit, children are not measured and the page just takes the
     * sizes given by the specs. This saves a full layout pass during the exit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!detailsActivity.exitPending) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    public BackGestureDetector getReturnGesture() {
        return returnGesture;
    }

    /**
     * The event goes to children first and their result is returned unchanged. The back gesture
     * detector only watches. On tab 0 it gets the screenshot strip as a gesture view and the video
     * container as an excluded view, and touches on the GIF banner are not fed to it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = super.dispatchTouchEvent(ev);

        View video = getActivity().getVideoContainer();

        if (selectedTab == 0) {
            AppDetailIntroductionView details = getAppIntroductionView();

            if (details != null) {
                View imageList = details.getScreenshotScroll();
                View[] array = new View[]{imageList};
                returnGesture.addGestureViews(array);

                returnGesture.addExcludedView(video);

                if (!isTouchOnGif(ev)) {
                    returnGesture.onTouchEvent(ev, getActivity().getDefaultItemWidth());
                }

            }
        } else {
            returnGesture.addExcludedView(video);
        }

        return result;
    }

    /**
     * Compares raw screen coordinates with the banner's on-screen rectangle, including left and
     * top edges but not right and bottom. For example, a 1080 x 400 banner at (0, 300) matches y
     * values from 300 up to 699. A hidden banner or a null event returns false.
     */
    public boolean isTouchOnGif(MotionEvent ev) {
        if (bannerGif != null && bannerGif.isShown()) {
            if (ev == null) {
                return false;
            }

            int[] position = new int[2];
            bannerGif.getLocationOnScreen(position);

            int left = position[0];
            int right = left + bannerGif.getWidth();
            int top = position[1];
            int bottom = top + bannerGif.getHeight();

            if (ev.getRawX() >= left && ev.getRawX() < right && ev.getRawY() >= top && ev.getRawY() < bottom) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    protected boolean shouldCreateChild() {
        return true;
    }

    @Override
    public long getItemId2(int position) {
        return baseDetails[position].getItemId();
    }

    @Override
    public long getRootUiNode() {
        return 17825792L;
    }

    @Override
    public long getPageId(int pageIndex) {
        return baseDetails[pageIndex].getPageId();
    }

    /**
     * Refreshes the tab when the index is in range, collapses the header and scrolls the
     * introduction view to that section. The scroll runs even when the index was out of range.
     */
    @Override
    public void scrollToTop(int whichTab) {
        if (whichTab >= 0 && baseDetails != null && whichTab < baseDetails.length) {
            baseDetails[whichTab].onRefresh();
        }

        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo(0, stickyNavLayout.getTopViewHeight());
        }
        getAppIntroductionView().scrollToPosition(whichTab);
    }

    @Override
    protected int getTabCount() {
        // Four title ids minus one gives three tabs.
        return TAB_TITLE_IDS.length - 1;
    }

    /**
     * Tabs other than 2 use the fixed titles. Tab 2 can take its title from the theme: with more
     * than three theme titles it uses titles.get(3), or titles.get(4) when there are more than
     * four and the introduction has same-author content enabled. For example, five titles with
     * same-author enabled give the fifth.
     */
    @Override
    public CharSequence getTabTitle(int whichTab) {
        if (whichTab != 2) {
            return getActivity().getThemeString(TAB_TITLE_IDS[whichTab]);
        } else {
            AppInfo appInfo = getAppInfo();
            if (appInfo != null) {
                DetailThemeInfo detailThemeInfo = appInfo.getDetailThemeInfo();
                List<String> titles = detailThemeInfo != null ? detailThemeInfo.getTabTitles() : null;

                if (detailThemeInfo != null && titles != null && titles.size() > 3) {
                    AppDetailIntroductionView view = getAppIntroductionView();
                    if (view != null && view.isSameAuthorEnabled() && titles.size() > 4) {
                        return titles.get(4);
                    } else {
                        return titles.get(3);
                    }
                } else {
                    return getActivity().getThemeString(TAB_TITLE_IDS[whichTab]);
                }
            } else {
                return getActivity().getThemeString(TAB_TITLE_IDS[whichTab]);
            }
        }
    }

    /**
     * Stores the offset, hides the tab bar only at exactly zero, then updates the title alpha,
     * icons and banner limit. The banner's drag limit follows the header bottom: top view height
     * minus scroll, plus the title bar, tab bar and status bar heights. For example, 636 - 100 +
     * 144 + 120 + 72 = 872.
     */
    @Override
    public void onHeaderScrollChanged(int pageIndex, int mScrollY) {
        scrollY = mScrollY;

        if (scrollY == 0) {
            getTabBar().setVisibility(View.GONE);
        } else {
            getTabBar().setVisibility(View.VISIBLE);
        }

        updateTransparency(mScrollY);
        updateHeaderAnimation(mScrollY);
        bannerLayout.updateDragTopLimit(
                stickyNavLayout.getTopViewHeight() - mScrollY + getActivity().getDimenPx(2131165267) + getActivity().getDimenPx(2131165996) + getStatusBarHeightLimit(),

                true);

    }

    private int getStatusBarHeightLimit() {
        // The status bar height counts only when the bar is translucent, because only then does
        // content extend under it.
        return activity.isStatusBarTranslucent() ? activity.getStatusBarHeight() : 0;
    }

    /**
     * A null drawable is ignored, so the icon keeps its current image. When a GIF URL is set and
     * its movie is cached, the GIF view gets the movie and the static icon becomes invisible but
     * keeps its space. Otherwise the drawable goes to the static icon with the given flag.
     */
    private void setIconDrawable(Drawable drawable, boolean initProgress) {

        if (drawable == null)
            return;

        hasDrawable = true;

        if (TextHelper.hasText(getAppInfo().getIconGifUrl()) && DrawableCache.getMovie(getAppInfo().getIconGifUrl()) != null) {
            appIconGif.autoPlay = false;
            appIconGif.setMovie(DrawableCache.getMovie(getAppInfo().getIconGifUrl()));
            appIcon.setVisibility(View.INVISIBLE);
        } else {
            appIcon.setContentDrawable(drawable, initProgress);
        }

        getAppInfo().getBannerVideoInfo();
    }

    @Override
    public void onTabSelected(int whichTab) {
        super.onTabSelected(whichTab);
    }

    /**
     * Resumes the action that waited for login: request 5 adds a favorite and request 9 follows,
     * both returning true. Request 17 restarts the reward claim but still returns false, as
     * unmatched codes do.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == MarketBaseActivity.RESULT_OK) {
            addFavorite();
            return true;
        } else if (requestCode == 9 && resultCode == MarketBaseActivity.RESULT_OK) {
            followApp();
            return true;
        } else if (requestCode == 17 && resultCode == MarketBaseActivity.RESULT_OK) {
            receiveReward();
        }

        return false;
    }

    /**
     * The scroll fraction of the top view height, not clamped. For example, 300 over 600 gives
     * 0.5, which fails the below-0.5 checks in bindTagIcon, so the scrolled icons are used.
     */
    public float getTitleViewAlpha() {
        return scrollY / (float) stickyNavLayout.getTopViewHeight();
    }

    @Override
    public void onDownloadableTaskCountChanged(int appId, DownloadInfo newState, boolean shouldRestart) {

        if (detailsActivity != null) {
            detailsActivity.updateDownloadIcon(appId, newState, shouldRestart, titleBar, detailsActivity);
        }

    }

    /**
     * Marks the shared AppInfo with the auto-install flag before handing it to DownloadManager, so
     * the flag remains on the object after the call. Once the check passes, the delta progress
     * layer is refreshed.
     */
    public void startDownloadFlow(String path, boolean autoInstall) {
        ExtraInfo holder = new ExtraInfo();
        holder.setPushInfo(getAppInfo().getHomeUrl());
        AppInfo info = getAppInfo();
        info.setAutoInstall(autoInstall);
        DownloadManager.getInstance((Context) getActivity()).checkAndDownload(getActivity(), info,
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long appId) {
                        updateInitialProgress2();
                    }
                }, holder, false, false, path);
    }

    @Override
    public int getPageCount() {
        // Always one page, which matches the single-slot baseDetails array.
        return 1;
    }

    @Override
    protected boolean isSwipeBlocked() {
        return false;
    }

    @Override
    public int getSelection() {

        return 0;
    }

    public void prepareFavorite() {
    }

}
