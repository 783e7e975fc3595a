/*
 * Runs a gift search screen that stacks a result area and a suggestion overlay in one
 * RelativeLayout under a search bar. Typing non-blank text shows the overlay and starts an instant
 * keyword load through initViews. The search button, the keyboard's search action, Search/Enter
 * keys, or picking a keyword all hide the overlay and start a full search through
 * showSearchResults. Each load is a LoadingFrame held as the only child of its container, and the
 * previous frame is cancelled and removed before a new one is added. Lists and adapters are
 * created once and reused by later searches. Their observers are stopped before each rebuild and
 * again in onDestroy.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.holder.SuggestGiftInfoHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.AndroidBugSearchWorkaround;
import unnamed.AppBannerItem;
import unnamed.AppUpdateInfo2;
import unnamed.GiftInstantSearchRequest;
import com.priravan.market.ui.adapter.GiftsSearchResultAdapter;
import com.priravan.market.ui.adapter.RecommendGiftAdapter;
import unnamed.GiftSearchRequest;
import unnamed.KeywordListAdapter;
import unnamed.LoadingFrame;
import unnamed.NoContentImageManager;
import unnamed.ProtocolRequest;
import unnamed.RecommendGiftsRequest;
import unnamed.SearchBar;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class GiftsSearchResultActivity extends ActionBarActivity implements KeywordListAdapter.KeywordListener, TextWatcher, View.OnClickListener, View.OnKeyListener {
    private ImageView clearButton;
    private LinearLayout relatedHeader;
    private MarketListView relatedList;
    private RecommendGiftAdapter relatedGiftAdapter;
    private LinearLayout resultHeader;
    private String path;
    private GiftsSearchResultAdapter resultAdapter;
    private EditText searchInput;
    private MarketListView suggestionList;
    private KeywordListAdapter suggestionAdapter;
    private RelativeLayout suggestionContainer;
    private RelativeLayout suggestionHeader;
    private Button searchButton;
    private String searchText;
    private RelativeLayout resultContainer;
    private MarketListView resultList;
    private RelativeLayout rootLayout;

    /**
     * Removes this activity as a TextWatcher while setting the text, so afterTextChanged does not
     * fire and no suggestion load starts. The cursor goes to the end of the text, or to 0 for
     * null.
     */
    private void setInputTextSilently(String text) {
        this.searchInput.removeTextChangedListener(this);
        this.searchInput.setText(text);
        this.searchInput.setSelection(text != null ? text.length() : 0);
        this.searchInput.addTextChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.path = StatsReporter.getPath();
        // The first query comes from this intent extra. Without it, finish is requested, but
        // onCreate still continues.
        this.searchText = getIntent().getStringExtra("EXTRA_SEARCH_TEXT");
        if (this.searchText == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
        StatsReporter.logEvent(52428800L);
        // Receives rootLayout, which only createContentView3 assigns, so it sees that layout only
        // if content creation already ran during super.onCreate.
        new AndroidBugSearchWorkaround(this, this.rootLayout);
    }

    @Override
    public ActionBar createActionBar() {
        SearchBar searchBar = new SearchBar(this);
        this.searchInput = searchBar.searchInput;
        this.searchInput.setFocusable(true);
        // The keyboard's search action is routed through the search button, so the empty-text
        // check in onClick applies to it too.
        this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 3 is the value of EditorInfo.IME_ACTION_SEARCH. Other actions return false and
                // keep their default handling.
                if (i != 3) {
                    return false;
                }
                GiftsSearchResultActivity.this.searchButton.performClick();
                return true;
            }
        });
        // searchButton is assigned after the editor listener is registered, which works because
        // that listener reads the field only when an action arrives.
        this.searchButton = searchBar.searchButton;
        this.searchButton.setOnClickListener(this);
        this.clearButton = searchBar.clearButton;
        this.clearButton.setOnClickListener(this);
        this.searchInput.setOnKeyListener(this);
        return searchBar;
    }

    @Override
    public View createContentView3() {
        // resultContainer is added first and suggestionContainer second, so the overlay draws on
        // top of the results whenever it is visible.
        this.rootLayout = new RelativeLayout(this);
        this.resultContainer = new RelativeLayout(this);
        this.rootLayout.addView(this.resultContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.suggestionContainer = new RelativeLayout(this);
        this.suggestionContainer.setBackgroundResource(R.color.state_list_bg_color);
        this.suggestionContainer.setVisibility(View.GONE);
        this.rootLayout.addView(this.suggestionContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Depends on createActionBar having already set searchInput and searchButton. The query is
        // placed silently, then performClick runs the first search through onClick.
        setInputTextSilently(this.searchText);
        this.searchButton.performClick();
        return this.rootLayout;
    }

    private void initViews() {
        // Cancels the previous suggestion frame, so a slower earlier load cannot fill in after the
        // user kept typing.
        View last = this.suggestionContainer.getChildAt(0);
        if (last != null) {
            ((LoadingFrame) last).cancelLoad();
        }
        this.suggestionContainer.removeAllViews();
        LoadingFrame suggestionFrame = new LoadingFrame(this) {
            private GiftInfo keywordInfo;
            private List<String> keywords = new ArrayList<>();

            @Override
            public View createContentView() {
                // The suggestion list, its header and its adapter are built on the first load
                // only. Later loads reuse them and replace the items.
                if (GiftsSearchResultActivity.this.suggestionList == null) {
                    GiftsSearchResultActivity.this.suggestionList = new MarketListView(GiftsSearchResultActivity.this);
                    GiftsSearchResultActivity.this.suggestionHeader = new RelativeLayout(GiftsSearchResultActivity.this);
                    GiftsSearchResultActivity.this.suggestionList.addHeaderView(GiftsSearchResultActivity.this.suggestionHeader);
                    GiftsSearchResultActivity.this.suggestionAdapter = new KeywordListAdapter(GiftsSearchResultActivity.this, this.keywords, GiftsSearchResultActivity.this.suggestionList, 1);
                    GiftsSearchResultActivity.this.suggestionAdapter.setListener(GiftsSearchResultActivity.this);
                    GiftsSearchResultActivity.this.suggestionList.setAdapter(GiftsSearchResultActivity.this.suggestionAdapter);
                }
                // Stops the previous header panel's observation before its view is removed, so the
                // old holder does not keep observing.
                if (!(GiftsSearchResultActivity.this.suggestionHeader.getTag() == null || !(GiftsSearchResultActivity.this.suggestionHeader.getTag() instanceof SuggestGiftInfoHolder))) {
                    ((SuggestGiftInfoHolder) GiftsSearchResultActivity.this.suggestionHeader.getTag()).stopObserveAppState();
                }
                GiftsSearchResultActivity.this.suggestionHeader.removeAllViews();
                // A header panel is shown only when the instant search returned a gift with a
                // title. keywordInfo is recreated on every load, so an earlier panel never
                // reappears.
                if (!StringUtils.isEmpty((CharSequence) this.keywordInfo.getTitle())) {
                    SuggestGiftInfoHolder giftPanel = new SuggestGiftInfoHolder(GiftsSearchResultActivity.this, null, this.keywordInfo, 1);
                    giftPanel.setupHolder();
                    giftPanel.startObserveAppState();
                    GiftsSearchResultActivity.this.suggestionHeader.addView(giftPanel.getRootView());
                    GiftsSearchResultActivity.this.suggestionHeader.setTag(giftPanel);
                }
                GiftsSearchResultActivity.this.suggestionAdapter.replaceItems(this.keywords);
                return GiftsSearchResultActivity.this.suggestionList;
            }

            @Override
            public boolean loadContent(View oldContent) {
                // A blank keyword skips the request. The method returns true without checking the
                // request's outcome, so the frame shows whatever keywords holds.
                this.keywordInfo = new GiftInfo();
                String keyword = GiftsSearchResultActivity.this.searchInput.getText().toString().trim();
                if (keyword.length() == 0) {
                    return true;
                }
                GiftInstantSearchRequest request = new GiftInstantSearchRequest(GiftsSearchResultActivity.this);
                request.setPath(StatsReporter.getPath());
                // The request fills both the keyword list and keywordInfo, which createContentView
                // then reads.
                request.setInput(new Object[]{keyword}).setOutput(this.keywords, this.keywordInfo).send();
                return true;
            }
        };
        suggestionFrame.load();
        this.suggestionContainer.addView(suggestionFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void showSearchResults() {
        View last = this.resultContainer.getChildAt(0);
        if (last != null) {
            ((LoadingFrame) last).cancelLoad();
        }
        this.resultContainer.removeAllViews();
        LoadingFrame resultFrame = new LoadingFrame(this) {
            // Each search frame holds its own lists and keyword, so a cancelled frame's data never
            // mixes with the next search.
            List<GiftInfo> gifts = new ArrayList<>();
            String keyword;
            List<AppUpdateInfo2> apps = new ArrayList<>();
            List<GiftInfo> relatedGifts = new ArrayList<>();

            @Override
            public View createContentView() {
                // Both adapters stop observing before the rebuild. Only the adapter that ends up
                // shown is restarted below.
                if (GiftsSearchResultActivity.this.resultAdapter != null) {
                    GiftsSearchResultActivity.this.resultAdapter.stopObtainGiftObsever();
                }
                if (GiftsSearchResultActivity.this.relatedGiftAdapter != null) {
                    GiftsSearchResultActivity.this.relatedGiftAdapter.stopObtainGiftObsever();
                }
                // Result list, header and adapter are created on the first search and reused
                // later. The adapter is bound to this first frame's gifts list, and later frames
                // pass their own list through setData.
                if (GiftsSearchResultActivity.this.resultList == null) {
                    GiftsSearchResultActivity.this.resultList = new MarketListView(GiftsSearchResultActivity.this);
                    GiftsSearchResultActivity.this.resultHeader = new LinearLayout(GiftsSearchResultActivity.this);
                    GiftsSearchResultActivity.this.resultHeader.setOrientation(LinearLayout.VERTICAL);
                    GiftsSearchResultActivity.this.resultHeader.setBackgroundColor(getResources().getColor(R.color.state_list_bg_color));
                    GiftsSearchResultActivity.this.resultList.addHeaderView(GiftsSearchResultActivity.this.resultHeader);
                    GiftsSearchResultActivity.this.resultAdapter = new GiftsSearchResultAdapter(GiftsSearchResultActivity.this, this.gifts, GiftsSearchResultActivity.this.resultList);
                    GiftsSearchResultActivity.this.resultList.setAdapter(GiftsSearchResultActivity.this.resultAdapter);
                }
                // There are three outcomes. Gifts found shows the result list. No gifts and no
                // recommendations shows the bare no-content view. No gifts but some
                // recommendations shows the related list with a no-content header.
                if (this.gifts.size() > 0) {
                    GiftsSearchResultActivity.this.resultAdapter.startObtainGiftObsever();
                    // The header is cleared first, so app banner sections from an earlier search
                    // do not pile up.
                    GiftsSearchResultActivity.this.resultHeader.removeAllViews();
                    if (this.apps.size() > 0) {
                        GiftsSearchResultActivity.this.addGiftResultSection(this.apps, GiftsSearchResultActivity.this.resultAdapter);
                    }
                    GiftsSearchResultActivity.this.resultAdapter.setQueryText(this.keyword);
                    GiftsSearchResultActivity.this.resultAdapter.setData(this.gifts);
                    return GiftsSearchResultActivity.this.resultList;
                } else if (this.relatedGifts.size() == 0) {
                    return GiftsSearchResultActivity.this.createNoContentView();
                } else {
                    // The related list is also built once and reused. Its header is rebuilt on
                    // every search that lands here.
                    if (GiftsSearchResultActivity.this.relatedList == null) {
                        GiftsSearchResultActivity.this.relatedList = new MarketListView(GiftsSearchResultActivity.this);
                        GiftsSearchResultActivity.this.relatedHeader = new LinearLayout(GiftsSearchResultActivity.this);
                        GiftsSearchResultActivity.this.relatedList.addHeaderView(GiftsSearchResultActivity.this.relatedHeader);
                        GiftsSearchResultActivity.this.relatedGiftAdapter = new RecommendGiftAdapter(GiftsSearchResultActivity.this, this.relatedGifts, GiftsSearchResultActivity.this.relatedList);
                        GiftsSearchResultActivity.this.relatedList.setAdapter(GiftsSearchResultActivity.this.relatedGiftAdapter);
                    }
                    GiftsSearchResultActivity.this.relatedHeader.removeAllViews();
                    GiftsSearchResultActivity.this.relatedHeader.addView(GiftsSearchResultActivity.this.createNoContentView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    TextView giftSeachGuide = new TextView(GiftsSearchResultActivity.this);
                    giftSeachGuide.setText(R.string.gift_search_guide);
                    giftSeachGuide.setTextColor(Color.WHITE);
                    giftSeachGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, GiftsSearchResultActivity.this.getDimension(R.dimen.gift_search_guide_text_size));
                    GiftsSearchResultActivity.this.relatedHeader.addView(giftSeachGuide, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    GiftsSearchResultActivity.this.relatedGiftAdapter.startObtainGiftObsever();
                    GiftsSearchResultActivity.this.relatedGiftAdapter.setData(this.relatedGifts);
                    return GiftsSearchResultActivity.this.relatedList;
                }
            }

            @Override
            public boolean loadContent(View oldContent) {
                int retCode;
                // The keyword is trimmed when the load starts. Typing after that does not affect
                // this search, and only the first page (0 to 19) is requested.
                this.keyword = GiftsSearchResultActivity.this.searchInput.getText().toString().trim();
                GiftSearchRequest giftSearchRequest = new GiftSearchRequest(GiftsSearchResultActivity.this);
                giftSearchRequest.setPath(GiftsSearchResultActivity.this.path);
                int retCode2 = giftSearchRequest.setInput(this.keyword, Integer.valueOf(0), Integer.valueOf(20)).setOutput(this.apps, this.gifts).send();
                // Recommendations are fetched only when the search returns 200 with no gifts, and
                // then their result code decides success. For example, a 200 with zero gifts
                // followed by a failing recommendation call is judged by the second code.
                // Otherwise the search code is used.
                if (retCode2 == 200 && this.gifts.size() == 0) {
                    RecommendGiftsRequest recommendGiftsRequest = new RecommendGiftsRequest(GiftsSearchResultActivity.this);
                    retCode = recommendGiftsRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(this.relatedGifts).send();
                } else {
                    retCode = retCode2;
                }
                return !ProtocolRequest.isServerError(retCode);
            }
        };
        resultFrame.load();
        this.resultContainer.addView(resultFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the result header in order: a label, a divider, one row of app banners, then a second
     * label for the gift results below.
     */
    private void addGiftResultSection(List<AppUpdateInfo2> apps, final GiftsSearchResultAdapter adapter) {
        TextView giftLabelsPlace = new TextView(this);
        giftLabelsPlace.setText(getString(R.string.gift_labels_place));
        giftLabelsPlace.setGravity(Gravity.CENTER_VERTICAL);
        giftLabelsPlace.setPadding(dpToPx(12.0f), 0, 0, 0);
        giftLabelsPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dpToPx(14.0f));
        giftLabelsPlace.setTextColor(getResources().getColor(R.color.red));
        giftLabelsPlace.setClickable(true);
        this.resultHeader.addView(giftLabelsPlace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(34.0f)));
        View divider = new View(this);
        divider.setBackgroundResource(R.drawable.thin_divider_horizontal_dark);
        this.resultHeader.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout giftsLayout = new LinearLayout(this);
        // At most two apps are shown. For example, 5 apps gives count 2, and 1 app gives count 1.
        int count = apps.size() > 2 ? 2 : apps.size();
        // Done by AppBannerItem to a list controller of its own kind: gif icons pause while the list scrolls.
        adapter.setHasGifView(true);
        for (int i = 0; i < count; i++) {
            final AppUpdateInfo2 app = apps.get(i);
            // Each banner gets a weight of 1, so the banners share the row evenly. Even indexes
            // use panel_bg_drawable and odd indexes use panel_right_bg_drawable.
            AppBannerItem appBannerItem = new AppBannerItem(this, apps.get(i), 0, true, null);
            appBannerItem.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.logEvent(52428806L);
                    Intent giftIntent = new Intent(GiftsSearchResultActivity.this, GiftMoreActivity.class);
                    // The GiftInfo sent as EXTRA_DATA takes gamePkg from the app's getIconUrl()
                    // and gameName from getName().
                    GiftInfo tmp = new GiftInfo();
                    tmp.setGamePkg(app.getIconUrl());
                    tmp.setGameName(app.getName());
                    giftIntent.putExtra("EXTRA_DATA", tmp);
                    GiftsSearchResultActivity.this.startActivity(giftIntent);
                }
            });
            appBannerItem.setTitle(app.getName());
            appBannerItem.setCount(app.getCount());
            appBannerItem.setPrice(app.getRating());
            appBannerItem.setIconMargin(getDimensionPixel(R.dimen.gift_app_icon_margin));
            appBannerItem.onShow();
            appBannerItem.getRootView().setBackgroundResource(i % 2 == 0 ? R.drawable.panel_bg_drawable : R.drawable.panel_right_bg_drawable);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            giftsLayout.addView(appBannerItem.getRootView(), lp);
        }
        this.resultHeader.addView(giftsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView otherGifts = new TextView(this);
        // A fixed label placed above the gift list, styled the same as the first label.
        otherGifts.setText("游戏礼包搜索结果");
        otherGifts.setGravity(Gravity.CENTER_VERTICAL);
        otherGifts.setPadding(dpToPx(12.0f), 0, 0, 0);
        otherGifts.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dpToPx(14.0f));
        otherGifts.setTextColor(getResources().getColor(R.color.red));
        otherGifts.setClickable(true);
        this.resultHeader.addView(otherGifts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(34.0f)));
    }

    /**
     * Builds a fresh no-content panel on each call. An image, a message, a divider and a guide
     * text are stacked with BELOW rules on ids 1, 2 and 3, which only need to be unique within
     * this RelativeLayout.
     */
    private View createNoContentView() {
        RelativeLayout noContentView = new RelativeLayout(this);
        ImageView picImage = new ImageView(this);
        picImage.setImageResource(R.drawable.no_content);
        picImage.setId(1);
        // A drawable from NoContentImageManager, when present, replaces the default no_content
        // image set above.
        Drawable loadedDrawable = NoContentImageManager.getInstance(this).getNoContentImgDrawable(4096, true);
        int topMargin = dpToPx(12.0f);
        int paddingTop = dpToPx(10.0f);
        TextView searchText2 = new TextView(this);
        searchText2.setId(2);
        searchText2.setText(getString(R.string.no_search_content));
        searchText2.setPadding(0, 0, 0, dpToPx(12.0f));
        searchText2.setTextColor(-13948117);
        // i holds topMargin and becomes the image's top margin.
        int i = topMargin;
        searchText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16.0f));
        RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        picParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        picParams.topMargin = i;
        noContentView.addView(picImage, picParams);
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchParams.addRule(RelativeLayout.BELOW, picImage.getId());
        searchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        searchParams.topMargin = paddingTop;
        noContentView.addView(searchText2, searchParams);
        if (loadedDrawable != null) {
            if (loadedDrawable instanceof BitmapDrawable) {
                float density = getResources().getDisplayMetrics().density;
                // This returns picParams only because the image was already added to noContentView
                // above. Without that step it could be null and the resize would be skipped.
                ViewGroup.LayoutParams params2 = picImage.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) loadedDrawable).getBitmap();
                if (!(bitmap == null || params2 == null)) {
                    // Scales the bitmap by density divided by 3. For example, a 300x150 px bitmap
                    // at density 2.0 gives 200x100.
                    params2.height = (int) ((((float) bitmap.getHeight()) * density) / 3.0f);
                    params2.width = (int) ((((float) bitmap.getWidth()) * density) / 3.0f);
                    picImage.setLayoutParams(params2);
                }
            }
            picImage.setImageDrawable(loadedDrawable);
        }
        View greyLine = new View(this);
        greyLine.setId(3);
        greyLine.setBackgroundResource(R.drawable.thin_divider_horizontal_dark);
        RelativeLayout.LayoutParams greyLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        greyLP.addRule(RelativeLayout.BELOW, searchText2.getId());
        noContentView.addView(greyLine, greyLP);
        TextView searchGift = new TextView(this);
        searchGift.setText(getString(R.string.gift_search_guide));
        searchGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.gift_search_guide_text_size));
        searchGift.setBackgroundResource(R.drawable.search_gift_bg);
        searchGift.setTextColor(getColorValue(R.color.gift_search_guide_color));
        searchGift.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams searchGiftLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchGiftLp.addRule(RelativeLayout.BELOW, greyLine.getId());
        searchGiftLp.topMargin = dpToPx(5.0f);
        noContentView.addView(searchGift, searchGiftLp);
        noContentView.setPadding(0, 0, 0, dpToPx(5.0f));
        noContentView.setBackgroundColor(getResources().getColor(R.color.state_list_bg_color));
        return noContentView;
    }

    @Override
    public void onClick(View view) {
        // Blank text shows a message and nothing else happens. Otherwise the pending suggestion
        // load is cancelled, the overlay is hidden, the result load starts, and the keyboard is
        // hidden.
        if (view == this.searchButton) {
            if (this.searchInput.getText().toString().trim().length() == 0) {
                showMessageWithDuration(R.string.search_txt_is_Empty, 0);
                return;
            }
            View last = this.suggestionContainer.getChildAt(0);
            if (last != null) {
                ((LoadingFrame) last).cancelLoad();
            }
            this.suggestionContainer.setVisibility(View.GONE);
            showSearchResults();
            hideKeyboard();
        } else if (view == this.clearButton) {
            // Clearing cancels any running suggestion load before the overlay is hidden.
            View last2 = this.suggestionContainer.getChildAt(0);
            if (last2 != null) {
                ((LoadingFrame) last2).cancelLoad();
            }
            this.suggestionContainer.setVisibility(View.GONE);
            // The clear button goes INVISIBLE, so it keeps its space in the bar. The text is emptied
            // silently so no suggestion load starts.
            this.clearButton.setVisibility(View.INVISIBLE);
            setInputTextSilently("");
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the search input is handled, and only the Search and Enter keys trigger a search.
        if (view != this.searchInput) {
            return false;
        }
        // The event is still not consumed after the search runs.
        if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        this.searchButton.performClick();
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit that leaves non-blank text shows the overlay and the clear button and starts a
        // new suggestion load. Blank text hides both.
        if (s.toString().trim().length() > 0) {
            this.suggestionContainer.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.VISIBLE);
            initViews();
            return;
        }
        this.suggestionContainer.setVisibility(View.GONE);
        this.clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPicked(String text) {
        // The text is set silently, so no suggestion load starts before the search runs.
        setInputTextSilently(text);
        this.searchButton.performClick();
    }

    @Override
    public void onDeleted(String text) {
        // Unlike onPicked, this setText is not silent, so afterTextChanged runs and reloads
        // suggestions for non-blank text. text must be non-null for setSelection.
        this.searchInput.setText(text);
        this.searchInput.setSelection(text.length());
    }

    @Override
    protected boolean exitToParent() {
        // Back closes an open suggestion overlay first and consumes the event.
        // Otherwise it leaves the screen.
        if (this.suggestionContainer.getVisibility() != View.VISIBLE) {
            return super.exitToParent();
        }
        this.suggestionContainer.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each panel or adapter that was created has its listeners released.
        setResult(Activity.RESULT_OK);
        // The header's tag is the SuggestGiftInfoHolder stored when suggestions last showed a gift
        // panel, and it is stopped here as well.
        if (this.suggestionHeader != null) {
            Object tag = this.suggestionHeader.getTag();
            if (!(tag == null || !(tag instanceof SuggestGiftInfoHolder))) {
                ((SuggestGiftInfoHolder) tag).stopObserveAppState();
            }
        }
        if (this.resultAdapter != null) {
            this.resultAdapter.stopObtainGiftObsever();
        }
        if (this.relatedGiftAdapter != null) {
            this.relatedGiftAdapter.stopObtainGiftObsever();
        }
    }
}
