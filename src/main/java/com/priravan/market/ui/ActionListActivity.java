/*
 * Shows a sectioned list of actions fetched through ActionListProtocol. When the server also
 * returns tag categories, it puts a FlowLayout of tags, limited to two lines, above the list, and
 * picking a tag re-fetches the actions for that tag. onCreate reads the intent extras and starts a
 * stats page. createContentView3 wraps everything in a LoadingFrame whose loadContent does the
 * first fetch, and createContentView2 then builds either the tagged or the plain layout from what
 * that fetch set. Tag clicks update selectedGroupId and reload through actionLoader via
 * BackgroundExecutor, posting the regrouped sections back to the adapter. The expanded, maskView,
 * flowLayout and moreButton state is shared by the more button, the mask, tag clicks and the back
 * key, which all collapse the tags the same way.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.ActionTagInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.net.protocol.AppActionListProtocol;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.common.ui.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.adapter.ActionInfoListAdapterForSection;
import com.priravan.market.ui.holder.ActionInfoHolder;
import unnamed.ProtocolRequest;
import unnamed.BackgroundExecutor;
import unnamed.LoadingDialog;
import unnamed.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import com.priravan.market.ui.holder.ItemActionTagInfoHolder;
import unnamed.TitleActionBar;

/**
 * Cancelling the loading dialog lands in onCancel, and the FlowLayout reports the more-button
 * visibility and its own measured height through the two FlowLayout callbacks.
 */
public class ActionListActivity extends ActionBarActivity implements
        DialogInterface.OnCancelListener,
        FlowLayout.OnMoreBtnVisibleListener, FlowLayout.onMeasureFlowLayoutHeightListener {
    /**
     * Request object shared by tag reloads and cancelled from the loading dialog; its path is
     * refreshed from StatsReporter on each tag click.
     */
    private ActionListProtocol actionLoader = new ActionListProtocol(this);
    /**
     * Raw results of the latest fetch, cleared and refilled by every load; the group reloads fill
     * it while holding the activity's monitor.
     */
    private List<ActionInfo> actions = new ArrayList<ActionInfo>(20);
    /**
     * Read from EXTRA_ACTION_LIST_TYPE with default 0; values 1 and 2 pick their own stats page
     * ids, and anything else picks the default one.
     */
    private Integer listType;
    private long actionId;
    private String packageName, title;
    private MarketListView actionListView;
    private LoadingFrame loadingView;
    private ActionInfoListAdapterForSection actionAdapter;
    /**
     * Sections the adapter is first built on; groupActions appends to this list.
     */
    private List<ActionGroupInfo> groups = new ArrayList<ActionGroupInfo>(20);
    /**
     * Tags from the first fetch, which gains a leading entry for the current group after a
     * successful load that returned any.
     */
    private List<ActionTagInfo> categories = new ArrayList<ActionTagInfo>(20);
    private GroupSelectListener groupSelectListener;
    private View maskView;
    /**
     * Set only when the first fetch returns categories; createContentView2 uses it to choose
     * between the tagged and the plain layout.
     */
    private boolean hasGroups;
    private FlowLayout flowLayout;
    private ImageView moreButton;
    private int sidePadding, itemSpacing;
    private LinearLayout moreContainer;
    /**
     * Sent with every ActionListProtocol request; it is 1 when listType is 0 and drops to 0 once a
     * fetch returns categories.
     */
    private int groupMode = 0;
    /**
     * A single params object is kept for the list view so onMeasureHeight can push the list down
     * by the tag panel's measured height.
     */
    private RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    private ItemActionTagInfoHolder selectedTag;
    private LoadingFrame groupLoadingView;
    /**
     * Id of the current tag, sent with every request; it stays 0 until a different tag is clicked,
     * so the leading tag added on the first load carries 0.
     */
    private long selectedGroupId = 0;
    /**
     * True while the tag panel shows every line and the mask is visible.
     */
    private boolean expanded;
    private String path;
    private TitleActionBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 数据传入
        Intent intent = getIntent();
        if (intent != null) {
            actionId = intent.getLongExtra("EXTRA_AID", -1);
            packageName = intent.getStringExtra("EXTRA_PKGNAME");
            title = intent.getStringExtra("EXTRA_TITLE");
            listType = intent.getIntExtra("EXTRA_ACTION_LIST_TYPE", 0);
            // With EXTRA_ACTION_LIST_TYPE absent, listType is 0, so the first request goes out
            // with groupMode 1.
            if (listType == 0) {
                groupMode = 1;
            }
            setParams(title, listType);
        }

        // The page is started before path is captured, so requests made here carry this page's
        // path; onDestroy ends the id chosen by the same listType test.
        if (listType == 1) {
            StatsReporter.startPage(53739520L);
        } else if (listType == 2) {
            StatsReporter.startPage(53805056L);
        } else {
            StatsReporter.startPage(
                    1441792L);
        }

        path = StatsReporter.getPath();

        // Pixel sizes reused later for the tag panel's padding and spacing and for the more-button
        // container.
        sidePadding = getThemeDimenPixelSize(2131166004);
        itemSpacing = getThemeDimenPixelSize(2131165291);
        super.onCreate(savedInstanceState);
    }

    public int getListType() {
        return listType;
    }

    @Override
    public ActionBar createActionBar() {
        // 标题栏
        titleBar = new TitleActionBar(this);
        titleBar.setFlags(-4, 0);
        titleBar.setFlags(-1, 0);
        // Falls back to a string resource when EXTRA_TITLE is missing or empty.
        if (StringUtils2.isEmpty((CharSequence) title))
            titleBar.setTitle(getString(2131558456));
        else {
            titleBar.setTitle(title);
        }
        return titleBar;
    }

    @Override
    public View createContentView3() {
        // Outer frame: loadContent performs the first fetch, and createContentView builds the real
        // layout from its results.
        loadingView = new LoadingFrame(this) {

            @Override
            public View createNoContentView() {
                View noContentView = super.createNoContentView();

                return noContentView;
            }

            @Override
            public View createContentView() {
                View contentView = ActionListActivity.this
                        .createContentView2();
                return contentView;
            }

            @Override
            public boolean loadContent(View container) {
                // Both lists are emptied first, so a repeated load does not stack results from an
                // earlier attempt.
                actions.clear();
                categories.clear();
                ActionListProtocol request = null;
                // Without a package name the general request is used. With one,
                // AppActionListProtocol takes fewer inputs and fills only actions, so no
                // categories come back on that path.
                if (packageName == null) {
                    request = new ActionListProtocol(
                            ActionListActivity.this);
                } else {
                    request = new AppActionListProtocol(ActionListActivity.this);
                }
                request.setPath(path);
                int result;
                if (request instanceof AppActionListProtocol) {
                    result = request
                            .setInput(0, 20,
                                    Long.valueOf(actionId),
                                    packageName)
                            .setOutput(actions).request();
                } else {
                    result = request
                            .setInput(0, 20,
                                    Long.valueOf(actionId), packageName,
                                    listType, groupMode, selectedGroupId)
                            .setOutput(actions, categories).request();
                }

                // On 200, a non-empty category list switches the screen to tag mode: hasGroups is
                // set, groupMode drops to 0, and a tag with the current selectedGroupId and a
                // fixed title is inserted at index 0 to stand for the group just loaded.
                if (200 == result) {
                    if (categories == null || categories.size() == 0) {
                    } else {
                        hasGroups = true;
                        groupMode = 0;
                        ActionTagInfo category = new ActionTagInfo();
                        category.setId(selectedGroupId);
                        category.setTagTitle(getString(2131559541));
                        categories.add(0, category);
                    }
                    // Sections are appended to the groups field, which the adapter is built on in
                    // createContentView2.
                    groupActions(actions, groups);
                    return true;
                }
                // Any non-200 status returns true unless ProtocolRequest.isServerError classes it
                // as a server error.
                return !ProtocolRequest.isServerError(result);
            }

            @Override
            public void refreshContent() {

            }

        };
        // Starts the first load as soon as the frame exists.
        loadingView.load();
        return loadingView;
    }

    /**
     * Splits actions by getType2: 1 goes to downActions, 2 to giftActions and any other value to
     * allActions. It then appends the non-empty lists as sections in the order gift, down, all.
     * For types [0, 2, 1, 0] it appends three sections of 1, 1 and 2 actions, gift first. A null
     * source adds nothing, and nothing is cleared, so callers wanting a fresh grouping pass a new
     * list.
     */
    private void groupActions(List<ActionInfo> sourceActions,
                              List<ActionGroupInfo> groups) {
        if (sourceActions != null) {
            List<ActionInfo> allActions = new ArrayList<ActionInfo>();
            List<ActionInfo> downActions = new ArrayList<ActionInfo>();
            List<ActionInfo> giftActions = new ArrayList<ActionInfo>();

            for (int i = 0; i < sourceActions.size(); i++) {
                ActionInfo action = sourceActions.get(i);
                if (action.getType2() == 1) {
                    downActions.add(action);
                } else if (action.getType2() == 2) {
                    giftActions.add(action);
                } else {
                    allActions.add(action);
                }
            }
            if (giftActions.size() != 0) {
                ActionGroupInfo group3 = new ActionGroupInfo();
                group3.setName(getString(2131558452));
                group3.setActions(giftActions);
                groups.add(group3);
            }
            if (downActions.size() != 0) {

                ActionGroupInfo group2 = new ActionGroupInfo();
                group2.setName(getString(2131558454));
                group2.setActions(downActions);
                groups.add(group2);
            }
            if (allActions.size() != 0) {

                ActionGroupInfo group = new ActionGroupInfo();
                group.setName(getString(2131558453));
                group.setActions(allActions);
                groups.add(group);
            }
        }
    }

    /**
     * Builds the tagged layout when hasGroups is set and only the list otherwise. In both cases
     * the adapter is created on the groups field filled by the first fetch and marked
     * refresh-pending before it is attached.
     */
    public View createContentView2() {

        FrameLayout layout = null;
        if (hasGroups) {
            layout = new FrameLayout(this);
            RelativeLayout listContainer = new RelativeLayout(this);

            // Overlay for tag switches. It stays hidden and makes no content view of its own, and
            // its loadContent refetches for the current selectedGroupId and posts the regrouped
            // sections to the shared adapter.
            groupLoadingView = new LoadingFrame(this) {
                private int result;

                @Override
                public boolean loadContent(View container) {
                    // Holds the activity's monitor, the same one loadActions takes, so two fetches
                    // into the shared actions list never interleave.
                    synchronized (ActionListActivity.this) {
                    actions.clear();
                    result = actionLoader.setInput(0,
                            20,
                            Long.valueOf(actionId), packageName,
                            listType, groupMode, selectedGroupId)
                            .setOutput(actions).request();

                    if (result == 200) {
                        final List<ActionGroupInfo> groupsT = new ArrayList<ActionGroupInfo>(
                                20);
                        groupActions(actions, groupsT);
                        // Posted to the view's queue; it hides the frame, hands the adapter the
                        // new sections and scrolls the list back to the top.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                                showUnloadedView();
                                actionAdapter.setData(groupsT);
                                actionListView.setSelection(0);
                            }
                        });
                        return true;
                    }
                    // 204 counts as handled and returns true; any other non-200 status returns
                    // false.
                    return result == 204;
                    }
                }

                @Override
                public View createContentView() {
                    setVisibility(View.GONE);
                    return null;
                }

                // Content counts as shown only after a 200, read from the result field that
                // loadContent wrote.
                @Override
                public boolean shouldShowContent() {
                    return result == 200;
                }
            };
            // Consumes every touch, so while this overlay is visible taps cannot reach the list
            // beneath it.
            groupLoadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            groupLoadingView.setVisibility(View.GONE);
            LinearLayout tagPanel = new LinearLayout(this);
            tagPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            tagPanel.setOrientation(LinearLayout.VERTICAL);
            flowLayout = new FlowLayout(this);
            flowLayout.setId(R.id.flowlayout);
            flowLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            View tagDivider = new View(this);
            tagDivider.setBackgroundResource(2131231199);
            tagDivider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    1));
            // Dimming layer below the tag rows, visible only while expanded; tapping it collapses
            // the tags back to two lines.
            maskView = new View(this);
            maskView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            maskView.setBackgroundColor(Color.parseColor("#7f000000"));
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expanded) {
                        view.setVisibility(View.GONE);
                        flowLayout.setMaxLines(2);
                        expanded = false;
                        moreButton.setSelected(false);
                    }
                }
            });
            maskView.setVisibility(View.GONE);
            tagPanel.addView(flowLayout);
            tagPanel.addView(tagDivider);
            tagPanel.addView(maskView);

            int moreAlignRight = getThemeDimenPixelSize(2131166006);
            moreContainer = new LinearLayout(this);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            containerParams.gravity = Gravity.RIGHT | Gravity.TOP;
            moreContainer.setLayoutParams(containerParams);
            moreContainer.setPadding(itemSpacing, getThemeDimenPixelSize(2131166005),
                    sidePadding, moreAlignRight);
            moreButton = new ImageView(this);
            moreButton.setId(R.id.more);
            moreButton.setVisibility(View.GONE);
            moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            moreButton.setImageResource(2131231712);
            moreButton.setBackgroundResource(2131231713);
            FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(
                    getThemeDimenPixelSize(2131165443),
                    getThemeDimenPixelSize(2131165443));
            moreParams.gravity = Gravity.RIGHT
                    | Gravity.TOP;
            moreButton.setLayoutParams(moreParams);
            // Toggles between two lines and unlimited lines, keeping maskView visibility, expanded
            // and the button's selected state in step.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expanded) {
                        maskView.setVisibility(View.GONE);
                        flowLayout.setMaxLines(2);
                        expanded = false;
                        moreButton.setSelected(false);
                    } else {
                        maskView.setVisibility(View.VISIBLE);
                        flowLayout.setMaxLines(Integer.MAX_VALUE);
                        expanded = true;
                        moreButton.setSelected(true);
                    }
                }
            });
            moreContainer.addView(moreButton);
            flowLayout.setBackgroundColor(Color.WHITE);
            flowLayout.setStyle(0);
            flowLayout.setMaxLines(2);
            flowLayout.setHorizontalSpacing(itemSpacing);
            flowLayout.setVerticalSpacing(itemSpacing);
            flowLayout.setPadding(sidePadding, dpToPx(1), sidePadding,
                    dpToPx(10));
            flowLayout.setVariable(true);
            flowLayout
                    .setMoreBtnWidth(getThemeDimenPixelSize(2131165443));
            // This activity receives the FlowLayout's onMoreBtnVisible and onMeasureHeight
            // callbacks.
            flowLayout.setMoreBtnVisible(this);
            flowLayout.setFlowLayoutMeasureHeight(this);
            flowLayout.setInRecycleView(true);
            // Consumes touches that reach the panel itself so they do not fall through to the
            // list; each tag view handles its own clicks.
            flowLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            // Tags are added after the FlowLayout is configured, so they pick up the spacing,
            // padding and two-line limit set above.
            addGroupTabs(categories);
            actionListView = new MarketListView(this);
            actionAdapter = new ActionInfoListAdapterForSection(this, groups, actionListView, null,
                    true, path,
                    listType,
                    null);
            // Reports the starting selection to any listener; it is 0 unless a tag was already
            // chosen.
            if (groupSelectListener != null) {
                groupSelectListener.onGroupSelected(selectedGroupId);
            }
            actionAdapter.setRefreshPending(true);
            actionListView.setAdapter(actionAdapter);
            actionListView.setFadingEdgeLength(0);
            listContainer.addView(actionListView, listLayoutParams);
            layout.setBackgroundDrawable(getThemeDrawable(2131099722));
            layout.addView(listContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Child order sets stacking: the list is at the bottom, the loading overlay above it,
            // and the tag panel and more button on top.
            layout.addView(groupLoadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            layout.addView(tagPanel);
            layout.addView(moreContainer);
        } else {
            // Without categories only the list is built, so flowLayout, maskView, moreButton and
            // groupLoadingView stay null on this path.
            layout = new FrameLayout(this);
            RelativeLayout listContainer = new RelativeLayout(this);


            actionListView = new MarketListView(this);
            actionAdapter = new ActionInfoListAdapterForSection(this, groups, actionListView, null,
                    true, path,
                    listType,
                    null);
            if (groupSelectListener != null) {
                groupSelectListener.onGroupSelected(selectedGroupId);
            }
            actionAdapter.setRefreshPending(true);
            actionListView.setAdapter(actionAdapter);
            actionListView.setFadingEdgeLength(0);
            listContainer.addView(actionListView, listLayoutParams);
            layout.setBackgroundDrawable(getThemeDrawable(2131099722));
            layout.addView(listContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /**
     * Creates one tag view per category, marks the first as selected and keeps it in selectedTag,
     * and wires each click to switch the group.
     */
    private void addGroupTabs(List<ActionTagInfo> categories) {
        for (int i = 0; i < categories.size(); i++) {
            ActionTagInfo item = categories.get(i);
            final ItemActionTagInfoHolder tagItem = new ItemActionTagInfoHolder(this, item);
            if (i == 0) {
                tagItem.setSelecte(true);
                selectedTag = tagItem;
            }
            View rootView = tagItem.getRootView();
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object obj = tagItem.getData();
                    if (obj instanceof ActionTagInfo) {
                        ActionTagInfo tagInfo = (ActionTagInfo) obj;
                        // The event is tracked and the path refreshed before the same-tag check,
                        // so clicking the current tag still records the event and collapses an
                        // expanded panel.
                        StatsReporter.trackEvent(1441795L);
                        actionLoader.setPath(StatsReporter.getPath());
                        if (expanded) {
                            maskView.setVisibility(View.GONE);
                            flowLayout.setMaxLines(2);
                            expanded = false;
                            moreButton.setSelected(false);
                        }
                        // Clicking the tag that is already selected stops here without reloading.
                        if (selectedGroupId == tagInfo.getId()) {
                            return;
                        }
                        selectedGroupId = tagInfo.getId();
                        if (groupSelectListener != null) {
                            groupSelectListener.onGroupSelected(selectedGroupId);
                        }
                        // The previous tag is cleared before the clicked one is set, so only one
                        // tag is marked at a time.
                        selectedTag.setSelecte(false);
                        tagItem.setSelecte(true);
                        selectedTag = tagItem;
                        // Shows the overlay's loading state, starts its load and also queues
                        // loadActions on BackgroundExecutor. Both fetch under the activity's
                        // monitor, so they run one after the other.
                        groupLoadingView.showLoadingView();
                        groupLoadingView.load();
                        groupLoadingView.setVisibility(View.VISIBLE);
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                loadActions();
                            }
                        });
                    }
                }
            });

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flowLayout.addView(rootView, params);
        }
    }

    /**
     * Refetches actions for selectedGroupId through actionLoader while holding the activity's
     * monitor, then posts one of three outcomes. On 200 the actions are regrouped, the overlay is
     * hidden and the adapter data is swapped. On 204 the overlay shows its no-content view. Any
     * other status shows the unloaded view and starts the overlay's load again.
     */
    private synchronized void loadActions() {
        actions.clear();
        final int result = actionLoader
                .setInput(0, 20,
                        Long.valueOf(actionId), packageName, listType,
                        groupMode, selectedGroupId)
                .setOutput(actions).request();

        if (result == 200) {
            // A new list is used instead of groups because groupActions only appends.
            final List<ActionGroupInfo> groupsT = new ArrayList<ActionGroupInfo>(20);
            groupActions(actions, groupsT);
            post2(new Runnable() {
                @Override
                public void run() {
                    groupLoadingView.setVisibility(View.GONE);
                    actionAdapter.setData(groupsT);
                    actionListView.setSelection(0);
                }
            });
        } else if (result == 204) {
            post2(new Runnable() {
                @Override
                public void run() {
                    groupLoadingView.showNoContentView();
                }
            });
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    groupLoadingView.showUnloadedView();
                    groupLoadingView.load();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Only rows currently attached to the list are visited; each row whose tag is an
        // ActionInfoHolder gets onDestory.
        if (actionListView != null) {
            for (int i = 0; i < actionListView.getChildCount(); i++) {
                View childView = actionListView.getChildAt(i);
                if (childView != null
                        && childView.getTag() instanceof ActionInfoHolder) {
                    ActionInfoHolder viewHolder = (ActionInfoHolder) childView
                            .getTag();
                    viewHolder.onDestory();
                }
            }
        }
        // 清空数据
        if (categories != null) {
            for (ActionTagInfo tagInfo : categories) {
            }
            categories.clear();
        }
        super.onDestroy();

        // The page id is picked by the same listType test as in onCreate so the start and end
        // calls match, and flush and reset follow the end call.
        if (listType == 1) {
            StatsReporter.endPage(53739520L, true);
        } else if (listType == 2) {
            StatsReporter.endPage(53805056L, true);
        } else {
            StatsReporter.endPage(
                    1441792L, true);
        }

        StatsReporter.flush();
        StatsReporter.reset();
    }

    @Override
    public void backToParent() {
        // back2Parent comes from the base class. When it is set, back opens MainActivity on its
        // first tab and page with switching forced, wrapped in EXTRA_MAIN_INTENT for startMain;
        // otherwise nothing is started here.
        if (back2Parent) {
            Intent aIntent = new Intent(this, MainActivity.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.putExtra("TAB_INDEX", 0);
            aIntent.putExtra("PAGE_INDEX", 0);
            aIntent.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
            aIntent.putExtra("EXTRA_FORCE_SWITCH",
                    true);
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_INTENT",
                    aIntent);
            MainActivity.startMain(this, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only once the content has been built, hence the null check.
        if (actionAdapter != null) {
            notifyAdapterChanged(actionAdapter);
        }

    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // Dialog id 1 is a cancelable loading dialog; cancelling it reaches onCancel, which
            // cancels actionLoader.
            case 1:
                LoadingDialog dlg = new LoadingDialog(this);
                dlg.setCancelable(true);
                dlg.setOnCancelListener(this);
                dlg.setMessage(getString(2131559090));
                return dlg;

            default:
                break;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        actionLoader.cancel();
    }

    @Override
    public void onMoreBtnVisible() {
        // Called by the FlowLayout through the callback registered with setMoreBtnVisible; the
        // button starts hidden.
        moreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMeasureHeight(int height) {
        // Sets the list's top margin to the height the FlowLayout reports, on the same params
        // object the list was added with.
        listLayoutParams.setMargins(0, height, 0, 0);
    }

    @Override
    protected boolean exitToParent() {
        // Back first collapses an expanded tag panel and consumes the key. expanded is only set in
        // the tagged layout, so the views touched here exist whenever this branch runs.
        if (expanded) {
            maskView.setVisibility(View.GONE);
            flowLayout.setMaxLines(2);
            expanded = false;
            moreButton.setSelected(false);
            return true;
        } else {
            return super.exitToParent();
        }
    }


    /**
     * Receives the selected group id when the content is built and on each tag change.
     */
    public static interface GroupSelectListener {
        void onGroupSelected(long groupId);
    }
}
