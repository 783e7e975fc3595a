package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.ui.ActionListActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.holder.ActionInfoHolder;

import java.util.List;

import cn.ralrenex.market.R;

/**
 * Paged list of actions; a tap opens the action web page, and a retry adds an extra path id to the
 * next page request.
 */
public class ActionInfoListAdapter extends MarketBaseListAdapter<ActionInfo> {

    private String mPath;

    private boolean clickRefreshed = false;

    public ActionInfoListAdapter(MarketBaseActivity activity,
            List<? extends ActionInfo> data, ListView listView, String path) {
        super(activity, data, listView);
        mPath = path;

        listView.setSelector(activity.getThemeDrawable(R.drawable.apptitle));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions outside the loaded items, such as footer rows.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        ActionInfo info = mItems.get(position);

        Intent intent = new Intent();
        if (getActivity() instanceof ShortCutActivity) {
            PathAnalysis.append(44040193L);
            intent.putExtra("EXTRA_BACK2PARENT", true);
        } else {
            // Any activity that is not a ShortCutActivity is cast to ActionListActivity, so this
            // adapter needs one of those two.
            if (((ActionListActivity) getActivity()).getListType() == 1) {
                PathAnalysis.append(53739521L);
            } else if (((ActionListActivity) getActivity()).getListType() == 2) {
                PathAnalysis.append(53805057L);
            } else {
                PathAnalysis.append(1441793L);
            }
        }
        intent.setClass(getActivity(), ActionWebPageActivity.class);
        intent.putExtra("ACTION_NAME", info.getActionName());
        intent.putExtra("ACTION_URL", info.getActUrl());
        intent.putExtra("ACTION_ID", info.getActId());
        intent.putExtra("ACTION_FROM", 1);
        if (getActivity() instanceof ShortCutActivity) {
            // With no live MainActivity the page opens in a new separate task; otherwise it joins
            // a new task normally.
            if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        getActivity().startActivity(intent);
    }

    @Override
    protected int getMoreData(List<ActionInfo> data, List<BannerInfo> bannerData,
            int start, int size) {
        ActionListProtocol protocol = new ActionListProtocol(getActivity());
        // The retry path id is sent only once: the flag is cleared after the first request that
        // uses it.
        if (clickRefreshed) {
            if (getActivity() instanceof ActionListActivity) {
                if (((ActionListActivity) getActivity()).getListType() == 1) {
                    protocol.setPath(mPath + ",53739522");
                } else if (((ActionListActivity) getActivity()).getListType() == 2) {
                    protocol.setPath(mPath + ",53805058");
                } else {
                    protocol.setPath(mPath + ",1441794");
                }
            } else {
                protocol.setPath(mPath + ",1441794");
            }
            clickRefreshed = false;
        } else {
            protocol.setPath(mPath);
        }

        return protocol.setInput(start, size).setOutput(data).request();
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem convertView) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        ActionInfo info = mItems.get(position);
        ActionInfoHolder holder;
        // Reuses a recycled holder and rebinds it to this position's action, instead of building
        // a new view.
        if (convertView instanceof ActionInfoHolder) {
            holder = (ActionInfoHolder) convertView;
            holder.setData(info);
        } else {
            holder = new ActionInfoHolder(getActivity(), this, info, getListView());
        }
        holder.setPosition(position);
        bindHolder(getActivity(), holder, info);
        return holder;
    }

    /**
     * 绑定活动条目 (also used by the sectioned list of actions)
     */
    static void bindHolder(android.content.Context context, ActionInfoHolder holder, ActionInfo action) {
        if (holder == null || action == null) {
            return;
        }

        holder.setActName(action.getActionName());
        // State code 2 shows the "available" label; every other value shows "not available".
        holder.setActState(context.getText(action.getStateCode() == 2 ? R.string.available
                : R.string.notavailable));
        holder.setActStateColor(action.getStateCode());
        holder.setupHolder();
    }

    @Override
    protected void clickRefresh() {
        // Set before the retry reloads, so the request it makes carries the retry path id.
        clickRefreshed = true;
        super.clickRefresh();
    }
}
