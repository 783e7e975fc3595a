/*
 * Renders one banner card in a list or grid: a left panel with a two-colour price line, a size
 * line and a rising-number view, plus a one-pixel divider along the bottom of the root. The
 * constructor stores the divider flag and the list's measured width; createLeftView later builds
 * the views that the text setters and the divider toggle act on. bindViewData hands the bound
 * TopAppBanner to whichever adapter type owns this item, fills the text and then calls updateView.
 * Image keys and URLs come from the banner for type 3 and from its AppInfo otherwise. Clicks
 * report statistics and dispatch the banner's target action.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomRiseNumTextView;

public class CardItemView 
extends BaseAppCardView<TopAppBanner>
{
    private TextView priceText;
    private TextView sizeText;
    private CustomRiseNumTextView riseNumView;
    private View dividerView;

    private int primaryColor;
    private int secondaryColor;

    /**
     * The list whose width at construction time fixes the width used in updateLayoutParams.
     */
    private AbsListView listView;
    /**
     * Taken from getMeasuredWidth, so it stays 0 if the list had not been measured when this item
     * was built.
     */
    private int viewWidth = 0;
    /**
     * Kept so the divider state can be reapplied once dividerView exists, in createLeftView and in
     * bindViewData.
     */
    private boolean dividerVisible = false;

    public CardItemView(MarketBaseActivity activity, AbsListView v, boolean selected,
            boolean drawableLoaded, AdapterHost view, TopAppBanner bindable,
            boolean hidden)
    {
        super(activity, view, bindable, hidden, selected);
        initColors(this.activity);
        
        dividerVisible = drawableLoaded;
        listView = v;
        viewWidth = listView.getMeasuredWidth();
        // setDividerVisible does nothing while dividerView is null, so the stored flag above is
        // what takes effect once createLeftView builds the divider.
        setDividerVisible(drawableLoaded);
    }

    public CardItemView(MarketBaseActivity activity, AbsListView listView, boolean selected,
            boolean data, AdapterHost view, TopAppBanner bindable)
    {
        this(activity, listView, selected, data, view, bindable, false);
    }

    private void initColors(MarketBaseActivity activity)
    {
        primaryColor = activity.getResources().getColor(R.color.text_orange);
        secondaryColor = activity.getResources().getColor(R.color.text_gray);
    }

    public void setDividerVisible(boolean b)
    {
        // No-op until createLeftView has created the divider.
        if (dividerView != null) dividerView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows cs in the primary colour, two spaces, then cs1 in the secondary colour; cs must be
     * non-null because its length is read. For cs "Free" and cs1 "HD" the text is "Free  HD"
     * (length 8): orange covers 0 to 4, gray covers 5 to 8, and the first space at index 4 gets no
     * colour.
     */
    public void setPriceText(CharSequence cs, CharSequence cs1)
    {
        if (priceText != null)
        {
            lockLayout();
            String s = (new StringBuilder()).append(cs).append("  ").append(cs1).toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(s);
            int cslen = cs.length();
            ssb.setSpan(new ForegroundColorSpan(primaryColor), 0, cslen,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Starts one past the end of cs, so the second separator space and all of cs1 take the
            // secondary colour.
            ssb.setSpan(new ForegroundColorSpan(secondaryColor), cslen + 1, s.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            priceText.setText(ssb);
            unlockLayout();
        }
    }

    /**
     * Does nothing when there is no AppInfo, so the price line keeps its previous text.
     */
    public void setPriceFromInfo(CharSequence cs, AppInfo appinfo)
    {
        if (appinfo != null)
            setPriceText(cs, appinfo.getTopVideoInfo());
    }

    public void setSizeText(CharSequence cs)
    {
        if (sizeText != null)
        {
            lockLayout();
            sizeText.setText(cs);
            unlockLayout();
        }
    }

    public void setRiseNumText(String s)
    {
        if (riseNumView != null)
            riseNumView.setText(s);
    }

    // Returns true only the first time the parent adapter records this item's tracking URL
    private boolean buildLayout()
    {
        boolean flag = false;
        // Only banners with a non-empty tracking URL are recorded; otherwise the result is false.
        if (parent != null && getBoundData() != null && !StringUtils.isEmpty(((TopAppBanner)getBoundData()).getTrackingUrl()))
        {
            String s = ((TopAppBanner)getBoundData()).getTrackingUrl();
            // Each adapter type keeps its own record of URLs already seen; the first branch whose
            // instanceof test matches is the only one used.
            if (parent instanceof GridRecommendAdapter)
            {
                GridRecommendAdapter adapter = (GridRecommendAdapter)parent;
                if (!adapter.isPendingPackage(s))
                {
                    adapter.addPendingPackage(s);
                    flag = true;
                }
            }
            else if (parent instanceof PagedAppListAdapter)
            {
                PagedAppListAdapter adapter1 = (PagedAppListAdapter)parent;
                if (!adapter1.isRequested(s))
                {
                    adapter1.addRequested(s);
                    flag = true;
                }
            }
            else if (parent instanceof PagedListAdapter)
            {
                PagedListAdapter adapter2 = (PagedListAdapter)parent;
                if (!adapter2.containsKey(s))
                {
                    adapter2.addKey(s);
                    flag = true;
                }
            }
            else if (parent instanceof SectionedListAdapter)
            {
                SectionedListAdapter adapter3 = (SectionedListAdapter)parent;
                if (!adapter3.isRequested(s))
                {
                    adapter3.addRequested(s);
                    flag = true;
                }
            }
            else if (parent instanceof SectionedAppListAdapter)
            {
                SectionedAppListAdapter adapter4 = (SectionedAppListAdapter)parent;
                // For this adapter the seen check is the boolean from setDownloadCenterText; when
                // it returns false the key is marked loaded and the result is true.
                if (!adapter4.setDownloadCenterText(s))
                {
                    adapter4.markKeyLoaded(s);
                    flag = true;
                }
            }
        }
        return flag;
    }

    public void bindData(TopAppBanner bindable)
    {
        super.setData(bindable);
    }

    /**
     * Returns early when nothing is bound. Otherwise it lets the owning adapter bind its part
     * (first matching type only), then sets size and price text, reapplies the divider and calls
     * updateView.
     */
    public void bindViewData()
    {
		if(getBoundData() == null){
			return;
		}
        if (parent instanceof PagedAppListAdapter)
        {
            ((PagedAppListAdapter)parent).bindDownloadItem(this, (TopAppBanner)getBoundData());
        } else if(parent instanceof GridRecommendAdapter){
        	((GridRecommendAdapter)parent).bindProgress(this,(TopAppBanner)getBoundData());
        } else if (parent instanceof PagedListAdapter)
        {
            ((PagedListAdapter)parent).bindIcon(this, (TopAppBanner)getBoundData());
        } else if (parent instanceof SectionedListAdapter)
        {
            ((SectionedListAdapter)parent).bindDownloadItem(this, (TopAppBanner)getBoundData());
        } else if (parent instanceof SectionedAppListAdapter)
        {
            ((SectionedAppListAdapter)parent).updateProgress(this, (TopAppBanner)getBoundData());
        }
        setSizeText(((TopAppBanner)getBoundData()).getSuffix());
        
        // Type 3 banners take the price line from their mark and action name; other types pair the
        // mark with the app's top video info, which is skipped if the banner has no AppInfo.
        if (((TopAppBanner)getBoundData()).getBannerType() == 3)
        {
            setPriceText(((TopAppBanner)getBoundData()).getMark(),
                             ((TopAppBanner)getBoundData()).getActionName());
        } else
        {
            setPriceFromInfo(((TopAppBanner)getBoundData()).getMark(),
                                 ((TopAppBanner)getBoundData()).getAppInfo());
        }
        setDividerVisible(dividerVisible);
        updateView();
    }

    public void updateLayoutParams()
    {
		if(getRootView() == null || listView == null){
			return;
		}
        // A content height of 0 means no fixed height, so WRAP_CONTENT is used instead.
        int height = getContentHeight() != 0 ? getContentHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The new params use the same class as the current ones, LinearLayout or otherwise
        // AbsListView, and take the width captured at construction.
        if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams)
            getRootView().setLayoutParams(new LinearLayout.LayoutParams(viewWidth, height));
        else
            getRootView().setLayoutParams(new AbsListView.LayoutParams(viewWidth, height));
    }

    /**
     * The bound image URL goes through loadDrawable. Any other key is looked up as a cached icon
     * under the string form of its hashCode, then loaded from the URL with that same key, so obj
     * must be a non-null String in that path.
     */
    public Drawable getLoadingDrawable(Object obj)
    {
        Drawable drawable;
        if (obj.equals(getImageUrl()))
        	drawable = loadDrawable(getImageUrl());
        else
		{
			String s = String.valueOf(obj.hashCode());
			Drawable drawable1 = DrawableLoader.loadIcon(getMarketActivity(), s, false);
			if (drawable1 != null)
				drawable = drawable1;
			else
				drawable = DrawableLoader.loadUrlDrawable(getMarketActivity(), s, (String)obj, false);
		}
        return drawable;
    }
    
    public View createLeftView()
    {
        // Fills the three text fields only if inflation succeeds; the divider is still created
        // either way.
        View view = getMarketActivity().inflateView(R.layout.activity_card_item_left);
        if (view != null)
        {
            priceText = (TextView)view.findViewById(R.id.appinfo5);
            sizeText = (TextView)view.findViewById(R.id.appinfo7);
            riseNumView = (CustomRiseNumTextView)view.findViewById(R.id.appinfo6);
        }
        dividerView = new View(activity);
        dividerView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.activity_card_item_divider));
        // One pixel high and full width, pinned to the bottom of the root, which must be a
        // RelativeLayout for the cast below.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout)getRootView()).addView(dividerView, layoutparams);
        setDividerVisible(dividerVisible);
        return view;
    }

    /**
     * True when either the still drawable for the primary key or the animated movie for the image
     * URL is already in DrawableCache.
     */
    protected boolean needsRefresh()
    {
        return DrawableCache.getDrawable(getPrimaryKey()) != null || DrawableCache.getMovie(getImageUrl()) != null;
    }

    /**
     * Type 3 banners use their own key; other types use the app's icon URL, or null when there is
     * no data or no AppInfo.
     */
    public Object getPrimaryKey()
    {
        if (getBoundData() == null)
        {
            return null;
        }
        if (((TopAppBanner)getBoundData()).getBannerType() == 3)
        {
            return ((TopAppBanner)getBoundData()).getKey();
        }
        if (((TopAppBanner)getBoundData()).getAppInfo() != null)
            return ((TopAppBanner)getBoundData()).getAppInfo().getIconUrl();
        else
            return null;
    }

    /**
     * Mirrors getPrimaryKey: the banner's image URL for type 3, otherwise the app's GIF icon URL,
     * or null.
     */
    public String getImageUrl()
    {
        if (getBoundData() == null)
            return null;
        if (((TopAppBanner)getBoundData()).getBannerType() == 3)
            return ((TopAppBanner)getBoundData()).getImageUrl();
        if (((TopAppBanner)getBoundData()).getAppInfo() != null)
            return ((TopAppBanner)getBoundData()).getAppInfo().getIconGifUrl();
        else
            return null;
    }

    public Object getSecondaryKey()
    {
        return getBoundData() == null ? null : ((TopAppBanner)getBoundData()).getCornerIconUrl();
    }

    @Override
    public void applyDrawable(ScalingImageView scalingimageview, Drawable drawable, boolean flag,
          TopAppBanner bindable)
    {
        // A null view is ignored, and a null drawable is set without touching the adapter's record
        // of tracking URLs.
        if (scalingimageview != null)
        {
            if (drawable != null)
            {
                // buildLayout records the tracking URL, so only the first display of a given
                // banner takes this branch with animation off and true passed to setImage; later
                // displays turn animation on and pass false.
                if (buildLayout())
                {
                    scalingimageview.setAnimationed(false);
                    scalingimageview.setImage(drawable, true);
                } else
                {
                    scalingimageview.setAnimationed(true);
                    scalingimageview.setImage(drawable, false);
                }
            } else
            {
                scalingimageview.setImage(drawable, false);
            }
        }
    }

    public void addToIconContainer(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        getContentContainer().addView(view, layoutparams);
    }

    public void bindClickAction(final TopAppBanner bindable)
    {
        if (getRootView() != null)
        {
            getRootView().setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    // The click goes ahead when the banner has a target app, or when
                    // isRepeatedClick(500) reports this is not a repeat.
                    if (getBoundData().getTargetApp() != null || !ViewUtils.isRepeatedClick(500))
                    {
                        // getRowId returns 0 here, so this report always sends 0.
                        long trackCode = getRowId(0);
                        StatsReporter.report(trackCode);
                        // Reports the per-type code from getTrackingCode, then records the ad
                        // click before dispatching.
                        StatsReporter.report(getTrackingCode(bindable));
                        AdStatistics.getInstance().reportClicked(bindable);
                        getBoundData().setTargetApp(getBoundData().getTargetApp());
                        Logger.debug((new StringBuilder("--path--")).append(StatsReporter.getPath()).toString());
                        // Dispatches the target app with this item's position, the activity, the
                        // constant 1 and the tracking URL.
                        ActionDispatcher.getInstance().dispatch(getBoundData().getTargetApp(), getPosition(), getMarketActivity(), 1, getBoundData().getTrackingUrl());
                    }
                }
            });
        }
    }

    /**
     * This card supplies no action view.
     */
    public View createActionView()
    {
        return null;
    }

    /**
     * Banner types 1, 2 and 3 each map to their own fixed code; any other type gives 0.
     */
    public static long getTrackingCode(TopAppBanner bindable)
    {
        long realTrackingCode = 0L;
        if (bindable.getBannerType() == 2)
            realTrackingCode = 0x180000cL;
        else
        if (bindable.getBannerType() == 1)
            realTrackingCode = 0x180000dL;
        else
        if (bindable.getBannerType() == 3)
            realTrackingCode = 0x180000eL;
        return realTrackingCode;
    }

    /**
     * Ignores i and always returns 0.
     */
    public long getRowId(int i)
    {
        return 0;
    }

}
