/*
 * Shows the apps of a category or tag reached from a link, loading up to 20 hot or newest apps
 * through TagCategroyProtocol inside a LoadingFrame. When the load succeeds it places an optional
 * four-column grid of tag filters above a NewCategoryDetailGroup that displays the shared app
 * lists. load, createTagView and initViews read cateId, tagId and tagType, which createActionBar
 * fills from the intent. The group reports tab switches through isTabChange, and selectedTab then
 * drives stats nodes and the back-gesture check. Lifecycle calls are forwarded to the group, and
 * onDestroy closes the stats pages and saves and uploads the events.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CategoryTag;

import java.util.ArrayList;
import java.util.List;

import unnamed.BubbleBackground;
import com.priravan.market.ui.adapter.CategoryTagAdapter;
import com.priravan.market.ui.widget.MarketGridView;
import unnamed.Logger;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.TabBadgeView;
import com.priravan.market.net.protocol.TagCategroyProtocol;

/**
 * 应用联动点击分类或者标签跳过来的界面
 */
public class CategoryDetailActivity extends ActionBarActivity implements NewCategoryDetailGroup.HotNewChangeListener {

    private NavigationTitleBar titleBar;
    /**
     * The hot and new list pairs are handed to NewCategoryDetailGroup; load fills only the pair
     * that matches EXTRA_IS_HOT.
     */
    private List<AppInfo> hotAppList = new ArrayList<AppInfo>(20);
    private List<BannerInfo> hotAppStates = new ArrayList<BannerInfo>(20);
    private List<AppInfo> newAppList = new ArrayList<AppInfo>(20);
    private List<BannerInfo> newAppStates = new ArrayList<BannerInfo>(20);
    /**
     * Filled by the same request, then given an "all" entry at the front and padded with blank
     * tags by createTagView.
     */
    private List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();
    private CategoryTagAdapter tagAdapter;

    /**
     * Taken from the intent in createActionBar; tagId is reassigned whenever a tag in the grid is
     * clicked.
     */
    private int cateId;
    private int tagId;
    /**
     * Set in onCreate from StatsReporter.getPath and passed to every request through setPath.
     */
    private String cachePath;
    private LoadingFrame pageLayout;
    /**
     * Built on the first createTagView call; later calls return this same view without rebuilding
     * it.
     */
    private FrameLayout childMenu;

    /**
     * Stays 0 in tag-only mode, because only the category branch of createActionBar reads
     * EXTRA_SOFT_TYPE.
     */
    private int softType;
    private int tagType;
    /**
     * Null until createLoadedView runs, which is why the lifecycle methods and
     * isBackGestureEnabled check it first.
     */
    NewCategoryDetailGroup hotNewView;

    private int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachePath = StatsReporter.getPath();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.hotNewView != null) {
            hotNewView.onActivityDestroy();
        }

        // These page ids mirror the ones createActionBar passes to enterPage for softType 1 and 2.
        if (softType == 1) {
            StatsReporter.leavePage(3342336L,
                    true);
        } else if (softType == 2) {
            StatsReporter.leavePage(4390912L,
                    true);
        }
        StatsReporter.leavePage(18939905L,
                true);

        StatsReporter.saveEvents();
        StatsReporter.uploadEvents();
    }

    @Override
    public View createContentView3() {

        final boolean isHot = getIntent().getBooleanExtra("EXTRA_IS_HOT", true);

        pageLayout = new LoadingFrame(this) {

            @Override
            public boolean load(View contentView) {
                // The two branches differ only in the hot/new flag and in which list pair receives
                // the output; both fill categoryTags.
                if (isHot) {
                    TagCategroyProtocol request = new TagCategroyProtocol(CategoryDetailActivity.this);
                    request.setPath(cachePath);
                    // 热门为 1，最新为 0
                    request.setInput(0, 20, cateId, tagId,
                            1, 1, tagType);

                    int ret = request.setOutput(hotAppList,
                            hotAppStates, categoryTags).request();

                    // A code of 200 counts as loaded, and so does any other code that
                    // ProtocolRequest.isErrorCode does not flag as an error.
                    if (200 == ret) {
                        return true;
                    } else {
                        return !ProtocolRequest.isErrorCode(ret);
                    }

                } else {

                    TagCategroyProtocol request = new TagCategroyProtocol(CategoryDetailActivity.this);
                    request.setPath(cachePath);
                    request.setInput(0, 20, cateId, tagId,
                            0, 1, tagType);

                    int ret = request.setOutput(newAppList, newAppStates, categoryTags).request();

                    if (200 == ret) {
                        return true;
                    } else {
                        return !ProtocolRequest.isErrorCode(ret);
                    }
                }

            }

            @Override
            public View createLoadedView() {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                LinearLayout contentView = new LinearLayout(CategoryDetailActivity.this);
                contentView.setOrientation(LinearLayout.VERTICAL);
                contentView.setLayoutParams(params);

                // initViews() tells the group whether it is in tag-only mode. Assigning hotNewView
                // here turns on the lifecycle forwarding and the back-gesture check.
                hotNewView = new NewCategoryDetailGroup(
                        CategoryDetailActivity.this, tagType, cateId, tagId, isHot, softType,
                        initViews(), false, hotAppList, newAppList, hotAppStates, newAppStates);
                hotNewView.setOnHotNewChangeListener(CategoryDetailActivity.this);

                View tagView = createTagView(categoryTags, hotNewView);
                LinearLayout.LayoutParams baseParams4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // createTagView returns null when no tag matches tagId; in that case only the
                // group is shown.
                if (tagView != null) {

                    contentView.addView(tagView, baseParams4);
                }

                LinearLayout.LayoutParams baseParams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                contentView.addView(hotNewView, baseParams1);

                return contentView;
            }
        };
        pageLayout.show();
        return pageLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hotNewView != null) {
            hotNewView.onActivityResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hotNewView != null) {
            hotNewView.onActivityPause();
        }

    }

    private View createTagView(final List<CategoryTag> categoryTags2,
                               final NewCategoryDetailGroup categoryGroup) {

        // Builds a synthetic "all" tag with id 0, the value createActionBar uses in place of -1.
        // It goes to the front of the list unless the list already holds an equal tag, so a repeat
        // call does not add it twice.
        CategoryTag baseTag = new CategoryTag();

        baseTag.setTagId(0);

        baseTag.setTagName("全部");
        baseTag.setRequestType(tagType);
        if (!categoryTags2.contains(baseTag)) {
            categoryTags2.add(0, baseTag);
        }

        if (childMenu == null) {
            childMenu = new FrameLayout(this);
            childMenu.setBackgroundColor(Color.parseColor("#eff2f2"));
            RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout rl = new LinearLayout(this);
            rl.setOrientation(LinearLayout.VERTICAL);

            //背景色
            MarketGridView view2 = new MarketGridView(this);

            view2.setBackgroundColor(getThemeColor(2131099891));
            view2.setHorizontalSpacing(1);
            view2.setVerticalSpacing(1);
            int padding = getDimenPixelSize(2131165751);
            view2.setPadding(padding, 0, padding, padding);
            view2.setNumColumns(4);
            tagAdapter = new CategoryTagAdapter(this, categoryTags2, view2);
            view2.setAdapter(tagAdapter);

            // Looks for the tag whose id matches the current tagId, so the grid opens with that
            // tag selected. The loop runs before padding, so a blank cell is never chosen.
            CategoryTag selectTag = null;
            for (int i = 0; i < categoryTags2.size(); i++) {
                if (categoryTags2.get(i).getTagId() == tagId) {

                    selectTag = categoryTags2.get(i);
                    view2.setSelection(i);
                    break;
                }
            }
            if (selectTag == null) {
                return null;
            }
            tagAdapter.setSelectedItem(selectTag.getTagName());
            //注册item点击回调，点击发送请求
            view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // On a tag click, the stats code leaves the group's root node and enters the
                    // op node of the selected tab before the content switches.
                    StatsReporter.leavePage(categoryGroup.getRootUiNode(), false);
                    StatsReporter.enterPage(categoryGroup
                            .getOpNode(selectedTab));
                    CategoryTag tag = (CategoryTag) parent.getAdapter().getItem(
                            position);
                    tagId = tag.getTagId();
                    categoryGroup.setTagId(tagId);

                    // initViews is checked again with the new tagId. For example, with cateId 0,
                    // clicking tag 5 gives true and refreshes only tab 0, while clicking "all" (id
                    // 0) gives false and refreshes tabs 0 and 1.
                    if (initViews()) {
                        categoryGroup.currentTabClicked(0);
                    } else {
                        categoryGroup.currentTabClicked(0);
                        categoryGroup.currentTabClicked(1);
                    }

                    // After the tag change, reset and show reload the group's content for the new
                    // tag.
                    categoryGroup.reset();
                    categoryGroup.show();

                    StatsReporter.enterPage(categoryGroup
                            .getUiNode(selectedTab));

                    tagAdapter.setSelectedItem(tag.getTagName());
                    Logger.error(
                            "onItemClick mChildMenu gone!," + childMenu);
                }

            });

            Logger.info("categoryTagInfos->initTagView.size:"
                    + categoryTags2.size());

            // 按4个格子的 ，补齐空位置。
            if (categoryTags2.size() % 4 != 0) {
                int c = 4 - (categoryTags2.size() % 4);
                for (int i = 0; i < c; i++) {
                    CategoryTag empty = new CategoryTag();
                    empty.setTagName("");
                    categoryTags2.add(empty);
                }
            }

            rl.addView(view2, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            View viewLine = new View(this);
            viewLine.setBackgroundDrawable(getDrawableRes(2131231199));
            rl.addView(viewLine, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, 1));

            RelativeLayout.LayoutParams baseParams3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            childMenu.addView(rl, baseParams3);

        }
        return childMenu;
    }

    @Override
    public ActionBar createActionBar() {

        // The intent supplies the category and tag ids; a tag id of -1 becomes 0 so that it
        // selects the "all" tag.
        cateId = getIntent().getIntExtra("EXTRA_CATE_ID",
                0);
        tagId = getIntent().getIntExtra("EXTRA_TAG_ID",
                0);
        if (tagId == -1) {
            tagId = 0;
        }

        String cateCNName = getIntent().getStringExtra("EXTRA_CATE_NAME");

        String tagName = getIntent().getStringExtra("EXTRA_TAG_NAME");

        tagType = getIntent().getIntExtra(
                "EXTRA_TAG_TYPE_FOR_REQUEST",
                CategoryTag.LabelRequestType.REQUEST_FORM_LABLE.getValue());

        // Overrides updateItemIcon so that every tab badge goes through applyTagStyle.
        titleBar = new NavigationTitleBar(this) {
            @Override
            public void updateItemIcon(TabBadgeView badge, int position) {
                applyTagStyle(titleBar, badge, position);
            }

            protected boolean useCustomTabStyle() {
                return true;
            }
        };

        // In tag-only mode the title is the tag name. Otherwise EXTRA_SOFT_TYPE, which defaults to
        // 1, chooses the stats page and the category title. Any other softType value sets neither
        // a title nor a stats page.
        if (initViews()) {
            StatsReporter.enterPage(3342336L);
            titleBar.setTitle(tagName);
        } else {
            softType = getIntent().getIntExtra("EXTRA_SOFT_TYPE",
                    1);
            if (softType == 1) {
                StatsReporter.enterPage(3342336L);
                titleBar.setTitle(cateCNName);
            } else if (softType == 2) {
                StatsReporter.enterPage(4390912L);
                titleBar.setTitle(cateCNName);
            }
        }

        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.addActionItem(-1, 2131231508, null);

        titleBar.addActionItem(new ActionItem(-4, -4,
                2131231387, "", 2, null));

        titleBar.setBackgroundColor(getThemeColor(2131099891));
        titleBar.getTitle().setTextColor(
                getThemeColor(2131099856));

        titleBar.getIvArrow().setImageResource(2131231302);

        // Hides the child view with id 8 when the title bar contains one.
        if (titleBar.findViewById(8) != null) {
            titleBar.findViewById(8).setVisibility(View.GONE);
        }

        return titleBar;
    }

    /**
     * The parseInt call works as a test of whether the badge text is a number. If the text is not
     * numeric, the exception skips the icon changes, although the download icon may already be
     * set. Outside the try block, the text is always made white, and a BubbleBackground loses its
     * background and turns white.
     */
    public void applyTagStyle(NavigationTitleBar actionBar,
                              TabBadgeView badge, int position) {

        try {
            if (actionBar.hasActiveDownloads()) {
                badge.setTagIcon(getThemeDrawable(2131231273));
            }
            // 如果展示气泡说明成功返回 如果不展示则不是
            Integer.parseInt(badge.getTagTextView().getText().toString());

            // With a numeric badge, tabs after the first hide their icon and the first tab shows
            // the themed icon.
            if (position > 0) {
                badge.setTagIconVisible(false);
            } else {
                badge.setTagIcon(getThemeDrawable(2131231387));
                badge.setTagIconVisible(true);
            }

        } catch (Exception e) {
        }

        badge.setTagTextColor(Color.WHITE);
        TextView bubbleView = badge.getBubbleView();
        if (bubbleView != null) {
            Drawable d = bubbleView.getBackground();
            if (d != null && d instanceof BubbleBackground) {
                BubbleBackground b = (BubbleBackground) d;
                b.setBackgroundEnabled(false);
                b.setColor(Color.WHITE);
            }
        }

    }

    /**
     * True means tag-only mode: no positive category id and a positive tag id. For example, cateId
     * 0 with tagId 12 gives true, while cateId 3 with tagId 12 gives false.
     */
    private boolean initViews() {
        if (cateId <= 0 && tagId > 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void notifyParamsReady() {
    }

    /**
     * Called by NewCategoryDetailGroup through HotNewChangeListener; the value feeds the stats
     * nodes on tag clicks and isBackGestureEnabled.
     */
    @Override
    public void isTabChange(int position) {

        selectedTab = position;

    }

    MotionEvent lastTouchEvent;

    /**
     * Every event is kept so that isBackGestureEnabled can check where the last touch landed.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {

        lastTouchEvent = event;
        return super.dispatchTouchEvent(event);
    }

    /**
     * A touch at or above the top edge of the group is left to the base class. A touch below it
     * allows the gesture only on tab 0. For example, with the group's top at y=300, a touch at 250
     * defers to the base class, and a touch at 500 on tab 1 returns false.
     */
    @Override
    public boolean isBackGestureEnabled() {
        if (hotNewView == null) {
            return false;
        }
        hotNewView.getLocationOnScreen(locationOnScreen);

        // 判断是否在触摸到蓝色范围
        if (lastTouchEvent.getRawY() <= locationOnScreen[1]) {
            return super.isBackGestureEnabled();
        }

        if (selectedTab == 0) {
            return true;
        }

        return false;
    }

    /**
     * A reusable [x, y] buffer filled by getLocationOnScreen; only the y value is read.
     */
    int locationOnScreen[] = new int[2];
}
