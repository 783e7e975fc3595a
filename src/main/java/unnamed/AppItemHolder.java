/*
 * Builds and drives one horizontal app list row from four parts. A left area inflated from
 * view_app_item_left holds the title, rating, info texts, time, badges and optional circular and
 * bar progress. A footer inflated from view_app_item_left2 holds info, rich text, price and
 * subtitle, and an action area places a status button and a download progress bar on the same
 * spot. An extra FrameLayout can host a related-apps card. The create*View methods fill the
 * protected view fields, and most setters then skip their work when their view is null and wrap
 * the change in lockLayout and unlockLayout; badge placement is tracked in the stateFlags bit
 * mask.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.TextWithDrawableView;

/**
 * 横条形列表的基类
 *
 * @param <Data>
 * 条目数据类型
 */
public abstract class AppItemHolder<Data> extends BaseAppCardView<Data> implements TextViewHolder, View.OnClickListener {
    private TextView[] textViews;
    /**
     * Three badge slots filled by updateBadges, which keeps them in the order installed, test,
     * market starting from slot 0.
     */
    private View[] badgeViews;

    /**
     * Created by createExtraView; addRecommendWidget does nothing until it exists, and
     * hasRecommendWidget counts its children.
     */
    private FrameLayout customContainer;

    public AppItemHolder(MarketBaseActivity activity, ListItemController host, Data data) {
        super(activity, host, data);
    }

    public AppItemHolder(MarketBaseActivity activity, ListItemController host, Data data, boolean z) {
        super(activity, host, data, z);
    }

    protected MarketProgressBar getDownloadProgressBar() {
        return downloadProgressBar;
    }

    protected TextView getStatusView() {
        return statusView;
    }

    protected TextView getPriceView() {
        return priceView;
    }

    protected RichTxtView getRichTextView() {
        return richTextView;
    }

    public TextView getPrimaryInfoView() {
        return primaryInfoView;
    }

    public TextView getSecondaryInfoView() {
        return secondaryInfoView;
    }

    /**
     * Supplies no key here; getSecondaryKey also returns null, and getContent hands back the
     * holder itself.
     */
    @Override
    public Object getPrimaryKey() {
        return null;
    }

    @Override
    public Object getSecondaryKey() {
        return null;
    }

    @Override
    public Object getContent() {
        return this;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops onClick
     * from forwarding.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void showImage(Drawable drawable, boolean z) {
        // The base showImage runs inside the same lockLayout/unlockLayout bracket that the setters
        // below use.
        lockLayout();
        super.showImage(drawable, z);
        unlockLayout();
    }

    @Override
    public Drawable getLoadingDrawable(Object obj) {
        // Offers no loading drawable for any key.
        return null;
    }

    /**
     * Does nothing when the layout has no text_title_drawable view. The title is made visible
     * first, then the bitmaps and text are set, and invalidate asks for a redraw after both
     * updates.
     */
    public void setTitleWithBitmaps(Bitmap[] bmps, CharSequence charSequence) {
        if (titleDrawableView != null) {
            setTitleVisible(true);
            lockLayout();
            titleDrawableView.setToDrawBmp(bmps);
            titleDrawableView.setText(charSequence);
            titleDrawableView.invalidate();
            unlockLayout();
        }
    }

    public void setTitleVisible(boolean z) {
        if (titleDrawableView != null) {
            lockLayout();
            // INVISIBLE rather than GONE, so a hidden title still takes its space and the rest of
            // the row does not shift.
            titleDrawableView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    public void setTitle(CharSequence charSequence) {
        if (titleView != null) {
            lockLayout();
            titleView.setText(charSequence);
            unlockLayout();
        }
    }

    public void setTitleColor(int i) {
        if (titleView != null) {
            lockLayout();
            titleView.setTextColor(i);
            unlockLayout();
        }
    }

    public void setTitleSize(float f) {
        if (titleView != null) {
            lockLayout();
            titleView.setTextSize(f);
            unlockLayout();
        }
    }

    /**
     * Only sets the value; createLeftView starts the bar hidden, so setRatingVisible(true) is
     * needed to show it.
     */
    public void setRating(float f) {
        if (ratingBar != null) {
            lockLayout();
            ratingBar.setRating(f);
            unlockLayout();
        }
    }

    public void setPriceWithIcon(CharSequence charSequence, Drawable drawable) {
        if (priceView != null) {
            lockLayout();
            priceView.setText(charSequence);
            // With no icon the padding is zeroed so the text has no empty gap before it; with an
            // icon, 4 dp separates icon and text.
            if (drawable == null) {
                priceView.setCompoundDrawablePadding(0);
            } else {
                priceView.setCompoundDrawablePadding(getActivity().dpToPx(4.0F));
            }
            // setCompoundDrawables uses the drawable's own bounds, so the caller must set them
            // before this call; null removes an earlier icon.
            priceView.setCompoundDrawables(drawable, null, null, null);
            unlockLayout();
        }
    }

    /**
     * Picks one of two views for the same slot by how s ends: spaceTriple gives the rich view in
     * bitmap mode, spaceDouble the rich view in text mode, and anything else the plain price view.
     * Nothing happens unless both priceView and richTextView exist, and s must not be null because
     * toString is called on it.
     */
    public void setRichOrPrice(CharSequence s){
        if (priceView != null && richTextView != null) {
            lockLayout();
            // spaceTriple is tested first, so a value that ends with both markers always takes the
            // bitmap branch.
            if (s.toString().endsWith(RichTxtView.spaceTriple)){
                richTextView.setRichTextColor(getActivity().getThemeColor(R.color.common_text_orange));
                richTextView.setMode(RichTxtView.modeBitmap);
                // trim() strips leading and trailing whitespace before the text reaches the rich
                // view.
                richTextView.setRichText(s.toString().trim());
                richTextView.setVisibility(View.VISIBLE);
                richTextView.requestLayout();
                // The price view is cleared and made INVISIBLE, keeping its space, so the two
                // views never show at the same time.
                priceView.setText("");
                priceView.setVisibility(View.INVISIBLE);
            }else if (s.toString().endsWith(RichTxtView.spaceDouble)){
                richTextView.setRichTextColor(getActivity().getThemeColor(R.color.common_text_orange));
                richTextView.setMode(RichTxtView.modeText);
                richTextView.setRichText(s.toString().trim());
                richTextView.setVisibility(View.VISIBLE);
                richTextView.requestLayout();
                priceView.setText("");
                priceView.setVisibility(View.INVISIBLE);
            }else {
                // The rich view is reset to text mode with empty text and hidden; in this branch s
                // goes to the price view as given, untrimmed.
                richTextView.setMode(RichTxtView.modeText);
                richTextView.setRichText("");
                richTextView.setVisibility(View.INVISIBLE);
                richTextView.requestLayout();
                priceView.setText(s);
                priceView.setVisibility(View.VISIBLE);
            }
            unlockLayout();
        }
    }

    public void setSubText(CharSequence charSequence) {
        if (subView != null) {
            lockLayout();
            subView.setText(charSequence);
            unlockLayout();
        }
    }


    /**
     * Bits in stateFlags for the badge kinds already placed. The combined values tested below are
     * 3 (installed and test), 5 (installed and market) and 6 (test and market).
     */
    private static final int STATE_INSTALLED_FLAG = 1;
    private static final int STATE_TEST_FLAG = 2;
    private static final int STATE_MARKET_FLAG = 4;

    /**
     * Zero means no badge is placed, so updateBadges writes the next badge into slot 0; hideBadges
     * and dimBadges reset it.
     */
    private int stateFlags = 0;

    /**
     * Removes every badge with GONE, so its space is freed, and clears stateFlags so the next
     * badge starts again at slot 0.
     */
    public void hideBadges() {
        lockLayout();
        if (badgeViews != null) {
            for (View badgeView : badgeViews) {
                badgeView.setVisibility(View.GONE);
            }
        }
        unlockLayout();
        stateFlags = 0;
    }

    /**
     * Works like hideBadges but uses INVISIBLE, so the badges keep their space. When no slots were
     * set up it returns early and leaves stateFlags as it was.
     */
    public void dimBadges() {
        if (badgeViews == null)
            return;
        lockLayout();
        for (View badgeView : badgeViews) {
            badgeView.setVisibility(View.INVISIBLE);
        }
        unlockLayout();
        stateFlags = 0;
    }

    /**
     * Places the drawable as the installed badge. While that bit is set, further calls are
     * ignored, so the badge can't change until hideBadges or dimBadges clears stateFlags.
     */
    public void setBadgeBackground(Drawable drawable) {
        lockLayout();
        updateBadges(drawable, STATE_INSTALLED_FLAG);
        unlockLayout();
    }

    /**
     * Shows slot i with the drawable as its background. The flag is recorded only for a non-null
     * drawable, so a null drawable shows an empty slot and leaves that kind free to be placed
     * again.
     */
    private void setBadgeAt(Drawable drawable, int i, int flags) {
        if (badgeViews == null)
            return;
        badgeViews[i].setVisibility(View.VISIBLE);
        badgeViews[i].setBackgroundDrawable(drawable);
        if (drawable != null) {
            stateFlags |= flags;
        }

    }

    /**
     * Inserts a badge kind so the slots stay in the order installed, test, market, moving existing
     * badges right when needed. Example: with market alone in slot 0 (stateFlags 4), adding
     * installed puts the new drawable in slot 0 and moves market to slot 1, leaving stateFlags at
     * 5.
     */
    private void updateBadges(Drawable drawable, int flags) {
        // A kind that is already placed is skipped, so repeated calls don't stack duplicate
        // badges.
        if ((stateFlags & flags) == flags) {
            return;
        }
        // The first badge of any kind goes to slot 0.
        if (stateFlags == 0) {
            setBadgeAt(drawable, 0, flags);
            return;
        }
        switch (flags) {
            case STATE_INSTALLED_FLAG:
                // 6 means test and market hold slots 0 and 1; both move one slot right so that
                // installed can take slot 0.
                if (stateFlags == 6) {
                    // Each background is read before its slot is overwritten; otherwise the badge
                    // being moved would be lost.
                    Drawable dr0 = badgeViews[0].getBackground();
                    setBadgeAt(drawable, 0, flags);
                    Drawable dr1 = badgeViews[1].getBackground();
                    setBadgeAt(dr0, 1, flags);
                    setBadgeAt(dr1, 2, flags);
                } else {
                    Drawable dr0 = badgeViews[0].getBackground();
                    setBadgeAt(drawable, 0, flags);
                    setBadgeAt(dr0, 1, flags);
                }
                break;
            case STATE_TEST_FLAG:
                // 5 means installed is in slot 0 and market in slot 1; test goes between them and
                // market moves to slot 2.
                if (stateFlags == 5) {
                    Drawable dr1 = badgeViews[1].getBackground();
                    setBadgeAt(drawable, 1, flags);
                    setBadgeAt(dr1, 2, flags);
                } else if ((stateFlags & STATE_INSTALLED_FLAG) == STATE_INSTALLED_FLAG) {
                    setBadgeAt(drawable, 1, flags);
                } else if ((stateFlags & STATE_MARKET_FLAG) == STATE_MARKET_FLAG) {
                    Drawable dr0 = badgeViews[0].getBackground();
                    setBadgeAt(drawable, 0, flags);
                    setBadgeAt(dr0, 1, flags);
                }
                break;
            case STATE_MARKET_FLAG:
                // 3 means installed and test hold slots 0 and 1, so market goes last in slot 2;
                // with a single badge present it goes to slot 1.
                if (stateFlags == 3) {
                    setBadgeAt(drawable, 2, flags);
                } else {
                    setBadgeAt(drawable, 1, flags);
                }
                break;
        }
    }

    /**
     * Writes the same trimmed text to both info views and colors them orange when s ends with
     * spaceDouble, green otherwise. Returns without any change when primaryInfoView is missing or
     * StringUtils.isEmpty(s) holds; secondaryInfoView is optional and only updated when present.
     */
    public void setRichOrPriceText(CharSequence s) {
        if (primaryInfoView != null && !(StringUtils.isEmpty(s))) {
            lockLayout();
            if (s.toString().endsWith(RichTxtView.spaceDouble)){
                primaryInfoView.setTextColor(getActivity().getThemeColor(R.color.common_text_orange));
                if (secondaryInfoView != null) {
                    secondaryInfoView.setTextColor(getActivity().getThemeColor(R.color.common_text_orange));
                }
            }else {
                primaryInfoView.setTextColor(getActivity().getThemeColor(R.color.common_number_price_green));
                if (secondaryInfoView != null) {
                    secondaryInfoView.setTextColor(getActivity().getThemeColor(R.color.common_number_price_green));
                }
            }

            primaryInfoView.setText(s.toString().trim());
            if (secondaryInfoView != null) {
                secondaryInfoView.setText(s.toString().trim());
            }
            unlockLayout();
        }
    }

    /**
     * The shadow view follows the time view for text, color and visibility, and it is only touched
     * when timeView exists.
     */
    public void setTimeText(CharSequence charSequence) {
        if (timeView != null) {
            lockLayout();
            timeView.setText(charSequence);
            if (timeShadowView != null) {
                timeShadowView.setText(charSequence);
            }
            unlockLayout();
        }
    }

    public void setTimeColor(int i) {
        if (timeView != null) {
            lockLayout();
            timeView.setTextColor(i);
            if (timeShadowView != null) {
                timeShadowView.setTextColor(i);
            }
            unlockLayout();
        }
    }

    public void setTimeVisible(boolean z) {
        if (timeView != null) {
            lockLayout();
            timeView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            if (timeShadowView != null) {
                timeShadowView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            }
            unlockLayout();
        }
    }

    public void setSubVisible(boolean z) { // 副标题的显隐控制
        if (subView != null) {
            lockLayout();
            subView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    private void setStatusVisible(boolean z) {// 文字按钮的显隐控制
        if (statusView != null) {
            lockLayout();
            statusView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    public void setStatusBackground(Drawable drawable) {
        if (statusView != null) {
            lockLayout();
            statusView.setBackgroundDrawable(drawable);
            unlockLayout();
        }
    }

    public void setStatusColor(int i) {
        if (statusView != null) {
            lockLayout();
            statusView.setTextColor(i);
            unlockLayout();
        }
    }

    public void setStatusColorList(ColorStateList colorStateList) {
        if (statusView != null) {
            lockLayout();
            statusView.setTextColor(colorStateList);
            unlockLayout();
        }
    }

    /**
     * Empty text leaves the status view as it was. The progress bar is hidden in every case, so
     * each call switches the action area to its status side.
     */
    public void setStatusText(CharSequence charSequence) {
        if (statusView != null && !TextUtils.isEmpty(charSequence)) {
            lockLayout();
            statusView.setText(charSequence);
            setStatusVisible(true);
            unlockLayout();
        }
        setProgressVisible(false);
    }

    /**
     * statusView and downloadProgressBar sit on the same spot, so this method and setStatusVisible
     * are used as a pair to show one of them at a time.
     */
    private void setProgressVisible(boolean z) {
        if (downloadProgressBar != null) {
            lockLayout();
            downloadProgressBar.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    /**
     * A negative value disables the initial progress without showing the bar, and that branch
     * skips lockLayout. Zero or more sets the value and shows the bar.
     */
    public void setProgressInitial(float f) {
        if (downloadProgressBar != null) {
            if (f >= 0f) {
                lockLayout();
                downloadProgressBar.setInitialProgress(f);
                downloadProgressBar.setVisibility(View.VISIBLE);
                unlockLayout();
            } else {
                downloadProgressBar.setInitialProgressEnabled(false);
            }

        }
    }

    /**
     * Only a positive value updates and shows the bar, and z is passed on to setScaledProgress.
     * The status view is hidden regardless, so a call with 0 leaves neither view visible.
     */
    public void setProgressValue(int i, boolean z) {
        if (downloadProgressBar != null) {
            lockLayout();
            if (i > 0) {
                downloadProgressBar.setScaledProgress(i, z);
                downloadProgressBar.setVisibility(View.VISIBLE);
            }
            unlockLayout();
        }
        setStatusVisible(false);
    }

    /**
     * Acts on circleProgressView, which exists only when hasCircleProgress returned true in
     * createLeftView.
     */
    public void setProgressMax(long j) {
        if (circleProgressView != null) {
            lockLayout();
            circleProgressView.setMax(j);
            unlockLayout();
        }
    }

    public void setProgressTextColor2(int i) {
        if (circleProgressView != null) {
            lockLayout();
            circleProgressView.setProgressTextColor(i);
            unlockLayout();
        }
    }

    /**
     * Here zero counts as no progress: only f > 0 enables and shows the bar, while 0 or less
     * disables the initial progress without hiding the bar.
     */
    public void setSecondProgress(float f) {
        if (secondProgressBar != null) {
            lockLayout();
            if (f > 0) {
                secondProgressBar.setInitialProgressEnabled(true);
                secondProgressBar.setInitialProgress(f);
                secondProgressBar.setVisibility(View.VISIBLE);
            } else {
                secondProgressBar.setInitialProgressEnabled(false);
            }
            unlockLayout();
        }
    }

    /**
     * Unlike setSecondProgress, zero is accepted and shows the view; only a negative value
     * disables the initial progress.
     */
    public void setCircleProgress(float f) {
        if (circleProgressView != null) {
            if (f >= 0) {
                lockLayout();
                circleProgressView.setInitialProgress(f);
                circleProgressView.setVisibility(View.VISIBLE);
                unlockLayout();
            } else {
                circleProgressView.setInitialProgressEnabled(false);
            }
        }
    }

    public void setCircleText(String str) {
        if (circleProgressView != null) {
            lockLayout();
            circleProgressView.setCenterText(str);
            unlockLayout();
        }
    }

    public void setCircleValue(float f, boolean z) {
        if (circleProgressView != null) {
            lockLayout();
            // A value below the current progress forces z to false. With current progress 50, f =
            // 30 gives false, while f = 70 keeps the caller's z.
            z = f < circleProgressView.getProgress() ? false : z;
            circleProgressView.applyProgress(f, z);
            unlockLayout();
        }
    }

    /**
     * Zeroes both the initial and the scaled progress without lockLayout; createActionView calls
     * it on a bar that isn't attached yet.
     */
    public void resetProgress() {
        if (downloadProgressBar != null) {
            downloadProgressBar.setInitialProgress(0);
            downloadProgressBar.setScaledProgress(0, false);
        }
    }

    public void resetCircle() {
        if (circleProgressView != null) {
            lockLayout();
            circleProgressView.resetAnimation();
            unlockLayout();
        }
    }

    public void resetSecondProgress() {
        if (secondProgressBar != null) {
            lockLayout();
            secondProgressBar.resetAnimation();
            unlockLayout();
        }
    }

    /**
     * Same zeroing for the circular view; createLeftView calls it right after constructing the
     * view.
     */
    public void resetCircleInitial() {
        if (circleProgressView != null) {
            circleProgressView.setInitialProgress(0);
            circleProgressView.setScaledProgress(0, false);
        }
    }

    public void setRatingVisible(boolean z) {
        if (ratingBar != null) {
            lockLayout();
            ratingBar.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    /**
     * Edits existing params in place, which takes effect on the next layout pass. Without params,
     * new ones are built that align the view to the left edge and center it vertically. This
     * method brackets the change with lockLayout and unlockLayout.
     */
    public void setPriceWidth(int width) {
        if (priceView != null) {
            lockLayout();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) priceView.getLayoutParams();
            if (params != null) {
                params.width = width;
            } else {
                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(width,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                newParams.addRule(RelativeLayout.CENTER_VERTICAL);
                priceView.setLayoutParams(newParams);
            }
            unlockLayout();
        }
    }

    /**
     * Shows or hides the price view and the rich text view together, since setRichOrPrice puts
     * them on the same slot.
     */
    public void setPriceVisible(boolean z) {
        if (priceView != null) {
            lockLayout();
            priceView.setVisibility(z ? View.VISIBLE: View.INVISIBLE);
            richTextView.setVisibility(z ? View.VISIBLE: View.INVISIBLE);
            unlockLayout();
        }
    }

    public void setInfoVisible(boolean z) {
        if (primaryInfoView != null) {
            lockLayout();
            primaryInfoView.setVisibility(z ? View.VISIBLE:View.INVISIBLE);
            if (secondaryInfoView != null) {
                secondaryInfoView.setVisibility(z ? View.VISIBLE:View.INVISIBLE);
            }
            unlockLayout();
        }
    }

    /**
     * setPriceColor, setSubColor and setInfoColor change color without the lockLayout bracket.
     */
    public void setPriceColor(int i) {
        if (priceView != null) {
            priceView.setTextColor(i);
        }
    }

    public void setSubColor(int i) {
        if (subView != null) {
            subView.setTextColor(i);
        }
    }

    public void setInfoColor(int i) {
        if (primaryInfoView != null) {
            primaryInfoView.setTextColor(i);
        }
        if (secondaryInfoView != null) {
            secondaryInfoView.setTextColor(i);
        }
    }

    /**
     * Writes the width into existing params only. Without requestLayout the change waits for the
     * next layout pass, and a view with no params is left as it is.
     */
    public void setInfoWidth(int i) {
        if (primaryInfoView != null) {
            ViewGroup.LayoutParams params = primaryInfoView.getLayoutParams();
            if (params != null) {
                params.width = i;
            }
        }
        if (secondaryInfoView != null) {
            ViewGroup.LayoutParams params = secondaryInfoView.getLayoutParams();
            if (params != null) {
                params.width = i;
            }
        }
    }

    public void setTabVisible(boolean z) {
        if (switchContainer != null) {
            lockLayout();
            switchContainer.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    /**
     * Toggles the whole footer built by createFooterView, without lockLayout.
     */
    public void setBottomVisible(boolean z) {
        if (bottomInfoView != null) {
            bottomInfoView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * true shows the second switch view and hides the first, false does the reverse, so one of
     * them is visible afterwards. Nothing happens without switchContainer and firstSwitchView.
     */
    public void setSwitchState(boolean z) {
        if (switchContainer != null) {
            if (firstSwitchView != null) {
                lockLayout();
                if (z) {
                    secondSwitchView.setVisibility(View.VISIBLE);
                    firstSwitchView.setVisibility(View.INVISIBLE);
                } else {
                    secondSwitchView.setVisibility(View.INVISIBLE);
                    firstSwitchView.setVisibility(View.VISIBLE);
                }
                unlockLayout();
            }
        }
    }

    /**
     * Shows or hides the container together with the detail view and the circular progress, while
     * infoView is hidden for either value of z.
     */
    public void setExtraVisible(boolean z) {
        if (containerLayout != null) {
            lockLayout();
            containerLayout.setVisibility(z ? View.VISIBLE:View.INVISIBLE);
            if (detailView != null) {
                detailView.setVisibility(z ? View.VISIBLE:View.INVISIBLE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.INVISIBLE);
            }
            if (circleProgressView != null) {
                circleProgressView.setVisibility(z ? View.VISIBLE:View.INVISIBLE);
            }
            unlockLayout();
        }
    }

    /**
     * View references filled by createLeftView, createFooterView and createActionView. Each stays
     * null when its id is absent or its create method hasn't run, which is why the setters check
     * them.
     */
    protected TextWithDrawableView titleDrawableView;
    protected TextView titleView;
    protected RatingBar ratingBar;
    protected TextView infoView;
    protected TextView detailView;
    protected TextView primaryInfoView;
    protected TextView secondaryInfoView;
    protected TextView timeView;
    protected TextView timeShadowView;
    protected TextView priceView;
    protected TextView subView;
    protected RichTxtView richTextView;
    protected View switchContainer;
    protected View firstSwitchView;
    protected View secondSwitchView;
    protected View bottomInfoView;
    /**
     * Receives action-area taps from onClick; set through setClickListener.
     */
    protected ClickListener clickListener;
    /**
     * Placed on the same spot as statusView; setStatusText and setProgressValue hide one of the
     * two when they update the other.
     */
    protected MarketProgressBar downloadProgressBar;
    protected TextView statusView;
    protected MarketProgressBar secondProgressBar;
    /**
     * Built only when hasCircleProgress returns true.
     */
    protected CenterProgressBar circleProgressView;
    protected RelativeLayout extraLayout;
    protected RelativeLayout containerLayout;

    /**
     * 左边部分
     */
    @Override
    public View createLeftView() {
        // The steps below run only when inflation returns a view.
        View inflate = inflateView(R.layout.view_app_item_left);

        if (inflate != null) {
            switchContainer = inflate.findViewById(R.id.switch_container);
            firstSwitchView = inflate.findViewById(R.id.checkbox_switch_0);
            secondSwitchView = inflate.findViewById(R.id.checkbox_switch_1);
            titleView = (TextView) inflate.findViewById(R.id.text_title);
            // titleView is used without a null check, so the layout must contain text_title.
            titleView.setTypeface(Typeface.DEFAULT);
            titleDrawableView = (TextWithDrawableView) inflate.findViewById(R.id.text_title_drawable);
            ratingBar = (RatingBar) inflate.findViewById(R.id.rating_appraisal);
            // The rating bar starts hidden; setRatingVisible(true) shows it.
            setRatingVisible(false);
            if (infoView != null) {
                infoView.setEllipsize(TextUtils.TruncateAt.END);
            }
            detailView = (TextView) inflate.findViewById(R.id.text_detail);
            if (detailView != null) {
                detailView.setEllipsize(TextUtils.TruncateAt.END);
            }

            primaryInfoView = (TextView) inflate.findViewById(R.id.text_auxiliary_info_primary);
            secondaryInfoView = (TextView) inflate.findViewById(R.id.text_auxiliary_info_secondary);

            // Badges are set up here, before any badge call, so updateBadges has its three slots.
            initBadges(inflate);

            timeView = (TextView) inflate.findViewById(R.id.text_time);
            timeShadowView = (TextView) inflate.findViewById(R.id.text_time_shadow);

            containerLayout = (RelativeLayout) inflate.findViewById(R.id.container);

            // hasCircleProgress returns false here, so only a subclass that returns true gets the
            // circular view in progress_layout and a second bar in extra_layout.
            if (hasCircleProgress()) {
                circleProgressView = new CenterProgressBar(getActivity());
                // Starts the circular view at zero before it is attached.
                resetCircleInitial();
                circleProgressView.setProgressTextSize(getActivity().getThemeDimenPixelSize(R.dimen.common_font_size_30));
                circleProgressView.setProgressTextColor(getActivity().getThemeColor(R.color.common_number_price_green));
                // With duplicate parent state the view takes its drawable state, such as pressed,
                // from its parent.
                circleProgressView.setDuplicateParentStateEnabled(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout layout = (RelativeLayout) inflate.findViewById(R.id.progress_layout);
                // progress_layout is made visible only on this path.
                layout.setVisibility(View.VISIBLE);
                layout.addView(circleProgressView, params);

                extraLayout = (RelativeLayout) inflate.findViewById(R.id.extra_layout);
                secondProgressBar = new MarketProgressBar(getActivity());
                secondProgressBar.setProgressBackgroundResource(R.drawable.progress_download_background);
                secondProgressBar.setInitialProgress(0);
                secondProgressBar.setProgressResource(R.drawable.progress_download_green_fill);
                secondProgressBar.setProgressTextVisible(false);
                secondProgressBar.setInitialProgressResource(R.drawable.progress_download_green_fill);
                secondProgressBar.setProgressTextColor(getActivity().getThemeColor(R.color.white));
                // Height comes from getBottomHeight, which a subclass can override.
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        getBottomHeight());
                extraLayout.addView(secondProgressBar, params1);
            }
        }

        return inflate;
    }

    @Override
    public View createFooterView() {
        // Inflates the footer and keeps its info, rich text, price and subtitle views for the
        // setters above.
        bottomInfoView = inflateView(R.layout.view_app_item_left2);

        infoView = (TextView) bottomInfoView.findViewById(R.id.text_info);
        richTextView = (RichTxtView) bottomInfoView.findViewById(R.id.rich_text_view);
        priceView = (TextView) bottomInfoView.findViewById(R.id.text_price);
        subView = (TextView) bottomInfoView.findViewById(R.id.text_subtitle);
        return bottomInfoView;
    }

    protected int getBottomHeight() {
        // Returns a pixel size from the activity for this id, used as the second progress bar's
        // height; subclasses may override it.
        return getActivity().getDimensionPixel(2131165580);
    }

    public void setDetailText(CharSequence charSequence) {
        if (detailView != null) {
            lockLayout();
            detailView.setText(charSequence);
            unlockLayout();
        }
    }

    public void setDetailColor(int i) {
        if (detailView != null) {
            lockLayout();
            detailView.setTextColor(i);
            unlockLayout();
        }
    }

    /**
     * Same rule as setCircleValue: a value below the current progress forces z to false before it
     * is passed on.
     */
    public void setSecondProgressValue(int i, boolean z) {
        if (secondProgressBar != null) {
            lockLayout();
            z = i < secondProgressBar.getProgress() ? false : z;
            secondProgressBar.setScaledProgress(i, z);
            unlockLayout();
        }
    }

    /**
     * Fills the three badge slots from the inflated view; createLeftView calls it, and a subclass
     * can override it to supply other slots.
     */
    protected void initBadges(View view) {
        badgeViews = new View[3];
        badgeViews[0] = view.findViewById(R.id.text_installed_mark);
        badgeViews[1] = view.findViewById(R.id.text_installed_mark);
        badgeViews[2] = view.findViewById(R.id.text_installed_mark);
    }

    @Override
    public View createExtraView() {
        // A bare FrameLayout that later holds the related-apps card added by addRecommendWidget.
        customContainer = new FrameLayout(getActivity());
        return customContainer;
    }

    @Override
    public void onShow() {
        // After the base work, the stored card's item backgrounds are refreshed each time the row
        // is shown.
        super.onShow();
        if (recommendWidgetHolder != null)
            recommendWidgetHolder.refreshItemBackgrounds();
    }

    private RelatedAppsCard recommendWidgetHolder;

    /**
     * Both hooks throw by default, so a subclass must override attachRecommendWidget before
     * addRecommendWidget is used.
     */
    protected void attachRecommendWidget(RelatedAppsCard holder) {
        throw new RuntimeException(
                "subclass must implements the method if you want to add DownloadRecommendWidgetHolder");
    }

    protected RelatedAppsCard createRecommendWidget() {
        throw new RuntimeException(
                "subclass must implements the method if you want to add DownloadRecommendWidgetHolder");
    }

    /**
     * Order matters: the holder is stored, attached through the subclass hook, has its listeners
     * registered, and only then is its root view added at full width. Without customContainer the
     * call does nothing and the holder is not stored; holder must not be null.
     */
    public void addRecommendWidget(RelatedAppsCard holder) {
        if (customContainer != null) {
            this.recommendWidgetHolder = holder;
            attachRecommendWidget(holder);
            holder.registerListeners();
            customContainer.addView(holder.getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True once the container has any child at all, not only a card added through
     * addRecommendWidget.
     */
    public boolean hasRecommendWidget() {
        return customContainer != null && customContainer.getChildCount() > 0;
    }

    @Override
    public void resumeGif() {
        super.resumeGif();

        // The card's GIFs resume only when a card is both stored and present in the container.
        if (hasRecommendWidget() && recommendWidgetHolder != null) {
            recommendWidgetHolder.resumeGif();
        }
    }

    public RelativeLayout getContainerLayout() {
        return containerLayout;
    }

    @Override
    public View createActionView() {
        // The action area is a RelativeLayout that places statusView and downloadProgressBar on
        // the same right-aligned spot.
        RelativeLayout relativeLayout = new RelativeLayout(getContext()) {
            // 父视图已按下时不再跟随设置按下状态
            @Override
            public void setPressed(boolean pressed) {
                // A press that arrives while the parent row is already pressed is dropped, so
                // pressing the row does not light up the button; a release (false) always passes
                // through.
                if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };
        statusView = new TextView(getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.app_item_download_btn_bg_selector));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.common_font_size_24));
        // The text view takes its drawable state from the action layout, so the selector
        // background reacts when that layout is pressed.
        statusView.setDuplicateParentStateEnabled(true);
        statusView.setTextColor(getActivity().getThemeColorStateList(R.color.recommend_green_text_color_selector));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.dimen.search_download_btn_width),
                getActivity().getThemeDimenPixelSize(R.dimen.search_download_btn_height));
        // buildLayout chooses between vertical centering and a fixed top margin; both children use
        // the same rule, so they overlap exactly.
        if (buildLayout()) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.topMargin = getActivity().getThemeDimenPixelSize(R.dimen.common_item_padding_top);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(statusView, params);

        downloadProgressBar = new MarketProgressBar(getActivity());
        downloadProgressBar.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.app_item_download_btn_bg_selector));
        // The new bar is zeroed and then hidden, so at first only the status view's side of the
        // action area is active.
        resetProgress();
        downloadProgressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(R.dimen.text_font_little_size));
        downloadProgressBar.setProgressTextColor(getActivity().getThemeColor(R.color.recommend_green_text_color_selector));
        downloadProgressBar.setDuplicateParentStateEnabled(true);
        setProgressVisible(false);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.dimen.search_download_btn_width),
                getActivity().getThemeDimenPixelSize(R.dimen.search_download_btn_height));
        if (buildLayout()) {
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params1.topMargin = getActivity().getThemeDimenPixelSize(R.dimen.common_item_padding_top);
        }
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(downloadProgressBar, params1);

        // Clicks are taken on the whole action layout, and onClick forwards them to clickListener.
        relativeLayout.setOnClickListener(this);
        return relativeLayout;
    }

    /**
     * Style 0 is green, 1 the disabled look and 2 orange; any other value keeps the defaults set
     * first, which match style 0. The status view and the progress bar both get the same
     * background and text colors.
     */
    public void updateStatusStyle(int style) {
        Drawable textDrawable = getActivity().getThemeDrawable(R.drawable.app_item_download_btn_bg_selector);
        ColorStateList textColor = getActivity().getThemeColorStateList(R.color.recommend_green_text_color_selector);
        switch (style) {
            case 0:
                textDrawable = getActivity().getThemeDrawable(R.drawable.app_item_download_btn_bg_selector);
                textColor = getActivity().getThemeColorStateList(R.color.recommend_green_text_color_selector);
                break;
            case 1:
                textDrawable = getActivity().getThemeDrawable(R.drawable.app_item_download_disable_btn_bg);
                textColor = getActivity().getThemeColorStateList(R.color.notifiction_button_text_color);
                break;
            case 2:
                textDrawable = getActivity().getThemeDrawable(R.drawable.app_item_download_btn_bg_orange_selector);
                textColor = getActivity().getThemeColorStateList(R.color.app_item_download_btn_orange_color);
                break;
        }

        if (null != getStatusView()) {
            getStatusView().setBackgroundDrawable(textDrawable);
            getStatusView().setTextColor(textColor);
        }
        if (null != getDownloadProgressBar()) {
            getDownloadProgressBar().setBackgroundDrawable(textDrawable);
            getDownloadProgressBar().setProgressTextColor(textColor);
        }
    }

    // 操作按钮是否垂直居中，否则使用顶部边距
    protected boolean buildLayout() {
        // A subclass returning false gets a top margin of common_item_padding_top instead of
        // vertical centering.
        return true;
    }

    @Override
    public TextView[] getTextViews() {
        return textViews;
    }

    /**
     * Read once in createLeftView; overriding it to return true builds the circular view and the
     * second progress bar.
     */
    public boolean hasCircleProgress() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the view that getActionView returns are forwarded, and only while a
        // listener is set.
        if (v == getActionView() && clickListener != null) {
            clickListener.onHolderClick(this);
        }
    }

    public interface ClickListener {
        void onHolderClick(AppItemHolder<?> holder);
    }

    @Override
    public void toggleExpanded(boolean force) {
        // After the base toggle, BaseAppInfo data flips its state whatever force is: EXPAND
        // becomes COLLAPSED and any other state becomes EXPAND. Data of other types is left
        // unchanged.
        super.toggleExpanded(force);

        if (getItemData() instanceof BaseAppInfo) {
            BaseAppInfo info = (BaseAppInfo) getItemData();
            if (info.getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
                info.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
            } else {
                info.setExpandState(BaseAppInfo.ExpandState.EXPAND);
            }
        }
    }

}
