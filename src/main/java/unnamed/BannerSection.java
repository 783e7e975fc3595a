/*
 * Builds one vertical container that stacks a banner item, a card-holder list and a flipper
 * header, and keeps them in step with new data. init creates the header first, then the card
 * holder, then the banner item, because the banner item's load flag reads both the flipper and the
 * card holder. Callers update through refresh. Before the container is in a window, refresh stores
 * the data and leaves the update to onAttachedToWindow; after that it posts the update to the
 * container's queue at once. attached and pendingRefresh are the state shared between the
 * anonymous container and refresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewFliper;

public class BannerSection implements Refreshable {

    /**
     * Root view returned by getContainer. Children are appended in the order banner view, list
     * root, header, so the header sits at the bottom.
     */
    private LinearLayout container;

    private MarketBaseActivity activity;

    private AbsListView listView;

    private ItemList bannerData;

    private AppBaseInfo2 bannerExtra;

    private BaseItem<?> listItem;

    private ItemCardHolder cardHolder;

    private int mode = 0;

    private ListItemController parent;

    private View headerView;

    private MarketViewFliper<?> flipperView;

    private PageGroup callbacks;

    /**
     * Set by refresh when it is called before attachment, and cleared once the deferred refresh
     * has been posted.
     */
    boolean pendingRefresh = false;

    /**
     * Becomes true on first attachment and is never reset here, so every later refresh call posts
     * immediately.
     */
    boolean attached = false;

    private View listRoot;

    private View bannerView;

    public BannerSection(MarketBaseActivity activity, AbsListView listView, ItemList list,
            AppBaseInfo2 banner, int mode, ListItemController parent, PageGroup callbacks) {
        this.bannerData = list;
        this.bannerExtra = banner;
        this.activity = activity;
        this.listView = listView;
        this.mode = mode;
        this.parent = parent;
        this.callbacks = callbacks;
        init();
    }

    public View getContainer() {
        return container;
    }

    @SuppressLint("InlinedApi")
    private void init() {
        // Anonymous subclass, so that attachment can replay a refresh requested earlier.
        container = new LinearLayout(activity) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                Logger.d("onAttachedToWindow  mRequireRefresh " + pendingRefresh);
                attached = true;
                if (pendingRefresh) {
                    refreshInner(bannerData, bannerExtra);
                    pendingRefresh = false;
                }
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        // Must run before the card holder is built, because shouldShowHeader reads flipperView and
        // createHeader is what assigns it.
        headerView = createHeader(mode);
        // The holder's column offset comes from getHeaderHeight, which returns 0 unless a subclass
        // overrides it.
        cardHolder = new ItemCardHolder(activity, new LinearLayout(activity), bannerData, parent,
                true, shouldShowHeader()) {
            @Override
            public int getColumnOffset() {
                return getHeaderHeight();
            }
        };

        // Created after cardHolder because shouldLoadBanner calls cardHolder.isValidStyle. The id
        // provider forwards each position to getItemIdAt.
        listItem = AdapterItemFactory.createItem(activity, listView, bannerExtra,
                new LinearLayout.LayoutParams(0, 0), true, shouldLoadBanner(), parent,
                new AdapterItemFactory.ItemIdProvider() {
                    @Override
                    public long getItemId(int position) {
                        return BannerSection.this.getItemIdAt(position);
                    }
                }, null, callbacks);
        // bannerView is set only when the factory returns an item. The item is cast to
        // PageRootView to reach its view, and its height comes from measureHeight.
        if (listItem != null) {
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AdapterItemFactory.measureHeight(listItem));
            PageRootView rootView = (PageRootView) listItem;
            bannerView = rootView.getRootView();
            container.addView(bannerView, itemLp);
        }
        // The holder is refreshed and registered with the parent before its content height is read
        // for the layout params.
        cardHolder.refresh();
        parent.addItem(cardHolder);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                cardHolder.getContentHeight());

        listRoot = cardHolder.getRootView();
        container.addView(listRoot, lp2);

        LinearLayout.LayoutParams lphead = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getDimenPixelSize(R.dimen.ad_common_header_hight));
        // For the two full-width mode values the header also gets the themed indicator background.
        if (isFullWidthMode()) {
            headerView.setBackgroundDrawable(activity
                    .getThemeDrawable(R.drawable.ad_app_indicator_bg));
        }
        // The header shows only while the flipper is visible and holds views. Its height is the
        // fixed header dimension set just above.
        headerView.setVisibility(isFlipperVisible() ? View.VISIBLE : View.GONE);
        container.addView(headerView, lphead);
    }

    /**
     * Assigns flipperView as a side effect. Returns a horizontal row made of a search icon, inset
     * by the small-padding dimension, followed by the flipper filling the remaining width.
     */
    @SuppressLint("InlinedApi")
    public View createHeader(int mode) {
        flipperView = activity.createDefaultFlipperView(mode, 0, MarketBaseActivity.separator);
        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setId(R.id.ad_flipper_header_layout);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView headIcon = new ImageView(activity);
        headIcon.setId(R.id.ad_flipper_header_icon);
        headIcon.setBackgroundDrawable(activity
                .getDrawableRes(R.drawable.ad_indicator_search_icon));
        lparams.leftMargin = activity.getDimenPixelSize(R.dimen.ad_small_padding);
        headerView.addView(headIcon, lparams);

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        headerView.addView(flipperView, lparams);
        return headerView;
    }

    private boolean isFullWidthMode() {
        return mode == 128
                || mode == 4096;
    }

    /**
     * True when the flipper is showing or mode is a full-width value; the result is passed to the
     * card holder constructor.
     */
    private boolean shouldShowHeader() {
        return isFlipperVisible() || isFullWidthMode();
    }

    /**
     * Reads cardHolder, so it must not run before init has created it.
     */
    private boolean shouldLoadBanner() {
        return isFlipperVisible() || cardHolder.isValidStyle();
    }

    /**
     * All three checks must pass: the flipper exists, is VISIBLE and holds more than zero views.
     */
    public boolean isFlipperVisible() {
        return flipperView != null
                && flipperView.getVisibility() == View.VISIBLE
                && flipperView.getFliperViewCnt() > 0;
    }

    public BaseItem<?> getContent() {
        return listItem;
    }

    public View getListRoot() {
        return listRoot;
    }

    public boolean hasListData() {
        return cardHolder != null && cardHolder.isValidStyle();
    }

    /**
     * Does nothing until the card holder exists. Otherwise the list root is hidden entirely (GONE)
     * whenever the holder's style is not valid.
     */
    public void updateListVisibility() {
        if (cardHolder == null) {
            return;
        }

        if (hasListData()) {
            listRoot.setVisibility(View.VISIBLE);
        } else {
            listRoot.setVisibility(View.GONE);
        }

    }

    public boolean hasBannerData() {
        return bannerExtra != null;
    }

    /**
     * bannerView exists only when the factory returned an item, which is why refreshInner checks
     * listItem before calling this.
     */
    public void updateBannerVisibility() {
        if (hasBannerData()) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    public View getBannerView() {
        return bannerView;
    }

    public void resetList() {
        if (cardHolder != null) {
            cardHolder.clearItems();
        }
    }

    /**
     * Rebinds both parts from position 0: the list only when its style is valid, and the banner
     * only when the factory reports it has data.
     */
    @Override
    public void onRefresh() {
        if (cardHolder != null && cardHolder.isValidStyle()) {
            cardHolder.updatePosition(0);
            cardHolder.rebindItems();
            cardHolder.onShow();
        }
        if (listItem != null && AdapterItemFactory.hasData(listItem)) {
            listItem.updatePosition(0);
        }
    }

    /**
     * Hook that returns 0 here; the card holder uses it as its column offset.
     */
    public int getHeaderHeight() {
        return 0;
    }

    /**
     * Hook that returns 0 for every position; the banner item's id provider calls it.
     */
    public long getItemIdAt(int position) {
        return 0;
    }

    /**
     * Before attachment the arguments are stored in bannerData and bannerExtra and a flag is set.
     * onAttachedToWindow then refreshes with those fields.
     */
    public void refresh(final ItemList list, final AppBaseInfo2 bannerInfo) {
        // Once attached, the update takes the posted path at once. Before that, only the last
        // call's arguments are kept.
        if (attached) {
            refreshInner(list, bannerInfo);
        } else {
            bannerData = list;
            bannerExtra = bannerInfo;
            pendingRefresh = true;
        }
    }

    private void refreshInner(final ItemList list, final AppBaseInfo2 bannerInfo) {
        // Posting moves the work to the container's message queue, so it runs after the current
        // call returns and in the order the refreshes were requested.
        container.post(new Runnable() {

            @Override
            public void run() {
                bannerData = list;
                // The list is reset to position 0 and its visibility is recomputed from the new
                // data's style.
                if (cardHolder != null) {
                    cardHolder.setData(list);
                    cardHolder.updatePosition(0);
                    cardHolder.refresh();
                    updateListVisibility();
                }
                // bannerExtra is updated before binding so that hasBannerData sees the new value;
                // a null bannerInfo hides the banner view.
                BannerSection.this.bannerExtra = bannerInfo;
                AdapterItemFactory.bindItem(bannerInfo, listItem, shouldLoadBanner());
                if (listItem != null) {
                    updateBannerVisibility();
                }

                Logger.d("refreshBannerInner  completed!");
            }

        });

    }
}
