/*
 * Builds the gift home screen and routes the user from it to gift search, gift details and the
 * newest-gifts list. createContentView3 wraps everything in a StatefulFrameLayout: its loadContent
 * hands the gifts, recommendGifts and searchResults lists to GiftHomeLoader, and its
 * createContentView builds a two-column grid. GiftGridAdapter places the page header (banner row,
 * search bar, new-gift count and the horizontal row of recommended gifts driven by
 * GiftBannerAdapter) into the grid's first cells. Typing in the search box rebuilds a
 * SearchResultView overlay in searchContainer, just below the search bar. The search button, the
 * keyboard search action, the hardware search key and a picked suggestion all open
 * GiftsSearchResultActivity. The listener callbacks use view fields that exist only after the
 * content view is built, so most of them null-check searchContainer or searchEdit first.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GameBriefInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftGameWellChoosenProtocol;
import com.priravan.market.ui.adapter.MarketBaseGridAdapter;
import com.priravan.market.ui.holder.GiftBriefHolder;
import com.priravan.market.ui.holder.SuggestGiftInfoHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppBannerItem;
import unnamed.AppDownloadInfo;
import unnamed.AppPrefs2;
import unnamed.AppUpdateInfo2;
import unnamed.ActionBar;
import unnamed.AdStatistics;
import unnamed.BannerHolder;
import unnamed.DrawableCache;
import unnamed.GiftHomeLoader;
import unnamed.GiftInstantSearchRequest;
import unnamed.GridContentView;
import unnamed.ImageLoader4;
import unnamed.KeywordListAdapter;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.RecentGameStore;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;

/**
 * 礼包页面界面
 */
public class GiftHomeActivity extends ActionBarActivity implements
    KeywordListAdapter.KeywordListener, TextWatcher, View.OnClickListener,
    TextView.OnEditorActionListener, RecentGameStore.OnChangeListener,
    NavigationTitleBar.OnNavigationListener {

    /**
     * 顶部礼包区域的数据
     */
    private List<AppDownloadInfo> gifts = new ArrayList<AppDownloadInfo>();

    /**
     * 主界面中"主打礼包"每条数据的容器
     */
    private List<AppUpdateInfo2> recommendGifts =
        new ArrayList<AppUpdateInfo2>();

    /**
     * 礼包网格列表数据
     */
    private List<AppUpdateInfo2> searchResults =
        new ArrayList<AppUpdateInfo2>();

    /**
     * 主打礼包横栏适配器
     */
    private GiftBannerAdapter bannerAdapter;

    /**
     * 搜索推荐结果列表
     */
    private MarketListView searchListView;

    /**
     * 顶部礼包区域
     */
    private BannerHolder giftsView;

    /**
     * 网格头部布局，包括顶部礼包区域、搜索栏和主打礼包等
     */
    private LinearLayout contentLayout;

    /**
     * 顶部礼包区域视图
     */
    private View giftsRowView;

    /**
     * 礼包网格适配器
     */
    private GiftGridAdapter gridAdapter;

    /**
     * 礼包网格视图
     */
    private GridContentView searchGridView;

    /**
     * 礼包搜索容器布局
     */
    private RelativeLayout searchContainer;

    /**
     * 搜索联想词适配器
     */
    private KeywordListAdapter searchAdapter;

    /**
     * 搜索框布局，包括搜索输入框和确定按钮
     */
    private RelativeLayout searchBarLayout;

    /**
     * 最新礼包数量提示区域
     */
    private LinearLayout countLayout;

    /**
     * 主打礼包区域
     */
    private LinearLayout recommendLayout;

    /**
     * 搜索输入框
     */
    private EditText searchEdit;

    /**
     * 搜索确认按钮
     */
    private TextView searchButton;

    /**
     * 搜索联想列表的头部区域
     */
    private RelativeLayout searchHeader;

    /**
     * 礼包搜索结果界面
     */
    class SearchResultView extends StatefulFrameLayout {
        /**
         * Filled by the instant-search request with the gift that best matches the typed text; a
         * blank gift name means there is no match to show in the list header.
         */
        private GiftInfo giftInfo;
        /**
         * Suggested keywords written by the instant-search request and then pushed into the shared
         * KeywordListAdapter; each SearchResultView has its own list.
         */
        private List<String> keywords = new ArrayList<String>();

        public SearchResultView(Context context) {
            super(context);
        }

        /**
         * Any touch that starts inside the suggestion overlay closes the soft keyboard, and the
         * event is still passed on so that list items can be tapped.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Reports success even when nothing is requested, so the overlay goes on to
         * createContentView, which then hides the container because there are no keywords and no
         * gift name.
         */
        @Override
		public boolean loadContent(View view) {
			// A fresh GiftInfo on each load keeps a previous search's gift out of this view's
			// header.
			giftInfo = new GiftInfo();
			String text = searchEdit.getText().toString().trim();
            // Whitespace-only input is treated as empty because of trim, so "  " triggers no
            // request.
            if (text.length() == 0) {
                return true;
            }

            // The request writes its results into keywords and giftInfo, which createContentView
            // reads afterward.
            GiftInstantSearchRequest req
                    = new GiftInstantSearchRequest(GiftHomeActivity.this);
            req.setPath(StatsReporter.getPath());
            req.setInput(text)
            				   .setResultTargets(keywords, giftInfo)
            				   .send();
			return true;
		}

		/**
		 * Puts the matched gift, if any, at the top of the suggestion list and decides whether the
		 * overlay is shown at all.
		 */
		@Override
		public View createContentView() {
            // The list, its header and its adapter are activity fields, so they are built once and
            // reused by every later SearchResultView, which only replaces their contents.
            if (searchListView == null) {
                searchListView = new MarketListView(GiftHomeActivity.this);
                searchHeader = new RelativeLayout(GiftHomeActivity.this);
                searchListView.addHeaderView(searchHeader);
                searchAdapter = new KeywordListAdapter(GiftHomeActivity.this,
                        keywords, searchListView,
                        0);
                searchAdapter.setListener(GiftHomeActivity.this);
                searchListView.setAdapter(searchAdapter);
            }

            // The previous header holder has to stop observing app state before its view is
            // removed; otherwise it would keep receiving updates for a view that is no longer
            // shown.
            if (searchHeader.getTag() != null
                    && searchHeader.getTag() instanceof SuggestGiftInfoHolder) {
                ((SuggestGiftInfoHolder) searchHeader.getTag())
                        .stopObserveAppState();
            }
            searchHeader.removeAllViews();

            // Only a gift with a non-empty name gets a header card, and that holder is stored as
            // the header's tag so that the next rebuild or onDestroy can stop it.
            if (!StringUtils.isEmpty(giftInfo.getGiftName())) {
                SuggestGiftInfoHolder installView = new SuggestGiftInfoHolder(
                        GiftHomeActivity.this, null, 
                        giftInfo, 0);
                installView.setupHolder();
                installView.startObserveAppState();
                searchHeader.addView(installView.getRootView());
                searchHeader.setTag(installView);
            }
            // reset list
            searchAdapter.replaceItems(keywords);
            // The overlay is hidden when there is no matching gift and there is nothing to list,
            // or when the box has been cleared in the meantime; a gift match alone is enough to
            // show it even with zero keywords.
            if (StringUtils.isEmpty(giftInfo.getGiftName())
                    && (keywords.size() <= 0 || StringUtils
                            .isEmpty(searchEdit.getText().toString().trim()))) {
                searchContainer.setVisibility(View.GONE);
            } else {
                searchContainer.setVisibility(View.VISIBLE);
            }
            return searchListView;
		}
    }

    /**
     * 主界面主打礼包栏适配器
     */
    class GiftBannerAdapter extends
            RecyclerView.Adapter<GiftViewHolder> implements ImageLoader4.ImageCallback {

        /**
         * 主打礼包数组
         */
        private List<AppUpdateInfo2> gifts;

        /**
         * Used as the target of the background image; showDrawable skips the background when this
         * is null.
         */
        private RecyclerView recyclerView;

        private ImageLoader4 bannerLoader;

        private MarketBaseActivity activity;

        /**
         * Copies the given list, so the caller's list and the adapter's list stay separate, and
         * changes reach the adapter only through setItems. It also starts loading the background
         * image whose URL comes from AppPrefs2, with this adapter as the image callback.
         */
        public GiftBannerAdapter(final MarketBaseActivity activity,
                final RecyclerView recyclerView, List<AppUpdateInfo2> gifts) {
            this.activity = activity;
            this.recyclerView = recyclerView;
            bannerLoader = ImageLoader4.getInstance(activity);
            if (this.gifts == null) {
                this.gifts = new ArrayList<AppUpdateInfo2>(gifts.size());
                this.gifts.addAll(gifts);
            }
            bannerLoader.display(AppPrefs2.getInstance(activity).getGiftHomeInstalledBgUrl(), this);
        }

        /**
         * 更新主界面主打礼包容器数据
         *
         * @param items 新的主打礼包数组
         */
        public void setItems(List<AppUpdateInfo2> items) {
            // A null list is ignored and the current cards stay; an empty list clears them and
            // leaves only the leading spacer.
            if (items == null) {
                return;
            }

            gifts.clear();
            gifts.addAll(items);
            // The refresh goes through the activity instead of calling notifyDataSetChanged here
            // directly.
            activity.notifyRecyclerAdapterChanged(this);
        }

        @Override
        public int getItemCount() {
            // One extra slot for the invisible spacer at position 0; for example, 3 gifts give 4
            // items: the spacer plus 3 cards.
            return gifts.size() + 1;
        }

        /**
         * 类型为2时创建主打礼包卡片，否则创建不可见的占位视图
         *
         * @param viewGroup 父容器
         * @param viewType 视图类型
         *
         * @return 装主打礼包的view容器
         */
        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup viewGroup,
                int viewType) {
            GiftViewHolder rHolder = null;

            // Type 2 is returned only for positions above 0, and those exist only when gifts has
            // at least one entry, so gifts.get(0) below is in range. The card gets its real gift
            // later in onBindViewHolder.
            if (viewType == 2) {
                RelativeLayout itemLayout = new RelativeLayout(activity);
                int baseMargin = activity.dpToPx(9);
                // A single gift gets a 180dp card with no right padding; with several gifts each
                // card is 184dp wide, plus 14dp of right padding on its wrapper, which spaces the
                // cards apart.
                if (gifts.size() == 1) {
                    final AppBannerItem itemCard =
                        new AppBannerItem(activity, gifts.get(0),
                                0, false, null);
                    View rootView = itemCard.getRootView();
                    rootView.setBackgroundResource(
                            R.drawable.bg_card);
                    rootView.setPadding(0, baseMargin, 0, baseMargin);
                    RelativeLayout.LayoutParams params
                        = new RelativeLayout.LayoutParams(
                                activity.dpToPx(180),
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    itemLayout.addView(itemCard.getRootView(), params);
                    itemLayout.setTag(itemCard);
                } else {
                    itemLayout.setPadding(0, 0, activity.dpToPx(14), 0);
                    final AppBannerItem itemCard =
                        new AppBannerItem(activity, gifts.get(0),
                                0, false, null);
                    View rootView = itemCard.getRootView();
                    rootView.setBackgroundResource(
                            R.drawable.bg_card);
                    rootView.setPadding(0, baseMargin, 0, baseMargin);
                    RelativeLayout.LayoutParams params
                        = new RelativeLayout.LayoutParams(
                                activity.dpToPx(184),
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    itemLayout.addView(itemCard.getRootView(), params);
                    itemLayout.setTag(itemCard);
                }
                itemLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                rHolder = new GiftViewHolder(itemLayout);
            } else {
                // The position-0 spacer is an invisible view that only takes up width, pushing the
                // first card in from the left edge.
                View itemCard = new View(activity);
                itemCard.setVisibility(View.INVISIBLE);
                int itemWidth;
                // With one gift the spacer uses a dimension resource width, so the lone card sits
                // further in; with two or more it is a fixed 100dp.
                if (gifts.size() == 1) {
                    itemWidth = activity.getDimenPixelSize(
                        R.dimen.home_recommend_gift_two_width);
                } else {
                    itemWidth = activity.dpToPx(100);
                }
                itemCard.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                itemWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                rHolder = new GiftViewHolder(itemCard);
            }
            return rHolder;
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            // The spacer is built without a card, so there is nothing to bind for it.
            int viewType = getItemViewType(position);
            if (viewType != 2) {
                return;
            }
            // Shifts by one for the spacer: position 1 shows gifts.get(0), and position 3 with
            // three gifts shows gifts.get(2).
            final AppUpdateInfo2 gift = this.gifts.get(position - 1);
            holder.bindGift(gift);
            holder.bindGiftAt(gift, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the spacer (type 1) and every later position is a card (type
            // 2); onCreateViewHolder and onBindViewHolder both rely on this mapping.
            if (position > 0) {
                return 2;
            }
            return 1;
        }

        @Override
        public Drawable getErrorDrawable(Object arg0) {
            // A null key yields no error image; otherwise whatever DrawableCache holds as a small
            // drawable for that key is used.
            if (arg0 == null) {
                return null;
            } else {
                return DrawableCache.getSmallDrawable(arg0);
            }
        }

        /**
         * 背景图片加载中时的图片
         *
         * 如果缓存中已有该图片，则先使用缓存中的图片
         */
        @Override
        public Drawable getLoadingDrawable(Object obj) {
            // The key's hashCode, turned into a string, is the lookup name; the image loader is
            // tried first without going to the network.
            String url = obj.hashCode() + "";
            Drawable drawable = ImageLoader4.loadDrawable(
                    activity, url, false,
                    ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable != null) {
                return drawable;
            }
            // On a miss the key itself is cast to String and used as the URL, so this callback
            // expects the key to be a String.
            return ImageLoader4.loadUrlDrawableCached(
                activity, url, (String) obj,
                false,
                ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        }

        @Override
        public void showDrawable(Object arg0, Drawable arg1) {
            // The loaded image becomes the RecyclerView's whole background rather than any one
            // card's image.
            if (recyclerView != null) {
                recyclerView.setBackgroundDrawable(arg1);
            }
            // add to cache
            DrawableCache.putSmallDrawable(arg0, arg1);
            DrawableCache.recycleSmallDrawable(arg1);
        }

        @Override
        public boolean needsLoad(Object arg0) {
            // Asks for a load on every request, whatever the key.
            return true;
        }
    }

    /**
     * 主界面"主打礼包"容器布局
     */
    class GiftViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        /**
         * 礼包详情显示卡片
         */
        AppBannerItem card = null;

        /**
         * Only the card wrappers built in onCreateViewHolder carry an AppBannerItem tag. The
         * spacer has none, so its holder keeps card as null and both bind methods do nothing for
         * it.
         */
        public GiftViewHolder(View itemView) {
            super(itemView);
            if (itemView.getTag() instanceof AppBannerItem) {
                AppBannerItem itemCard = (AppBannerItem) itemView.getTag();
                itemCard.getRootView().setOnClickListener(this);
                card = itemCard;
            }
        }

        /**
         * Swaps the card's data in place, so recycled holders can show a different gift without
         * building a new card.
         */
        public void bindGift(AppUpdateInfo2 gift) {

            if (card != null) {
                card.setData(gift);
            }
        }

        /**
         * Refreshes the card's title, count, rating-based price text and position from the gift,
         * then calls onShow. It is called right after bindGift, on every bind.
         */
        public void bindGiftAt(AppUpdateInfo2 gift, int position) {
            AppBannerItem itemCard = card;
            if (itemCard != null) {
                itemCard.updatePosition(position);
                itemCard.setTitle(gift.getName());
                itemCard.setCount(gift.getCount());
                itemCard.setPrice(gift.getRating());
                itemCard.onShow();
            }
        }

        @Override
        public void onClick(View v) {
            // The click listener is set only when a card exists, so card is non-null here. The
            // gift's title and package name become the GiftInfo passed to GiftMoreActivity under
            // "EXTRA_DATA".
            StatsReporter.recordEvent(44105731L);
            AppBannerItem itemCard = card;
            AppUpdateInfo2 gift = itemCard.getData3();
            MarketBaseActivity activity
                = itemCard.getActivity6();
            GiftInfo giftInfo = new GiftInfo();
            giftInfo.setGameName(gift.getTitle());
            giftInfo.setGamePkg(gift.getPackageName());
            Intent intent = new Intent(activity,
                    GiftMoreActivity.class);
            intent.putExtra("EXTRA_DATA", giftInfo);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event is recorded before super.onCreate, and onDestroy ends the same event id, which
        // brackets the page's lifetime.
        StatsReporter.recordEvent(44105728L);
        super.onCreate(savedInstanceState);
        if (isTranslucentStatusEnabled()) {
            StatusBarHelper.prepare(this);
        }
    }

    /**
     * 创建"礼包"页面布局
     */
    @Override
    public View createContentView3() {
        // Builds the page inside a StatefulFrameLayout whose loadContent fetches the data and
        // whose shouldShowContent decides whether the grid is shown.
        StatefulFrameLayout rootLayout = new StatefulFrameLayout(this) {

            @Override
            public View createContentView() {
                RelativeLayout.LayoutParams rlp = null;
                LinearLayout.LayoutParams llp = null;

                RelativeLayout rootRelLayout = new RelativeLayout(
                        GiftHomeActivity.this);
                // 网格头部布局
                contentLayout = new LinearLayout(GiftHomeActivity.this);
                contentLayout.setOrientation(LinearLayout.VERTICAL);

                // 有数据时填充顶部礼包区域
                if (gifts != null && gifts.size() > 0) {
                    // The banner row exists only when gifts already has entries at the time the
                    // view is built; otherwise giftsRowView stays null and getHeaderHeight leaves
                    // it out.
                    giftsView = new BannerHolder(
                        GiftHomeActivity.this);
                    giftsRowView = giftsView.createBannerView(gifts, 4);
                    // The banner is full screen width and its height is the width divided by the
                    // banner aspect ratio; for example, a 1080px screen with a ratio of 2.5 gives
                    // a 432px high row.
                    final LinearLayout.LayoutParams giftsParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (GiftHomeActivity.this.getScreenWidth()
                                    / BannerHolder.getAspectRatio(4, giftsView.getSelectedIndex())));
                    contentLayout.addView(giftsRowView, giftsParams);
                    if (gifts.size() <= 0) {
                        giftsRowView.setVisibility(View.GONE);
                    } else {
                        addIgnoredView(giftsRowView);
                    }
                }

                // The search bar is a RelativeLayout: the button is pinned to the right, and the
                // edit box fills the space to its left.
                searchBarLayout = new RelativeLayout(GiftHomeActivity.this);
                searchButton = new TextView(GiftHomeActivity.this);
                searchButton.setId(R.id.gift_home_btn_search);
                searchButton.setText(getThemeString(R.string.search));
                searchButton.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.bg_search_btn_default));
                searchButton.setTextColor(getThemeColorStateList(
                        R.color.selector_txt_search));
                searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getDimenPixelSize(R.dimen.word_size_3));
                searchButton.setGravity(Gravity.CENTER);
                searchButton.setOnClickListener(GiftHomeActivity.this);
                dpToPx(9);
                // The button is vertically centered and sits one text margin in from the right
                // edge.
                rlp = new RelativeLayout.LayoutParams(
                        getDimenPixelSize(R.dimen.search_btn_width),
                        getDimenPixelSize(R.dimen.search_bar_height));
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                int textMarginLeft = getThemeDimenPixelSize(
                        R.dimen.home_recommend_item_text_margin_left);
                rlp.rightMargin = textMarginLeft;
                searchBarLayout.addView(searchButton, rlp);

                // 搜索输入框外形
                searchEdit = (EditText) inflateView(
                        R.layout.layout_search_edit_bar);
                // The activity itself watches the text, and afterTextChanged drives the suggestion
                // overlay. setSearchText detaches this watcher while it writes text
                // programmatically.
                searchEdit.addTextChangedListener(GiftHomeActivity.this);
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(
                        getThemeDrawable(R.drawable.ic_search_gift), null,
                        null, null);
                int padding = dpToPx(5);
                searchEdit.setCompoundDrawablePadding(padding);
                searchEdit.setHint(R.string.search_gift);
                searchEdit.setId(R.id.gift_home_edit_search);
                searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getDimenPixelSize(R.dimen.word_size_4));
                searchEdit.setHintTextColor(getThemeColor(
                        R.color.word_item_title_color));
                searchEdit.setSingleLine(true);
                searchEdit.setEllipsize(TextUtils.TruncateAt.END);
                searchEdit.setOnClickListener(GiftHomeActivity.this);
                searchEdit.setOnEditorActionListener(GiftHomeActivity.this);
                searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                searchEdit
                        .setBackgroundDrawable(getThemeDrawable(R.drawable.bg_search_default));
                // Gaining or losing focus scrolls the grid so the search bar sits at the top, and
                // blank text is reset to "" without triggering a search.
                searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        initViews();
                        if (searchEdit.getText().toString().trim()
                                .length() == 0) {
                            setSearchText("");
                        }
                    }
                });
                // The left padding is the icon padding plus 3dp, for example 5dp + 3dp = 8dp
                // before the search icon.
                searchEdit.setPadding(padding + dpToPx(3), 0, 0, 0);
                searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                View view = new View(GiftHomeActivity.this);
                view.setBackgroundDrawable(getThemeDrawable(R.drawable.seprate_line));
                rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentLayout.addView(view, rlp);

                // The edit box's height comes from a dimension resource and it is laid out left of
                // the search button's id, which is why the button was given that id before being
                // added.
                rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDimenPixelSize(2131165269));
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.LEFT_OF,
                        R.id.gift_home_btn_search);
                searchBarLayout.addView(searchEdit, rlp);
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDimenPixelSize(R.dimen.search_bar_layout_height));
                rlp.leftMargin = rlp.rightMargin = textMarginLeft;
                contentLayout.addView(searchBarLayout, llp);

                // The new-gift count strip: a 1px line above a tappable text row, with the row's
                // height reduced by one so that line plus row fit the strip's height.
                countLayout = new LinearLayout(GiftHomeActivity.this);
                countLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.seprate_line));
                countLayout.setOrientation(LinearLayout.VERTICAL);
                countLayout.setGravity(Gravity.CENTER);
                view = new View(GiftHomeActivity.this);
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                countLayout.addView(view, llp);

                TextView textLine = new TextView(GiftHomeActivity.this);
                textLine.setBackgroundResource(2131230849);
                textLine.setId(R.id.last_gift_count);
                textLine.setSingleLine();
                textLine.setGravity(Gravity.CENTER);
                textLine.setTextColor(getThemeColor(R.color.DarkedGrey));
                textLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getThemeDimenPixelSize(R.dimen.home_recommend_item_title_text_size));
                textLine.setOnClickListener(GiftHomeActivity.this);

                // For example, if the dimension resolves to 48px, the text row is 47px and the
                // divider above it is 1px, matching the 48px given to countLayout below.
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getThemeDimenPixelSize(2131165670)
                        - 1);
                countLayout.addView(textLine, llp);

                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        getThemeDimenPixelSize(2131165670));
                contentLayout.addView(countLayout, llp);
                // The count comes from AppPrefs2 and is shown through a format string; with a
                // count of 0 or less the whole strip is hidden.
                int count = AppPrefs2.getInstance(
                        GiftHomeActivity.this)
                        .getGiftNewCount();
                textLine.setText(
                        getThemeFormattedString(R.string.gift_last_count,
                                new Object[]{Integer.valueOf(count)}));
                if (count > 0) {
                    countLayout.setVisibility(View.VISIBLE);
                } else {
                    countLayout.setVisibility(View.GONE);
                }

                // 主打礼包推荐区域
                recommendLayout = new LinearLayout(GiftHomeActivity.this);
                // The recommended section stacks a separator, a label, another separator and the
                // horizontal card row.
                recommendLayout.setOrientation(LinearLayout.VERTICAL);
                view = new View(GiftHomeActivity.this);
                view.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.seprate_line));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                recommendLayout.addView(view, llp);

                view = new TextView(GiftHomeActivity.this);
                ((TextView) view).setSingleLine();
                ((TextView) view).setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                ((TextView) view).setText(getThemeString(
                        R.string.gift_recommend_list));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getThemeDimenPixelSize(R.dimen.home_recommend_item_size));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDimenPixelSize(
                            R.dimen.gift_header_small_label_height)-2);
                llp.leftMargin = textMarginLeft;
                recommendLayout.addView(view, llp);

                view = new View(GiftHomeActivity.this);
                view.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.seprate_line));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                recommendLayout.addView(view, llp);

                // The gift cards scroll sideways in this RecyclerView; its background is replaced
                // by the image GiftBannerAdapter loads.
                RecyclerView recyclerView = new RecyclerView(
                        GiftHomeActivity.this) {
                    @Override
                    protected void onMeasure(int widthSpec, int heightSpec) {
                        super.onMeasure(widthSpec, heightSpec);
                    }
                };

                LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(
                        GiftHomeActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.bg_recommend_gift));
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHorizontalScrollBarEnabled(true);
                recyclerView.setVerticalScrollBarEnabled(false);

                // The adapter receives recommendGifts as it is now and keeps its own copy; later
                // reordering has to be pushed back through setItems.
                bannerAdapter = new GiftBannerAdapter(GiftHomeActivity.this,
                    recyclerView, recommendGifts);
                recyclerView.setAdapter(bannerAdapter);
                int pv = dpToPx(15);
                recyclerView
                    .setPadding(0, pv, 0, pv);
                recommendLayout.addView(recyclerView);
                // An empty recommendation list hides the whole section, and getHeaderHeight then
                // leaves out its height.
                if (recommendGifts.size() <= 0) {
                    recommendLayout.setVisibility(View.GONE);
                } else {
                    addIgnoredView(recyclerView);
                }
                // The section's height is fixed by a dimension resource, the same value
                // getHeaderHeight adds while the section is visible.
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDimenPixelSize(R.dimen.home_recommend_gift_height_two));
                contentLayout.addView(recommendLayout, llp);
                view = new View(GiftHomeActivity.this);
                view.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.seprate_line));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                contentLayout.addView(view, llp);
                // The label above the main gift grid, followed by one more separator; both are the
                // last parts of the grid header.
                view = new TextView(GiftHomeActivity.this);
                ((TextView) view).setSingleLine();
                ((TextView) view).setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                ((TextView) view).setText(getThemeString(
                        R.string.gift_choiseness));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getThemeDimenPixelSize(R.dimen.home_recommend_item_size));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDimenPixelSize(
                            R.dimen.gift_header_small_label_height)-2);
                llp.leftMargin = textMarginLeft;
                contentLayout.addView(view, llp);
                view = new View(GiftHomeActivity.this);
                view.setBackgroundDrawable(
                        getThemeDrawable(R.drawable.seprate_line));
                llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                contentLayout.addView(view, llp);


                // 网格区域
                searchGridView = new GridContentView(GiftHomeActivity.this) {
                    // A move gesture while the suggestion overlay is visible only closes the
                    // overlay; returning false passes that event on to no one.
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        if (searchContainer.getVisibility() == View.VISIBLE
                                && ev.getAction() == MotionEvent.ACTION_MOVE) {
                            searchContainer.setVisibility(View.GONE);
                            return false;
                        }
                        // A copy of the event, shifted to screen coordinates, is offered to the
                        // banner's touch guard first, so the banner can take gestures that start
                        // on it. If the banner does not take it, the original event goes to the
                        // grid.
                        MotionEvent transformed = MotionEvent.obtain(ev);
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        transformed.offsetLocation(location[0], location[1]);
                        if (giftsView != null && giftsView.getTouchGuard() != null
                                && giftsView.getTouchGuard().forwardTouch(transformed)) {
                            transformed.recycle();
                            return true;
                        }
                        return super.dispatchTouchEvent(ev);
                    }

                    // Dragging the grid while the search box has focus closes the soft keyboard.
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        if (searchEdit.isFocused()
                                && ev.getAction() == MotionEvent.ACTION_MOVE) {
                            hideKeyboard();
                        }
                        return super.onTouchEvent(ev);
                    }
                };
                // Two columns: the grid adapter's header slots, filler cells and left/right item
                // backgrounds all assume pairs of cells per row.
                searchGridView.setNumColumns(2);
                // Starts with no items, while contentLayout becomes the header view that the
                // adapter places in its header cell at position 2.
                gridAdapter = new GiftGridAdapter(GiftHomeActivity.this,
                        null, searchGridView, contentLayout);
                gridAdapter.setHeaderEnabled(true);
                searchGridView.setAdapter(gridAdapter);
                rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rootRelLayout.addView(searchGridView, rlp);

                rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The overlay for search suggestions covers the grid and starts hidden;
                // afterTextChanged later sets its top margin so it begins under the search bar.
                searchContainer = new RelativeLayout(GiftHomeActivity.this);
                rootRelLayout.addView(searchContainer, rlp);
                searchContainer.setVisibility(View.GONE);
                return rootRelLayout;
            }

            // Hands the three lists to GiftHomeLoader. A result counts as success when the state
            // is 200 or is not a server error, so states that are not server errors still end the
            // load as successful.
            @Override
            public boolean loadContent(View view) {
                GiftHomeLoader giftLoader = new GiftHomeLoader(
                        GiftHomeActivity.this);
                int state = giftLoader.loadGiftHome(gifts, recommendGifts,
                            searchResults, StatsReporter.getPath());

                return (200 == state ||
                        !ProtocolRequest.isServerError(state));
            }

            // The grid is shown only when searchResults has at least one entry after loading.
            @Override
            public boolean shouldShowContent() {
                return (searchResults.size() > 0);
            }
        };
        // The load starts here, before the layout is returned to the caller.
        rootLayout.load();
        return rootLayout;
    }

    /**
     * Hides two items of the title bar and routes its back navigation to onNavigate.
     */
    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-4,
                View.GONE);
        titleBar.setItemVisibility(-1,
                View.GONE);
        titleBar.setTitle(getString(R.string.gift_action_bar_title));
        titleBar.setOnNavigationListener(this);
        return titleBar;
    }

    /**
     * The listener is added on every resume but removed only in onDestroy.
     */
    @Override
    protected void onResume() {
        RecentGameStore.getInstance(this).addListener(this);
        super.onResume();
    }

    @Override
    public void onRecentChanged() {
    }

    /**
     * 将包名与 keyword 相同的主打礼包排到前面
     *
     * @param keyword 包名
     */
    @Override
    public void onKeywordChanged(final String keyword) {
        // Empty keywords are ignored. Otherwise recommended gifts whose package name equals the
        // keyword are moved forward, and only while the recommendation row has been built.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        if (bannerAdapter != null) {
            // Collections.sort keeps the order of elements that compare equal, so only matches
            // move. For example, [A, B, C] with B's package as keyword becomes [B, A, C].
            Collections.sort(recommendGifts, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    AppUpdateInfo2 en = (AppUpdateInfo2) a;
                    AppUpdateInfo2 em = (AppUpdateInfo2) b;
                    return compareItems(en, em);
                }

                public int compareItems(AppUpdateInfo2 en,
                        AppUpdateInfo2 em) {
                    if (keyword.equals(em.getPackageName())) {
                        return 1;
                    }
                    if (keyword.equals(en.getPackageName())) {
                        return -1;
                    }
                    return 0;
                }
            });
            // Pushes the reordered list into the adapter's own copy; without this call the row
            // would keep showing the old order.
            bannerAdapter.setItems(recommendGifts);
        }

    }

    /**
     * The hardware search key acts like tapping the search button and is consumed even before the
     * button exists.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            if (searchButton != null) {
                searchButton.performClick();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 软键盘按下搜索键时触发搜索按钮
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any IME search action is consumed, but only the gift search box triggers the button.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v.getId() == R.id.gift_home_edit_search) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * 按ActionBar上返回按钮：搜索结果可见时关闭搜索结果，否则返回上一级
     */
    @Override
    public void onNavigate() {
        // Back navigation first closes an open suggestion overlay, clearing the text and keyboard,
        // and leaves the page only when no overlay is showing.
        if (searchContainer != null
                && searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            setSearchText("");
            hideKeyboard();
            return;
        }

        exitToParent();
    }

    /**
     * 滚动网格，使搜索栏位于顶部
     */
    private void initViews() {
        // Scrolls the grid so the search bar is at its top. getTop of the header is zero or
        // negative as it scrolls away; for example, header top -120 and search bar top 300 within
        // it give a scroll of 300 - 120 = 180px.
        int topOfHeader = Math.abs(contentLayout.getTop());
        if (topOfHeader != searchBarLayout.getTop()) {
            searchGridView.smoothScrollBy(
                    searchBarLayout.getTop() - topOfHeader, 0);
        }
    }

    /**
     * 主界面点击事件，包括"搜索"按钮、最新礼包数量提示和搜索输入框
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so the search button, the count row and the edit box share
        // this handler.
        switch (v.getId()) {
            // 响应主界面搜索按钮
            case R.id.gift_home_btn_search: {
                StatsReporter.recordEvent(44105730L);
                String keyword = searchEdit.getText().toString().trim();
                // A blank query shows the search hint text as a toast and opens nothing.
                if (StringUtils.isEmpty(keyword)) {
                    showToast(R.string.search_gift, Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent = new Intent(this,
                        GiftsSearchResultActivity.class);
                // 传递关键字
                intent.putExtra("EXTRA_SEARCH_TEXT",
                        keyword);
                startActivityForResult(intent, 1);
                // One second after starting the results screen, the box is cleared without
                // triggering a new search and any open overlay is hidden.
                postDelayed2(new Runnable() {

                    @Override
                    public void run() {
                        setSearchText("");
                        if (searchContainer != null
                                && searchContainer.getVisibility() == View.VISIBLE) {
                            searchContainer.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
                break;
            }

            // 查看最新
            case R.id.last_gift_count: {
                StatsReporter.recordEvent(44105733L);
                // Hiding the strip and refreshing the grid adapter lets getHeaderHeight, which
                // skips hidden parts, shrink the header cell.
                countLayout.setVisibility(View.GONE);
                GiftHomeActivity.this.notifyAdapterChanged(gridAdapter);
                Intent intent = new Intent(this,
                        GiftNewByPkgDateActivity.class);
                startActivity(intent);
                break;
            }

            // 点击搜索输入框时滚动到搜索栏
            case R.id.gift_home_edit_search: {
                initViews();
                break;
            }

            default:
                break;
        }
    }

    /**
     * An open overlay is closed and its text cleared, and the page stays open by returning true;
     * otherwise the base behaviour runs.
     */
    @Override
    protected boolean exitToParent() {
        if (searchContainer != null
                && searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            setSearchText("");
            return true;
        }
        return super.exitToParent();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Non-blank text rebuilds the suggestion overlay, while blank text cancels any running
     * suggestion load and hides it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0 && searchContainer != null) {
            initViews();
            // The previous SearchResultView, if any, has its load cancelled so that an older query
            // cannot finish after the newer one.
            View searchResultView = searchContainer.getChildAt(0);
            if (searchResultView != null) {
                ((StatefulFrameLayout) searchResultView).cancelLoad();
            }
            // The new view is built in a posted runnable, so at most one is created and loaded per
            // pass of the message queue, and it runs after initViews has started the scroll.
            post2(new Runnable() {
                @Override
                public void run() {
                    SearchResultView searchResultView = new SearchResultView(
                            GiftHomeActivity.this);
                    searchResultView.load();
                    searchContainer.removeAllViews();
                    searchContainer.addView(searchResultView,
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    // change view bound
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) searchContainer
                            .getLayoutParams();
                    // Places the overlay just under the search bar as currently scrolled: for
                    // example, bar top 300, bar height 60 and header top -120 give a top margin of
                    // 240px.
                    rlp.topMargin = searchBarLayout.getTop()
                            + searchBarLayout.getHeight()
                            - Math.abs(contentLayout.getTop());
                    searchContainer.setLayoutParams(rlp);
                }
            });
        } else if (searchContainer != null) {
            // Cancels the pending load before hiding, so a late result cannot make
            // SearchResultView show the overlay again.
            View searchResultView = searchContainer.getChildAt(0);
            if (searchResultView != null) {
                ((StatefulFrameLayout) searchResultView).cancelLoad();
            }
            searchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索联想词被选中时打开礼包搜索结果界面
     */
    @Override
    public void onPicked(String text) {
        // 稍后清空搜索词并关闭搜索结果
        postDelayed2(new Runnable() {

            // Runs a second after the results screen is started, so the clearing happens after
            // that screen has been opened.
            @Override
            public void run() {
                setSearchText("");
                if (searchContainer != null
                        && searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.setVisibility(View.GONE);
                }
            }
        }, 1000);
        // The picked suggestion opens the results screen with request code 1, the same as the
        // search button.
        Intent intent = new Intent(this,
                GiftsSearchResultActivity.class);
        intent.putExtra("EXTRA_SEARCH_TEXT", text);
        startActivityForResult(intent, 1);
    }

    /**
     * Unlike setSearchText, this keeps the text watcher attached, so the new text also refreshes
     * the suggestions; the caret is placed at its end.
     */
    @Override
    public void onDeleted(String text) {
        searchEdit.setText(text);
        searchEdit.setSelection(text.length());
    }

    /**
     * Writes text without firing afterTextChanged, so clearing the box does not start or cancel a
     * search. A null text puts the caret at 0.
     */
    private void setSearchText(String text) {
        if (searchEdit != null) {
            // The watcher must be removed before setText and added back afterward; if the order is
            // swapped the programmatic change would run the search logic.
            searchEdit.removeTextChangedListener(this);
            searchEdit.setText(text);
            searchEdit.setSelection(text != null ? text.length() : 0);
            searchEdit.addTextChangedListener(this);
        }
    }

    /**
     * 页面销毁时的回调，主要释放占用的资源,并停止页面跟踪
     */
    @Override
    protected void onDestroy() {
        // Closes the page's stats event and releases the reporter, unregisters from
        // RecentGameStore, and stops the last suggestion header from observing app state.
        super.onDestroy();
        StatsReporter.endEvent(44105728L, true);
        StatsReporter.flush();
        StatsReporter.release();
        RecentGameStore.getInstance(this).removeListener(this);
        if (searchHeader != null) {
            Object tag = searchHeader.getTag();
            if (tag != null && tag instanceof SuggestGiftInfoHolder) {
                ((SuggestGiftInfoHolder) tag).stopObserveAppState();
            }
        }
    }

    /**
     * Hides the keyboard when returning from a screen opened for a result, such as the search
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.hideKeyboard();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A grid adapter whose first four cells are layout slots for the page header, followed by the
     * gift items and then filler cells that complete a partly filled last row.
     */
    class GiftGridAdapter extends MarketBaseGridAdapter<GameBriefInfo> {

        private View headerView = null;

        /** Here the call keeps further pages loading. */
        @Override
        public void setHeaderEnabled(boolean enabled) {
            setMoreEnabled(enabled);
        }

        /**
         * headerView is the page header placed in the cell at position 2; with null that cell
         * becomes a zero-size view.
         */
        public GiftGridAdapter(MarketBaseActivity activity,
                List<GameBriefInfo> items, GridView gridView, View headerView) {
            super(activity, items, gridView);
            this.headerView = headerView;
        }

        /**
         * Header positions 0 to 3 have no item, and the rest shift by four: grid position 4
         * returns item 0 and position 7 returns item 3.
         */
        @Override
        public Object getItem(int position) {
            if (position < 4) {
                return null;
            }
            return super.getItem(position - 4);
        }

        /**
         * Filler cells are checked first. With 5 items, 2 columns and a base count of 5, the total
         * is 10, and only position 9 (skip 1, one cell to fill) becomes type 7.
         */
        @Override
        protected int getContentItemViewType(int position) {
            int viewType = super.getContentItemViewType(position);
            // The check against mItems.size only narrows the search; skip counted back from the
            // end decides which cells are filler.
            if (mItems != null && position >= mItems.size()) {
                int ELEMENT_NUM_PER_ROW = searchGridView.getNumColumns();
                int hasElemsLeft
                    = mItems.size() % ELEMENT_NUM_PER_ROW;
                int skip = 0;
                if (hasElemsLeft != 0) {
                    skip = (this.getItemCount() - position);
                    int items2Skip = ELEMENT_NUM_PER_ROW - hasElemsLeft;
                    if (skip > 0 && skip <= items2Skip) {
                        return 7;
                    }
                }
            }

            // Positions 0 and 1 make a zero-height first row. Position 2 holds the full-width
            // header, and position 3, beside it, is a hidden spacer of the same height so the
            // second row is as tall as the header.
            if (position == 0 || position == 1) {
                return 4;
            } else if (position == 3) {
                return 6;
            } else if (position == 2) {
                return 5;
            }
            return viewType;
        }

        // 前4项为头部占位
        @Override
        protected int getItemViewTypeCount() {
            return 4 + super.getItemViewTypeCount();
        }

        /**
         * Recomputed on every bind from the parts that are visible now, so hiding the count strip
         * or recommendations shrinks the header cell. For example, a 432px banner, 60px search bar
         * and 200px recommendations plus a 40px label give 432 + 60 + 200 + 40 + 2 = 734.
         */
        public int getHeaderHeight() {
            int headerHeight = 0;
            if (giftsRowView != null
                    && giftsRowView.getVisibility() == View.VISIBLE) {
                headerHeight += (int) (getActivity().getScreenWidth()
                        / BannerHolder.getAspectRatio(4, giftsView.getSelectedIndex()));
            }
            if (searchBarLayout != null
                    && searchBarLayout.getVisibility() == View.VISIBLE) {
                headerHeight += getActivity().getDimenPixelSize(
                        R.dimen.search_bar_layout_height);
            }
            if (countLayout != null
                    && countLayout.getVisibility() == View.VISIBLE) {
                headerHeight += getActivity().getDimenPixelSize(
                        2131165670);
            }
            if (recommendLayout != null
                    && recommendLayout.getVisibility() == View.VISIBLE) {
                headerHeight +=
                    getActivity().getDimenPixelSize(
                        R.dimen.home_recommend_gift_height_two);
            }
            // The label height plus 2 is always added, even when every other part is hidden.
            headerHeight += getActivity().getDimenPixelSize(
                        R.dimen.gift_header_small_label_height)+2;
            return headerHeight;
        }

        /**
         * Builds the layout-only cells for types 4 to 7 here and leaves real gift cells to the
         * base adapter.
         */
        @Override
        protected View getItemView(int pos, View convertView, ViewGroup parent) {
            View view = null;
            int viewType = getContentItemViewType(pos);

            switch (viewType) {

                // Zero-size hidden views, so the first header row takes no space.
                case 4:
                    if (convertView == null) {
                        convertView = new View(getActivity());
                        convertView.setVisibility(View.GONE);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(
                                    0, 0));
                    }
                    break;

                // Without a header view this slot collapses to zero size. Otherwise the header
                // view fills the grid's measured width at the computed header height.
                case 5:
                    AbsListView.LayoutParams alp;
                    if (headerView == null) {
                        if (convertView == null) {
                            convertView = new View(getActivity());
                            convertView.setVisibility(View.GONE);
                        }
                        alp = new AbsListView.LayoutParams(0, 0);
                    } else {
                        if (convertView == null) {
                            convertView = headerView;
                        }
                        alp = new AbsListView.LayoutParams(
                                parent.getMeasuredWidth(), getHeaderHeight());
                    }
                    convertView.setLayoutParams(alp);
                    break;

                // A hidden cell of header height beside the header, so the grid row is sized as
                // tall as the header.
                case 6:
                    if (convertView == null) {
                        convertView = new View(getActivity());
                        convertView.setVisibility(View.GONE);
                    }
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, getHeaderHeight()));
                    break;

                // Filler cells get the gift background drawable at the normal item height, so an
                // odd last item does not leave a bare gap.
                case 7:
                    if (convertView == null) {
                        convertView = new View(getContext());
                        convertView.setBackgroundResource(R.drawable.bg_gift);
                    }
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                getActivity().getDimenPixelSize(
                                        R.dimen.gift_item_height)));
                    break;

                // Every gift cell is forced to the same height, so rows line up across both
                // columns.
                default:
                    view = super.getItemView(pos, convertView, parent);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getActivity().getDimenPixelSize(
                                    R.dimen.gift_item_height));
                    view.setLayoutParams(lp);
                    return view;
            }

            return convertView;
        }

        /**
         * Reuses a GiftBriefHolder when given one and updates its data, or builds a new one with
         * the gift icon size; position is a grid position, which getItem shifts by four.
         */
        @Override
        protected ImageItem getHolder(int position, ImageItem reuseView) {
            GameBriefInfo gift = (GameBriefInfo) getItem(position);
            GiftBriefHolder card;
            if (reuseView == null) {
                card = new GiftBriefHolder(getActivity(), gift, 0, false, this);
                card.adjustIconSize(getActivity().getDimenPixelSize(
                                            R.dimen.gift_item_icon_size));
            } else {
                card = (GiftBriefHolder) reuseView;
                card.setData(gift);
            }
            card.setPosition(position, true);
            card.setTitle(gift.getGameName());
            card.setCententText(gift.getAddedCount());
            card.setBottomText(gift.getTotalGiftCount());
            // 修改礼包条目背景样式
            int backgroundID = position % 2 == 0 ? R.drawable.bg_gift_item_left
                    : R.drawable.bg_gift_item_right;
            // Gift items begin at even position 4, so even positions fall in the left column and
            // odd ones in the right: position 4 gets the left background and 5 the right.
            card.getRootView().setBackgroundResource(backgroundID);
            card.getRootView().setPadding(0, 0, getActivity().dpToPx(12), 0);

            return card;
        }

        // 头部4项加上补齐最后一行的空位
        @Override
        public int getItemCount() {
            // For example, 5 items in 2 columns leave 1 in the last row, so 2 - 1 = 1 filler is
            // added: 4 + base count + 1.
            int ELEMENT_NUM_PER_ROW = searchGridView.getNumColumns();
            int hasElemsLeft = mItems.size() % ELEMENT_NUM_PER_ROW;
            if (hasElemsLeft == 0) {
                return 4 + super.getItemCount();
            }
            int items2Skip = ELEMENT_NUM_PER_ROW - hasElemsLeft;
            return 4 + super.getItemCount() + items2Skip;
        }

        /**
         * Opens GiftMoreActivity with the tapped gift's name and package, after reporting the
         * click to both stats recorders.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Object obj = getItem(position);

            // Header cells return null from getItem and fail this check, as does any cell that is
            // not a GameBriefInfo, so taps on them do nothing.
            if (!(obj instanceof GameBriefInfo)) {
                return;
            }
            GameBriefInfo item = (GameBriefInfo) obj;

            StatsReporter.recordEvent(44105732L);
            AdStatistics.getInstance().reportClicked(item);
            GiftInfo giftInfo = new GiftInfo();
            giftInfo.setGameName(item.getGameName());
            giftInfo.setGamePkg(item.getGamePkgName());
            Intent intent = new Intent(getActivity(), GiftMoreActivity.class);
            intent.putExtra("EXTRA_DATA", giftInfo);
            getActivity().startActivity(intent);
        }

        /**
         * Fetches the next page of chosen gifts into items, starting at offset and asking for up
         * to limit entries, and returns the request's result to the base adapter.
         */
        @Override
        protected int getMoreData(List<GameBriefInfo> items,
                List<BannerInfo> recyles, int offset, int limit) {
            GiftGameWellChoosenProtocol wcRequest
                = new GiftGameWellChoosenProtocol(getActivity());
            return wcRequest
                    .setInput(offset, limit).setOutput(items).request();
        }

        /**
         * The position is used as the id, so ids follow grid positions, header slots included.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
    }
}
