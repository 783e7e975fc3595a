/*
 * Lists subjects as banner rows, pages them in through SubjectListDiscovery, and opens a subject's
 * detail screen on click. Every row has view type 3 and is a SubjectBannerHolder, reused when the
 * recycled view already is one. A retry sets pendingRefresh so that the next page request appends
 * a subjectType-specific suffix to its tag, and later requests do not.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;

import java.util.List;

public class SubjectListAdapter extends PagedListAdapter2<SubjectInfoNew> {

	/**
	 * Kept for handing to each new banner holder.
	 */
	private AbsListView subjectListView;
	private String requestTag;
	private int subjectType;
	
	/**
	 * Set by onRetryClick and cleared by the next requestPage, so exactly one request carries the
	 * tag suffix.
	 */
	private boolean pendingRefresh = false;
	private String extraParam = null;
	
	public SubjectListAdapter(MarketBaseActivity activity, List<SubjectInfoNew> dataSet, ListView listView, String requestTag, int subjectType) {
		super(activity, dataSet, listView);
		subjectListView = listView;
		this.requestTag = requestTag;
		this.subjectType = subjectType;
	}
	
	public SubjectListAdapter(MarketBaseActivity activity, List<SubjectInfoNew> dataSet, ListView listView, String requestTag, 
	        int subjectType, String extraParam) {
		super(activity, dataSet, listView);
		subjectListView = listView;
		this.requestTag = requestTag;
		this.subjectType = subjectType;
		this.extraParam = extraParam;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views shift positions, so their count is subtracted before the lookup.
		if (parent instanceof ListView) {
			ListView listView = (ListView) parent;
			position -= listView.getHeaderViewsCount();
		}
		Object obj = getItem(position);
		if (!(obj instanceof SubjectInfoNew)) {
			return;
		}
		StatsReporter.report(getPageTitleId());
		SubjectInfoNew info = (SubjectInfoNew) obj;
		AdStatistics.getInstance().reportClicked(info);
		Intent intent = new Intent();
		// type7 equal to 1 opens the native detail screen and includes the list position. Any
		// other value opens the web detail screen with the URL from getTag and the type passed
		// through.
		if (info.getType7() == 1) {
			intent.setClass(getActivity4(), SpecialSubDetailNewActivity.class);
			intent.putExtra("SUBJECT_ID", info.getId());
			intent.putExtra("SUBJECT_LIST_POSITION", position);
			intent.putExtra("title", info.getTitle11());
			intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
		} else {
			intent.setClass(getActivity4(), SpecialSubDetailNewWapActivity.class);
			intent.putExtra("SUBJECT_ID", info.getId());
			intent.putExtra("title", info.getTitle11());
			intent.putExtra("EXTRA_SUBJECT_TYPE",
				info.getType7());
			intent.putExtra("EXTRA_URL", info.getTag());
		}
		getActivity4().startActivityForResult(intent, 2302738);
	}

	@Override
	protected int requestPage(List<SubjectInfoNew> list,
			List<AppBaseInfo2> extras, int startingPosition, int pageSize) {
		// Sends one request per page with the tag, start position, page size and extra parameter,
		// and results are written straight into list. For example, after a retry with subjectType
		// 0, the tag becomes requestTag followed by ",29360130".
		SubjectListDiscovery salp = new SubjectListDiscovery(getContext2());
		if(pendingRefresh){
			if(subjectType == 0)
				salp.setActionTag(requestTag+",29360130");
			else
				salp.setActionTag(requestTag+",42139650");
			pendingRefresh = false;
		}else
			salp.setActionTag(requestTag);
		salp.setParams(startingPosition, pageSize, this.extraParam);
		salp.setResultList(list);
		return salp.request();
	}

	@Override
	public int isReady() {
		return super.isReady();
	}

	@Override
	protected PageRootView createItem(int position, PageRootView convertView) {
		Object obj = getItem(position);
		if (!(obj instanceof SubjectInfoNew)) {
			return null;
		}
		SubjectInfoNew info = (SubjectInfoNew) obj;


		SubjectBannerHolder subjectBanner = null;
		if (convertView instanceof SubjectBannerHolder) {
			subjectBanner = (SubjectBannerHolder)convertView;
			subjectBanner.setData(info);
		}else {
			subjectBanner = new SubjectBannerHolder(
					getActivity4(), info, subjectListView, this);
		}

		// The position is updated on every call, including for recycled holders, before bindData
		// runs.
		subjectBanner.setPosition(position);
		subjectBanner.bindData();
		
		return subjectBanner;
	}
	
	/**
	 * The stats id reported on each click depends only on whether subjectType is 0.
	 */
	protected int getPageTitleId() {
		if(subjectType == 0)
			return 29360129;
		else
			return 42139649;
	}

	@Override
	protected void onRetryClick() {
		pendingRefresh = true;
		super.onRetryClick();
	}
	
    @Override
    public int getDataViewType(int position) {
        return 3;
    }

    
}
