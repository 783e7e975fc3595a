/*
 * Builds the header and bottom bars for a detail page and keeps the header's download-style action
 * button in step with the download and install status of the item's app. The constructor inflates
 * the layout and adds the generated views (initViews16), then calls refresh, which loads the icon,
 * sets the title, picks either the status-driven action container or the follow/counter button,
 * and fills the comment and zan labels. Status changes flow updateState → setState/applyState →
 * applyStateUi, which sets the label, progress bar and button style, and onActionClick dispatches
 * a tap according to the stored state code. Bottom-bar taps open comments, toggle zan on a
 * background executor, or start a share through ShareManager, and each reports a statistic.
 */
package unnamed;

import com.priravan.market.control.ShareManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.control.DownloadManager;

/**
 * Generic over the item type T, whose getters (titles, counts, share fields, app info, type code)
 * feed every label and request. Subclasses must supply createContentView and may override the
 * padding, height, stat type, delay and callback hooks at the end of the class. It listens for its
 * own view clicks, image-loader callbacks and share results, and exposes the inflated layout
 * through getRootView.
 */
@SuppressWarnings("all")
public abstract class AppDetailActionBar<T extends LaunchItemInfo> extends BaseItem<T>
        implements View.OnClickListener, ImageLoader4.ImageCallback, ShareManager.IShareResultListener, PageRootView {

    /**
     * Style codes for setButtonStyle; applyStateUi picks one per state, and any other value keeps
     * the blue drawable and colors.
     */
    private static final int BUTTONSTYLE_BLUE = 0;

    private static final int BUTTONSTYLE_GRAY = 1;

    private static final int BUTTONSTYLE_GREEN = 2;

    /**
     * Layout inflated in initViews16; getRootView returns it, and onThemeInfo paints its
     * background.
     */
    protected View rootView;

    /**
     * Container from createProgressView that overlays actionText and progressBar; refresh shows it
     * only when favorite is true and otherwise shows actionButton.
     */
    protected View actionContainer;

    protected TextView actionText;

    protected MarketProgressBar progressBar;

    /**
     * Current action state code, 0 to 10, or -1 after resetState or an unknown code; onActionClick
     * dispatches on it, so it must match what the button shows.
     */
    protected int state;

    private TextView titleView;

    private IconView iconView;

    private TextView actionButton;

    private RelativeLayout actionFrame;

    private View divider;

    /**
     * When true, refresh turns actionButton into a non-clickable count display instead of a follow
     * button.
     */
    private boolean showCounter = false;

    /**
     * True only for the duration of resetState, so a state-1 refresh done there updates progress
     * without animation.
     */
    private boolean suppressProgress;

    /**
     * Set in refresh from the item's hasDownloadAction (false for other item types); chooses
     * between the action container and actionButton.
     */
    private boolean favorite = false;

    /**
     * Raised by beginUpdate and cleared by endUpdate around visibility and text changes; it is a
     * plain flag, not a counter, so a nested pair would clear it early.
     */
    protected boolean updating = false;

    private View bottomLine;

    private View backButton;

    private View actionBarContainer;

    /**
     * Last state code that applyStateUi handled; starts at -1 and is not changed by an undefined
     * code. State 1 skips the progress animation when this is 8.
     */
    private int lastState = -1;

    private TextView commentText;

    private TextView zanText;

    private TextView shareText;

    private TextView plusOneText;

    private RelativeLayout bottomBar;

    private RelativeLayout container;

    private DownloadManager downloadManager;

    private AppManager appManager;

    private ShareManager shareManager;

    protected final ImageLoader4 imageLoader;

    /**
     * Icon URL currently requested from the image loader; it is used to cancel the previous
     * request and to filter the loader callbacks.
     */
    private String currentKey;

    public AppDetailActionBar(MarketBaseActivity activity, T data, boolean showCounter) {
        this(activity, data, null, showCounter);
    }

    public AppDetailActionBar(MarketBaseActivity activity, T data,
                              ListItemController controller, boolean showCounter) {
        this(activity, data, controller, false, showCounter);
    }

    public AppDetailActionBar(MarketBaseActivity activity, T data,
                              ListItemController controller, boolean compact, boolean showCounter) {

        this(activity, data, controller, compact, showCounter, false);
    }

    /**
     * Main constructor; the shorter ones pass null controller, false compact and false
     * ignoreProgress. The value stored in favorite here is replaced when refresh runs at the end.
     */
    public AppDetailActionBar(MarketBaseActivity activity, T data,
                              ListItemController controller, boolean compact, boolean showCounter,
                              boolean ignoreProgress) {
        super(activity, data, controller, compact);


        // The image loader and share manager must exist before refresh, because refresh calls
        // onShow, which uses imageLoader.
        imageLoader = ImageLoader4.getInstance(activity);

        shareManager = new ShareManager(activity);

        this.showCounter = showCounter;
        this.favorite = ignoreProgress;

        // Both managers are read by updateState, which refresh reaches through resetState when the
        // item has a download action, so they are assigned before refresh.
        downloadManager = DownloadManager.getInstance(activity);
        appManager = AppManager.getInstance(activity);

        // initViews16 calls the subclass's createContentView from this constructor, before the
        // subclass constructor body runs, so that method cannot rely on fields the subclass sets
        // itself.
        initViews16();
        refresh();
    }

    /**
     * Passes the result to the share manager so platform share flows can finish; it always returns
     * false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Looks up the inflated views, adds the progress/action container to the action frame, adds
     * the subclass content view to the op-bar container, and builds the three bottom-bar columns
     * in code. Each clickable view uses this object as its listener, and onClick tells them apart
     * by view id.
     */
    private void initViews16() {
        rootView = activity.inflateView(R.layout.app_detail_action_bar_new_18);
        divider = rootView.findViewById(R.id.app_detail_op_bar_1_divider);
        bottomLine = rootView.findViewById(R.id.app_detail_action_bar_top);
        bottomLine.setOnClickListener(this);
        iconView = (IconView) rootView.findViewById(R.id.app_detail_action_bar_icon);
        backButton = rootView.findViewById(R.id.app_detail_action_bar_back);
        titleView = (TextView) rootView.findViewById(R.id.app_detail_action_bar_title);
        actionFrame = (RelativeLayout) rootView.findViewById(R.id.app_detail_action_bar_frame);
        actionBarContainer = rootView.findViewById(R.id.app_detail_action_bar_container);

        // The id is what onClick matches to route container taps to onActionClick.
        actionContainer = createProgressView();
        actionContainer.setId(R.id.app_detail_action_bar_action);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(getActionWidth(),
                getHeight());
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // All three hooks return 0 unless overridden; note that getBottomPadding is passed as the
        // right padding.
        actionContainer.setPadding(getPaddingLeftValue(), getPaddingTopValue(), getBottomPadding(), 0);
        actionFrame.addView(actionContainer, containerParams);

        actionButton = (TextView) rootView.findViewById(R.id.app_detail_action_bar_button);
        actionButton.setOnClickListener(this);

        container = (RelativeLayout) rootView.findViewById(R.id.app_detail_op_bar_1_container);
        container.setOnClickListener(this);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View contentview = createContentView();
        container.addView(contentview, contentParams);

        bottomBar = (RelativeLayout) rootView.findViewById(R.id.view_post_details_bottom_bar);

        AppSessionState.getInstance();

        // Example: a 1080 px short side and 30 px padding give (1080 - 60) / 3 = 340, so share is
        // 370 px, comment 340 px and the zan container 370 px, filling 1080 px exactly.
        int padding = getActivity6().getDimenPixelSize(R.dimen.post_detail_action_bar_horizontal_padding);
        // the bottom bar is split into three equal columns: share, comment, zan
        int textViewWidth = (AppSessionState.screenShortSide - 2 * padding) / 3;

        // Share column: left padding matches the column padding, and bottom padding adds 3 dp
        // below the theme's vertical padding.
        shareText = new TextView(getActivity6());
        shareText.setPadding(padding, getActivity6().getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding), 0, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding) + getActivity6().dpToPx(3.0F));
        shareText.setId(R.id.comment_bar_share);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_text_size));

        shareText.setOnClickListener(this);
        shareText.setTextColor(getActivity6().getThemeColor(R.color.comment_bar_text_color));
        shareText.setSingleLine();
        shareText.setEllipsize(TextUtils.TruncateAt.END);
        shareText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The cast requires the theme drawable to be a BitmapDrawable, since buildIconText reads
        // its bitmap; any other drawable type throws ClassCastException.
        shareText.setText(buildIconText("分享",
                (BitmapDrawable) getActivity6().getThemeDrawable(R.drawable.icon_share)));

        // Its width includes the padding because the text is inset by that padding on the left.
        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(
                textViewWidth + padding, RelativeLayout.LayoutParams.FILL_PARENT);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(shareText, shareParams);

        // Middle column, centered text, placed RIGHT_OF the share view, so the share id must be
        // set before this rule is resolved.
        commentText = new TextView(getActivity6());
        commentText.setId(R.id.comment_bar_comment);

        commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_text_size));
        commentText.setPadding(0, getActivity6().getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding), 0, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding) + getActivity6().dpToPx(3.0F));
        commentText.setOnClickListener(this);
        commentText.setTextColor(getActivity6().getThemeColor(R.color.comment_bar_text_color));
        commentText.setSingleLine();

        commentText.setGravity(Gravity.CENTER);
        commentText.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(textViewWidth,
                RelativeLayout.LayoutParams.FILL_PARENT);
        commentParams.addRule(RelativeLayout.RIGHT_OF, R.id.comment_bar_share);
        commentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(commentText, commentParams);

        // The zan column is a clickable container holding the label and the +1 badge; the children
        // are made non-clickable so taps reach the container's id, comment_bar_zan_container.
        RelativeLayout zan = new RelativeLayout(getActivity6());
        zan.setId(R.id.comment_bar_zan_container);
        zan.setOnClickListener(this);

        zanText = new TextView(getActivity6());
        zanText.setId(R.id.comment_bar_zan);

        zanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_text_size));

        // Right padding mirrors the share column's left padding; the bottom inset is 4 dp rather
        // than 3 dp.
        zanText.setPadding(0, getActivity6().getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding), padding,
                getActivity6().getDimenPixelSize(R.dimen.post_detail_action_bar_left_padding) + getActivity6().dpToPx(4.0F));

        zanText.setTextColor(getActivity6().getThemeColor(R.color.comment_bar_text_color));
        zanText.setSingleLine();
        zanText.setEllipsize(TextUtils.TruncateAt.END);
        zanText.setClickable(false);
        zanText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        RelativeLayout.LayoutParams zanParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zanParams.addRule(RelativeLayout.CENTER_VERTICAL);
        zanParams.leftMargin = getActivity6().dpToPx(3.0F);
        zan.addView(zanText, zanParams);

        // Red +1 badge at the container's top right, hidden until a successful zan in toggleZan
        // animates it for one second.
        plusOneText = new TextView(getActivity6());
        plusOneText.setText("+1");
        plusOneText.setTextColor(Color.RED);
        plusOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.post_detail_action_bar_text_size));
        plusOneText.setVisibility(View.GONE);
        plusOneText.setPadding(0, 0, padding, 0);
        plusOneText.setClickable(false);
        RelativeLayout.LayoutParams plusOneParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plusOneParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plusOneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zan.addView(plusOneText, plusOneParams);

        // Width includes padding for the same reason as the share column; it is anchored to the
        // parent's right edge.
        RelativeLayout.LayoutParams zanContainerParams = new RelativeLayout.LayoutParams(textViewWidth
                + padding, RelativeLayout.LayoutParams.FILL_PARENT);
        zanContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zanContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(zan, zanContainerParams);
    }

    /**
     * Creates the action container: actionText and progressBar get the same size and position
     * (centered vertically, right-aligned), so state handling shows one and hides the other.
     */
    public View createProgressView() {
        RelativeLayout container = new RelativeLayout(getContext3()) {
            // don't take over the pressed state while the parent is pressed
            @Override
            public void setPressed(boolean pressed) {
                if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };

        actionText = new TextView(getContext3());
        actionText.setGravity(Gravity.CENTER);
        actionText.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_32));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(
                R.dimen.app_detail_action_bar_text));
        // Both children duplicate the container's state, so a press on the container shows on
        // whichever child is visible.
        actionText.setDuplicateParentStateEnabled(true);


        actionText.setTextColor(getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text));

        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(getActivity6()
                .getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_width),
                getActivity6().getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_height));
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(actionText, actionParams);

        // The bar is stacked above actionText; it starts at zero progress and INVISIBLE, so the
        // label shows first.
        progressBar = new MarketProgressBar(getActivity6());
        progressBar.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_32));
        resetProgress();
        progressBar.setProgressTextSize(getActivity6().getThemeDimenPixelSize(R.dimen.app_detail_action_bar_progress_font_size));


        progressBar.setProgressTextColor(getActivity6().getThemeColor(R.color.app_detail_action_bar_button_text));

        progressBar.setDuplicateParentStateEnabled(true);
        setProgressVisible(false);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(getActivity6()
                .getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_width),
                getActivity6().getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_height));
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(progressBar, progressParams);

        // Taps anywhere in the container reach onClick; setId is applied later by initViews16, so
        // the id check there works.
        container.setOnClickListener(this);

        return container;
    }

    protected DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Marks view changes in progress; paired with endUpdate in every caller shown here.
     */
    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }

    /**
     * Empty or null text leaves the old label in place, but the progress bar is always hidden, so
     * the label area shows whatever text it last had.
     */
    public void setStatusText(CharSequence text) {
        if ((actionText != null) && TextUtils.isEmpty(text) == false) {
            beginUpdate();
            actionText.setText(text);
            actionText.setVisibility(View.VISIBLE);
            endUpdate();
        }
        setProgressVisible(false);
    }

    /**
     * Passing -1 keeps the current margin. The container's layout params must be
     * LinearLayout.LayoutParams for the cast; null params skip the change.
     */
    public void setMargins(int topMargin, int bottomMargin) {

        if (container != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            if (layoutParams != null) {
                if (topMargin != -1) {
                    layoutParams.topMargin = topMargin;
                }
                if (bottomMargin != -1) {
                    layoutParams.bottomMargin = bottomMargin;
                }
                container.requestLayout();
            }
        }
    }

    /**
     * Toggles the view with id app_detail_action_bar_top, whose click sends a share stat and calls
     * onShow2.
     */
    public void setShareVisible(boolean visible) {
        if (bottomLine != null) {
            bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            int visibility = (visible ? View.VISIBLE : View.GONE);
            divider.setVisibility(visibility);
        }
    }

    /**
     * Toggles the whole actionBarContainer, not a single line.
     */
    public void setBottomLineVisible(boolean visible) {
        if (actionBarContainer != null) {
            actionBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its space and actionText does not shift.
     */
    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            beginUpdate();
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * Non-negative values set the starting fill and show the bar; a negative value switches the
     * initial-progress mark off and leaves visibility unchanged.
     */
    public void setProgressValue(float progress) {
        if (progressBar != null) {
            if (progress >= 0) {
                beginUpdate();
                progressBar.setInitialProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                endUpdate();
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * Progress is in percent; 0 or negative leaves the bar unchanged, but actionText is hidden
     * either way, so callers that want a label must call setStatusText afterwards (as state 6
     * does).
     */
    public void updateProgress(int progress, boolean animate) {
        if (progressBar != null) {
            beginUpdate();
            if (progress > 0) {
                progressBar.setScaledProgress(progress, animate);
                progressBar.setVisibility(View.VISIBLE);
            }
            endUpdate();

        }
        setActionTextVisible(false);
    }

    private void setActionTextVisible(boolean visible) {
        if (actionText != null) {
            beginUpdate();
            actionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * Returns an icon followed by two spaces and the text, or null when either part is null. A
     * one-character placeholder is appended and the ImageSpan over it draws the bitmap in its
     * place; e.g. "12" displays as [icon]  12.
     */
    @SuppressWarnings("deprecation")
    private CharSequence buildIconText(String main, BitmapDrawable icon) {
        if ((main == null) || (icon == null)) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("a");
        Bitmap bmp = icon.getBitmap();
        ImageSpan mSpan = new ImageSpan(getActivity6(), bmp);
        builder.setSpan(mSpan, 0, builder.length(), Spannable.SPAN_POINT_MARK);
        builder.append("  ");
        builder.append(main);
        return builder;
    }

    /**
     * The icon depends on getData3().isLiked(), so this must be called again after the liked flag
     * changes to swap icons.
     */
    public void setZanText(String zan) {
        if (zanText == null) {
            return;
        }
        getActivity6().dpToPx(15.0F);
        Drawable drawable = getData3().isLiked() ? getActivity6()
                .getThemeDrawable(R.drawable.post_common_top_bar_zan_icon_cancel) : getActivity6().getThemeDrawable(
                R.drawable.post_common_top_bar_zan_icon);
        zanText.setText(buildIconText(zan, (BitmapDrawable) drawable));
    }

    /**
     * Uses the comment drawable from the theme as the leading icon; a null string gives an empty
     * label.
     */
    public void setCommentText(String comment) {
        if (commentText == null) {
            return;
        }
        commentText.setText(buildIconText(comment,
                (BitmapDrawable) getActivity6().getThemeDrawable(R.drawable.post_detail_bottom_bar_comment_bg)));
    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }

        titleView.setText(title);
    }

    /**
     * Icon URL of the current item; recomputed on each call, so it follows data changes, unlike
     * currentKey.
     */
    private String resolveKey() {
        return getData3().getIconUrl();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Width of the action container, read from a theme dimension; public so subclasses can
     * override it.
     */
    public int getActionWidth() {
        return getActivity6().getThemeDimenPixelSize(2131165746);
    }

    /**
     * Rebinds the whole header to the current data: icon, title, button mode, comment and zan
     * labels, and action state. The constructor calls it once; call it again after the item data
     * changes.
     */
    public void refresh() {
        onShow();
        setTitle(getData3().getDisplayTitle());

        if (getData3() instanceof LaunchWebItem) {
            favorite = ((LaunchWebItem) getData3()).hasDownloadAction();
        } else if (getData3() instanceof LaunchGroupItem) {
            favorite = ((LaunchGroupItem) getData3()).hasDownloadAction();
        } else {
            favorite = false;
        }

        // Counter mode: the button shows getCount() with a leading icon, wraps its content, has no
        // background and no click listener, so taps do nothing.
        if (showCounter) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(
                    getActivity6().getThemeDrawable(R.drawable.cmt_message_item_footer_spinner), null, null, null);
            actionButton.setCompoundDrawablePadding(getActivity6().dpToPx(3.0F));
            actionButton.setText("" + getData3().getCount());
            actionButton.setOnClickListener(null);
            actionButton.setTextColor(getActivity6().getThemeColor(R.color.comment_bar_text_color));
            actionButton.setEnabled(true);

            // The layout params are changed in place; the new size applies on the next layout
            // pass.
            ViewGroup.LayoutParams params = actionButton.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            actionButton.setBackgroundDrawable(null);
        } else if ((getData3().getType() == 1)
                || (getData3().getType() == 2)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
            actionButton.setCompoundDrawablePadding(0);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Follow status is looked up again from AppManager on each refresh and stored via
            // setRank2 before isFollowed is read.
            if (getData3().getType() == 2) {
                getData3().setRank2(AppManager.getInstance(getActivity6()).isForumFollowed(getData3().getTitle15()));
            } else if (getData3().getType() == 1) {
                getData3().setRank2(AppManager.getInstance(getActivity6()).isTopicFollowed(getData3().getTitle15()));
            }
            // Followed items show the open label in the green style; others show the follow prompt
            // styled with the gift background.
            if (getData3().isFollowed()) {
                actionButton.setText(getActivity6().getThemeString(R.string.app_detail_press_open_title));
                actionButton.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_86));
                actionButton.setTextColor(getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text_86));
            } else {
                actionButton.setText(getActivity6().getThemeString(R.string.app_detail_action_bar_gift));
                actionButton.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.app_detail_bottom_bar_gift));
                actionButton.setTextColor(getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text));
            }

            ViewGroup.LayoutParams params = actionButton.getLayoutParams();
            params.width = getActivity6().getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_width);
            params.height = getActivity6().getThemeDimenPixelSize(R.dimen.app_detail_action_bar_button_height);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // Counts are turned into strings by concatenation, so 0 displays as "0".
        setCommentText("" + getData3().getCommentCount());
        setZanText("" + getData3().getZanCount());

        // With a download action the status container replaces the button and resetState forces a
        // full redraw of the current status; otherwise the button is shown again, which overrides
        // the GONE set above for other types.
        if (favorite) {
            actionContainer.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            resetState();
        } else if ((actionContainer != null) && (actionButton != null)) {
            actionContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a detail theme: title and bottom-bar text colors, the background on all four
     * sections, and the back button hidden. Action parts are recolored only if currently visible,
     * so a later refresh that changes which one shows keeps the earlier colors.
     */
    @Override
    public void onThemeInfo(DetailThemeInfo info) {
        titleView.setTextColor(info.getTitleColor());
        if (actionContainer != null && actionContainer.getVisibility() == View.VISIBLE) {
            actionText.setTextColor(info.getButtonColor());
            progressBar.setBackgroundDrawable(getDrawableRes(R.drawable.app_detail_action_bar_button_1, info.getButtonColor()));
        }
        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            actionButton.setTextColor(info.getTextColor());
            actionButton.setCompoundDrawablesWithIntrinsicBounds(
                    getActivity6().getThemeDrawable(R.drawable.cmt_message_item_footer_spinner), null, null, null);
            actionButton.setCompoundDrawablePadding(getActivity6().dpToPx(3.0F));
        }
        shareText.setTextColor(info.getTextColor());
        commentText.setTextColor(info.getTextColor());
        zanText.setTextColor(info.getTextColor());
        rootView.setBackgroundColor(info.getBackgroundColor());
        bottomLine.setBackgroundColor(info.getBackgroundColor());
        container.setBackgroundColor(info.getBackgroundColor());
        bottomBar.setBackgroundColor(info.getBackgroundColor());
        backButton.setVisibility(View.GONE);
    }

    /**
     * Setting state to -1 makes the next applyState treat any code as new, so every label is
     * redrawn; suppressProgress is raised only around that one refresh.
     */
    protected void resetState() {
        state = -1;
        suppressProgress = true;
        refreshState();
        suppressProgress = false;
    }

    public void refreshState() {
        updateState(null);
    }

    /**
     * Maps the download manager's state (or the given one) plus the installed version to an action
     * state code. Returns without change when the item has no app info; download codes not listed
     * leave the state unchanged.
     */
    public void updateState(Integer downloadState) {
        AppInfo app = getData3().getAppInfo() == null ? null : getData3().getAppInfo();
        if (app == null) {
            return;
        }

        long gameId = app.getId();
        String packageName = app.getPackageName();
        int packageVersion = app.getVersionCode();

        // Passing null asks the download manager for the current state; a caller may pass a known
        // state to skip that lookup.
        if (downloadState == null) {
            downloadState = downloadManager == null ? null : downloadManager.getDownloadState(gameId);
        }

        Integer playerVersion = appManager == null ? null : appManager.getInstalledVersion(packageName);

        boolean existsPlayerVersion = (playerVersion != null);

        // No download record: not installed gives 0; an installed version older than the package
        // gives 5 (or 0 for trial apps); an installed version that is equal or newer gives 4 (or 0
        // for trial apps).
        if (downloadState == null) {
            if (existsPlayerVersion) {
                if (playerVersion < packageVersion) {
                    if (app.isTrial()) {
                        setState(0, true);
                    } else {
                        setState(5, true);
                    }
                } else {
                    if (app.isTrial()) {
                        setState(0, true);
                    } else {
                        setState(4, true);
                    }
                }
            } else {
                setState(0, true);
            }
        } else if (downloadState == 1) {
            applyState(1, downloadManager.getDownloadProgress(gameId), true);
        } else if (downloadState == 3) {
            applyState(6, downloadManager.getDownloadProgress(gameId), true);
        } else if (downloadState == 2) {
            setState(7, true);
        } else if (downloadState == 5) {
            // Code 5 becomes 3 while the install is running and 2 otherwise.
            if (downloadManager.isInstalling(gameId)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if ((downloadState == 4) || (downloadState == 10)) {
            if (existsPlayerVersion) {
                if (playerVersion < packageVersion) {
                    setState(8, true);
                } else {
                    setState(app.isTrial() ? 8 : 4, true);
                }
            } else {
                setState(8, true);
            }
        } else if (downloadState == 6) {
            if (existsPlayerVersion) {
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
     * Applies a state with no progress value; -1.0f becomes -100 percent in applyStateUi, which
     * updateProgress ignores.
     */
    protected void setState(int state, boolean force) {
        applyState(state, -1.0f, force);
    }

    /**
     * redraw is true only when the code differs from the stored one, so repeated updates of the
     * same state refresh only progress and style. force becomes the container's enabled flag;
     * every call in this class passes true.
     */
    protected void applyState(int state, float value, boolean force) {
        boolean redraw = (this.state != state);
        this.state = state;
        setActionEnabled(force);
        applyStateUi(state, redraw, value);

    }

    public void setActionEnabled(boolean enabled) {
        if (actionContainer != null) {
            actionContainer.setEnabled(enabled);
        }
    }


    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setScaledProgress(0, false);
        }
    }

    public void setActionTextEnabled(boolean enabled) {
        if (actionText != null) {
            actionText.setEnabled(enabled);
        }
    }

    /**
     * Returns without change when the activity is gone or finishing. The blue drawable and colors
     * are loaded first, so an unknown code keeps them; the chosen pair is applied to both
     * actionText and progressBar.
     */
    public void setButtonStyle(int stateType) {
        if (getActivity6() == null || getActivity6().isFinishing())
            return;
        Drawable background = getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_32);
        ColorStateList textcolor = getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text);
        switch (stateType) {
            case BUTTONSTYLE_BLUE:
                background = getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_32);
                textcolor = getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text);
                break;
            case BUTTONSTYLE_GRAY:
                background = getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_gray);
                textcolor = getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text_gray);

                break;
            case BUTTONSTYLE_GREEN:
                background = getActivity6().getThemeDrawable(R.drawable.app_detail_action_bar_button_86);
                textcolor = getActivity6().getThemeColorStateList(R.color.app_detail_action_bar_button_text_86);

                break;
            default:
                break;

        }
        if (actionText != null) {
            actionText.setBackgroundDrawable(background);
            actionText.setTextColor(textcolor);
        }
        if (progressBar != null) {
            progressBar.setBackgroundDrawable(background);
            progressBar.setProgressTextColor(textcolor);
        }

    }

    /**
     * Renders one state code. States 0, 1 and 6 update every time; the others set their label only
     * when redraw is true, but always reapply the button style. A finished known state is recorded
     * in lastState.
     */
    protected void applyStateUi(int state, boolean redraw, float value) {
        switch (state) {
            case 0:
                // State 0 needs app info; without it the method returns before lastState is
                // updated.
                if (getData3().getAppInfo() == null) {
                    return;
                }
                // Launch type 2 shows the app's own launch text instead of the download label,
                // matching onActionClick, which opens a web page for that type.
                if (getData3().getAppInfo().getLaunchType() == 2) {
                    setStatusText(getData3().getAppInfo().getLaunchText());
                } else {
                    setStatusText(getResources2()
                            .getString(R.string.app_detail_action_bar_download));
                }
                setActionTextEnabled(true);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            // Example: value 0.42 gives 42 percent. The animation is off during resetState and
            // right after state 8, so a restart does not animate from the old value.
            case 1:
                setProgressValue(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(getData3().getAppInfo().getId()));
                updateProgress((int) (value * 100), !suppressProgress
                        && (lastState != 8));
                setActionTextEnabled(true);
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            case 2:
                if (redraw) {
                    setStatusText(getResources2().getString(2131559091));
                    setActionTextEnabled(true);
                }
                setButtonStyle(BUTTONSTYLE_GRAY);
                break;
            case 3:
                if (redraw) {
                    setStatusText(getResources2().getString(2131559107));
                    setActionTextEnabled(false);
                }
                setButtonStyle(BUTTONSTYLE_GRAY);
                break;
            case 4:
                if (redraw) {
                    setStatusText(getResources2().getString(2131559330));
                    setActionTextEnabled(true);
                }
                setButtonStyle(BUTTONSTYLE_GREEN);
                break;
            case 5:
                if (redraw) {
                    resetProgress();
                    setStatusText(getResources2().getString(2131559718));
                    setActionTextEnabled(true);
                }
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            // The upgrading label is set after updateProgress, which hides actionText, and
            // setStatusText makes it visible again and hides the bar.
            case 6:
                setProgressValue(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(getData3().getAppInfo().getId()));
                updateProgress((int) (value * 100), false);
                // The upgrading label is shown only when the bar exists.
                if (progressBar != null) {
                    setStatusText(getResources2().getString(R.string.app_detail_action_bar_upgradeing));
                }
                setActionTextEnabled(true);
                setButtonStyle(BUTTONSTYLE_GRAY);
                break;
            case 7:
                if (redraw) {
                    setStatusText(getResources2().getString(R.string.app_detail_action_bar_updatewaiting));
                    setActionTextEnabled(true);
                }
                setActionTextEnabled(true);
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            case 8:
                if (redraw) {
                    resetProgress();
                    setStatusText(getResources2().getString(2131559433));
                    setActionTextEnabled(true);
                }
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            case 9:
                if (redraw) {
                    setStatusText(getResources2().getString(2131559774));
                    setActionTextEnabled(true);
                }
                setButtonStyle(BUTTONSTYLE_GRAY);
                break;
            case 10:
                if (redraw) {
                    setStatusText(getResources2().getString(2131558629));
                    setActionTextEnabled(false);
                }
                setButtonStyle(BUTTONSTYLE_BLUE);
                break;
            // Unknown codes reset state to -1, so onActionClick does nothing, and lastState keeps
            // its old value.
            default:
                this.state = -1;
                Logger.e("Undefined state " + state);
                return;
        }

        lastState = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Performs the action shown by the current state: 0 and 5 start a checked download (0 opens a
     * web page for launch type 2), 1 and 7 pause, 2 installs, 4 launches, 6 resumes, 8 retries and
     * 9 patches a delta download. States 3, 10 and -1 ignore the tap. States 0, 5 and 8 also
     * record getDelay for the state.
     */
    public void onActionClick() {

        if (getData3() == null) return;

        AppInfo info = getData3().getAppInfo();
        if (info == null) {
            return;
        }
        getData3().setAppInfo(getData3().getAppInfo());
        long gameId = info.getId();
        switch (getState()) {
            case 0:
                info.setPosition(getPosition());
                if (info.getLaunchType() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity6(), info);
                    break;
                }
                StatsReporter.record(getDelay(0));
                getDownloadManager().checkAndDownload(getActivity6(), info);
                break;
            case 1:
                getDownloadManager().pauseDownload(gameId);
                break;
            case 2:
                getDownloadManager().installDownloaded(info, false, false);
                break;
            case 4:
                getActivity6().launchApp(info.getPackageName(), info.getId());
                break;
            case 5:
                StatsReporter.record(getDelay(5));
                info.setPosition(getPosition());
                getDownloadManager().checkAndDownload(getActivity6(), info);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity6(), gameId);
                break;
            case 7:
                getDownloadManager().pauseDownload(gameId);
                break;
            case 8:
                StatsReporter.record(getDelay(8));
                info.setPosition(getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity6(), gameId);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(gameId);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any request for the previous icon, then either shows the placeholder foreground for
     * a no-avatar URL without loading, or picks a border by item type and starts loading. Type 3
     * keeps the placeholder foreground and gets a web-app icon from getLoadingDrawable.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(currentKey, this);
        currentKey = resolveKey();

        if (UrlUtils.isNoAvatarUrl(currentKey)) {
            iconView.setForegroundDrawable(getActivity6().getThemeDrawable(R.drawable.icon_bg_state_list));
            return;
        }

        if (getData3().getType() == 3) {
            iconView.setForegroundDrawable(getActivity6().getThemeDrawable(R.drawable.icon_bg_state_list));
        } else {
            iconView.setForegroundDrawable(getActivity6().getThemeDrawable(
                    R.drawable.roundrect_image_border_drawable));
        }
        imageLoader.display(currentKey, this);
    }

    @Override
    public void initViews() {
        imageLoader.cancel(currentKey, this);
    }

    /**
     * Only the current key gets a fallback, taken from the drawable cache; stale keys get null.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        if ((key != null) && key.equals(currentKey)) {
            return DrawableCache.getDrawable(key);
        }
        return null;
    }

    /**
     * The memory cache is keyed by the string of the key's hash code; on a miss it falls back to
     * the cached URL load. The item image size is used only when the key is the current icon URL.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        String id = String.valueOf(key.hashCode());
        Drawable memoryDrawable = ImageLoader4.loadDrawable(getActivity6(), id, false,
                key.equals(resolveKey()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (memoryDrawable == null) {
            memoryDrawable = ImageLoader4.loadUrlDrawableCached(getActivity6(), id, (String) key, false,
                    key.equals(resolveKey()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        }
        if ((currentKey != null) && currentKey.equals(key)
                && (getData3().getType() == 3)) {
            memoryDrawable = DrawableUtils.createWebAppIcon(memoryDrawable);
        }

        return memoryDrawable;
    }

    /**
     * Only the current key is loaded, so a callback for an item that has since been rebound is
     * dropped.
     */
    @Override
    public boolean needsLoad(Object key) {
        return ((key != null) && key.equals(currentKey));
    }

    /**
     * A drawable is shown only when its key still equals the item's icon URL at delivery time; it
     * is then stored in the drawable cache and handed to recycleDrawable.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if ((key != null) && key.equals(resolveKey())) {
            iconView.setForegroundDrawable(drawable);
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
        }

    }

    /**
     * Skipped when there is no data or the activity is finishing. The stats path is read on the
     * calling thread before the background task runs, so it reflects the screen at tap time.
     */
    protected void sendShareStat(final String text) {
        if ((getData3() == null) || (activity == null) || activity.isFinishing()) {
            return;
        }

        final String stat = StatsReporter.getPath();
        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                PostLaunchResultRequest task = new PostLaunchResultRequest(activity,
                        "");
                task.setParams((Object) text);
                task.setParams(0,
                        getStatType(),
                        getData3().getLabel() == null ? "" : getData3().getLabel(), activity.getCooperation());
                task.setPath(stat);
                task.execute();
            }
        });
    }

    /**
     * Sends a key/value counter event in the background with the item's stat tag; the path is
     * captured before scheduling, as in sendShareStat.
     */
    private void sendZanStat(final String key, final int value) {
        final String stat = StatsReporter.getPath();
        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                OnlineAnalysis task = new OnlineAnalysis(activity);
                task.setParams((Object) getData3().getStatTag());
                task.setParams(key, value);
                task.setPath(stat);
                task.execute();
            }
        });
    }

    /**
     * This and the next three getters return an empty string when there is no data, so the stat
     * calls never receive null from a missing item.
     */
    protected String getShareTitle() {
        if (getData3() == null) {
            return "";
        }
        return getData3().getTitleStatTag();
    }

    protected String getShareContent() {
        if (getData3() == null) {
            return "";
        }
        return getData3().getContentStatTag();
    }

    public String getPostUrl() {
        if (getData3() == null) {
            return "";
        }
        return getData3().getPostUrl();
    }

    protected String getShareLink() {
        if (getData3() == null) {
            return "";
        }
        return getData3().getLinkStatTag();
    }

    /**
     * Routes taps by view id: the action container, the follow button, the op-bar container, the
     * top view, the comment column, the zan container and the share column. Unknown ids are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_detail_action_bar_action:
                onActionClick();
                break;
            // A followed item calls onShow2; otherwise the tap is recorded and, if a login is
            // needed, the login screen is opened with request code 9 after registering this object
            // as the pending opinion task.
            case R.id.app_detail_action_bar_button:
                if (getData3().isFollowed()) {
                    onShow2();
                    return;
                }
                StatsReporter.record(131103L);
                if (AppPrefs.getInstance(getActivity6()).needLogin()) {
                    Intent intent = new Intent(getActivity6(),
                            AccountTransactionsActivity.class);
                    PreviewCommentManager.getInstance(getActivity6()).setOpinionTask(this);
                    getActivity6().startActivityForResult(intent, 9);
                    getActivity6().showToast(getActivity6().getThemeString(R.string.warn_detail_gift), Toast.LENGTH_SHORT);
                    return;
                }
                followItem();
                break;
            // Op-bar and top-view taps send a share stat with the content or title and then call
            // the onLogin or onShow2 hook.
            case R.id.app_detail_op_bar_1_container:
                sendShareStat(getShareContent());
                onLogin();
                break;
            case R.id.app_detail_action_bar_top:
                sendShareStat(getShareTitle());
                onShow2();
                break;
            // The numeric id shares this branch with the comment column. Taps within 500 ms of the
            // previous one are dropped. Type 1 opens the area web page anchored to comments; other
            // types open post details in comment mode.
            case 2131296859:
            case R.id.comment_bar_comment: {
                if (ViewUtils.isRepeatedClick(500)) {
                    return;
                }
                onPreShare();
                sendShareStat(getShareLink());
                Intent intent;
                if (getData3().getType() == 1) {
                    intent = new Intent(getActivity6(),
                            AreaListWebPageActivity.class);
                    intent.putExtra("EXTRA_TITLE", getData3().getPageTitle());
                    intent.putExtra("EXTRA_URL", getData3().getUrl());
                    intent.putExtra("EXTRA_PREVIEW_INNER_ID", getData3().getInnerId());
                    intent.putExtra("EXTRA_TYPE", 5);
                    intent.putExtra("EXTRA_ANCHOR", true);
                    intent.putExtra("EXTRA_DATA", getData3().getAppInfo());
                } else {
                    CommonInfo info = new CommonInfo();
                    info.setUrl(getData3().getUrl());
                    intent = new Intent(getActivity6(),
                            PostDetailsActivity.class);
                    intent.putExtra("POST_INFO", info);
                    intent.putExtra("extraIscomment", true);
                }
                getActivity6().startActivity(intent);
            }
            break;
            // Records the tap first, then toggleZan decides whether a like request is sent.
            case R.id.comment_bar_zan_container: {
                sendZanStat("BK_FORUM_SCANINNER_ZAN", 1);
                toggleZan();
            }
            break;
            // The numeric id shares this branch with the share column. Taps within 500 ms are
            // dropped, and this object is unregistered from PreviewCommentManager before sharing.
            case 2131296860:
            case R.id.comment_bar_share: {
                if (ViewUtils.isRepeatedClick(500)) {
                    return;
                }
                sendZanStat("BK_FORUM_SCANINNER_SHARE", 1);
                PreviewCommentManager.getInstance(getActivity6()).unregisterObserver(this);

                // Type 1 shares straight away with an SMS text built from the subject and URL;
                // other types set the share parameters for the BBS flow and then call
                // getSharedExtraList.
                if (getData3().getType() == 1) {
                    shareManager.setFromBBS(false);
                    shareManager.setShareSMSText("@示例应用" + getData3().getShareSubject() + getData3().getShareUrl());
                    shareManager.share(getData3().getShareSubject(), getData3().getShareDescription(), getData3()
                            .getShareSummary(), getData3().getShareUrl(), getData3().getShareImageUrl(),
                            new ShareManager.IShareContentCallBack() {

                                // Only share type 1 gets the item's timeline text, and only when
                                // it is non-empty; null is returned otherwise.
                                @Override
                                public String getShareText(int type) {
                                    String oldText = getData3().getTimelineText();

                                    if ((type == 1)
                                            && (StringUtils.isEmpty(oldText) == false)) {
                                        return oldText;
                                    }
                                    return null;
                                }

                                @Override
                                public String getShareTitle(int type) {

                                    return null;
                                }
                            }, this);
                } else {
                    shareManager.setFromBBS(true);
                    shareManager.setShareParams(getData3().getShareSubject(), getData3().getShareDescription(), getData3()
                            .getShareSummary(), getData3().getShareUrl(), getData3().getShareImageUrl(),
                            new ShareManager.IShareContentCallBack() {

                                @Override
                                public String getShareText(int type) {
                                    String oldText = getData3().getTimelineText();

                                    if ((type == 1)
                                            && (StringUtils.isEmpty(oldText) == false)) {
                                        return oldText;
                                    }
                                    return null;
                                }

                                @Override
                                public String getShareTitle(int type) {

                                    return null;
                                }
                            }, this);
                    shareManager.getSharedExtraList();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only share type 1 reports its outcome, passing the result code as the stat value.
     */
    @Override
    public void onShareResult(int shareType, int result) {
        if (shareType == 1) {
            sendZanStat("BK_FORUM_SCANINNER_SHARE_OK", result);
        }
    }

    /**
     * Type 1 follows with a FollowsInfo and type 2 with a ForumInfo, both using getTitle15 and the
     * label; other types send nothing. The pending opinion task is cleared in every case.
     */
    public void followItem() {
        if (getData3().getType() == 1) {
            FollowsInfo info = new FollowsInfo();
            info.setFollowId(getData3().getTitle15());
            info.setFollowName(getData3().getLabel());
            AppManager.getInstance(getActivity6()).follow(getActivity6(), info,
                    StatsReporter.getPath(), null);
        } else if (getData3().getType() == 2) {
            ForumInfo info = new ForumInfo();
            info.setForumId(getData3().getTitle15());
            info.setForumName(getData3().getLabel());
            AppManager.getInstance(getActivity6()).follow(getActivity6(), info,
                    StatsReporter.getPath(), null);
        }
        PreviewCommentManager.getInstance(getActivity6()).setOpinionTask(null);
    }

    /**
     * Sends one like per item: taps within 500 ms or on an already liked item are ignored. The
     * request runs on a background executor, and the zan container is made non-clickable on the UI
     * thread until the request ends. The pending opinion task is cleared on the calling thread
     * right after scheduling, while the login branch in the task may set it again.
     */
    public void toggleZan() {
        if (ViewUtils.isRepeatedClick(500)) {
            return;
        }
        if (getData3().isLiked()) {
            return;
        }

        final View view = rootView.findViewById(R.id.comment_bar_zan_container);
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                // With no network the task shows a toast and returns before the container is
                // disabled.
                if (MarketApplication.isNetworkDisabled()) {
                    getActivity6().showToastRes(R.string.warn_state_no_net, Toast.LENGTH_SHORT);
                    return;
                }
                getActivity6().post2(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(false);
                    }
                });
                // The key info carries the item id, a tag and type per item type (5 for type 1, 4
                // otherwise) and the current zan count.
                FeedKeyInfo keyInfo = new FeedKeyInfo();
                keyInfo.setId(getData3().getInnerId());
                if (getData3().getType() == 1) {
                    keyInfo.setTag(FeedKeyInfo.scanInnerTag());
                    keyInfo.setType(5);
                } else {
                    keyInfo.setTag(FeedKeyInfo.forumPostTag());
                    keyInfo.setType(4);
                }
                keyInfo.setCount(getData3().getZanCount());
                // Type 1 marks the item liked before the request, and it stores the count plus
                // one, shows the +1 badge and shows the toast whatever the response code; a 200
                // response also sends the stat.
                if (getData3().getType() == 1) {
                    getData3().setLiked(true);
                    GiveHighOpinionRequest task = new GiveHighOpinionRequest(activity);
                    task.setPath(StatsReporter.getPath());
                    task.setParams((Object) getData3().getStatTag());
                    int code = task.setParams(Long.valueOf(keyInfo.getId()),
                            Integer.valueOf(5)).execute();
                    if (code == 200) {
                        sendZanStat("BK_FORUM_SCANINNER_ZAN", 2);
                    }

                    keyInfo.setCount(getData3().getZanCount() + 1L);
                    PreviewCommentManager.getInstance(getActivity6()).updateRecord(keyInfo, true);
                    PreviewCommentManager.getInstance(getActivity6()).notifyHighOpinionChanged(keyInfo.getId(), true);

                    getActivity6().post2(new Runnable() {

                        @Override
                        public void run() {
                            Animation plusOneAnimation = AnimationUtils
                                    .loadAnimation(getActivity6(), R.anim.plusone_anim);
                            plusOneText.setVisibility(View.VISIBLE);
                            plusOneText.startAnimation(plusOneAnimation);

                            getActivity6().postDelayed2(new Runnable() {

                                @Override
                                public void run() {
                                    plusOneText.setVisibility(View.GONE);
                                }

                            }, 1000L);
                        }

                    });
                    getActivity6().showToastRes(R.string.msg_detail_zan,
                            Toast.LENGTH_SHORT);
                } else {
                    // Other types need a login; if missing, the login screen is opened with
                    // request code 3842 and the container is clickable again before returning.
                    if (AppPrefs.getInstance(getActivity6()).needLogin()) {
                        Intent intent = new Intent(getActivity6(),
                                AccountTransactionsActivity.class);
                        PreviewCommentManager.getInstance(getActivity6()).setOpinionTask(AppDetailActionBar.this);
                        getActivity6().startActivityForResult(intent, 3842);
                        getActivity6().post2(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                            }
                        });

                        return;
                    }
                    PostZanTask task = new PostZanTask(
                            getActivity6());
                    task.setPath(StatsReporter.getPath());
                    StringBuilder builder = new StringBuilder();
                    // The server's answer is written into builder; on 200 it is parsed as an
                    // integer, and a non-numeric body makes parseInt throw NumberFormatException
                    // inside the task.
                    int code = task.setParams(new Object[]{Long.valueOf(keyInfo.getId()),
                            AppPrefs.getInstance(getActivity6()).getUID()})
                            .setOutput(builder)
                            .execute();
                    if (code == 200) {
                        int result = Integer.parseInt(builder.toString());
                        // Result 1 marks the item liked in AppManager and plays the badge; any
                        // other result stores it as not liked.
                        if (result == 1) {
                            sendZanStat("BK_FORUM_SCANINNER_ZAN", 2);

                            AppManager.getInstance(getActivity6()).updateLikeState(keyInfo.getId(),
                                    true);
                            getActivity6().post2(new Runnable() {

                                @Override
                                public void run() {
                                    Animation plusOneAnimation = AnimationUtils
                                            .loadAnimation(getActivity6(), R.anim.plusone_anim);
                                    plusOneText.setVisibility(View.VISIBLE);
                                    plusOneText.startAnimation(plusOneAnimation);
                                    getActivity6().postDelayed2(new Runnable() {

                                        @Override
                                        public void run() {
                                            plusOneText.setVisibility(View.GONE);
                                        }

                                    }, 1000L);
                                }

                            });
                        } else {
                            AppManager.getInstance(getActivity6()).updateLikeState(keyInfo.getId(),
                                    false);
                        }
                    }
                    if (code == 200) {
                        getActivity6().showToastRes(R.string.msg_detail_zan,
                                Toast.LENGTH_SHORT);
                    }
                }
                // The container is made clickable again after every completed path except the
                // no-network return.
                getActivity6().post2(new Runnable() {

                    @Override
                    public void run() {
                        view.setClickable(true);
                    }

                });
            }
        });

        PreviewCommentManager.getInstance(getActivity6()).setOpinionTask(null);

    }


    /**
     * Supplies the view added to the op-bar container; called during construction.
     */
    protected abstract View createContentView();

    /**
     * Hooks below return neutral defaults (0, MATCH_PARENT, stat type 1, delay 0 or nothing) for
     * subclasses to override.
     */
    protected int getPaddingTopValue() {
        return 0;
    }

    protected int getPaddingLeftValue() {
        return 0;
    }

    protected int getStatType() {
        return 1;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void onItemChanged(long itemId) {
    }

    public void onKeyChanged(String itemkey) {
    }

    protected int getBottomPadding() {
        return 0;
    }

    public long getDelay(int state) {
        return 0L;
    }

    public void onPreShare() {

    }

    protected void onLogin() {

    }

    protected void onShow2() {

    }
}
