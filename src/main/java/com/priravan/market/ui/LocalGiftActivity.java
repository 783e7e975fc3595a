/*
 * Shows the local gift page: a tabbed title bar, a gift list placed inside an inflated layout, and
 * a footer with one bulk action for selected gifts. onCreate inflates the layout and wires the
 * select-all box and the action button before calling super.onCreate. createPageView then adds the
 * list to listContainer and returns the whole root layout. The current tab index (0 or 1) decides
 * which data list, adapter and list view the edit-mode toggle and the select-all box act on. The
 * gift observer is registered on each resume, and the list stops watching gifts on pause and on
 * destroy.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.adapter.GiftAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryActionBarDelegate;
import unnamed.ConfirmClickListener;
import unnamed.GiftEventArg;
import unnamed.GiftListView;
import unnamed.GiftObserver;
import unnamed.PageProvider;
import unnamed.RefreshTask;
import unnamed.AlertDialogBuilder;
import unnamed.Statistics;
import unnamed.ActionBarDelegate;
import unnamed.TabSelectListener;

/**
 * 本类是用来管理本地礼包信息。
 */
@SuppressLint("NewApi")
public class LocalGiftActivity extends ActionBarActivity implements PageProvider, TabSelectListener, android.view.View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, GiftObserver {
    /** 标题栏处理类。 */
    private CategoryActionBarDelegate titleBarHelper;
    /** 内容视图。 */
    private GiftListView contentView;
    /** 标签控件标签标识。 */
    private static final int[] tabIds = new int[] { 2131493124, 2131493125 };
    /** 全选复选框。 */
    private CheckBox selectAllBox;
    /** 操作按钮。 */
    private View actionButton;
    /** 视图id。 */
    private String pageKey;
    /** 缓存选中对象列表。 */
    private List selectedGifts = new ArrayList();
    /** 缓存可领取礼包列表信息。 */
    private List firstData;
    /** 缓存已领取礼包列表信息。 */
    private List secondData;
    /** 缓存可领取礼包Adapter。 */
    private GiftAdapter firstAdapter;
    /** 缓存已领取礼包Adapter。 */
    private GiftAdapter secondAdapter;
    /** 礼包操作管理类。 */
    private GiftManager giftManager;
    /** 是否进行礼包操作模式标识。 */
    private boolean editMode = false;
    /** 底部操作视图。 */
    private RelativeLayout footerLayout;
    /** 底部编辑视图。 */
    private RelativeLayout editLayout;
    /** 根视图。 */
    private RelativeLayout rootLayout;
    /** 容器视图。 */
    private RelativeLayout listContainer;
    /** 可领取列表控件。 */
    private MarketListView firstListView;
    /** 已领取列表控件。 */
    private MarketListView secondListView;
    /** 当前选中Tab标识。 */
    private int currentTab = 0;
    /** 页面对齐视图。 */
    private View[] paddingViews = new View[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts a statistics record that onDestroy ends with the same id, so the record spans the
        // page's lifetime.
        Statistics.recordStart(24117248);
        pageKey = Statistics.getPath();

        // This root layout is what createPageView returns, after the list has been added into
        // listContainer.
        rootLayout = (RelativeLayout) inflate(R.layout.local_gift_activity);
        listContainer = (RelativeLayout) rootLayout.findViewById(R.id.icon_listview_layout);
        footerLayout = (RelativeLayout) rootLayout.findViewById(R.id.icon_viewgroup);
        editLayout = (RelativeLayout) rootLayout.findViewById(R.id.edit_layout_rl);
        selectAllBox = (CheckBox) rootLayout.findViewById(R.id.box_select_all_tv);
        // The select-all box takes its background from the theme drawable, so it follows the
        // current theme.
        Drawable drawable = getThemeDrawable(com.priravan.common.R.drawable.box_selector);
        selectAllBox.setBackgroundDrawable(drawable);
        // CompoundButton calls this listener for user taps and also for programmatic setChecked
        // calls that change the state.
        selectAllBox.setOnCheckedChangeListener(this);
        actionButton = rootLayout.findViewById(R.id.delete_btn);
        actionButton.setOnClickListener(this);
        // The action button starts disabled. Select-all enables it when it marks items, and
        // disables it again when it clears them all.
        actionButton.setEnabled(false);
        // The fields are set before super.onCreate, so any page-building callback it triggers
        // finds them ready, such as createPageView, which reads listContainer.
        super.onCreate(savedInstanceState);
        giftManager = GiftManager.getInstance(this);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    @Override
    protected void onResume() {
        // Registers on every resume, before super.onResume; onGiftAdded then queues a refresh.
        GiftManager.getInstance(getBaseContext()).registerGiftObserver(this);// 设置观察者
        super.onResume();
        // contentView stays null until createPageView has run, so the reload is skipped before
        // then.
        if (contentView != null) {
            contentView.reload();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The footer padding depends on orientation, so it is applied again after each rotation.
        applyPadding();
    }

    private void applyPadding() {
        // Landscape gets no bottom padding and portrait gets the footer height. Only entries of
        // paddingViews that are set receive it; null slots are skipped.
        int size = isLandscape() ? 0 : getDimensionPixel(R.dimen.anzhi_plugin_footer_height);
        for (View view : paddingViews) {
            if (view != null) {
                view.setPadding(0, 0, 0, size);
            }
        }
    }

    @Override
    public ActionBarDelegate createPageTitleBar() {
        titleBarHelper = new CategoryActionBarDelegate(this);
        titleBarHelper.setTabSelectListener(this);
        titleBarHelper.setTitle(getThemeString(R.string.plugin_gift_title));
        // Items -1 and -4 are hidden. Item 1 (search drawable) and item 2 (delete drawable) are
        // added hidden, and updateEmptyState and toggleEditMode show them later.
        titleBarHelper.setItemVisibility(-1, View.GONE);
        titleBarHelper.setItemVisibility(-4, View.GONE);
        titleBarHelper.addItem(1, com.priravan.common.R.drawable.search_button_zy, null);
        titleBarHelper.addItem(2, com.priravan.common.R.drawable.delete_zy, null);
        titleBarHelper.setItemVisibility(1, View.GONE);
        titleBarHelper.setItemVisibility(2, View.GONE);
        return titleBarHelper;
    }

    @Override
    public boolean isContentAtTop() {
        // The page counts as at the top when no list exists yet or the first visible row is 0.
        return contentView == null || contentView.getFirstVisiblePosition() == 0;
    }

    @Override
    public View createPageView() {
        contentView = new GiftListView(this, this, false);
        // The list fills listContainer in both directions; the page view returned is the whole
        // root layout, footer included.
        listContainer.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }

    private void updateEmptyState(List data) {
        if (titleBarHelper != null) {
            // With a non-empty list, item 1 is shown and the footer is hidden. With a null or
            // empty list, only item 1 is hidden and the footer keeps its state. Nothing happens
            // before the title bar exists.
            if (data != null && data.size() > 0) {
                titleBarHelper.setItemVisibility(1, View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
            } else {
                titleBarHelper.setItemVisibility(1, View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the record started in onCreate, then flushes and uploads the statistics before
        // super.onDestroy.
        Statistics.recordEnd(24117248, true);
        Statistics.flush();
        Statistics.upload();
        super.onDestroy();
        // stopWatchingGifts also runs in onPause, so after a pause it is called a second time
        // here.
        if (contentView != null) {
            contentView.stopWatchingGifts();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.stopWatchingGifts();
        }
    }

    @Override
    public void onTitleBack() {
        finish();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        // Asks for confirmation in a cancelable dialog with cancel and confirm buttons; the
        // confirm action is handled by ConfirmClickListener, built with this activity.
        case R.id.delete_btn:
            AlertDialogBuilder builder = new AlertDialogBuilder(LocalGiftActivity.this);
            builder.setCancelable(true).setNegativeButton(getString(com.priravan.common.R.string.cancel));

            String missTitle = getString(R.string.mess_gift_validate);
            String missContent = getString(R.string.mess_gift_validate_folow_gift);
            builder.setTitle(missTitle).setMessage(missContent).setPositiveButton(com.priravan.common.R.string.confirm)
                    .setPositiveListener(new ConfirmClickListener(this))
                    .setPositiveButton(getString(com.priravan.common.R.string.confirm)).getDialog().show();
            break;
        case R.id.category_ll:
            Intent intent = new Intent();
            intent.setClass(this, GiftCategoryActivity.class);
            // Tab 1 sends type 1 and tab 0 sends type 2, each with its own statistics record. Any
            // other tab value starts the activity with no type extra.
            if (currentTab == 1) {
                Statistics.recordStart(24248326);
                intent.putExtra("EXTRA_GIFT_TYPE", 1);
            } else if (currentTab == 0) {
                Statistics.recordStart(24182790);
                intent.putExtra("EXTRA_GIFT_TYPE", 2);
            }
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onGiftListChanged(GiftEventArg e) {

    }

    @Override
    public void onTitleItemTap(View view) {
        // Every title item tap toggles edit mode, whichever item was tapped, since the view is not
        // read.
        toggleEditMode();
    }

    /**
     * 是否进入编辑模式。
     */
    private void toggleEditMode() {
        // Leaving edit mode swaps item 2 for item 1, hides the footer and the edit bar, takes the
        // current tab's adapter out of edit mode and clears its list padding. Only the current tab
        // changes, so the other tab's adapter keeps its own mode.
        if (editMode) { // 退出编辑模式。
            editMode = false;
            getActionBarDelegate().setItemVisibility(2, View.GONE);
            getActionBarDelegate().setItemVisibility(1, View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            switch (currentTab) {
            case 0: {
                if (firstAdapter != null) {
                    firstAdapter.setEditMode(false);
                }
                if (firstListView != null) {
                    firstListView.setPadding(0, 0, 0, 0);
                }
                break;
            }
            case 1: {
                if (secondAdapter != null) {
                    secondAdapter.setEditMode(false);
                }
                if (secondListView != null) {
                    secondListView.setPadding(0, 0, 0, 0);
                }
                break;
            }
            default:
                break;
            }
        } else { // 进入编辑管理。
            // Entering edit mode pads the current list's bottom by the footer height, so the
            // footer that is now visible does not cover the last rows.
            editMode = true;
            getActionBarDelegate().setItemVisibility(2, View.VISIBLE);
            getActionBarDelegate().setItemVisibility(1, View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            switch (currentTab) {
            case 0: {
                if (firstAdapter != null) {
                    firstAdapter.setEditMode(true);
                }
                if (firstListView != null) {
                    firstListView.setPadding(0, 0, 0, getDimensionPixel(R.dimen.anzhi_plugin_footer_height));
                }
                break;
            }
            case 1: {
                if (secondAdapter != null) {
                    secondAdapter.setEditMode(true);
                }
                if (secondListView != null) {
                    secondListView.setPadding(0, 0, 0, getDimensionPixel(R.dimen.anzhi_plugin_footer_height));
                }
                break;
            }
            default:
                break;
            }
        }
    }

    // 全选复选框监听。
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The branch reads selectAllBox.isChecked() rather than the isChecked argument. Checking
        // it enables every item. Unchecking clears items only if all were enabled: for example,
        // items [on, on, off] stay as they are, while [on, on, on] all turn off and the action
        // button is disabled.
        boolean isAllChecked = true;
        switch (currentTab) {
        case 0: { // 礼包
            if (firstData != null) {
                // 全选还是全不选
                if (!selectAllBox.isChecked()) {
                    for (GiftInfo item : (List<GiftInfo>) firstData) {
                        if (!item.isEnabled()) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    if (isAllChecked) {
                        for (GiftInfo item : (List<GiftInfo>) firstData) {
                            item.setEnabled(false);
                            // The button state is set inside the loop, so an empty list leaves the
                            // button unchanged.
                            actionButton.setEnabled(false);
                        }
                    }
                } else {
                    for (GiftInfo item : (List<GiftInfo>) firstData) {
                        item.setEnabled(true);
                        actionButton.setEnabled(true);
                    }
                }
                if (firstAdapter != null) {
                    // The same list object is handed back to the adapter, and
                    // refreshAdapterViewSafe redraws it with the new flags.
                    firstAdapter.setData(firstData);
                    refreshAdapterViewSafe(firstAdapter);
                }
            }
            break;
        }
        case 1: { // 已领取
            // Same select-all logic as tab 0, applied to the second list and its adapter.
            if (secondData != null) {
                if (!selectAllBox.isChecked()) {
                    for (GiftInfo item : (List<GiftInfo>) secondData) {
                        if (!item.isEnabled()) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    if (isAllChecked) {
                        for (GiftInfo item : (List<GiftInfo>) secondData) {
                            item.setEnabled(false);
                            actionButton.setEnabled(false);
                        }
                    }
                } else {
                    for (GiftInfo item : (List<GiftInfo>) secondData) {
                        item.setEnabled(true);
                        actionButton.setEnabled(true);
                    }
                }
                if (secondAdapter != null) {
                    secondAdapter.setData(secondData);
                    refreshAdapterViewSafe(secondAdapter);
                }
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onGiftAdded(GiftInfo gift) {
        // Does not refresh inside the callback; it queues a RefreshTask through post instead.
        post(new RefreshTask(this));
    }

    @Override
    public void onLocalGiftRemoved(GiftInfo gift) {

    }
}
