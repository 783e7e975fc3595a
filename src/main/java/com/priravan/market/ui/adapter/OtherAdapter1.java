/*
 * Shows a list of channel entries that is filled only by the caller (getMoreData adds nothing and
 * hasMore returns false), with a delete-mode look and ways to hide rows. The caller marks a row
 * with setRemove and later drops it with remove, and can hide the first row with setVisible or add
 * one blank trailing slot with setPlaceHolder. Every rebuild goes through getItemView, which reads
 * these flags to choose each row's visibility and option icon, so any flag change needs a
 * notifyDataSetChanged to show.
 */
package com.priravan.market.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.LabelSlideItemHodler;

import java.util.List;

/**
 * 频道列表Adapter
 */
public class OtherAdapter1 extends MarketBaseListAdapter<LabelItemInfo> {

    private TextView item_text;
    private boolean mInDeleteMode;

    boolean isVisible = true;// 为false时隐藏第一项

    /**
     * 要删除的position
     */
    public int remove_position = -1;

    private int mCurrentItem = -1;
    /**
     * When true, getItemCount reports one extra row, which getItemView draws as an invisible
     * placeholder after the last real entry.
     */
    private boolean isPlaceHolder = false;

    public OtherAdapter1(MarketBaseActivity context, List<LabelItemInfo> channelList, ListView listView) {
        super(context, channelList, listView);
    }

    /**
     * 获取频道列表的长度，占位时多算一项
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // With 5 entries and the placeholder on, this returns 6; a null list counts as 0.
        int count = getData() == null ? 0 : getData().size();
        return isPlaceHolder ? count + 1 : count;
    }

    /**
     * 获取频道列表
     */
    public List<LabelItemInfo> getItems(){
        return getData();
    }

    /**
     * 添加频道列表
     */
    public void addItem(LabelItemInfo channel) {
        getData().add(channel);
    }

    /**
     * 设置删除的position
     */
    public void setRemove(int position) {
        remove_position = position;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        return null;
    }

    public void setPlaceHolder(boolean isPlaceHolder) {
        this.isPlaceHolder = isPlaceHolder;
    }

    /**
     * 删除频道列表
     */
    public void remove() {
        // Only a marked index inside the list is removed, and the mark is reset to -1 so
        // getItemView stops hiding the row that now takes that index.
        if (remove_position != -1 && remove_position < getData().size()) {
            getData().remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }
    }

    public void setListDate(List<LabelItemInfo> list) {
        setData(list);
    }

    /**
     * 第一项是否可见
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setCurrentItem(int mCurrentItem) {
        this.mCurrentItem = mCurrentItem;
    }

    /**
     * 设置第一项是否可见
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * The full refresh is needed so every visible row starts or stops shaking and shows or hides
     * its option icon.
     */
    public void onModeChange(boolean mode) {
        mInDeleteMode = mode;
        notifyDataSetChanged();
    }

    public boolean isInDeleteMode() {
        return mInDeleteMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected int getMoreData(List<LabelItemInfo> addList, List<BannerInfo> addBannerList, int startIndex, int limit) {
        return 0;
    }

    @Override
    protected boolean hasBottomOverlay() {
        return false;
    }

    @Override
    public boolean hasMore() {
        // The base call is still made, but paging is always off because false is returned.
        super.hasMore();
        return false;
    }

    @Override
    protected View getItemView(int position, View convertView,
                               ViewGroup parent) {
        // A new holder is built on every call and convertView is never reused, so row state comes
        // only from the flags read below.
        LabelSlideItemHodler labelSlideItemHodler = new LabelSlideItemHodler(getActivity(), (LabelItemInfo) getItem(position), this, false, false);
        labelSlideItemHodler.setupHolder();

        loadImage(labelSlideItemHodler);

        View view = labelSlideItemHodler.getRootView();
        view.setBackgroundColor(Color.TRANSPARENT);
        // With 5 entries the placeholder slot is position 5, the index just past the real data.
        if (isPlaceHolder && position == getItems().size()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (isInDeleteMode()) {
                labelSlideItemHodler.setOptionViewVisible(true);
                labelSlideItemHodler.setOptionImg(R.drawable.plus);
                labelSlideItemHodler.doShake();
            } else {
                labelSlideItemHodler.setOptionViewVisible(false);
                labelSlideItemHodler.stopShake();
            }

            // Hidden rows use INVISIBLE rather than GONE, so they keep their space in the list.
            if (!isVisible && (position == 0)) {
                view.setVisibility(View.INVISIBLE);
            }
            if (remove_position == position) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
