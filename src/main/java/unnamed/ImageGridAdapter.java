/*
 * Grid adapter that shows a fixed list of ChannelItem cells by name, with no paging: loadPage
 * returns 0, needsRefresh is false, and there is no footer, overlay or page item. getDataView sets
 * each cell's look from the item and from the base class's selection, reorder, remove and loading
 * state.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

public class ImageGridAdapter extends BaseGridAdapter {

	private int itemBackground;

	public ImageGridAdapter(Context context, List<ChannelItem> dataList, int itemBackground,GridView adapterView) {
		super(context, dataList, adapterView);

		this.itemBackground = itemBackground;
	}

	@Override
	protected int loadPage(int page, int pageSize) {
		return 0;
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}

	@Override
	public int getDataCount() {
		// A null list counts as zero cells.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	/**
	 * Returns null for a null or empty list or a position at or past the end; a negative position
	 * still reaches itemList.get.
	 */
	public ChannelItem getItemAt(int position) {
		if (itemList == null || itemList.size() == 0 || position >= itemList.size())
			return null;

		return (ChannelItem) itemList.get(position);
	}

	@Override
	public View getFooterView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getDataView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so each step below starts from the layout's
		// defaults.
		final View view = getInflater().inflate(R.layout.item_repository, parent, false);

		TextView text = (TextView) view.findViewById(R.id.text);

		ChannelItem channelItem = getItemAt(position);
		if (channelItem != null) {
			text.setText(StringUtils.truncate(channelItem.getChannelName(), 10, true));
			// 固定的item不可编辑
			if (!channelItem.isEditable()) {
				text.setEnabled(false);
			}
			text.setSelected(getSelectedPosition() == position);
			text.setBackgroundResource(itemBackground);
			// The badge shows only on editable cells while isLoading() is true; its tag holds the
			// position, so the shared click listener can tell which cell was hit.
			if (channelItem.isEditable() && isLoading()) {
				View badge = view.findViewById(R.id.badge);
				badge.setVisibility(View.VISIBLE);

				if (clickListener != null) {
					badge.setTag(position);
					badge.setOnClickListener(clickListener);
				}
			}
		}

		// The cell at getPosition is shown blank after a reorder, and the flag is cleared so that
		// only this one bind does it.
		if (isReordered() && position == getPosition() && !isFrozen()) {
			text.setText("");
			text.setSelected(true);
			text.setEnabled(true);
			setReordered(false);
		}

		// With no more pages, the last cell stays in the layout but is invisible; this reads
		// itemList directly, so a null list throws here.
		if (!hasMore() && position == (itemList.size() - 1)) {
			text.setText("");
			text.setSelected(true);
			text.setEnabled(true);
			view.setVisibility(View.INVISIBLE);
		}

		// The cell at removePosition is hidden but keeps its slot.
		if (removePosition == position) {
			text.setText("");
			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public boolean hasBottomOverlay() {
		return false;
	}

	@Override
	public PageRootView createItem(int position, PageRootView item) {
		return null;
	}
}
