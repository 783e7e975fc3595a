/*
 * Supplies the cells of a drag-sortable channel grid. Each ChannelItem becomes a freshly inflated
 * text cell, and its text, enabled, selected and delete-icon state follow both the item and the
 * drag state kept by MarketBaseDragAdapter. Inherited flags (hold position, changed, visible,
 * remove_position) blank or hide particular cells while a drag or a removal is shown. The paging
 * and holder hooks are inert, so the grid shows only the list it was given.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.ChannelItem;
import com.priravan.market.ui.adapter.MarketBaseDragAdapter;

import java.util.List;

public class ZhiyooDragAdapter extends MarketBaseDragAdapter<ChannelItem> {
    /**
     * 频道项背景资源
     */
    private int mItemResourceId;

    public ZhiyooDragAdapter(Context ctx, List<ChannelItem> receivedItem, int itemResourceId, GridView targetView) {
        super(ctx, receivedItem, targetView);
        this.mItemResourceId = itemResourceId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // A null or empty list, or a position at or past the end, gives null, and getItemView then
        // leaves that cell without channel data.
        if (items == null || items.size() == 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move with the items when they are reordered by
        // dragging.
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new cell is inflated on every call, so visibility, enabled
        // state and click listeners never carry over from an earlier cell.
        View group = getInflater().inflate(R.layout.item_subscribe_category, parent, false);
        TextView gv = (TextView) group.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        if (channel != null) {
            gv.setText(StringUtils.substring(channel.getName(), 10, true));
            // The disabled state is only ever set, never reset, which works because each cell
            // starts fresh from inflation.
            if (!channel.isEditable()) {
                gv.setEnabled(false);
            }
            gv.setSelected(getCurrentItem() == position);
            gv.setBackgroundResource(mItemResourceId);
            // The delete icon appears only on editable channels in delete mode; the position tag
            // lets the one shared listener tell which cell was tapped.
            if (channel.isEditable() && isInDeleteMode()) {
                View iconNew = group.findViewById(R.id.icon_new);
                iconNew.setVisibility(View.VISIBLE);
                if (mOnClickListener != null) {
                    iconNew.setTag(Integer.valueOf(position));
                    iconNew.setOnClickListener(mOnClickListener);
                }
            }
        }
        // The held cell of a drag is drawn once as a blank selected placeholder; setChanged(false)
        // consumes the flag so later binds draw it normally.
        if (isChanged() && (position == getHoldPosition()) && !isItemShow()) {
            gv.setText("");
            gv.setSelected(true);
            gv.setEnabled(true);
            setChanged(false);
        }
        // While not visible, the last cell keeps its place but is hidden; with 8 items that is
        // position 7.
        if (!isVisible() && (position == -1 + items.size())) {
            gv.setText("");
            gv.setSelected(true);
            gv.setEnabled(true);
            group.setVisibility(View.INVISIBLE);
        }
        // The cell marked for removal keeps its slot but shows nothing.
        if (remove_position == position) {
            gv.setText("");
            group.setVisibility(View.INVISIBLE);
        }
        return group;
    }

    @Override
    protected boolean hasBottomOverlay() {
        return false;
    }

    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    protected int onLoadMore(int fromIndex, int count) {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        return null;
    }
}
