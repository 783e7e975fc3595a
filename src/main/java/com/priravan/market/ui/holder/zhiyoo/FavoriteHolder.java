/*
 * Builds one row of the saved-posts list by inflating its own layout in init, then exposes setters
 * for the title, date and check state. Selection changes flow through onStatus, whether they come
 * from a tap on the right-hand area or from the check view's own listener. The checked flag is
 * written back into the FavoriteInfo, the check view is updated, and the edit listener, if set, is
 * told.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.FavoriteInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.CustomCheckView;

/**
 * 收藏的帖子列表item
 */
public class FavoriteHolder extends BaseHolder<FavoriteInfo> implements ImageItem ,CustomCheckView.onCheckViewStatusChangeListener,View.OnClickListener{
    /**
     * Callback fired after each check-state change made through onStatus.
     */
    public interface OnEditChangeListener{
        void OnEditChanged();
    }

    private View mRootView;
    /**左侧view*/
    private View mLeftView;
    /**右侧的checkbox的容器*/
    private RelativeLayout mRightView;
    /**圈圈*/
    private CustomCheckView mCbSelected;
    /**文本内容*/
    private TextView mTxtContent;
    /**文本评论数量*/
    private TextView mTxtCommentNum;
    /**时间*/
    private TextView mTxtDate;
    /**数据改变的回调*/
    private OnEditChangeListener mOnEditChangeListener;


    public FavoriteHolder(MarketBaseActivity activity, FavoriteInfo data, ViewGroup root) {
        super(activity,data);
        // init runs after the parent constructor, so the views exist only once construction
        // finishes, and getRootView then returns the inflated row.
        init(root);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setLeftViewBackground(int res) {
        mLeftView.setBackgroundColor(res);
    }

    public void setRightViewVisiblity(int visblity) {
        mRightView.setVisibility(visblity);
    }

    /**
     * 设置文本内容
     */
    public void setTxtTitle(String content) {
        // An empty or null title leaves the text already shown in place instead of clearing it.
        if (StringUtils.isEmpty(content))
            return;
        mTxtContent.setText(content);
    }

    public void setTxtDate(String content) {
        if (StringUtils.isEmpty(content))
            return;
        mTxtDate.setText(content);
    }

    /**
     * 设置checkbox的选中状态
     * @param check true 选中；false 未选中
     */
    public void setCbSelected(boolean check) {
        mCbSelected.setChecked(check);
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.mOnEditChangeListener = onEditChangeListener;
    }

    private void init(ViewGroup root) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false uses the root only for layout params and does not add
        // the row to it.
        mRootView = layoutInflater.inflate(R.layout.favorite_list_item,root,false);
        mRightView = (RelativeLayout) mRootView.findViewById(R.id.right_layout);
        mRightView.setOnClickListener(this);
        mCbSelected = (CustomCheckView) mRootView.findViewById(R.id.check_box);
        mCbSelected.setOnCheckViewStatusChangeListener(this);
        mTxtContent = (TextView) mRootView.findViewById(androidx.media.R.id.title);
        mTxtDate = (TextView) mRootView.findViewById(R.id.date_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_layout:
                // Tapping the container toggles the current state, so the whole right area acts as
                // the check box.
                onStatus(!mCbSelected.isChecked());
                break;
        }
    }

    @Override
    public void onStatus(boolean status) {
        // The model is updated first, so the listener sees the new checked flag when it runs.
        getData().setChecked(status);
        setCbSelected(status);
        if(mOnEditChangeListener != null){
            mOnEditChangeListener.OnEditChanged();
        }
    }

    @Override
    public void cancelLoadImages() {

    }

    @Override
    public void loadImages() {

    }
}
