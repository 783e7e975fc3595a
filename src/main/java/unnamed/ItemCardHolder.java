/*
 * Builds one card of recommended entries and picks its layout from the list's getPageSize: 0 is a
 * row of compact badges, 1 is a fixed grid for 2 to 8 items, 2 is a quick-entry grid, 3 is an
 * auto-scrolling horizontal strip, and 4 and 5 are rows that end with a generated entry. The
 * constructor calls initView, which builds the child views into holders. refresh later binds each
 * item to the holder at its index, and first rebuilds when the style, the item count or the stored
 * hash has changed. For styles 4 and 5, rows and dataMap hold the arranged items, and
 * SettingsManager keeps the getTitle18 value and a JSON copy under getCacheKey. update rebuilds
 * those rows from edited lists that reach this card as its SyncCallback.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.BannerMultipleLabelManageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCardHolder extends BaseItem<ItemList> implements SettingsManager.SyncCallback, ItemView {
    /**
     * Cap on compact-style badges. addBadges and refresh both clamp the item count to it, so a
     * compact list of 8 items builds and binds only 5.
     */
    private final int maxItemsPerRow;
    /**
     * Root view handed out by getRootView. It is created once per initView call, and rebuilds only
     * remove and re-add its children, so the parent keeps the same view.
     */
    private ContainerLayout contentView;
    /**
     * Child items in creation order. refresh and update look up the holder for an item by its
     * position, so each builder must add holders in the same order as the data indices.
     */
    private List<BaseItem<RecommendTabInfo>> holders;
    /**
     * Only the runtime type of this parent is used, to choose which LayoutParams class refresh and
     * update give to contentView.
     */
    private ViewGroup parentGroup;
    private boolean showDivider;
    /**
     * Page size of the content last built, or -1 before the first successful build. refresh
     * compares it with the current page size to decide whether the views can be reused.
     */
    private int style;
    /**
     * Set only by createScrollView for style 3. refresh uses it only in the style 3 branch.
     */
    private HorizontalScroller scrollView;
    /**
     * Makes the automatic scroll of style 3 run at most once for this holder, however many times
     * refresh is called.
     */
    private boolean hasAnimated;
    /**
     * Stores two strings per key: putString holds the getTitle18 value of the data last shown, and
     * putRawString holds the JSON built by toJson.
     */
    private SettingsManager cache;
    private AdapterHost viewOptions;
    /**
     * Horizontal strip for style 3 that can sweep once to its right end and back without user
     * input.
     */
    class HorizontalScroller extends HorizontalScrollView {
        /**
         * Length in milliseconds of each of the two sweeps. refresh sets it before calling
         * startScroll.
         */
        private long duration;

        public HorizontalScroller(Context context) {
            super(context);
            duration = 0;
        }

        public void setDuration(long millis) {
            duration = millis;
        }

        /**
         * Does nothing when no content row was added. The one-second delay lets the row be laid
         * out first, since runScrollAnimation reads its width and View.getWidth is 0 before
         * layout.
         */
        public void startScroll() {
            if(getChildCount() > 0) {
                getActivity6().postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        runScrollAnimation();
                    }
                }, 1000);
            }
        }

        private void runScrollAnimation() {
            // Distance to the right end: content width minus screen width. With a 1080 px screen
            // and 6 items of 196 px each, x = 1176 - 1080 = 96.
            int x = getChildAt(0).getWidth() - getActivity6().getScreenWidth();
            // ObjectAnimator drives the view's scrollX property through setScrollX.
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", 0,x);
            animator.setDuration(duration);
            // Animates from x to x, which holds the strip at its right end for 1.5 seconds between
            // the two sweeps.
            ObjectAnimator pause = ObjectAnimator.ofInt(this, "scrollX", x,x);
            pause.setDuration(1500);
            ObjectAnimator animator1 = ObjectAnimator.ofInt(this, "scrollX", x, 0);
            animator1.setDuration(duration);
            AnimatorSet set = new AnimatorSet();
            // Forward sweep, pause and return sweep run one after another, so the whole motion
            // lasts 2 * duration + 1500 ms.
            set.playSequentially(animator, pause, animator1);
            set.start();
        }
    }
    /**
     * Root container type. It lets MarketViewPager ask whether a touch belongs to this card.
     */
    class ContainerLayout  extends RelativeLayout  implements MarketViewPager.TouchInterceptor {
        public ContainerLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            // Answers true only for style 3 content, and only when DrawableUtils.isTouchInView
            // accepts the event for contentView. Every other style answers false.
            return isScrollStyle() && DrawableUtils.isTouchInView(ev,contentView);
        }
    }

    /**
     * Filled only for styles 4 and 5, by buildData, parseData or update. getData2 hands out this
     * same map.
     */
    private Map<String, List<RecommendTabInfo>> dataMap = new HashMap<>();//用来存放数据 包括MY_ITEMS和RECOMMEND_ITEMS
    /**
     * One list per visual row for styles 4 and 5. buildRowLayout makes one row view per entry, and
     * getContentHeight sizes the card from the number of entries.
     */
    private List<List<RecommendTabInfo>> rows = new ArrayList<>();//用来存放排列好的行


    /**
     * Builds the views right away through initView, so the data must be set before the call. The
     * child holders are not bound to current data until refresh runs.
     */
    public ItemCardHolder(MarketBaseActivity activity, ViewGroup parentGroup, ItemList data, AdapterHost viewOptions, boolean forceRefresh,boolean showDivider) {
        super(activity,data, viewOptions, forceRefresh);
        maxItemsPerRow = 5; // 每行最多放5个icon
        this.holders = new ArrayList<>();
        this.showDivider = false;
        this.style = -1;//初始化style
        this.hasAnimated = false;
        this.cache = SettingsManager.getInstance(activity.getApplicationContext());
        this.showDivider = showDivider;
        this.parentGroup = parentGroup;
        this.viewOptions = viewOptions;
        initView();
    }

    public ItemCardHolder(MarketBaseActivity activity, ViewGroup parent, ItemList data, AdapterHost viewOptions, boolean forceRefresh) {
        this(activity, parent,data,viewOptions, forceRefresh, false);
    }

    @Override
    public View getRootView() {
        return contentView;
    }

    /**
     * Each call makes a fresh ContainerLayout and replaces contentView, so later layout changes
     * apply only to the new root.
     */
    public void initView() {
        this.contentView = new ContainerLayout(getActivity6());
        // The container itself is not clickable, so clicks are left to the child cells.
        this.contentView.setClickable(false);
        buildContent();
    }

    /**
     * Does nothing when the data is missing or fails isValidStyle, which leaves contentView empty.
     * refresh then collapses the card.
     */
    private void buildContent() {
        if(getData3() == null || ! isValidStyle()) {
            return ;
        }

        // Both are cleared so that styles 4 and 5 start from an empty arrangement, because
        // buildData and addRows only append to rows.
        rows.clear();
        dataMap.clear();
        // Remembered so that refresh can tell whether a later page size still matches the views
        // built here.
        style = getData3().getPageSize();
        View content = null;
        if(style == 0) {
            content = createCompactView();
        } else if(style == 1) {
            content = createListView();
        } else if(style == 2) {
            content = createGridView();
        } else if(style == 3) {
            content = createScrollView();
        } else if(style == 4 || style == 5) {
            content = createView();
        }
        // content stays null for page sizes outside 0 to 5, and for styles 4 and 5 when no row was
        // built.
        if(content != null) {
            // getContentHeight is called after the builder has run because for styles 4 and 5 the
            // height depends on the rows the builder just filled.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight());
            contentView.addView(content, p);
        }


        //如果不是推荐样式或数据hash值变化,重置数据
        if((style != 4 && style != 5) || !(getData3().getTitle18().equals(cache.getString(getCacheKey())))){
            // Clears the saved JSON and stores the current getTitle18 value. For styles 4 and 5
            // this happens only when the stored value differed, so matching data keeps its JSON,
            // and new JSON is written later by update.
            cache.putRawString(getCacheKey(), "");
            cache.putString(getCacheKey(), getData3().getTitle18());
        }
        //需要显示分割线
        if(showDivider) {
            // A 1 px line pinned to the bottom. It is added after the content so it draws on top
            // of it.
            View divider = new View(getActivity6());
            divider.setBackgroundDrawable(activity.loadDrawable(R.drawable.background_color_divider));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentView.addView(divider, params);
        }
    }

    /**
     * Chooses where the rows come from. When the stored getTitle18 value differs or no JSON is
     * saved, buildData arranges the items from the list. Otherwise parseData restores the saved
     * MY_ITEMS and addRows arranges them.
     */
    public View createView() {
        String jsonData = cache.getString(getCacheKey());
        String jsonStr = cache.getRawString(getCacheKey());
        Logger.e("createView data hash = " + getData3().getTitle18() + " , sp hash = " + jsonData);
        boolean isNetData  = true;
        if(! getData3().getTitle18().equals(jsonData) || StringUtils.isEmpty(jsonStr)) {
            //走网络数据,生成数据对象
            Logger.e("createView hashCode not equals or json DATA is Empty!  create  by  net Data");
            buildData();
            isNetData = true;
        }else{
            Logger.e("hashCode equals json DATA is not Empty!  create  by  json Data");
            parseData(jsonStr);
            // parseData has put a list, possibly empty, under MY_ITEMS once the JSON text parsed.
            addRows(dataMap.get("MY_ITEMS"));
            isNetData = false;
        }
        // true makes buildRowLayout give every cell an equal weighted width.
        return buildRowLayout(isNetData);

    }

    /**
     * Returns null when rows is empty. Otherwise it stacks one 63 dp horizontal row per entry of
     * rows inside a vertical layout padded 4 dp at top and bottom, the same sizes getContentHeight
     * uses.
     */
    public View buildRowLayout(boolean isNetData) {
        if (rows.size() <= 0) return null;
        LinearLayout content = new LinearLayout(getActivity6());
        content.setOrientation(LinearLayout.VERTICAL);
        int sCard = activity.dpToPx(4.0f);
        content.setPadding(0, sCard, 0, sCard);
        int cardHeight = activity.dpToPx(63.0f);
        for (int i = 0; i < rows.size(); i++) {
            LinearLayout row = new LinearLayout(getActivity6());
            row.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
            content.addView(row, layoutParams3);

            for (int j = 0; j < rows.get(i).size(); j++) {
                final RecommendTabInfo item = rows.get(i).get(j);
                // Each cell is bound to its item when it is created, and it is also kept in
                // holders so that refresh and update can rebind it.
                AppListAdapter3 item1 = new AppListAdapter3(getActivity6(), item, viewOptions, forceRefresh) {
                    @Override
                    public void onClick(View v) {
                        // This local holds getClickType and shadows the style field. Type 0 runs
                        // the default click, type 2 opens the manage screen, and any other value
                        // ignores the click.
                        int style = getData3().getClickType();
                        if(style == 0) {
                            super.onClick(v);
                        } else if (style == 2) {
                            // Registers this card with SettingsManager before the manage screen
                            // starts, so a later call to update can reach it. clearItems removes
                            // the registration again.
                            ItemCardHolder.this.cache.setCallback(ItemCardHolder.this);
                            Intent intent = new Intent(getActivity6(),BannerMultipleLabelManageActivity.class);
                            getActivity6().startActivity(intent);
                        }
                    }

                    @Override
                    public int getEntryType() {
                        return ItemCardHolder.this.getColumnOffset();
                    }
                };

                LinearLayout.LayoutParams layoutParams;
                // Cells share the row width by weight when the rows came from buildData, when
                // there are two rows, or when the single row is exactly full. Otherwise each cell
                // takes the screen width divided by getTotalCount, so a short row keeps the same
                // cell width as a full one. Example: getTotalCount 5, a 1080 px screen and 4 cells
                // give 216 px per cell and leave 216 px empty.
                if (isNetData ||( rows.size() == 2)||( rows.size() == 1 && rows.get(0).size() == getData3().getTotalCount())) {
                    layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1.0f;
                } else {
                    // -1 is MATCH_PARENT for the height.
                    layoutParams = new LinearLayout.LayoutParams(activity.getScreenWidth() / getData3().getTotalCount(), -1);
                }
                row.addView(item1.getRootView(), layoutParams);
                // Cells are added row by row, left to right, which is the order refresh uses to
                // find a cell.
                this.holders.add(item1);
            }
        }
        return content;
    }


    /**
     * Picks a fixed arrangement by item count, from 2 to 8 items. Any other count yields null.
     * Each builder binds items by index when it creates their holders.
     */
    public View createListView() {
        View view = null;
        List<RecommendTabInfo> listData = ((ItemList) getData3()).getItems();
        if (listData == null || listData.size() == 0) {
            return null;
        }
        switch (listData.size()) {
            case 2:
                view = createItemPair(listData, 0);
                break;
            case 3:
                view = createThreeItemGrid(listData);
                break;
            case 4:
                view = createFourItemGrid(listData);
                break;
            case 5:
                view = createFiveItemGrid(listData);
                break;
            case 6:
                view = createSixItemGrid(listData);
                break;
            case 7:
                view = createSevenItemGrid(listData);
                break;
            case 8:
                view = createEightItemGrid(listData);
                break;
        }
        return view;
    }

    /**
     * Two rows of four. The cell index is row * 4 + i, so row 1, column 2 holds item 6, and its
     * icon background comes from createBackground with that same index.
     */
    private View createEightItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout view = new LinearLayout(getActivity6());
        view.setOrientation(LinearLayout.VERTICAL);
        // The 7 dp right padding matches the 7 dp left margin of the first cell, so the grid sits
        // evenly between both edges.
        view.setPadding(0, activity.dpToPx(4.0f), activity.dpToPx(7.0f), activity.dpToPx(12.0f));
        for (int row = 0; row < 2; row++) {
            LinearLayout rowView = new LinearLayout(getActivity6());
            rowView.setOrientation(LinearLayout.HORIZONTAL);

            int columnCount = 4;
            for (int i = 0; i < columnCount; i++) {
                RelativeLayout layout = new RelativeLayout(getActivity6());
                int index = row * columnCount + i;
                AppLaunchItemView holder = new AppLaunchItemView(
                        getActivity6(), arr.get(index), 1, viewOptions,
                        forceRefresh) {

                    @Override
                    public int getReportPosition() {
                        return ItemCardHolder.this.getColumnOffset();
                    }
                };
                holder.getIconContainer().setBackgroundDrawable(
                        createBackground(index));
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        -2, -2);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(holder.getRootView(), params1);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.weight = 1.0f;
                // The first cell sits 7 dp from the left edge, and each later cell sits 2 dp from
                // its neighbour.
                if (i == 0) {
                    param.leftMargin = activity.dpToPx(7.0f);
                } else {
                    param.leftMargin = activity.dpToPx(2.0f);
                }
                holders.add(holder);
                rowView.addView(layout, param);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (row != 0) {
                params.topMargin = activity.dpToPx(4.0f);
            }
            view.addView(rowView, params);
        }
        return view;
    }

    /**
     * Items 0 to 2 go on top in the three-item layout, followed by a full-width divider and then
     * items 3 to 6 in one row of four. That row uses the same margins and padding as the
     * eight-item grid.
     */
    private View createSevenItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout view = new LinearLayout(getActivity6());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(createThreeItemGrid(arr), param);
        // -1 makes the divider MATCH_PARENT wide.
        view.addView(createDivider(-1));

        LinearLayout rowView = new LinearLayout(getActivity6());
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setPadding(0, activity.dpToPx(4.0f), activity.dpToPx(7.0f), activity.dpToPx(12.0f));
        for (int i = 3; i < 7; i++) {
            RelativeLayout layout = new RelativeLayout(getActivity6());
            AppLaunchItemView holder = new AppLaunchItemView(getActivity6(),
                    arr.get(i), 1, viewOptions, forceRefresh) {
                @Override
                public int getReportPosition() {
                    return ItemCardHolder.this.getColumnOffset();
                }
            };
            holder.getIconContainer().setBackgroundDrawable(
                    createBackground(i));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    -2, -2);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(holder.getRootView(), params1);

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            param1.weight = 1.0f;
            if (i == 3) {
                param1.leftMargin = activity.dpToPx(7.0f);
            } else {
                param1.leftMargin = activity.dpToPx(2.0f);
            }
            holders.add(holder);
            rowView.addView(layout, param1);
        }
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(rowView, params2);

        return view;
    }

    /**
     * Three rows of two, with item i * 2 + j in row i, column j. A vertical divider separates the
     * two columns, and a horizontal divider follows each row except the last.
     */
    private View createSixItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout view = new LinearLayout(getActivity6());
        view.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            LinearLayout rowView = new LinearLayout(getActivity6());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 2; j++) {
                AppLaunchItemView holder = new AppLaunchItemView(getActivity6(),
                        arr.get(i * 2 + j), 0, viewOptions, forceRefresh) {
                    @Override
                    public int getReportPosition() {
                        return ItemCardHolder.this.getColumnOffset();
                    }
                };
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        getActivity6().getDimenPixelSize(R.dimen.icon_small_size));
                layoutParams.weight = 1.0f;
                rowView.addView(holder.getRootView(), layoutParams);
                holders.add(holder);
                if (j == 0) {
                    rowView.addView(createVerticalDivider());
                }
            }
            view.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i != 2) {
                view.addView(createDivider(-1));
            }
        }

        return view;
    }

    /**
     * Items 0 to 2 in the three-item layout, then a divider, then items 3 and 4 as a pair.
     */
    private View createFiveItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout view = new LinearLayout(getActivity6());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(createThreeItemGrid(arr), param);
        view.addView(createDivider(-1));
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(createItemPair(arr, 3), param1);
        return view;
    }

    /**
     * Two rows of two, with item i * 2 + j in each cell. A screen-wide divider follows only the
     * first row.
     */
    private View createFourItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout view = new LinearLayout(getActivity6());
        view.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            LinearLayout rowView = new LinearLayout(getActivity6());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 2; j++) {
                AppLaunchItemView holder = new AppLaunchItemView(getActivity6(),
                        arr.get(i * 2 + j), 0, viewOptions, forceRefresh) {
                    @Override
                    public int getReportPosition() {
                        return ItemCardHolder.this.getColumnOffset();
                    }
                };
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        getActivity6().getDimenPixelSize(R.dimen.icon_small_size));
                layoutParams.weight = 1.0f;
                rowView.addView(holder.getRootView(), layoutParams);
                holders.add(holder);
                // 两个之间添加一个分割线
                if (j == 0) {
                    rowView.addView(createVerticalDivider());
                }
            }
            view.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                view.addView(createDivider(getActivity6().getScreenWidth()));
            }
        }

        return view;
    }

    /**
     * Item 0 is shown large on the left, icon_big_size + 1 tall, followed by a vertical divider.
     * Items 1 and 2 are stacked on the right with a 1 px divider between them. getContentHeight
     * gives this layout two small icon heights plus 1.
     */
    private View createThreeItemGrid(List<RecommendTabInfo> arr) {
        LinearLayout layout = new LinearLayout(getActivity6());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        AppLaunchItemView holder = new AppLaunchItemView(getActivity6(),
                arr.get(0), 2, viewOptions, forceRefresh) {
            @Override
            public int getReportPosition() {
                return ItemCardHolder.this.getColumnOffset();
            }
        };
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                getActivity6().getDimenPixelSize(R.dimen.icon_big_size) + 1);
        layoutParams2.weight = 1.0f;
        // holders receives item 0 first, then items 1 and 2, matching their indices.
        holders.add(holder);
        layout.addView(holder.getRootView(), layoutParams2);
        layout.addView(createVerticalDivider());
        LinearLayout rowLayout = new LinearLayout(getActivity6());
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 1; i < 3; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity6().getDimenPixelSize(R.dimen.icon_small_size));
            AppLaunchItemView holder2 = new AppLaunchItemView(getActivity6(),
                    arr.get(i), 0, viewOptions, forceRefresh) {
                @Override
                public int getReportPosition() {
                    return ItemCardHolder.this.getColumnOffset();
                }
            };
            holders.add(holder2);
            rowLayout.addView(holder2.getRootView(), layoutParams);
            if (i == 1) {
                rowLayout.addView(createDivider(-1));
            }
        }
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.weight = 1.0f;
        layout.addView(rowLayout, layoutParams3);

        return layout;
    }


    /**
     * Places items startIndex and startIndex + 1 side by side, with one vertical divider after the
     * first. The list must hold at least startIndex + 2 items.
     */
    private View createItemPair(List<RecommendTabInfo> arr, int startIndex) {
        LinearLayout layout = new LinearLayout(getActivity6());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = startIndex; i < startIndex + 2; i++) {
            AppLaunchItemView holder = new AppLaunchItemView(getActivity6(),
                    arr.get(i), 0, viewOptions, forceRefresh) {
                @Override
                public int getReportPosition() {
                    return ItemCardHolder.this.getColumnOffset();
                }
            };
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    getActivity6().getDimenPixelSize(R.dimen.icon_small_size));
            layoutParams.weight = 1.0f;
            holders.add(holder);
            layout.addView(holder.getRootView(), layoutParams);
            if (i == startIndex) {
                layout.addView(createVerticalDivider());
            }
        }
        return layout;
    }

    /**
     * A 1 px high line whose width is size in pixels, or MATCH_PARENT when size is -1.
     */
    private View createDivider(int size) {
        View v = new View(getActivity6());
        v.setBackgroundDrawable(activity.loadDrawable(R.drawable.background_color_divider));
        v.setLayoutParams(new ViewGroup.LayoutParams(size, 1));
        return v;
    }

    private View createVerticalDivider() {
        View v = new View(getActivity6());
        v.setBackgroundDrawable(activity.loadDrawable(R.drawable.background_color_divider));
        v.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Builds a background with 2 dp rounded corners in the colour from getType10 of the item at
     * position. It returns null when there is no item there. The colour's own alpha is replaced:
     * 255 in the default state and 200 when pressed or focused.
     */
    private StateListDrawable createBackground(int position) {
        RecommendTabInfo info = getData3().getItem(position);
        if (info == null) {
            return null;
        }
        int color = info.getType10();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        StateListDrawable content = new StateListDrawable();
        int colors = Color.argb(255, red, green, blue);
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{colors});
        gradientDrawable.setColor(colors);
        gradientDrawable.setCornerRadius(getActivity6().dpToPx(2.0f));
        int colors1 = Color.argb(200, red, green, blue);
        GradientDrawable gradientDrawable1 = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{colors1});
        gradientDrawable1.setColor(colors1);
        gradientDrawable1.setCornerRadius(getActivity6().dpToPx(2.0f));
        int colors2 = Color.argb(200, red, green, blue);
        GradientDrawable gradientDrawable2 = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{colors2});
        gradientDrawable2.setColor(colors2);
        gradientDrawable2.setCornerRadius(getActivity6().dpToPx(2.0f));
        // StateListDrawable uses the first entry whose states all match. So the combined states
        // come first, plain enabled comes after them, and the empty set comes last as the
        // fallback. An enabled, pressed view matches the second entry and gets alpha 200.
        content.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, gradientDrawable2);
        content.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_pressed}, gradientDrawable1);
        content.addState(new int[]{android.R.attr.state_focused},
                gradientDrawable2);
        content.addState(new int[]{android.R.attr.state_pressed},
                gradientDrawable1);
        content.addState(new int[]{android.R.attr.state_enabled},
                gradientDrawable);
        content.addState(new int[]{}, gradientDrawable);
        return content;
    }

    /**
     * Needs at least 2 items. With fewer it returns null, and nothing is added.
     */
    private View createCompactView() {
        LinearLayout layout = null;
        if (getData3() == null || getData3().getItemCount() < 2)
            return layout;
        layout = new LinearLayout(getActivity6());
        int vPadding = getActivity6().getDimenPixelSize(R.dimen.common_padding);
        layout.setPadding(activity.dpToPx(7.0f), vPadding, activity.dpToPx(7.0f), vPadding);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addBadges(layout);
        return layout;
    }

    /**
     * Shows up to 5 badges in one row, all created without data so that refresh can bind them.
     * Exactly 2 items use create type 11, and other counts use 10. Five items use the narrow
     * icon_horizontal_gap, and other counts use the wider gap. Example: 3 items give type 10 and a
     * wide left margin on items 1 and 2.
     */
    private void addBadges(LinearLayout root) {

        int itemCount = Math.min(getData3().getItemCount(), maxItemsPerRow);
        int createType = itemCount == 2 ? 11 : 10;
        int margin = itemCount == 5 ? getActivity6().getDimenPixelSize(R.dimen.icon_horizontal_gap) : getActivity6().getDimenPixelSize(R.dimen.icon_big_horizontal_gap);
        // One params object is shared by every badge after the first. Each iteration sets the same
        // margins on it, so all of them get identical spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        params.gravity = Gravity.CENTER;
        for (int i = 0; i <    itemCount; i++) {
            DefaultAppItem holder = new DefaultAppItem(getActivity6(), null, createType, viewOptions, forceRefresh) {
                @Override
                public int getPositionOffset() {
                    return ItemCardHolder.this.getColumnOffset();
                }
            };
            holder.getBackgroundView().setBackgroundDrawable(createBackground(i));
            this.holders.add(holder);
            // The first badge gets its own params without a margin, so gaps appear only between
            // badges.
            if (i == 0) {
                root.addView(holder.getRootView(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
            } else {
                params.setMargins(margin, 0, 0, 0);
                root.addView(holder.getRootView(), params);
            }
        }


    }


    /**
     * Needs at least 4 items. With fewer it returns null.
     */
    public View createGridView() {
        LinearLayout layout = null;
        if (getData3() == null || getData3().getItemCount() < 4)
            return layout;
        layout = new LinearLayout(getActivity6());
        layout.setOrientation(LinearLayout.VERTICAL);
        int vPadding = getActivity6().dpToPx(7.0f);
        layout.setPadding(0, vPadding, 0, vPadding);
        fillGrid(layout);

        return layout;
    }

    /**
     * Creates exactly itemCount cards without data, so that refresh can bind card i to item i. 4
     * or 5 items go in one row, 6 in two rows of three, and 7 or 8 in two rows of four. Each row
     * is 71 dp tall.
     */
    public void fillGrid(LinearLayout container) {
        int itemCount = getData3().getItemCount();
        // Local value that shadows the field. The six-item case uses it minus one to get three
        // columns.
        int maxItemsPerRow = 4;
        int cardHeight = getActivity6().dpToPx(71.0f);
        // Equal weights spread 4 or 5 cards across the full width.
        if (itemCount == 4 || itemCount == 5) {
            LinearLayout rowView = new LinearLayout(getActivity6());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < itemCount; i++) {
                QuickEntryCard holder = new QuickEntryCard(getActivity6(), null,
                        viewOptions, forceRefresh) {
                    @Override
                    public int getEntryType() {
                        return ItemCardHolder.this.getColumnOffset();
                    }
                };
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, cardHeight);
                layoutParams.weight = 1.0f;
                rowView.addView(holder.getRootView(), layoutParams);
                holders.add(holder);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
            container.addView(rowView, params);
        } else if (itemCount == 6) {
            // 6个图标分成两行,每行3个 ,留4dp间距
            for (int i = 0; i < 2; ++i) {
                LinearLayout rowView = new LinearLayout(getActivity6());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < maxItemsPerRow - 1; ++j) {
                    QuickEntryCard holder = new QuickEntryCard(getActivity6(), null,
                            viewOptions, forceRefresh) {
                        @Override
                        public int getEntryType() {
                            return ItemCardHolder.this.getColumnOffset();
                        }
                    };

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, cardHeight, 1.0f);
                    rowView.addView(holder.getRootView(), layoutParams);
                    holders.add(holder);

                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
                if (i == 1) {//留下4dp间距
                    params.topMargin = getActivity6().dpToPx(4.0f);
                }
                container.addView(rowView, params);

            }
        } else if (itemCount == 7 || itemCount == 8) {
            // 7个或8个图标显示在两行上，每行4个 第一行为 0-3 第二行为4-7 如果给的为7个则第8个为占位
            for (int i = 0; i < 2; ++i) { //行数
                LinearLayout rowView = new LinearLayout(getActivity6());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; ++j) {
                    // With 7 items, the last slot of the second row gets an empty view of the same
                    // weight, so the three cards there stay aligned with the four above. break
                    // then ends that row.
                    if (i == 1 && j == 3 && itemCount != 8) {
                        View placeHolder = new View(getActivity6());
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, cardHeight, 1.0f);
                        rowView.addView(placeHolder, param);
                        break;
                    }
                    QuickEntryCard holder = new QuickEntryCard(getActivity6(), null,
                            viewOptions, forceRefresh) {
                        @Override
                        public int getEntryType() {
                            return ItemCardHolder.this.getColumnOffset();
                        }
                    };

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, cardHeight, 1.0f);
                    rowView.addView(holder.getRootView(), layoutParams);
                    holders.add(holder);
                }
                LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
                if (i == 1) {//留下4dp间距
                    lastParams.topMargin = getActivity6().dpToPx(4.0f);
                }
                container.addView(rowView, lastParams);
            }
        }
    }

    /**
     * Returns the current scrollView, which is null on first use, when there are 5 items or fewer.
     * Otherwise it builds a strip of cards without data, each 2/11 of the screen wide and 71 dp
     * tall, inside 7 dp of vertical padding.
     */
    public View createScrollView() {
        int screenWidth;
        int itemWidth;
        int itemHeight;
        if (getData3() == null || getData3().getItemCount() <= 5)
            return scrollView;
        scrollView = new HorizontalScroller(getActivity6());
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout container = new LinearLayout(getActivity6());
        container.setOrientation(LinearLayout.HORIZONTAL);
        int vPadding = getActivity6().dpToPx(7.0f);
        container.setPadding(0, vPadding, 0, vPadding);
        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(container, params);
        screenWidth = getActivity6().getScreenWidth();
        // A width of 2/11 of the screen shows five and a half cards. On a 1080 px screen each card
        // is 196 px, so 5 cards take 980 px and the sixth is cut off.
        itemWidth = screenWidth * 2 / 11;
        int itemCount = getData3().getItemCount();
        itemHeight = getActivity6().dpToPx(71.0f);

        for (int i = 0; i < itemCount; i++) {
            AppListAdapter3 item = new AppListAdapter3(getActivity6(), null,
                    viewOptions, forceRefresh) {
                @Override
                public int getEntryType() {
                    return ItemCardHolder.this.getColumnOffset();
                }
            };
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                    itemHeight);
            container.addView(item.getRootView(), layoutParams);
            holders.add(item);
        }
        return scrollView;
    }


    /**
     * Binds the data to the built holders. Invalid data collapses the card and clears its cache
     * entries. Otherwise the content is rebuilt when needed, each holder gets its item, and
     * contentView gets its height from getContentHeight.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        ItemList list = getData3();
        List<RecommendTabInfo> dataArr = list != null ? list.getItems() : null;
        if (dataArr == null || !isValidStyle()) {
            ViewGroup.LayoutParams params = null;
            // Zero-height params of the parent's type, so that the collapsed card takes no space.
            if (parentGroup instanceof AbsListView) {
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else if (parentGroup instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else if (parentGroup instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            // params stays null if parentGroup is not one of the three handled container types.
            contentView.setLayoutParams(params);
            // Sets the top padding to minus the height that measureHeight reports for the current
            // content.
            contentView.setPadding(0, -measureHeight(), 0, 0);
            contentView.setVisibility(View.GONE);
            clearItems();
            updateIgnoredViews();

            //数据为null  清除缓存数据 重置为""
            if(getData3() != null){
                // getCacheKey reads the data, so the cache is reset only when data exists.
                cache.putString(getCacheKey(),"");
                cache.putRawString(getCacheKey(), "");
                Logger.e("hashCode not SHOWN  reset JSON DATA...setupHolder");
            }
            // Drops any registration left by a click on a type 2 cell, since the card no longer
            // shows anything to update.
            cache.setCallback(null);
            onLayoutChanged();
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        // Local page size. Below it is compared with the field that records what was built.
        int style = list.getPageSize();
        int totalCount = dataArr.size();
        // Compact style created at most 5 holders, so only that many are bound.
        if (style == 0) {
            totalCount = Math.min(totalCount, maxItemsPerRow);
        }

        Logger.e("hashCode setupHolder style = "+style
                +",data  hash = "+getData3().getTitle18()
                +",sp hash = "+cache.getString(getCacheKey()));
        //如果style为推荐应用或推荐频道
        if(style == 4 || style == 5){
            //如果hashCode改变  清除数据
            if(!(getData3().getTitle18().equals(cache.getString(getCacheKey())))){
                // Styles 4 and 5 rebuild only when the stored getTitle18 value differs.
                // buildContent then stores the new value.
                contentView.removeAllViews();
                clearItems();
                buildContent();
            }
        }else if(style == this.style && this.holders.size() == totalCount) {//防止闪烁
            //如果数据hash值改变,重置JSON数据
            if(!(getData3().getTitle18().equals(cache.getString(getCacheKey())))){
                // With the same style and one holder per item, the views are kept, and only the
                // stored JSON is reset when the data hash changed. Example: a list card of 5 items
                // refreshed with another 5 items rebinds without rebuilding.
                Logger.e("hashCode not equlas  reset JSON DATA...setupHolder");
                cache.putRawString(getCacheKey(), "");
                cache.putString(getCacheKey(), getData3().getTitle18());
            }
        } else {//如果为其它style,当style改变或item数量改变时 重新建立内容
            // this.style is still -1 when buildContent returned early, so once the data becomes
            // valid the first refresh rebuilds here.
            contentView.removeAllViews();
            clearItems();
            buildContent();
        }

        // Holder i receives item i. A null item leaves its holder unchanged.
        if (list.getPageSize() == 0) { // 精简模式
            for (int i = 0; i < totalCount; i++) {
                RecommendTabInfo data1 = getData3().getItem(i);
                AppIconCard holder1 = (AppIconCard) this.holders.get(i);
                if (data1 != null) {
                    holder1.setData(data1);
                    holder1.updatePosition(i);
                    holder1.bindData();
                    holder1.onShow();
                }
            }
        } else if (list.getPageSize() == 2) { // Grid模式
            for (int i = 0; i < totalCount; i++) {
                RecommendTabInfo data1 = getData3().getItem(i);
                QuickEntryCard holder1 = (QuickEntryCard) this.holders.get(i);
                if (data1 != null) {
                    holder1.setData(data1);
                    holder1.updatePosition(i);
                    holder1.bindData();
                    holder1.onShow();
                }
            }
        } else if (list.getPageSize() == 1) { // 列表模式
            for (int i = 0; i < totalCount; i++) {
                RecommendTabInfo data1 = getData3().getItem(i);
                // List holders were bound when they were created, and here refreshContent is
                // called instead of bindData.
                AppLaunchItemView holder1 = (AppLaunchItemView) this.holders.get(i);
                if (data1 != null) {
                    holder1.setData(data1);
                    holder1.updatePosition(i);
                    holder1.refreshContent();
                    holder1.onShow();
                }
            }
        } else if (list.getPageSize() == 3) { // Scroll模式
            for (int i = 0; i < totalCount; i++) {
                RecommendTabInfo data1 = getData3().getItem(i);
                AppListAdapter3 holder2 = (AppListAdapter3) this.holders.get(i);
                if (data1 != null) {
                    holder2.setData(data1);
                    holder2.updatePosition(i);
                    holder2.bindData();
                    holder2.onShow();
                }
            }
            // Registers the strip as an ignored view before the scroll starts.
            updateIgnoredViews();
            // The auto-scroll runs once, and only when getData3 reports more. Each sweep lasts 300
            // ms for every item beyond 5, so 10 items give 1500 ms each way.
            if (getData3().hasMore() && !hasAnimated) {
                hasAnimated = true;
                scrollView.setDuration((totalCount - 5) * 300);
                scrollView.startScroll();
            }
        } else if (list.getPageSize() == 5 || list.getPageSize() == 4) {
            // A rebuild happens here when clearItems emptied holders earlier, for example in the
            // collapsed branch.
            if (this.holders.size() == 0) {
                contentView.removeAllViews();
                clearItems();
                buildContent();
            }
            // The outer condition reads the rows field, while inside the loop the local named rows
            // is the size of the current row. With two rows of 5 cells, row 1, cell 2 uses holder
            // 1 * 5 + 2 = 7.
            for (int i = 0; i < rows.size(); i++) {
                List<RecommendTabInfo> row = rows.get(i);
                int rows = row.size();
                for (int j = 0; j < rows; j++) {
                    RecommendTabInfo data1 = row.get(j);
                    AppListAdapter3 holder2 = (AppListAdapter3) this.holders.get(i * rows + j);
                    if (data1 != null) {
                        holder2.setData(data1);
                        holder2.updatePosition(i * rows + j);
                        holder2.bindData();
                        holder2.onShow();
                    }
                }
            }
        }
        // Uses the same parent-type choice as the collapsed branch, now with the computed height.
        int height = getContentHeight();
        ViewGroup.LayoutParams params = null;
        if (parentGroup instanceof AbsListView) {
            if (showDivider)
                contentView.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.background_base_selector));
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else if (parentGroup instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else if (parentGroup instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        contentView.setLayoutParams(params);
        // Undoes the negative top padding set when the card was collapsed.
        contentView.setPadding(0, 0, 0, 0);
    }

    /**
     * The same key holds both the getTitle18 value and the JSON, written with putString and
     * putRawString.
     */
    public String getCacheKey() {
        return getData3().getDesc();
    }

    /**
     * Uses AbsListView params whatever the parent type is.
     */
    public void setSize(int width, int height) {
        if (contentView != null) {
            contentView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }
    }

    /**
     * Returns 0 for missing or invalid data. Otherwise the height is built from fixed sizes chosen
     * by the current page size and item or row count.
     */
    public int getContentHeight() {
        ItemList list = getData3();
        if (list == null || !isValidStyle())
            return 0;
        int totalCount = list.getItemCount();
        int contentHeight = 0;
        if (list.getPageSize() == 0) {
            contentHeight = getActivity6().getDimenPixelSize(R.dimen.bottom_button_height);
        } else if (list.getPageSize() == 2) {
            // For the grid, temp1 is the height of one card row. 4 or 5 items give one row plus 20
            // dp, and 6 to 8 items give two rows plus 30 dp.
            int temp1 = getActivity6().getThemeDimenPixelSize(R.dimen.icon_text_layout_height)
                    + getActivity6().getThemeDimenPixelSize(R.dimen.icon_layout_height);
            if (totalCount == 4 || totalCount == 5) {
                contentHeight = temp1 + getActivity6().dpToPx(10.0f) * 2;
            } else if (totalCount == 6 || totalCount == 7 || totalCount == 8) {
                contentHeight = temp1 * 2 + getActivity6().dpToPx(10.0f) * 3;
            }
        } else if (list.getPageSize() == 3) {
            // 主页四边间隔为7
            contentHeight = getActivity6().dpToPx(71.0f) + getActivity6().dpToPx(7.0f) * 2;
        } else if(list.getPageSize() == 5 || list.getPageSize() == 4){
            // 4 dp of padding at top and bottom plus 63 dp per row, matching buildRowLayout. Any
            // other row count, including none, leaves the height at 0.
            int cardHeight = getActivity6().dpToPx(63.0f);
            if(rows.size() == 1){
                contentHeight = getActivity6().dpToPx(4.0f)*2 + cardHeight;
            }else if (rows.size() == 2){
                contentHeight = getActivity6().dpToPx(4.0f)*2 + cardHeight*2;
            }
        }else {
                // List style and any other page size: one icon_small_size per stacked row plus 1
                // px per divider. 2 items give one icon height, 3 or 4 give two heights plus 1,
                // and 5 or 6 give three heights plus 2. 7 items use 85 dp for the row of four, and
                // 8 items use a fixed 158 dp.
                int iconHeight = activity.getDimenPixelSize(R.dimen.icon_small_size);
                contentHeight = iconHeight;
                switch (totalCount) {
                    case 3:
                    case 4:
                        contentHeight = 2 * iconHeight + 1;
                        break;
                    case 5:
                    case 6:
                        contentHeight = 3 * iconHeight + 2;
                        break;
                    case 7:
                        contentHeight = 2 * iconHeight + activity.dpToPx(85.0f) + 2;
                        break;
                    case 8:
                        contentHeight = activity.dpToPx(158.0f);
                        break;
                }
            }
            return contentHeight;
    }



    public boolean isValidStyle() {
        ItemList list = getData3();
        if (list != null) {
            int style = list.getPageSize();
            int count = list.getItemCount();
            // Each clause limits the item count only for its own style: compact 2 to 5, list 2 to
            // 8, grid 4 to 8, scroll 6 to 16, style 4 at least 3, style 5 at least 6. Any other
            // page size passes.
            if ((style != 0 || (count >= 2 && count <= 5))
                    && (style != 1 || (count >= 2 && count <= 8))
                    && (style != 2 || (count >= 4 && count <= 8))
                    && (style != 3 || (count > 5 && count <= 16))
                    && (style != 4 || count >= 3)
                    && (style != 5 || count >= 6)
                    ) {
                // Example: style 2 with 7 items passes, because the grid clause holds and the
                // other five clauses are true when the style differs. Style 3 with 5 items fails
                // its own clause.
                return true;
            }
        }
        return false;
    }


    /**
     * Forwards onShow only to holders of the three listed types. AppListAdapter3 cells get onShow
     * from refresh and update instead.
     */
    @Override
    public void onShow() {
        for (BaseItem<RecommendTabInfo> holder : holders) {
            if (holder instanceof AppLaunchItemView) {
                ((AppLaunchItemView) holder).onShow();
            } else if (holder instanceof DefaultAppItem) {
                ((DefaultAppItem) holder).onShow();
            } else if (holder instanceof QuickEntryCard) {
                QuickEntryCard card = (QuickEntryCard) holder;
                card.onShow();
            }
        }
    }

    /**
     * Sets each holder's position to its index in holders.
     */
    public void rebindItems() {
        for (int i = 0; i < holders.size(); ++i) {
            final BaseItem holder = holders.get(i);
            holder.updatePosition(i);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the result is the content's natural height,
     * whatever the current layout params are.
     */
    public int measureHeight() {
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

    /**
     * Every child created here reports this value through its overridden position or entry-type
     * method. It is 0 unless a subclass overrides this method.
     */
    public int getColumnOffset() {
        return 0;
    }

    /**
     * Calls onRecycle on each holder before dropping them all, and always clears the
     * SettingsManager callback, so a rebuilt card must register again through a click.
     */
    public void clearItems() {
        if (holders.size() > 0) {
            for (BaseItem<RecommendTabInfo> holder : holders) {
                holder.onRecycle();
            }
            holders.clear();
        }
        cache.setCallback(null);
    }

    /**
     * isValidStyle also returns false for missing data, so the call after it never reads null
     * data.
     */
    public boolean isScrollStyle() {
        return isValidStyle() && getData3().getPageSize() == 3;
    }
    /**
     * In scroll style the root is added to the activity's ignore list, and otherwise it is
     * removed. Activities of other types are left alone.
     */
    public void updateIgnoredViews() {
        if (getActivity6() instanceof ActionBarActivity) {
            if (isScrollStyle()) {
                ((ActionBarActivity) getActivity6()).addIgnoredView(getRootView());
            } else {
                ((ActionBarActivity) getActivity6()).removeIgnoredView(getRootView());
            }
        } else if (getActivity6() instanceof SearchActivity) {
            if (isScrollStyle()) {
                ((SearchActivity)getActivity6()).addBackGestrueIgnoreView(getRootView());
            } else {
                ((SearchActivity)getActivity6()).removeGestrueIgnoreView(getRootView());
            }
        }

    }

    /**
     * 重新计算每行上显示的item
     */
    public void buildData() {
            // Fills rows and dataMap from the list data. rows must already be empty, which
            // buildContent ensures. Style 4 makes one row. When the items exceed getTotalCount,
            // that row holds the first getTotalCount - 1 items plus a created entry of type 2, and
            // the rest go to RECOMMEND_ITEMS. Example: getTotalCount 5 and 8 items give a row of
            // items 0 to 3 plus the entry, with items 4 to 7 in RECOMMEND_ITEMS.
            int style = getData3().getPageSize();
            int totalCount = getData3().getTotalCount();
            List<RecommendTabInfo> listData = ((ItemList) getData3()).getItems();
            int itemCount = listData.size();
            if(style == 4){
                List<RecommendTabInfo> row1 = new ArrayList<>();
                rows.add(row1);
                if(itemCount <= totalCount){//显示在第一行
                    row1.addAll(listData);
                    dataMap.put("MY_ITEMS" , listData);
                }else{
                    // MY_ITEMS stores a subList view backed by listData, while the row gets its
                    // own copy of those elements.
                    int k = totalCount-1;
                    row1.addAll(listData.subList(0,k));
                    RecommendTabInfo recommend_deskIt = RecommendTabInfo.create(2, getData3());
                    row1.add(recommend_deskIt);
                    //第一个数据集合 ===>myItems
                    dataMap.put("MY_ITEMS" , listData.subList(0,k));

                    dataMap.put("RECOMMEND_ITEMS", new ArrayList<RecommendTabInfo>());
                    dataMap.get("RECOMMEND_ITEMS").addAll(listData.subList(k,itemCount));
                }
            }else if(style == 5){
                // Style 5 rounds the count up to an even number and splits it into two halves.
                // Example: 7 items become 8, so row is 4.
                if(itemCount%2 != 0){
                    itemCount++;
                }
                int row = itemCount/2;
                // When both halves fit, a getTotalCount of 5 with 7 items puts items 0 to 3 in row
                // 1 and items 4 to 6 in row 2, plus a type 1 entry in the odd slot.
                if(row <= totalCount){
                    List<RecommendTabInfo> row1 = new ArrayList<>();
                    row1.addAll(listData.subList(0,row));
                    rows.add(row1);
                    List<RecommendTabInfo> row2 = new ArrayList<>();
                    row2.addAll(listData.subList(row,listData.size()));
                    if(listData.size() < itemCount){//如果第二行的数据不满需要补充一个空的bean
                        RecommendTabInfo recommend_moreIt = RecommendTabInfo.create(1, getData3());
                        row2.add(recommend_moreIt);
                    }
                    rows.add(row2);
                    dataMap.put("MY_ITEMS" , listData);
                }else{
                    // When they do not fit, row 1 holds getTotalCount items, and row 2 holds the
                    // next getTotalCount - 1 items and a type 2 entry. Example: getTotalCount 5
                    // and 13 items put items 0 to 4 in row 1. Then k = 9, row 2 holds items 5 to
                    // 8, and RECOMMEND_ITEMS holds items 9 to 12.
                    List<RecommendTabInfo> row1 = new ArrayList<>();
                    row1.addAll(listData.subList(0,totalCount));
                    rows.add(row1);
                    List<RecommendTabInfo> row2 = new ArrayList<>();
                    int k = totalCount*2-1;
                    row2.addAll(listData.subList(totalCount,k));
                    RecommendTabInfo recommend_moreIt = RecommendTabInfo.create(2, getData3());
                    row2.add(recommend_moreIt);
                    rows.add(row2);
                    dataMap.put("MY_ITEMS" , listData.subList(0,k));
                    dataMap.put("RECOMMEND_ITEMS", new ArrayList<RecommendTabInfo>());
                    dataMap.get("RECOMMEND_ITEMS").addAll(listData.subList(k,listData.size()));
                }
            }
    }

    /**
     * Empty hook, called after the card collapses and after update rebuilds it. A subclass can
     * override it.
     */
    public void onLayoutChanged() {
    }

    /**
     * 添加多行
     * @param dataList
     */
    public void addRows(List<RecommendTabInfo> dataList) {

        // Arranges restored or edited items and always ends the last row with a type 2 entry. rows
        // must be empty first. With getTotalCount 5, 3 items give one row of 4 cells. 6 items,
        // fewer than k = 9, give one row of items 0 to 3 plus the entry. 10 items give a row 1 of
        // items 0 to 4 and a row 2 of items 5 to 8 plus the entry, leaving item 9 out.
        List<RecommendTabInfo> row1;
        List<RecommendTabInfo> row2;
        int totalCount = getData3().getTotalCount();
        if(dataList.size() < totalCount){//第一行就放得下
            row1 = new ArrayList<>();
            rows.add(row1);
            row1.addAll(dataList);
            // row2 aliases row1, so the entry added at the end lands in the single row.
            row2 = row1;
        }else{
            int itemCount = dataList.size();
            int k = totalCount*2-1;
            if(itemCount < k){
                row1 = new ArrayList<>();
                rows.add(row1);
                row1.addAll(dataList.subList(0,totalCount-1));
                row2 = row1 ;
            }else{
                row1 = new ArrayList<>();
                rows.add(row1);
                row1.addAll(dataList.subList(0,totalCount));
                row2 = new ArrayList<>();
                rows.add(row2);
                row2.addAll(dataList.subList(totalCount,k));
            }
        }
        //最后一行末尾添加对应的标志
        RecommendTabInfo recommend_deskIt = RecommendTabInfo.create(2, getData3());
        row2.add(recommend_deskIt);
    }

    /**
     * 将用户数据转换为JSON字符串
     * @param my_items         所有应用
     * @param recommend_items  更多应用
     */
    public static String toJson(List<RecommendTabInfo> my_items,List<RecommendTabInfo> recommend_items){
        // Writes both lists as arrays of positional arrays from toJsonArray. A null or empty list
        // becomes an empty array. On a JSONException the error is logged, and whatever was put so
        // far is returned.
        JSONObject json = new JSONObject();
        try {
            JSONArray MY_ITEMS = new JSONArray();
            if(my_items != null && my_items.size() > 0){
                for(RecommendTabInfo info:my_items){
                    MY_ITEMS.put(toJsonArray(info));
                }
            }
            json.put("MY_ITEMS", MY_ITEMS);
            JSONArray RECOMMEND_ITEMS = new JSONArray();
            if(recommend_items != null && recommend_items.size() > 0){
                for(RecommendTabInfo info:recommend_items){
                    RECOMMEND_ITEMS.put(toJsonArray(info));
                }
            }
            json.put("RECOMMEND_ITEMS", RECOMMEND_ITEMS);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }
    /**
     * Writes nine values at fixed positions 0 to 8. fromJsonArray reads them back by the same
     * positions, so the two must change together.
     */
    public static JSONArray  toJsonArray(RecommendTabInfo info){
        JSONArray object = new JSONArray();
        object.put(info.getHintText())
                .put(info.getTabName())
                .put(info.getIconUrl())
                .put(info.getCoverUrl())
                .put(info.getLabel())
                .put(info.getImagePath())
                .put(info.getTimestamp())
                .put(info.getSortOrder())
                .put(info.getDetailText());
        return object;
    }
    /**
     * Reads the positions written by toJsonArray. Missing entries come back as the optString,
     * optLong and optInt defaults: an empty string or 0.
     */
    public static RecommendTabInfo fromJsonArray(JSONArray jsonObject){
        RecommendTabInfo info = new RecommendTabInfo();
        info.setHintText(jsonObject.optString(0));
        info.setTabName(jsonObject.optString(1));
        info.setIconUrl(jsonObject.optString(2));
        info.setCoverUrl(jsonObject.optString(3));
        info.setLabel(jsonObject.optString(4));
        info.setImagePath(jsonObject.optString(5));
        // The launch info is not stored in the JSON. It is parsed again from the launch string
        // at index 5 when the item is read back.
        info.setLaunchInfo(LaunchManager.getInstance().parseLaunch(info.getImagePath()));
        info.setTimestamp(jsonObject.optLong(6));
        info.setSortOrder(jsonObject.optInt(7));
        info.setDetailText(jsonObject.optString(8));
        return info;
    }
    /**
     * 解析用户数据
     * @param jsonStr JSON字符串
     */
    public void parseData(String jsonStr) {
        // Puts the MY_ITEMS and RECOMMEND_ITEMS lists into dataMap before filling them, so a JSON
        // error after the object parses leaves both keys holding the items read so far. Text that
        // is not a JSON object leaves dataMap untouched, and the error is logged.
        try {
            JSONObject json = new JSONObject(jsonStr);
            List<RecommendTabInfo> myItems = new ArrayList<>();
            dataMap.put("MY_ITEMS" , myItems);
            JSONArray array3 = json.optJSONArray("MY_ITEMS");
            if(array3 != null && array3.length() > 0){
                for(int i = 0;i<array3.length();i++){
                    myItems.add(fromJsonArray(array3.optJSONArray(i)));
                }
            }
            List<RecommendTabInfo> recommendItems = new ArrayList<>();
            dataMap.put("RECOMMEND_ITEMS" , recommendItems);
            JSONArray array4 = json.optJSONArray("RECOMMEND_ITEMS");
            if(array4 != null && array4.length() > 0){
                for(int i = 0;i<array4.length();i++){
                    recommendItems.add(fromJsonArray(array4.optJSONArray(i)));
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * update ignores any call whose key differs from this value.
     */
    @Override
    public String getKey() {
        return getData3().getTitle18();
    }

    /**
     * Returns the live map rather than a copy, so its contents change with later rebuilds.
     */
    @Override
    public Map<String, List<RecommendTabInfo>> getData2() {
        return dataMap;
    }

    /**
     * Receives edited lists for this card. It acts only for a matching key, non-empty data and
     * styles 4 or 5. It then rebuilds rows with addRows, rebuilds and binds the cells, resizes
     * contentView and stores the new JSON.
     */
    @Override
    public void update(String key, Map<String, List<RecommendTabInfo>> data) {

        if(!key.equals(getData3().getTitle18()))return;

        if(data == null || data.size() <= 0)return;
        if(getData3().getPageSize() != 5 && getData3().getPageSize() != 4) return;
        dataMap.clear();
        rows.clear();
        // The items are copied into new lists, so later changes to the caller's lists do not reach
        // dataMap or the JSON written below. final lets the background task read them.
        final List<RecommendTabInfo> myItems = new ArrayList<>();
        final List<RecommendTabInfo> recommendItems = new ArrayList<>();
        List<RecommendTabInfo>item1 = data.get("MY_ITEMS");
        if(item1 != null && item1.size() > 0){
            myItems.addAll(item1);
        }
        List<RecommendTabInfo> item2 = data.get("RECOMMEND_ITEMS");
        if(item2 != null && item2.size() > 0){
            recommendItems.addAll(item2);
        }
        dataMap.put("MY_ITEMS" , myItems);
        dataMap.put("RECOMMEND_ITEMS" , recommendItems);
        addRows(myItems);
        if(rows.size() > 0 ){
            contentView.removeAllViews();
            clearItems();
            // false selects the same width rule that createView uses for rows restored from JSON.
            View content = buildRowLayout(false);
            if(content != null){
                // Computed after addRows, so the height reflects the new row count.
                int height = getContentHeight();
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                contentView.addView(content, p);
                if(showDivider) {
                    View divider = new View(getActivity6());
                    divider.setBackgroundDrawable(activity.loadDrawable(R.drawable.background_color_divider));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    contentView.addView(divider, params);
                }
                //赋值数据
                for (int i = 0; i < rows.size(); i++) {
                    List<RecommendTabInfo> row = rows.get(i);
                    int rows = row.size();
                    for (int j = 0; j < rows; j++) {
                        RecommendTabInfo data1 = row.get(j);
                        AppListAdapter3 holder2 = (AppListAdapter3) this.holders.get(i * rows + j);
                        if (data1 != null) {
                            holder2.setData(data1);
                            holder2.updatePosition(i);
                            holder2.bindData();
                            holder2.onShow();
                        }
                    }
                }
                ViewGroup.LayoutParams params = null;
                if (parentGroup instanceof AbsListView) {
                    if (showDivider)
                        contentView.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.background_base_selector));
                    params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else if (parentGroup instanceof RelativeLayout) {
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else if (parentGroup instanceof LinearLayout) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
                contentView.setLayoutParams(params);
                contentView.setPadding(0, 0, 0, 0);
            }
            onLayoutChanged();

            //更新缓存数据
            TaskExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs through TaskExecutor2 rather than inline. The stored getTitle18 value
                    // is unchanged, so the next createView finds a matching value and non-empty
                    // JSON and restores these lists.
                    cache.putRawString(getCacheKey(), toJson(myItems, recommendItems));
                }

            });
        }

    }

    /**
     * Left empty. The views are built by initView, which the constructor calls.
     */
    @Override
    public void initViews() {
    }
}
