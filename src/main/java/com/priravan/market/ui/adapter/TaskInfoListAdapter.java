/*
 * Shows a fixed list of TaskInfo rows in one of two layouts picked by ETaskDataFrom. getMoreData
 * loads nothing, so the list holds only the data given to the constructor. getHolder reuses or
 * builds a TaskInfoHolder and then fills it for the point detail or point task layout.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.TaskInfoHolder;

import java.util.List;

public class TaskInfoListAdapter extends MarketBaseListAdapter<TaskInfo> {
	
	private ETaskDataFrom taskDataFrom;
	
	public TaskInfoListAdapter(MarketBaseActivity activity,
			List<? extends TaskInfo> datas, ListView listView, ETaskDataFrom dataFrom) {
		super(activity, datas, listView);
		this.taskDataFrom = dataFrom;		
	}

	@Override
	protected int getMoreData(List<TaskInfo> datas,
			List<BannerInfo> bannerInfos, int offset, int size) {
		// Returning 0 adds no rows, so paging never brings in more tasks.
		return 0;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem convertHolder) {
		
		Object data = getItem(position);
		if(!(data instanceof TaskInfo)) return null;
		
		TaskInfo taskInfo = (TaskInfo)data;
		TaskInfoHolder holder = null;
		// Any non-null convertHolder is cast to TaskInfoHolder without a type check, so this
		// adapter's rows must only ever be given TaskInfoHolders.
		if(null != convertHolder){
			holder = (TaskInfoHolder)convertHolder;
			holder.setData(taskInfo);
		}else{
			holder = new TaskInfoHolder(getActivity(), taskInfo,2);
		}
		
        switch (taskDataFrom) {
		// Point detail rows set title, score and description from the task and hide the operator
		// view. Every other source, PointTask included, uses the holder's own task setup.
		case PointDetail:
			setupPointDetailHolder(taskInfo, holder);
			break;
		default:
			setupPointTaskHolder(taskInfo, holder);
			break;
		}
		return holder;
	}
	
	private void setupPointTaskHolder(TaskInfo taskInfo,TaskInfoHolder holder) {
			holder.setupTaskHoder();
	}
	
	private void setupPointDetailHolder(TaskInfo taskInfo,TaskInfoHolder holder) {
		holder.setTxtTitle(taskInfo.getName());
		holder.setTxtScore(taskInfo.getScore());
		holder.setTxtOperatorVisible(View.GONE);
		holder.setTxtDescription(taskInfo.getDescription());
	}
	
	public enum ETaskDataFrom{
		PointDetail,PointTask
	}

	/** Here the call turns on the end-of-list footer. */
	@Override
	public void setPagingEnabled(boolean enabled) {
		setToEndEnabled(enabled);
	}
}
