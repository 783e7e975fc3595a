/*
 * Lists the forums the user follows, loading pages through FollowsListNewProtocol and binding each
 * row to a FollowForumItemHolder. Row taps go to the holder, and its expand menu either confirms
 * an unfollow or opens the forum's detail screen. The adapter observes follow changes through
 * AppManager. A successful removal drops the row and refreshes, or switches the MyFollowManager
 * host tab when the list becomes empty. A successful follow while logged on also switches that
 * tab.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.FollowsListNewProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowManager;
import com.priravan.market.ui.holder.FollowForumItemHolder;
import com.priravan.market.ui.holder.FollowsInfoHolder;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

import java.util.List;

public class MyFollowForumAdapter extends MarketBaseListAdapter<ForumInfo> implements
        FollowsInfoHolder.OnExpandItemClickListener<FollowForumItemHolder>, AppManager.FollowForumObserver,
        AdapterView.OnItemClickListener {

    /**
     * Registers with AppManager at construction so the results of adds and removes made elsewhere
     * come back to this adapter.
     */
    public MyFollowForumAdapter(MarketBaseActivity activity, List<ForumInfo> data, ListView lv,
                                boolean lock) {
        super(activity, data, lv, lock);
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
    }

    @Override
    protected int getMoreData(List<ForumInfo> data, List<BannerInfo> banner,
                              int offset, int max) {

        FollowsListNewProtocol protocol = new FollowsListNewProtocol(getActivity());
        protocol.setPath(PathAnalysis.getPath());
        protocol.setInput(offset, max, 2);
        protocol.setOutput(data);
        return protocol.request();
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        if (position >= 0 && position < getData().size()) {
            ForumInfo forumInfo = getData().get(position);
            FollowForumItemHolder h;
            if (holder instanceof FollowForumItemHolder) {
                h = (FollowForumItemHolder) holder;
                h.setData(forumInfo);
            } else {
                h = new FollowForumItemHolder(getActivity(), forumInfo,this);
                h.setOnExpandItemClickListener(this);
            }
            h.setupHolder();
            h.setPosition(position);
            holder = h;
        } else {
            holder = null;
        }
        return holder;
    }


    @Override
    public void onItemClick(AdapterView<?> parnet, View view, int position, long id) {
        AbsListView listView = getListView();
        position -= listView instanceof ListView ? ((ListView)listView).getHeaderViewsCount() : 0;
        if (position < 0 || position >= getCount()) {
            return;
        }
        if(view == null){
            return;
        }
        // Row views carry their holder as the tag, and the holder handles the click itself.
        Object tag = view.getTag();
        if(tag instanceof FollowForumItemHolder){
            ((FollowForumItemHolder)tag).clickItem();
        }
    }

    @Override
    public void onExpandItemClick(int index, FollowForumItemHolder caller) {
        final ForumInfo forumInfo = caller.getData();
        switch (index) {
            case 0:
                PathAnalysis.append(12910593L);
                getActivity().showCommonConfirmDialog(
                        R.string.app_follow_cancel,
                        R.string.cancel_follow_forum_msg, R.string.ok,
                        new RemoveFollowsClickListener(forumInfo,getActivity()), null, null);

                break;
            case 1:
                PathAnalysis.append(12910594L);
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), ForumDetailsActivity.class);
                intent1.putExtra("FORUM_ID", forumInfo.getId());
                intent1.putExtra("FORUM_TITLE", forumInfo.getTitle());
                getActivity().startActivity(intent1);

                break;
        }
    }

    /**
     * Static, so it holds only the forum and activity it is given. The removal result arrives
     * later through onRemoveFollowsForumState.
     */
    public static class RemoveFollowsClickListener implements DialogInterface.OnClickListener {
        private MarketBaseActivity activity;
        private ForumInfo info;
        public RemoveFollowsClickListener(ForumInfo info,MarketBaseActivity activity){
            this.info = info;
            this.activity = activity;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (info != null) {
                AppManager.getInstance(activity).
                        removeFollowsForum(activity, info,
                                PathAnalysis.getPath(), null);
            }
        }
    }

    @Override
    public void onAddFollowsForumState(boolean isLogon, boolean state, ForumInfo follows, MarketBaseActivity activity) {

        if (!isLogon) {
            return;
        }

        if (state){
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    ((MyFollowManager) mActivity).switchTab(1, true);
                }
            });
        }

    }

    @Override
    public void onRemoveFollowsForumState(boolean state, ForumInfo follows) {
        if (!(mActivity instanceof MyFollowManager)) {
            return;
        }

        if (state) {
            getData().remove(follows);

            if(getData().size() <= 0){
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MyFollowManager) mActivity).switchTab(1, false);
                    }
                });
            } else {
                refreshAll();
            }
        }
    }

    @Override
    public void onAllFollowsForumLoaded() {

    }
}
