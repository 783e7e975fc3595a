/*
 * Builds a themed dialog layout entirely in code: a title bar, a padded body whose inner holder
 * shows one content view at a time, a one-pixel divider and a bar of up to three equal-width
 * buttons. The constructor creates every child through initViews and reads sizes, colours,
 * drawables and strings from the host activity's theme, so the activity must be ready at
 * construction time. Public setters then change texts, listeners, visibility, padding and the
 * content. Every content setter ends in setContentViewWithParams, which removes the previous
 * content first. Visibility changes of the negative and neutral buttons re-run
 * updateButtonDividers so dividers and button backgrounds match the buttons still shown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

/**
 * Extends a vertical LinearLayout, so the children added in initViews stack top to bottom in the
 * order they are added.
 */
public class DialogContentLayout extends LinearLayout
{

    /**
     * Host activity, used both as the Context of every child view and as the source of all themed
     * resource lookups.
     */
    private MarketBaseActivity activity;

    /**
     * Holds the logo, the title text and both X buttons; setTitleView can empty it and put a
     * caller's view in their place.
     */
    private RelativeLayout titleBar;

    private TextView titleView;

    /**
     * Second X button at the same right-aligned spot as closeButton, hidden at start; its click
     * handler comes from setTitleExitClickListener.
     */
    private ImageButton titleExitButton;

    private View logoView;

    /**
     * Horizontal row holding, left to right: negative button, divider, neutral button, divider,
     * positive button.
     */
    private LinearLayout buttonBar;

    private TextView positiveButton;
    
    // 对话框支持三个按钮
    private TextView neutralButton;

    private TextView negativeButton;

    private ImageButton closeButton;

    /**
     * Sits between the negative and neutral buttons.
     */
    private View negativeDivider;

    private View bottomDivider;

    /**
     * Sits between the neutral and positive buttons.
     */
    private View neutralDivider;

    /**
     * Stays null until addAdsContainer runs, which is why getAdsContainer can return null.
     */
    protected FrameLayout adsContainer;

    /**
     * Vertical, padded wrapper that takes the height left over by the title and button bars;
     * contentHolder is its only child here.
     */
    protected LinearLayout bodyLayout;

    protected LinearLayout contentHolder;

    /**
     * Content currently shown, kept so the next content setter can remove it from contentHolder
     * before adding the new one.
     */
    private View contentView;

    public DialogContentLayout(MarketBaseActivity activity)
    {
        super(activity);
        this.activity = activity;

        initViews();
    }

    public Context getThemeContext()
    {
        return activity;
    }

    public View getContentView()
    {
        return contentView;
    }

    private void initViews()
    {
        // The vertical order on screen is the order of addView calls below: title bar, body,
        // bottom divider, button bar.
        setOrientation(LinearLayout.VERTICAL);

        // One themed padding value, used on the left and right of both the title bar and the body.
        int halfPadding = activity.getThemeDimenPixelSize(2131165552);

        // titleBar
        titleBar = new RelativeLayout(getThemeContext());
        titleBar.setId(R.id.market_dialog_title_root);
        titleBar.setBackgroundDrawable(activity.getThemeDrawable(2131230877));
        titleBar.setPadding(halfPadding, 0, halfPadding, 0);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                activity.getThemeDimenPixelSize(2131165574));
        addView(titleBar, layoutParams);

        // titleBar-LogoView
        logoView = new View(getThemeContext());
        // The id is needed because the title text's RIGHT_OF rule refers to this view.
        logoView.setId(R.id.market_dialog_logo);
        logoView.setBackgroundDrawable(activity.getThemeDrawable(2131231761));
        int logoSize = activity.getThemeDimenPixelSize(2131165575);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int rightMargin = activity.getThemeDimenPixelSize(2131165577);
        logoLayoutParams.setMargins(0, 0, rightMargin, 0);
        titleBar.addView(logoView, logoLayoutParams);
        // Starts hidden; setLogoVisible shows it.
        logoView.setVisibility(View.GONE);

        // titleBar-titleView
        titleView = new TextView(getThemeContext());
        titleView.setTextColor(activity.getThemeColor(2131099840));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131165578));
        // Default title text from a string resource, shown until setTitle replaces it.
        titleView.setText(2131558912);
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
        titleBar.addView(titleView, titleViewLayoutParams);

        // titleBar-btn x
        closeButton = new ImageButton(activity);
        closeButton.setImageDrawable(activity.getThemeDrawable(2131231470));
        // A null background leaves only the icon visible, without a button frame.
        closeButton.setBackgroundDrawable(null);
        closeButton.setVisibility(View.GONE);
        int closeButtonSize = activity.getThemeDimenPixelSize(2131165573);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(closeButtonSize,
                closeButtonSize);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 5 dp of padding on each side shrinks the icon inside the square button; the exit button
        // below reuses the same value.
        final int p = activity.dpToPx(5.0F);
        closeButton.setPadding(p, p, p, p);
        titleBar.addView(closeButton, closeButtonLayoutParams);

        titleExitButton = new ImageButton(getThemeContext());
        titleExitButton.setImageDrawable(activity.getThemeDrawable(2131231470));
        titleExitButton.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams exitButtonLayoutParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        exitButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        exitButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleExitButton.setPadding(p, p, p, p);
        titleBar.addView(titleExitButton, exitButtonLayoutParams);
        // The exit button starts hidden through the same setter callers use to show it.
        setTitleExitVisible(false);

        // bodyLayout must exist before addContentHolder runs, because the holder is added into it;
        // swapping these two calls would throw a NullPointerException.
        addBodyLayout(halfPadding, layoutParams);

        addContentHolder(halfPadding, layoutParams);

        bottomDivider = new View(getThemeContext());
        bottomDivider.setId(R.id.market_dialog_bottom_divider);
        bottomDivider.setBackgroundResource(2131231199);
        // A height of 1 px draws a hairline between the body and the button bar.
        LayoutParams bottomDividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(bottomDivider, bottomDividerLayoutParams);

        buttonBar = new LinearLayout(getThemeContext());
        buttonBar.setId(R.id.market_dialog_button_root);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams btnBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(buttonBar, btnBarLayoutParams);
        // 按钮高度控制
        int buttonBarHeight = activity.getThemeDimenPixelSize(2131165536);

        positiveButton = new TextView(getThemeContext());
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setTextColor(activity.getThemeColor(2131099834));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131165538));
        
        neutralButton = new TextView(getThemeContext());
        neutralButton.setVisibility(View.GONE);
        neutralButton.setGravity(Gravity.CENTER);
        neutralButton.setBackgroundResource(2131231015);
        neutralButton.setTextColor(activity.getThemeColor(2131099834));
        neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131165538));
        
        neutralDivider = new View(getThemeContext());
        neutralDivider.setVisibility(View.GONE);
        neutralDivider.setId(R.id.market_dialog_negative_neutral_divider);
        neutralDivider.setBackgroundResource(2131231199);
        // 1 px wide and as tall as the bar; this params object is passed for both dividers.
        LayoutParams dividerLayoutParamsTemp = new LayoutParams(1, LayoutParams.MATCH_PARENT);

        negativeButton = new TextView(getThemeContext());
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setTextColor(activity.getThemeColor(2131099833));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131165538));
        
        negativeDivider = new View(getThemeContext());
        negativeDivider.setId(R.id.market_dialog_negative_positive_divider);
        negativeDivider.setBackgroundResource(2131231199);
        
        // Each button has weight 1, so the visible buttons split the bar width evenly, e.g. two
        // visible buttons take half each; GONE buttons take no share.
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonBarHeight);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayoutParams.weight = 1.0F;
        // The insertion order here fixes the left-to-right order that updateButtonDividers relies
        // on.
        buttonBar.addView(negativeButton, buttonLayoutParams);
        buttonBar.addView(negativeDivider, dividerLayoutParamsTemp);
        buttonBar.addView(neutralButton, buttonLayoutParams);
        buttonBar.addView(neutralDivider, dividerLayoutParamsTemp);
        buttonBar.addView(positiveButton, buttonLayoutParams);

        // Start with the paired backgrounds, the same ones updateButtonDividers gives the left and
        // right buttons when two are shown.
        positiveButton.setBackgroundDrawable(activity.getDrawableRes(2131231201));
        negativeButton.setBackgroundDrawable(activity.getDrawableRes(2131231200));
    }

    /**
     * Added after initViews has finished, so the container goes below the button bar at the end of
     * the vertical stack.
     */
    public void addAdsContainer(LayoutParams layoutParams) {
        adsContainer = new FrameLayout(getThemeContext());
        addView(adsContainer, layoutParams);
    }

    /**
     * 获取到顶部广告栏的viewGroup，如果不存在就返回null
     */
    public ViewGroup getAdsContainer() {
        return adsContainer;
    }

    /**
     * Content views go into this holder, not straight into bodyLayout, so the body's padding and
     * background stay around whatever content is set.
     */
    public void addContentHolder(int halfPadding, LayoutParams layoutParams) {
        contentHolder = new LinearLayout(getThemeContext());
        contentHolder.setGravity(Gravity.CENTER_VERTICAL);
        // CONTENT的显示部分区域
        LinearLayout.LayoutParams contentHolderLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentHolderLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        bodyLayout.addView(contentHolder, contentHolderLayoutParams);
    }

    /**
     * Width comes from getDialogWidth, which is called during construction, so an override runs
     * before the subclass's own fields are assigned.
     */
    public void addBodyLayout(int halfPadding, LayoutParams layoutParams) {
        bodyLayout = new LinearLayout(getThemeContext());
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        // CONTENT部分布局
        LayoutParams bodyLayoutParams = new LayoutParams(getDialogWidth(), 0, 1.0F);
        // Horizontal padding follows the title bar and vertical padding is 16 dp; setBodyPadding
        // and setContentPadding replace all four values later.
        bodyLayout.setPadding(halfPadding, activity.dpToPx(16.0F), halfPadding, activity.dpToPx(16.0F));
        addView(bodyLayout, bodyLayoutParams);
    }

    /**
     * Returns WRAP_CONTENT here; the layout created by MarketDialog.Builder overrides it to return
     * the builder's preferred width.
     */
    public int getDialogWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * 根据各个按钮的VISIBILITY刷新分割线和按钮背景
     */
    private void updateButtonDividers()
    {
        // Counts every button that is not GONE, so an INVISIBLE button counts too; a count of zero
        // or three leaves dividers and backgrounds as the visibility setters left them.
        int buttonCount = 0;
        buttonCount += positiveButton.getVisibility() == View.GONE ? 0 : 1;
        buttonCount += negativeButton.getVisibility() == View.GONE ? 0 : 1;
        buttonCount += neutralButton.getVisibility() == View.GONE ? 0 : 1;

        if (buttonCount == 1)
        {
            // Picks the lone button in the order positive, negative, neutral, judged by VISIBLE.
            TextView visibleButton = positiveButton;
            if (positiveButton.getVisibility() == View.VISIBLE) {
                visibleButton = positiveButton;
            } else if (negativeButton.getVisibility() == View.VISIBLE) {
                visibleButton = negativeButton;
            } else {
                visibleButton = neutralButton;
            }
            neutralDivider.setVisibility(View.GONE);
            negativeDivider.setVisibility(View.GONE);
            // A lone button gets its own background and no left margin, e.g. undoing the 2 dp set
            // by setPositiveMargin.
            visibleButton.setBackgroundDrawable(activity.getDrawableRes(2131230867));
            ((LinearLayout.LayoutParams)visibleButton.getLayoutParams()).leftMargin = 0;
        } else if (buttonCount == 2)
        {
            // With two buttons the left one is the negative if it is visible, otherwise the
            // neutral, and exactly the divider lying between them is shown; e.g. negative plus
            // positive shows negativeDivider while neutralDivider stays GONE.
            TextView leftButton, rightButton;
            if (negativeButton.getVisibility() == View.VISIBLE) {
                leftButton = negativeButton;
                rightButton = neutralButton.getVisibility() == View.VISIBLE ? neutralButton : positiveButton;
                neutralDivider.setVisibility(View.GONE);
                negativeDivider.setVisibility(View.VISIBLE);
            } else {
                leftButton = neutralButton;
                rightButton = positiveButton;
                neutralDivider.setVisibility(View.VISIBLE);
                negativeDivider.setVisibility(View.GONE);
            }

            leftButton.setBackgroundDrawable(activity.getDrawableRes(2131231200));
            rightButton.setBackgroundDrawable(activity.getDrawableRes(2131231201));
        }
    }

    public void setPositiveMargin(MarketBaseActivity activity)
    {
        // Uses the passed activity for dp conversion; the margins are 2 dp on the left and 6 dp on
        // the right.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = MarketBaseActivity.dpToPx(activity, 2.0F);
        layoutParams.rightMargin = MarketBaseActivity.dpToPx(activity, 6.0F);
    }

    /**
     * 设置内容区域描边padding，单位px
     */
    public void setBodyPadding(int left, int top, int right, int bottom)
    {
        // Guards against use before bodyLayout has been created.
        if (bodyLayout != null)
            bodyLayout.setPadding(left, top, right, bottom);
    }

    /**
     * 内容区域左右、上下的padding，单位px
     */
    public void setContentPadding(int horizontal, int vertical)
    {
        setBodyPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * 按钮栏左右、上下的padding，单位px
     */
    public void setButtonPadding(int horizontal, int vertical)
    {
        // Replaces all four paddings of the button bar.
        buttonBar.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public void setLogoVisible(boolean visible)
    {
        if (logoView != null)
        {
            logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(int titleRes)
    {
        // Resolves the string through the theme, then goes through the CharSequence overload.
        setTitle(activity.getThemeString(titleRes));
    }

    public void setTitle(CharSequence titleText)
    {
        if (titleView != null)
        {
            titleText = StringUtils.safeString(titleText);
            titleView.setText(titleText);
        }
    }

    public void setTitleExitVisible(boolean visible) {
        if (titleExitButton != null) {
            titleExitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleExitClickListener(OnClickListener onClickListener) {
        titleExitButton.setOnClickListener(onClickListener);
    }

    public void setBtnCloseVisible(boolean visible)
    {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPositiveButtonText(int positiveButtonRes)
    {
        setPositiveButtonText(activity.getThemeString(positiveButtonRes));
    }

    public void setPositiveButtonText(CharSequence positiveButtonText)
    {
        positiveButton.setText(positiveButtonText);
    }

    public void setPositiveButtonTextSize(int type, float size)
    {
        positiveButton.setTextSize(type, size);
    }

    public void setPositiveButtonListener(View.OnClickListener onClickListener)
    {
        positiveButton.setOnClickListener(onClickListener);
    }

    public void setPositiveButtonVisible(boolean visible)
    {
        positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Sets the button and its divider together, then updateButtonDividers overrides both dividers
     * when one or two buttons remain; with three shown, the divider states set by the two setters
     * stay.
     */
    public void setNeutralButtonVisible(boolean visible) {
        neutralButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        neutralDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateButtonDividers();
    }
    
    public void setNeutralButtonText(int neutralButtonRes) {
        setNeutralButtonText(activity.getThemeString(neutralButtonRes));
    }
    
    public void setNeutralButtonText(CharSequence neutralButtonText)
    {
        neutralButton.setText(neutralButtonText);
    }
    
    public void setNeutralButtonListener(View.OnClickListener onClickListener) {
        neutralButton.setOnClickListener(onClickListener);
    }

    public void setCloseButtonListener(View.OnClickListener onClickListener)
    {
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Same pattern as setNeutralButtonVisible, for the negative button and its divider.
     */
    public void setNegativeButtonVisible(boolean visible)
    {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        negativeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateButtonDividers();
    }

    public void setNegativeButtonText(int negativeButtonRes)
    {
        setNegativeButtonText(activity.getThemeString(negativeButtonRes));
    }

    public void setNegativeButtonText(CharSequence negativeButtonText)
    {
        negativeButton.setText(negativeButtonText);
        // Setting the text also forces the negative button VISIBLE.
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButtonTextSize(int type, float size)
    {
        negativeButton.setTextSize(type, size);
    }

    public void setNegativeButtonListener(View.OnClickListener onClickListener)
    {
        negativeButton.setOnClickListener(onClickListener);
    }

    public void setTitleVisible(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleBar.setVisibility(visibility);
    }

    public void setButtonsVisible(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        buttonBar.setVisibility(visibility);
        // The divider above the button bar is shown or hidden together with it.
        bottomDivider.setVisibility(visibility);
    }

    public void setButtonBarBackgroundResource(int resid)
    {
        buttonBar.setBackgroundResource(resid);
    }

    public void setButtonBarBackgroundDrawable(Drawable drawable)
    {
        buttonBar.setBackgroundDrawable(drawable);
    }

    public void setTitleTextColor(int color)
    {
        titleView.setTextColor(color);
    }

    /**
     * Changes the positive and negative buttons only; the neutral button keeps its own colour.
     */
    public void setButtonTextColor(int color)
    {
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
    }

    /**
     * Like setButtonTextColor, this leaves the neutral button unchanged.
     */
    public void setButtonResource(int buttonResource)
    {
        positiveButton.setBackgroundResource(buttonResource);
        negativeButton.setBackgroundResource(buttonResource);
    }

    public void setButtonDrawable(int buttonDrawable)
    {
        positiveButton.setBackgroundDrawable(activity.getThemeDrawable(buttonDrawable));
        negativeButton.setBackgroundDrawable(activity.getThemeDrawable(buttonDrawable));
    }

    public void setBottomDividerDrawable(Drawable drawable)
    {
        bottomDivider.setBackgroundDrawable(drawable);
    }

    /**
     * Null is ignored, so the built-in title bar stays as it was.
     */
    public void setTitleView(View titleView)
    {
        if (titleView == null)
        {
            return;
        }
        // Removes the logo, title text and both X buttons; later setTitle or setLogoVisible calls
        // still update those fields, but they are no longer on screen.
        titleBar.removeAllViews();
        // Lets the caller's view decide the bar height instead of the themed fixed height.
        titleBar.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        // A view without RelativeLayout params is given WRAP_CONTENT params of that type before it
        // is added to the title bar.
        if (!(titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams))
        {
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        titleBar.addView(titleView);
    }

    /**
     * Removes the previous content first, so the holder shows at most one content view; passing
     * null just clears it.
     */
    public void setContentViewWithParams(View view, ViewGroup.LayoutParams params)
    {
        if (contentView != null)
        {
            contentHolder.removeView(contentView);
        }
        contentView = view;
        if (contentView == null)
        {
            return;
        }

        // Every content view gets the same id; only one is in the holder at a time.
        contentView.setId(R.id.market_dialog_content);
        if (params == null)
        {
            // With no params given, content wraps its own size.
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        contentHolder.addView(contentView, params);
    }

    public void setContentView(View view)
    {
        setContentViewWithParams(view, null);
    }

    /**
     * Same as setScrollableTextContentById with scrolling off.
     */
    public void setTextContent(int textContentRes)
    {
        setScrollableTextContentById(textContentRes, false);
    }

    public void setScrollableTextContentById(int textContentRes, boolean scrollable)
    {
        setScrollableTextContent(activity.getThemeString(textContentRes), scrollable);
    }
    
    public void setTextContent(CharSequence textContent)
    {
        setScrollableTextContent(textContent, false);
    }
    
    /**
     * Replaces the title bar height with another themed dimension; the bar already has layout
     * params because initViews added it.
     */
    public void updateTitleHeight() {
        int theme_no_logo_title_height = activity.getThemeDimenPixelSize(2131165572);
        if (titleBar != null) {
            titleBar.getLayoutParams().height = theme_no_logo_title_height;
        }
    }
    
    /**
     * Worked example: on a 1920 px tall screen where dpToPx(200) gives 600, the limit is 1920 ×
     * 0.9 − 600 = 1128 px.
     */
    private int getMaxHeight() {
        // 屏幕高度的90%减去200dp
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int px  = (int)(dm.heightPixels * 0.9 - activity.dpToPx(200.0F));
        return px;
    }

    /**
     * Shows text in a themed text view, caps its height once the line count is known and, when
     * scrollable, later moves it into a ScrollView.
     */
    public void setScrollableTextContent(CharSequence textContent, boolean scrollable)
    {
        final TextView textView = new DescTextView(getThemeContext());
        textView.setTextColor(activity.getThemeColor(2131099836));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(2131165551));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(StringUtils.safeString(textContent));
        
        // Added at once so it gets laid out; the checks below need its line count.
        setContentView(textView);
        
        // Runs after the text view has been laid out; before that getLineCount returns 0.
        textView.post(new Runnable() {
            @Override
            public void run() {
                int px  =getMaxHeight();
                // Estimated height is text size times line count, with no line spacing; e.g. 42 px
                // × 30 lines = 1260 > 1128, so the height is capped at 1128 px.
                if (activity.getThemeDimenPixelSize(2131165551) * textView.getLineCount() > px) {
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    lp.height = px;
                    textView.setLayoutParams(lp);
                }
                if (textView.getLineCount() == 1) {
                    // A single line gets 10 dp above and below.
                    textView.setPadding(0, activity.dpToPx(10.0F), 0, activity.dpToPx(10.0F));
                } else {
                    String miuiVersion = StorageUtil.getSystemProperty("ro.miui.ui.version.code");
                    // Multi-line text gets 2 dp of bottom padding when the system property is
                    // empty or missing, 8 dp when it has a value.
                    if (TextUtils.isEmpty(miuiVersion)) {
                        textView.setPadding(0, 0, 0, activity.dpToPx(2.0F));
                    } else {
                        textView.setPadding(0, 0, 0, activity.dpToPx(8.0F));
                    }
                }
            }
        });

        if (scrollable) {  //可滚动的文本
            // Delayed by 300 ms so the text view has been shown and measured in the holder first;
            // the line count read below depends on that.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Detaches the text view from contentHolder; a view cannot be added to the
                    // RelativeLayout below while it still has a parent.
                    setContentView(null);
                    ScrollView sv = new ScrollView(getContext());
                    RelativeLayout rl = new RelativeLayout(getContext());
                    rl.addView(textView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    sv.addView(rl, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    int px  = getMaxHeight();
                    if (activity.getThemeDimenPixelSize(2131165551) * textView.getLineCount() > px) {
                        // Text taller than the limit gets a ScrollView of exactly the limit
                        // height, so the text scrolls inside it.
                        setContentViewWithParams(sv, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, px));
                    } else {
                        setContentView(sv);
                    }
                }
            }, 300L);
        }
    }

    public void setListContent(ListAdapter listAdapter)
    {
        ListView listView = new MarketListView(activity);
        // A cache colour hint of 0 keeps scrolling from painting a solid colour behind the
        // transparent list.
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(Color.TRANSPARENT);

        listView.setAdapter(listAdapter);

        setContentView(listView);
    }

    public void setGridContent(ListAdapter listAdapter)
    {
        GridContentView gridView = new GridContentView(activity);
        // Fixed at three columns.
        gridView.setNumColumns(3);
        gridView.setCacheColorHint(0);
        gridView.setBackgroundColor(Color.TRANSPARENT);

        gridView.setAdapter(listAdapter);

        setContentView(gridView);
    }

    public void setWebContent(String textContent)
    {
        WebView webView = new WebView(activity);
        // Loads the HTML string directly as UTF-8 with an empty base URL.
        webView.loadDataWithBaseURL("", textContent, "text/html", "utf-8", "");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the user follows is handed to another app as a browsable VIEW intent
                // instead of loading inside the dialog.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                it.addCategory(Intent.CATEGORY_BROWSABLE);

                try {
                    activity.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    // No app can open the link: the error is logged and the click does nothing.
                    Logger.logError(e);
                }
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        });

        setContentView(webView);
    }

    @SuppressLint("NewApi")
    public void setContentBackground(Drawable drawable)
    {
        // The background goes on bodyLayout, so it also covers the body's padding.
        bodyLayout.setBackgroundDrawable(drawable);
    }
}
