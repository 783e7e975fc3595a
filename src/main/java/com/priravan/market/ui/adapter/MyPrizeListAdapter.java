/*
 * Lists the user's prizes for one status, fetched a page at a time by page number from
 * GetMyPrizeProtocol. Each row uses one of three view types chosen from the prize type, telephone
 * and status, with a matching holder. Tapping a prize of type 2 opens either a detail dialog
 * activity or GiftDetailActivity, depending on the prize's source. Status 1 lists ignore taps.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.MyPrizeDataInfo;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.net.protocol.tms.GetMyPrizeProtocol;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDetailDialog;
import com.priravan.market.ui.holder.PrizeGiftHolder;
import com.priravan.market.ui.holder.PrizePhoneEditHolder;
import com.priravan.market.ui.holder.PrizePhoneTextHolder;

import java.util.List;

public class MyPrizeListAdapter extends MarketBaseListAdapter<MyPrizeDataInfo> {
    /**
     * Sent to the server as a filter. It also decides whether taps do anything, and whether
     * holders get the mStatus == 0 flag.
     */
    private int mStatus;
    private String mPath;
    /**
     * Three extra view type ids, counted by the + 3 in getItemViewTypeCount.
     */
    public final static int VIEW_TYPE_PHONE_TEXT = 4;
    public final static int VIEW_TYPE_PHONE_EDIT = 5;
    public final static int VIEW_TYPE_GIFT= 6;

    public MyPrizeListAdapter(MarketBaseActivity activity, List<MyPrizeDataInfo> data, ListView lv, String path, int type) {
        super(activity, data, lv);
        mPath = path;
        mStatus = type;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mStatus == 1 ) {         //状态为1时不做跳转
            return ;
        }

        // The instanceof check skips positions that do not map to a prize.
        Object o = getItem(position);
        if (!(o instanceof MyPrizeDataInfo)) {
            return;
        }

        final MyPrizeDataInfo info = (MyPrizeDataInfo) o;
        int prizeType = info.getPrType();
        // Only type 2 prizes react. Sources 1, 2 and 7 hand the prize to GlobalData before opening
        // the dialog activity, and any other source opens GiftDetailActivity for a result with
        // request code 101.
        if (prizeType == 2) {
            if (info.getPrFrom() == 1 || info.getPrFrom() == 2 || info.getPrFrom() == 7) {
                GlobalData.getInstance().setPrizeUserInfo(info);
                Intent intent = new Intent(getActivity(), MarketPrizeGiftDetailDialog.class);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GiftDetailActivity.class);
                intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 2);
                intent.putExtra(GiftDetailActivity.GIFT_ID_DETAIL, "" + info.getThirdGiftId());
                intent.putExtra("EXTRA_OBTAIN_OVER_NEW_CODE",info.getSecrects());
                getActivity().startActivityForResult(intent, 101);
            }
        }
    }

    @Override
    protected int getMoreData(List<MyPrizeDataInfo> data, List<BannerInfo> banner, int offset, int max) {
        UserPrizeData info = new UserPrizeData();
        info.setItems(data);
        GetMyPrizeProtocol protocol = new GetMyPrizeProtocol(getActivity());
        protocol.setPath(PathAnalysis.getPath());
        int page = offset / max + 1;
        return protocol.setInput(page, max, mStatus)
                .setOutput(info)
                .request();
    }

    @Override
    public int getItemViewTypeCount() {
        return super.getItemViewTypeCount() + 3;
    }

    @Override
    public int getContentItemViewType(int position) {
        int contentType = super.getContentItemViewType(position);
        // Positions past the data, such as a footer, keep the base type.
        if (getData() != null && position < getData().size()) {
            switch (getData().get(position).getPrType()) {
                case 2:
                    contentType = VIEW_TYPE_GIFT;
                    break;
                case 3:
                    if (StringUtils.isEmpty(getData().get(position).getTelephone()) && getData().get(position).getStatus() == 0) {
                        contentType = VIEW_TYPE_PHONE_EDIT;
                    } else {
                        contentType = VIEW_TYPE_PHONE_TEXT;
                    }
                    break;


            }
        }
        return contentType;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        Object o = getItem(position);
        if (!(o instanceof MyPrizeDataInfo)) {
            return null;
        }
        MyPrizeDataInfo mCurrentData = (MyPrizeDataInfo) o;
        int itemType = getContentItemViewType(position);

        switch (itemType) {
            case VIEW_TYPE_PHONE_TEXT:
                PrizePhoneTextHolder h1;
                if (holder instanceof PrizePhoneTextHolder) {
                    h1 = (PrizePhoneTextHolder) holder;
                    h1.setData(mCurrentData);
                } else {
                    h1 = new PrizePhoneTextHolder(getActivity(), getListView(), mCurrentData, mStatus == 0);
                }
                h1.setupHolder();
                holder = h1;
                break;
            case VIEW_TYPE_PHONE_EDIT:
                PrizePhoneEditHolder h2;
                if (holder instanceof PrizePhoneEditHolder) {
                    h2 = (PrizePhoneEditHolder) holder;
                    h2.setData(mCurrentData);
                } else {
                    h2 = new PrizePhoneEditHolder(getActivity(), getListView(), mCurrentData);
                }
                h2.setupHolder();
                holder = h2;
                break;
            case VIEW_TYPE_GIFT:
                PrizeGiftHolder h3;
                if (holder instanceof PrizeGiftHolder) {
                    h3 = (PrizeGiftHolder) holder;
                    h3.setData(mCurrentData);
                } else {
                    h3 = new PrizeGiftHolder(getActivity(),mCurrentData,1, mStatus == 0,this);
                }
                h3.setupHolder();
                holder = h3;
                break;
            default:
                return null;
        }
        return holder;
    }

    @Override
    protected void clickRefresh() {
        super.clickRefresh();
    }
}
