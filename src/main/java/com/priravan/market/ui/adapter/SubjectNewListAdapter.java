/*
 * Backs a paged list of SubjectInfoNew topics: getHolder builds or reuses a SubjectInfoNewHolder
 * for each row, and getMoreData fills the next page through SubjectInfoNewProtocol. A click
 * records a path node and an ad click, then opens one of two detail activities depending on the
 * topic's sub type. The position type set in the constructor picks both the click node and the
 * path suffix used after a refresh. clickRefresh raises a one-shot flag that the next getMoreData
 * call reads and clears.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.net.protocol.SubjectInfoNewProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.holder.SubjectInfoNewHolder;

import java.util.List;

public class SubjectNewListAdapter extends MarketBaseListAdapter<SubjectInfoNew> {
	/**
	 * Values for mPositiontype; any value other than TYPE_FOR_SUBJECT_CATEGORY takes the other
	 * branch in getMoreData and getOnItemClickNode.
	 */
	public static final int TYPE_FOR_SUBJECT_CATEGORY = 0;
	public static final int TYPE_FOR_DISCOVERGROUP = 1;
	
	protected static final int SUBJECT_VIEW_TYPE_COMMON = 3;
	
	private String mPath;
	private int mPositiontype;
	/**
	 * Stays null when the shorter constructor is used and is passed unchanged to the protocol
	 * input.
	 */
	private String mCateId = null;

	/**
	 * Set only by clickRefresh and cleared by the next getMoreData, so a single fetch per refresh
	 * gets the suffixed path.
	 */
	private boolean clickRefreshed = false; 

    private AbsListView absListView;

    public SubjectNewListAdapter(MarketBaseActivity activity, 
    		List<SubjectInfoNew> datas, ListView listView, String path, int positiontype) {
		super(activity, datas, listView);
		absListView=listView;
		this.mPath = path;
		this.mPositiontype = positiontype;
	}
    
    public SubjectNewListAdapter(MarketBaseActivity activity, 
    		List<SubjectInfoNew> datas, ListView listView, String path, int positiontype,String cateid) {
		super(activity, datas, listView);
		absListView=listView;
		this.mPath = path;
		this.mPositiontype = positiontype;
		this.mCateId = cateid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView counts header views in the click position, so they are subtracted first; with 2
		// headers a tap at position 5 maps to item 3. Non-item rows then fail the instanceof check
		// and are ignored.
		if(parent instanceof ListView){
			int headersCount = ((ListView) parent).getHeaderViewsCount();
			position -= headersCount;
		}
		Object data = getItem(position);
		if(!(data instanceof SubjectInfoNew)) return;
		
		PathAnalysis.append(getOnItemClickNode());

		SubjectInfoNew subject = (SubjectInfoNew) data;
		AdsAnalyze.getInstance().clicked(subject);
        Intent it = new Intent();
        // Any sub type other than 1 opens the web detail page with the topic's URL; type 1 opens
        // the template page, which also gets the list position.
        if (subject.getSubType() != 1) {	//wap专题
            it.setClass(getActivity(), SpecialSubDetailNewWapActivity.class);
            it.putExtra("SUBJECT_ID", subject.getSubId());
            it.putExtra("title",subject.getSubName());
            it.putExtra("EXTRA_SUBJECT_TYPE", subject.getSubType());
            it.putExtra("EXTRA_URL", subject.getSubWapUrl());
        } else {	//默认专题模板
        	it.setClass(getActivity(), SpecialSubDetailNewActivity.class);
        	it.putExtra("SUBJECT_ID", subject.getSubId());
            it.putExtra("SUBJECT_LIST_POSITION", position);
            it.putExtra("title",subject.getSubName());
            it.putExtra("EXTRA_SUBJECT_TYPE", 1);
        }
        getActivity().startActivityForResult(it,2302738);
	}

	@Override
	protected int getMoreData(List<SubjectInfoNew> datas,
			List<BannerInfo> bannerInfos, int offset, int size) {
		SubjectInfoNewProtocol protocol = new SubjectInfoNewProtocol(getContext());
		
		if(clickRefreshed){
			if (mPositiontype == TYPE_FOR_SUBJECT_CATEGORY) {
			    // The suffix depends on the position type and is added to the path only for the
			    // fetch right after a click refresh.
			    protocol.setPath(mPath+",29360130");
	        } else {
	            protocol.setPath(mPath+",42139650");
	        }
			
			clickRefreshed = false;
		}else{
			protocol.setPath(mPath);
		}
		
		// The protocol writes its results into datas, and its request result is returned as this
		// page's result.
		protocol.setInput(offset, size,mCateId);
		protocol.setOutput(datas);
		return protocol.request();
	}
	
     @Override
     public int getItemViewTypeCount() {
		 return super.getItemViewTypeCount();
     }

	@Override
	protected ImageItem getHolder(int position, ImageItem convertHolder) {
		Object data = getItem(position);
		if(!(data instanceof SubjectInfoNew)) return null;

		SubjectInfoNew subjectInfo = (SubjectInfoNew) data;
		SubjectInfoNewHolder holder = null;
		// Any holder that is not a SubjectInfoNewHolder is ignored and a new one is built, which
		// is handed the list view and this adapter.
		if(convertHolder instanceof SubjectInfoNewHolder){
			holder = (SubjectInfoNewHolder) convertHolder;
			holder.setData(subjectInfo);
		}else{
			holder = new SubjectInfoNewHolder(getActivity(), subjectInfo, absListView, this);
		}
		holder.setPosition(position);
		holder.setupHolder();
		return holder;
	}

	protected int getOnItemClickNode() {
	    if (mPositiontype == TYPE_FOR_SUBJECT_CATEGORY) {
	        return 29360129;
	    } else {
	        return 42139649;
	    }
	}
	
	 @Override
	 protected void clickRefresh() {
		// The flag is raised before the superclass refresh runs, so it is already set by the time
		// the next getMoreData call reads it.
		clickRefreshed = true;
		super.clickRefresh();
	 }
	 
	 @Override
	public int getContentItemViewType(int position) {
		return SUBJECT_VIEW_TYPE_COMMON;
	}
	

}
