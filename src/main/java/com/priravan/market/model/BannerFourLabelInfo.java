/*
 * Banner holding exactly four title labels fixed at construction; titles can be read or replaced
 * by index, but their count stays at four.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 四列标签条幅对象
 */
public class BannerFourLabelInfo extends BannerInfo {
	
	private List<String> mTitleList = new ArrayList<String>();
	
	public BannerFourLabelInfo(String title1,String title2,String title3,String title4){
		mTitleList.add(title1);
		mTitleList.add(title2);
		mTitleList.add(title3);
		mTitleList.add(title4);
	}
	
	/**
	 * An out-of-range index returns an empty string rather than null; for example, getTitle(4)
	 * gives "".
	 */
	public String getTitle(int index) {
		if (index >= 0 && index < mTitleList.size()) {
			return mTitleList.get(index);
		}
		return "";
	}
	
	public int getTitleCount(){
		if(mTitleList!=null){
			return mTitleList.size();
		}
		return 0;
	}
	
	/**
	 * An out-of-range index is ignored; this never appends a title.
	 */
	public void setTitle(int index,String title){
		if(index >= 0 && index < mTitleList.size()){
			mTitleList.set(index, title);
		}
	}
}
