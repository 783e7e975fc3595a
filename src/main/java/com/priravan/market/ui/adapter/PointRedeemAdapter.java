/*
 * Lists items that can be redeemed with points, either for a logged-in user or, when isUserNoLogin
 * is set, through a no-login request chain. Each row is a PointRedeemHolder that expands or
 * collapses when tapped. refreshItem lets callers redraw the row for one item by its id on the
 * activity's thread.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.net.protocol.tms.GetPointRedeemListNoLoginProtocol;
import com.priravan.market.net.protocol.tms.GetPointRedeemListProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.PointRedeemHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class PointRedeemAdapter extends MarketBaseListAdapter<PointRedeemInfo> {

    private MarketBaseActivity mActivity;
    private boolean isUserNoLogin;

    public PointRedeemAdapter(MarketBaseActivity context,
                              List<PointRedeemInfo> list, MarketListView listView, boolean isUserNoLogin) {
        super(context, list, listView, true);
        this.mActivity = context;
        this.isUserNoLogin = isUserNoLogin;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof PointRedeemInfo)) {
            return null;
        }
        PointRedeemInfo info = (PointRedeemInfo) item;
        PointRedeemHolder pointRedeemHolder = null;
        // A recycled holder is reused only if it is already a PointRedeemHolder; anything else is
        // replaced.
        if (holder instanceof PointRedeemHolder) {
            pointRedeemHolder = (PointRedeemHolder) holder;
            pointRedeemHolder.setData(info);
        } else {
            pointRedeemHolder = new PointRedeemHolder(mActivity, this, info,
                    2);
        }
        pointRedeemHolder.setPosition(position);
        pointRedeemHolder.setupHolder();
        return pointRedeemHolder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (view != null) {
            // The row view's tag holds its holder, and tapping toggles that holder's expanded
            // section.
            Object object = view.getTag();
            if (object instanceof PointRedeemHolder) {
                PointRedeemHolder pointRedeemHolder = (PointRedeemHolder) object;
                pointRedeemHolder.changeExpandView();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected int getMoreData(List<PointRedeemInfo> addList,
                              List<BannerInfo> addBannerList, int startIndex, int limit) {
        // Without login, protocol2 is set up with the path and the output list but is not
        // requested itself. It is handed to protocol1 as its output, and protocol1 gets the raw
        // startIndex. With login, the offset becomes a 1-based page number, so startIndex 10 with
        // limit 10 requests page 2.
        if (isUserNoLogin) {
            GetPointRedeemListNoLoginProtocol protocol1 = new GetPointRedeemListNoLoginProtocol(
                    getActivity());
            GetPointRedeemListProtocol protocol2 = new GetPointRedeemListProtocol(
                    getActivity());
            protocol2.setPath(PathAnalysis.getPath());
            protocol2.setOutput(addList);
            return protocol1.setInput(2,
                    startIndex, limit).setOutput(protocol2).request();
        } else {
            GetPointRedeemListProtocol protocol = new GetPointRedeemListProtocol(
                    getActivity());
            protocol.setPath(PathAnalysis.getPath());
            return protocol.setInput(2, startIndex / limit + 1,
                    limit).setOutput(addList).request();
        }
    }

    /**
     * 刷新其中的某项
     *
     * @param prId
     */
    public void refreshItem(long prId) {
        try {
            // Only holders currently displayed are scanned, and the first one whose item id
            // matches is re-set-up. The work is posted to the activity so it runs later rather
            // than inside this loop. Any exception during the scan is logged and swallowed.
            List<ImageItem> items = getDisplayedItems();
            for (int i = 0; i < items.size(); i++) {
                ImageItem temp = items.get(i);
                if (temp instanceof PointRedeemHolder) {
                    final PointRedeemHolder holder = (PointRedeemHolder) temp;
                    if (prId == holder.getData().getPrId()) {
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                holder.setupHolder();
                            }
                        });

                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
