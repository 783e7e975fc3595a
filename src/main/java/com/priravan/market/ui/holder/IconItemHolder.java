package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.LayerScene;
import com.priravan.market.ui.widget.RotateButton;

/**
 * Base of the list rows that show an icon: the row body (optional rank, the icon with its corner
 * decor and animated GIF, the content and the operation button), a line under the content, a
 * body bottom that can be shown and hidden, and an option menu. The icon and the decor are loaded
 * through the shared image loader while the row is on screen.
 */
public abstract class IconItemHolder<Data> extends BaseHolder<Data> implements ImageItem,
        AsyncImageLoader.ImageLoader {

    /**
     * Told when the body bottom of a row is shown or hidden. The adapter of the row implements it.
     */
    public interface OnBodyBottomStateListener {
        void onShow(IconItemHolder<?> holder);

        void onHide(IconItemHolder<?> holder);
    }

    protected AsyncImageLoader mLoader;

    private int mBlockLayoutCount = 0;
    private final boolean mFaster;
    private final boolean mHasCornerIcon;
    private final boolean mHasIcon;

    private RelativeLayout mRootView;
    private LinearLayout mContainer;
    private RelativeLayout mBodyView;
    private View mRankView;
    private RelativeLayout mIconLayout;
    private IconView mIcon;
    private GifImageView mGifIconView;
    private LayerScene mIconDecor;
    private View mContentView;
    private View mOperationView;
    private View mOperatorDivider;
    private RotateButton mBodyArrowView;
    private View mContentBottomView;
    private View mBodyBottomView;
    private View mOptionMenu;

    private Object mIconKey;
    private Object mDecorKey;

    public IconItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data) {
        this(activity, adapter, data, false, true, true);
    }

    /**
     * @param faster true for rows that skip the fade-in of their icon
     */
    public IconItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data, boolean faster) {
        this(activity, adapter, data, faster, true, true);
    }

    /**
     * @param hasCornerIcon whether the icon carries a corner decor
     * @param hasIcon whether the row shows an icon at all
     */
    public IconItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data,
            boolean hasCornerIcon, boolean hasIcon) {
        this(activity, adapter, data, false, hasCornerIcon, hasIcon);
    }

    private IconItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data,
            boolean faster, boolean hasCornerIcon, boolean hasIcon) {
        super(activity, data, adapter);
        mFaster = faster;
        mHasCornerIcon = hasCornerIcon;
        mHasIcon = hasIcon;
        mLoader = AsyncImageLoader.getInstance(activity);
        buildLayout();
    }

    // ---------------------------------------------------------------- layout

    private void buildLayout() {
        MarketBaseActivity activity = getActivity();
        mRootView = new RelativeLayout(activity) {
            @Override
            public void requestLayout() {
                // While blocked, a content change of a child does not lay out the whole list row
                // now; the row is measured again at the next layout pass (as when a list reuses it).
                if (mBlockLayoutCount <= 0) {
                    super.requestLayout();
                } else {
                    forceLayout();
                }
            }
        };
        mRootView.setBackgroundDrawable(getRootBackground());

        mContainer = new LinearLayout(activity);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setBackgroundDrawable(getContainerBackground());
        mRootView.addView(mContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBodyView = new RelativeLayout(activity);
        int itemHeight = getItemHeight();
        mContainer.addView(mBodyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

        mRankView = createRankView();
        if (mRankView != null) {
            mRankView.setId(View.generateViewId());
            int rankWidth = getRankWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    rankWidth > 0 ? rankWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mBodyView.addView(mRankView, lp);
        }

        if (mHasIcon) {
            buildIconLayout(activity);
        }

        mOperationView = createOperationView();
        if (mOperationView != null) {
            mOperationView.setId(View.generateViewId());
            mOperationView.setPadding(mOperationView.getPaddingLeft(), mOperationView.getPaddingTop(),
                    getOperationViewPaddingRight(), mOperationView.getPaddingBottom());
            int operatorWidth = getOperatorWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    operatorWidth > 0 ? operatorWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The end margin, as BaseAppCardView (the twin) gives its action view: rows whose
            // operation view has no right padding (TopAppInfoHolder) keep the button off the edge.
            lp.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.page_padding_LR);
            mBodyView.addView(mOperationView,
                    setupOperationLayoutParams(mOperationView.getLayoutParams(), lp));
        }

        mOperatorDivider = createOperatorDivider();
        if (mOperatorDivider != null) {
            mOperatorDivider.setId(View.generateViewId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addLeftOfOperation(lp);
            mBodyView.addView(mOperatorDivider, lp);
        }

        mBodyArrowView = createBodyArrowView();
        if (mBodyArrowView != null) {
            mBodyArrowView.setId(View.generateViewId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addLeftOfOperation(lp);
            mBodyView.addView(mBodyArrowView, lp);
        }

        mContentView = createContentView();
        if (mContentView != null) {
            mContentView.setId(View.generateViewId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (mIconLayout != null) {
                lp.addRule(RelativeLayout.RIGHT_OF, mIconLayout.getId());
            } else if (mRankView != null) {
                lp.addRule(RelativeLayout.RIGHT_OF, mRankView.getId());
            }
            if (mBodyArrowView != null) {
                lp.addRule(RelativeLayout.LEFT_OF, mBodyArrowView.getId());
            } else if (mOperatorDivider != null) {
                lp.addRule(RelativeLayout.LEFT_OF, mOperatorDivider.getId());
            } else if (mOperationView != null) {
                lp.addRule(RelativeLayout.LEFT_OF, mOperationView.getId());
            }
            mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
                    getBodyPaddingRight(), mContentView.getPaddingBottom());
            mBodyView.addView(mContentView, setupContentLayoutParams(mContentView.getLayoutParams(), lp));
        }

        mContentBottomView = createContentBottomView();
        if (mContentBottomView != null) {
            mContainer.addView(mContentBottomView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mBodyBottomView = createBodyBottomView();
        if (mBodyBottomView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = getBodyBottomLeftMargin();
            lp.rightMargin = getBodyBottomRightMargin();
            mBodyBottomView.setPadding(getBodyBottomLeftPadding(), mBodyBottomView.getPaddingTop(),
                    getBodyBottomRightPadding(), mBodyBottomView.getPaddingBottom());
            mBodyBottomView.setVisibility(isBodyBottomViewDefaultHide() ? View.GONE : View.VISIBLE);
            mContainer.addView(mBodyBottomView, lp);
        }

        mOptionMenu = createExpandOpMenu();
        if (mOptionMenu != null) {
            mOptionMenu.setVisibility(View.GONE);
            mContainer.addView(mOptionMenu, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void buildIconLayout(MarketBaseActivity activity) {
        int iconSide = getIconSide();
        mIconLayout = new RelativeLayout(activity);
        mIconLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = getIconLeftMargin();
        int topMargin = getIconTopMargin();
        if (topMargin > 0) {
            lp.topMargin = topMargin;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (mRankView != null) {
            lp.addRule(RelativeLayout.RIGHT_OF, mRankView.getId());
        }
        mBodyView.addView(mIconLayout, lp);

        mIcon = new IconView(activity);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSide, iconSide);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.rightMargin = getIconInnerRightMargin();
        iconParams.bottomMargin = getIconInnerBottomMargin();
        mIconLayout.addView(mIcon, iconParams);

        mGifIconView = new GifImageView(activity);
        mGifIconView.animated = !mFaster;
        mGifIconView.setFixedSize(iconSide, iconSide);
        mGifIconView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(iconSide, iconSide);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mIconLayout.addView(mGifIconView, gifParams);
        setGifIcon(mGifIconView);

        if (mHasCornerIcon) {
            mIconDecor = new LayerScene(activity);
            RelativeLayout.LayoutParams decorParams = new RelativeLayout.LayoutParams(
                    getDecorIconWidth(), getDecorIconHeight());
            decorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            decorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            decorParams.leftMargin = getDecorIconMarginLeft();
            mIconLayout.addView(mIconDecor, decorParams);
        }
    }

    private void addLeftOfOperation(RelativeLayout.LayoutParams lp) {
        if (mOperationView != null) {
            lp.addRule(RelativeLayout.LEFT_OF, mOperationView.getId());
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * The middle of the row, right of the icon.
     */
    public abstract View createContentView();

    /**
     * The button at the right of the row; none by default.
     */
    public View createOperationView() {
        return null;
    }

    public View createRankView() {
        return null;
    }

    protected View createOperatorDivider() {
        return null;
    }

    public RotateButton createBodyArrowView() {
        return null;
    }

    /**
     * A line under the row body, always shown.
     */
    public View createContentBottomView() {
        return null;
    }

    /**
     * A part under the row body that triggerBodyBottom shows and hides.
     */
    public View createBodyBottomView() {
        return null;
    }

    /**
     * The option menu under the row, hidden at first.
     */
    public View createExpandOpMenu() {
        return null;
    }

    /**
     * The params the content view is added with.
     *
     * @param standardLayoutParams the view's own params, or null
     * @param adaptLayoutParams the params worked out for the row
     */
    protected RelativeLayout.LayoutParams setupContentLayoutParams(ViewGroup.LayoutParams standardLayoutParams,
            RelativeLayout.LayoutParams adaptLayoutParams) {
        return adaptLayoutParams;
    }

    /**
     * The params the operation view is added with.
     *
     * @param standardLayoutParams the view's own params, or null
     * @param adaptLayoutParams the params worked out for the row
     */
    protected RelativeLayout.LayoutParams setupOperationLayoutParams(ViewGroup.LayoutParams standardLayoutParams,
            RelativeLayout.LayoutParams adaptLayoutParams) {
        return adaptLayoutParams;
    }

    protected boolean isBodyBottomViewDefaultHide() {
        return true;
    }

    protected boolean useInDiscoverRecommend() {
        return false;
    }

    public Drawable getRootBackground() {
        return null;
    }

    public Drawable getContainerBackground() {
        return null;
    }

    /**
     * Height of the row body; 0 lets it wrap its content.
     */
    public int getItemHeight() {
        return 0;
    }

    public int getIconSide() {
        return getActivity().dip2px(48);
    }

    public int getIconLeftMargin() {
        return getActivity().dip2px(10);
    }

    /**
     * 0 centres the icon vertically.
     */
    public int getIconTopMargin() {
        return 0;
    }

    protected int getIconInnerRightMargin() {
        return 0;
    }

    protected int getIconInnerBottomMargin() {
        return 0;
    }

    public int getDecorIconWidth() {
        return getIconSide();
    }

    public int getDecorIconHeight() {
        return getIconSide();
    }

    public int getDecorIconMarginLeft() {
        return 0;
    }

    public int getRankWidth() {
        return 0;
    }

    /** Inflates the layout with the given id (the other name of inflate). */
    public View findViewById2(int layoutId) {
        return inflate(layoutId);
    }

    public int getOperatorWidth() {
        return getActivity().getThemeDimensionPixel(R.dimen.action_area_width);
    }

    protected int getOperationViewPaddingRight() {
        return getActivity().dip2px(10);
    }

    public int getBodyPaddingRight() {
        return 0;
    }

    protected int getBodyBottomLeftMargin() {
        return 0;
    }

    protected int getBodyBottomRightMargin() {
        return 0;
    }

    protected int getBodyBottomLeftPadding() {
        return 0;
    }

    protected int getBodyBottomRightPadding() {
        return 0;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    public RelativeLayout getBodyView() {
        return mBodyView;
    }

    public void setBodyBackgroundDrawable(Drawable drawable) {
        mBodyView.setBackgroundDrawable(drawable);
    }

    public RelativeLayout getIconLayout() {
        return mIconLayout;
    }

    public IconView getIconView() {
        return mIcon;
    }

    public View getIconDecor() {
        return mIconDecor;
    }

    public View getGrpBottomView() {
        return mBodyBottomView;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getOperationView() {
        return mOperationView;
    }

    public View getOptionMenu() {
        return mOptionMenu;
    }

    private OnBodyBottomStateListener mBodyBottomStateListener;

    /** The listener told when the body bottom opens or closes; without one the adapter is told. */
    public void setOnExpandMenuStateListener(OnBodyBottomStateListener listener) {
        mBodyBottomStateListener = listener;
    }

    /** Shows or hides the option menu alone; the body bottom stays as it is. */
    public void showOptionMenu(boolean show) {
        if (mOptionMenu != null) {
            mOptionMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setOperationEnabled(boolean enabled) {
        if (mOperationView != null) {
            mOperationView.setEnabled(enabled);
        }
    }

    /**
     * Shows or hides the option item at index of the option menu.
     */
    public void setOptionItemVisibility(int index, boolean visible) {
        View item = getOptionItem(index);
        if (item != null) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOptionItemEnabled(int index, boolean enabled) {
        View item = getOptionItem(index);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    private View getOptionItem(int index) {
        if (mOptionMenu instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) mOptionMenu;
            if (index >= 0 && index < menu.getChildCount()) {
                return menu.getChildAt(index);
            }
        }
        return null;
    }

    /**
     * Adds a view (an extra corner mark) over the icon.
     */
    public void dynamicAddDecorImg(View decorImg, ViewGroup.LayoutParams layoutParam) {
        if (mIconLayout != null && decorImg != null) {
            mIconLayout.addView(decorImg, layoutParam);
        }
    }

    /**
     * Holds back the layout requests of the row while its children change; pair with
     * unblockLayoutRequest.
     */
    public void blockLayoutRequest() {
        mBlockLayoutCount++;
    }

    public void unblockLayoutRequest() {
        if (mBlockLayoutCount > 0) {
            mBlockLayoutCount--;
        }
    }

    /**
     * Shows the body bottom without telling the adapter, as when a row is bound again. The body
     * bottom has no animation here, so animate changes nothing.
     */
    public void showBodyBottomView(boolean animate) {
        if (mBodyBottomView != null) {
            mBodyBottomView.setVisibility(View.VISIBLE);
        }
        if (mBodyArrowView != null) {
            mBodyArrowView.setSelected(true);
        }
    }

    /**
     * Hides the body bottom without telling the adapter; see showBodyBottomView.
     */
    public void hideBodyBottomView(boolean animate) {
        if (mBodyBottomView != null) {
            mBodyBottomView.setVisibility(View.GONE);
        }
        if (mBodyArrowView != null) {
            mBodyArrowView.setSelected(false);
        }
    }

    /**
     * Shows (true) or hides (false) the body bottom and the option menu, and tells the adapter.
     */
    public void triggerBodyBottom(boolean hidOrShow) {
        int visibility = hidOrShow ? View.VISIBLE : View.GONE;
        if (mBodyBottomView != null) {
            mBodyBottomView.setVisibility(visibility);
        }
        if (mOptionMenu != null) {
            mOptionMenu.setVisibility(visibility);
        }
        if (mBodyArrowView != null) {
            mBodyArrowView.setSelected(hidOrShow);
        }
        OnBodyBottomStateListener listener = mBodyBottomStateListener;
        if (listener == null && getAdapter() instanceof OnBodyBottomStateListener) {
            listener = (OnBodyBottomStateListener) getAdapter();
        }
        if (listener != null) {
            if (hidOrShow) {
                listener.onShow(this);
            } else {
                listener.onHide(this);
            }
        }
    }

    /**
     * Scrolls the list after this row opened its body bottom, so that all of it is on screen.
     *
     * @param lastShown the key of the row opened before, or null
     */
    public void autoScrollList(final Object lastShown) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                scrollRowIntoList(0);
            }
        });
    }

    /**
     * Scrolls the list by distance pixels.
     */
    public void autoScrollList(final int distance) {
        final AbsListView list = getListView();
        if (list != null) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.smoothScrollBy(distance, 300);
                }
            });
        }
    }

    /**
     * Scrolls the list so that this row and the recommendation of height recommendHeight under
     * it, plus offset pixels, are on screen.
     */
    public void autoScrollListRecomendHeight(final int recommendHeight, final int offset) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                scrollRowIntoList(recommendHeight + offset);
            }
        });
    }

    private void scrollRowIntoList(int extra) {
        AbsListView list = getListView();
        if (list == null || mRootView.getParent() == null) {
            return;
        }
        int[] rowLocation = new int[2];
        int[] listLocation = new int[2];
        mRootView.getLocationInWindow(rowLocation);
        list.getLocationInWindow(listLocation);
        int rowBottom = rowLocation[1] + mRootView.getHeight() + extra;
        int listBottom = listLocation[1] + list.getHeight() - list.getPaddingBottom();
        if (rowBottom > listBottom) {
            list.smoothScrollBy(rowBottom - listBottom, 300);
        }
    }

    private AbsListView getListView() {
        return getAdapter() == null ? null : getAdapter().getListView();
    }

    // ---------------------------------------------------------------- images

    /**
     * Key of the icon image; null when the row has none.
     */
    public abstract Object getIconKey();

    /**
     * Key of the corner decor image; null when there is none.
     */
    public Object getDecorKey() {
        return null;
    }

    /**
     * Address of an animated icon, shown instead of the icon when it is cached.
     */
    public String getIconGifUrl() {
        return null;
    }

    /**
     * Whether images are shown now (not while the list flings).
     */
    public boolean shouldDisplayImages() {
        return getAdapter() == null || getAdapter().shouldRefreshImage();
    }

    /**
     * Whether missing images are fetched.
     */
    public boolean shouldLoadImages() {
        return true;
    }

    public boolean shouldRefreshImages() {
        return shouldDisplayImages();
    }

    /**
     * Shows the data of the row; the base shows its images.
     */
    public void setupHolder() {
        if (shouldDisplayImages()) {
            loadImages();
        }
    }

    @Override
    public void loadImages() {
        mIconKey = getIconKey();
        mDecorKey = getDecorKey();
        if (mIconKey != null && mIcon != null) {
            Drawable icon = getCachedImage(mIconKey);
            if (icon != null) {
                setIcon(icon, false);
            } else {
                setIcon(null, false);
                if (shouldLoadImages()) {
                    mLoader.load(mIconKey, this);
                }
            }
        }
        if (mDecorKey != null && mIconDecor != null) {
            Drawable decor = getCachedImage(mDecorKey);
            if (decor != null) {
                setIconDecorImage(mIconDecor, decor, false, getData());
            } else {
                setIconDecorImage(mIconDecor, null, false, getData());
                if (shouldLoadImages()) {
                    mLoader.load(mDecorKey, this);
                }
            }
        }
        String gifUrl = getIconGifUrl();
        if (gifUrl != null && gifUrl.length() > 0 && ImageMemCache.getGifIcon(gifUrl) == null
                && shouldLoadImages()) {
            mLoader.load(gifUrl, this);
        }
    }

    @Override
    public void cancelLoadImages() {
        if (mIconKey != null) {
            mLoader.cancel(mIconKey, this);
        }
        if (mDecorKey != null) {
            mLoader.cancel(mDecorKey, this);
        }
        String gifUrl = getIconGifUrl();
        if (gifUrl != null && gifUrl.length() > 0) {
            mLoader.cancel(gifUrl, this);
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        return key == null ? null : ImageMemCache.getIcon(key);
    }

    /**
     * A load goes on only while the key is still one this row shows.
     */
    @Override
    public boolean onLoadStart(Object key) {
        return key != null && (key.equals(mIconKey) || key.equals(mDecorKey)
                || key.equals(getIconGifUrl()));
    }

    @Override
    public void onLoadComplete(Object key, Drawable image) {
        if (key == null) {
            return;
        }
        if (key.equals(mIconKey)) {
            if (image != null) {
                ImageMemCache.putIcon(key, image);
            }
            setIcon(image, !mFaster);
        } else if (key.equals(mDecorKey)) {
            if (image != null) {
                ImageMemCache.putIcon(key, image);
            }
            setIconDecorImage(mIconDecor, image, !mFaster, getData());
        } else if (key.equals(getIconGifUrl())) {
            setIcon(getCachedImage(mIconKey), false);
        }
    }

    /**
     * Shows the icon, or the animated icon when it is cached.
     */
    public void setIcon(Drawable drawable, boolean fading) {
        if (mIcon == null) {
            return;
        }
        isGifAnim = fading;
        setGifIcon(mIcon, mGifIconView, drawable, fading, getIconGifUrl(), getAdapter(),
                shouldDisplayImages());
    }

    /**
     * Shows the corner decor of the icon.
     */
    public void setIconDecorImage(LayerScene decor, Drawable image, boolean animation, Data data) {
        if (decor != null) {
            decor.setAnimationed(animation);
            decor.setForegroundDrawable(image, false);
        }
    }
}
