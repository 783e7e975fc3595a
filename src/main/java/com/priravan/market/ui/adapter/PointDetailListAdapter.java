/*
 * Shows a user's points history as paged rows, with pages loaded by
 * GetPointDetailAndTotalProtocol. For each row, getHolder binds the entry to a PointDetailHolder
 * and then sets its amount text, its color, and a background chosen from two things. One is the
 * row's place (only, first, last or middle), and the other is whether the entry is a deduction or
 * a gain.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.PointDetailData;
import com.priravan.market.model.PointDetailInfo;
import com.priravan.market.net.protocol.tms.GetPointDetailAndTotalProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.PointDetailHolder;

import java.util.List;

public class PointDetailListAdapter extends MarketBaseListAdapter<PointDetailInfo> {
    public PointDetailListAdapter(MarketBaseActivity context, List<? extends PointDetailInfo> list, ListView listView) {
        super(context, list, listView);
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        // Entries that are not PointDetailInfo produce no holder.
        if (!(item instanceof PointDetailInfo)) {
            return null;
        }
        PointDetailInfo info = (PointDetailInfo) item;
        PointDetailHolder pointDetailHolder = null;
        if (holder != null) {
            // Any non-null recycled holder is treated as a PointDetailHolder and rebound to the
            // new entry.
            pointDetailHolder = (PointDetailHolder) holder;
            pointDetailHolder.setData(info);
        } else {
            pointDetailHolder = new PointDetailHolder(getActivity(), info);
        }
        pointDetailHolder.setPosition(position);
        setupPointDetailHolder(info, pointDetailHolder);
        return pointDetailHolder;
    }

    // plusFlag为1表示扣减积分
    private void setupPointDetailHolder(PointDetailInfo info, PointDetailHolder pointDetailHolder) {
        pointDetailHolder.setTxtTime(info.getPointDoneTime());
        pointDetailHolder.setTxtContent(info.getPointDesc());
        // Deductions show the count as given, while gains get a "+" prefix, so 20 points earned
        // reads "+20". The two cases use different theme colors.
        if (info.getPlusFlag() == 1) {
            pointDetailHolder.setTxtPoint(getActivity()
                    .getThemeString(R.string.point_detail_list_item_point, "" + info.getPointCount()));
            pointDetailHolder.setTxtPointColor(getActivity().getThemeColor(R.color.general_rule_c_8));
        } else {
            pointDetailHolder.setTxtPoint(getActivity()
                    .getThemeString(R.string.point_detail_list_item_point, "+" + info.getPointCount()));
            pointDetailHolder.setTxtPointColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }
        // The background is chosen in order. A lone row gets the whole shape and position 0 gets
        // the first shape. The final row gets the last shape only when hasMore() is false, so
        // while more pages may load it keeps the middle shape. Every other row gets the middle
        // shape.
        int itemCount = getItemCount();
        if (itemCount == 1) {
            if (info.getPlusFlag() == 1) {
                pointDetailHolder
                        .setDivideResource(getActivity()
                                .getThemeDrawable(
                                        R.drawable.item_point_detail_whole_decrease_normal));
            } else {
                pointDetailHolder.setDivideResource(getActivity().getThemeDrawable(R.drawable.item_point_detail_whole_add_normal));
            }

        } else if (pointDetailHolder.getPosition() == 0) {
            if (info.getPlusFlag() == 1) {
                pointDetailHolder
                        .setDivideResource(getActivity()
                                .getThemeDrawable(
                                        R.drawable.item_point_detail_first_decrease_normal));
            } else {
                pointDetailHolder.setDivideResource(getActivity().getThemeDrawable(R.drawable.item_point_detail_first_add_normal));
            }
        } else if ((itemCount - 1 == pointDetailHolder.getPosition()) && !hasMore()) {
            if (info.getPlusFlag() == 1) {
                pointDetailHolder
                        .setDivideResource(getActivity()
                                .getThemeDrawable(
                                        R.drawable.item_point_detail_last_decrease_normal));
            } else {
                pointDetailHolder
                        .setDivideResource(getActivity().getThemeDrawable(R.drawable.item_point_detail_last_add_normal));
            }
        } else {
            if (info.getPlusFlag() == 1) {
                pointDetailHolder
                        .setDivideResource(getActivity().getThemeDrawable(
                                R.drawable.item_point_detail_middle_decrease_normal));
            } else {
                pointDetailHolder
                        .setDivideResource(getActivity().getThemeDrawable(R.drawable.item_point_detail_middle_add_normal));
            }
        }
    }

    @Override
    protected int getMoreData(List<PointDetailInfo> addList,
                              List<BannerInfo> addBannerList, int startIndex, int limit) {
        PointDetailData data = new PointDetailData();
        // The wrapper holds addList, so the protocol's output lands directly in the adapter's
        // append list.
        data.setDetailInfos(addList);
        GetPointDetailAndTotalProtocol protocol = new GetPointDetailAndTotalProtocol(
                getActivity());
        protocol.setPath(PathAnalysis.getPath());
        // The offset is turned into a 1-based page number: startIndex 40 with limit 20 asks for
        // page 3. The limit must not be zero.
        return protocol.setInput(startIndex / limit + 1, limit).setOutput(data).request();
    }

}
