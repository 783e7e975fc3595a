/*
 * Supplies list rows for a cooperation sub-channel where each entry is a video line holding
 * several video items. Styles come from getIsSingleColum: 1 becomes 3 and a single-line holder, 2
 * becomes 4 and a multi-line holder, and 5 would reach getLargeImageHolder, which yields no row.
 * Paging uses two units: getIncrement reports a third of the base increment, while getMoreData
 * asks for a full base increment, starting after the items already held across all lines.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.CooperateVideoMultiLineHolder;
import com.priravan.market.ui.holder.CooperateVideoSingleLineHolder;

import java.util.List;

public class CoopChVideoAdapter extends CooperateSubChannelAdapter<CooperateVideoLineInfo> {

	public CoopChVideoAdapter(MarketBaseActivity activity, List<CooperateVideoLineInfo> data, List<BannerInfo> banners,
			ListView listView, JSONProtocol protocol, int id,int cooId) {
		super(activity, data, banners, listView, protocol, id,cooId);
	}

	@Override
	protected int getHolderStyle(int position) {
		return 3 + ((CooperateVideoLineInfo) getData().get(position)).getIsSingleColum() - 1;
	}

	/**
	 * With a base increment of 30 the threshold is 10: a response of 7 lines reports 7, while 10
	 * or more lines report 30, the item count that was requested. A null list counts as 0.
	 */
	@Override
	protected int getResponseSize(List<CooperateVideoLineInfo> data, List<BannerInfo> banners) {
		int size = data == null ? 0 : data.size();
		if (size < super.getIncrement() / 3) {
			return size;
		}
		return super.getIncrement();
	}

	@Override
	protected int getMoreData(List<CooperateVideoLineInfo> out, List<BannerInfo> output, int start, int count) {
		// Sums the nested items of every loaded line, so the request resumes after the last item
		// rather than the last line; lines holding 3, 3 and 2 items give a start of 8.
		int size = 0;
		List<CooperateVideoLineInfo> datas = getData();
		for (Object o : datas) {
		    if (o instanceof CooperateVideoLineInfo) {
		        size += ((CooperateVideoLineInfo) o).getItems().size();
		    }
		}
		return super.getMoreData(out, output, size, super.getIncrement());
	}

	@Override
	public int getIncrement() {
		return super.getIncrement() / 3;
	}

	@Override
	protected ImageItem getNormalHolder(int position, ImageItem convertView) {
		Object obj = this.getItem(position);
		if(!(obj instanceof CooperateVideoLineInfo)){
			return null;
		}
		CooperateVideoLineInfo data = (CooperateVideoLineInfo) obj;
		CooperateVideoSingleLineHolder holder = null;
		if (convertView instanceof CooperateVideoSingleLineHolder) {
			holder = (CooperateVideoSingleLineHolder) convertView; //复用
			holder.setData(data,getCooperateId());
		} else {
			holder = new CooperateVideoSingleLineHolder(getActivity(), data, this,getCooperateId());
		}
		holder.setPosition(position);
		holder.setupHolder();
		return holder;
	}

	@Override
	protected ImageItem getMultiImageHolder(int position, ImageItem convertView) {
		Object obj = this.getItem(position);
		if(!(obj instanceof CooperateVideoLineInfo)){
			return null;
		}
		CooperateVideoLineInfo data = (CooperateVideoLineInfo) obj;
		CooperateVideoMultiLineHolder holder = null;
		if (convertView instanceof CooperateVideoMultiLineHolder) {
			holder = (CooperateVideoMultiLineHolder) convertView;
			holder.setData(data,getCooperateId());
		} else {
			holder = new CooperateVideoMultiLineHolder(getActivity(), data, this, getCooperateId());
		}
		holder.setPosition(position);
		holder.setupHolder();
		return holder;
	}

	@Override
	protected ImageItem getLargeImageHolder(int position, ImageItem convertView) {
		return null;
	}
}
