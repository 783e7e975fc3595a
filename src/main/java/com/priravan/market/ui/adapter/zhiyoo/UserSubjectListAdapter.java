/*
 * Lists a user's posts with the voting behavior inherited from VoteAdapter, builds each row with
 * MyPostHolder and fetches further pages by offset and limit. A uid of -1 requests the list
 * without a user id.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.protocol.zhiyoo.UserThreadListProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.zhiyoo.MyPostHolder;

import java.util.List;

public class UserSubjectListAdapter extends VoteAdapter {

    private long mUid;

    public UserSubjectListAdapter(MarketBaseActivity activity, List<CommonInfo> datas,
                                  ListView mListView, long uid) {
        super(activity, datas, mListView);
        mUid = uid;
        setToEndEnabled(true);
    }

    @Override
    protected int getMoreData(List<CommonInfo> result, List<BannerInfo> bannerResult, int offset, int limit) {
        UserThreadListProtocol protocol = new UserThreadListProtocol(getActivity());
        // The three-argument setInput adds the user id; -1 selects the overload without it.
        return mUid == -1 ? protocol.setInput(offset, limit).setOutput(result).request()
                : protocol.setInput(offset, limit, mUid).setOutput(result).request();
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem imageItem) {
        // Reuses a recycled MyPostHolder when one is given and rebinds it to the row's data.
        CommonInfo data = mItems.get(position);
        MyPostHolder mCommentHolder;
        if (imageItem == null) {
            mCommentHolder = new MyPostHolder(getActivity(), data, getListView());
        } else {
            mCommentHolder = (MyPostHolder) imageItem;
        }
        mCommentHolder.setData(data);
        return mCommentHolder;
    }

    @Override
    public String getCacheFileName() {
        // Returns null, so no cache file name is supplied for this list.
        return null;

    }

    @Override
    public boolean isItemDuplicate(CommonInfo lhs, CommonInfo rhs) {
        // Rows count as the same post when their ids match; a null lhs is treated as a duplicate.
        return lhs == null || lhs.getId() == (rhs.getId());
    }
}
