/*
 * Builds and drives one list row that pairs a banner with an app, using one of two layouts chosen
 * by mode. In mode 0 it is a text column with a right-hand indicator, and in mode 1 an icon row
 * with a clickable action area and a divider. The constructor stores the data and builds the
 * views, bindData copies text from the banner and the AppInfo, and the click handlers report
 * statistics and then open the details screen, a third-party page or a web page. In mode 1 two
 * images load through ImageLoader4, keyed by icon URLs: the banner's icon goes to the main icon
 * and the app's icon to the action icon. onShow restarts those loads, initViews cancels them, and
 * showDrawable routes each result by comparing its key, while the drawableLoaded flag links the
 * cache hit, animation and rebinding.
 */
package unnamed;

import com.priravan.market.ui.adapter.AppInfoListAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * Acts as its own click listener and as the ImageCallback it passes to ImageLoader4, so clicks and
 * image results all arrive at methods of this class.
 */
public class AppListItemView extends BaseItem<MarketBanner> implements android.view.View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {
    private RelativeLayout rootLayout;
    /**
     * Kept apart from the banner held by BaseItem, and may be null; when it is null, bindData and
     * the detail click do nothing.
     */
    private AppInfo appInfo;
    /**
     * Either 0 or 1 picks the layout; any other value builds only a bare root with a background,
     * and bindData then sets no text.
     */
    private int mode;
    private TextView titleView;
    private TextView subtitleView;
    private TextView categoryView;
    private TextView sizeView;
    private IconView appIcon;
    private ImageView actionIcon;
    private LinearLayout actionLayout;
    /**
     * Obtained only in mode 1; onShow and initViews return before touching it in mode 0.
     */
    private ImageLoader4 imageLoader;
    private View mDividerView;
    /**
     * Set true in getErrorDrawable on a cached hit for the item key, and cleared in onShow,
     * initViews and after each showDrawable; while true, showDrawable sets the icon without
     * animation and skips the rebind.
     */
    private boolean drawableLoaded;

    /**
     * mode and the image loader are set before buildLayout because the layout branches on mode;
     * the earlier field resets are overwritten straight after.
     */
    public AppListItemView(MarketBaseActivity activity, MarketBanner bannerinfo, AppInfo appinfo, ListItemController controller, int imode)
    {
        super(activity, bannerinfo, controller);
        mode = 0;
        rootLayout = null;
        drawableLoaded = false;
        mDividerView = null;
        appInfo = appinfo;
        mode = imode;
        if (mode == 1) {
            imageLoader = ImageLoader4.getInstance(activity);
        }
        buildLayout();
    }

    @Override
    public View getRootView()
    {
        return rootLayout;
    }

    /**
     * Key for the action icon image: the app's icon URL, or null while no AppInfo is set.
     */
    public String getAppKey() {
        if (appInfo == null) {
            return null;
        } else {
            return appInfo.getIconUrl();
        }
    }

    /**
     * Key for the main icon image: the banner's icon URL, or null while no banner is set.
     */
    public String getItemKey() {
        if (getData() == null) {
            return null;
        } else {
            return getData().getIconUrl();
        }
    }

    /**
     * Sets the background, not the image source; onShow passes null to clear it before reloading,
     * and in mode 0 actionIcon is null so this does nothing.
     */
    public void setActionIcon(Drawable drawable)
    {
        if(actionIcon != null) {
            actionIcon.setBackgroundDrawable(drawable);
        }
    }

    /**
     * When keepBackground is true the icon gets its drawable through the two-argument IconView
     * call; otherwise the three-argument call is used with null in the middle.
     */
    public void setAppIcon(Drawable drawable, boolean keepBackground, boolean animate)
    {
        // appIcon exists only in mode 1, so this call has no effect in mode 0.
        if(appIcon != null)
            if(keepBackground)
                appIcon.setForegroundDrawable(drawable, animate);
            else
                appIcon.setForegroundDrawable(drawable, null, animate);
    }

    /**
     * GONE also frees the icon's space; the icon starts GONE, and onShow only reloads the main
     * icon once a caller has made it visible.
     */
    public void setAppIconVisible(boolean visible)
    {
        if(appIcon != null)
            appIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRootVisible(boolean visible)
    {
        if(rootLayout != null)
            rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String s)
    {
        if(titleView != null)
            titleView.setText(s);
    }

    public void setSubtitle(String s)
    {
        if(subtitleView != null)
            subtitleView.setText(s);
    }

    public void setCategory(String s)
    {
        if(categoryView != null)
            categoryView.setText(s);
    }

    /**
     * Writes into sizeView; bindData fills it with the banner's subtitle.
     */
    public void setExtraText(String s)
    {
        if(sizeView != null)
            sizeView.setText(s);
    }

    /**
     * The divider is built only in mode 1.
     */
    public void setDividerVisible(boolean visible)
    {
        if(mDividerView != null)
            mDividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new view tree on each call and reassigns the view fields, so getRootView returns
     * the latest tree; it relies on mode already being set.
     */
    public void buildLayout()
    {
        rootLayout = new RelativeLayout(getMarketActivity());
        rootLayout.setBackgroundDrawable(getMarketActivity().getThemeDrawable(2131230905));
        // The 12dp side padding goes on the root in mode 0 and on the inner content layout in mode
        // 1.
        int sidePadding = activity.dpToPx(12F);
        if(mode == 0)
        {
            rootLayout.setPadding(sidePadding, activity.dpToPx(5F), sidePadding, activity.dpToPx(5F));
            LinearLayout textColumn = new LinearLayout(activity);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            android.widget.RelativeLayout.LayoutParams textColumnParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 36dp right margin keeps the text clear of the indicator, which is aligned to the
            // parent's right edge.
            textColumnParams.rightMargin = activity.dpToPx(36F);
            rootLayout.addView(textColumn, textColumnParams);
            titleView = new TextView(activity);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165652));
            titleView.setTextColor(activity.getThemeColor(2131099859));
            titleView.setSingleLine(true);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.LinearLayout.LayoutParams lineParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineParams.topMargin = activity.dpToPx(3F);
            textColumn.addView(titleView, lineParams);
            subtitleView = new TextView(activity);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13F));
            subtitleView.setTextColor(activity.getThemeColor(2131099857));
            subtitleView.setMaxLines(2);
            subtitleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            // lineParams is shared with the title, so the subtitle also gets the 3dp top
            // margin.
            textColumn.addView(subtitleView, lineParams);
            LinearLayout infoRow = new LinearLayout(activity);
            infoRow.setOrientation(LinearLayout.HORIZONTAL);
            categoryView = new TextView(activity);
            categoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13F));
            categoryView.setTextColor(activity.getThemeColor(2131099857));
            categoryView.setSingleLine(true);
            categoryView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            categoryView.setGravity(Gravity.CENTER_VERTICAL);
            // In mode 0 only the category text gets this listener, so tapping it opens the
            // details; the root has no listener unless bindWebPageClick adds one.
            categoryView.setOnClickListener(this);
            categoryView.setBackgroundDrawable(activity.getThemeDrawable(2131230905));
            android.widget.LinearLayout.LayoutParams categoryParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            categoryParams.rightMargin = activity.dpToPx(5F);
            infoRow.addView(categoryView, categoryParams);
            // separator between category and size
            TextView separator = new TextView(activity);
            separator.setText("|");
            separator.setTextColor(activity.getThemeColor(2131099857));
            separator.setGravity(Gravity.CENTER_VERTICAL);
            // categoryParams is shared, so the separator gets the same 5dp right margin as the
            // category text.
            infoRow.addView(separator, categoryParams);
            sizeView = new TextView(activity);
            sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13F));
            sizeView.setTextColor(activity.getThemeColor(2131099857));
            sizeView.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.LinearLayout.LayoutParams sizeParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sizeParams.leftMargin = activity.dpToPx(3F);
            infoRow.addView(sizeView, sizeParams);
            android.widget.LinearLayout.LayoutParams infoRowParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoRowParams.topMargin = activity.dpToPx(2F);
            textColumn.addView(infoRow, infoRowParams);
            // Indicator image, pinned to the right and centred vertically.
            ImageView indicator = new ImageView(activity);
            indicator.setBackgroundResource(2131230832);
            android.widget.RelativeLayout.LayoutParams indicatorParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(indicator, indicatorParams);
        } else if(mode == 1)
        {
            // The icon and text live in this padded inner layout, while the divider is added to
            // the root so it spans the full width.
            RelativeLayout contentLayout = new RelativeLayout(activity);
            contentLayout.setPadding(sidePadding, 0, sidePadding, 0);
            android.widget.RelativeLayout.LayoutParams contentParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentLayout, contentParams);
            appIcon = new IconView(getMarketActivity());
            // Ids let sibling rules refer to views: the text block sits RIGHT_OF this icon's id,
            // and sizeView sits RIGHT_OF actionLayout's id, so each id must be set before getId()
            // is read in a rule.
            appIcon.setId(10);
            appIcon.setBackgroundResource(2131230963);
            appIcon.setSpecSize(activity.dpToPx(40F), activity.dpToPx(40F), true);
            appIcon.setDefaultResource(2131231293);
            // Starts hidden; setAppIconVisible shows it, and onShow then loads its image.
            appIcon.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams(getMarketActivity().getThemeDimenPixelSize(2131165834), getMarketActivity().getThemeDimenPixelSize(2131165833));
            iconParams.rightMargin = activity.dpToPx(10F);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(appIcon, iconParams);
            RelativeLayout textBlock = new RelativeLayout(activity);
            titleView = new TextView(activity);
            titleView.setId(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165652));
            titleView.setTextColor(activity.getThemeColor(2131099859));
            titleView.setSingleLine(true);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.RelativeLayout.LayoutParams titleParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textBlock.addView(titleView, titleParams);
            // Groups the action icon and category text into one click target at the bottom-left of
            // the text block; onClick matches it by reference.
            actionLayout = new LinearLayout(activity);
            actionLayout.setId(2);
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.setBackgroundDrawable(activity.getThemeDrawable(2131230905));
            actionLayout.setGravity(Gravity.CENTER_VERTICAL);
            actionLayout.setOnClickListener(this);
            android.widget.RelativeLayout.LayoutParams actionParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textBlock.addView(actionLayout, actionParams);
            actionIcon = new ImageView(activity);
            actionIcon.setBackgroundResource(2131231293);
            int actionIconSize = activity.getThemeDimenPixelSize(2131165832);
            android.widget.LinearLayout.LayoutParams actionIconParams = new android.widget.LinearLayout.LayoutParams(actionIconSize, actionIconSize);
            actionLayout.addView(actionIcon, actionIconParams);
            categoryView = new TextView(activity);
            categoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13F));
            categoryView.setTextColor(activity.getThemeColor(2131099857));
            categoryView.setSingleLine(true);
            categoryView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            categoryView.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.LinearLayout.LayoutParams categoryParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            categoryParams.leftMargin = activity.dpToPx(3F);
            actionLayout.addView(categoryView, categoryParams);
            sizeView = new TextView(activity);
            sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13F));
            sizeView.setTextColor(activity.getThemeColor(2131099857));
            sizeView.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.RelativeLayout.LayoutParams sizeParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sizeParams.addRule(RelativeLayout.RIGHT_OF, actionLayout.getId());
            sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sizeParams.leftMargin = activity.dpToPx(10F);
            textBlock.addView(sizeView, sizeParams);
            // The text block's height uses the same dimension as the icon height, so the title at
            // the top and the action row at the bottom span the icon's height.
            android.widget.RelativeLayout.LayoutParams textBlockParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMarketActivity().getThemeDimenPixelSize(2131165833));
            textBlockParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textBlockParams.addRule(RelativeLayout.RIGHT_OF, appIcon.getId());
            contentLayout.addView(textBlock, textBlockParams);
            mDividerView = new View(getMarketActivity());
            mDividerView.setBackgroundDrawable(getMarketActivity().getThemeDrawable(2131231199));
            // A divider one pixel tall along the bottom edge of the row.
            android.widget.RelativeLayout.LayoutParams dividerParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(mDividerView, dividerParams);
            // onClick ignores clicks on the root itself, so tapping elsewhere in the row does
            // nothing until bindWebPageClick replaces this listener.
            rootLayout.setOnClickListener(this);
        }
    }

    /**
     * Replaces the root listener so a tap opens the web page screen with the banner's URL, title
     * and description and type 3; the AppInfo is attached only when the preference flag is set.
     */
    public void bindWebPageClick()
    {
        if(rootLayout != null)
            rootLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Without a banner the tap is ignored entirely, with no statistics reported.
                    if (getData() == null) {
                        return;
                    }
                    StatsReporter.report(6357010L);
                    AdStatistics.getInstance().reportClicked(getData());
                    Intent intent = new Intent(getMarketActivity(), AreaListWebPageActivity.class);
                    intent.putExtra("EXTRA_URL", getData().getActionUrl());
                    intent.putExtra("EXTRA_TITLE", getData().getTitle());
                    if(AppPrefs.getInstance(getMarketActivity()).isCooperateWebFlag())
                        intent.putExtra("EXTRA_DATA", appInfo);
                    intent.putExtra("EXTRA_SHARE", getData().getDesc());
                    intent.putExtra("EXTRA_TYPE", 3);
                    getMarketActivity().startActivity(intent);
                }
            });
    }

    @Override
    public void onClick(View view)
    {
        // Only the action area (mode 1) and category text (mode 0) lead anywhere; clicks from any
        // other view fall through silently.
        if(view == actionLayout || view == categoryView)
        {
            // The stats event depends on the mode and is sent even when appInfo is null, because
            // the null check comes after it.
            if(mode == 1)
                StatsReporter.report(6357011L);
            else
            if(mode == 0)
                StatsReporter.report(6553602L);
            // A click before an AppInfo is set does nothing further.
            if (appInfo == null)
                return;
            AdStatistics.getInstance().reportClicked(appInfo);
            // A value of 2 sends the user to the third-party detail page; any other value opens
            // AppDetailsActivity with data type 2 and the AppInfo.
            if (appInfo.getIsShowBanner() == 2)
            {
                AppInfoListAdapter.enterThirdWapDetail(activity, appInfo);
            } else
            {
                Intent intent = new Intent(activity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                intent.putExtra("EXTRA_DATA", appInfo);
                getMarketActivity().startActivity(intent);
            }
        }
    }

    /**
     * Swaps in the data without rebuilding views or refreshing them; the text stays stale until
     * bindData runs, and the images until onShow runs.
     */
    public void update(MarketBanner banner, AppInfo info)
    {
        super.setData(banner);
        appInfo = info;
    }

    /**
     * Needs both a banner and an AppInfo; mode 0 also shows the banner URL as its subtitle, which
     * mode 1 has no view for.
     */
    public void bindData()
    {
        MarketBanner banner = getData();
        AppInfo info = appInfo;
        if(banner == null || info == null)
            return;
        if(mode == 1)
        {
            setTitle(banner.getTitle());
            setCategory(info.getCategory());
            setExtraText(banner.getSubtitle());
        } else
        if(mode == 0)
        {
            setTitle(banner.getTitle());
            setSubtitle(banner.getBannerUrl());
            setCategory(info.getCategory());
            setExtraText(banner.getSubtitle());
        }
    }

    private boolean isPicLoadAllowed()
    {
        return AppSettings.getInstance(getMarketActivity()).isPicLoadAllowed();
    }

    @Override
    public void onShow()
    {
        if(mode == 0)
        {
            return;
        } else
        {
            if(appIcon.getVisibility() == View.VISIBLE)
            {
                imageLoader.cancel(getItemKey(), this);
                drawableLoaded = false;
                setAppIcon(null, true, false);
                imageLoader.display(getItemKey(), this);
            }
            imageLoader.cancel(getAppKey(), this);
            setActionIcon(null);
            imageLoader.display(getAppKey(), this);
            return;
        }
    }

    @Override
    public void initViews()
    {
        if(mode == 0)
        {
            return;
        } else
        {
            imageLoader.cancel(getItemKey(), this);
            drawableLoaded = false;
            imageLoader.cancel(getAppKey(), this);
            return;
        }
    }

    @Override
    public Drawable getErrorDrawable(Object target)
    {
        Drawable drawable = DrawableCache.getSmallDrawable(target);
        if(drawable != null && getItemKey().equals(target))
            drawableLoaded = true;
        return drawable;
    }

    @Override
    public Drawable getLoadingDrawable(Object target)
    {
        if(target == null)
            return null;
        String key = String.valueOf(target.hashCode());
        Drawable icon = ImageLoader4.loadIcon(activity, key, false);
        if(icon != null)
            return icon;
        else
            return ImageLoader4.loadUrlDrawable(activity, key, (String)target, false);
    }

    @Override
    public boolean needsLoad(Object target)
    {
        if(target == null)
            return false;
        else
            return (getAppKey().equals(target) || getItemKey().equals(target)) && isPicLoadAllowed();
    }

    @Override
    protected boolean needsRefresh()
    {
        return DrawableCache.getSmallDrawable(getItemKey()) != null;
    }

    @Override
    public void showDrawable(Object target, Drawable drawable)
    {
        DrawableCache.putSmallDrawable(target, drawable);
        DrawableCache.recycleSmallDrawable(drawable);
        // For example, with drawableLoaded false, the icon fades in and a visible row is rebound;
        // with it true, the icon is set without animation and no rebind happens. Either way the
        // flag ends false.
        if(getItemKey().equals(target))
        {
            setAppIcon(drawable, false, !drawableLoaded);
            if(!drawableLoaded && isItemVisible())
                rebindIfNeeded();
            drawableLoaded = false;
        } else
        if(getAppKey().equals(target))
        {
            setActionIcon(drawable);
            return;
        }
    }
}
