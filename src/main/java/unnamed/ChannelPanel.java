/*
 * Shows channels as tabs over a pager and, in an expandable edit panel, as two grids: a
 * drag-sortable grid of selected channels and a grid of unselected ones. channelList is the one
 * shared source. The tabs and both adapters are rebuilt from lists filtered out of it, and
 * applyChannelList swaps in a new list on the activity's thread, or holds it until the view is
 * attached. In edit mode, loadChannels merges a stored column list with the data source on a
 * background thread through syncChannels and diffChannels. Expanding the panel backs the list up,
 * and clicks then animate snapshots of items between the grids. Collapsing rebuilds channelList
 * from the grids and writes it back to the data source only when it differs from the backup.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.ui.BaseActivity;
import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.zhiyoo.MarketBaseDragGrid;
import com.priravan.market.ui.widget.zhiyoo.ZhiYooScrollView;
import com.priravan.market.ui.widget.zhiyoo.ZhiyooDragGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Channel panel that combines a top channel tab bar with an expandable edit panel.
 * The edit panel holds a drag-sortable grid of selected channels and a grid of
 * unselected channels; clicking an item moves it between the two grids.
 */
public abstract class ChannelPanel extends MarketTabPageView implements View.OnClickListener, AdapterView.OnItemClickListener, MarketBaseDragGrid.DeleteModeChangeListener {
    /**
     * The master list of every channel, selected or not. The tabs and both grids are derived from
     * it through getSelectedList and getUnSelectedList. It is replaced as a whole by loadChannels,
     * by rebuildChannelList and by the update that applyChannelList runs.
     */
    private List<ChannelItem> channelList;
    /**
     * Set when syncChannels starts and cleared only when a merge actually runs. It stays true when
     * a background merge found the edit panel showing and skipped, which is how collapseEditPanel
     * knows a merge is still owed.
     */
    private boolean syncing;
    /**
     * Both adapters are created lazily by refreshAdapters and stay null until the first list is
     * applied. expandEditPanel refuses to open while the selected adapter is null.
     */
    private ImageGridAdapter selectedAdapter;
    private SelectableListAdapter2 unselectedAdapter;
    private ZhiyooDragGrid dragGrid;
    private GridView unselectedGrid;
    private boolean attached;
    /**
     * Holds the update built by applyChannelList while the view is not attached. A later call
     * replaces an earlier one, so only the newest list is applied once onAttachedToWindow posts
     * it.
     */
    private Runnable pendingUpdate;
    private ImageButton expandButton;
    private View topBar, maskView;
    private LinearLayout scrollLayout;
    private View topPanel;
    private TextView hintText;
    private ZhiYooScrollView editChannelLayout;
    private Button actionButton;
    protected Animation fadeInAnim, fadeOutAnim;
    private Animation showAnim, hideAnim;
    /**
     * True while a grid move or the top panel's show or hide animation runs; onItemClick ignores
     * every click while it is set.
     */
    private boolean animating;
    private DataSource dataSource;
    /**
     * Mirrors the drag grid's delete mode in edit mode, and through initViews keeps the bottom bar
     * visible while that mode is on.
     */
    private boolean hasChanged;
    private Context context;
    private View bottomBar;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, with -1 meaning no gesture is being tracked.
     */
    private int touchX = -1, touchY = -1;
    /**
     * Display height in pixels, read once in setup; animateItemMove keeps a moving snapshot's
     * target from going below it.
     */
    private int screenHeight;
    /**
     * Copies made by duplicate() of the channel list, taken when the panel expands or when a
     * background merge starts; collapseEditPanel compares the grids' final order against it.
     */
    private List<ChannelItem> savedChannelList;
    private MarketBaseActivity marketActivity;

    /**
     * The activity is kept for dimension lookups, dp conversion and the action bar height.
     */
    public ChannelPanel(MarketBaseActivity marketBaseActivity) {
        super(marketBaseActivity, false);
        this.marketActivity = marketBaseActivity;
    }

    public View getTopBar() {
        return this.topBar;
    }

    /**
     * Puts the header, when there is one, first in this layout at full width, with its height from
     * a dimension resource and its id assigned before it is added.
     */
    @Override
    protected void layoutViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getDimenPixelSize(2131165267));
        if (this.header != null) {
            this.header.setId(2131296284);
            addView(this.header, 0, layoutParams);
        }
    }

    /**
     * Wires the views of the layout inflated by createViews: the expand button, the edit panel,
     * both grids, the hint text and the action button. Overscroll effects are switched off on the
     * drag grid, and from API 9 also on the unselected grid and the panel's scroll view. The top
     * panel's show and hide animations report to TabAnimationListener, which drives the animating
     * flag and the expand button. Fades run on the panel and its mask, and every animation lasts
     * 200 ms.
     */
    @Override
    @TargetApi(9)
    protected void setup() {
        super.setup();
        getTabBar().setShowingTabCount(-2);
        this.tabBar.setFlingEnbaled(true);
        this.expandButton = (ImageButton) findViewById(2131296832);
        this.expandButton.setOnClickListener(this);
        this.editChannelLayout = (ZhiYooScrollView) findViewById(2131296809);
        this.editChannelLayout.setOnClickListener(this);
        this.topPanel = findViewById(2131296810);
        this.dragGrid = (ZhiyooDragGrid) findViewById(2131296806);
        this.dragGrid.setOnItemClickListener(this);
        this.dragGrid.setOnDeleteModeChangeListener(this);
        this.dragGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.unselectedGrid = (GridView) findViewById(2131297332);
        this.unselectedGrid.setOnItemClickListener(this);
        if (Build.VERSION.SDK_INT >= 9) {
            this.editChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.unselectedGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.editChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.topBar = findViewById(2131297673);
        this.maskView = findViewById(2131296935);
        this.hintText = (TextView) findViewById(2131296939);
        this.hintText.setText(getTopHintText());
        this.hintText.setOnClickListener(this);
        this.actionButton = (Button) findViewById(2131296808);
        this.actionButton.setText(2131558736);
        this.actionButton.setOnClickListener(this);
        this.bottomBar = findViewById(2131296937);
        this.scrollLayout = (LinearLayout) findViewById(2131296455);
        this.showAnim = AnimationUtils.loadAnimation(getContext(), 2130772006);
        this.showAnim.setDuration(200L);
        this.showAnim.setAnimationListener(new TabAnimationListener(0));
        this.hideAnim = AnimationUtils.loadAnimation(getContext(), 2130772009);
        this.hideAnim.setDuration(200L);
        this.hideAnim.setAnimationListener(new TabAnimationListener(4));
        this.fadeInAnim = AnimationUtils.loadAnimation(getContext(), 2130771979);
        this.fadeInAnim.setDuration(200L);
        this.fadeOutAnim = AnimationUtils.loadAnimation(getContext(), 2130771980);
        this.fadeOutAnim.setDuration(200L);
        this.screenHeight = this.activity.getWindowManager().getDefaultDisplay().getHeight();
        // In edit mode the scroll view stretches its content to fill the viewport; otherwise the
        // content keeps its natural height.
        if (isEditMode()) {
            this.editChannelLayout.setFillViewport(true);
        } else {
            this.editChannelLayout.setFillViewport(false);
        }
    }

    protected int getActionBarHeight() {
        return this.marketActivity.getActionBarHeight();
    }

    /**
     * Returns the string resource shown in the hint text normally; getTopChangeHintText gives the
     * one shown while the drag grid is in delete mode.
     */
    protected abstract int getTopHintText();

    protected abstract int getTopChangeHintText();

    /**
     * Inflates the panel layout into this view and picks up the tab bar and pager that the base
     * class works with.
     */
    @Override
    protected void createViews() {
        inflate(getContext(), 2131427404, this);
        this.tabBar = (PagerTabBar3) findViewById(2131297614);
        this.pager = (MarketViewPager) findViewById(2131297258);
        this.pager.setIsPageDockGetLastPos(true);
    }

    /**
     * The action button toggles the drag grid's delete mode. The expand button opens or closes the
     * edit panel, but only while this panel is visible. Clicks from the hint text and the edit
     * panel, which also report here, end without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131296808:
                this.dragGrid.setInDeleteMode(!this.dragGrid.isInDeleteMode());
                return;
            case 2131296832:
                if (getVisibility() == View.VISIBLE) {
                    if (isEditPanelShowing()) {
                        collapseEditPanel();
                        return;
                    } else {
                        expandEditPanel();
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Sets the bottom bar's margin to 15 dp and chooses its visibility. In edit mode the bar and
     * its companion view share one visibility. They show when the unselected adapter exists and
     * does not hold exactly one entry, or while delete mode is on. Otherwise they become invisible
     * and the margin drops to zero, so a null unselected adapter with delete mode off hides them.
     * Outside edit mode the companion views and the action button are removed, and the bar always
     * shows.
     */
    public void initViews() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomBar.getLayoutParams();
        if (this.marketActivity != null) {
            layoutParams.bottomMargin = this.marketActivity.dpToPx(15.0f);
        } else {
            layoutParams.bottomMargin = BaseActivity.dpToPx(this.context, 15.0f);
        }
        if (isEditMode()) {
            int visibility;
            if ((this.unselectedAdapter != null && this.unselectedAdapter.getCount() != 1) || this.hasChanged) {
                visibility = 0;
            } else {
                visibility = 4;
                layoutParams.bottomMargin = 0;
            }
            this.bottomBar.setVisibility(visibility);
            findViewById(2131296936).setVisibility(visibility);
        } else {
            findViewById(2131296938).setVisibility(View.GONE);
            findViewById(2131296936).setVisibility(View.GONE);
            this.actionButton.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only VISIBLE counts. collapseEditPanel leaves the panel INVISIBLE, which reads as closed.
     */
    private boolean isEditPanelShowing() {
        return this.editChannelLayout != null && this.editChannelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Subclasses return true to turn on the editing behaviour: the background merge in
     * loadChannels, moving items between grids on click, and publishing the reordered list on
     * collapse.
     */
    protected boolean isEditMode() {
        return false;
    }

    /**
     * Must be set before loadChannels runs, and in edit mode before the panel collapses, since
     * both read it without a null check.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public View getEditChannelLayout() {
        return this.editChannelLayout;
    }

    protected abstract int getPanelUiNode();

    /**
     * One page per entry of getColumnList, which by default holds only the selected channels.
     */
    @Override
    public int getPageCount() {
        Logger.debug("getPageCount:" + getColumnList().size());
        return getColumnList().size();
    }

    /**
     * A position past the end yields an empty title instead of an exception.
     */
    @Override
    public CharSequence getTabTitle(int position) {
        if (position >= getColumnList().size()) {
            return "";
        }
        return getColumnList().get(position).getChannelName();
    }

    protected int getCurrentColumnId() {
        // Reads the column list, whose positions match the tab positions.
        return getColumnList().get(getSelection()).getChannelId();
    }

    /**
     * Clamps a negative selection from the base class to 0, so callers that index lists with it
     * never pass -1.
     */
    @Override
    public int getSelection() {
        return Math.max(0, super.getSelection());
    }

    /**
     * Returns the channel's position among the selected channels, which with the default
     * getColumnList is its tab position. The first match wins, and -1 means the id is not among
     * the selected channels.
     */
    public int indexOfChannelId(int channelId) {
        List<ChannelItem> selectedList = getSelectedList();
        for (int index = 0; index < selectedList.size(); index++) {
            if (selectedList.get(index).getChannelId() == channelId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Source of tab titles, page count and page keys. Subclasses may override it; the default is
     * the selected channels.
     */
    protected List<ChannelItem> getColumnList() {
        return getSelectedList();
    }

    /**
     * Builds a new list on each call, in channelList order, holding ChannelItem instances made by
     * the copy constructor from the selected entries. A null channelList gives an empty list.
     * getUnSelectedList is the same with the filter inverted.
     */
    protected List<ChannelItem> getSelectedList() {
        ArrayList result = new ArrayList();
        if (this.channelList == null) {
            return result;
        }
        for (ChannelItem original : this.channelList) {
            ChannelItem channelItem = new ChannelItem(original);
            if (channelItem.isSelected()) {
                result.add(channelItem);
            }
        }
        return result;
    }

    protected List<ChannelItem> getUnSelectedList() {
        ArrayList result = new ArrayList();
        if (this.channelList == null) {
            return result;
        }
        for (ChannelItem original : this.channelList) {
            ChannelItem channelItem = new ChannelItem(original);
            if (!channelItem.isSelected()) {
                result.add(channelItem);
            }
        }
        return result;
    }

    /**
     * getChannelItemList supplies the latest channels for loading and merging. setChannelItemList
     * receives the edited list when the panel collapses with changes.
     */
    public interface DataSource {
        List<ChannelItem> getChannelItemList();

        void setChannelItemList(List<ChannelItem> list);
    }

    /**
     * Outside edit mode the data source's list becomes channelList as is, and the tabs and grids
     * refresh on the calling thread. In edit mode the list is copied and, on a new thread, merged
     * with the columns from ColumnDao.findAll, which serve as the stored list. A null or empty
     * source list skips the merge entirely.
     */
    protected void loadChannels() {
        if (isEditMode()) {
            // merge the stored columns with the data source's list off the UI thread
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    List<ChannelItem> channelItemList = ChannelPanel.this.dataSource.getChannelItemList();
                    if (channelItemList != null && channelItemList.size() != 0) {
                        ArrayList arrayList = new ArrayList(channelItemList);
                        ColumnDao instance = ColumnDao.getInstance(ChannelPanel.this.getContext());
                        ChannelPanel.this.syncChannels(instance.findAll(), arrayList, false);
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.setPriority(Thread.MAX_PRIORITY);
            try {
                thread.start();
            } catch (InternalError e) {
            }
        } else {
            this.channelList = this.dataSource.getChannelItemList();
            updatePanel();
            refreshAdapters();
        }
    }

    /**
     * Rebuilds channelList from what the grids show: selected items first in drag order, then the
     * unselected ones. Order ids run from 0 across both groups, so two selected items and one
     * unselected item get 0, 1 and 2. The new lists hold the adapters' own item objects, so the
     * selected flags and order ids set here also change the items the adapters hold.
     */
    private void rebuildChannelList() {
        ArrayList list = new ArrayList();
        int orderId = 0;
        if (this.selectedAdapter != null) {
            List items = this.selectedAdapter.getItems();
            List<ChannelItem> selected = new ArrayList<>(items);
            for (ChannelItem channelItem : selected) {
                channelItem.setSelected(true);
                channelItem.setOrderId(orderId);
                orderId++;
            }
            list.addAll(selected);
        }
        if (this.unselectedAdapter != null) {
            List items2 = this.unselectedAdapter.getItems();
            List<ChannelItem> unselected = new ArrayList<>(items2);
            for (ChannelItem channelItem : unselected) {
                channelItem.setSelected(false);
                channelItem.setOrderId(orderId);
                orderId++;
            }
            list.addAll(unselected);
        }
        this.channelList = list;
    }

    /**
     * Merges the stored column list with a fresh list from the data source and publishes the
     * result. When afterCollapse is false the stored list is backed up first. When afterCollapse
     * is false and the edit panel is showing, nothing is merged, so a background load never
     * rewrites the grids the user is editing.
     */
    protected synchronized void syncChannels(List<ChannelItem> stored, List<ChannelItem> fresh, boolean afterCollapse) {
        List merged;
        if (!afterCollapse) {
            backupChannels(stored);
        }
        this.syncing = true;
        if (!isEditPanelShowing() || afterCollapse) {
            // A null or empty stored list starts from empty, so every fresh item becomes an
            // addition.
            if (stored == null || stored.size() <= 0) {
                merged = new ArrayList();
            } else {
                merged = new ArrayList(stored);
            }
            // Removals go first, then each modified item replaces its stored match in place, then
            // additions are appended in fresh order, and order ids are renumbered from 1. Items
            // present in both lists keep their stored position. For example, stored A, B, C and
            // fresh B', C, D, where B' renames B, give removed A, modified B' and added D. The
            // merged list is then B', C, D with ids 1, 2, 3. An unchanged item keeps its stored
            // copy, including its selected flag.
            if (hasChanges(merged, fresh)) {
                List added = new ArrayList();
                List removed = new ArrayList();
                List modified = new ArrayList();
                diffChannels(merged, fresh, added, removed, modified);
                Iterator<ChannelItem> it = removed.iterator();
                while (it.hasNext()) {
                    int index = findChannelIndex(it.next(), merged, 0);
                    if (index >= 0) {
                        merged.remove(index);
                    }
                }
                Iterator<ChannelItem> it2 = modified.iterator();
                while (it2.hasNext()) {
                    ChannelItem next = it2.next();
                    int index = findChannelIndex(next, merged, 0);
                    if (index >= 0) {
                        merged.set(index, next);
                    }
                }
                Iterator<ChannelItem> it3 = added.iterator();
                while (it3.hasNext()) {
                    merged.add(it3.next());
                }
                assignOrderIds(merged);
                this.syncing = false;
                applyChannelList(merged);
            } else {
                this.syncing = false;
                // Even with nothing to change, the list is applied while no adapter exists yet, so
                // the first load still fills the tabs and grids.
                if (this.selectedAdapter == null) {
                    applyChannelList(merged);
                }
            }
        }
    }

    /**
     * Numbers order ids from 1 in list position order.
     */
    private void assignOrderIds(List<ChannelItem> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setOrderId(i + 1);
        }
    }

    /**
     * The count covers all channels, selected or not. With one channel or none the top bar is
     * hidden, and the method returns before the tab adapter is notified. The expand button shows
     * only with more than five channels: visibility 0 is VISIBLE and 8 is GONE.
     */
    protected void updatePanel() {
        if (this.channelList.size() <= 1) {
            this.topBar.setVisibility(View.GONE);
            return;
        }
        ImageButton imageButton = this.expandButton;
        int visibility = 8;
        if (this.channelList.size() > 5) {
            visibility = 0;
        }
        imageButton.setVisibility(visibility);
        this.topBar.setVisibility(View.VISIBLE);
        getTabAdapter().notifyDataSetChanged();
    }

    /**
     * Creates each adapter on the first call and binds it to its grid. Later calls give the
     * existing adapters fresh lists from channelList and notify them. The item background depends
     * on the mode, and the unselected adapter's footer is enabled only in edit mode.
     */
    private void refreshAdapters() {
        int itemBackground = isEditMode() ? 2131231707 : 2131231708;
        if (this.selectedAdapter == null) {
            this.selectedAdapter = new ImageGridAdapter(getContext(), getSelectedList(), itemBackground, this.dragGrid);
            this.dragGrid.setAdapter(this.selectedAdapter);
        } else {
            this.selectedAdapter.setItems(getSelectedList());
            this.selectedAdapter.notifyDataSetChanged();
        }
        if (this.unselectedAdapter == null) {
            this.unselectedAdapter = new SelectableListAdapter2(getContext(), getUnSelectedList());
            this.unselectedGrid.setAdapter(this.unselectedAdapter);
        } else {
            this.unselectedAdapter.setItems(getUnSelectedList());
            this.unselectedAdapter.notifyDataSetChanged();
        }
        if (isEditMode()) {
            this.unselectedAdapter.setFooterEnabled(true);
        } else {
            this.unselectedAdapter.setFooterEnabled(false);
        }
    }

    /**
     * The work is wrapped in a runnable because syncChannels may call this from the background
     * thread started by loadChannels. The runnable replaces channelList and reselects the tab the
     * selected grid marks. It then refreshes the top bar, the pager and both adapters.
     */
    private void applyChannelList(final List<ChannelItem> list) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                ChannelPanel.this.channelList = list;
                if (ChannelPanel.this.selectedAdapter != null) {
                    ChannelPanel.this.selectTab(ChannelPanel.this.selectedAdapter.getSelectedPosition());
                }
                ChannelPanel.this.updatePanel();
                ChannelPanel.this.pager.dataSetChanged();
                ChannelPanel.this.refreshAdapters();
            }
        };
        // not yet attached: run once the view is attached to its window
        if (!this.attached) {
            this.pendingUpdate = update;
        } else if (android.os.Process.myTid() == this.activity.getThreadId()) {
            // On the activity's own thread the update runs at once; any other thread posts it to
            // this view's message queue.
            update.run();
        } else {
            post(update);
        }
    }

    /**
     * Posting the pending update, rather than running it here, lets attachment finish before the
     * lists change. The field is cleared so the update runs only once.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        if (this.pendingUpdate != null) {
            post(this.pendingUpdate);
            this.pendingUpdate = null;
        }
    }

    /**
     * Runs diffChannels with throwaway out-lists and keeps only its verdict.
     */
    private boolean hasChanges(List<ChannelItem> stored, List<ChannelItem> fresh) {
        return diffChannels(stored, fresh, new ArrayList(), new ArrayList(), new ArrayList());
    }

    /**
     * Returns true if anything differs. stored is the stored list and fresh is the new one. added
     * receives items of fresh whose id is not in stored. removed receives items of stored whose id
     * is not in fresh. modified receives items present in both whose name or editable flag
     * differs. A null stored counts as changed only when fresh is not null; a null fresh never
     * counts as changed, and the out-lists are then left untouched.
     */
    private boolean diffChannels(List<ChannelItem> stored, List<ChannelItem> fresh, List<ChannelItem> added, List<ChannelItem> removed, List<ChannelItem> modified) {
        if (stored == null) {
            return fresh != null;
        } else if (fresh == null) {
            return false;
        }
        // Works on copies, so neither input list changes; only the three out-lists are written.
        ArrayList storedCopy = new ArrayList(stored);
        ArrayList<ChannelItem> freshCopy = new ArrayList<>(fresh);
        added.clear();
        removed.clear();
        modified.clear();
        // Walks fresh backwards. Each matched id is removed from the copy, so after the loop the
        // copy holds only the removed items. Duplicate ids are therefore matched one for one.
        for (int index = freshCopy.size() - 1; index >= 0; index--) {
            ChannelItem channelItem = freshCopy.get(index);
            int storedIndex = findChannelIndex(channelItem, storedCopy, 0);
            if (storedIndex >= 0) {
                // Depth 2 compares only id, name and editable flag, so a change to the selected
                // flag or the order id alone never counts as modified. The item recorded is the
                // one from fresh.
                if (findChannelIndex(channelItem, storedCopy, 2) < 0) {
                    modified.add(channelItem);
                }
                storedCopy.remove(storedIndex);
            } else {
                added.add(channelItem);
            }
        }
        removed.addAll(storedCopy);
        if (added.size() > 0) {
            // The backward walk collected additions last to first. Reversing them restores fresh's
            // order. For example, additions C then D in fresh come out as D, C and are flipped
            // back to C, D.
            Collections.reverse(added);
        }
        if (added.size() > 0 || removed.size() > 0 || modified.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the backup with the duplicate() of each item. A null or empty list leaves the
     * previous backup in place. A copy failure is rethrown as IllegalArgumentException.
     */
    private void backupChannels(List<ChannelItem> list) {
        if (list != null && list.size() > 0) {
            this.savedChannelList = new ArrayList(list.size());
            for (ChannelItem channelItem : list) {
                try {
                    this.savedChannelList.add(channelItem.duplicate());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalArgumentException("\u5bf9\u8c61\u65e0\u6cd5\u590d\u5236:ChannelItem");
                }
            }
        }
    }

    // matchDepth sets how many fields must match: id, then name, editable flag, selected flag and
    // order id
    private int findChannelIndex(ChannelItem channelItem, List<ChannelItem> list, int matchDepth) {
        // Returns the first matching index, or -1 when nothing matches. A negative depth matches
        // any item, so it returns 0 for a non-empty list. Callers here use depth 0 (id), 2 (id,
        // name, editable) and 4 (all five fields).
        for (int index = 0; index < list.size(); index++) {
            ChannelItem candidate = list.get(index);
            boolean matches = matchDepth < 0 || channelItem.getChannelId() == candidate.getChannelId();
            if (matches && 1 <= matchDepth) {
                matches = channelItem.getChannelName().equals(candidate.getChannelName());
            }
            if (matches && 2 <= matchDepth) {
                matches = channelItem.isEditable() == candidate.isEditable();
            }
            if (matches && 3 <= matchDepth) {
                matches = channelItem.isSelected() == candidate.isSelected();
            }
            if (matches && 4 <= matchDepth) {
                matches = channelItem.getOrderId() == candidate.getOrderId();
            }
            if (matches) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Clicks are ignored while an animation runs. In the selected grid, a click switches tabs
     * outside edit mode or when the clicked view carries no tag. In edit mode a tagged view takes
     * the removal path: the tag is cleared, a toast replaces the move when five or fewer channels
     * are selected, and only an editable item moves. In the unselected grid in edit mode, every
     * position but the last moves to the selected grid; outside edit mode the click switches tabs.
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!this.animating) {
            switch (adapterView.getId()) {
                case 2131296806:
                    if (!isEditMode()) {
                        handleItemClick(2131296806, position);
                        break;
                    } else if (view.getTag() == null) {
                        handleItemClick(2131296806, position);
                    } else {
                        view.setTag(null);
                        if (this.selectedAdapter.getCount() <= 5) {
                            getActivity().showToast(2131558743, 1);
                        } else if (this.selectedAdapter.getItemAt(position) != null && this.selectedAdapter.getItemAt(position).isEditable()) {
                            final ImageView snapshotView = snapshotView(view);
                            if (snapshotView != null) {
                                this.animating = true;
                                final int[] startLocation = new int[2];
                                view.getLocationInWindow(startLocation);
                                final ChannelItem item = ((ImageGridAdapter) adapterView.getAdapter()).getItemAt(position);
                                // The unselected adapter stops showing its first item until the
                                // move ends. animateItemMove's end listener turns it back on after
                                // putting the removed channel at the top. The rest of the move
                                // runs 50 ms later.
                                this.unselectedAdapter.setShowFirstItem(false);
                                this.activity.postDelayed2(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Items after the removed one slide back a slot, and
                                            // the layout shifts up a row if the removal empties
                                            // the last row. The snapshot flies to the first
                                            // visible cell of the unselected grid. The original
                                            // cell is hidden, and the unselected items slide
                                            // forward one slot to open the top position.
                                            if (position != ChannelPanel.this.selectedAdapter.getCount() - 1) {
                                                ChannelPanel.this.animateDragRange(position + 1, ChannelPanel.this.selectedAdapter.getCount() - 1);
                                            }
                                            if (ChannelPanel.this.needsRowShift(true)) {
                                                ChannelPanel.this.scrollToTab(view.getHeight(), true);
                                            }
                                            int[] targetLocation = new int[2];
                                            ChannelPanel.this.unselectedGrid.getChildAt(ChannelPanel.this.unselectedGrid.getFirstVisiblePosition()).getLocationInWindow(targetLocation);
                                            ChannelPanel.this.animateItemMove(snapshotView, startLocation, targetLocation, ChannelPanel.this.dragGrid, position, view, true, item);
                                            ChannelPanel.this.selectedAdapter.setRemovePosition(position);
                                            view.setVisibility(View.INVISIBLE);
                                            ChannelPanel.this.animateRemainingItems();
                                        } catch (Exception e) {
                                            // Any exception ends this move and clears animating,
                                            // so clicks are accepted again.
                                            ChannelPanel.this.animating = false;
                                        }
                                    }
                                }, 50);
                                break;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                case 2131297332:
                    if (isEditMode()) {
                        if (position != this.unselectedAdapter.getCount() - 1) {
                            final ImageView snapshotView = snapshotView(view);
                            if (snapshotView != null) {
                                this.animating = true;
                                final TextView textView = (TextView) view.findViewById(2131297647);
                                final int[] startLocation = new int[2];
                                textView.getLocationInWindow(startLocation);
                                final ChannelItem item = ((SelectableListAdapter2) adapterView.getAdapter()).getItemAt(position);
                                // The selected adapter's more state is off during the move; the
                                // end listener restores it after appending the item.
                                this.selectedAdapter.setHasMore(false);
                                this.activity.postDelayed2(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The snapshot starts at the item's text and flies
                                            // toward the last visible cell of the selected grid,
                                            // and animateItemMove adjusts the target to the next
                                            // free slot. The later items in the unselected grid
                                            // then slide back a slot, all but the last position,
                                            // and the original cell is hidden.
                                            int[] targetLocation = new int[2];
                                            ChannelPanel.this.dragGrid.getChildAt(ChannelPanel.this.dragGrid.getLastVisiblePosition()).getLocationInWindow(targetLocation);
                                            ChannelPanel.this.animateItemMove(snapshotView, startLocation, targetLocation, ChannelPanel.this.unselectedGrid, position, view, false, item);
                                            if (ChannelPanel.this.needsRowShift(false)) {
                                                ChannelPanel.this.scrollToTab(view.getHeight(), false);
                                            }
                                            if (position != ChannelPanel.this.unselectedAdapter.getCount() - 1) {
                                                ChannelPanel.this.animateItemsForward(position + 1, ChannelPanel.this.unselectedAdapter.getCount() - 1);
                                            }
                                            ChannelPanel.this.unselectedAdapter.setDeletePosition(position);
                                            view.setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                            ChannelPanel.this.animating = false;
                                        }
                                    }
                                }, 50);
                                break;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        handleItemClick(2131297332, position);
                        break;
                    }
            }
        }
    }

    /**
     * Slides items from position up to, but not including, end one slot back. The caller passes
     * the count minus one as end, so the last position never moves.
     */
    protected void animateItemsForward(int position, int end) {
        while (position < end) {
            animateShowItem(position);
            position++;
        }
    }

    /**
     * Moves the visible child one slot toward the previous position; an off-screen position has no
     * child and is skipped. A first-column item jumps to the last column of the row above. With
     * four columns, position 4 moves right by three cells and their gaps and up one row into slot
     * 3, while position 5 moves left one cell into slot 4. Without fill-after the views snap back,
     * and the adapter change in animateItemMove gives the final layout.
     */
    private void animateShowItem(int position) {
        float dx;
        View childAt = this.unselectedGrid.getChildAt(position - this.unselectedGrid.getFirstVisiblePosition());
        if (childAt != null) {
            int columns = getResources().getInteger(2131361795);
            float dy = 0.0f;
            if ((position + 1) % columns == 1) {
                dx = (float) (((columns - 1) * childAt.getWidth()) + ((columns - 1) * this.marketActivity.getDimenPixelSize(2131165448)));
                dy = (float) (-(childAt.getHeight() + this.marketActivity.getDimenPixelSize(2131165448)));
            } else {
                dx = (float) (-(childAt.getWidth() + this.marketActivity.getDimenPixelSize(2131165448)));
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, dx, 0.0f, dy);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(false);
            childAt.startAnimation(translateAnimation);
        }
    }

    /**
     * Slides every unselected item except the last position one slot forward, opening the top slot
     * for the item coming from the selected grid.
     */
    protected void animateRemainingItems() {
        for (int i = 0; i < this.unselectedAdapter.getCount() - 1; i++) {
            animateHideItem(i);
        }
    }

    /**
     * The reverse of animateShowItem: each item moves one cell right, and a last-column item jumps
     * to the first column of the next row. With four columns, position 3 moves left by three cells
     * and down one row into slot 4.
     */
    private void animateHideItem(int position) {
        float dx;
        View childAt = this.unselectedGrid.getChildAt(position - this.unselectedGrid.getFirstVisiblePosition());
        if (childAt != null) {
            int columns = getResources().getInteger(2131361795);
            float dy = 0.0f;
            if ((position + 1) % columns == 0) {
                dx = (float) ((-(childAt.getWidth() + this.marketActivity.getDimenPixelSize(2131165448))) * (columns - 1));
                dy = (float) (childAt.getHeight() + this.marketActivity.getDimenPixelSize(2131165448));
            } else {
                dx = (float) (childAt.getWidth() + this.marketActivity.getDimenPixelSize(2131165448));
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, dx, 0.0f, dy);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(false);
            childAt.startAnimation(translateAnimation);
        }
    }

    /**
     * removing is true for removal from the selected grid. The row count changes when the count is
     * at a row start (remainder 1) for removal, or at a full row (remainder 0) for addition.
     */
    private boolean needsRowShift(boolean removing) {
        // Both callers read the count before the adapters change, since items move between
        // adapters only in animateItemMove's end listener. With four columns, removing from five
        // selected items (5 % 4 == 1) empties the second row, and adding to eight (8 % 4 == 0)
        // starts a third.
        int columns = getResources().getInteger(2131361795);
        if (removing) {
            return this.selectedAdapter.getCount() % columns == 1;
        }
        return this.selectedAdapter.getCount() % columns == 0;
    }

    /**
     * Animates the whole scroll layout, so both grids move together while a moved item changes the
     * selected grid's row count.
     */
    protected void scrollToTab(int itemHeight, boolean upward) {
        // Shifts by one row: the item height plus the grid gap. Up when upward is true, down
        // otherwise.
        // No fill-after, so the layout snaps back at the end.
        int distance = itemHeight + this.marketActivity.getDimenPixelSize(2131165448);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (upward ? 0 - distance : distance));
        translateAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimation);
        this.scrollLayout.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ChannelPanel.this.scrollLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Copies the view's drawing cache into a new bitmap, so the image survives the cache being
     * disabled right after. The stale cache is dropped first so the copy shows the view as it is
     * now. The returned ImageView is not attached to anything yet.
     */
    private ImageView snapshotView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap createBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(createBitmap);
        return imageView;
    }

    /**
     * Covers position through last inclusive: removing position 2 of six items animates positions
     * 3, 4 and 5.
     */
    private void animateDragRange(int position, int last) {
        while (position <= last) {
            // Each item from position to last slides into the slot of the one before it.
            animateSwap(position, position - 1);
            position++;
        }
    }

    /**
     * Uses the same geometry as animateShowItem, but in the drag grid and measured with the target
     * child's size. Both children must be on screen, or nothing animates. A first-column item
     * jumps right to the last column and up one row.
     */
    private void animateSwap(int position, int targetPosition) {
        View childAt = this.dragGrid.getChildAt(position - this.dragGrid.getFirstVisiblePosition());
        View childAt2 = this.dragGrid.getChildAt(targetPosition - this.dragGrid.getFirstVisiblePosition());
        if (childAt != null && childAt2 != null) {
            int[] iArr = new int[2];
            childAt.getLocationInWindow(iArr);
            int columns = getResources().getInteger(2131361795);
            float dx = 0.0f;
            float dy = 0.0f;
            if ((position + 1) % columns == 1) {
                dx = (float) (((columns - 1) * childAt2.getWidth()) + ((columns - 1) * this.marketActivity.getDimenPixelSize(2131165448)));
                dy = (float) (-(childAt2.getHeight() + this.marketActivity.getDimenPixelSize(2131165448)));
            } else {
                dy = 0.0f;
                dx = (float) (-(childAt2.getWidth() + this.marketActivity.getDimenPixelSize(2131165448)));
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, dx, 0.0f, dy);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(false);
            childAt.startAnimation(translateAnimation);
        }
    }

    /**
     * The snapshot is moved in the root view from startLocation to a target derived from
     * targetLocation. removing true means removal. On a row change the target is adjusted by one
     * row, or by one slot to the right when appending. The target y is capped at screenHeight.
     */
    private void animateItemMove(final View snapshot, int[] startLocation, int[] targetLocation, final GridView gridView, final int position, final View itemView, boolean removing, final ChannelItem channelItem) {
        float[] target;
        float targetY;
        float targetX;
        if (snapshot.getAnimation() != null) {
            snapshot.clearAnimation();
        }
        int[] snapshotLocation = new int[2];
        snapshot.getLocationInWindow(snapshotLocation);
        // The snapshot is added to the root view, with margins taken from its own window location.
        // The translation's from and to values are window coordinates, applied as offsets from
        // that layout position.
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View movingView = attachToGroup(moveViewGroup, snapshot, snapshotLocation);
        // There are four cases. A removal that empties a row aims one row higher, matching the
        // layout's upward shift. An addition that starts a row aims at the first column, one row
        // below the last cell. Any other addition aims one cell right of the last cell, and any
        // other removal aims at the given target. For example, adding a ninth item in four columns
        // lands in the first column of a third row.
        if (!needsRowShift(removing) || !removing) {
            if (needsRowShift(removing) && !removing) {
                int[] firstLocation = new int[2];
                this.dragGrid.getChildAt(0).getLocationInWindow(firstLocation);
                target = new float[]{(float) firstLocation[0], (float) (targetLocation[1] + itemView.getHeight() + this.marketActivity.getDimenPixelSize(2131165448))};
            } else if (!removing) {
                target = new float[]{(float) (itemView.getWidth() + targetLocation[0] + this.marketActivity.getDimenPixelSize(2131165448)), (float) targetLocation[1]};
            } else {
                target = new float[]{(float) targetLocation[0], (float) targetLocation[1]};
            }
        } else {
            target = new float[]{(float) targetLocation[0], (float) ((targetLocation[1] - itemView.getHeight()) - this.marketActivity.getDimenPixelSize(2131165448))};
        }
        if (target[1] > ((float) this.screenHeight)) {
            targetY = (float) this.screenHeight;
            targetX = target[0];
        } else {
            targetY = target[1];
            targetX = target[0];
        }
        TranslateAnimation translateAnimation = new TranslateAnimation((float) startLocation[0], targetX, (float) startLocation[1], targetY);
        translateAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimation);
        movingView.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            // When the snapshot lands it leaves the root view, and the adapters take the change. A
            // removal puts the item at the top of the unselected grid and drops the pending item
            // from the selected grid. The selected position drops by one when the removed item
            // stood before it, so the same channel stays marked: position 3 becomes 2 after
            // removing position 1. An addition appends the item to the selected grid and drops it
            // from the unselected grid.
            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(movingView);
                snapshot.setVisibility(View.VISIBLE);
                if (gridView instanceof ZhiyooDragGrid) {
                    ChannelPanel.this.unselectedAdapter.addItemToTop(channelItem);
                    ChannelPanel.this.unselectedAdapter.setShowFirstItem(true);
                    ChannelPanel.this.unselectedAdapter.notifyDataSetChanged();
                    ChannelPanel.this.selectedAdapter.removePending();
                    if (position < ChannelPanel.this.selectedAdapter.getSelectedPosition()) {
                        ChannelPanel.this.selectedAdapter.setSelectedPosition(ChannelPanel.this.selectedAdapter.getSelectedPosition() - 1);
                    }
                } else {
                    ChannelPanel.this.selectedAdapter.add(channelItem);
                    ChannelPanel.this.selectedAdapter.setHasMore(true);
                    ChannelPanel.this.selectedAdapter.notifyDataSetChanged();
                    ChannelPanel.this.unselectedAdapter.removePendingItem();
                }
                // Clearing the flag here reopens clicks, and initViews updates the bottom bar for
                // the new counts.
                ChannelPanel.this.animating = false;
                ChannelPanel.this.initViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                ChannelPanel.this.animating = true;
            }
        });
    }

    /**
     * Moving snapshots are drawn in the root view, so they are not held inside either grid's
     * bounds while crossing between them.
     */
    private ViewGroup getMoveViewGroup() {
        return (ViewGroup) getRootView();
    }

    /**
     * Adds the view to the group with FrameLayout parameters whose left and top margins are the
     * given location. The margins place it only if the group honours them as a FrameLayout does.
     */
    private View attachToGroup(ViewGroup viewGroup, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        viewGroup.addView(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * A back press first leaves delete mode, then closes an open edit panel when the expand button
     * is enabled; during a panel animation the button is disabled. Any other key or action, and a
     * back press with nothing to undo, gets the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(keyEvent);
        }
        if (this.dragGrid.isInDeleteMode()) {
            this.dragGrid.setInDeleteMode(false);
            return true;
        } else if (!isEditPanelShowing() || !this.expandButton.isEnabled()) {
            return super.dispatchKeyEvent(keyEvent);
        } else {
            collapseEditPanel();
            return true;
        }
    }

    /**
     * Records the raw down point of every gesture. The coordinates are reset to -1 after an up or
     * cancel only when the event was not consumed below the panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchX = (int) motionEvent.getRawX();
            this.touchY = (int) motionEvent.getRawY();
        }
        if (isEditPanelShowing()) {
            int[] location = new int[2];
            this.topPanel.getLocationInWindow(location);
            // touches below the edit panel are consumed; a tap there closes the panel
            if (this.touchY > location[1] + this.topPanel.getHeight()) {
                // A tap means the raw up or cancel point falls inside a 16-pixel square centred on
                // the down point, about 8 pixels each way.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && new Rect(this.touchX - 8, this.touchY - 8, this.touchX + 8, this.touchY + 8).contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    collapseEditPanel();
                }
                return true;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            this.touchX = -1;
            this.touchY = -1;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Called during collapse after the hide animations start and before the list is published;
     * subclasses may override it.
     */
    protected void onCollapsed() {
    }

    /**
     * Works only while the panel is showing. The expand button stays disabled until the hide
     * animation's listener enables it again. animating is cleared here, though the hide animation
     * sets it again until it ends. In edit mode a held-back merge is applied, then the grids'
     * order is compared with the backup and published only if it differs.
     */
    public final void collapseEditPanel() {
        if (isEditPanelShowing()) {
            this.animating = false;
            this.expandButton.setEnabled(false);
            this.expandButton.setSelected(false);
            this.editChannelLayout.setVisibility(View.INVISIBLE);
            this.maskView.setVisibility(View.INVISIBLE);
            startCollapseAnimations();
            onCollapsed();
            initViews();
            if (isEditMode()) {
                // A background merge was held back while the panel was open. It is applied now to
                // the list rebuilt from the grids, with afterCollapse true so the panel check is
                // bypassed and the backup is kept.
                if (this.syncing && this.dataSource.getChannelItemList() != null && this.dataSource.getChannelItemList().size() > 0) {
                    ArrayList fresh = new ArrayList(this.dataSource.getChannelItemList());
                    // On the activity's thread, once attached, applyChannelList inside this merge
                    // runs at once. The adapters therefore already hold the merged lists when the
                    // second rebuild below reads them.
                    rebuildChannelList();
                    syncChannels(this.channelList, fresh, true);
                }
                List<ChannelItem> saved = this.savedChannelList;
                rebuildChannelList();
                ArrayList rebuilt = new ArrayList(this.channelList);
                // publish the list unless it matches the backup taken on expand
                boolean changed = true;
                try {
                    int index = 0;
                    while (true) {
                        if (index >= saved.size()) {
                            changed = false;
                            break;
                        }
                        if (findChannelIndex(saved.get(index), rebuilt, 4) != index) {
                            break;
                        }
                        index++;
                    }
                } catch (Exception e) {
                }
                if (changed) {
                    this.dataSource.setChannelItemList(rebuilt);
                    applyChannelList(rebuilt);
                }
            }
        }
    }

    protected ImageButton getExpandButton() {
        return this.expandButton;
    }

    protected void onExpanded() {
    }

    /**
     * Opens only when the panel is closed and the adapters exist. The backup taken here is what
     * collapse compares against, unless a later merge replaces it.
     */
    private void expandEditPanel() {
        if (!isEditPanelShowing() && this.selectedAdapter != null) {
            backupChannels(this.channelList);
            this.expandButton.setEnabled(false);
            this.expandButton.setSelected(true);
            this.editChannelLayout.setVisibility(View.VISIBLE);
            this.maskView.setVisibility(View.VISIBLE);
            this.dragGrid.setInDeleteMode(false);
            // In edit mode the tab index is the selected grid's position. Otherwise tab positions
            // count the unselected channels first and then the selected ones, matching
            // handleItemClick. With three unselected channels, tab 1 marks unselected position 1
            // and tab 4 marks selected position 1.
            if (isEditMode()) {
                this.selectedAdapter.setSelectedPosition(getSelection());
                this.unselectedAdapter.setHighlightPosition(-1);
            } else if (getSelection() < getUnSelectedList().size()) {
                this.unselectedAdapter.setHighlightPosition(getSelection());
                this.selectedAdapter.setSelectedPosition(-1);
            } else {
                this.selectedAdapter.setSelectedPosition(getSelection() - getUnSelectedList().size());
                this.unselectedAdapter.setHighlightPosition(-1);
            }
            this.selectedAdapter.notifyDataSetChanged();
            this.unselectedAdapter.notifyDataSetChanged();
            initViews();
            startExpandAnimations();
            onExpanded();
        }
    }

    /**
     * The top panel's animation carries a TabAnimationListener, which sets animating and enables
     * the expand button again at its end. The fades run alongside on the panel and its mask.
     */
    private void startExpandAnimations() {
        this.topPanel.startAnimation(this.showAnim);
        this.editChannelLayout.startAnimation(this.fadeInAnim);
        this.maskView.startAnimation(this.fadeInAnim);
    }

    private void startCollapseAnimations() {
        this.topPanel.startAnimation(this.hideAnim);
        this.editChannelLayout.startAnimation(this.fadeOutAnim);
        this.maskView.startAnimation(this.fadeOutAnim);
    }

    /**
     * Maps a grid click to a tab position. In edit mode only clicks on the selected grid switch
     * tabs, using the grid position. Otherwise an unselected position is used as is, and a
     * selected position is offset by the unselected count.
     */
    private void handleItemClick(int viewId, int position) {
        if (isEditMode()) {
            if (viewId == 2131296806) {
                switchToTab(position);
            }
        } else if (viewId == 2131296806) {
            switchToTab(getUnSelectedList().size() + position);
        } else if (viewId == 2131297332) {
            switchToTab(position);
        }
    }

    /**
     * Called before the panel collapses for a tab switch.
     */
    protected void onPreTabSwitch(int position) {
    }

    /**
     * The tab changes 200 ms after the collapse starts, the same length as the panel animations.
     */
    private void switchToTab(final int position) {
        onPreTabSwitch(position);
        collapseEditPanel();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelPanel.this.getTabBar().setCurrentTab(position, true);
            }
        }, 200);
    }

    /**
     * Acts only in edit mode. It swaps the action button label and the hint text between the
     * normal and delete-mode strings and records the mode in hasChanged. initViews then keeps the
     * bottom bar visible while delete mode is on.
     */
    @Override
    public void onDeleteModeChanged(boolean inDeleteMode) {
        if (isEditMode()) {
            int buttonTextId = inDeleteMode ? 2131558969 : 2131558736;
            int topChangeHintText = inDeleteMode ? getTopChangeHintText() : getTopHintText();
            this.actionButton.setText(buttonTextId);
            this.hintText.setText(topChangeHintText);
            this.hasChanged = inDeleteMode;
            initViews();
        }
    }

    /**
     * Listens to the top panel's show and hide animations; position goes to onTabAnimationEnd and
     * is 0 for show and 4 for hide. animating stays set while the animation runs. At its end the
     * expand button, disabled by both expand and collapse, is enabled again.
     */
    class TabAnimationListener implements Animation.AnimationListener {
        private int position;

        public TabAnimationListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            ChannelPanel.this.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ChannelPanel.this.animating = false;
            ChannelPanel.this.expandButton.setEnabled(true);
            ChannelPanel.this.onTabAnimationEnd(this.position);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Called when the top panel's show or hide animation ends, with the value given to its
     * listener.
     */
    protected void onTabAnimationEnd(int position) {
    }

    /**
     * The page key is the channel id at the position; a null list or a position out of range gives
     * -1.
     */
    @Override
    protected int toPageKey(int position) {
        List<ChannelItem> columnList = getColumnList();
        if (columnList == null || columnList.size() <= position) {
            return -1;
        }
        return columnList.get(position).getChannelId();
    }

    @Override
    protected int getTabBarVerticalSpacing() {
        return getResources().getDimensionPixelSize(2131165995);
    }

    @Override
    protected int getTabBackgroundDrawable() {
        return 2131231640;
    }
}
