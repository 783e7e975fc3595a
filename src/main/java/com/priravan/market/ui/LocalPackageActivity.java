/*
 * Shows the APK files found on local storage in sort-able groups, with select-all, batch delete,
 * scan and rescan controls. onCreate registers this activity as an observer of the shared
 * LocalPackageManager and starts a forced scan on a background executor. The manager's callbacks
 * may arrive on any thread and are posted to the UI thread. There updateApkList rebuilds the flat
 * allApks list, the totals and the adapter data, and onStateChanged turns edit mode on for the
 * length of a scan, which locks delete, select-all and the sort menu. The selection lives in each
 * LocalApkInfo's selected flag, mirrored in selectedApks, and that list is what the delete dialog
 * hands to ApkRemoveListener.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AdViewFactory;
import com.priravan.market.control.SortDataManager;
import unnamed.BackgroundExecutor2;
import unnamed.EventLogger;
import unnamed.FormatUtils;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.control.LocalPackageManager;
import com.priravan.market.persist.DataPref;
import unnamed.LoadingDialog;
import com.priravan.market.ui.adapter.LocalAppAdapter;
import unnamed.Logger;
import unnamed.NoContentImageManager;
import unnamed.TitleActionBar;

public class LocalPackageActivity extends ActionBarActivity implements View.OnClickListener, ActionBarActivity.OnMenuItemClickListener, LocalPackageManager.LocalPackageObserver, TitleActionBar.OnNavigationListener {
    private LocalPackageManager apkManager;
    private RelativeLayout bottomLayout;
    private TextView countText;
    private LinearLayout emptyScanLayout;
    private Button rescanButton;
    private LinearLayout scanningLayout;
    private Button scanButton;
    private CheckBox selectAllCheckBox;
    private FrameLayout selectAllLayout;
    private RelativeLayout statusLayout;
    private MarketProgressBar scanProgressBar;
    private FrameLayout progressFrame;
    private LocalAppAdapter packageAdapter;
    private MarketListView packageListView;
    private View emptyView;
    private TextView sizeText;
    private TextView pathText;
    private Button deleteButton;
    private View editHintView;
    private RelativeLayout pageLayout;
    /**
     * True while the manager reports a scan in progress, set only through setEditMode. While it is
     * set, delete, select-all and the sort menu stay disabled, and the list stays visible even
     * when it is empty.
     */
    private boolean editing = false;
    /**
     * Current sort type (0 to 3), kept equal to the value stored in settings. It is -1 only until
     * onCreate reads the stored value.
     */
    private int currentTab = -1;
    private DataPref settings;
    private List<LocalApkInfo> allApks;
    /**
     * The items of allApks whose selected flag is set. refreshSelection rebuilds it and
     * toggleSelectAll updates it. showDeleteDialog hands this same list object to
     * ApkRemoveListener.
     */
    private List<LocalApkInfo> selectedApks;
    private List<BaseGroupInfo<LocalApkInfo>> groups;
    /**
     * Wall-clock times of the latest scan start and end, written in onStateChanged on whatever
     * thread calls it.
     */
    long scanEnd = 0;
    long scanBegin = 0;
    /**
     * Menu titles in menu order, filled in createActionBar. Index 0 belongs to sort type 3, and
     * index k+1 to sort type k.
     */
    private String[] sortTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // settings is assigned first because getDefaultMenuId dereferences it, and createActionBar
        // calls getDefaultMenuId.
        this.settings = DataPref.getInstance(this);
        super.onCreate(savedInstanceState);
        this.selectedApks = new ArrayList();
        this.allApks = new ArrayList();
        // Restores the sort type saved from an earlier visit.
        this.currentTab = this.settings.getCurrentApkSortBy();
        // initViews6 attaches views to pageLayout, so it has to run after super.onCreate has
        // built the content view.
        initViews6();
        this.apkManager = LocalPackageManager.getInstance((Context) this);
        // The observer is registered before the scan starts, so the scan's callbacks reach this
        // activity. The arguments to startScan are: rescan, no notification, forced.
        this.apkManager.registerApkInfoLoadObserver(this);
        startScan(true, false, true);
    }

    @Override
    public ActionBar createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setOnNavigationListener(this);
        bar.setTitle(getStringRes(R.string.local_apk_manager_activity));
        this.sortTitles = getResources().getStringArray(R.array.local_apks_sort);
        // Hides the groups with ids -4 and -1.
        bar.setGroupVisibility(-4, View.GONE);
        bar.setGroupVisibility(-1, View.GONE);
        setMenuListener(this);
        // Group 1 is the sort menu, and its tag shows the current sort title. The sortTitles array
        // is indexed by menu position, not by sort type.
        bar.addItem(new ActionItem(1, 1, null, Integer.valueOf(R.drawable.ic_toobar_menu), this.sortTitles[getDefaultMenuId(1)]));
        // Items 11 to 14 show sortTitles[0..3]. onMenuItemClick maps them to sort types 3, 0, 1
        // and 2, the same order that getDefaultMenuId uses.
        bar.addItem(1, 11, this.sortTitles[0]);
        bar.addItem(1, 12, this.sortTitles[1]);
        bar.addItem(1, 13, this.sortTitles[2]);
        bar.addItem(1, 14, this.sortTitles[3]);
        // Group 2 is a second sort button with the same tag. setEditMode shows it in place of
        // group 1 while scanning, and clicking it only shows a hint toast.
        bar.addItem(new ActionItem(2, 2, null, Integer.valueOf(R.drawable.ic_toobar_menu), this.sortTitles[getDefaultMenuId(1)]));
        bar.setGroupVisibility(2, View.GONE);
        // Sorting stays disabled until updateApkList receives a non-empty group list.
        bar.setGroupEnabled(1, false);
        return bar;
    }

    @Override
    protected void onDestroy() {
        // Once the observer is unregistered, no further manager callbacks post work into this
        // activity.
        this.apkManager.stopScan();
        this.apkManager.unregisterApkInfoLoadObserver(this);
        super.onDestroy();
    }

    @Override
    public View createContentView3() {
        // Inflates the page and caches its views. Every clickable child uses this activity as its
        // listener, and onClick dispatches by view id.
        this.pageLayout = (RelativeLayout) inflateView(R.layout.local_package);
        this.statusLayout = (RelativeLayout) this.pageLayout.findViewById(R.id.layout);
        this.progressFrame = (FrameLayout) this.pageLayout.findViewById(R.id.progressbar);
        this.bottomLayout = (RelativeLayout) this.pageLayout.findViewById(R.id.button);
        this.pathText = (TextView) this.pageLayout.findViewById(R.id.text);
        this.sizeText = (TextView) this.pageLayout.findViewById(R.id.tx);
        this.countText = (TextView) this.pageLayout.findViewById(R.id.txe);
        this.scanButton = (Button) this.pageLayout.findViewById(R.id.re);
        this.emptyScanLayout = (LinearLayout) this.pageLayout.findViewById(R.id.search_layout);
        this.scanningLayout = (LinearLayout) this.pageLayout.findViewById(R.id.scan_layout);
        this.rescanButton = (Button) this.pageLayout.findViewById(R.id.rescan);
        // On large screens the two scan buttons get 4dp between their icon and their text.
        if (isLargeScreen()) {
            this.scanButton.setCompoundDrawablePadding(dpToPx(4.0f));
            this.rescanButton.setCompoundDrawablePadding(dpToPx(4.0f));
        }
        this.deleteButton = (Button) this.pageLayout.findViewById(R.id.delete);
        this.selectAllCheckBox = (CheckBox) this.pageLayout.findViewById(R.id.checkbox);
        this.selectAllCheckBox.setButtonDrawable(getThemeDrawable(R.drawable.btn_check));
        this.editHintView = this.pageLayout.findViewById(R.id.et_comment);
        this.selectAllLayout = (FrameLayout) this.pageLayout.findViewById(R.id.tv);
        this.emptyScanLayout.setOnClickListener(this);
        this.selectAllCheckBox.setOnClickListener(this);
        this.selectAllLayout.setOnClickListener(this);
        this.scanButton.setOnClickListener(this);
        this.scanningLayout.setOnClickListener(this);
        this.rescanButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.editHintView.setOnClickListener(this);
        return this.pageLayout;
    }

    @SuppressLint({"InlinedApi"})
    public View initViews() {
        // Builds the empty-state view. Both layouts are inflated so that the same icon setup can
        // be applied to each, and then only one of them is returned.
        View extraContentView = inflateView(R.layout.content_view);
        View defaultContentView = inflateView(R.layout.content_view4);
        ImageView extraIcon = (ImageView) extraContentView.findViewById(R.id.app_icon);
        ImageView defaultIcon = (ImageView) defaultContentView.findViewById(R.id.app_icon);
        Drawable noContentImg = NoContentImageManager.getInstance(this).getNoContentImgDrawable(1, true);
        if (noContentImg != null) {
            if (noContentImg instanceof BitmapDrawable) {
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams extraParams = extraIcon.getLayoutParams();
                ViewGroup.LayoutParams defaultParams = defaultIcon.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) noContentImg).getBitmap();
                if (bitmap != null) {
                    // The icon is scaled to a third of the bitmap's pixel size times the screen
                    // density. For example, a 300x240 bitmap at density 2.0 gives 200x160 px.
                    int iconHeight = (int) ((bitmap.getHeight() * density) / 3.0f);
                    int iconWidth = (int) ((bitmap.getWidth() * density) / 3.0f);
                    extraParams.height = iconHeight;
                    defaultParams.height = iconHeight;
                    extraParams.width = iconWidth;
                    defaultParams.width = iconWidth;
                    extraIcon.setLayoutParams(extraParams);
                    defaultIcon.setLayoutParams(defaultParams);
                }
            }
            extraIcon.setImageDrawable(noContentImg);
            defaultIcon.setImageDrawable(noContentImg);
        }
        // isExtraEnabled picks the layout. In either layout the button returns to the main screen.
        if (isExtraEnabled()) {
            TextView contentTipText = (TextView) extraContentView.findViewById(R.id.content_tip_text);
            contentTipText.setText(getStringRes(R.string.no_local_info));
            TextView extraButton = (TextView) extraContentView.findViewById(R.id.go_top);
            extraButton.setText(R.string.back_to_main_tips);
            extraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.ab_button_bg));
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketBaseActivity.returnToMain(LocalPackageActivity.this);
                }
            });
            return extraContentView;
        }
        TextView defaultTipText = (TextView) defaultContentView.findViewById(R.id.content_tip_text);
        defaultTipText.setText(getStringRes(R.string.no_local_info));
        TextView defaultButton = (TextView) defaultContentView.findViewById(R.id.go_main);
        defaultButton.setTextColor(Color.WHITE);
        defaultButton.setBackgroundDrawable(getThemeDrawable(R.drawable.ab_button_bg));
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketBaseActivity.returnToMain(LocalPackageActivity.this);
            }
        });
        return defaultContentView;
    }

    RelativeLayout.LayoutParams layoutParams = null;

    /**
     * Each overlay (list, empty view, progress bar) gets its own LayoutParams. All sit BELOW
     * progressFrame, and all but the progress bar ABOVE bottomLayout.
     */
    private void initViews6() {
        this.packageListView = new MarketListView(this);
        // groups is still null here. The real data arrives later through packageAdapter.setGroups in
        // updateApkList.
        this.packageAdapter = new LocalAppAdapter(this, this.groups, this.packageListView);
        this.packageAdapter.setListView(this.packageListView);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.progressFrame.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.bottomLayout.getId());
        this.pageLayout.addView(this.packageListView, this.layoutParams);
        // Each ad view is added only when the factory returns one, so the list may have no header
        // and no footer at all.
        View headerAd = AdViewFactory.createFooterAd(this, this.packageListView, "YOUR_AD_SLOT_ID", 4096, false);
        if (headerAd != null) {
            this.packageListView.addHeaderView(headerAd);
        }
        View footerAd = AdViewFactory.createFooterAd(this, this.packageListView, "YOUR_AD_SLOT_ID", 8192, true);
        if (footerAd != null) {
            this.packageListView.addFooterView(footerAd);
        }
        this.packageListView.setAdapter(this.packageAdapter);
        this.packageAdapter.startObserveAppState();
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.progressFrame.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.bottomLayout.getId());
        // The empty view starts hidden. updateApkList and setEditMode decide later whether it is
        // shown.
        this.emptyView = initViews();
        this.emptyView.setVisibility(View.GONE);
        this.pageLayout.addView(this.emptyView, this.layoutParams);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.progressFrame.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.bottomLayout.getId());
        this.scanProgressBar = new MarketProgressBar(this);
        this.scanProgressBar.setProgressBackgroundResource(R.drawable.progressbar_blue_bg);
        this.scanProgressBar.setInitialProgress(0);
        this.scanProgressBar.setProgressResource(R.drawable.progressbar_blue);
        this.scanProgressBar.setProgressTextVisible(false);
        int height = getThemeDimenPixelSize(R.dimen.theme_dimen_progressbar_height);
        // The progress bar is only as high as the theme dimension and sits just below
        // progressFrame, on top of the list.
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.progressFrame.getId());
        this.pageLayout.addView(this.scanProgressBar, this.layoutParams);
        // Shows zero totals and disabled controls until the first data arrives.
        showStats(0L, 0);
        refreshSelection();
    }

    @Override
    public void onMenuItemClick(ActionItem item) {
        int type = item.getId();
        switch (type) {
            // Item 2 is the sort button shown during a scan, so it only explains why sorting is
            // unavailable.
            case 2:
                showToastHint();
                return;
            default:
                // Choosing the sort type that is already active returns early, so no re-sort
                // happens. For example, item 12 when the stored type is 0.
                switch (type) {
                    case 11:
                        if (this.settings.getCurrentApkSortBy() != 3) {
                            this.currentTab = 3;
                            this.settings.setCurrentApkSortBy(3);
                            break;
                        } else {
                            return;
                        }
                    case 12:
                        if (this.settings.getCurrentApkSortBy() != 0) {
                            this.currentTab = 0;
                            this.settings.setCurrentApkSortBy(0);
                            break;
                        } else {
                            return;
                        }
                    case 13:
                        if (this.settings.getCurrentApkSortBy() != 1) {
                            this.currentTab = 1;
                            this.settings.setCurrentApkSortBy(1);
                            break;
                        } else {
                            return;
                        }
                    case 14:
                        if (this.settings.getCurrentApkSortBy() != 2) {
                            this.currentTab = 2;
                            this.settings.setCurrentApkSortBy(2);
                            break;
                        } else {
                            return;
                        }
                    default:
                        break;
                }
                // The sort menu stays disabled until the re-sorted data reaches updateApkList,
                // which enables it again.
                getMarketActionBar().setItemEnabled(1, false);
                reloadApks();
                updateTabTags();
                // Scrolls back to the top after a sort change.
                this.packageListView.setSelection(0);
                return;
        }
    }

    private void updateTabTags() {
        // Both sort buttons show the title of the current sort type.
        getMarketActionBar().getItem(1).setTagText(this.sortTitles[getDefaultMenuId(1)]);
        getMarketActionBar().getItem(2).setTagText(this.sortTitles[getDefaultMenuId(1)]);
    }

    @Override
    public int getDefaultMenuId(int id) {
        if (id == 1) {
            // sort type 3 is listed first in the menu, the others follow in order
            int sortType = this.settings.getCurrentApkSortBy();
            if (sortType == 3) {
                return 0;
            }
            // For example, sort type 0 gives position 1, which is sortTitles[1] and item 12. Any
            // id other than 1 gives -1.
            return sortType + 1;
        }
        return -1;
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    private void showPath(int progress, String msg) {
        // A progress of 0 or less is shown as 1, so the bar shows some progress as soon as a
        // report arrives. An empty path falls back to the external storage root.
        int shownProgress = progress <= 0 ? 1 : progress;
        if (TextUtils.isEmpty(msg)) {
            msg = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        this.pathText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.pathText.setText(getString(R.string.scanning_path_3) + msg);
        this.scanProgressBar.setScaledProgress(shownProgress, false);
    }

    private void setScanning(boolean scanning) {
        // While scanning, the path and progress bar replace the status area, delete is disabled,
        // and the scanning button replaces the scan button.
        if (scanning) {
            this.pathText.setVisibility(View.VISIBLE);
            this.statusLayout.setVisibility(View.GONE);
            this.scanProgressBar.setVisibility(View.VISIBLE);
            this.deleteButton.setEnabled(false);
            this.scanningLayout.setVisibility(View.VISIBLE);
            this.emptyScanLayout.setVisibility(View.GONE);
            // The storage root is written only when no path has been shown yet, so the last
            // reported path is kept.
            if (TextUtils.isEmpty(this.pathText.getText())) {
                this.pathText.setText(getString(R.string.scanning_path_3) + Environment.getExternalStorageDirectory().getAbsolutePath());
                return;
            }
            return;
        }
        this.pathText.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.VISIBLE);
        this.scanProgressBar.setVisibility(View.GONE);
        // After a scan, delete is enabled only if something is selected.
        if (this.selectedApks.size() > 0) {
            this.deleteButton.setEnabled(true);
        } else {
            this.deleteButton.setEnabled(false);
        }
        this.scanningLayout.setVisibility(View.GONE);
        this.emptyScanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds selectedApks from the items' selected flags. The select-all box ends up checked
     * only if allApks is non-empty and every item is flagged. For example, with 3 items of which 2
     * are flagged, selectedApks holds 2, delete is enabled (outside edit mode) and the box is
     * unchecked.
     */
    public void refreshSelection() {
        boolean allSelected;
        this.selectedApks.clear();
        if (this.allApks != null && this.allApks.size() > 0) {
            allSelected = true;
            for (int i = 0; i < this.allApks.size(); i++) {
                LocalApkInfo app = this.allApks.get(i);
                if (!app.isSelected()) {
                    allSelected = false;
                    this.selectedApks.remove(app);
                } else if (!this.selectedApks.contains(app)) {
                    this.selectedApks.add(app);
                }
            }
        } else {
            allSelected = false;
        }
        if (this.selectedApks.size() > 0 && !this.editing) {
            this.deleteButton.setEnabled(true);
        } else {
            this.deleteButton.setEnabled(false);
        }
        if (this.allApks == null || this.allApks.size() <= 0 || this.editing) {
            this.selectAllCheckBox.setEnabled(false);
            this.selectAllLayout.setEnabled(false);
        } else {
            this.selectAllCheckBox.setEnabled(true);
            this.selectAllLayout.setEnabled(true);
        }
        this.selectAllCheckBox.setChecked(allSelected);
    }

    private void showStats(long allApkSize, int count) {
        // A size of -1 is shown as the unknown-size text, and any other value is formatted by
        // FormatUtils.
        String sizeString = allApkSize == -1 ? getString(R.string.count_installed_app_unknow) : FormatUtils.formatSize(allApkSize);
        this.countText.setText(getString(R.string.count_installed_app) + count);
        this.sizeText.setText(getString(R.string.size_installed_app) + sizeString);
    }

    private void updateApkList(List<BaseGroupInfo<LocalApkInfo>> apkList) {
        // Flattens the groups into one list and skips null entries. For example, groups holding
        // [a, b] and [c, null] give a count of 3 and the sum of 3 sizes.
        long allApkSize = 0;
        List<LocalApkInfo> allApks = new ArrayList<>();
        int count = 0;
        if (apkList != null) {
            for (int i = 0; i < apkList.size(); i++) {
                List<LocalApkInfo> list = apkList.get(i).getItems();
                for (int j = 0; j < list.size(); j++) {
                    LocalApkInfo localApkInfo = list.get(j);
                    if (localApkInfo != null) {
                        allApkSize += localApkInfo.getAppSize();
                        count++;
                        allApks.add(localApkInfo);
                    }
                }
            }
        }
        // apkList may be null. The adapter receives it as it is, and allApks becomes an empty
        // list.
        this.groups = apkList;
        this.allApks = allApks;
        this.packageAdapter.setData(this.groups);
        notifyAdapterChanged(this.packageAdapter);
        showStats(allApkSize, count);
        refreshSelection();
        // Outside a scan, a non-empty result shows the list and enables sorting. During a scan,
        // list visibility is left to setEditMode.
        if (!this.editing && this.groups != null && this.groups.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.packageListView.setVisibility(View.VISIBLE);
            getMarketActionBar().setItemEnabled(1, true);
            getMarketActionBar().getItem(1).setTagTextColor(getThemeColor(R.color.action_bar_item_text_normal));
            getMarketActionBar().getItem(2).setTagTextColor(getThemeColor(R.color.action_bar_item_text_normal));
        } else {
            getMarketActionBar().setItemEnabled(1, false);
            getMarketActionBar().getItem(1).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
            getMarketActionBar().getItem(2).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
        }
        // Outside a scan, an empty or null result shows the empty view instead of the list.
        if (!this.editing && (this.groups == null || this.groups.size() == 0)) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.packageListView.setVisibility(View.GONE);
        }
    }

    private void setEditMode(boolean isEdit) {
        this.editing = isEdit;
        getMarketActionBar().setItemEnabled(1, !isEdit);
        if (!isEdit) {
            // Leaving edit mode means the scan has ended, so the progress bar is reset.
            this.scanProgressBar.setScaledProgress(0, false);
            if (this.selectedApks.size() > 0) {
                this.deleteButton.setEnabled(true);
            }
            // allApks is never null here, because onCreate creates it and updateApkList only ever
            // replaces it with a new list.
            if (this.allApks.size() > 0) {
                this.selectAllCheckBox.setEnabled(true);
                this.selectAllLayout.setEnabled(true);
                this.emptyView.setVisibility(View.GONE);
                this.packageListView.setVisibility(View.VISIBLE);
                getMarketActionBar().setItemEnabled(1, true);
                getMarketActionBar().getItem(1).setTagTextColor(getThemeColor(R.color.action_bar_item_text_normal));
                getMarketActionBar().getItem(2).setTagTextColor(getThemeColor(R.color.action_bar_item_text_normal));
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
                this.packageListView.setVisibility(View.GONE);
                getMarketActionBar().getItem(1).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
                getMarketActionBar().getItem(2).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
                getMarketActionBar().setItemEnabled(1, false);
            }
            // Outside a scan the usable sort button is shown, and the group 2 button that only
            // gives a hint is hidden.
            getMarketActionBar().setItemVisibility(1, View.VISIBLE);
            getMarketActionBar().setItemVisibility(2, View.GONE);
            this.editHintView.setVisibility(View.GONE);
        } else {
            // During a scan the list stays visible even if it is empty, while all editing controls
            // and the sort menu are locked.
            this.emptyView.setVisibility(View.GONE);
            this.packageListView.setVisibility(View.VISIBLE);
            this.deleteButton.setEnabled(false);
            this.selectAllCheckBox.setEnabled(false);
            this.selectAllLayout.setEnabled(false);
            getMarketActionBar().getItem(1).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
            getMarketActionBar().getItem(2).setTagTextColor(getThemeColor(R.color.action_bar_item_text_not_selected));
            getMarketActionBar().setItemVisibility(1, View.GONE);
            getMarketActionBar().setItemVisibility(2, View.VISIBLE);
            this.editHintView.setVisibility(View.VISIBLE);
        }
        // Recomputes the delete state from the final selection and mode.
        if (this.selectedApks.size() > 0 && !this.editing) {
            this.deleteButton.setEnabled(true);
        } else {
            this.deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                showDeleteDialog();
                return;
            case R.id.re:
            // The scan button and the empty-scan layout start a scan that is not forced and shows
            // a notification.
            case R.id.search_layout:
                startScan(true, true, false);
                return;
            case R.id.rescan:
            // The rescan button and the scanning layout start a forced scan.
            case R.id.scan_layout:
                rescan();
                return;
            case R.id.tv:
                // A click on the surrounding layout does not toggle the box, so the box is flipped
                // here before the shared select-all logic runs.
                this.selectAllCheckBox.setChecked(this.selectAllCheckBox.isChecked() ? false : true);
                toggleSelectAll();
                return;
            case R.id.checkbox:
                toggleSelectAll();
                return;
            case R.id.et_comment:
                showToastHint();
                return;
            default:
                return;
        }
    }

    private void startScan(final boolean rescan, final boolean isShowNotification, final boolean force) {
        // The scan runs off the UI thread. The UI changes only through the observer callbacks,
        // which post their work to the UI thread.
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.apkManager.scanLocalPackage(rescan, isShowNotification, force);
            }
        });
    }

    private void reloadApks() {
        // Resets the shared isChangeSelect flag before sorting on a background thread.
        SortDataManager.isChangeSelect = false;
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.apkManager.sortApk();
            }
        });
    }

    private void rescan() {
        startScan(true, true, true);
    }

    private void toggleSelectAll() {
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state. The surrounding layout flips it by hand in onClick.
        boolean isCheck = this.selectAllCheckBox.isChecked();
        if (this.allApks != null && this.allApks.size() > 0) {
            for (int i = 0; i < this.allApks.size(); i++) {
                LocalApkInfo app = this.allApks.get(i);
                app.setSelected(isCheck);
                if (isCheck) {
                    if (!this.selectedApks.contains(app)) {
                        this.selectedApks.add(app);
                    }
                } else {
                    this.selectedApks.remove(app);
                }
            }
        }
        if (this.selectedApks.size() > 0) {
            this.deleteButton.setEnabled(true);
        } else {
            this.deleteButton.setEnabled(false);
        }
        // Redraws the rows so their check marks match the new flags.
        notifyAdapterChanged(this.packageAdapter);
    }

    private void showDeleteDialog() {
        // The message shows the selection size at the moment the dialog opens. The listener
        // receives the live selectedApks list and batch mode.
        showAlertDialogText(6, null, getThemeString(R.string.delete_dialog_message, Integer.valueOf(this.selectedApks.size())), getStringRes(R.string.confirm), new ApkRemoveListener(this.selectedApks, this, true), null, null);
    }

    @Override
    public void onApkCountChanged(final List<BaseGroupInfo<LocalApkInfo>> apkList) {
        // The manager may call this from its worker thread, so the list update is posted to the UI
        // thread.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.updateApkList(apkList);
            }
        });
    }

    @Override
    public void onStateChanged(final boolean isScanning) {
        // Edit mode follows the scan state: it is on while scanning and off once the scan ends.
        if (isScanning) {
            this.scanBegin = System.currentTimeMillis();
        } else {
            this.scanEnd = System.currentTimeMillis();
        }
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.setEditMode(isScanning);
            }
        });
    }

    @Override
    public void onSorted(final List<BaseGroupInfo<LocalApkInfo>> apkList) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.updateApkList(apkList);
            }
        });
    }

    @Override
    public void onApkDeleted(List<LocalApkInfo> apks) {
    }

    @Override
    public void onProgressChanged(final int progress, final String path) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.showPath(progress, path);
            }
        });
    }

    @Override
    public void onSDUnmounted() {
        // When storage goes away, the user is told and sorting is disabled. The list is left as it
        // was.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.showToast((CharSequence) LocalPackageActivity.this.getString(R.string.msg_storage_unavailable), Toast.LENGTH_SHORT);
                LocalPackageActivity.this.getMarketActionBar().setItemEnabled(1, false);
                LocalPackageActivity.this.getMarketActionBar().getItem(1).setTagTextColor(LocalPackageActivity.this.getThemeColor(R.color.action_bar_item_text_not_selected));
                LocalPackageActivity.this.getMarketActionBar().getItem(2).setTagTextColor(LocalPackageActivity.this.getThemeColor(R.color.action_bar_item_text_not_selected));
            }
        });
    }

    @Override
    public void onProgressVisibleChanged(final boolean scanning) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.setScanning(scanning);
            }
        });
    }

    private void showToastHint() {
        showToast((CharSequence) getString(R.string.local_apk_total_used_hint), Toast.LENGTH_SHORT);
    }

    /**
     * Deletes the given APKs on a background thread behind a loading dialog that cannot be
     * cancelled, then re-sorts the list. In batch mode the files are deleted through the manager;
     * otherwise the entries are only dropped from the manager's in-memory data by package name.
     */
    class ApkRemoveListener implements DialogInterface.OnClickListener {
        public List<LocalApkInfo> apks;
        private MarketBaseActivity activity;
        private boolean batch;

        public ApkRemoveListener(List<LocalApkInfo> apks, MarketBaseActivity activity, boolean isBatch) {
            this.apks = apks;
            this.activity = activity;
            this.batch = isBatch;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final LoadingDialog loading = new LoadingDialog(this.activity);
            loading.setCancelable(false);
            loading.setMessage(R.string.local_loading_tip);
            loading.show();
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    // The total is taken before any deletion. It is used to log one event for each
                    // APK that was requested for deletion.
                    int total = ApkRemoveListener.this.apks.size();
                    int n = 0;
                    // In the non-batch path n stays 0, so no success toast is shown.
                    if (!ApkRemoveListener.this.batch) {
                        Logger.debug("onClick remove apk");
                        for (int i = 0; i < ApkRemoveListener.this.apks.size(); i++) {
                            LocalPackageActivity.this.apkManager.deleteLocalApkFromRam(ApkRemoveListener.this.apks.get(i).getPackageName());
                        }
                    } else {
                        // deletedApks returns the number of APKs deleted, which is used for the
                        // toast.
                        n = LocalPackageActivity.this.apkManager.deletedApks(ApkRemoveListener.this.apks);
                    }
                    if (loading != null) {
                        loading.dismiss();
                    }
                    // The toast appears only if at least one APK was deleted.
                    if (n > 0) {
                        LocalPackageActivity.this.showToast((CharSequence) LocalPackageActivity.this.getThemeString(R.string.msg_uninstalled_apps, Integer.valueOf(n)), Toast.LENGTH_SHORT);
                    }
                    // Re-sorts after the deletion so the list and totals show what is left.
                    LocalPackageActivity.this.reloadApks();
                    for (int i = 0; i < total; i++) {
                        EventLogger.getInstance(LocalPackageActivity.this).log("LOCAL_APK", 2);
                    }
                }
            });
        }
    }
}
