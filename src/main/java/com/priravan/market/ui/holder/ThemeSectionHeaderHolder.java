/*
 * A section header holder that exposes setters for the inherited container, section-name and
 * right-label views: height, margins, text size and color, background and visibility. Most setters
 * do nothing when the view they change is null.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

public class ThemeSectionHeaderHolder<Data> extends SectionHeaderHolder<Data> {

    public ThemeSectionHeaderHolder(MarketBaseActivity activity, Data data) {
        // Passes null as the third argument to SectionHeaderHolder.
        super(activity, data, null);
    }

    /**
     * Edits mContainer's params in place, cast as RelativeLayout.LayoutParams; with no
     * setLayoutParams call, the new height applies on the next layout pass.
     */
    public void setSectionHeight(int height){
        if(mRootView != null){
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)mContainer.getLayoutParams();
            params.height = height;
        }
    }

    public void setSectionTxtLayoutParams(int top , int bottom){
        if(mTxtSectionName != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTxtSectionName.getLayoutParams();
            if(params != null){
                params.topMargin = top;
                params.bottomMargin = bottom;
            }
        }
    }

    public void setSectionTxtSize(int size){
        if(mTxtSectionName != null){
            // The size is taken in raw pixels, not scaled sp.
            mTxtSectionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setSectionTxtColor(int color){
        if (mTxtSectionName != null) {
            mTxtSectionName.setTextColor(color);
        }
    }

    public void setSectionLableRightColor(ColorStateList colorStateList){
        if(more_lable != null){
            more_lable.setTextColor(colorStateList);
        }
    }

    @Override
    public void setSectionNameVisible(int visible) {
        if (mTxtSectionName != null) {
            mTxtSectionName.setVisibility(visible);
        }
    }

    @Override
    public int getSectionNameVisible() {
        if (mTxtSectionName != null) {
            return mTxtSectionName.getVisibility();
        }
        // With no name view, this reports INVISIBLE rather than GONE.
        return View.INVISIBLE;
    }

    public void setSectionNameBackground(Drawable drawable){
        if (mTxtSectionName != null) {
            mTxtSectionName.setBackgroundDrawable(drawable);
        }
    }

    public void setSectionNameLeftMargin(int margin){
        if (mTxtSectionName != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTxtSectionName.getLayoutParams();
            params.leftMargin = margin;
            // Unlike setSectionTxtLayoutParams, this reassigns the params, which requests a new
            // layout right away.
            mTxtSectionName.setLayoutParams(params);
        }
    }

    @Override
    public void setSectionBackground(Drawable drawable) {
        if(mContainer != null){
            mContainer.setBackgroundDrawable(drawable);
        }
    }

    public void setSectionBackgroundColor(int color){
        if(mContainer != null){
            mContainer.setBackgroundColor(color);
        }
    }
}
