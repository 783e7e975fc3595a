/*
 * Renders one selectable app card in a recommended-install list, built on BaseAppCardView. The
 * constructor pins a selection badge to the icon container, and createBottomView creates the
 * title, status and price text views. bindData then fills those views from the item's data and
 * picks the badge image from the adapter's selection state. Sizes, margins, backgrounds and badge
 * drawables change with whether the host activity is a RecommendInstallNewActivity. needsLoad,
 * getPrimaryKey, getImageUrl and getLoadingDrawable tell the base class which image keys belong to
 * this card and how to load each one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.control.DownloadManager;

/**
 * The data type is declared as AppInfo, but bindData and getPrimaryKey cast it to
 * RecommendInstallInfo, so every item bound to this card must be one or the cast throws
 * ClassCastException.
 */
public class AppInstallItem extends BaseAppCardView<AppInfo> {
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private TextView priceView;
    private int mode;
    private ImageView selectIconView;
    /**
     * The list controller, viewed as the grid adapter; bindData asks it whether the current app id
     * is selected.
     */
    private RecommendInstallGridAdapter installChecker;

    /**
     * The controller must be a RecommendInstallGridAdapter or the cast throws. The badge is
     * square: 23 dp per side inside a RecommendInstallNewActivity, and the theme's action-button
     * height elsewhere. It is anchored to the bottom-right corner of the icon container.
     */
    public AppInstallItem(MarketBaseActivity activity, ListItemController controller, AppInfo recommendInstallInfo,
                          int mode) {
        super(activity, controller, recommendInstallInfo);
        this.mode = mode;
        installChecker = (RecommendInstallGridAdapter) controller;
        this.selectIconView = new ImageView(getMarketActivity());

        RelativeLayout header = getIconContainer();

        int size;
        if (activity instanceof RecommendInstallNewActivity) {
            size = getMarketActivity().dpToPx(23.0F);
        } else {
            size = getMarketActivity().getThemeDimenPixelSize(R.dimen.height_item_action_button);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        header.addView(selectIconView, params);
    }

    /**
     * The text views are only assigned in createBottomView, so these setters skip silently while
     * the fields are still null.
     */
    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSubtitleText(CharSequence text) {
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    /**
     * Text that ends with RichTxtView.spaceDouble is drawn in the subtitle color, and any other
     * text in the dark text color. Either way the text is shown with leading and trailing
     * whitespace trimmed. The text must not be null, since toString is called on it.
     */
    public void setStatusText(CharSequence text) {
        if (statusView != null) {
            if (text.toString().endsWith(RichTxtView.spaceDouble)) {
                statusView.setTextColor(getMarketActivity().getThemeColor(
                        R.color.category_subtitle_text_color));
            } else {
                statusView.setTextColor(getMarketActivity().getThemeColor(R.color.text_color_dark));
            }
            statusView.setText(text.toString().trim());
        }
    }

    public void setPriceText(CharSequence text) {
        if (priceView != null) {
            priceView.setText(text);
        }
    }

    /**
     * Sets the image of the selection badge that the constructor added, not the app icon.
     */
    public void setIconDrawable(Drawable drawable) {
        if (selectIconView != null) {
            selectIconView.setImageDrawable(drawable);
        }
    }

    /**
     * Hidden views use GONE, so they take no space in the bottom layout.
     */
    public void setStatusVisible(boolean isVisible) {
        if (statusView != null) {
            statusView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPriceVisible(boolean isVisible) {
        if (this.priceView != null) {
            this.priceView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Claims a key when it equals the icon key or the GIF URL, and passes any other key to the
     * base class.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(this.getPrimaryKey()) || key.equals(this.getImageUrl())) {
            return true;
        } else if (key.equals(getSecondaryKey())) {
            return true;
        }
        return super.needsLoad(key);
    }

    @Override
    public Drawable getHeaderBackground() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getMarketActivity().getDrawableRes(R.drawable.bg_app_detail_big_item);
        } else {
            return super.getHeaderBackground();
        }
    }

    /**
     * Featured entries only switch the visibility of the content children. Every other entry gets
     * its title set. Inside RecommendInstallNewActivity the status and price are then hidden;
     * elsewhere the status, subtitle and price text are filled in. Last, the entry gets a badge
     * drawable that matches its selection state.
     */
    @Override
    public void bindData() {

        RecommendInstallInfo recommendInstallInfo = (RecommendInstallInfo) getData();
        final AppInfo appInfo = getData();

        // setChildrenVisible(true) makes each content child INVISIBLE, so featured cards show no
        // text; false makes them VISIBLE again.
        if (recommendInstallInfo.isFeatured()) {
            setChildrenVisible(true);
        } else {


            setChildrenVisible(false);

            final AppManager appManager = AppManager.getInstance((Context) getMarketActivity());
            setTitleText(appInfo.getAppName());
            boolean isSelected = installChecker.isSelected(appInfo.getAppId());

            if (activity instanceof RecommendInstallNewActivity) {
                setStatusVisible(false);
                setPriceVisible(false);
            } else {
                setStatusText(AppManager.getStatusText(getMarketActivity(), appInfo.getAppState(),
                        appInfo.getAppId(), appInfo.getPackageName()));
                setSubtitleText(appInfo.getBriefDescription());
                // The price line reflects install state: empty when the package is not installed,
                // the update label when the installed version code is lower than the listed one,
                // and the installed label otherwise. For example, installed 10 against listed 12
                // gives the update label, and 12 against 12 gives the installed label.
                final InstalledAppInfo iai = appManager.getInstalledApp(appInfo.getPackageName());
                if (iai != null) {
                    DownloadInfo di = DownloadManager.getInstance(getMarketActivity()).getDownloadInfo(
                            appInfo.getAppId());
                    // A download record with version code 5 that is also flagged auto clears the
                    // price text, and this check runs before the version comparison.
                    if (di != null && di.getVersionCode() == 5 && di.isAuto()) {
                        setPriceText(null);
                    } else {
                        if (iai.getAppVersionCode() < appInfo.getAppVersionCode()) {
                            // 有更新
                            setPriceText(getMarketActivity().getString(R.string.version_update));
                        } else {
                            setPriceText(getMarketActivity().getString(
                                    R.string.version_installed));
                        }
                    }

                } else {
                    setPriceText(null);
                }

            }

            // Each host has its own pair of drawables, one for selected and one for unselected.
            // RecommendInstallNewActivity uses the recommend-install pair and other activities use
            // the ai_btn pair.
            if (isSelected) {
                if (activity instanceof RecommendInstallNewActivity) {
                    setIconDrawable(getMarketActivity().getDrawableRes(R.drawable.recommond_install_seleted_item));
                } else {
                    setIconDrawable(getMarketActivity().getDrawableRes(R.drawable.ai_btn3_normal));
                }
            } else {
                if (activity instanceof RecommendInstallNewActivity) {
                    setIconDrawable(getMarketActivity().getDrawableRes(R.drawable.recommond_install_default_item));
                } else {
                    setIconDrawable(getMarketActivity().getDrawableRes(R.drawable.ai_btn4_normal));
                }
            }

        }

    }

    @Override
    public View createLeftView() {
        return null;
    }

    @Override
    public View createActionView() {
        return null;
    }

    /**
     * Assigning the three text fields here is what lets the null-guarded setters take effect.
     * Inside RecommendInstallNewActivity the title is sized to the small_margin dimension in
     * pixels and given a fixed dark color. The spacer view is also removed from layout with GONE.
     */
    @Override
    public View createBottomView() {

        View view = inflateView(R.layout.app_item_bottom_right);

        titleView = (TextView) view.findViewById(R.id.title);

        if (activity instanceof RecommendInstallNewActivity) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(R.dimen.small_margin));
            titleView.setTextColor(Color.parseColor("#232323"));
            view.findViewById(R.id.space).setVisibility(View.GONE);
        }

        statusView = (TextView) view.findViewById(R.id.status);
        priceView = (TextView) view.findViewById(R.id.price);

        return view;
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public int getIconContainerLeftMargin() {
        return getMarketActivity().getDimenPixelSize(R.dimen.large_margin);
    }

    /**
     * The icon is 62 dp inside RecommendInstallNewActivity and the icon_primary_size dimension
     * elsewhere.
     */
    @Override
    public int getIconSize() {

        if (activity instanceof RecommendInstallNewActivity) {
            return getMarketActivity().dpToPx(62.0F);
        }

        return getMarketActivity().getDimenPixelSize(
                R.dimen.icon_primary_size);
    }


    @Override
    public Object getSecondaryKey() {
        return null;
    }

    /**
     * The inner right margin and the inner bottom margin below both shrink to 4 dp inside
     * RecommendInstallNewActivity; other hosts keep the base values.
     */
    @Override
    protected int getIconInnerRightMargin() {

        if (activity instanceof RecommendInstallNewActivity) {
            return activity.dpToPx(4.0F);
        }

        return super.getIconInnerRightMargin();
    }

    @Override
    protected int getIconInnerBottomMargin() {
        if (activity instanceof RecommendInstallNewActivity) {
            return activity.dpToPx(4.0F);
        }
        return super.getIconInnerBottomMargin();
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Outside RecommendInstallNewActivity, featured entries get an empty-string key instead of the
     * icon URL. In that activity, and for every non-featured entry, the key is the icon URL.
     */
    @Override
    public Object getPrimaryKey() {
        if (!(activity instanceof RecommendInstallNewActivity)) {
            if (((RecommendInstallInfo) getData()).isFeatured()) {
                return "";
            }
        }
        return getData().getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return getData().getIconGifUrl();
    }

    /**
     * The left margin and the right margin below are both 18 dp inside
     * RecommendInstallNewActivity; other hosts keep the base values.
     */
    @Override
    protected int getBottomLeftMargin() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getMarketActivity().dpToPx(18.0F);
        }
        return super.getBottomLeftMargin();
    }

    @Override
    protected int getBottomRightMargin() {
        if (activity instanceof RecommendInstallNewActivity) {
            return getMarketActivity().dpToPx(18.0F);
        }
        return super.getBottomRightMargin();
    }

    /**
     * The flag is inverted relative to its name: true sets each child of the content container to
     * INVISIBLE, and false sets each to VISIBLE. INVISIBLE keeps the card's height unchanged.
     */
    private void setChildrenVisible(boolean isVisible) {
        RelativeLayout relativeLayout = getContentContainer();
        int count = relativeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            relativeLayout.getChildAt(i).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The GIF URL loads through the base loadDrawable. Any other key is turned into
     * String.valueOf(key.hashCode()) and looked up with IconLoader.loadDrawable first. If that
     * finds nothing, loadUrlDrawableCached fetches the key as a URL, so such keys must be Strings
     * or the cast throws. The primary key loads at ICON_ITEM_IMAGELOAD size and every other key at
     * ICON_DEFAULT_IMAGELOAD.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        Drawable d = null;

        if (key.equals(getImageUrl())) {
            d = loadDrawable(getImageUrl());
            return d;
        }
        String keyHash = String.valueOf(key.hashCode());
        d = IconLoader.loadDrawable(getMarketActivity(), keyHash, false,
                key.equals(getPrimaryKey()) ? IconLoader.ImageSize.ICON_ITEM_IMAGELOAD : IconLoader.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (d != null) {
            return d;
        }
        return IconLoader.loadUrlDrawableCached(getMarketActivity(), keyHash,
                (String) key, false,
                key.equals(getPrimaryKey()) ? IconLoader.ImageSize.ICON_ITEM_IMAGELOAD : IconLoader.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    @Override
    public Drawable getHeaderBackgroundNone() {
        return null;
    }


}
