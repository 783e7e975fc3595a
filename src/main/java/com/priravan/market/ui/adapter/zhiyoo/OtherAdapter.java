/*
 * Binds a list of ChannelItem names to grid cells, with an optional blank trailing cell and
 * per-position hiding. Callers mark a position with setRemove so it draws blank, then call remove
 * to drop it from the list and refresh. setVisible(false) blanks the first cell, setPlaceHolder
 * adds an invisible cell after the last channel, and setCurrentItem marks one cell as selected.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.ChannelItem;

import java.util.List;

/**
 * GridView频道Adapter
 * 
 */
public class OtherAdapter extends BaseAdapter {

	private Context context;
	public List<ChannelItem> channelList;
	private TextView item_text;

	/**
	 * A value of -1 means no removal is pending; remove resets it to -1 after deleting.
	 */
	public int remove_position = -1;

	boolean isVisible = true;

	private int mCurrentItem = -1;
	private boolean isPlaceHolder = false;

	public OtherAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	public int getCount() {
		int ret = channelList == null ? 0 : channelList.size();
		// The placeholder adds one cell past the data, so a list of 5 channels reports 6.
		if (isPlaceHolder) {
			return ret + 1;
		}
		return ret;
	}

	public ChannelItem getItem(int position) {
		if (channelList != null && channelList.size() != 0) {
			if (position < channelList.size()) {
				return channelList.get(position);
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_subscribe_category, null);
		item_text = (TextView) convertView.findViewById(R.id.text_item);
		// The placeholder cell sits at index channelList.size() and has no ChannelItem, so it is
		// hidden before getItem could return null.
		if (isPlaceHolder && position == channelList.size()) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		ChannelItem channel = getItem(position);
		// Names are shortened by StringUtils.substring with a limit of 10.
		item_text.setText(StringUtils.substring(channel.getName(), 10, true));
		item_text.setSelected(mCurrentItem == position);
		if (!isVisible && (position == 0)) {
			item_text.setText("");
			convertView.setVisibility(View.INVISIBLE);
		}
		if (remove_position == position) {
			item_text.setText("");
			convertView.setVisibility(View.INVISIBLE);
		}
		}
		return convertView;
	}

	public List<ChannelItem> getChannelList() {
		return channelList;
	}

	public void addItem(ChannelItem channel) {
		// New channels go to the front, which is the position setVisible(false) blanks; the caller
		// must refresh the grid itself.
		channelList.add(0, channel);
	}

	public void setRemove(int position) {
		remove_position = position;
	}

	public void setPlaceHolder(boolean placeHolder) {
		isPlaceHolder = placeHolder;
	}

	public void remove() {
		if (remove_position == -1 || remove_position >= channelList.size()) {
			return;
		}
		channelList.remove(remove_position);

		remove_position = -1;
		notifyDataSetChanged();
	}

	public void setListDate(List<ChannelItem> list) {
		channelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

}
