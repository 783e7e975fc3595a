/*
 * Builds one TaskItemView per TaskInfo in a paged list and fills it according to the PointViewType
 * fixed at construction. A recycled view is rebound to the new task. A fresh view is created only
 * when none is passed in. PointDetail rows get name, score and description with progress hidden,
 * and every other mode lets the view refresh itself.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class PointListAdapter extends PagedListAdapter2<TaskInfo> {
	
	public enum PointViewType {
		PointDetail,
		PointTask
	}
	
	/**
	 * Set once in the constructor and read by createItem on every row to pick the bind path.
	 */
	private PointViewType pointType;

	public PointListAdapter(
			MarketBaseActivity activity,
			List<? extends TaskInfo> dataSet,
			ListView listView,
			PointViewType pointViewType) {
		super(activity, dataSet, listView);
		pointType = pointViewType;
	}

	@Override
	protected PageRootView createItem(int position, PageRootView convertView) {
		Object obj = getItem(position);
		if (!(obj instanceof TaskInfo)) {
			return null;
		}
		TaskInfo info = (TaskInfo) obj;
		TaskItemView itemView;
		// A non-null recycled view is cast straight to TaskItemView and rebound. Otherwise a new
		// view is built from the task and the constant 2.
		if (convertView != null) {
			itemView = (TaskItemView) convertView;
			itemView.bind(info);
		} else {
			itemView = new TaskItemView(getActivity4(), info, 2);
		}
		// Only PointDetail gets the custom fill. PointTask and any other enum value fall through
		// to bindDefault.
		switch (pointType) {
		case PointDetail:
			bindPointDetail(info, itemView);
			break;
		default:
			bindDefault(info, itemView);
			break;
		}
		return itemView;
	}
	
	private void bindDefault(TaskInfo info, TaskItemView itemView) {
		itemView.refresh2();
	}
	
	private void bindPointDetail(TaskInfo info, TaskItemView itemView) {
		itemView.setTitle(info.getName());
		itemView.setBonusText(info.getScore());
		itemView.setProgressVisibility(View.GONE);
		itemView.setDescription(info.getDescription());
	}


	@Override
	protected int requestPage(List<TaskInfo> list,
			List<AppBaseInfo2> extras, int startingPosition, int pageSize) {
		return 0;
	}

}
