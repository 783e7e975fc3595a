/*
 * Shows today's prize list with TodayPrizeHolder rows that expand or collapse when tapped.
 * getMoreData fetches a page with one of two protocol setups, depending on whether a user name is
 * stored. When no user name is stored, a no-login redeem list protocol wraps GetTodayPrizeProtocol
 * as its output parser. Otherwise GetTodayPrizeProtocol is called directly with a page number
 * worked out from the offset.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.net.protocol.tms.GetPointRedeemListNoLoginProtocol;
import com.priravan.market.net.protocol.tms.GetTodayPrizeProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.TodayPrizeHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class TodayPrizeAdapter extends MarketBaseListAdapter<PointRedeemInfo> {
	private MarketBaseActivity mActivity;

	public TodayPrizeAdapter(MarketBaseActivity activity,  List<PointRedeemInfo> datas, MarketListView listView) {
		super(activity, datas, listView,true);
		mActivity = activity;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem convertHolder) {
		Object data = getItem(position);
		if(!(data instanceof PointRedeemInfo)) return null;
		PointRedeemInfo prizeInfo = (PointRedeemInfo) data;
		TodayPrizeHolder holder = null;
		// A convertHolder of another type is ignored and a new holder is built, which is handed
		// this adapter.
		if(convertHolder instanceof TodayPrizeHolder){
			holder = (TodayPrizeHolder) convertHolder;
			holder.setData(prizeInfo);
		}else{
			holder = new TodayPrizeHolder(mActivity, TodayPrizeAdapter.this,prizeInfo);	
		}
		holder.setPosition(position);
		holder.setupHolder();
		return holder;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(null != view) {
			// The holder is read from the clicked view's tag rather than from the position, so
			// header or footer rows without a TodayPrizeHolder are ignored.
			Object holder = view.getTag();
			if(!(holder instanceof TodayPrizeHolder))
				return;
			
			TodayPrizeHolder tpholder = (TodayPrizeHolder)holder;
			tpholder.changeExpandView();
			
		}
	}

	@Override
	protected int getMoreData(List<PointRedeemInfo> datas,
			List<BannerInfo> bannerInfos, int offset, int size) {
		if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
			GetPointRedeemListNoLoginProtocol protocol = new GetPointRedeemListNoLoginProtocol(
					getActivity());
			GetTodayPrizeProtocol subprotocol = new GetTodayPrizeProtocol(
					getActivity());
			// The sub protocol writes into datas, and the outer protocol hands its response to it,
			// so both login paths fill the same list.
			subprotocol.setOutput(datas);
			return protocol.setInput(1, offset, size).setOutput(subprotocol)
					.request();
		} else {
			// page number derived from offset
			return new GetTodayPrizeProtocol(getActivity()).setInput(1, (offset / size) + 1, size).setOutput(datas)
					.request();
		}
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}
}
