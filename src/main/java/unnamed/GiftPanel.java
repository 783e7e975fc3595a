/*
 * Shows up to two gifts for the app on an app-details screen and runs the claim, buy, validate and
 * code-copy flows behind each gift's action button. setGifts fills the two rows from the shared
 * gifts list and copies app fields into each gift. It then queries gift status on a background
 * executor, and mergeGifts and updateItem copy the results back and redraw each row on the UI
 * thread. Clicks branch on the gift's getRemaining code into GiftManager calls, each arming a
 * 40-second abort timeout. Gifts that checkGiftAvailable declines wait in pending fields for
 * flushPendingActions, and GiftManager callbacks plus onActivityResult update rows and replay the
 * last tapped action.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;

public class GiftPanel implements PreferenceManager.OnActivityResultListener, View.OnClickListener,
        GiftManager.GiftStateListener, GiftManager.GiftChangeListener
{
    /**
     * Host screen, used to inflate views, post work to the UI thread, show toasts and start child
     * activities.
     */
    private AppDetailsActivity activity;
    private View rootView;
    
    /**
     * The row arrays are parallel: index 0 and 1 match gifts.get(0) and gifts.get(1), and the
     * panel never shows a third gift.
     */
    private View[] itemViews = new View[2];
    private TextView[] nameViews = new TextView[2];
    private TextView[] sizeViews = new TextView[2];
    private TextView[] descViews = new TextView[2];
    private TextView[] priceViews = new TextView[2];
    
    /**
     * Shown or hidden opposite to descViews by setItemStatusVisible.
     */
    private View[] statusContainers = new View[2];
    /**
     * Built in code in initViews rather than taken from the layout, then restyled by applyTheme
     * when a theme is active.
     */
    private MarketProgressBar[] progressBars = new MarketProgressBar[2];
    
    private MarketImageView[] imageViews = new MarketImageView[2];
    private TextView[] actionButtons = new TextView[2];
    
    private RelativeLayout moreLayout;
    
    private TextView titleText;
    private TextView subtitleText;
    
    private View[] dividerViews = new View[2];
    
    private LinearLayout giftsLayout;
    
    private AppInfo appInfo;
    private GiftManager giftManager;
    /**
     * Volatile because setGifts replaces the list on the UI thread while mergeGifts reads it on an
     * executor thread; only the reference is made visible, not changes inside the list.
     */
    private volatile List<GiftInfo> gifts;
    
    /**
     * Each pending field holds a gift whose flow checkGiftAvailable declined; flushPendingActions
     * replays it and clears the field after the GiftManager call returns.
     */
    private GiftInfo pendingBuyGift;
    private GiftInfo pendingPlayGift;
    private GiftInfo pendingPayGift;
    
    /**
     * Last action button tapped; it receives the busy label during a purchase and is replayed by
     * onActivityResult, which then clears it.
     */
    private TextView clickedView;
    /**
     * True while a click replayed from onActivityResult is in flight; it lets onGiftAdded and
     * onGiftRemoved show their dialogs even when isSameAsTopActivity is false, and each handler
     * resets it once used.
     */
    boolean pendingFlag = false;
    
    // Runs when a gift operation did not finish in time.
    private Runnable timeoutRunnable = new Runnable()
    {
        // Acts only when GiftManager still reports a running task, so a timeout that fires after
        // the task has ended does nothing.
        public void run()
        {
            if (giftManager != null && giftManager.getRunningTask() != null)
            {
                giftManager.getRunningTask().abort();
                giftManager.closeActivity(activity);
                activity.showToast(2131559462, Toast.LENGTH_LONG);
            }
        }
    };
    
    /**
     * Removing the callback first restarts the 40000 ms (40 second) window, so several calls in a
     * row leave one timeout pending, not several.
     */
    private void armTimeout()
    {
        activity.removeCallbacks(timeoutRunnable);
        activity.postDelayed2(timeoutRunnable, 40000L);
    }
    
    /**
     * The activity field must be set before initViews, because initViews inflates and builds the
     * views through it.
     */
    public GiftPanel(AppDetailsActivity activity, AppInfo appInfo)
    {
        this.activity = activity;
        this.appInfo = appInfo;
        this.giftManager = GiftManager.getInstance(activity);
        initViews();
    }

    /**
     * mutate() runs before wrapping so the tint does not spread to other drawables that share this
     * resource's state; on API 21 and later setTint is used, and before that an SRC_IN color
     * filter keeps the shape's alpha but replaces its color.
     */
    public Drawable tintDrawable(int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        drawable = DrawableCompat.wrap(drawable.mutate());

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            DrawableCompat.setTint(drawable,(color));
        else
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    public View getView()
    {
        return rootView;
    }
    
    private void initViews()
    {
        // Every view lookup below depends on this layout; in each pair, the ids without a trailing
        // "1" fill index 0 and the ids ending in "1" fill index 1.
        rootView = activity.inflateView(R.layout.mj_gift_panel_west_spray);
        
        titleText = (TextView) rootView.findViewById(R.id.mj_gift_panel_title);
        subtitleText = (TextView) rootView.findViewById(R.id.mj_gift_panel_intro);
        
        // gift item 1
        itemViews[0] = rootView.findViewById(R.id.mj_detail_gift_layout_item1);
        // gift item 2
        itemViews[1] = rootView.findViewById(R.id.mj_detail_gift_layout_item2);
        
        nameViews[0] = (TextView) rootView.findViewById(R.id.mj_gift_name);
        nameViews[1] = (TextView) rootView.findViewById(R.id.mj_gift_name1);
        
        priceViews[0] = (TextView) rootView.findViewById(R.id.mj_gift_price);
        priceViews[1] = (TextView) rootView.findViewById(R.id.mj_gift_price1);
        
        descViews[0] = (TextView) rootView.findViewById(R.id.mj_gift_desc);
        descViews[1] = (TextView) rootView.findViewById(R.id.mj_gift_desc1);
        
        sizeViews[0] = (TextView) rootView.findViewById(R.id.mj_gift_size);
        sizeViews[1] = (TextView) rootView.findViewById(R.id.mj_gift_size1);
        
        // status container
        statusContainers[0] = rootView.findViewById(R.id.mj_gift_status_container);
        statusContainers[1] = rootView.findViewById(R.id.mj_gift_status_container1);

        // The bar starts at 0 and mirrors its parent's drawable state, so it shows the same
        // pressed or enabled look as the row it sits in.
        progressBars[0] = new MarketProgressBar(activity);
        progressBars[0].setProgressBackgroundResource(2131230932);
        progressBars[0].setInitialProgress(0);
        progressBars[0].setProgressResource(R.drawable.mj_gift_progress_bar);
        progressBars[0].setDuplicateParentStateEnabled(true);
        
        RelativeLayout progressLayout1 = (RelativeLayout) rootView.findViewById(R.id.mj_progress_layout);
        // Fixed 110 dp width; the dimen resource is passed as the second LayoutParams argument,
        // which is the height.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                activity.dpToPx(110.0F),
                activity.getDimenPixelSize(R.dimen.mj_detail_gift_progress_bar_width));
        progressLayout1.addView(progressBars[0], params1);
        
        progressBars[1] = new MarketProgressBar(activity);
        progressBars[1].setProgressBackgroundResource(2131230932);
        progressBars[1].setInitialProgress(0);
        progressBars[1].setProgressResource(R.drawable.mj_gift_progress_bar);
        progressBars[1].setDuplicateParentStateEnabled(true);
        
        RelativeLayout progressLayout2 = (RelativeLayout) rootView.findViewById(R.id.mj_progress_layout1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                activity.dpToPx(110.0F),
                activity.getDimenPixelSize(R.dimen.mj_detail_gift_progress_bar_width));
        progressLayout2.addView(progressBars[1], params2);
        
        // action button 1
        actionButtons[0] = (TextView) rootView.findViewById(R.id.mj_gift_action);
        actionButtons[0].setOnClickListener(this);
        // action button 2
        actionButtons[1] = (TextView) rootView.findViewById(R.id.mj_gift_action1);
        actionButtons[1].setOnClickListener(this);
        
        // Buttons start hidden and icons visible; updateItem swaps the two once status data for
        // that row has arrived.
        actionButtons[0].setVisibility(View.GONE);
        actionButtons[1].setVisibility(View.GONE);
        
        // gift icon 1
        imageViews[0] = (MarketImageView) rootView.findViewById(R.id.mj_gift_icon);
        imageViews[0].setVisibility(View.VISIBLE);
        // gift icon 2
        imageViews[1] = (MarketImageView) rootView.findViewById(R.id.mj_gift_icon1);
        imageViews[1].setVisibility(View.VISIBLE);
        
        dividerViews[0] = rootView.findViewById(R.id.mj_detail_gift_layout_divider);
        dividerViews[1] = rootView.findViewById(R.id.mj_detail_gift_divider2);
        
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.mj_gift_panel_more_layout);
        
        giftsLayout = (LinearLayout) rootView.findViewById(R.id.mj_detail_gift_layout_items);
        
        // Runs last so every view it recolors is already assigned.
        applyTheme();
    }
    /*
        设置Theme
     */

    public void applyTheme()
    {
        DetailThemeInfo theme;
        // With no app or no theme, the layout's default texts and colors stay as they are.
        if (this.appInfo == null || (theme = this.appInfo.getDetailThemeInfo()) == null)
        {
            return;
        }
        
        List<String> headerTexts = theme.getHeaderTexts();
        if (headerTexts != null && headerTexts.size() > 0)
        {
            // Only the first header text is used, and it replaces the title even for theme type 0.
            if (!StringUtils.isEmpty((CharSequence) headerTexts.get(0)))
            {
                this.titleText.setText(headerTexts.get(0));
            }
        }
        
        // Theme type 0 keeps default colors, so every recoloring step below runs only for other
        // types.
        if (theme.getThemeType() == 0)
        {
            return;
        }
        
        rootView.setBackgroundColor(theme.getBackgroundColor());
        moreLayout.setBackgroundColor(theme.getBackgroundColor());
        
        for (View divider : dividerViews)
        {
            divider.setBackgroundColor(theme.getDividerColor());
        }
        
        for (TextView name : nameViews)
        {
            name.setTextColor(theme.getTitleColor());
        }
        
        for (TextView price : priceViews)
        {
            price.setTextColor(theme.getTextColor());
        }
        
        for (TextView desc : descViews)
        {
            desc.setTextColor(theme.getTextColor());
        }
        
        if (gifts != null)
        {
            // Bounded by both the two size views and the list length, so a one-gift list colors
            // only row 0.
            for (int i = 0; i < sizeViews.length && i < gifts.size(); ++i)
            {
                GiftInfo gift = gifts.get(i);
                if (gift == null)
                {
                    continue;
                }
                String giftSizeFormat = activity.getThemeString(R.string.mj_gift_format_size,
                        new Object[] { gift.getShareText() + "/" + gift.getShareUrl() });
                // Colors the text between the full-width colon and the slash; for a formatted
                // string "X：3/10" the colon is at 1 and the slash at 3, so the span is 2 to 3 and
                // only "3" is colored; a missing colon makes the start 0.
                CharSequence giftSize = StringUtils.colorize(giftSizeFormat, theme.getAccentColor(),
                        giftSizeFormat.indexOf("：") + 1, giftSizeFormat.indexOf("/"));
                sizeViews[i].setText(giftSize);
                sizeViews[i].setTextColor(theme.getTextColor());
            }
        }
        
        titleText.setTextColor(theme.getTitleColor());
        subtitleText.setTextColor(theme.getAccentColor());
        
        for (TextView action : actionButtons)
        {
            action.setTextColor(theme.getAccentColor());
            // Each button gets its own tinted copy of the background from tintDrawable, so
            // recoloring one does not change the other.
            action.setBackgroundDrawable(tintDrawable(R.drawable.mj_detail_action_btn_bg,
                    theme.getAccentColor()));
        }
        
        for (MarketProgressBar progress : progressBars)
        {
            RectShape r = new RectShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(r);
            shapeDrawable.getPaint().setColor(theme.getAccentColor());
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            // Replaces the progress drawable set in initViews with a flat accent-colored
            // rectangle.
            progress.setProgressDrawable(shapeDrawable);
        }
    }
    
    /**
     * Posts to the UI thread because mergeGifts calls this from an executor thread; all view
     * changes happen inside the runnable.
     */
    private void updateItem(final int position)
    {
        activity.post2(new Runnable()
        {
            @Override
            public void run()
            {
                // Positions outside 0..1, a missing list, a short list or a null gift leave the
                // row as it is.
                if (position >= 0 && gifts != null && position < gifts.size() && position <= 1
                        && gifts.get(position) != null)
                {
                    DetailThemeInfo theme = appInfo.getDetailThemeInfo();
                    
                    // gift item
                    GiftInfo item = gifts.get(position);
                    
                    imageViews[position].setVisibility(View.GONE);
                    actionButtons[position].setVisibility(View.VISIBLE);
                    
                    // An open GiftManager dialog for this gift takes precedence over the status
                    // code: the button shows the busy text and is disabled.
                    if (GiftManager.getInstance(activity).hasDialogGift(item))
                    {
                        actionButtons[position].setText(activity.getThemeText(R.string.generic_dialog));
                        actionButtons[position].setEnabled(false);
                        setItemStatusVisible(position, false);
                    }
                    else
                    {
                        // getRemaining acts as a status code: 0 and unknown codes disable the
                        // button, 1, 2 and 5 use fixed labels, and 0, 3, 4 and unknown codes show
                        // getDetailUrlValue as the label.
                        switch (item.getRemaining())
                        {
                            case 0:
                                actionButtons[position].setText(item.getDetailUrlValue());
                                actionButtons[position].setEnabled(false);
                                setItemStatusVisible(position, false);
                                break;
                            
                            case 1:
                                actionButtons[position].setText(activity.getString(R.string.mj_gift_action_open));
                                actionButtons[position].setEnabled(true);
                                setItemStatusVisible(position, false);
                                break;
                            
                            case 2:
                                actionButtons[position].setText(activity.getString(R.string.mj_gift_action_download));
                                actionButtons[position].setEnabled(true);
                                // Codes 2 and 3 are the only ones that pass true, which shows the
                                // count text and hides the progress container.
                                setItemStatusVisible(position, true);
                                break;
                            
                            case 3:
                                actionButtons[position].setText(item.getDetailUrlValue());
                                actionButtons[position].setEnabled(true);
                                setItemStatusVisible(position, true);
                                break;
                            
                            case 4:
                                actionButtons[position].setText(item.getDetailUrlValue());
                                actionButtons[position].setEnabled(true);
                                setItemStatusVisible(position, false);
                                break;
                            
                            case 5:
                                actionButtons[position].setText(activity.getString(R.string.mj_gift_action_buy));
                                actionButtons[position].setEnabled(true);
                                setItemStatusVisible(position, false);
                                break;
                            
                            default:
                                actionButtons[position].setText(item.getDetailUrlValue());
                                actionButtons[position].setEnabled(false);
                                setItemStatusVisible(position, false);
                                break;
                        }
                    }
                    
                    // The price line is filled from getIconUrl through the price format string.
                    priceViews[position].setText(activity.getThemeString(R.string.mj_gift_format_price,
                            new Object[] { item.getIconUrl() }));
                    
                    String giftSizeFormat = activity.getThemeString(R.string.mj_gift_format_size,
                            new Object[] { item.getShareText() + "/" + item.getShareUrl() });
                    
                    // Accent color comes from the theme only when a theme of non-zero type exists,
                    // otherwise from the default button text color, so it matches applyTheme.
                    CharSequence giftSize = StringUtils.colorize(giftSizeFormat, theme != null && theme.getThemeType() != 0 ? theme.getAccentColor()
                            : activity.getThemeColor(R.color.mj_detail_action_btn_texts_color_default), giftSizeFormat
                            .indexOf("：") + 1, giftSizeFormat.indexOf("/"));
                    sizeViews[position].setText(giftSize);
                    
                    descViews[position].setText(giftManager.buildGiftCountText(item.getSortOrder(),
                            (Context) activity));
                    
                    try
                    {
                        // getShareText divided by getShareUrl, as a percent: "3" over "10" gives
                        // 0.3 * 100 = 30.
                        int progrss = (int) (Float.parseFloat(item.getShareText())
                                / Float.parseFloat(item.getShareUrl()) * 100);
                        // Rounds a tiny non-zero share up to 1 so it is not drawn empty: "1" over
                        // "200" gives 0.5, which the int cast makes 0, then this sets 1.
                        if (Integer.parseInt(item.getShareText()) > 0 && progrss == 0)
                        {
                            progrss = 1;
                        }
                        progressBars[position].setProgress(progrss);
                    }
                    catch (Exception e)
                    {
                        Logger.logError(e);
                        progressBars[position].setProgress(0);
                    }
                }
            }
        });
    }
    
    /**
     * Returns false and changes nothing for a null or empty list; otherwise it stores the list,
     * redraws, starts a background status query and returns true.
     */
    public boolean setGifts(List<GiftInfo> gifts)
    {
        if (gifts != null && gifts.size() > 0)
        {
            this.gifts = gifts;
            final String[] titles = new String[2];
            
            // hide the two items.
            for (int i = 0; i < 2; i++)
            {
                // Both rows are hidden first so a shorter list, or a null entry, does not leave an
                // old row visible.
                itemViews[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < gifts.size()
                    && i <= 1; ++i)
            {
                GiftInfo item = gifts.get(i);
                if (item == null)
                {
                    continue;
                }
                
                itemViews[i].setVisibility(View.VISIBLE);
                itemViews[i].setOnClickListener(this);
                
                // The row name is taken from getStartDate.
                nameViews[i].setText(item.getStartDate());
                
                // Copying the app's fields into each gift lets later flows (purchase, code copy,
                // opening app details) carry the package, version, channel and category without
                // this panel.
                item.setStatInfo(appInfo.getStatInfo());
                // 1.copy info
                item.setVersionCode((int) appInfo.getVersionCode());
                item.setVersionName(appInfo.getVersionName());
                item.setPackageName(appInfo.getAppPackageName());
                item.setChannelCode(appInfo.getChannelCode());
                item.setSourceCode(appInfo.getSourceCode());
                item.setAuthor(appInfo.getAuthorName());
                item.setTags(appInfo.getTagList());
                item.setCategoryId(appInfo.getCategoryId());
                item.setCategoryName(appInfo.getCategoryName());
                item.setLinkUrlValue(appInfo.getLinkUrlValue());
                
                // getTitle serves as the gift id here and in every lookup below; a null or skipped
                // entry leaves its titles slot null, and that null is still sent in the request.
                titles[i] = item.getTitle();
            }
            
            applyTheme();
            
            // The items layout is made visible, and the "more" row made clickable, only when at
            // least two gifts exist.
            if (gifts.size() >= 2)
            {
                giftsLayout.setVisibility(View.VISIBLE);
                moreLayout.setOnClickListener(this);
            }
            
            TaskExecutor.execute(new Runnable()
            {
                public void run()
                {
                    OnGiftStatusRequest request = new OnGiftStatusRequest(activity);
                    List<GiftInfo> updated = new ArrayList<GiftInfo>();
                    
                    // Status 200 merges the returned gifts into the list; any other status merges
                    // null, which just redraws the rows from the data already held.
                    if (request.setInput(new Object[] { titles[0], titles[1] }).setOutput(updated).execute() == 200)
                    {
                        mergeGifts(updated);
                    }
                    else
                    {
                        mergeGifts((List<GiftInfo>) null);
                    }
                }
            });
            
            return true;
        }
        return false;
    }
    
    /**
     * The descVisible name states the opposite case: true shows the count text and hides the
     * status container, false does the reverse; positions outside 0..1 are ignored.
     */
    private void setItemStatusVisible(int position, boolean descVisible)
    {
        if (position < 0 || position >= 2)
        {
            return;
        }
        
        if (descVisible)
        {
            descViews[position].setVisibility(View.VISIBLE);
            statusContainers[position].setVisibility(View.GONE);
        }
        else
        {
            descViews[position].setVisibility(View.GONE);
            statusContainers[position].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs on the executor thread; it changes the gift objects in place, and updateItem posts the
     * matching view work to the UI thread.
     */
    private void mergeGifts(List<GiftInfo> updated)
    {
        if (updated == null)
        {
            // just update the origin data
            for (int i = 0; i < gifts.size()
                    && i < 2; ++i) // max 2
            {
                updateItem(i);
            }
            return;
        }
        
        // Both rows are redrawn whether or not a matching update was found.
        for (int i = 0; i < gifts.size()
                && i < 2; ++i) // max 2
        {
            GiftInfo item = gifts.get(i);
            
            for (GiftInfo info : updated)
            {
                // Matches by getTitle; if two updated entries share a title, the later one's
                // values win.
                if (item != null && item.getTitle().equals(info.getTitle()))
                {
                    item.setDetailUrlValue(info.getDetailUrlValue());
                    item.setRemaining(info.getRemaining());
                }
            }
            
            updateItem(i);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Every branch below reads gifts, so nothing happens until setGifts has stored a non-empty
        // list.
        if (gifts == null || gifts.size() <= 0)
        {
            return;
        }
        
        GiftInfo gift = null;
        
        switch (v.getId())
        {
            case R.id.mj_gift_action:
            case R.id.mj_gift_action1:
                // The gift is picked by comparing the clicked view with each button, and the
                // list-size check keeps index 1 from being read on a one-gift list.
                if (v == actionButtons[0] && gifts.size() >= 1)
                {
                    gift = gifts.get(0);
                }
                else if (v == actionButtons[1] && gifts.size() >= 2)
                {
                    gift = gifts.get(1);
                }
                
                final GiftInfo selected = gift;
                if (selected == null)
                {
                    return;
                }
                
                // hold the view.
                clickedView = (TextView) v;
                
                // Anonymous users are sent to AccountTransactionsActivity with the gift id and
                // package; the result for this request code comes back to onActivityResult, which
                // replays the click.
                if (AppPrefs.getInstance(activity).isAnonymous())
                {
                    String msg = "";
                    // Codes 1 and 3 share one message, code 2 gets the download tip, and any other
                    // code leaves msg empty, which is still shown.
                    switch (selected.getRemaining())
                    {
                        case 1:
                            msg = activity.getString(R.string.mj_gift_already_receive);
                            break;
                        case 2:
                            msg = activity.getString(R.string.mj_gift_download_tip);
                            break;
                        case 3:
                            msg = activity.getString(R.string.mj_gift_already_receive);
                            break;
                    }
                    
                    Intent intent = new Intent(activity, AccountTransactionsActivity.class);
                    intent.putExtra("PAGE_TYPE", 2);
                    intent.putExtra("GIFT_ID", selected.getTitle());
                    intent.putExtra("GIFT_PACKAGE_NAME", selected.getPackageName());
                    activity.startActivityForResult(intent, 54739797);
                    activity.showToastText(msg, Toast.LENGTH_SHORT);
                    
                    return;
                }
                
                final GiftManager manager = GiftManager.getInstance(activity);
                // Each case uses its own showAlertDialog mode: 0 for code 1, 1 for code 2, 2 for
                // code 3 and 3 for code 5.
                switch (selected.getRemaining())
                {
                    case 1:
                        // When checkGiftAvailable declines, the gift is parked for
                        // flushPendingActions, and break leaves only this inner switch.
                        if (!manager.checkGiftAvailable(selected, activity))
                        {
                            this.pendingBuyGift = selected;
                            break;
                        }
                        
                        manager.showAlertDialog(0, activity);
                        
                        // Armed before the work starts, so the 40-second abort covers the whole
                        // purchase.
                        armTimeout();
                        TaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The busy label is posted back to the UI thread, while
                                // purchaseGift runs on the executor thread.
                                activity.post2(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (clickedView != null)
                                        {
                                            clickedView.setText(activity.getThemeText(R.string.generic_dialog));
                                            clickedView.setEnabled(false);
                                        }
                                    }
                                });
                                
                                manager.purchaseGift(
                                        -1,
                                        selected,
                                        true,
                                        StatsReporter.getPath(),
                                        activity,
                                        1);
                            }
                        });
                        break;
                    
                    case 2:
                        if (!manager.checkGiftAvailable(selected, activity))
                        {
                            this.pendingPlayGift = selected;
                            break;
                        }
                        
                        manager.showAlertDialog(1, activity);
                        
                        armTimeout();
                        
                        // Unlike codes 1 and 5, this validateGift call runs directly on the UI
                        // thread and leaves the button label unchanged.
                        manager.validateGift(-1,
                                selected,
                                1,
                                activity,
                                1);
                        break;
                    
                    case 3:
                        // Code 3 asks for confirmation first; the dialog, timeout and validateGift
                        // (with 0 as third argument where code 2 passes 1) run only on the
                        // positive answer.
                        new MarketDialog.Builder(activity)
                                .setPositiveText(R.string.generic_dialog_ok)
                                .setNegativeText(R.string.generic_dialog_cancel)
                                .setPositiveListener(new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        manager.showAlertDialog(2, activity);
                                        
                                        armTimeout();
                                        
                                        manager.validateGift(-1,
                                                selected,
                                                0,
                                                activity,
                                                1);
                                    }
                                })
                                .create().show();
                        break;
                    
                    case 4:
                        if (manager != null)
                        {
                            // The code is copied before the dialog is built, so it stays copied
                            // whatever the user picks.
                            manager.copyGiftCode(selected, activity);
                            
                            MarketDialog.Builder builder = new MarketDialog.Builder(activity);
                            
                            builder.setCancelable(true).setHeader(activity.getString(R.string.mj_gift_code_copied));
                            builder.setPositiveLabel(activity.getString(R.string.generic_dialog_ok));
                            
                            // If the app is installed, the dialog offers to open it; otherwise
                            // what happens depends on the download state keyed by getCacheTime.
                            if (AppManager.getInstance(activity).isInstalled(selected.getPackageName()))
                            {
                                builder.setTitle(activity.getString(R.string.generic_dialog_open));
                                builder.setMessage(activity.getString(R.string.generic_dialog_open_tip));
                                builder.setPositiveListener(new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        activity.launchAppTracked(selected.getPackageName(), selected.getCacheTime());
                                        
                                        final String path = StatsReporter.getPath();
                                        TaskExecutor2.execute(new Runnable()
                                        {
                                            public void run()
                                            {
                                                PostLaunchedProtocol request = new PostLaunchedProtocol(activity);
                                                // The report goes out on TaskExecutor2 with
                                                // Long.valueOf(getTitle()), so the gift id must be a
                                                // numeric string or valueOf throws
                                                // NumberFormatException on that thread.
                                                request.setInput(
                                                        Integer.valueOf(5),
                                                        Long.valueOf(selected.getTitle()),
                                                        Long.valueOf(selected.getCacheTime()),
                                                        selected.getPackageName());
                                                request.setPath(path);
                                                request.execute();
                                            }
                                        });
                                    }
                                });
                            }
                            else
                            {
                                final Integer state = DownloadController.getInstance(activity).getDownloadState(selected.getCacheTime());
                                
                                // States 1 and 2 only show a toast and return before show(), so no
                                // dialog appears.
                                if (state != null && (state.intValue() == 1 || state.intValue() == 2))
                                {
                                    activity.showToastText(activity.getString(R.string.mj_gift_tips_was_downloading),
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                                // State 3 resumes the download and also returns without a dialog.
                                if (state != null && state.intValue() == 3)
                                {
                                    DownloadController.getInstance(activity).resumeDownload(activity, selected.getCacheTime());
                                    activity.showToastText(activity.getString(R.string.mj_gift_tips_was_downloading),
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                                
                                builder.setTitle(activity.getString(R.string.mj_gift_code_open_tip));
                                builder.setMessage(activity.getString(R.string.mj_gift_code_copied_tip));
                                
                                builder.setPositiveListener(new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // State 5 starts the install; null or 0 opens app details
                                        // with auto-download; any other state matches no branch
                                        // and the dialog simply closes.
                                        if (state != null && state.intValue() == 5)
                                        {
                                            DownloadController.getInstance(activity).startInstall(selected.getCacheTime(), false, false);
                                        }
                                        else if (state == null || state.intValue() == 0)
                                        {
                                            // go to app details
                                            Intent itni = new Intent(activity, AppDetailsActivity.class);
                                            
                                            // The new AppInfo is built only from fields that
                                            // setGifts copied into the gift, which is what makes
                                            // them available here.
                                            AppInfo appInfo = new AppInfo();
                                            appInfo.setCacheTime(selected.getCacheTime());
                                            appInfo.setPackageName(selected.getPackageName());
                                            appInfo.setTags(selected.getTags());
                                            appInfo.setLinkUrl(selected.getLinkUrl());
                                            appInfo.setCategoryId(selected.getCategoryId());
                                            appInfo.setVersionName(selected.getVersionName());
                                            appInfo.setVersionCode(selected.getVersionCode());
                                            appInfo.setDetailUrl(selected.getDetailUrl());
                                            appInfo.setAuthor(selected.getAuthor());
                                            appInfo.setPublisher(selected.getPublisher());
                                            appInfo.setSignature(selected.getSignature());
                                            appInfo.setSourceCode(selected.getSourceCode());
                                            appInfo.setChannelCode(selected.getChannelCode());
                                            
                                            itni.putExtra("EXTRA_DATA", appInfo);
                                            itni.putExtra("EXTRA_AUTODOWN", 1);
                                            itni.putExtra("EXTRA_DATA_TYPE", 5);
                                            // A failure to start the activity is logged and
                                            // ignored, so the dialog click never throws.
                                            try
                                            {
                                                activity.startActivity(itni);
                                            }
                                            catch (Exception e)
                                            {
                                                Logger.logError(e);
                                            }
                                        }
                                    }
                                });
                            }
                            
                            builder.create().show();
                        }
                        break;
                    
                    case 5:
                        // Same flow as code 1, except for the pending field, dialog mode 3 and the
                        // busy-text resource.
                        if (!manager.checkGiftAvailable(selected, activity))
                        {
                            this.pendingPayGift = selected;
                            break;
                        }
                        
                        manager.showAlertDialog(3, activity);
                        
                        armTimeout();
                        TaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.post2(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (clickedView != null)
                                        {
                                            clickedView.setText(activity.getThemeText(2131558989));
                                            clickedView.setEnabled(false);
                                        }
                                    }
                                });
                                
                                manager.purchaseGift(
                                        -1,
                                        selected,
                                        true,
                                        StatsReporter.getPath(),
                                        activity,
                                        1);
                            }
                        });
                        break;
                }
                
                break;
            
            case R.id.mj_detail_gift_layout_item1:
            // The two rows and the "more" row share this case; the view's identity decides which
            // of them was tapped.
            case R.id.mj_gift_panel_more_layout:
            case R.id.mj_detail_gift_layout_item2:
                
                if (v == itemViews[0] && gifts.size() >= 1)
                {
                    gift = gifts.get(0);
                }
                else if (v == itemViews[1] && gifts.size() >= 2)
                {
                    gift = gifts.get(1);
                }
                else if (v == moreLayout)
                {
                    StatsReporter.logEvent(17891336L);
                    
                    // A GiftInfo, despite the variable name, carrying only the app's link value
                    // and package name as the extra for the list screen.
                    GiftInfo intent = new GiftInfo();
                    intent.setLinkUrlValue(appInfo.getLinkUrlValue());
                    // set the package name
                    intent.setPackageName(appInfo.getAppPackageName());
                    Intent itni = new Intent(activity, GiftMoreActivity.class);
                    itni.putExtra("EXTRA_DATA", intent);
                    activity.startActivity(itni);
                    return; // when click the "more", just return.
                }
                
                if (gift != null)
                {
                    StatsReporter.logEvent(17891337L);
                    
                    Intent itni = new Intent();
                    itni.setClass(activity, GiftDetailActivity.class);
                    itni.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 2);
                    itni.putExtra(GiftDetailActivity.DETAIL_ID_EXTRA, gift.getTitle());
                    // Opened with request code 1, which onActivityResult also handles by replaying
                    // clickedView, if one is still held from an earlier action tap.
                    activity.startActivityForResult(itni, 1);
                }
                
                break;
        }
    }
    
    // The pending actions.
    public void flushPendingActions()
    {
        // Nothing is posted when no flow is parked.
        if (pendingBuyGift == null && pendingPlayGift == null && pendingPayGift == null)
        {
            return;
        }
        
        // Runs pay, buy, then play; each calls armTimeout, so the runnable is reset each time and
        // one 40-second window, counted from the last call, covers them all.
        activity.post2(new Runnable()
        {
            @Override
            public void run()
            {
                final GiftManager manager = GiftManager.getInstance(activity);
                
                if (pendingPayGift != null)
                {
                    manager.showAlertDialog(3, activity);
                    
                    armTimeout();
                    
                    if (clickedView != null)
                    {
                        clickedView.setText(activity.getThemeText(2131558989));
                        clickedView.setEnabled(false);
                    }
                    
                    TaskExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The pending field is read when the executor runs, and cleared only
                            // after purchaseGift returns.
                            manager.purchaseGift(
                                    -1,
                                    pendingPayGift,
                                    true,
                                    StatsReporter.getPath(),
                                    activity,
                                    1);
                            
                            // reset the pendingPayGift
                            pendingPayGift = null;
                        }
                    });
                }
                
                if (pendingBuyGift != null)
                {
                    manager.showAlertDialog(0, activity);
                    
                    armTimeout();
                    
                    if (clickedView != null)
                    {
                        clickedView.setText(activity.getThemeText(R.string.generic_dialog));
                        clickedView.setEnabled(false);
                    }
                    
                    TaskExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            manager.purchaseGift(
                                    -1,
                                    pendingBuyGift,
                                    true,
                                    StatsReporter.getPath(),
                                    activity,
                                    1);
                            
                            // reset the pendingBuyGift
                            pendingBuyGift = null;
                        }
                    });
                }
                
                if (pendingPlayGift != null)
                {
                    manager.showAlertDialog(1, activity);
                    
                    armTimeout();
                    
                    // Unlike the direct code-2 click path, validateGift runs on the executor here.
                    TaskExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            manager.validateGift(
                                    -1,
                                    pendingPlayGift,
                                    1,
                                    activity,
                                    1);
                            
                            // reset the pendingPlayGift
                            pendingPlayGift = null;
                        }
                    });
                }
            }
        });
        
    }
    
    /**
     * Subscribes this panel to both GiftManager callback kinds; pair it with unregisterListeners,
     * which removes the same two.
     */
    public void registerListeners()
    {
        GiftManager.getInstance(activity).addStateListener((GiftManager.GiftStateListener) this);
        GiftManager.getInstance(activity).addChangeListener((GiftManager.GiftChangeListener) this);
    }
    
    public void unregisterListeners()
    {
        GiftManager.getInstance(activity).removeStateListener((GiftManager.GiftStateListener) this);
        GiftManager.getInstance(activity).removeChangeListener((GiftManager.GiftChangeListener) this);
    }
    
    @Override
    public void onStateChanged(int state)
    {
        // Only state -1 is handled: it re-runs setGifts on the UI thread to redraw both rows and
        // query status again; if gifts is null, setGifts returns false and nothing changes.
        switch (state)
        {
            case -1:
                activity.post2(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // reset items.
                        setGifts(gifts);
                    }
                });
                break;
        }
    }
    
    /**
     * index -1 from indexOfGift fails the check; an index of 2 or more passes but changes only
     * data, because updateItem draws positions 0 and 1 only.
     */
    private void updateGiftAt(int index, GiftInfo newGift)
    {
        if (index > -1 && index < gifts.size())
        {
            GiftInfo oldGift = gifts.get(index);
            oldGift.setRemaining(newGift.getRemaining());
            oldGift.setDetailUrlValue(newGift.getDetailUrlValue());
            // update UI
            updateItem(index);
        }
    }
    
    /**
     * Linear search by getTitle; null entries are skipped but still counted, so the result is a
     * position in gifts; a null list or empty id gives -1.
     */
    private int indexOfGift(String giftId)
    {
        if (gifts == null || StringUtils.isEmpty((CharSequence) giftId))
        {
            return -1;
        }
        
        int index = 0;
        for (GiftInfo gift : gifts)
        {
            if (gift != null && giftId.equals(gift.getTitle()))
            {
                return index;
            }
            index++;
        }
        
        return -1;
    }
    
    @Override
    public void onGiftAdded(GiftInfo gift)
    {
        if (gift == null)
        {
            return;
        }
        
        final GiftManager manager = GiftManager.getInstance(activity);
        
        // The row is updated before the gating below, so the data stays current even when no
        // dialog is shown.
        int index = indexOfGift(gift.getTitle());
        
        // update UI
        updateGiftAt(index, gift);
        
        // Parsed as (not top activity and not pendingFlag) or no match: it returns for an unknown
        // gift, or when this screen is not on top and no replayed click is pending.
        if (!manager.isSameAsTopActivity(activity) && !pendingFlag || index == -1)
        {
            return;
        }
        
        //reset flag
        if(pendingFlag)
        {
            pendingFlag = false;
        }
        
        // getPrice picks the follow-up: 0 shows a message and 1 copies the code and asks for
        // confirmation; other values only close the GiftManager activity state that was already
        // updated above, and do not even do that.
        switch (gift.getPrice())
        {
            case 0:
                
                manager.closeActivity(activity);
                
                // Code 5 gets message mode 4; otherwise mode 0 is shown unless getCount is 3, in
                // which case no message appears.
                if (gift.getRemaining() == 5)
                {
                    manager.showGiftMessage(4, gift, activity);
                }
                else if (gift.getCount() != 3)
                {
                    manager.showGiftMessage(0, gift, activity);
                }
                
                break;
            
            case 1:
                manager.closeActivity(activity);
                // Copying and the confirm dialog are posted to the UI thread, after closeActivity
                // has run.
                activity.post2(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        manager.copyGiftCode(gift, activity);
                        manager.showConfirmDialog(gift, activity);
                    }
                });
                
                break;
        }
    }
    
    @Override
    public void onGiftRemoved(GiftInfo gift)
    {
        if (gift == null)
        {
            return;
        }
        
        final GiftManager manager = GiftManager.getInstance(activity);
        int index = indexOfGift(gift.getTitle());
        
        // update UI
        updateGiftAt(index, gift);
        
        // Same gating as onGiftAdded: an unknown gift, or an off-top screen without a replayed
        // click, stops here.
        if (!manager.isSameAsTopActivity(activity) && !pendingFlag || index == -1)
        {
            return;
        }
        
        //reset flag
        if(pendingFlag)
        {
            pendingFlag = false;
        }
        
        // Unlike onGiftAdded, every path past the gate closes the GiftManager activity, whatever
        // the status code.
        manager.closeActivity(activity);
        
        // For received gifts, code 3 opens the action dialog and code 2 shows the canceled toast;
        // for others, codes 3, 2 and 1 map to message modes 2, 1 and 3, and other codes show
        // nothing.
        if (gift.isReceived())
        {
            if (3 == gift.getRemaining())
            {
                activity.post2(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        manager.showGiftActionDialog(gift, activity);
                    }
                });
                
            }
            else if (2 == gift.getRemaining())
            {
                activity.showToast(R.string.mj_text_canceled_gift_success, Toast.LENGTH_SHORT);
            }
        }
        else
        {
            if (3 == gift.getRemaining())
            {
                manager.showGiftMessage(2, gift, activity);
            }
            else if (2 == gift.getRemaining())
            {
                manager.showGiftMessage(1, gift, activity);
            }
            else if (1 == gift.getRemaining())
            {
                manager.showGiftMessage(3, gift, activity);
            }
        }
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // The first code comes from the anonymous-user branch of onClick and 1 from the
            // gift-detail launch; both replay the saved button only on RESULT_OK.
            case 54739797:
            case 1:
                if (resultCode == Activity.RESULT_OK && clickedView != null)
                {
                    // Set before the replay so the GiftManager callbacks that follow still show
                    // dialogs even if this screen is not on top.
                    pendingFlag = true;
                    onClick(clickedView);
                    clickedView = null;
                }
            default:
                break;
        }
        // Always returns false, so the result is reported as not consumed, even after a replay.
        return false;
    }

    
}
