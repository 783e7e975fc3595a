/*
 * Displays one prize as a list row whose description can be expanded in place, and handles the
 * click that redeems it. The expand state lives on the ToggleItem as an index, so it survives view
 * rebinding: 0 is collapsed, 1 expanded, and 2 collapsed with the arrow hidden. The status state
 * lives in this holder: -1 unset, 0 when the item is enabled, 1 otherwise. bindAll fills the text
 * fields and then calls updateContent and refreshState, which rely on createBottomView having
 * built the content text and arrow. The holder registers itself as its own click listener, and
 * onHolderClick routes a click in state 0 to sign-in or redemption.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

public class PrizeDetailItem extends AppItemHolder implements ClickListener {

    /**
     * Starts at -1; applyState keeps only 0 and 1 and resets anything else to -1.
     */
    private int state;

    private LinearLayout container;
    private TextView contentView;
    private RotateButton expandButton;
    private AppManager appManager;

    /**
     * Selects which analytics events a click logs: 1 and 2 each have their own, and other values
     * log none.
     */
    private int type;

    /**
     * Used by toggleExpand to scroll a newly expanded row into view when the row is not inside a
     * list.
     */
    private ScrollView scrollView;

    /**
     * Casts to ToggleItem, so any other object throws ClassCastException. bindInfo then calls the
     * superclass version, which avoids looping back into this override.
     */
    @Override
    public void bindData(Object obj) {
        bindInfo((ToggleItem) obj);
    }

    /**
     * resetState sets -1 before any state is applied, so the first real state counts as a change
     * and the status is styled. initState then hides the rating, switch and badges and stretches
     * the info area.
     */
    public PrizeDetailItem(MarketBaseActivity activity,
            ListItemController controller, ToggleItem task,
            int type) {
        super(activity, controller, task);
        this.appManager = AppManager.getInstance((Context) activity);
        this.type = type;
        setExpandListener(this);
        resetState();
        initState();
    }

    public int getState() {
        return state;
    }

    public void bindInfo(ToggleItem data) {
        super.bindData(data);
    }

    private void resetState() {
        this.state = -1;
    }

    /**
     * An enabled item maps to state 0 and any other to 1; null data leaves the state untouched.
     */
    public void refreshState() {
        ToggleItem task = (ToggleItem) getData3();
        if (task == null)
            return;
        setState(task.isEnabled() ? 0 : 1, true);
    }

    /**
     * The change flag lets applyState skip restyling when the state repeats. Calling with 0 twice
     * restyles only the first time, though the animate flag is still updated on each call.
     */
    protected void setState(int state, boolean animated) {
        boolean refresh = this.state != state;

        this.state = state;
        setAnimate(animated);
        applyState(state, refresh);
    }

    /**
     * Restyles the status only when refresh is true: state 0 uses a colour state list, and state 1
     * uses a single colour.
     */
    protected void applyState(int state, boolean refresh) {
        switch (state) {
        case 0:
            if (refresh) {

                setStatusBackground(getActivity6().getThemeDrawable(
                        2131231216));
                setStatusText(activity.getString(2131559364));

                setStatusColorList(getActivity6().getThemeColorStateList(
                        2131099849));
            }
            break;
        case 1:
            if (refresh) {
                setStatusBackground(getActivity6().getThemeDrawable(
                        2131230946));
                setStatusText(activity.getString(2131559363));
                setStatusColor(activity
                        .getThemeColor(2131099860));
            }
            break;

        // An unknown value is logged and the state goes back to -1, so the next valid state is
        // treated as a change.
        default:
            this.state = -1;
            Logger.e("Undefined state " + state);
            break;
        }
    }

    public void initState() {
        setRatingVisible(false);
        setSwitchState(false);
        hideBadges();
        setInfoWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Restores the content view for the stored index. For index 0 the arrow check is posted
     * because getLineCount is only meaningful after the text has been laid out.
     */
    public void updateContent() {
        if (((ToggleItem) getData3()).getIndex() == 1) {
            contentView.setText(buildFullText());
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setEllipsize(null);
            setButtonState(View.VISIBLE, true, false);
        } else if (((ToggleItem) getData3()).getIndex() == 0) {
            contentView.setText(getContentText());
            contentView.setMaxLines(getMaxLines());
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            setButtonState(View.VISIBLE, false, false);
            contentView.post(new Runnable() {

                @Override
                public void run() {
                    // When the collapsed text fits on one line and m(), n() and p() are all empty,
                    // expanding would add nothing. The arrow is therefore hidden and the index
                    // moves to 2, so later binds take the index 2 branch directly.
                    if (contentView.getLineCount() <= 1
                            && StringUtils
                                    .isEmpty((CharSequence) (((ToggleItem) getData3()).m()))
                            && StringUtils
                                    .isEmpty((CharSequence) (((ToggleItem) getData3()).n()))
                            && StringUtils
                                    .isEmpty((CharSequence) (((ToggleItem) getData3()).p()))) {
                        setButtonState(View.INVISIBLE, false, false);
                        ((ToggleItem) getData3()).setIndex(2);
                    } else {
                        setButtonState(View.VISIBLE, false, false);
                    }
                }
            });
        } else if (((ToggleItem) getData3()).getIndex() == 2) {
            contentView.setText(getContentText());
            contentView.setMaxLines(getMaxLines());
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            // INVISIBLE rather than GONE keeps the arrow's space, so the text width matches rows
            // that show it.
            setButtonState(View.INVISIBLE, true, false);
        }
    }

    protected CharSequence getContentText() {
        return ((ToggleItem) getData3()).l();
    }

    /**
     * The content text gets all the width left of the optional arrow through zero width and weight
     * 1.
     */
    @Override
    public View createBottomView() {
        container = new LinearLayout(activity) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View)
                        || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };

        container.setOrientation(LinearLayout.HORIZONTAL);

        contentView = new TextView(activity);
        contentView.setLineSpacing(0, 1.2f);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                .getDimenPixelSize(2131166025));
        contentView.setTextColor(activity
                .getThemeColor(2131100100));

        // Fixed id 2 identifies the content text inside this container.
        contentView.setId(2);
        contentView.setMaxLines(getMaxLines());

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        container.addView(contentView, contentParams);

        // Subclasses that return false from hasButton get no arrow, and setButtonState then does
        // nothing.
        if (hasButton()) {
            expandButton = new RotateButton(getActivity6());
            expandButton.setImageResource(2131230833);
            expandButton.setIsUpArrow(false);
            expandButton.setScaleType(ImageView.ScaleType.CENTER);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    activity.dpToPx(20.0f));
            buttonParams.leftMargin = activity.dpToPx(8.0f);

            container.addView(expandButton, buttonParams);
        }

        return container;
    }

    /**
     * Clears any running rotation first so an old animation cannot override the new state. The
     * rotation is applied only when the arrow is shown, with the expanded flag inverted before it
     * is passed on.
     */
    public void setButtonState(int visibility, boolean expanded,
            boolean animated) {
        if (expandButton != null) {
            expandButton.clearAnimation();
            if (visibility == View.VISIBLE) {
                expandButton.applyRotation(!expanded, animated);
            }
            expandButton.setVisibility(visibility);
        }
    }

    @Override
    protected boolean isBottomGone() {
        return false;
    }

    @Override
    public Object getPrimaryKey() {
        return ((ToggleItem) getData3()).j();
    }

    @Override
    public String getImageUrl() {
        return ((ToggleItem) getData3()).k();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Requires createBottomView to have run, because updateContent writes to contentView.
     */
    public void bindAll() {
        setTitle((CharSequence) ((ToggleItem) getData3()).i());
        setInfoText(activity.getThemeString(
                2131559365,
                ((ToggleItem) getData3()).q()));

        setRichOrPrice(activity.getThemeString(
                2131559366, ((ToggleItem) getData3()).r()));

        updateContent();
        refreshState();
    }

    /**
     * Collapsed rows show one line, ellipsized at the end.
     */
    protected int getMaxLines() {
        return 1;
    }

    /**
     * Cycles the index: 0 expands to 1, 1 collapses back to 0, and any other value is set to 2
     * with the arrow hidden.
     */
    public void toggleExpand() {

        if (((ToggleItem) getData3()).getIndex() == 0) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setText(buildFullText());
            setButtonState(View.VISIBLE, false, true);
                           
            ((ToggleItem) getData3()).setIndex(1);

            // Posted so the expanded height is known before deciding whether to scroll.
            activity.post2(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {

                    // This local shadows the text field and refers to the whole row view.
                    View contentView = getRootView();
                    if (getParent2() != null) {

                        AbsListView listView = getParent2().loadMore();
                        if (listView instanceof PinnedHeaderListView) {

 
                            PinnedHeaderListView parentListView = ((PinnedHeaderListView) listView);

                            // Example: a list height of 1000 with a 100-pixel bottom overlay gives
                            // listBottom 900. A row at top 700 with height 300 ends at 1000, so it
                            // is reselected with top 600 and its bottom lands at 900. The header
                            // view count is added to the position before selecting.
                            int listBottom = parentListView.getHeight()
                                    - parentListView.getBottomOverlayHeight();

                            final int height = contentView.getHeight();
                            final int position = getPosition();
                            if (contentView.getTop() + height > listBottom) {
                                parentListView.setSelectionFromTop(
                                        (position + parentListView
                                                .getHeaderViewsCount()),
                                        listBottom - height);
                            }
                        }
                    } else {
                        // Example: screenLongSize 1920, a row top of 1800 and a height of 300
                        // overflow by 180 pixels, so the view scrolls down 300 - (1920 - 1800) =
                        // 180.
                        if (scrollView != null) {
                            if (DrawableUtils.getScreenTop(contentView)
                            		+ contentView.getHeight()
                                    > AppSessionState.screenLongSize) {
                                scrollView.smoothScrollBy(
                                        0,
                                        contentView.getHeight()
                                                - (AppSessionState.screenLongSize
                                                        - DrawableUtils.getScreenTop(contentView)));
                            }
                        }
                    }

                }
            });

        } else if(((ToggleItem) getData3()).getIndex() == 1){
            contentView.setMaxLines(getMaxLines());
            contentView.setText(getContentText());
            setButtonState(View.VISIBLE, true, true);
            ((ToggleItem) getData3()).setIndex(0);

        } else {
            contentView.setMaxLines(getMaxLines());
            contentView.setText(getContentText());
            setButtonState(View.INVISIBLE, true, false);
            ((ToggleItem) getData3()).setIndex(2);
        }
    }

    protected boolean hasButton() {
        return true;
    }

    /**
     * Builds up to four sections from l(), m(), n() and p(), skipping each empty one. Headings use
     * the larger title size and one colour, and bodies use the content size and another. Each body
     * span covers only the text just appended, counted back from the builder's end by the content
     * length.
     */
    protected CharSequence buildFullText() {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int titleSize = getActivity6().getDimenPixelSize(
                2131166025);
        int contentSize = getActivity6().getDimenPixelSize(
                2131166024);

        // Description
        if (!StringUtils.isEmpty((CharSequence)
        		((ToggleItem) getData3()).l())) {
            String title = "奖品说明:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                            .getThemeColor(2131100100)),
                            0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content = ((ToggleItem) getData3()).l();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length()
                            - content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                            .getThemeColor(2131100101)),
                            builder.length() - content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The newline separates this section from the next. The p() section adds none, so the
            // text ends with a newline when p() is empty and an earlier section was written.
            builder.append("\n");
        }

        // start is re-read before each section so its heading span begins where that section
        // begins. For example, an l() section with a 6-character heading, 10 characters of body
        // and a newline makes start 17.
        int start = builder.length();
        if (!StringUtils.isEmpty(
                (CharSequence)((ToggleItem) getData3()).m())) {
            String title = "使用方法:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(titleSize), start, start
                            + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                    .getThemeColor(2131100100)),
                    start, start + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content = ((ToggleItem) getData3()).m();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length()
            		- content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                                    .getThemeColor(2131100101)),
                            builder.length() - content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");

        }

        start = builder.length();

        if (!StringUtils.isEmpty((CharSequence)
                ((ToggleItem) getData3()).n())) {
            String title = "使用范围:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(titleSize), start, start
                    + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                    .getThemeColor(2131100100)),
                    start, start + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content = ((ToggleItem) getData3()).n();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length()
                            - content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                    .getThemeColor(2131100101)),
                    builder.length() - content.length(), builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }

        start = builder.length();
        if (!StringUtils.isEmpty((CharSequence)
                ((ToggleItem) getData3()).p())) {
            String title = "使用时间:\n";
            builder.append(title);
            builder.setSpan(new AbsoluteSizeSpan(titleSize), start, start
                    + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                    .getThemeColor(2131100100)),
                    start, start + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content = ((ToggleItem) getData3()).p();
            builder.append(content);
            builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length()
                            - content.length(), builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getActivity6()
                    .getThemeColor(2131100101)),
                    builder.length() - content.length(), builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * A key equal to the image URL goes through the holder's own loader. Any other key must be a
     * non-null String: its hash code is used as the cache key, and only on a cache miss is the key
     * itself loaded as a URL.
     */
    @Override
    public Drawable getLoadingDrawable(Object primaryKey) {
        if (primaryKey.equals(getImageUrl())) {
            return loadDrawable(getImageUrl(),
            		ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
        } else {
            String key = String.valueOf(primaryKey.hashCode());
            Drawable drawable = ImageLoader4.loadDrawable(activity, key, false,
            		ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);

            if (drawable != null) {
                return drawable;
            }

            return ImageLoader4.loadUrlDrawableCached(activity, key,
                    (String) primaryKey, false,
                    ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
        }

    }

    /**
     * Only PrizeDetailItem holders in state 0 act on a click; clicks in state 1 or -1 are ignored.
     */
    @Override
    public void onHolderClick(final AppItemHolder<?> holder) {
        if (!(holder instanceof PrizeDetailItem)) {
            return;
        }

        PrizeDetailItem item = (PrizeDetailItem) holder;
        // The task comes from the clicked holder, while type and activity come from this holder.
        final ToggleItem task = (ToggleItem) item.getData3();
        switch (item.getState()) {
        case 0:
            // A click that ViewUtils.isRepeatedClick reports for the 1000 window is dropped before
            // any event is logged.
            if (ViewUtils.isRepeatedClick(1000)) {
                return;
            }

            if (type == 1) {
            	StatsReporter.reportEvent(38797322L);
                EventLogger.getInstance(activity).log(
                        "USER_CENTER_5500", 6);
            } else if (type == 2) {
            	StatsReporter.reportEvent(39124993L);
                EventLogger.getInstance(activity).log(
                        "POINT_REDEEM_5500", 1);
            }
            
            // Checked in order. With the network off, only a toast is shown. An anonymous user has
            // the task stored in the session and is sent to AccountTransactionsActivity with
            // request code 100. Otherwise the stored task is cleared and redeemPrize runs at once.
            if(MarketApplication.isNetworkDisabled()){
            	getActivity6().showToast((CharSequence)getActivity6().getThemeString(2131559220),Toast.LENGTH_SHORT);
            	break;
            }else if (AppPrefs.getInstance(activity).isAnonymous()) {
                Intent mIntent = new Intent();
                mIntent.setClass(activity, AccountTransactionsActivity.class);
                
                AppSessionState.getInstance().setSelectedTask(task);
                activity.startActivityForResult(mIntent, 100);
                
                activity.showToast(
                        (CharSequence) activity
                                .getThemeString(2131559147),
                                Toast.LENGTH_SHORT);
                break;
            } else {
                AppSessionState.getInstance().setSelectedTask(
                        (ToggleItem) null);
                AppSessionState.getInstance().redeemPrize(activity,
                        task);
                break;
            }

        default:
            break;
        }
    }
}
