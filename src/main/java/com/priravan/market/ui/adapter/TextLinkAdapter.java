/*
 * Feeds TextLinkTipInfo items to a MarketViewFliper, which rotates through them. The adapter
 * registers itself as the flipper's click and selection listener and as an AppManager data
 * observer. Each data change is filtered by the display bitmask, then applied on the UI side and
 * followed by a restart of the flipping. Clicks record a path node and an ad click, then launch
 * the item's LaunchInfo. onActivityDestroy must be called to remove the observer registration made
 * in the constructor.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.TextLinkInfoHolder;
import com.priravan.market.ui.widget.MarketViewFliper;

import java.util.ArrayList;
import java.util.List;

public class TextLinkAdapter extends BaseAdapter implements MarketViewFliper.OnItemClickListener, MarketViewFliper.OnSelectChangeListener, AppManager.DataChangedObserver{
	
 	private MarketBaseActivity mActivity;
 	private List<TextLinkTipInfo> mData;
 	private int mDisplay;
 	private MarketViewFliper mViewFliper;
 	private int textColor;
 	
 	public TextLinkAdapter(MarketViewFliper viewFliper,MarketBaseActivity activity,int display,List<TextLinkTipInfo> datalist,int textColor){
 		// The adapter keeps its own copy of the list, so the clear in setData never empties the
 		// caller's list.
 		mData= new ArrayList<TextLinkTipInfo>(5);
 		mActivity = activity;
 		mDisplay = display;
 		mViewFliper = viewFliper;
 		mData.addAll(datalist);
 		mViewFliper.setOnItemClickListener(this);
 		mViewFliper.setOnSelectChangeListener(this);
 		AppManager.getInstance(activity).registerDataChangedObserver(this);
 		this.textColor=textColor;
 	}
 	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public TextLinkTipInfo getItem(int position) {
		// Positions past the end return null; getView then skips filling the content.
		if(position >= mData.size()){
			return null;
		}
		return mData.get(position);
	}
	

	public void setData(List<TextLinkTipInfo> data){
		// A null list is ignored, while an empty one hides both the flipper and its container.
		if(data == null){
			return;
		}
		mData.clear();
		mData.addAll(data);
		if(mData.size()==0){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextLinkInfoHolder holder = null;
		TextLinkTipInfo item = getItem(position);
		if(convertView == null){
			holder = new TextLinkInfoHolder(mActivity, item,textColor);
			holder.getRootView().setTag(holder);
		}else{
			// Assumes every recycled view carries a TextLinkInfoHolder tag, which the creation
			// branch always sets.
			holder = (TextLinkInfoHolder) convertView.getTag();
			holder.setTextColor(textColor);
			holder.setData(item);
		}
		if(null != item){
			holder.setContent(item.getTextLinkContent());
			// false marks a row that is only being bound; onSelectChange passes true for the row
			// the flipper has just selected.
			holder.setPosition(position, false);
		}
		
		return holder.getRootView();
	}

	private void setVisibility(int visibility) {
		// Visibility changes only when the flipper sits directly in the container with id
		// text_link_lay; in any other parent nothing happens.
		if(mViewFliper.getParent() instanceof ViewGroup){
			ViewGroup parent = (ViewGroup)mViewFliper.getParent();
			if(parent.getId() == R.id.text_link_lay){
				parent.setVisibility(visibility);
				mViewFliper.setVisibility(visibility);
			}
		}
	}

	@Override
	public void onItemClick(int position, View selectedView) {
    	PathAnalysis.append(getTextLinkNode());
		TextLinkTipInfo item  = getItem(position);
		AdsAnalyze.getInstance().clicked(item);
		item.adsInfoCopy(item.getLaunchInfo());
		// The launch gets the text link id as a decimal string.
		LaunchManager.getInstance().launch(item.getLaunchInfo(),mActivity, 3, "" + item.getTextLinkID());
	}

	public int getTextLinkNode() {
		return 0;
	}	
	
	@Override
	public void onDataChanged(List<TextLinkTipInfo> content) {
		final List<TextLinkTipInfo> data = new ArrayList<TextLinkTipInfo>(content.size());
		for (TextLinkTipInfo tipInfo : content) {
			// An item is kept only if its display flags include every bit of mDisplay. With
			// mDisplay 2, display 3 passes (3 & 2 = 2) and display 1 fails (1 & 2 = 0).
			if((tipInfo.getDisplay() & mDisplay) == mDisplay){
				data.add(tipInfo);
			}
		}
		// The filtered list is built on the calling thread, and applying it and restarting the
		// flipping are left to the activity's post.
		mActivity.post(new Runnable() {
			
			@Override
			public void run() {
				setData(data);//设置数据
				mViewFliper.startFlipping();//开始轮播
			}
		});
	}

	public void onActivityDestroy() {
		AppManager.getInstance(mActivity).unregisterDataChangedObserver(this);
	}

	@Override
	public void onSelectChange(int position, View selectedView) {
		if(null != selectedView){
			Object holder = selectedView.getTag();
			if(holder instanceof TextLinkInfoHolder){
				((TextLinkInfoHolder)holder).setPosition(position, true);
			}
		}
	}
}
