/*
 * Lists a user's comment replies, loads further pages on demand and opens the related post when a
 * row is tapped. Each further page is requested with the offset, the limit and the comment id of
 * the last loaded row. Paging goes on until a request returns nothing. A uid of -1 sends null in
 * place of a user id.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.protocol.zhiyoo.UserThreadReplyListProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.zhiyoo.MyCommentHolder;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

public class UserCommentListAdapter extends
        MarketBaseListAdapter<CommonInfo> {
    private long mUid;

    public UserCommentListAdapter(MarketBaseActivity mContext, List<CommonInfo> data,
                                  ListView listView, long uid) {
        super(mContext, data, listView);
        mUid = uid;
        setToEndEnabled(true);
        setHasMore(true);
    }

    /**
     * Reuses the recycled MyCommentHolder when one is passed in, and binds the row's data to it
     * either way.
     */
    @Override
    protected ImageItem getHolder(int index, ImageItem imageItem) {
        CommonInfo data = mItems.get(index);
        MyCommentHolder mCommentHolder;
        if (imageItem == null) {
            mCommentHolder = new MyCommentHolder(getActivity(), data, getListView());
        } else {
            mCommentHolder = (MyCommentHolder) imageItem;
        }
        mCommentHolder.setData(data);
        return mCommentHolder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows are subtracted so that position indexes the data; taps repeated within 1000
        // ms and taps on rows past the data, such as a footer, are ignored.
        position = position - ((ListView) parent).getHeaderViewsCount();

        if (CommonUtils.isDoubleClick(1000) || position >= getData().size()) {

            return;

        }
        PathAnalysis.append(1342570498L);

        CommonInfo data = (CommonInfo) getItem(position);

        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);

        // Passes the tapped CommonInfo to the detail screen under the POST_INFO key.
        intent.putExtra("POST_INFO", (CommonInfo) data);

        getActivity().startActivity(intent);

    }

    @Override
    protected int getMoreData(List<CommonInfo> result, List<BannerInfo> bannerResult, int offset, int limit) {
        // Uses the last loaded item's comment id as the paging cursor, so at least one item must
        // already be loaded before more are requested.
        List<CommonInfo> data = getData();
        CommonInfo post = data.get(data.size() - 1);
        UserThreadReplyListProtocol protocol = new UserThreadReplyListProtocol(getActivity());
        return mUid == -1 ? protocol.setInput(offset, limit, null, post.getCommentId()).setOutput(result)
                .request() : protocol.setInput(offset, limit, mUid, post.getCommentId()).setOutput(result)
                .request();
    }

    @Override
    protected void setDataInner(List<? extends CommonInfo> data) {
        super.setDataInner(data);
        // Every data reset turns paging back on, so a freshly set list can still load further
        // pages.
        setHasMore(true);
    }

    @Override
    public boolean isItemDuplicate(CommonInfo lhs, CommonInfo rhs) {
        // Two rows match only when both post id and comment id agree; a null lhs never matches.
        return lhs != null && lhs.getId() == rhs.getId() && lhs.getCommentId() == rhs.getCommentId();
    }

    @Override
    protected boolean isHasMore(int receiveCount, int limit) {
        // A page of any nonzero size keeps paging on, even one smaller than the limit; only an
        // empty page ends it.
        return receiveCount > 0;
    }
}
