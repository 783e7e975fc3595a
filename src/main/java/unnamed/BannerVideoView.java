/*
 * Shows one banner video's app as a list item with a download guide placed in one of three slots,
 * picked by the guide info's style value 1, 2 or 3. bind stores the app and guide info, positions
 * the chosen guide layout by full-screen mode and location, and then refresh works out a numeric
 * state from the download manager and the installed version. applyState turns that state into
 * status text, progress bar, text colour and state icon for the active slot only. Clicks map the
 * current state to a download-manager action or an app launch, or open the details screen. Icon
 * loading runs through ImageLoader4 callbacks, and the same drawable goes to all three icon views.
 */
package unnamed;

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

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;
import com.priravan.market.control.DownloadManager;

/**
 * The layout holds three guide slots, but every per-slot helper below switches on guideInfo's
 * style and touches one slot. A style outside 1 to 3 makes these helpers do nothing.
 */
public class BannerVideoView extends BaseItem implements View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {
    /**
     * Current state code, with -1 meaning not yet set or undefined. setStateWithProgress writes
     * it, and onClick reads it through getState to choose an action.
     */
    protected int state;
    public View rootView;
    /**
     * When true, clicks on the frames, the title and the guide layouts run the state action
     * instead of opening details or doing nothing. Only setBusy changes it.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    protected AppInfo appInfo;

    private RelativeLayout containerOne;

    /**
     * Views of slot one, used when the guide style is 1. This is the only slot with a title view,
     * and bind fills that title with the app name.
     */
    private FrameLayout actionFrameOne;
    private TextView titleOne;
    private IconView iconOne;
    private MarketProgressBar progressOne;
    private TextView statusOne;
    private ImageView stateIconOne;

    /**
     * Views of slot two, used when the guide style is 2.
     */
    private FrameLayout actionFrameTwo;
    private IconView iconTwo;
    private TextView statusTwo;
    private MarketProgressBar progressTwo;
    private ImageView stateIconTwo;

    /**
     * Views of slot three, used when the guide style is 3. The last field holds one guide layout
     * per style, and only the one matching guideInfo is positioned, shown or animated.
     */
    private FrameLayout actionFrameThree;
    private IconView iconThree;
    private TextView statusThree;
    private MarketProgressBar progressThree;
    private ImageView stateIconThree;
    private RelativeLayout guideLayoutOne, guideLayoutTwo, guideLayoutThree;
    /**
     * Set by bind. It must be non-null before any per-slot helper runs, because each one reads its
     * style.
     */
    private LagreVideoGuideDownloadInfo guideInfo;

    /**
     * State applied by the previous applyState call, or -1 before the first one. In state 1 it
     * stops the progress animation when the view has just left state 8.
     */
    private int previousState = -1;
    /**
     * True only while refresh runs updateState, so a rebind shows download progress without
     * animating it.
     */
    private boolean initializing;

    private DownloadManager downloadManager;
    private AppManager appManager;
    /**
     * Key of the current icon request. onShow cancels the old key before replacing it, and
     * needsLoad compares incoming keys against it.
     */
    private Object imageKey;
    protected ImageLoader4 imageLoader;

    /**
     * Set when getErrorDrawable finds a cached small drawable. showDrawable then passes false as
     * the icon flag and clears it.
     */
    private boolean hasImage;

    @Override
    public void setData(Object data) {
        bind((BannerVideoInfo) data);
    }

    /**
     * Gets the shared managers and the image loader, then inflates the views once. Later bind
     * calls reuse these views instead of inflating again.
     */
    public BannerVideoView(MarketBaseActivity activity, BannerVideoInfo initialItem,
            ListItemController listController, boolean isFirstTimeShow) {
        super(activity, initialItem, listController, isFirstTimeShow);
        appManager = AppManager.getInstance(activity);
        downloadManager = DownloadManager.getInstance(activity);
        imageLoader = ImageLoader4.getInstance(activity);
        setupViews(activity);
    }

    public BannerVideoView(MarketBaseActivity activity, BannerVideoInfo initialItem) {
        // Chains to the three-argument constructor with no list controller.
        this(activity, initialItem, null);
    }

    public BannerVideoView(MarketBaseActivity activity, BannerVideoInfo initialItem,
            ListItemController listController) {
        // Chains to the full constructor with isFirstTimeShow set to false.
        this(activity, initialItem, listController, false);
    }

    /**
     * Inflates the layout with no parent, so the root view has no parent layout params until it is
     * attached. Registers this object as click listener on each slot's action frame, action icon
     * and guide layout, and on slot one's title. setupProgressBar leaves every bar GONE and at
     * zero.
     */
    private void setupViews(MarketBaseActivity activity) {
        rootView = LayoutInflater.from(this.activity)
                .inflate(2131427712, null);
        containerOne = (RelativeLayout) rootView.findViewById(R.id.banner_video_one);

        guideLayoutOne = (RelativeLayout) rootView.findViewById(R.id.rl_banner_guide_one);
        iconOne = (IconView) rootView.findViewById(R.id.iv_icon_one);
        iconOne.setDefaultResource(2131231291);
        titleOne = (TextView) rootView.findViewById(R.id.tv_text_one);
        statusOne = (TextView) rootView.findViewById(R.id.tv_status_first);
        // Lets the pressed and enabled states of the parent frame drive the text colour selector
        // set on the next line.
        statusOne.setDuplicateParentStateEnabled(true);
        statusOne.setTextColor(getActivity6().getThemeColorStateList(2131099822));
        progressOne = (MarketProgressBar)rootView.findViewById(R.id.pb_progress_one);
        setupProgressBar(progressOne);
        stateIconOne = (ImageView)rootView.findViewById(R.id.iv_state_first);
        actionFrameOne = (FrameLayout) rootView.findViewById(R.id.fl_action_frame_one);
        actionFrameOne.setOnClickListener(this);
        rootView.findViewById(R.id.iv_action_icon_one).setOnClickListener(this);
        titleOne.setOnClickListener(this);
        guideLayoutOne.setOnClickListener(this);

        guideLayoutThree = (RelativeLayout) rootView.findViewById(R.id.rl_banner_guide_three);
        iconThree = (IconView)rootView.findViewById(R.id.iv_icon_three);
        iconThree.setDefaultResource(2131231291);
        statusThree = (TextView)rootView.findViewById(R.id.tv_status_three);
        statusThree.setGravity(Gravity.CENTER);
        statusThree.setDuplicateParentStateEnabled(true);
        statusThree.setTextColor(getActivity6().getThemeColorStateList(2131099822));
        progressThree = (MarketProgressBar)rootView.findViewById(R.id.pb_progress_three);
        setupProgressBar(progressThree);
        stateIconThree = (ImageView)rootView.findViewById(R.id.iv_state_three);
        actionFrameThree = (FrameLayout) rootView.findViewById(R.id.fl_action_frame_three);
        actionFrameThree.setOnClickListener(this);
        rootView.findViewById(R.id.iv_action_icon_three).setOnClickListener(this);
        guideLayoutThree.setOnClickListener(this);

        guideLayoutTwo = (RelativeLayout) rootView.findViewById(R.id.rl_banner_guide_two);
        iconTwo = (IconView)rootView.findViewById(R.id.iv_icon_two);
        iconTwo.setDefaultResource(2131231291);
        statusTwo = (TextView)rootView.findViewById(R.id.tv_status_two);
        statusTwo.setGravity(Gravity.CENTER);
        statusTwo.setDuplicateParentStateEnabled(true);
        statusTwo.setTextColor(getActivity6().getThemeColorStateList(2131099822));
        progressTwo = (MarketProgressBar)rootView.findViewById(R.id.pb_progress_two);
        stateIconTwo = (ImageView)rootView.findViewById(R.id.iv_state_two);
        actionFrameTwo = (FrameLayout) rootView.findViewById(R.id.fl_action_frame_two);
        setupProgressBar(progressTwo);
        actionFrameTwo.setOnClickListener(this);
        rootView.findViewById(R.id.iv_action_icon_two).setOnClickListener(this);
        guideLayoutTwo.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Order matters here. super.setData runs first so that getData3 in applyTypeLayout sees the
     * new item. guideInfo is then stored before applyTypeLayout, resetProgress and refresh,
     * because all three read its style. If the item has no app info, the method returns and the
     * views keep their previous content.
     */
    public void bind(BannerVideoInfo initialItem) {
        super.setData(initialItem);
        appInfo = initialItem.getAppInfo();
        if (initialItem == null || appInfo == null) {
            return;
        }
        guideInfo = initialItem.getGuideDownloadInfo();
        // Places the guide layout before any state text is written into it.
        applyTypeLayout(guideInfo);
        // Clears the active slot's bar so it does not show progress left over from the item
        // previously bound to this view.
        resetProgress();
        refresh();
        // Only slot one has a title view, so the app name is set there alone.
        titleOne.setText(appInfo.getAppName());
    }

    /**
     * Hides the bar and zeroes both the initial and the scaled progress without animation, then
     * applies the theme's text size and colour.
     */
    private void setupProgressBar(MarketProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setScaledProgress(0, false);
        }
        progressBar.setProgressTextSize(getActivity6().getThemeDimenPixelSize(2131165689));
        progressBar.setProgressTextColor(getActivity6().getThemeColor(2131099849));
        progressBar.setDuplicateParentStateEnabled(true);
    }

    /**
     * Full-screen value 1 uses the applyGuideMargins spacing. Values 2 and 3 pick a spacing by the
     * banner item's own style: style 2 uses the inset margins, any other style uses the compact
     * margins. Other values leave the inflated layout as it is. For example, full-screen 3 with
     * item style 1, guide style 2 and location 4 aligns guideLayoutTwo bottom-right with compact
     * margins.
     */
    private void applyTypeLayout(LagreVideoGuideDownloadInfo info) {
        switch (info.getFullScreen()) {
        case 1:
            positionGuide(info);
            break;
        case 2:
            // This branch and the full-screen 3 branch below run the same code.
            if (((BannerVideoInfo) getData3()).getStyle() == 2) {
                applyGuideMarginsForPosition(info);
            } else {
                layoutGuideForPosition(info);
            }
            break;
        case 3:
            if (((BannerVideoInfo) getData3()).getStyle() == 2) {
                applyGuideMarginsForPosition(info);
            } else {
                layoutGuideForPosition(info);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the guideInfo field rather than the parameter. The two are the same object when called
     * from applyTypeLayout.
     */
    public void layoutGuideForPosition(LagreVideoGuideDownloadInfo info) {
        switch (guideInfo.getStyle()) {
        case 1:
            applyGuideMarginsCompact(guideLayoutOne, guideInfo);
            break;
        case 2:
            applyGuideMarginsCompact(guideLayoutTwo, guideInfo);
            break;
        case 3:
            applyGuideMarginsCompact(guideLayoutThree, guideInfo);
            break;
        default:
            break;
        } 
    }

    /**
     * Location 1 aligns the guide top-left, 2 bottom-left, 3 top-right and 4 bottom-right. Both
     * margins on the aligned sides use the same theme dimension. Any other location leaves the
     * layout params untouched.
     */
    private void applyGuideMarginsCompact(View guideLayout, LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo) {
        Logger.debug("mLagreVideoGuideDownloadInfo-------"+lagreVideoGuideDownloadInfo.toString());
        // Edits the layout params in place and sets them back, which makes the view request a new
        // layout.
        switch (lagreVideoGuideDownloadInfo.getLocation()) {
        case 1:
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params1.topMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params1);
            break;
        case 2:
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params2.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params2);
            break;
        case 3:
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087) ;
            params3.topMargin = getActivity6().getThemeDimenPixelSize(2131166087) ;
            guideLayout.setLayoutParams(params3);
            break;
        case 4:
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params4.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params4.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params4);
            break;
        default:
            break;
        }
    }

    /**
     * Picks the slot from the parameter's style but passes the guideInfo field on. These are the
     * same object when called from applyTypeLayout.
     */
    public void positionGuide(LagreVideoGuideDownloadInfo info) {
        switch (info.getStyle()) {
        case 1:
            applyGuideMargins(guideLayoutOne, guideInfo);
            break;
        case 2:
            applyGuideMargins(guideLayoutTwo, guideInfo);
            break;
        case 3:
            applyGuideMargins(guideLayoutThree, guideInfo);
            break;
        default:
            break;
        } 
    }
    
    /**
     * Uses the same corner mapping as the compact version and the same horizontal margin. The top
     * and bottom margins use different theme dimensions from each other, so the vertical spacing
     * depends on the corner.
     */
    public void applyGuideMargins(View guideLayout, LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo) {
        Logger.debug("mLagreVideoGuideDownloadInfo-------"+lagreVideoGuideDownloadInfo.toString());
        switch (lagreVideoGuideDownloadInfo.getLocation()) {
        case 1:
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params1.topMargin = getActivity6().getThemeDimenPixelSize(2131166089);
            guideLayout.setLayoutParams(params1);
            break;
        case 2:
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params2.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166079);
            guideLayout.setLayoutParams(params2);
            break;
        case 3:
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.topMargin = getActivity6().getThemeDimenPixelSize(2131166089);
            params3.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087) ;
            guideLayout.setLayoutParams(params3);
            break;
        case 4:
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params4.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166079);
            params4.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params4);
            break;
        default:
            break;
        }
    }

    /**
     * Picks the slot by guideInfo's style and applies the inset margins. The parameter is not
     * read.
     */
    public void applyGuideMarginsForPosition(LagreVideoGuideDownloadInfo info) {
        switch (guideInfo.getStyle()) {
        case 1:
            applyGuideMarginsInset(guideLayoutOne, guideInfo);
            break;
        case 2:
            applyGuideMarginsInset(guideLayoutTwo, guideInfo);
            break;
        case 3:
            applyGuideMarginsInset(guideLayoutThree, guideInfo);
            break;
        default:
            break;
        } 
    }

    /**
     * Same corner mapping as the compact version. It differs only in the top margin used for
     * locations 1 and 3.
     */
    private void applyGuideMarginsInset(View guideLayout, LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo) {
        Logger.debug("mLagreVideoGuideDownloadInfo-------"+lagreVideoGuideDownloadInfo.toString());
        switch (lagreVideoGuideDownloadInfo.getLocation()) {
        case 1:
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params1.topMargin = getActivity6().getThemeDimenPixelSize(2131166080);
            guideLayout.setLayoutParams(params1);
            break;
        case 2:
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.leftMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params2.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params2);
            break;
        case 3:
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087) ;
            params3.topMargin = getActivity6().getThemeDimenPixelSize(2131166080) ;
            guideLayout.setLayoutParams(params3);
            break;
        case 4:
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params4.bottomMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            params4.rightMargin = getActivity6().getThemeDimenPixelSize(2131166087);
            guideLayout.setLayoutParams(params4);
            break;
        default:
            break;
        } 
    }

    /**
     * Reads the visibility of the layout that getGuideView picks by the current style.
     */
    public boolean isGuideVisible() {
        View view = getGuideView();
        return view.getVisibility() == View.VISIBLE;
    }
    /**
     * Returns the guide layout for style 1, 2 or 3, and null for any other style.
     */
    public View getGuideView() {
        View view = null;
        switch (guideInfo.getStyle()) {
        case 1:
            view = guideLayoutOne;
            break;
        case 2:
            view = guideLayoutTwo;
            break;
        case 3:
            view = guideLayoutThree;
            break;
        default:
            break;
        } 
        return view;
    }

    /**
     * Showing sets the view VISIBLE before animating, so the slide is seen from its first frame.
     * Styles 1 and 3 slide sideways and style 2 slides vertically. Hiding sets the view GONE with
     * no animation.
     */
    public void setGuideVisible(boolean visible) {
        View view = getGuideView();
        if (visible) {
            view.setVisibility(View.VISIBLE);
            switch (guideInfo.getStyle()) {
            case 1:
                slideInFromSide(view);
                break;
            case 2:
                slideInFromVertical(view);
                break;
            case 3:
                slideInFromSide(view);
                break;
            default:
                break;
            } 
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Locations 1 and 2 are left corners, so the view slides in from the left. Locations 3 and 4
     * are right corners, so it slides in from the right. For example, style 3 with location 4
     * calls slideFromRight.
     */
    private void slideInFromSide(View view) {
        if (guideInfo != null) {
            switch (guideInfo.getLocation()) {
            case 1:
                slideFromLeft(view);
                break;
            case 2:
                slideFromLeft(view);
                break;
            case 3:
                slideFromRight(view);
                break;
            case 4:
                slideFromRight(view);
                break;
            default:
                break;
            } 
        }
    }
    /**
     * Locations 1 and 3 are top corners, so the view slides down from above. Locations 2 and 4 are
     * bottom corners, so it slides up from below.
     */
    private void slideInFromVertical(View view) {
        if (guideInfo != null) {
            switch (guideInfo.getLocation()) {
            case 1:
                slideFromTop(view);
                break;
            case 2:
                slideFromBottom(view);
                break;
            case 3:
                slideFromTop(view);
                break;
            case 4:
                slideFromBottom(view);
                break;
            default:
                break;
            } 
        }
    }

    public void slideFromLeft(final View view) {//从左向右滑入
        float translationX = view.getTranslationX();
        // The 14 keyframes are spread evenly over the animation fraction. The first four are
        // offsets from the current translation, from 600 px down to 100 px to the left. The rest
        // are absolute values: they reach 0, then wobble at ±25, ±15 and ±6 and settle at 0. The
        // view therefore always ends untranslated, whatever its starting offset.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", translationX - 600, translationX - 400, translationX-200, translationX-100, 0, 25, -25, 25, -25, 15, -15 ,6, -6, -0);
        view.setPivotX(0);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX);
        // With 13 intervals between the 14 keyframes, each step takes roughly 61 ms of the 800 ms
        // total.
        set.setDuration(800);
        set.start();
    }
    public void slideFromRight(View view) {//从右向左到入
        float translationX = view.getTranslationX();
        // Mirrors slideFromLeft. The first four keyframes start 600 px to the right of the current
        // translation and close in to 100 px before the same absolute wobble that ends at 0.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", translationX + 600, translationX + 400, translationX+200, translationX+100, 0, 25, -25, 25, -25, 15, -15 ,6, -6, -0);
        view.setPivotX(0);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX);
        set.setDuration(800);
        set.start();
    }

    public void slideFromTop(View view) {//从上向下到入
        float translationY = view.getTranslationY();
        // Vertical version of slideFromLeft. It starts 600 px above the current translation, then
        // wobbles around 0 and settles there.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", translationY - 600, translationY - 400, translationY-200, translationY-100,0, 25, -25,25, -25, 15, -15 ,6, -6,-0 );
        view.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorY);
        set.setDuration(800);
        set.start();
    }

    public void slideFromBottom(View view) {//从下向上到入
        float translationY = view.getTranslationY();
        // Starts 600 px below the current translation and closes in upward, then wobbles around 0
        // and settles there.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", translationY + 600, translationY + 400, translationY+200, translationY+100, 0, 25, -25, 25, -25, 15, -15 ,6, -6,-0 );
        view.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorY);
        set.setDuration(800);
        set.start();
    }

    /**
     * The click is reported before either route is taken. A null app returns before any report.
     */
    public void openAppDetails(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        //上报详情点击数据
        AdStatistics.getInstance().reportClicked((BaseInfo) getData3());

        // All three conditions must hold for the AdsLauncher route. Without Wi-Fi, without an
        // available network, or when the app count is zero, the details activity is started
        // directly with data type 1 and the app info as extras.
        if (NetworkMonitor.getInstance(activity).isWifi() && NetworkMonitor.getInstance(activity).isNetworkAvailable()&& appInfo.getAppCount() != 0 ){
            AdsLauncher.getInstance(getActivity6()).launchAppDetails(appInfo, LaunchAppDetailInfo.TYPE_THREE);
        } else {
            Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", appInfo);
            getActivity6().startActivity(intent);
        }
    }

    /**
     * Callers switch the click behaviour with this; onClick reads the flag on every click.
     */
    public void setBusy(boolean toBusy) {
        busy.set(toBusy);
    }

    /**
     * Setting state to -1 first makes the next setState see a state change. The text, enabled flag
     * and icon, which applyState writes only on a change, are then rewritten even when the newly
     * bound app lands in the same state as the old one.
     */
    protected void refresh() {
        state = -1;
        initializing = true;
        updateState();
        initializing = false;
    }

    /**
     * Action icons always run the state action. Frames and the title open app details unless the
     * banner style is 2 or the view is busy. When busy they run the state action, and in style 2
     * when not busy they do nothing. Guide layouts act only when busy. For example, style 1 with
     * busy false opens details on a frame tap, and the same tap with busy true runs
     * handleActionForState.
     */
    @Override
    public void onClick(View view) {
        AppInfo appInfo = this.appInfo;
        long appId = appInfo.getAppId();

        switch (view.getId()) {
        case R.id.iv_action_icon_one:
        case R.id.iv_action_icon_three:
        case R.id.iv_action_icon_two:
            handleActionForState(appInfo, appId);
            break;
        case R.id.fl_action_frame_one:
        case R.id.fl_action_frame_two:
        case R.id.fl_action_frame_three:
        case R.id.tv_text_one:
            if (((BannerVideoInfo) getData3()).getStyle() == 2 || busy.get()) {
                if(busy.get()) {
                    handleActionForState(appInfo, appId);
                }
            } else {
                openAppDetails(appInfo);
            }
            break;
        case R.id.rl_banner_guide_one:
        case R.id.rl_banner_guide_two:
        case R.id.rl_banner_guide_three:
            if(busy.get()) {
                handleActionForState(appInfo, appId);
            }
            break;
        default:
            break;
        }
    }
    public int getState() {
        return state;
    }

    protected DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Maps the current state to one action. 0 starts a download, or opens the third-party wap
     * detail when isShowBanner is 2. 1 and 7 pause. 2 installs the downloaded package. 4 launches
     * the app. 5 downloads again. 6 resumes. 8 retries. 9 runs the delta patch download. States 3,
     * 10 and -1 do nothing.
     */
    private void handleActionForState(AppInfo appInfo, long appId) {
        switch (getState()) {
        case 0: 
            // Records the list position on the app info before any download or detail call that
            // receives it.
            appInfo.setSrcPosition(getPosition());
            if (appInfo.getIsShowBanner() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(getActivity6(), appInfo);
            } else {
                // Reports the statistic id for case 1 of getStateIconId before starting the
                // download.
                StatsReporter.report(getStateIconId(1));
                getDownloadManager().checkAndDownload(getActivity6(), appInfo);
            }
            break;
        case 1: 
            getDownloadManager().pauseDownload(appId);
            break;
        case 2: 
            getDownloadManager().installDownloaded(appInfo, false, false);
            break;
        case 4:
            getActivity6().launchAppTracked(
                    appInfo.getPackageName(),
                    appInfo.getAppId());
            break;
        case 5:
            StatsReporter.report(getStateIconId(2));
            appInfo.setSrcPosition(getPosition());
            getDownloadManager().checkAndDownload(getActivity6(), appInfo);
            break;
        case 6:
            getDownloadManager().checkAndResumeDownload(getActivity6(), appId);
            break;
        case 7:
            getDownloadManager().pauseDownload(appId);
            break;
        case 8:
            StatsReporter.report(getStateIconId(3));
            appInfo.setSrcPosition(getPosition());
            getDownloadManager().checkAndRetryDownload(getActivity6(), appId);
            break;
        case 9:
            getDownloadManager().patchDeltaDownload(appId);
            break;
        default:
            break;
        }
    }

    /**
     * Passing null makes updateStateFromStatus ask the download manager for the status itself.
     */
    public void updateState() {
        updateStateFromStatus(null);
    }

    /**
     * Works out the state from the download status and the installed version. With no status, an
     * app that is not installed gets 0. An installed app older than versionCode gets 5, otherwise
     * 4, and a historical version gets 0 in both cases. Status 1 maps to 1 and status 3 to 6, both
     * with progress. Status 2 maps to 7, status 8 to 9 and status 9 to 10. Any other status leaves
     * the state unchanged.
     */
    public void updateStateFromStatus(Integer downloadStatus) {
        final AppInfo appInfo = this.appInfo;
        if (appInfo == null) {
            return;
        }
        long appId = appInfo.getAppId();
        String packageName = appInfo.getPackageName();
        int versionCode = appInfo.getVersionCode();

        /*Check download state*/
        if (downloadStatus == null) {
            // A status passed in by the caller takes priority over querying the download manager.
            downloadStatus = downloadManager == null ? null : downloadManager.getDownloadState(appId);
        }

        // A null installed version means the package is not installed. For example, installed
        // version 10 with versionCode 12 and no download gives state 5.
        Integer installedVersion = appManager == null ? null : appManager.getInstalledVersion(packageName);
        boolean installed = installedVersion != null;

        if (downloadStatus == null) {
            if (installed) {
                if (installedVersion.intValue() < versionCode) {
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
            } else {
                setState(0, true);
            }
        } else if (downloadStatus == 1) {
            setStateWithProgress(1,
                    downloadManager.getDownloadProgress(appId), true);
        } else if (downloadStatus == 3) {
            setStateWithProgress(6,
                    downloadManager.getDownloadProgress(appId), true);
        } else if (downloadStatus == 2) {
            setState(7, true);
        } else if (downloadStatus == 5) {
            if (downloadManager.isInstalling(appId)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (downloadStatus == 4
                || downloadStatus == 10) {
            if (installed) {
                if (installedVersion.intValue() < versionCode) {
                    setState(8, true);
                } else {
                    if (appInfo.isHistoricalVersion()) {
                        setState(8, true);
                    } else {
                        setState(4, true);
                    }
                }
            } else {
                setState(8, true);
            }
        } else if (downloadStatus == 6) {
            if (installed) {
                setState(4, true);
            } else {
                setState(2, true);
            }
        } else if (downloadStatus == 8) {
            setState(9, true);
        } else if (downloadStatus == 9) {
            setState(10, true);
        }
    }

    /**
     * Passes -1 as the progress, which only states 1 and 6 read.
     */
    protected void setState(int newState, boolean isRefresh) {
        setStateWithProgress(newState, -1.0F, isRefresh);
    }

    protected void setStateWithProgress(int state,
            float progress, boolean isRefresh) {
        // The change flag is computed before the field is overwritten, so it compares against the
        // old state.
        boolean isStateChange = this.state != state;
        this.state = state;

        applyState(state, isStateChange, progress);
    }

    /**
     * In most states the title, the enabled flag and the icon are written only when the state
     * changed, while the colour and the state icon's visibility are reapplied on every call. An
     * unknown state resets state to -1, logs it, and returns without updating previousState.
     */
    protected void applyState(int state, boolean stateChanged, float progress) {
        switch (state) {
        default:
            this.state = -1;
            Logger.error("Undefined state " + state);
            return;
        case 0:
            // When isShowBanner is 2, the title shows the description. Otherwise it shows the
            // guide label, or a default string when the label is empty.
            if(appInfo.getIsShowBanner() == 2){
                setTitleText(appInfo.getDescription());
            }else{
                if (StringUtils.isEmpty(guideInfo.getLabel())) {
                    setTitleText(getResources().getString(2131558923));
                } else {
                    setTitleText(guideInfo.getLabel());
                }
            }
            setTextEnabled(true);
            resetProgress();
            updateTextColor(0);
            setImageVisible(false);
            break;
        case 1:
            setProgressValue(DownloadManager.getInstance(getActivity6())
                    .getDownloadState(appInfo.getAppId()));
            // Converts the progress fraction to a whole percentage, so 0.456 becomes 45. The bar
            // animates only outside refresh and only when the previous state was not 8.
            setProgress((int) (progress * 100.0F), !initializing && previousState != 8);
            setTextEnabled(true);
            updateTextColor(0);
            setImageVisible(true);
            break;
        case 2:
            if (stateChanged) {
                setTitleText(getResources().getString(2131559091));
                setTextEnabled(true);
                setDefaultIcon();
            }
            updateTextColor(1);
            setImageVisible(true);
            break;
        case 3:
            if (stateChanged) {
                setTitleText(getResources().getString(2131559107));
                setTextEnabled(false);
            }
            updateTextColor(1);
            setImageVisible(true);
            break;
        case 4:
            if (stateChanged) {
                setTitleText(getResources().getString(2131559330));
                setTextEnabled(true);
                setDefaultIcon();
            }
            updateTextColor(2);
            setImageVisible(true);
            break;
        case 5:
            if (stateChanged) {
                resetProgress();
                setTitleText(getResources().getString(2131559718));
                setTextEnabled(true);
            }
            updateTextColor(-1);
            setImageVisible(true);
            break;
        case 6:
            setProgressValue(DownloadManager.getInstance(getActivity6())
                    .getDownloadState(appInfo.getAppId()));
            // Paused-style progress is set without animation. The title written afterwards hides
            // the bar again through setTitleText.
            setProgress((int) (progress * 100.0F), false);
            if (progressOne != null ) {
                setTitleText(getResources().getString(2131559432));
            }
            setTextEnabled(true);
            updateTextColor(1);
            setImageVisible(true);
            break;
        case 7:
            if (stateChanged) {
                setTitleText(getResources().getString(2131558964));
                setTextEnabled(true);
            }
            setTextEnabled(true);
            updateTextColor(0);
            setImageVisible(true);
            break;
        case 8:
            if (stateChanged) {
                resetProgress();
                setTitleText(getResources().getString(2131559433));
                setTextEnabled(true);
            }
            updateTextColor(0);
            setImageVisible(true);
            break;
        case 9:
            if (stateChanged) {
                setTitleText(getResources().getString(2131559774));
                setTextEnabled(true);
            }
            updateTextColor(1);
            setImageVisible(true);
            break;
        case 10:
            if (stateChanged) {
                setTitleText(getResources().getString(2131558629));
                setTextEnabled(false);
            }
            updateTextColor(0);
            setImageVisible(true);
            break;
        }
        // Recorded here so that the next state-1 call can check whether the view just left state
        // 8.
        previousState = state;
    }

    /**
     * Actions 0, 1 and 2 all pick the same colour list, and any other value, such as the -1 used
     * by state 5, picks a different one. The colour goes to the active slot's status text and
     * progress text. Nothing is changed when the activity is gone or finishing.
     */
    public void updateTextColor(int action) {
        if (getActivity6() == null || getActivity6().isFinishing()) {
            return;
        }
        getActivity6().getThemeDrawable(2131231216);
        getActivity6().getThemeColorStateList(2131099822);
        ColorStateList textColor_defultit;
        switch (action) {
        case 0:
            getActivity6().getThemeDrawable(2131231216);
            textColor_defultit = getActivity6()
                    .getThemeColorStateList(2131099822);
            break;
        case 1:
            getActivity6().getThemeDrawable(2131231220);
            textColor_defultit = getActivity6()
                    .getThemeColorStateList(2131099822);
            break;
        case 2:
            getActivity6().getThemeDrawable(2131231218);
            textColor_defultit = getActivity6()
                    .getThemeColorStateList(2131099822);
            break;
        default:
            getActivity6().getThemeDrawable(2131231220);
            textColor_defultit = getActivity6()
                    .getThemeColorStateList(2131099841);
            break;
        }
        switch (guideInfo.getStyle()) {
        case 1:
            if (statusOne != null) {
                statusOne.setTextColor(textColor_defultit);
            }
            if (progressOne != null) {
                progressOne.setProgressTextColor(textColor_defultit);
            }
            break;
        case 2:
            if (statusTwo != null) {
                statusTwo.setTextColor(textColor_defultit);
            }
            if (progressTwo != null) {
                progressTwo.setProgressTextColor(textColor_defultit);
            }
            break;
        case 3:
            if (statusThree != null) {
                statusThree.setTextColor(textColor_defultit);
            }
            if (progressThree != null) {
                progressThree.setProgressTextColor(textColor_defultit);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Zeroes the active slot's initial and scaled progress without animation. It does not change
     * the bar's visibility.
     */
    public void resetProgress() {
        switch (guideInfo.getStyle()) {
        case 1:
            if (progressOne != null) {
                progressOne.setInitialProgress(0);
                progressOne.setScaledProgress(0, false);
            }
            break;
        case 2:
            if (progressTwo != null) {
                progressTwo.setInitialProgress(0);
                progressTwo.setScaledProgress(0, false);
            }
            break;
        case 3:
            if (progressThree != null) {
                progressThree.setInitialProgress(0);
                progressThree.setScaledProgress(0, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets and shows the status text only when the text is non-empty. The progress bar is hidden
     * either way, so empty text keeps the old label but still hides the bar.
     */
    public void setTitleText(CharSequence text) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (statusOne != null) {
                if (statusOne != null && !TextUtils.isEmpty(text)) {
                    statusOne.setText(text);
                    statusOne.setVisibility(View.VISIBLE);
                }
            }
            setProgressVisible(false);
            break;
        case 2:
            if (statusTwo != null) {
                if (statusTwo != null && !TextUtils.isEmpty(text)) {
                    statusTwo.setText(text);
                    statusTwo.setVisibility(View.VISIBLE);
                }
            }
            setProgressVisible(false);
            break;
        case 3:
            if (statusThree != null) {
                if (statusThree != null && !TextUtils.isEmpty(text)) {
                    statusThree.setText(text);
                    statusThree.setVisibility(View.VISIBLE);
                }
            }
            setProgressVisible(false);
            break;
        default:
            break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so hiding it does not move the
     * neighbouring views.
     */
    public void setImageVisible(boolean visible) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (progressOne != null) {
                stateIconOne.setVisibility(visible ? View.VISIBLE
                        : View.INVISIBLE);
            }
            break;
        case 2:
            if (progressTwo != null) {
                stateIconTwo.setVisibility(visible ? View.VISIBLE
                        : View.INVISIBLE);
            }
            break;
        case 3:
            if (progressThree != null) {
                stateIconThree.setVisibility(visible ? View.VISIBLE
                        : View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }
    /**
     * Because the status text duplicates its parent's state, the enabled flag chooses which colour
     * of the selector is drawn.
     */
    public void setTextEnabled(boolean isEnabled) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (statusOne != null) {
                statusOne.setEnabled(isEnabled);
            }
            break;
        case 2:
            if (statusTwo != null) {
                statusTwo.setEnabled(isEnabled);
            }
            break;
        case 3:
            if (statusThree != null) {
                statusThree.setEnabled(isEnabled);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Only states 2 and 4 call this, and only when the state changed.
     */
    public void setDefaultIcon() {
        switch (guideInfo.getStyle()) {
        case 1:
            if (stateIconOne != null) {
                stateIconOne.setImageResource(2131231545);
            }
            break;
        case 2:
            if (stateIconTwo != null) {
                stateIconTwo.setImageResource(2131231545);
            }
            break;
        case 3:
            if (stateIconThree != null) {
                stateIconThree.setImageResource(2131231545);
            }
            break;
        default:
            break;
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, while setTextVisible uses GONE for the text.
     */
    protected void setProgressVisible(boolean visible) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (progressOne != null) {
                progressOne.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            break;
        case 2:
            if (progressTwo != null) {
                progressTwo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            break;
        case 3:
            if (progressThree != null) {
                progressThree.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * A value of zero or more becomes the initial progress and shows the bar. A negative value
     * turns the initial progress off and leaves visibility as it is.
     */
    public void setProgressValue(float progress) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (progressOne != null) {
                if (progress >= 0.0F) {
                    progressOne.setInitialProgress(progress);
                    progressOne.setVisibility(View.VISIBLE);
                } else {
                    progressOne.setInitialProgressEnabled(false);
                }
            }
            break;
        case 2:
            if (progressTwo != null) {
                if (progress >= 0.0F) {
                    progressTwo.setInitialProgress(progress);
                    progressTwo.setVisibility(View.VISIBLE);
                } else {
                    progressTwo.setInitialProgressEnabled(false);
                }
            }
            break;
        case 3:
            if (progressThree != null) {
                if (progress >= 0.0F) {
                    progressThree.setInitialProgress(progress);
                    progressThree.setVisibility(View.VISIBLE);
                } else {
                    progressThree.setInitialProgressEnabled(false);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only values above zero update and show the bar, so a download at 0 percent leaves the bar as
     * it was. The status text is hidden in every case, so bar and text never show together.
     */
    public void setProgress(int value, boolean animation) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (progressOne != null) {
                if (value > 0) {
                    progressOne.setScaledProgress(value, animation);
                    progressOne.setVisibility(View.VISIBLE);
                }
            }
            setTextVisible(false);
            break;
        case 2:
            if (progressTwo != null) {
                if (value > 0) {
                    progressTwo.setScaledProgress(value, animation);
                    progressTwo.setVisibility(View.VISIBLE);
                }
            }
            setTextVisible(false);
            break;
        case 3:
            if (progressThree != null) {
                if (value > 0) {
                    progressThree.setScaledProgress(value, animation);
                    progressThree.setVisibility(View.VISIBLE);
                }
            }
            setTextVisible(false);
            break;
        default:
            break;
        }
    }
    /**
     * GONE removes the text from the layout while the progress bar is showing.
     */
    private void setTextVisible(boolean visible) {
        switch (guideInfo.getStyle()) {
        case 1:
            if (statusOne != null) {
                statusOne.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            break;
        case 2:
            if (statusTwo != null) {
                statusTwo.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            break;
        case 3:
            if (statusThree != null) {
                statusThree.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The icon URL is the load key, or null when no app is bound.
     */
    private Object getImageKey() {
        if (appInfo == null) {
            return null;
        } else {
            return appInfo.getIconUrl();
        }
    }

    /**
     * Returns the same URL as getImageKey, so the comparisons against both keys below test the
     * same value.
     */
    private Object getFallbackImageKey() {
        if (appInfo == null) {
            return null;
        } else {
            return appInfo.getIconUrl();
        }
    }

    /**
     * Cancels the previous request before replacing imageKey, so a request for the old icon cannot
     * keep running against the new item. hasImage is cleared for the new load.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(imageKey, this);
        hasImage = false;
        imageKey = getImageKey();
        imageLoader.display(imageKey, this);
    }

    @Override
    public void initViews() {
        // Cancels any pending load for both the current and the fallback key.
        imageLoader.cancel(imageKey, getFallbackImageKey(), this);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // Returns a cached small drawable, which may be null. When one is found, hasImage records
        // it for the next showDrawable call.
        Drawable smallDrawable = DrawableCache.getSmallDrawable(key);
        if (smallDrawable != null && !hasImage) {
            hasImage = true;
        }

        return smallDrawable;
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The cache name is the decimal string of the key's hash code. The key must be a non-null
        // String, because the fallback path casts it to one.
        String str = String.valueOf(key.hashCode());

        Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), str,
                false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);

        if (drawable != null) {
            return drawable;
        } else {
            // Tried only when the local load returns null. It loads from the URL under the same
            // cache name.
            return ImageLoader4.loadUrlDrawableCached(getActivity6(), str,
                    (String) key, false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the current key, or the fallback key, still needs loading. Other keys are late
        // callbacks for items no longer bound here.
        return key.equals(imageKey) || key.equals(getFallbackImageKey());
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // Ignores drawables delivered for a key that no longer matches the bound app.
        if (key.equals(getImageKey()) || key.equals(getFallbackImageKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);

            // The flag passed to setIconDrawable depends on whether getErrorDrawable found a
            // cached drawable first. After the call, hasImage is reset.
            if (hasImage) {
                setIconDrawable(drawable, false);
                hasImage = false;
            } else {
                setIconDrawable(drawable, true);
            }
        }
    }

    /**
     * Wraps the drawable once and sets the same wrapped instance on all three icon views, whatever
     * the current style.
     */
    public void setIconDrawable(Drawable drawable, boolean isO) {
        drawable = DrawableUtils.wrapDrawable(drawable);
        if (iconOne != null) {
            iconOne.setContentDrawable(drawable, isO);
        }
        if (iconTwo != null) {
            iconTwo.setContentDrawable(drawable, isO);
        }
        if (iconThree != null) {
            iconThree.setContentDrawable(drawable, isO);
        }
    }

    /**
     * Gives the statistic id that handleActionForState reports: 1 from state 0, 2 from state 5 and
     * 3 from state 8. Any other argument gives 0.
     */
    public long getStateIconId(int state) {
        switch (state) {
        case 1:
            return 25165894L;
        case 2:
            return 25165895L;
        case 3:
            return 25165896L;
        default:
            return 0L;
        }
    }
}
