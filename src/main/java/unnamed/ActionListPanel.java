/*
 * Shows the actions for an app as a list grouped into up to three sections, optionally topped by a
 * row of selectable category tags. loadData fetches the first page and the tags, and it must run
 * before getView, because buildView reads hasHeader, headerList and groupList to pick its layout.
 * setListener must also come first, since buildView calls the listener. With tags, the root stacks
 * the list, a touch-absorbing loading overlay, the tag area with a dim mask, and a top-right
 * expand button. Tapping a tag records selectedId, notifies the listener and reloads the list on a
 * background thread, then posts the results back to the views, while FlowLayout callbacks reveal
 * the expand button and push the list below the tags.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both FlowLayout callbacks itself; buildView registers this instance on the tag
 * layout.
 */
public class ActionListPanel implements FlowLayout.MoreButtonListener, FlowLayout.HeightListener {

    private MarketListView listView;
    private ActionGroupAdapter adapter;
    /**
     * Output buffer for loader requests; loadData clears it first, and groupActions splits it into
     * sections.
     */
    private List<ActionInfo> actionList = new ArrayList<ActionInfo>(20);
    /**
     * Handed to the adapter in buildView. loadData appends groups to it without clearing it, while
     * later reloads give the adapter fresh lists instead.
     */
    private List<ActionGroupInfo> groupList = new ArrayList<>(20);
    /**
     * Tags returned with the first page; loadData inserts an extra first entry carrying the
     * current selectedId.
     */
    private List<ActionTagInfo> headerList = new ArrayList<>(20);
    private MarketBaseActivity activity;
    private String packageName;
    /**
     * A value of 0 sends requests without the category argument; releaseResources picks its stats
     * path for 1, 2 or any other value.
     */
    private Integer type;
    private int categoryId;
    private FlowLayout tagFlowLayout;
    private View maskView;
    private LinearLayout moreContainer;
    private ImageView expandButton;
    /**
     * True while the tag layout shows every line and the mask is visible; false means at most two
     * lines.
     */
    private boolean expanded;
    /**
     * Set by loadData when tags came back, and read by buildView to choose between the tagged and
     * the plain layout.
     */
    private boolean hasHeader;
    private StatefulFrameLayout loadingView;
    private FrameLayout rootLayout;
    /**
     * Reset to 0 when tags are present, so tag reloads start from the first page.
     */
    private int pageOffset = 0;
    private long appId;
    /**
     * One params object kept for the list, so onHeightMeasured can change its top margin later.
     */
    private RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private String searchKey;
    private int paddingH;
    private int spacing;
    /**
     * Sent with every request; stays 0 until a tag with a different id is tapped.
     */
    private long selectedId = 0;//选中分类标签id
    /**
     * Kept so the previous tag can be deselected when another one is tapped.
     */
    private TagItemView selectedItem;

    private OnCategoryChangeListener listener;

    public ActionListPanel(MarketBaseActivity activity, Integer type) {
        this.type = type;
        this.activity = activity;
        // Shared loader used by the overlay and by tag reloads; loadData builds its own loader on
        // each call instead.
        dataLoader = new ActionListLoader(activity);
        this.paddingH = activity.getThemeDimenPixelSize(2131166004);
        spacing = activity.getThemeDimenPixelSize(2131165291);
    }

    /**
     * Rebuilds every view on each call, so earlier views and the adapter are replaced.
     */
    public View getView() {
        buildView();
        return rootLayout;
    }

    /**
     * Fetches the page for offset and category, filling actionList and headerList, then groups the
     * actions. request returns a status code, so this waits for the response. It returns true on
     * 200, and otherwise returns false only when ProtocolRequest.isServerError classes the code as
     * a server error.
     */
    public boolean loadData(int offset, int category) {
        actionList.clear();
        headerList.clear();
        pageOffset = offset;
        categoryId = category;
        ActionListLoader loader;

        // A search key switches to SoftActivityDataListTask, which is given only actionList, so no
        // tags come back and hasHeader keeps its earlier value.
        if (searchKey == null) {
            loader = new ActionListLoader(activity);
        } else {
            loader = new SoftActivityDataListTask(activity);
        }

        loader.setPath(packageName);
        int resultCode;

        if (loader instanceof SoftActivityDataListTask) {
            resultCode = loader.setParams(0, 20, appId, searchKey).setOutput(actionList).request();
        } else {
            // Type 0 omits the category argument; other types append it.
            if (type.intValue() == 0) {
                resultCode = loader.setParams(0, 20, appId, searchKey, type, pageOffset, selectedId).setOutput(actionList, headerList).request();
            } else {
                resultCode = loader.setParams(0, 20, appId, searchKey, type, pageOffset, selectedId, category).setOutput(actionList, headerList).request();
            }
        }

        if (HttpStatus.SC_OK == resultCode) {
            if (headerList != null && headerList.size() != 0) {
                hasHeader = true;
                pageOffset = 0;
                // The extra first tag uses selectedId, so it matches the current selection, and
                // addHeaderViews marks it selected.
                ActionTagInfo allTag = new ActionTagInfo();
                allTag.setId(selectedId);
                allTag.setName(activity.getString(2131559541));
                headerList.add(0, allTag);
            }
            groupActions(actionList, groupList);
            return true;
        }
        return !ProtocolRequest.isServerError(resultCode);
    }

    /**
     * Buckets actions by getType2 into 1, 2 and everything else, then appends the non-empty
     * buckets as named groups in the order 2, 1, other. For type2 values [1, 3, 2, 1] the result
     * is a group of one (type 2), a group of two (type 1) and a group of one (type 3). Null input
     * adds nothing, and order within each bucket follows the input.
     */
    private void groupActions(List<ActionInfo> actions, List<ActionGroupInfo> groups) {
        if (actions != null) {
            List<ActionInfo> actionList11 = new ArrayList<ActionInfo>();
            List<ActionInfo> actionList22 = new ArrayList<ActionInfo>();
            List<ActionInfo> actionList33 = new ArrayList<ActionInfo>();
            for (int i = 0; i < actions.size(); i++) {
                ActionInfo listInfo = actions.get(i);
                if (listInfo.getType2() == 1) {
                    actionList11.add(listInfo);
                } else if (listInfo.getType2() == 2) {
                    actionList22.add(listInfo);
                } else {
                    actionList33.add(listInfo);
                }
            }
            if (actionList22.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setName(activity.getString(2131558452));
                group.setActions(actionList22);
                groups.add(group);
            }
            if (actionList11.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setName(activity.getString(2131558454));
                group.setActions(actionList11);
                groups.add(group);
            }
            if (actionList33.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setName(activity.getString(2131558453));
                group.setActions(actionList33);
                groups.add(group);
            }
        }
    }

    /**
     * The tagged layout adds its children in the order list, overlay, tag area, expand button, so
     * each later child draws above the earlier ones. The plain layout holds only the list.
     */
    public void buildView() {
        rootLayout = new FrameLayout(activity);
        if (hasHeader) {
            RelativeLayout listContainer = new RelativeLayout(activity);
            // Loading overlay with no content view of its own, because createContentView hides it
            // and returns null. loadContent repeats the request with dataLoader and the current
            // selectedId. A 204 also counts as loaded, and shouldShowContent follows the last
            // result code.
            loadingView = new StatefulFrameLayout(activity) {

                int resultCode;

                @Override
                public boolean loadContent(View view) {
                    if (type.intValue() == 0) {
                        resultCode = dataLoader.setParams(0, 20, appId, searchKey, type, pageOffset, selectedId).setOutput(actionList).request();
                    } else {
                        resultCode = dataLoader.setParams(0, 20, appId, searchKey, type, pageOffset, selectedId, categoryId).setOutput(actionList).request();
                    }
                    if (resultCode == HttpStatus.SC_OK) {
                        // A fresh list, so the adapter gets replacement groups rather than more
                        // entries in groupList.
                        List groups = new ArrayList(20);
                        groupActions(actionList, groups);
                        // Posted so the overlay and the adapter are changed on the view's thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                                showUnloadedView();
                                adapter.setGroups(groups);
                                listView.setSelection(0);
                            }
                        });
                        return true;
                    } else {
                        if (resultCode == HttpStatus.SC_NO_CONTENT) {
                            return true;
                        }
                        return false;
                    }
                }

                @Override
                public View createContentView() {
                    setVisibility(View.GONE);
                    return null;
                }

                @Override
                public boolean shouldShowContent() {
                    return resultCode == HttpStatus.SC_OK;
                }

            };
            // Absorbs touches while the overlay is showing, so the list underneath doesn't react.
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;//消费点击事件
                }
            });
            loadingView.setVisibility(View.GONE);

            //tag layout container
            LinearLayout tagLayoutContainer = new LinearLayout(activity);
            tagLayoutContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tagLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            //tag layout
            tagFlowLayout = new FlowLayout(activity);
            tagFlowLayout.setId(R.id.view_category_id);
            tagFlowLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //bottom line
            View bottomLine = new View(activity);
            bottomLine.setBackgroundResource(2131231199);
            bottomLine.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            //mask
            maskView = new View(activity);
            maskView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Semi-transparent black, to dim the list while the tags are expanded.
            maskView.setBackgroundColor(Color.parseColor("#7f000000"));
            // Tapping the dim area collapses the tags back to two lines.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        v.setVisibility(View.GONE);
                        tagFlowLayout.setMaxLines(2);
                        expanded = false;
                        expandButton.setSelected(false);
                    }
                }
            });
            maskView.setVisibility(View.GONE);
            tagLayoutContainer.addView(tagFlowLayout);
            tagLayoutContainer.addView(bottomLine);
            tagLayoutContainer.addView(maskView);
            //more container
            int bottomPadding = activity.getThemeDimenPixelSize(2131166006);
            // Holds the expand button in the top-right corner, above the tag area.
            moreContainer = new LinearLayout(activity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.RIGHT | Gravity.TOP;
            moreContainer.setLayoutParams(param);
            moreContainer.setPadding(spacing, activity.getThemeDimenPixelSize(2131166005), paddingH, bottomPadding);
            //expand/collapse button
            expandButton = new ImageView(activity);
            expandButton.setId(R.id.imageview_id);
            // Hidden until the flow layout reports, through onMoreClick, that there are more tags
            // than fit.
            expandButton.setVisibility(View.GONE);
            expandButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            expandButton.setImageResource(2131231712);
            expandButton.setBackgroundResource(2131231713);
            FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(activity.getThemeDimenPixelSize(2131165443),
                    activity.getThemeDimenPixelSize(2131165443));
            btnParams.gravity = Gravity.RIGHT | Gravity.TOP;
            expandButton.setLayoutParams(btnParams);
            // Toggles between two lines and unlimited lines; the button's selected state mirrors
            // expanded.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        maskView.setVisibility(View.GONE);
                        tagFlowLayout.setMaxLines(2);
                        expanded = false;
                        expandButton.setSelected(false);

                    } else {
                        maskView.setVisibility(View.VISIBLE);
                        tagFlowLayout.setMaxLines(Integer.MAX_VALUE);
                        expanded = true;
                        expandButton.setSelected(true);
                    }
                }
            });
            moreContainer.addView(expandButton);
            //init views
            tagFlowLayout.setBackgroundColor(Color.WHITE);
            tagFlowLayout.setStyle(0);
            tagFlowLayout.setMaxLines(2);
            tagFlowLayout.setHorizontalSpacing(spacing);
            tagFlowLayout.setVerticalSpacing(spacing);
            tagFlowLayout.setPadding(paddingH, activity.dpToPx(1.0F), paddingH, activity.dpToPx(10.0F));
            tagFlowLayout.setVariable(true);
            // Uses the same dimension as the button's own size.
            tagFlowLayout.setMoreBtnWidth(activity.getThemeDimenPixelSize(2131165443));
            // Registers this panel for onMoreClick and onHeightMeasured.
            tagFlowLayout.setMoreBtnVisible(this);
            tagFlowLayout.setFlowLayoutMeasureHeight(this);
            tagFlowLayout.setInRecycleView(true);
            // Touches that no tag takes stop here instead of reaching the list behind.
            tagFlowLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;//消费事件
                }
            });
            // Needs loadingView, tagFlowLayout, maskView and expandButton already created, since
            // the tag click handlers use them.
            addHeaderViews(headerList);
            listView = new MarketListView(activity);
            adapter = new ActionGroupAdapter(activity, groupList, listView, null, true, packageName, type, this, categoryId);
            // Reports the starting selection, so the listener must already be set.
            listener.onCategorySelected(selectedId);
            adapter.setHideListButton(true);
            listView.setAdapter(adapter);
            listView.setFadingEdgeLength(0);
            // Uses listParams, so margins set later by onHeightMeasured apply to the list.
            listContainer.addView(listView, listParams);
            rootLayout.setBackgroundDrawable(activity.getThemeDrawable(2131099722));
            rootLayout.addView(listContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(tagLayoutContainer);
            rootLayout.addView(moreContainer);
        } else {
            RelativeLayout listContainer = new RelativeLayout(activity);
            listView = new MarketListView(activity);
            adapter = new ActionGroupAdapter(activity, groupList, listView, null, true, packageName, type, this, categoryId);
            listener.onCategorySelected(selectedId);
            adapter.setHideListButton(true);
            listView.setAdapter(adapter);
            listView.setFadingEdgeLength(0);
            listContainer.addView(listView, listParams);
            rootLayout.setBackgroundDrawable(activity.getThemeDrawable(2131099722));
            rootLayout.removeView(listContainer);
            rootLayout.addView(listContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Adds one TagItemView per tag to the flow layout and selects the first one, which after
     * loadData is the extra selectedId entry.
     */
    private void addHeaderViews(List<ActionTagInfo> headerList) {
        for (int i = 0; i < headerList.size(); i++) {
            ActionTagInfo tag = headerList.get(i);
            TagItemView tagItem = new TagItemView(activity, tag);
            if (i == 0) {
                tagItem.setSelectedState(true);
                selectedItem = tagItem;
            }
            View tagView = tagItem.getRootView();
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object infoObj = tagItem.getData();
                    if (!(infoObj instanceof ActionTagInfo)) {
                        return;
                    }
                    final ActionTagInfo tagInfo = (ActionTagInfo) infoObj;
                    StatsReporter.setPath(1441795L);
                    dataLoader.setPath(StatsReporter.getPath());
                    // Any tap collapses an expanded tag area, even a tap on the tag that is
                    // already selected.
                    if (expanded) {
                        maskView.setVisibility(View.GONE);
                        tagFlowLayout.setMaxLines(2);
                        expanded = false;
                        expandButton.setSelected(false);
                    }
                    // Tapping the same tag again triggers no reload.
                    if (selectedId == tagInfo.getId()) {
                        return;
                    }
                    selectedId = tagInfo.getId();
                    listener.onCategorySelected(selectedId);
                    selectedItem.setSelectedState(false);
                    tagItem.setSelectedState(true);
                    selectedItem = tagItem;
                    // Shows the overlay and starts its load, and also runs refreshList on
                    // BackgroundExecutor.
                    loadingView.showLoadingView();
                    loadingView.load();
                    loadingView.setVisibility(View.VISIBLE);
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagFlowLayout.addView(tagView, params);
        }
    }

    private ActionListLoader dataLoader;

    /**
     * Runs on the background thread started by a tag tap, and passes categoryId for every type. On
     * 200 it posts fresh groups and scrolls to the top. On 204 it shows the no-content view, and
     * any other code shows the unloaded view and loads again.
     */
    private void refreshList() {
        int resultCode = dataLoader.setParams(0, 20, appId, searchKey, type, pageOffset, selectedId, categoryId).setOutput(actionList).request();
        if (resultCode == HttpStatus.SC_OK) {
            final List<ActionGroupInfo> groups = new ArrayList<ActionGroupInfo>(20);
            groupActions(actionList, groups);
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    adapter.setGroups(groups);
                    listView.setSelection(0);
                }
            });
        } else if (resultCode == HttpStatus.SC_NO_CONTENT) {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    loadingView.showNoContentView();
                }
            });
        } else {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    loadingView.showUnloadedView();
                    loadingView.load();
                }
            });
        }
    }

    /**
     * Called by the flow layout when the tags overflow; nothing here hides the button again.
     */
    @Override
    public void onMoreClick() {
        expandButton.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the list down by the tag area's measured height, through the shared listParams.
     */
    @Override
    public void onHeightMeasured(int height) {
        listParams.setMargins(0, height, 0, 0);
    }

    /**
     * Stops countdowns on the list rows currently attached whose tag is an ActionItemView, and
     * clears the tags. It then ends the stats path that matches type before flushing and clearing
     * StatsReporter.
     */
    public void releaseResources() {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View childView = listView.getChildAt(i);
                if (childView != null && childView.getTag() instanceof ActionItemView) {
                    ((ActionItemView) childView.getTag()).stopCountdown();
                }
            }
        }
        if (headerList != null) {
            for (ActionTagInfo info : headerList) {
            }
            headerList.clear();
        }
        if (type.intValue() == 1) {
            StatsReporter.endPath(53739520L, true);
        } else if (type.intValue() == 2) {
            StatsReporter.endPath(53805056L, true);
        } else {
            StatsReporter.endPath(1441792L, true);
        }
        if (categoryId != 0) {
            int category = categoryId;
        }
        StatsReporter.flush();
        StatsReporter.clear();
    }

    /**
     * Does nothing when the adapter or the activity is null.
     */
    public void unregisterAdapter() {
        if (adapter != null && activity != null) {
            activity.notifyAdapterChanged(adapter);
        }
    }

    /**
     * Returns true only when there was something to collapse, so a caller can tell whether the
     * call did anything.
     */
    public boolean collapse() {
        if (expanded) {
            maskView.setVisibility(View.GONE);
            tagFlowLayout.setMaxLines(2);
            expanded = false;
            expandButton.setSelected(false);
            return true;
        }
        return false;
    }

    public void setListener(OnCategoryChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected tag id, once when the view is built and again on each new tag choice.
     */
    public interface OnCategoryChangeListener {

        void onCategorySelected(long id);
    }
}
