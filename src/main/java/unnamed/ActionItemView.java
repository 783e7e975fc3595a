/*
 * Shows one promotional action as a list row: a title, a cover picture sized from the screen
 * width, and a state row with a live countdown and an action button. initViews11 builds the views
 * from the constructor. refreshContent resizes them and calls updateCountdown, which picks the
 * phase from the server-adjusted time and runs at most one ActionCountdownTimer. That timer's
 * onFinish calls updateCountdown again to move on to the next phase. The picture loads through
 * ImageLoader4 under the action package key, and the loader callbacks drop results for a key that
 * is no longer current.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * Cover item for action.
 * 
 */
@SuppressLint("InlinedApi")
public class ActionItemView extends BaseItem<ActionInfo>
        implements
            TextViewHolder,
            ImageLoader4.ImageCallback,
            ItemView {

    // height of the cover picture relative to its width
    protected static final float MARGIN_RATIO = 0.3377193F;

    /**
     * Root view returned by getRootView; onThemeInfo paints the theme background on it.
     */
    protected RelativeLayout rootLayout;

    // Cover picture
    protected RelativeLayout iconContainer;
    protected IconView iconView;
    /**
     * Picture size in pixels; updateSizes recomputes both, with the height always equal to
     * (int)(width × MARGIN_RATIO).
     */
    protected int itemWidth;
    protected int itemHeight;
    protected RelativeLayout imageContainer;
    protected TextView titleView;
    /**
     * Holder of the countdown and button inside the state row; updateCountdown makes it visible
     * after every update.
     */
    protected View stateView;
    protected TextView actionButton;
    protected TextView countdownView;
    protected View separatorView;

    protected ImageLoader4 imageLoader;
    /**
     * Key of the request last started by onShow. It is kept so the next onShow or initViews can
     * cancel that request and needsLoad can reject any other key.
     */
    private Object cacheKey;
    /**
     * Set when getErrorDrawable returns a cached picture. The following showDrawable then sets the
     * loaded picture without animation and clears the flag.
     */
    private boolean drawableShown;

    /**
     * Both colors use -1 to mean no override, so the timer, updateCountdown and setStateColor fall
     * back to resource colors. onThemeInfo stores theme colors here.
     */
    protected int textColorOverride = -1;
    protected int countdownColor = -1;
    /**
     * Key of the last animated icon set; setIconDrawable uses it to animate at most once for the
     * same key in a row.
     */
    private Object lastIconKey;

    /**
     * When null, needsLoad depends only on the picture-loading setting.
     */
    private AdapterHost owner;
    
    /**
     * Parent list. When it is a GridContentView, its column count divides the picture width; when
     * it is null, updateSizes does nothing.
     */
    private AbsListView listView;

    public ActionItemView(final MarketBaseActivity activity, AdapterHost host,
            ActionInfo info, AbsListView parent) {
        // The host and parent are stored before initViews11 runs, because the width calculation
        // there reads listView.
        super(activity, info, host);
        owner = host;
        listView = parent;
        this.imageLoader = ImageLoader4.getInstance(activity);
        initViews11();
    }

    /**
     * Set the application drawable
     * 
     * @param drawable
     *            The image
     * @param animate
     *            Whether to do animation when setting image
     */
    public void setIconDrawable(Drawable drawable, boolean animate) {
        // A non-animated call always sets the drawable. An animated call compares the current
        // cache key with lastIconKey by reference. For the same key it returns without setting
        // anything; otherwise it records the key and animates.
        if (iconView != null) {
            if (animate) {
                animate = lastIconKey != getCacheKey();
                if (!animate) {
                    return;
                }
                lastIconKey = getCacheKey();
            }
            iconView.setContentDrawable(drawable, animate);
        }
    }

    public void setCountdownText(CharSequence text) {
        if (countdownView != null) {
            countdownView.setText(text);
        }
    }

    private ActionCountdownTimer upcomingTimer;
    private ActionCountdownTimer endedTimer;

    /**
     * Cancels and drops both timers. It is called before a new timer starts, so at most one timer
     * writes the countdown text.
     */
    private void cancelTimers() {
        if (upcomingTimer != null) {
            upcomingTimer.cancel();
            upcomingTimer = null;
        }
        if (endedTimer != null) {
            endedTimer.cancel();
            endedTimer = null;
        }
    }

    /**
     * Stop the count down timer for countdown.
     */
    public void stopCountdown() {
        cancelTimers();
    }

    protected void updateCountdown() {
        // Needs bound data. Before beginTime, a timer counts down to the start; from beginTime
        // until endTime, a timer counts down to the end; after that, fixed ended texts are shown.
        // For example, beginTime 1,000,000 with current 940,000 gives a 60,000 ms timer ticking
        // every second, and its onFinish calls this method again to start the end branch.
        long currentTms = ProtocolRequest.getElapsedSinceServer();
        Logger.log(getData3().getActionId() + ",currentTms=" + currentTms
                        + ",DEnd-value=" + (getData3().getEndTime() - currentTms)
                        + ",DStart-value="
                        + (getData3().getBeginTime() - currentTms));
        if (getData3().getBeginTime() > currentTms) {
            // before start time, count down to begin
            cancelTimers();
            long countdown = getData3().getBeginTime() - currentTms;
            // The int argument is the label string resource shown before the time, and it differs
            // between the start and end countdowns.
            upcomingTimer = new ActionCountdownTimer(countdown, 1000,
                    2131558586);
            upcomingTimer.start();
        } else if (getData3().getEndTime() > currentTms) {
            // before end time, count down to end
            cancelTimers();
            long countdown = getData3().getEndTime() - currentTms;
            endedTimer = new ActionCountdownTimer(countdown, 1000,
                    2131558587);
            endedTimer.start();
        } else if (currentTms >= getData3().getEndTime()) {
            cancelTimers();
            
            // Once the action has ended, the label takes the theme countdown color or a resource
            // color, the button shows a fixed text, and the countdown view's compound drawables
            // are removed.
            countdownView
                    .setTextColor(countdownColor == -1
                            ? getActivity().getThemeColor(2131099682)
                            : countdownColor);
            setCountdownText(getActivity()
                    .getThemeString(2131558588));
            setButtonText(getActivity().getThemeString(2131558585));
            countdownView.setCompoundDrawables(null, null, null, null);
        }
        // Runs after every branch, so the state row is shown whichever phase was chosen.
        stateView.setVisibility(View.VISIBLE);
    }

    // create views
    protected void initViews11() {
        rootLayout = new RelativeLayout(getActivity());
        int stateHeight = getResources2()
                .getDimensionPixelSize(2131165263);
        int titleHeight = getResources2()
                .getDimensionPixelSize(2131165264);
        int padding = getActivity()
                .getDimenSize(2131165337);
        
        // The width is the screen width minus side padding, shared between columns when the parent
        // is a grid with a positive column count. For example, width 1080, padding 24 and 2
        // columns give (1080 − 48) / 2 = 516, and itemHeight = (int)(516 × 0.3377193) = 174.
        itemWidth = getActivity().getScreenWidth() - padding * 2;
        if (listView instanceof GridContentView) {
            int nr = ((GridContentView) listView).getNumColumns();
            if (nr > 0) {
                itemWidth = itemWidth / nr;
            }
        }
        
        itemHeight = (int) (itemWidth * MARGIN_RATIO);
        imageContainer = new RelativeLayout(getActivity());
        // The container's fixed height stacks the title row, the picture and the state row, so it
        // must change whenever itemHeight changes, which updateSizes handles.
        rootLayout.addView(imageContainer,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        itemHeight + titleHeight + stateHeight));

        // create title row
        LinearLayout texts = new LinearLayout(getActivity());
        texts.setOrientation(LinearLayout.HORIZONTAL);
        texts.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().getThemeColor(2131099859));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity()
                        .getDimenSize(2131166027));

        // The id lets the icon container use BELOW to sit under the title row.
        texts.setId(R.id.app_item_details_action_info);
        texts.addView(titleView, detailsParams);
        RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
        textsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int textPadding = getActivity().dpToPx(12.0F);
        textsParams.setMargins(textPadding, 0, textPadding, 0);
        imageContainer.addView(texts, textsParams);

        // Create combo icon
        iconContainer = new RelativeLayout(getActivity());
        iconContainer.setId(R.id.app_combo_icon_container);

        iconView = new IconView(getContext3());
        iconView.setId(R.id.app_icon);
        iconView.setIconFlag(16, false);
        iconView.setIconFlag(1, false);
        iconView.setDefaultResource(2131231293);
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
                itemWidth, itemHeight);
        iconContainer.addView(iconView, iconViewParams);
        // The placeholder takes the icon's size and lies over it until onThemeInfo calls
        // hidePlaceholder.
        iconContainer.addView(createPlaceholder(), iconViewParams);
        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(
                itemWidth, itemHeight);
        iconContainerParams.addRule(RelativeLayout.BELOW, texts.getId());
        iconContainerParams.rightMargin = padding;
        iconContainerParams.leftMargin = padding;
        imageContainer.addView(iconContainer, iconContainerParams);

        // create action state row
        View actionState = findViewById2(2131427358);
        actionState.setId(100);
        stateView = actionState.findViewById(R.id.progress_bytes_info);
        stateView
                .setBackgroundDrawable(getActivity()
                        .getThemeDrawable(2131231535));
        countdownView = (TextView) actionState
                .findViewById(R.id.progress_bytes_text_download);
        actionButton = (TextView) actionState
                .findViewById(R.id.progress_text_action);
        if (countdownView != null) {
            countdownView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The button ignores the row's pressed state and handles its own taps, separately from a
        // click on the whole row.
        actionButton.setDuplicateParentStateEnabled(false);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null action is ignored. The shortcut screen reports one statistic code. The
                // tabbed list reports a code for tab type 1, another for type 2, and a third for
                // any other type. Other hosts report none. The ad click is then reported before
                // navigating.
                ActionInfo data3 = getData3();
                if (data3 == null) {
                    return;
                }
                if (getActivity() instanceof ShortCutActivity) {
                    StatsReporter.report(44040193L);
                } else if (getActivity() instanceof ActionListWithTabActivity) {
                    if (((ActionListWithTabActivity) getActivity()).getTabType() == 1) {
                        StatsReporter.report(53739521L);
                    } else if (((ActionListWithTabActivity) getActivity())
                            .getTabType() == 2) {
                        StatsReporter.report(53805057L);
                    } else {
                        StatsReporter.report(1441793L);
                    }
                }
                
                AdStatistics.getInstance().reportClicked(data3);
                
                // With launch info, the dispatcher navigates, given source 1 and the action id as
                // a string. Otherwise the action's web page opens with name, URL, id and source 1.
                // From the shortcut screen, it starts in a new task with CLEAR_TOP and a flag to
                // return to its parent.
                if (data3.getLaunchInfo2() != null) {
                    data3.setLaunchInfo2((BaseInfo) data3.getLaunchInfo2());
                    ActionDispatcher
                            .getInstance()
                            .dispatch(
                                    data3.getLaunchInfo2(),
                                    getActivity(),
                                    1,
                                    data3.getActId() + "");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActionWebPageActivity.class);
                    intent.putExtra("ACTION_NAME",
                            data3.getActionName());
                    intent.putExtra("ACTION_URL",
                            data3.getActUrl());
                    intent.putExtra("ACTION_ID",
                            data3.getActId());
                    intent.putExtra("ACTION_FROM", 1);
                    if (getActivity() instanceof ShortCutActivity) {
                        intent.putExtra("EXTRA_BACK2PARENT",
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    getActivity().startActivity(intent);
                }
            }
        });
        RelativeLayout.LayoutParams actionStateParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, stateHeight);
        // The row sits under the picture by id, at the fixed state-row height that is counted in
        // the container height, with 12 dp of side padding.
        actionStateParams.addRule(RelativeLayout.BELOW, iconContainer.getId());
        actionStateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        actionState.setPadding(getActivity().dpToPx(12.0F), 0,
                getActivity().dpToPx(12.0F), 0);
        imageContainer.addView(actionState, actionStateParams);

        separatorView = new View(activity);
        separatorView.setBackgroundDrawable(activity
                .getDrawableRes(2131231199));

        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A one-pixel divider aligned to the container's bottom edge; setSeparatorVisible shows or
        // removes it.
        imageContainer.addView(separatorView, divParams);
        // Applies the size at once; this does nothing when data or the parent list is still null.
        updateSizes();
    }
    
    private void updateSizes() {
        // Returns early without data, views or a parent list, so rows built with a null parent
        // keep their construction size. Otherwise it repeats the width calculation and writes only
        // the height into the icon container's params, leaving its width as created. It then
        // resets the container height to the picture plus the title and state rows.
        if ((getData3() == null) || (rootLayout == null || listView == null
                || iconContainer == null)) {
            return;
        }
        int padding = getActivity()
                .getDimenSize(2131165337);
        
        itemWidth = getActivity().getScreenWidth() - padding * 2;
        if (listView instanceof GridContentView) {
            int nr = ((GridContentView) listView).getNumColumns();
            if (nr > 0) {
                itemWidth = itemWidth / nr;
            }
        }
        
        itemHeight = (int) (itemWidth * MARGIN_RATIO);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconContainer
                .getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = itemHeight;
            iconContainer.setLayoutParams(layoutParams);
        }

        layoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();

        if (layoutParams != null) {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int stateHeight = getResources2()
                    .getDimensionPixelSize(2131165263);
            int titleHeight = getResources2()
                    .getDimensionPixelSize(2131165264);
            layoutParams.height = itemHeight + titleHeight + stateHeight;
            imageContainer.setLayoutParams(layoutParams);
        }
    }

    protected void setSeparatorVisible(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        if (separatorView == null) {
            return;
        }
        if (visibility) {
            separatorView.setVisibility(View.VISIBLE);
        } else {
            separatorView.setVisibility(View.GONE);
        }
    }

    public void refreshContent() {
        // Resizes first, then updates the countdown. Without data nothing changes, and any running
        // timer keeps going.
        if (getData3() == null) {
            return;
        }
        updateSizes();
        updateCountdown();
    }

    /**
     * A null theme or a theme id of 0 leaves all colors as they are. Otherwise it recolors the
     * title, button and divider, and stores the countdown and button colors that the timer spans
     * read. It then reruns updateCountdown so the new colors show, hides the placeholder and
     * paints the root background.
     */
    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        if (themeInfo == null || themeInfo.getThemeId() == 0) {
            return;
        }
        if (titleView != null) {
            titleView.setTextColor(themeInfo.getTitleColor());
        }
        if (actionButton != null) {
            actionButton.setTextColor(themeInfo.getButtonTextColor());
        }
        countdownColor = themeInfo.getCountdownColor();
        textColorOverride = themeInfo.getButtonTextColor();
        if (countdownView != null) {
            updateCountdown();
        }
        if (separatorView != null) {
            separatorView.setBackgroundColor(themeInfo.getDividerColor());
        }
        hidePlaceholder();
        rootLayout.setBackgroundColor(themeInfo.getRootBackgroundColor());
    }

    public void setTitle(CharSequence title) {
        // A null title is ignored, and the previous text stays.
        if (title != null) {
            titleView.setText(title);
    
        }
    }

    public void setButtonText(CharSequence text) {
        if (actionButton != null) {
            actionButton.setText(text);
        }
    }

    /**
     * The key's hash code, as a string, names the cached file, and a cached icon is returned
     * first. Otherwise the key is used as a URL, so it must be a String or the cast throws
     * ClassCastException.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        String url = String.valueOf(key.hashCode());
        Drawable icon = ImageLoader4.loadIcon(getActivity(), url, false);
        if (icon != null) {
            return icon;
        }
        return ImageLoader4.loadUrlDrawable(getActivity(), url, (String) key, false);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setStateColor(int stateColor) {
        // Without a countdown view, nothing happens. A theme countdown color overrides every
        // state. Otherwise states 1 and 2 share one resource color, state 3 uses another, and any
        // other value leaves the color unchanged.
        if (countdownView == null) {
            return;
        }
        if (countdownColor == -1) {
            switch (stateColor) {
                case 1 :

                case 2 :

                    countdownView
                            .setTextColor(getActivity().getThemeColor(2131099685));
                    break;
                case 3 :
                    countdownView
                            .setTextColor(getActivity().getThemeColor(2131099682));
                    break;
                default :
                    break;
            }
        } else {
            countdownView.setTextColor(countdownColor);
        }
    }

    @Override
    public TextView[] getTextViews() {
        return null;
    }

    @Override
    public Object getContent() {
        return this;
    }

    public Object getCacheKey() {
        // The picture key is the action's package, so bound data is required.
        return getData3().getActionPackage();
    }

    /**
     * The old request must be cancelled under the previous cacheKey before that key is replaced.
     * The icon is then cleared without animation, so a reused row shows no old picture, and a new
     * request starts with the action description as fallback.
     */
    @Override
    public void onShow() {
        // first, cancel pending request.
        imageLoader.cancel(cacheKey, this);
        setIconDrawable((Drawable) null, false);
        drawableShown = false;
        cacheKey = getCacheKey();
        imageLoader.displayWithFallback(cacheKey, getData3().getActionDesc(),
                this);
    }

    /**
     * Only cancels this row's pending picture request; it builds no views.
     */
    @Override
    public void initViews() {
        imageLoader.cancel(cacheKey, this);
    }

    /**
     * Returns the cached small drawable for the key, or null. A hit sets drawableShown, so the
     * picture that arrives later in showDrawable replaces it without a second animation.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable cacheDrawable = DrawableCache.getSmallDrawable(key);
        if (cacheDrawable != null) {
            if (!drawableShown) {
                drawableShown = true;
            }

        }
        return cacheDrawable;
    }

    /**
     * True when a cached small picture exists under either the package key or the description key.
     */
    @Override
    protected boolean needsRefresh() {
        return (DrawableCache.getSmallDrawable(getCacheKey()) != null)
                || (DrawableCache.getSmallDrawable(getData3().getActionDesc()) != null);
    }

    /**
     * Results for any key other than the current one are dropped, which guards a row that has been
     * rebound to another action. A matching picture is cached, then set without animation if a
     * cached picture was already shown, or otherwise through the once-per-key animation of
     * setIconDrawable.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key.equals(getCacheKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            if (drawableShown) {
                setIconDrawable(drawable, false);
                drawableShown = false;
            } else {
                setIconDrawable(drawable, true);
            }
        }
    }

    /**
     * Only the current key may load, and then only when isDarkModeOn allows it.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(cacheKey)) {
            return isDarkModeOn();
        }
        return false;
    }

    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    public boolean isDarkModeOn() {
        return isDarkModeAllowed();
    }

    public boolean isDarkModeAllowed() {
        // Without an owner, the picture-loading setting decides alone. With one, the owner's
        // buildViews must also return true.
        if (owner == null) {
            return isPicLoadAllowed();
        } else {
            return isPicLoadAllowed()
                    && owner.buildViews();
        }
    }

    /**
     * Timer that writes the remaining time into the countdown view each second, after the label
     * from textRes.
     */
    class ActionCountdownTimer extends CountDownTimer {

        /**
         * Text from the last tick; the view is rewritten only when the text changes.
         */
        private String lastText;
        private int textRes;

        public ActionCountdownTimer(long millisInFuture,
                long countDownInterval, int textRes) {
            super(millisInFuture, countDownInterval);
            this.textRes = textRes;
        }

        /**
         * Re-checks the phase, so a finished start countdown hands over to the end countdown and a
         * finished end countdown shows the ended state.
         */
        @Override
        public void onFinish() {
            updateCountdown();
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time. For example, 90,061,000 ms is 90,061 s, giving 1 day,
            // (90,061 mod 86,400) / 3,600 = 1 hour, (90,061 mod 3,600) / 60 = 1 minute and 1
            // second.
            long secondsLeft = millisUntilFinished / 1000;
            long daysLeft = secondsLeft / 86400;
            long hrsLeft = secondsLeft % 86400 / 3600;
            long minutesLeft = secondsLeft % 3600 / 60;
            secondsLeft = secondsLeft % 60;
            StringBuilder builder = new StringBuilder();
            String part1 = getActivity().getString(textRes);
            builder.append(part1).append(" ");
            // Leading zero units are left out: under a minute only seconds show, and under an hour
            // only minutes and seconds.
            if (daysLeft == 0 && hrsLeft == 0 && minutesLeft == 0) {
                builder.append(getActivity().getString(2131558785,
                        secondsLeft));
            } else if (daysLeft == 0 && hrsLeft == 0) {
                builder.append(getActivity().getString(2131558784,
                        minutesLeft))
                        .append(" ");
                builder.append(getActivity().getString(2131558785,
                        secondsLeft));
            } else if (daysLeft == 0) {
                builder.append(getActivity().getString(2131558783, hrsLeft))
                        .append(" ");
                builder.append(getActivity().getString(2131558784,
                        minutesLeft))
                        .append(" ");
                builder.append(getActivity().getString(2131558785,
                        secondsLeft));
            } else {
                // Days are folded into hours rather than shown, so the example above reads 25
                // hours, 1 minute, 1 second.
                hrsLeft = daysLeft * 24 + hrsLeft;
                builder.append(getActivity().getString(2131558783, hrsLeft))
                        .append(" ");
                builder.append(getActivity().getString(2131558784,
                        minutesLeft))
                        .append(" ");
                builder.append(getActivity().getString(2131558785,
                        secondsLeft));
            }
            String text = builder.toString();
            if (!text.equals(lastText)) {
                lastText = text;
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                // Numbers take the button text color, and the label and unit texts take the
                // countdown color, each from the theme when set and from resources otherwise.
                int normalColor = textColorOverride == -1 ? getActivity()
                        .getColorRes(2131099706)
                        : textColorOverride;
                int highlightColor = countdownColor == -1 ? getActivity()
                        .getColorRes(2131099683)
                        : countdownColor;
                sb.setSpan(new ForegroundColorSpan(highlightColor), 0,
                        part1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Spans start after the label and its space and follow the parts in the order they
                // were appended; by this point hrsLeft already includes the folded days.
                int current = part1.length() + 1;
                if (daysLeft != 0 || hrsLeft != 0 || minutesLeft != 0) {
                    if (daysLeft == 0 && hrsLeft == 0) {
                        // do not show days and hours when they are zero
                        current = appendCountdownPart(minutesLeft, current, sb,
                                normalColor, highlightColor, text, 3);
                    } else {
                        current = appendCountdownPart(hrsLeft, current, sb,
                                normalColor, highlightColor, text, 4);
                        current = appendCountdownPart(minutesLeft, current, sb,
                                normalColor, highlightColor, text, 3);
                    }
                }
                appendCountdownPart(secondsLeft, current, sb, normalColor,
                        highlightColor, text, 2);

                // At 1,000 hours or more, about 41.7 days, a fixed string replaces the colored
                // countdown.
                if (hrsLeft >= 1000) {
                    setCountdownText(getActivity().getThemeString(2131559152));
                } else {
                    setCountdownText(sb);
                }
            }
        }
    }

    private int appendCountdownPart(long part, int offset,
            SpannableStringBuilder sb, int normalColor, int highlightColor,
            String fullText, int unit) {
        // Colors the number's digits with normalColor and the next unit characters with
        // highlightColor, clamped to the text length. It returns the end so the next part starts
        // there; for example, part 5 at offset 10 with unit 3 colors [10,11) and [11,14) and
        // returns 14.
        int len = (part + "").length();
        int end = offset + len;
        sb.setSpan(new ForegroundColorSpan(normalColor), offset, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int unitend = end + unit;
        unitend = unitend > fullText.length() ? fullText.length() : unitend;
        sb.setSpan(new ForegroundColorSpan(highlightColor), end, unitend,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return unitend;
    }
}
