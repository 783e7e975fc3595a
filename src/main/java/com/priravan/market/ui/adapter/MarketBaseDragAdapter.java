/*
 * Base adapter for a grid whose items can be dragged into a new order and removed. It holds the
 * item list and tracks several values: a hold position for the drop target, a pending remove
 * index, a current item that is kept in range on every refresh, a changed flag, and delete mode.
 * exchange moves one item and marks the list as changed. Removal takes two steps: setRemove
 * chooses the index and remove applies it. Subclasses build item views using the shared inflater
 * and the click listener.
 */
package com.priravan.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;

import java.util.List;

public abstract class MarketBaseDragAdapter<T> extends ImageListAdapter {
    protected Context mContext;
    public List<T> items;
    private LayoutInflater mInflater;
    private boolean isItemShow = false;
    private int holdPosition;
    private boolean isChanged = false;
    boolean isVisible = true;
    /**
     * -1 means no removal is pending; remove resets it to -1 after deleting.
     */
    public int remove_position = -1;
    private int mCurrentItem = -1;
    protected View.OnClickListener mOnClickListener;
    private GridView dragGridView;
    private boolean mInDeleteMode;

    public MarketBaseDragAdapter(Context context, List<T> dataList, GridView dragGridView) {

        super(context);
        items = dataList;
        mContext = context;
        mInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dragGridView = dragGridView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        if (items == null || items.size() == 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the current item within range. For example, current 5 with 3 items becomes 2, and
        // an empty list gives -1.
        mCurrentItem = Math.min(mCurrentItem, getCount() - 1);
        super.notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int mCurrentItem) {
        this.mCurrentItem = mCurrentItem;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public void addItem(T item) {
        items.add(item);
        int columnNum = mContext.getResources().getInteger(R.integer.channel_num_columns);
        // With 4 columns, adding the 5th item gives a remainder of 1, so no refresh happens;
        // adding the 6th gives 2 and does refresh. With 1 column the remainder is always 0, so
        // every add refreshes.
        int itemRemainder = getCount() % columnNum;

        // 当前项目的总数除以每行个数的余数不为1,说明这不是新的一行的第一个项目
        if (itemRemainder != 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * 拖动变换顺序
     *
     * @param dragPosition 开始位置
     * @param dropPosition 拖动到哪个位置
     */
    public void exchange(int dragPosition, int dropPosition) {
        setHoldPosition(dropPosition);
        T dragItem = getItem(dragPosition);
        // Inserts first and removes second, shifting indices to match. For [A,B,C,D], dragging 1
        // to 3 inserts at 4 to give [A,B,C,D,B], then removes index 1 to give [A,C,D,B]. Dragging
        // 3 to 1 inserts at 1 to give [A,D,B,C,D], then removes index 4 to give [A,D,B,C].
        if (dragPosition < dropPosition) {
            items.add(dropPosition + 1, dragItem);
            items.remove(dragPosition);
        } else {
            items.add(dropPosition, dragItem);
            items.remove(dragPosition + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 获取频道列表
     */
    public List<T> getChannelList() {
        return items;
    }

    public void setRemove(int position) {
        remove_position = position;
    }

    public void remove() {
        // Does nothing unless setRemove chose an index inside the list.
        if (remove_position != -1 && remove_position < items.size()) {
            items.remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }
    }

    public void setListDate(List<T> datalist) {
        items = datalist;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    public void setHoldPosition(int holdPosition) {
        this.holdPosition = holdPosition;
    }

    public int getHoldPosition() {
        return holdPosition;
    }

    public boolean isItemShow() {
        return isItemShow;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public boolean isInDeleteMode() {
        return mInDeleteMode;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void initHoldPosition() {
        // INVALID_POSITION marks that no drop target is held.
        holdPosition = AdapterView.INVALID_POSITION;
    }

    public void onModeChange(boolean isInDeleteMode) {
        mInDeleteMode = isInDeleteMode;
        // Redraws the grid so every item reflects the new delete mode.
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
}
