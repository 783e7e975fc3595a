/*
 * Lets the user manage two sets of labels: their own items in a draggable grid and recommended
 * items in a second grid. Both lists are loaded from LabelOptionsManager's data source before
 * super.onCreate, and both are saved back when delete mode ends. In delete mode a tap moves an
 * item between the grids. A bitmap snapshot flies across the root layout while the neighbouring
 * cells and the bottom bar slide, and the adapters are updated only when that flight ends. The
 * animating flag lasts from the tap to the end of the flight and blocks further taps. Outside
 * delete mode a tap opens the item through ActionDispatcher.
 */
package com.priravan.market.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.ui.widget.zhiyoo.MarketBaseDragGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBar;
import unnamed.ActionDispatcher;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.adapter.zhiyoo.MultipBannerManageDragAdapter;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.adapter.OtherAdapter1;
import com.priravan.market.control.LabelOptionsManager;
import unnamed.ViewUtils;

public class BannerMultipleLabelManageActivity extends ActionBarActivity implements
        View.OnClickListener,AdapterView.OnItemClickListener, MarketBaseDragGrid.DeleteModeChangeListener {
   
    /**
     * Filled once from the cached "MY_ITEMS" list and handed to the drag adapter; saveItems stores
     * this list as it stands.
     */
    private List<LabelItemInfo> myItems = new ArrayList<LabelItemInfo>();
    /**
     * Filled from "RECOMMEND_ITEMS". When delete mode ends it is replaced by the recommend
     * adapter's current items before saving.
     */
    private List<LabelItemInfo> recommendItems = new ArrayList<LabelItemInfo>();
    
    private MultipBannerManageDragAdapter myItemsAdapter;
    private OtherAdapter1 recommendAdapter;
    
    private MarketBaseDragGrid dragGrid;
    private View rootView;
    private GridView recommendGrid;
    private LinearLayout bottomLayout;
    
    /**
     * Drives all the row and column arithmetic below; it is read from
     * R.integer.gv_channel_column_num in initViews.
     */
    int columnCount;
    private ActionDispatcher actionHelper;
    
    /**
     * Set by a tap that starts a move. It is cleared when the transfer animation ends or when the
     * delayed runnable throws, and onItemClick ignores taps while it is set.
     */
    private boolean animating;
    private NavigationTitleBar titleBar;
    private View editBar;
    /**
     * Mirrors the drag grid's delete mode as last reported to onDeleteModeChanged; recommend taps
     * move items only while it is true.
     */
    private boolean editMode;
    private int screenHeight;

    private boolean initialized = false;
    
    /**
     * Data source read at start-up. cacheKey holds its hash so saveItems writes back under the
     * same key; if no source existed then, cacheKey stays null.
     */
    private LabelOptionsManager.ILabelDataSource cacheEntry;
    private String cacheKey;
    
    /**
     * Empty or missing cached lists leave the fields as empty lists rather than null, so the
     * adapters always receive a list.
     */
    private void initViews() {
        Logger.e("---------onCreate----");
        cacheEntry = LabelOptionsManager.getInstance(this).getDataSource();
        if (cacheEntry != null) {
            cacheKey = cacheEntry.getHash();
            Map<String,List<LabelItemInfo>> tempData = cacheEntry.getLabelData();
            if (tempData != null && tempData.size() > 0) {
                if (tempData.get("MY_ITEMS") != null && tempData.get("MY_ITEMS").size() > 0) {
                    myItems.addAll(tempData.get("MY_ITEMS"));
                }
                
                if (tempData.get("RECOMMEND_ITEMS") != null
                        && tempData.get("RECOMMEND_ITEMS").size() > 0) {
                    recommendItems.addAll(tempData.get("RECOMMEND_ITEMS"));
                }
            }
        }
        columnCount = getResources().getInteger(R.integer.gv_channel_column_num);
        actionHelper = ActionDispatcher.getInstance();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so both lists, columnCount and actionHelper are already set
        // when the base class starts.
        initViews();
        super.onCreate(savedInstanceState);
        
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the manager's data source on exit; initViews reads it again on the next creation.
        LabelOptionsManager.getInstance(this).setILableDataSource(null);
    }

    @Override
    public View createContentView3() {
        // Views are found before bindAdapters runs, because bindAdapters passes dragGrid to the
        // drag adapter and sets adapters on both grids.
        rootView = inflateView(R.layout.banner_multiple_label_manage);
        initViews5();
        bindAdapters();
        return rootView;
    }
    
    public void initViews5() {
        dragGrid = (MarketBaseDragGrid)rootView.findViewById(R.id.my_items);
        recommendGrid = (GridView)rootView.findViewById(R.id.recommend_items);
        editBar = rootView.findViewById(R.id.edit_bar);
        editBar.setVisibility(View.GONE);
        
        dragGrid.setOnItemClickListener(this);
        dragGrid.setOnDeleteModeChangeListener(this);
        dragGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        dragGrid.setNumColumns(5);
        
        recommendGrid.setOnItemClickListener(this);
        recommendGrid.setNumColumns(5);
        if (Build.VERSION.SDK_INT>=9){
            recommendGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.bottom_layout);
        // Caps the y target of a transfer in animateItemTransfer.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    }
    
    /**
     * On the first call this creates both adapters, with delete mode off for the drag adapter. On
     * later calls it reuses them and pushes the current lists in.
     */
    private void bindAdapters() {
        if (myItemsAdapter == null) {
            myItemsAdapter = new MultipBannerManageDragAdapter(this, myItems, dragGrid);
            myItemsAdapter.onModeChange(false);
            dragGrid.setAdapter(myItemsAdapter);
        } else {
            myItemsAdapter.setListDate(myItems);
            myItemsAdapter.notifyDataSetChanged();
        }

        if (recommendAdapter == null) {
            recommendAdapter = new OtherAdapter1(this,
                    recommendItems, null);
            recommendGrid.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.setListDate(recommendItems);
            recommendAdapter.notifyDataSetChanged();
        }
        recommendAdapter.setPlaceHolder(true);
    }
    
    @Override
    public ActionBar createActionBar() {
        titleBar = new NavigationTitleBar(this);
        // Item 101 ("完成") and item 100 ("管理") swap visibility in onDeleteModeChanged; at start
        // only 100 shows, and items -4 and -1 are hidden.
        titleBar.addActionItem(101, null, "完成");
        titleBar.addActionItem(100, null, "管理");
        titleBar.setItemVisibility(101, View.GONE);
        titleBar.setItemVisibility(100, View.VISIBLE);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setTitle("全部");
        return titleBar;
    }
    
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean isBackGestureEnabled() {
        return false;
    }
    
    public void openItem(LabelItemInfo item) {
        // Nothing happens for a null item, a null launch parameter or a second tap within 500 ms.
        // Otherwise the label is passed on as "title,id", e.g. "News,12".
        if (item != null && item.getLaunchParam() != null && !ViewUtils.isRepeatedClick(500)) {
            this.actionHelper.dispatch(item.getLaunchParam(),
                    0, this,
                    2, item.getTitle()+","+item.getId());
        }
    }
    
    private ImageView snapshotView(View view) {
        // The cache is rebuilt and copied with createBitmap before caching is switched off again,
        // because disabling the drawing cache discards its bitmap; the copy outlives it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }
    
    private void animateItemsForward(int startFrom, int end) {
        // The range is inclusive: every item from startFrom through end slides one slot back, into
        // the place of the item before it.
        int lastIndex = end;
        for (int i = startFrom; i <= lastIndex; i++) {
            animateItemMove(i, i - 1);
        }
    }
    
    private void animateItemMove(int startItem, int targetItem) {
        // Grid children are indexed by visible position, so the adapter position is offset by the
        // first visible one. Items off screen have no child and are skipped.
        View newView = dragGrid.getChildAt(startItem - dragGrid.getFirstVisiblePosition());
        View targetView = dragGrid.getChildAt(targetItem
                - dragGrid.getFirstVisiblePosition());
        if (newView == null || targetView == null) {
            return;
        }
        
        int[] startLocation = new int[2];
        newView.getLocationInWindow(startLocation);
        
        float moveX = 0.0f;
        float moveY = 0.0f;
        // An item in the first column wraps to the last column of the row above. With 5 columns,
        // width 100 and margin 10, moveX = 4*100 + 4*10 = 440 and moveY = -(height + 10). Any
        // other item moves left by 100 + 10 = 110.
        if ((startItem + 1) % columnCount == 1) {
            moveX = (columnCount - 1) * targetView.getWidth() + (columnCount - 1)
                    * getDimenPixelSize(R.dimen.common_item_margin);
            moveY = -(targetView.getHeight() + getDimenPixelSize(R.dimen.common_item_margin));
        } else {
            moveX = -(targetView.getWidth() + getDimenPixelSize(R.dimen.common_item_margin));
        }
        

        TranslateAnimation animation = new TranslateAnimation(0, moveX, 0, moveY);
        animation.setDuration(200);
        // With fillAfter false the view snaps back after 200 ms; the lasting change is the adapter
        // update at the end of the transfer.
        animation.setFillAfter(false);
        newView.startAnimation(animation);
    }
    
    /**
     * Tells whether the drag grid's last row is about to change, using the count from before the
     * adapters update. A true flag (an item leaving) checks for a lone item in the last row, e.g.
     * 6 % 5 == 1. A false flag (an item arriving) checks for a full last row, e.g. 10 % 5 == 0.
     */
    private boolean isRowBoundary(boolean myItemsRecommendFlag) {
        if (myItemsRecommendFlag) {
            return (myItemsAdapter.getCount() % columnCount) == 1;
        } else {
            return (myItemsAdapter.getCount() % columnCount) == 0;
        }
    }

    //动态显示水平条的动画
    protected void animateBottomBar(int height, boolean up) {
        // The bar moves by one row, the given item height plus the item margin, upward when up is
        // true.
        int move = getDimenPixelSize(R.dimen.common_item_margin) + height;
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, up ? 0 - move : move);
        animation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(false);
        set.addAnimation(animation);
        bottomLayout.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.clearAnimation();
            }
        });
    }

    /**
     * Flies a snapshot of the tapped cell toward a target derived from endLocation, then moves the
     * item between the adapters. myItemsRecommendFlag is true for a move from my items to
     * recommend and false for the reverse; gridView is the source grid.
     */
    private void animateItemTransfer(final View object, int[] startLocation, int[] endLocation,
                                     final GridView gridView, final int position,
                                     final View view, final boolean myItemsRecommendFlag, final LabelItemInfo item) {
        if (object.getAnimation() != null) {
            object.clearAnimation();
        }
        
        int[] startLocation2 = new int[2];
        
        object.getLocationInWindow(startLocation2);
        
        final ViewGroup overlayContainer = getOverlayContainer();
        // The snapshot is placed in the root layout at its own window location, so it can travel
        // across both grids.
        final View moveView = addViewAt(overlayContainer, object, startLocation2);

        float newY = 0;
        float newX = 0;
        // An item leaving my items while its last row collapses aims one row above endLocation, by
        // item height plus margin, because the content below shifts up. An item leaving without a
        // collapse aims at endLocation itself.
        if (isRowBoundary(myItemsRecommendFlag) && myItemsRecommendFlag) {
            newY = endLocation[1] - view.getHeight() - getDimenPixelSize(R.dimen.common_item_margin);
            newX = endLocation[0];
        } else if (isRowBoundary(myItemsRecommendFlag) && !myItemsRecommendFlag){
            
            // An item arriving in a full last row aims at the first column of a new row, one row
            // below the last item.
            int[] a1 = new int[2];
            // With no first child, endLocation is taken from the first child of the grid's parent
            // and a1 stays {0, 0}, so newX is 0.
            if (dragGrid.getChildAt(0) == null) {
                ((RelativeLayout) dragGrid.getParent()).getChildAt(0).getLocationInWindow(endLocation);
            } else {
                dragGrid.getChildAt(0).getLocationInWindow(a1);
            }

            newY = endLocation[1] + view.getHeight() + getDimenPixelSize(R.dimen.common_item_margin);
            newX = a1[0] ;
        } else if (!myItemsRecommendFlag){
            // An item arriving in a partial row aims one cell to the right of the last item, e.g.
            // x 300, width 100 and margin 10 give newX 410.
            newY = endLocation[1];
            newX = endLocation[0] + view.getWidth() + getDimenPixelSize(R.dimen.common_item_margin);
        } else {
            newY = endLocation[1];
            newX = endLocation[0];
        }

        // When isTranslucentStatusEnabled returns true, the target y is reduced by the top of the
        // window's visible display frame.
        if (isTranslucentStatusEnabled()) {
        	Rect frame=new Rect(); 
        	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        	newY-=frame.top;
        }
        
        // The target y is capped at screenHeight, so the flight never aims below the display.
        if (newY > screenHeight) {
            newY = screenHeight;
        }
        TranslateAnimation animation = new TranslateAnimation(startLocation[0], newX,
                startLocation[1], newY);
        animation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(false);
        set.addAnimation(animation);
        moveView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot is removed from the overlay. The original cell was hidden in
                // onItemClick, and the adapter calls below carry out the move.
                overlayContainer.removeView(moveView);
                object.setVisibility(View.VISIBLE);

                // A MarketBaseDragGrid source means the item left my items. remove() takes no
                // index; it acts on the position recorded by setRemove in onItemClick, which runs
                // before this 200 ms animation ends.
                if (gridView instanceof MarketBaseDragGrid) {
                    recommendAdapter.addItem(item);
                    recommendAdapter.setVisible(true);
                    recommendAdapter.notifyDataSetChanged();
                    
                    myItemsAdapter.remove();
                    // A hold position after the removed item shifts down by one, e.g. hold 4 with
                    // removal at 2 becomes 3.
                    if (position < myItemsAdapter.getHoldPosition()) {
                        myItemsAdapter.setHoldPosition(myItemsAdapter.getHoldPosition()-1);
                    }
                } else {
                    myItemsAdapter.addItem(item);
                    myItemsAdapter.setVisible(true);
                    myItemsAdapter.notifyDataSetChanged();
                    
                    recommendAdapter.remove();
                }
                // Clearing animating here reopens onItemClick, which ignores taps while a move is
                // running.
                animating = false;
            }
        });
    }
    
    /**
     * Left and top margins place the view, so the parent must accept RelativeLayout params.
     */
    private View addViewAt(final ViewGroup parent, View view, int[] startLocation) {
        int fromX = startLocation[0];
        int fromY = startLocation[1];
        parent.addView(view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = fromX;
        layoutParams.topMargin = fromY;
        view.setLayoutParams(layoutParams);
        return view;
    }

    private ViewGroup getOverlayContainer() {
        return getRootLayout();
    }
    
    protected void animateRecommendRange(int startFrom, int end) {
        // The end is exclusive, unlike in animateItemsForward. It is called with
        // recommendAdapter.getCount() - 1, so the last cell, which a tap never moves, stays in
        // place.
        for (int i = startFrom; i < end; i++) {
            animateRecommendItem(i);
        }
    }
    
    /**
     * Uses the same geometry as animateItemMove, but with the cell's own width and height.
     */
    private void animateRecommendItem(int position) {
        View newView = recommendGrid.getChildAt(position
                - recommendGrid.getFirstVisiblePosition());
        if (newView == null) {
            return;
        }
        
        float moveX = 0.0f;
        float moveY = 0.0f;
        if ((position + 1) % columnCount == 1) {
            moveX = (columnCount - 1) * newView.getWidth() + (columnCount - 1)
                    * getDimenPixelSize(R.dimen.common_item_margin);
            moveY = -(newView.getHeight() + getDimenPixelSize(R.dimen.common_item_margin));
        } else {
            moveX = -(newView.getWidth() + getDimenPixelSize(R.dimen.common_item_margin));
        }
        

        TranslateAnimation animation = new TranslateAnimation(0, moveX, 0, moveY);
        animation.setDuration(200);
        animation.setFillAfter(false);
        newView.startAnimation(animation);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (animating) {
            return;
        }
        
        int parentID = parent.getId();
        switch (parentID) {
            case R.id.my_items: {
                // Only a cell carrying a tag is moved; an untagged cell is opened instead. The tag
                // is cleared before the move begins.
                if (view.getTag() == null) {
                    openItem((LabelItemInfo)myItemsAdapter.getItem(position));
                    return;
                }
                
                view.setTag(null);
                if (myItemsAdapter.getItem(position) == null) {
                    return;
                }
                
                final ImageView snapshot = snapshotView(view);
                if (snapshot == null) {
                    return;
                }
                animating = true;
                
                int[] startLocation = new int[2];
                view.getLocationInWindow(startLocation);
                
                view.clearAnimation();
                
                final LabelItemInfo item = ((MultipBannerManageDragAdapter)parent.getAdapter()).getItem(position);
                // Paired with setVisible(true) on the recommend adapter when the flight ends.
                recommendAdapter.setVisible(false);
                
                // The 50 ms delay lets the grid settle before locations are read. Any exception,
                // such as a null last visible child, clears animating so the screen does not stay
                // locked.
                this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Items after the removed one shift back; when it is the last item
                            // there is nothing to shift.
                            if (position != myItemsAdapter.getCount() - 1) {
                                animateItemsForward(position + 1, myItemsAdapter.getCount() - 1);
                            }
                            
                            if (isRowBoundary(true)) {
                                animateBottomBar(view.getHeight(), true);
                            }
                            
                            
                            int[] lastViewLocation = new int[2];
                            // The last visible recommend child is the flight's target, found by
                            // offsetting its position by the first visible one.
                            recommendGrid.getChildAt(recommendGrid.getLastVisiblePosition()
                                    - recommendGrid.getFirstVisiblePosition()).getLocationInWindow(lastViewLocation);
                            animateItemTransfer(snapshot, startLocation, lastViewLocation, dragGrid, position, view, true, item);
                            
                            // The hidden cell stays in the grid until the transfer's end handler
                            // calls remove().
                            myItemsAdapter.setRemove(position);
                            view.clearAnimation();
                            view.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            animating = false;
                        }
                    }
                    
                }, 50);
                break;
            }
            case R.id.recommend_items: {
                // The last recommend cell is never moved or opened; a tap on it returns at once.
                if (position == recommendAdapter.getCount() - 1) {
                    return;
                }
                
                // Outside delete mode a recommend item is opened, not moved.
                if (!editMode) {
                    openItem((LabelItemInfo)recommendAdapter.getItem(position));
                    return;
                }
                
                if (recommendAdapter.getItem(position) == null) {
                    return;
                }
                
                final ImageView snapshot = snapshotView(view);
                if (snapshot == null) {
                    return;
                }
                animating = true;
                
                int[] startLocation = new int[2];
                view.getLocationInWindow(startLocation);
                
                final LabelItemInfo item = (LabelItemInfo) ((OtherAdapter1)parent.getAdapter()).getItem(position);
                myItemsAdapter.setVisible(false);
                
                this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            int[] endLocation = new int[2];
                            // Here the last visible position is used directly as the child index.
                            // When that yields no child, the first child of the grid's parent
                            // gives the target.
                            if (dragGrid.getChildAt(dragGrid.getLastVisiblePosition()) == null) {
                                ((RelativeLayout) dragGrid.getParent()).getChildAt(0).getLocationInWindow(endLocation);
                            } else {
                                dragGrid.getChildAt(dragGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                            }
    
                            animateItemTransfer(snapshot, startLocation, endLocation, recommendGrid, position, view, false, item);
                            
                            // This is checked before the adapters change. A full last row means
                            // the arriving item opens a new row, so the bottom bar drops by one
                            // row.
                            if (isRowBoundary(false)) {
                                animateBottomBar(view.getHeight(), false);
                            }
                            
                            if (position != recommendAdapter.getCount() - 1) {
                                animateRecommendRange(position + 1, recommendAdapter.getCount() - 1);
                            }
                            
                            recommendAdapter.setRemove(position);
                            view.clearAnimation();
                            view.setVisibility(View.INVISIBLE);
                        }catch(Exception e){
                            animating = false;
                        }
                    }
                }, 50);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActionItemClick(View view) {
        ActionItem item = (ActionItem)view.getTag();
        // Both title items toggle delete mode the same way. This activity is registered as the
        // grid's delete-mode listener, so onDeleteModeChanged updates the title bar and edit bar.
        dragGrid.setInDeleteMode(!dragGrid.isInDeleteMode());
    }

    @Override
    public void onDeleteModeChanged(boolean deleteMode) {
        // Repeated reports of the same mode are ignored, so saving happens once per exit from
        // delete mode.
        if (editMode == deleteMode) {
            return;
        }
        
        if (recommendAdapter != null) {
            recommendAdapter.onModeChange(deleteMode);
        }
        
        editMode = deleteMode;
        if (deleteMode) {
            if (editBar != null) {
                editBar.setVisibility(View.VISIBLE);
            }
            
            titleBar.setItemVisibility(100, View.GONE);
            titleBar.setItemVisibility(101, View.VISIBLE);
        } else {
            if (editBar != null) {
                editBar.setVisibility(View.GONE);
            }
            
            // Transfers change the recommend adapter through addItem and remove, so the recommend
            // list is rebuilt from it before both lists are saved.
            if (recommendAdapter != null && recommendAdapter.getItems() != null) {
                recommendItems.clear();
                recommendItems.addAll(recommendAdapter.getItems());
            }
            saveItems(myItems, recommendItems);
            titleBar.setItemVisibility(100, View.VISIBLE);
            titleBar.setItemVisibility(101, View.GONE);
        }
    }
    
    /**
     * The keys match those initViews reads, so the next visit restores these lists. If cacheEntry
     * was null at start it is fetched here, but cacheKey is still null.
     */
    public void saveItems(List<LabelItemInfo> myItems, List<LabelItemInfo> recommendItems) {
        Map<String,List<LabelItemInfo>> tempData = new HashMap<String,List<LabelItemInfo>>();
        tempData.put("MY_ITEMS", myItems);
        tempData.put("RECOMMEND_ITEMS", recommendItems);
        if (cacheEntry == null) {
            cacheEntry = LabelOptionsManager.getInstance(this).getDataSource();
        }
        cacheEntry.saveLabelData(cacheKey, tempData);
    }
}
