/*
 * Lists app or game categories, optionally preceded by one label row built from the first label
 * info passed in. When that label info has a non-empty list and type 10 or 11, getItemCount,
 * getContentItemViewType and getItem all shift by one. Position 0 then renders a
 * BannerMultipleLabelHolder, and each later row shows the category one index earlier. Category
 * rows use CateTagViewHolder, which reports clicks back to this adapter; both click handlers log a
 * path node chosen by the category type and open CategoryDetailActivity with the category and an
 * optional tag. Paging is off: getMoreData fetches nothing and hasMore is false.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerDoubleLadelHolder;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.holder.CateTagViewHolder;

import java.util.List;

/**
 * 应用游戏列表显示Adapter
 */
public class CategoryInfoAdapter extends MarketBaseListAdapter<CategoryInfo> implements CateTagViewHolder.OnCategroyItemClickListener{
	
	/**
	 * First entry of the label list given to the constructor or to setLables; it stays null when
	 * no list was given, and then there is no label row.
	 */
	private BannerMultipleLabelInfo mLableInfo;
	
	/**
	 * 软件还是游戏（1 软件，2 游戏）
	 */
	private int mCategoryType;

	@Override
	public int getItemCount() {
		// The label row is counted only when the label info has a non-empty list and a type of 10
		// or 11; any other label info adds no row.
		if(hasLabelRow()){
			return super.getItemCount()+1;
		}
        return super.getItemCount();
	}
	
	@Override
	protected int getItemViewTypeCount() {
		// One extra view type is reserved for the label row, so recycled label rows and category
		// rows are kept apart by type.
		return super.getItemViewTypeCount()+1;
	}
	
	@Override
	protected int getContentItemViewType(int position) {
		if(position==0&&hasLabelRow()){
			// Position 0 gets the base type plus one, which is the type reserved in
			// getItemViewTypeCount.
			return super.getContentItemViewType(position)+1;
		}
        return super.getContentItemViewType(position);
	}

	private boolean hasLabelRow() {
		return mLableInfo!=null&&mLableInfo.getLadelList().size()>0
				&&(mLableInfo.getType()==10||mLableInfo.getType()==11);
	}

	@Override
	public Object getItem(int position) {
		// With a label row, list position 3 maps to category 2. Position 0 is not shifted, but
		// getHolder serves it from the label branch before any item is read.
		if(hasLabelRow()&&position>0){
			return super.getItem(position-1);
	    }else{
	    	return super.getItem(position);
	    }
	}
	
	/**
	 * 设置标签
	 * @param labels
	 */
	public void setLables(List<BannerMultipleLabelInfo> labels){
		// A null or empty list keeps the current label info; only the first entry is used.
		if (labels != null&&labels.size()>0) {
			mLableInfo=labels.get(0);
		}
	}

	public CategoryInfoAdapter(MarketBaseActivity activity,
			List<? extends CategoryInfo> contentList,
			List<BannerInfo> bannerList, ListView listView,List<BannerMultipleLabelInfo> labels,int categoryType) {
		super(activity, contentList, bannerList, listView);
		// All categories arrive here, so the load-more footer is off; getMoreData and hasMore
		// agree with this.
		setMoreEnabled(false);
		mCategoryType=categoryType;
		if(labels!=null&&labels.size()>0){
			mLableInfo=labels.get(0);
		}
	}

	@Override
	protected int getMoreData(List<CategoryInfo> categoryList,
			List<BannerInfo> bannerList, int page, int pageSize) {
		return 0;
	}

	@Override
	public boolean isItemDuplicate(CategoryInfo item1, CategoryInfo item2) {
		// Two categories with the same id are treated as the same item.
		return item1.getId() == item2.getId();
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem recycle) {
		// The label branch is taken only when position 0 was given the extra view type, which
		// only label types 10 and 11 get.
		if(mLableInfo!=null&&getContentItemViewType(position)==super.getContentItemViewType(position)+1){
			if(mLableInfo.getType()==10||mLableInfo.getType()==11){
				return getBannerMultipleLabelHolder(position, recycle, mLableInfo);
			}
		}
		ImageItem holder = null;
		// getItem already applies the one-row shift for the label row.
		final CategoryInfo category = (CategoryInfo) getItem(position);
		// The last row always gets a newly built holder with the last-row flag set to true. Other
		// rows reuse a recycled CateTagViewHolder when one is passed in.
		if (position != getItemCount() - 1) { // 如果不是最后一条
			if (recycle != null && recycle instanceof CateTagViewHolder) {
				holder = (CateTagViewHolder) recycle;
			} else {
				holder = new CateTagViewHolder(getActivity(), category, this,false);
			}
		} else {												// 如果是最后一条
			holder = new CateTagViewHolder(getActivity(), category, this,true);
		}
		((CateTagViewHolder) holder).setPosition(position);
		((CateTagViewHolder) holder).setOnCategoryItemClickListener(this);
		((CateTagViewHolder) holder).setCateTags(category);
		// Position 0 hides the top divider, so the list does not start with a line.
		if (position == 0) {
			((CateTagViewHolder) holder).setTopHorizontalLineVisible(false);
		} else {
			((CateTagViewHolder) holder).setTopHorizontalLineVisible(true);
		}
		return holder;
	}
	
	private ImageItem getBannerMultipleLabelHolder(int position, ImageItem recycle,BannerMultipleLabelInfo labelInfo) {
		BannerMultipleLabelHolder holder;
		// A recycled label holder is refilled with setData. A new one is an anonymous subclass
		// that supplies the node for the current category type.
		if(recycle instanceof BannerMultipleLabelHolder){
			holder=(BannerMultipleLabelHolder)recycle;
			holder.setData(labelInfo);
		}else{
			holder=new BannerMultipleLabelHolder(getActivity(), getListView(),labelInfo,this,false){

				@Override
				public int getMultipleLableNode() {
					// Category types 1 and 2 each give their own node; any other type gives 0.
					if(mCategoryType==1){
						return 3276802;
					}else if(mCategoryType==2){
						return 4325378;
					}
					return 0;
				}
				
			};
		}
		holder.setPosition(position);
		holder.setupHolder();
		return holder;
	}
	
	private ImageItem getBannerDoubleLadelHolder(int position, ImageItem recycle,BannerMultipleLabelInfo labelInfo) {
		BannerDoubleLadelHolder holder;
		if(recycle instanceof BannerDoubleLadelHolder){
			holder=(BannerDoubleLadelHolder)recycle;
			holder.setData(labelInfo);
		}else{
			holder=new BannerDoubleLadelHolder(getActivity(), labelInfo,this){

				@Override
				public int getDoubleLableNode() {
					if(mCategoryType==1){
						return 3276802;
					}else if(mCategoryType==2){
						return 4325378;
					}
					return 0;
				}
				
			};
		}
		holder.setupHolder();
		return holder;
	}
	
	@Override
	public void onCategoryItemClick(final CategoryInfo categoryInfo) {
		// The logged path node depends on the category type; any other type logs nothing.
		if(mCategoryType==1){
			PathAnalysis.append(3276801L);
		}else if(mCategoryType==2){
			PathAnalysis.append(4325377L);
		}
		AdsAnalyze.getInstance().clicked(categoryInfo);
		Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
		intent.putExtra("EXTRA_CATE_ID", categoryInfo.getId());
		intent.putExtra("EXTRA_CATE_NAME", categoryInfo.getName());
		// Tag id -1 and an empty tag name open the whole category with no tag selected.
		intent.putExtra("EXTRA_TAG_ID", -1);
		intent.putExtra("EXTRA_TAG_NAME", "");
		intent.putExtra("EXTRA_SOFT_TYPE", mCategoryType);
		intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", categoryInfo.getLableRequestType());
		getActivity().startActivity(intent);
	}

	@Override
	public void onCategoryTagItemClick(final CategoryInfo categoryInfo,final CategoryTag categoryTag) {
		if(mCategoryType==1){
			PathAnalysis.append(3276803L);
		}else if(mCategoryType==2){
			PathAnalysis.append(4325379L);
		}
		// A null tag counts the click against the category itself, and the extras below fall back
		// to the category's values.
		if(categoryTag==null){
			AdsAnalyze.getInstance().clicked(categoryInfo);
		}else{
			AdsAnalyze.getInstance().clicked(categoryTag);
		}
		Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
		intent.putExtra("EXTRA_CATE_ID", categoryInfo.getId());
		intent.putExtra("EXTRA_CATE_NAME", categoryInfo.getName());
		// 没有标签时按整个分类处理
		intent.putExtra("EXTRA_TAG_ID", categoryTag == null ? -1 : categoryTag.getTagId());
		intent.putExtra("EXTRA_TAG_NAME", categoryTag == null ? "" : categoryTag.getTagName());
		intent.putExtra("EXTRA_SOFT_TYPE", mCategoryType);
		intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", categoryTag == null ? categoryInfo.getLableRequestType() : categoryTag.getLableRequestType());
		getActivity().startActivity(intent);
	}
	
}
