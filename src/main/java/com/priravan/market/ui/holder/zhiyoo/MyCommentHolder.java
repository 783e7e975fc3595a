/*
 * Binds a row of the user's own comments: the comment text, its date, and a reference line built
 * from the commented post's title. The row has no images, so the `ImageItem` load and cancel calls
 * do nothing. The layout is inflated once in the constructor and exposed through `getRootView`.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseHolder;

public class MyCommentHolder extends BaseHolder<CommonInfo> implements ImageItem {

    private View mRootView;
    private TextView mTxtTitle;
    private TextView mTxtRef;
    private TextView mTxtDate;

    public MyCommentHolder(MarketBaseActivity context, CommonInfo data, ViewGroup parent) {
        super(context, data);
        // The holder creates and owns its root view; `getRootView` returns this same instance for
        // every later bind.
        mRootView = context.inflate(R.layout.item_my_comment, parent, false);
        mTxtTitle = (TextView) mRootView.findViewById(R.id.post_title);
        mTxtDate = (TextView)mRootView.findViewById(R.id.post_time);
        mTxtRef = (TextView)mRootView.findViewById(R.id.post_ref);
    }

    public void setData(CommonInfo data) {
        super.setData(data);
        // The view with id `post_title` shows the comment body, while the post's own title is
        // formatted into the reference line through the `my_post_ref` theme string.
        mTxtTitle.setText(data.getComment());
        mTxtDate.setText(data.getDate());
        mTxtRef.setText(getActivity().getThemeString(R.string.my_post_ref, data.getTitle()));
    }

    /**
     * No images belong to this row, so there is nothing to cancel or load.
     */
    public void cancelLoadImages() {

    }

    public void loadImages() {
    }

    @Override
    public View getRootView() {
        return mRootView;
    }
}
