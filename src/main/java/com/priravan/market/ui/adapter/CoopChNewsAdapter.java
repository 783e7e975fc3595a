/*
 * Supplies list rows for news items in a cooperation sub-channel. The base class's getHolder picks
 * a builder method from the style that getHolderStyle derives from each item's type. Each builder
 * fetches the item and returns null if it is not a CooperateNewsInfo. If the recycled view is
 * already the matching holder class, the builder rebinds it with the item and cooperation id;
 * otherwise it creates a new holder. It then sets the holder up and records its position.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.CooperateNewsLineImgHolder;
import com.priravan.market.ui.holder.CooperateNewsOneImgHolder;
import com.priravan.market.ui.holder.CooperateNewsThreeImgHolder;

import java.util.List;

public class CoopChNewsAdapter extends CooperateSubChannelAdapter<CooperateNewsInfo> {

	public CoopChNewsAdapter(MarketBaseActivity activity, List<CooperateNewsInfo> data, List<BannerInfo> banners,
			ListView listView, JSONProtocol protocol, int id,int cooId) {
		super(activity, data, banners, listView, protocol, id,cooId);
	}

	@Override
	protected ImageItem getNormalHolder(int position, ImageItem convertView) {
		Object obj = this.getItem(position);
		if(!(obj instanceof CooperateNewsInfo)){
			return null;
		}
		CooperateNewsInfo data = (CooperateNewsInfo) obj;
		CooperateNewsOneImgHolder holder = null;
		if (convertView != null && convertView instanceof CooperateNewsOneImgHolder) {
			holder = (CooperateNewsOneImgHolder) convertView;
			holder.setData(data,getCooperateId());
		} else {
			holder = new CooperateNewsOneImgHolder(getActivity(), data, this, this.getCooperateId());
		}
		holder.setupHolder();
		holder.setPosition(position);
		return holder;
	}

	/**
	 * Adds one view type on top of the count from CooperateSubChannelAdapter, which itself adds
	 * one to its parent's count.
	 */
	@Override
	protected int getItemViewTypeCount() {
		return super.getItemViewTypeCount() + 1;
	}

	@Override
	protected int getHolderStyle(int position) {
		
		// The style is type + 2. Type 1 gives 3, which getHolder treats as the default normal row;
		// type 2 gives 4, the multi-image style; type 3 gives 5, the large-image style. The cast
		// assumes the entry at this position in getData is a CooperateNewsInfo.
		return 3+((CooperateNewsInfo)getData().get(position)).getType()-1;
	}

	@Override
	protected ImageItem getMultiImageHolder(int position, ImageItem convertView) {
		Object obj = this.getItem(position);
		if(!(obj instanceof CooperateNewsInfo)){
			return null;
		}
		CooperateNewsInfo data = (CooperateNewsInfo) obj;
		CooperateNewsLineImgHolder holder = null;
		if (convertView != null && convertView instanceof CooperateNewsLineImgHolder) {
			holder = (CooperateNewsLineImgHolder) convertView;
			holder.setData(data,getCooperateId());
		} else {
			holder = new CooperateNewsLineImgHolder(getActivity(), data, this,getCooperateId());
		}
		holder.setupHolder();
		holder.setPosition(position);
		return holder;
	}

	@Override
	protected ImageItem getLargeImageHolder(int position, ImageItem convertView) {
		Object obj = this.getItem(position);
		if(!(obj instanceof CooperateNewsInfo)){
			return null;
		}
		CooperateNewsInfo data = (CooperateNewsInfo) obj;
		CooperateNewsThreeImgHolder holder = null;
		if (convertView != null && convertView instanceof CooperateNewsThreeImgHolder) {
			holder = (CooperateNewsThreeImgHolder) convertView;
			holder.setData(data,getCooperateId());
		} else {
			holder = new CooperateNewsThreeImgHolder(getActivity(), data, this, getCooperateId());
		}
		holder.setupHolder();
		holder.setPosition(position);
		return holder;
	}
}
