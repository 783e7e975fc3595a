/*
 * Binds a LabelInfo section header: its text, a coloured bubble background chosen by type, and
 * whether the "more" label shows. The other setters let the adapter restyle the header afterwards:
 * divider, margins, colours, visibility and container background. Every setter except setData
 * checks its view for null first, so a layout that lacks a view is tolerated. setData does not
 * make that check for the name view.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.LabelInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class GameForumLabelHolder extends RecyclerView.ViewHolder {

    private MarketBaseActivity mActivity;
    private View mContainer,ivDivider;
    private TextView mTxtSectionName,tvMoreLable;

    public GameForumLabelHolder(View itemView,MarketBaseActivity activity) {
        super(itemView);
        this.mActivity = activity;
        mContainer = itemView.findViewById(R.id.section_container);
        mTxtSectionName = (TextView)itemView.findViewById(R.id.txt_section_name);
        tvMoreLable = itemView.findViewById(R.id.more_lable);
        ivDivider = itemView.findViewById(R.id.iv_divider);
    }

    public void setData(LabelInfo data) {
        mTxtSectionName.setText(data.getText());
        // Type 4 uses a blue bubble, 5 green, 1 purple, 2 orange and 3 red. Types 1 to 3 show the
        // "more" label and 4 and 5 hide it. Any other type falls back to the same style as 4: blue
        // with no "more".
        if(data.getType() == 4){
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_blue_normal));
            setSectionMoreVisible(false);
        }else if(data.getType() == 5){
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_green));
            setSectionMoreVisible(false);
        } else if(data.getType() == 1){
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_purple));
            setSectionMoreVisible(true);
        } else if(data.getType() == 2){
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_orange));
            setSectionMoreVisible(true);
        }  else if(data.getType() == 3){
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_red_normal));
            setSectionMoreVisible(true);
        } else{
            setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_blue_normal));
            setSectionMoreVisible(false);
        }
    }

    //  设置分割线可见
    public void setDividerVisible(boolean isVisible) {
        if(ivDivider != null) {
            // Uses INVISIBLE rather than GONE, so the divider still takes up its space in the
            // layout.
            ivDivider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSectionMoreVisible(boolean isVisible) {
        if(tvMoreLable != null) {
            // Hidden the same way, keeping its space.
            tvMoreLable.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSectionNameBackground(Drawable drawable){
        if(mTxtSectionName != null){
            mTxtSectionName.setBackgroundDrawable(drawable);
        }
    }

    public void setSectionTxtLayoutParams(int topMargins,int bottomMargins){
        if(mTxtSectionName != null){
            // Assumes the name view sits inside a RelativeLayout. The margins are changed on the
            // existing params object without calling setLayoutParams, so they show once the next
            // layout pass runs.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTxtSectionName.getLayoutParams();
            if(null != params){
                params.topMargin = topMargins;
                params.bottomMargin = bottomMargins;
            }
        }
    }

    //  设置文字颜色
    public void setSectionTxtColor(int color) {
        if(mTxtSectionName != null) {
            mTxtSectionName.setTextColor(color);
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSectionNameVisible(int isChoise){
        if(mTxtSectionName != null){
           mTxtSectionName.setVisibility(isChoise);
        }
    }

    public int getSectionNameVisible(){
        if(mTxtSectionName != null){
            return mTxtSectionName.getVisibility();
        }
        // Reports INVISIBLE when the layout has no name view.
        return View.INVISIBLE;
    }

    /**
     * A ColorStateList lets the "more" text change colour with its pressed or enabled state.
     */
    public void setSectionLableRightColor(ColorStateList cs) {
        if(tvMoreLable != null) {
            tvMoreLable.setTextColor(cs);
        }
    }

    /**
     * Styles the whole header container, not just the name bubble.
     */
    public void setSectionBackground(Drawable drawable) {
        if(mContainer != null){
            mContainer.setBackgroundDrawable(drawable);
        }
    }
    //  设置分类背景颜色
    public void setSectionBackgroundColor(int color) {
        if (mContainer != null) {
            mContainer.setBackgroundColor(color);
        }
    }
}
