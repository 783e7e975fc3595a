/*
 * Adapter of recommend tabs that builds each row view directly in getDataView rather than through
 * createItem. It fetches nothing itself; items arrive through addItem and updateItems. An optional
 * extra slot after the last item is counted but drawn invisible. In the loading state every
 * visible row is shown active and selected, while the disabled flag hides row 0 and the selected
 * position hides its own row.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class SelectableListAdapter extends PagedListAdapter2<RecommendTabInfo> {
	boolean enabledFlag;
	private boolean loading4;
	public int selectedPosition3;
	private int unusedPosition;
	private boolean extraItemShown;

	public SelectableListAdapter(MarketBaseActivity activity, List items, ListView listView) {
		super(activity, items, listView);
		enabledFlag = true;
		selectedPosition3 = -1;
		unusedPosition = -1;
		extraItemShown = false;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	protected ItemView createItem(int index, ItemView view) {
		return null;
	}

	@Override
	public int getDataCount() {
		int count;
		if (getItems() == null) {
			count = 0;
		} else {
			count = getItems().size();
		}
		// With the extra slot on, the count is one more than the item list, so 5 items give 6.
		if (extraItemShown) {
			count++;
		}
		return count;
	}

	@Override
	protected boolean allowsEmpty() {
		return false;
	}

	@Override
	public boolean needsRefresh() {
		// super still runs, but this adapter never asks for a refresh.
		super.needsRefresh();
		return false;
	}

	@Override
	protected int requestPage(List list, List list2, int index, int count) {
		return 0;
	}

	@Override
	protected View getDataView(int index, View convertView, ViewGroup parent) {

		// convertView is not reused: every call builds and registers a new view wrapper.
		AppListAdapter3 itemView = new AppListAdapter3(getActivity4(),
				(RecommendTabInfo) getItem(index), this, false, false);
		itemView.bindData();
		registerView(itemView);
		View rootView = itemView.getRootView();
		rootView.setBackgroundColor(Color.TRANSPARENT);
		// An index equal to the item count is the extra slot.
		if (extraItemShown && index == getItems().size()) {
			rootView.setVisibility(View.INVISIBLE);
		} else {
			rootView.setVisibility(View.VISIBLE);
			// setLoading refreshes the list, so the loading look reaches all rows at once.
			if (isLoading()) {
				itemView.setActive(true);
				itemView.setBackgroundRes(2131231682);
				itemView.showSelected();
			} else {
				itemView.setActive(false);
				itemView.hideSelected();
			}
			if (!enabledFlag && index == 0) {
				rootView.setVisibility(View.INVISIBLE);
			}
			if (selectedPosition3 == index) {
				rootView.setVisibility(View.INVISIBLE);
			}
		}
		return rootView;
	}

	public List<RecommendTabInfo> getItems2() {
		return getItems();
	}

	public void addItem(RecommendTabInfo ci) {
		getItems().add(ci);
	}

	/**
	 * setSelectedPosition, setEnabled and setExtraItemShown do not refresh the list, so the change
	 * only shows on the next redraw.
	 */
	public void setSelectedPosition(int index) {
		selectedPosition3 = index;
	}

	public void setExtraItemShown(boolean flag) {
		extraItemShown = flag;
	}

	public void removeSelectedItem() {
		// -1 means no selection, and an out-of-range index leaves the list unchanged.
		if (selectedPosition3 != -1 && selectedPosition3 < getItems().size()) {
			getItems().remove(selectedPosition3);
			selectedPosition3 = -1;
			notifyDataSetChanged();
		}
	}

	public void updateItems(List<RecommendTabInfo> list) {
		replaceItems(list);
	}

	public void setEnabled(boolean flag) {
		enabledFlag = flag;
	}

	public void setLoading(boolean flag) {
		loading4 = flag;
		notifyDataSetChanged();
	}

	public boolean isLoading() {
		return loading4;
	}
}
