/*
 * Serves as the shared base for cooperation sub-channel lists. It keeps the request protocol, a
 * list id and a cooperation id, loads pages through the protocol, and routes each row to one of
 * three subclass builders. getHolder reads getContentItemViewType, which falls back to the
 * parent's type for a null item and otherwise asks the subclass's getHolderStyle. Style 5 selects
 * the large-image builder, 4 the multi-image builder, and anything else the normal one.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public abstract class CooperateSubChannelAdapter<Data> extends MarketBaseListAdapter<Data> {

	public static final int LARGE_IMAGE_STYLE = 5;
	public static final int MULTI_IMAGE_STYLE = 4;

	protected JSONProtocol protocol;
	/**
	 * Passed as the second argument of every page request.
	 */
	private int mid;
	private int cooID; // 合作ID

	public CooperateSubChannelAdapter(MarketBaseActivity activity, List<? extends Data> data, List<BannerInfo> banners,
			ListView listView, JSONProtocol protocol, int id,int cooId) {
		super(activity, data, banners, listView);
		this.protocol = protocol;
		mid = id;
		this.cooID=cooId;
	}
	
	protected int getCooperateId(){
		return cooID;
	}

	@Override
	public List<Data> getData() {
		return super.getData();
	}

	protected abstract ImageItem getNormalHolder(int position, ImageItem convertView);

	protected abstract ImageItem getLargeImageHolder(int position, ImageItem convertView);

	protected abstract ImageItem getMultiImageHolder(int position, ImageItem convertView);

	@Override
	protected int getMoreData(List<Data> out, List<BannerInfo> output, int start, int count) {
		// Writes the fetched page into out and returns whatever request() reports; start and count
		// come from the paging logic in the parent or a subclass.
		return protocol.setInput(cooID,mid,0, start, count,0).setOutput(out).request();
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem convertView) {
		int position_p = position;
		switch (getContentItemViewType(position_p)) {
		case LARGE_IMAGE_STYLE:
			return getLargeImageHolder(position_p, convertView);
		case MULTI_IMAGE_STYLE:
			return getMultiImageHolder(position_p, convertView);
		default:
			break;
		}
		return getNormalHolder(position_p, convertView);
	}
	
	@Override
	protected int getItemViewTypeCount() {
		return super.getItemViewTypeCount()+1;
	};
	
	@Override
	protected int getContentItemViewType(int position) {
		if(getItem(position)==null){
			return super.getContentItemViewType(position);
		}
		return getHolderStyle(position);
	}
	
	protected abstract int  getHolderStyle(int position);
}
