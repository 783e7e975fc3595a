/*
 * Builds an app item for a topic page on top of DownloadRecommendHolder, with smaller sizes and
 * its own download button. mDisplay chooses the operation area. Types 0, 1 and 3 get a
 * RelativeLayout holding a MarketProgressBar; type 2 gets none and also skips state refreshes;
 * other values fall back to the parent. setProStatus recolors that bar for three button states
 * unless the activity's theme info has a non-zero style type. The remaining getters override the
 * parent's layout sizes.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * 专题里面的应用条目
 * 
 */
public class RecommendAppItemHolder extends DownloadRecommendHolder {

	public RecommendAppItemHolder(MarketBaseActivity activity,
			AppInfo appInfo, ImageListAdapter adapter,
			boolean showBottomDivider, int openOperaType) {
		super(activity, appInfo, adapter, showBottomDivider, openOperaType);
	}

	@Override
	public View createOperationView() {
		if (mDisplay == 0
		        || mDisplay == 1
		        || mDisplay == 3) {
			return createOperationLayoutView();
		} else if (mDisplay == 2) {
		    // 此显示类型不需要操作按钮
		    return null;
		} else {
			return super.createOperationView();
		}
	}

	public View createOperationLayoutView() {
        // Ignores a press that arrives while the parent view is already pressed, so the button is
        // not drawn pressed along with its row. A release (pressed false) always passes through.
        RelativeLayout downloadLayout = new RelativeLayout(getThemeContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };
        mProgress = new MarketProgressBar(getActivity());
        mProgress.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        resetProgress();
        mProgress.setProgressTextSize(getActivity().getThemeDimensionPixel(
                R.dimen.half_row_list_progress_text_size));
        mProgress.setProgressTextColor(getActivity().getThemeColorStateList(R.color.open_btn_txt));
        // Duplicating the parent's state makes the bar's drawable and text colors follow the
        // RelativeLayout, which is the view that takes the clicks.
        mProgress.setDuplicateParentStateEnabled(true);
        
		RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(getDownloadBtnWidth(),
		        getActivity().getThemeDimensionPixel(R.dimen.banner_multi_subscribe_op_height));
		// Anchored at the bottom center, 50 dp wide from getDownloadBtnWidth and as tall as the
		// subscribe-button dimension.
		topLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		downloadLayout.addView(mProgress, topLp);
		// The layout, not the bar, receives the clicks, and they go to this holder's onClick.
		downloadLayout.setOnClickListener(this);
        return downloadLayout;
    }

    public int getDownloadBtnWidth() {
        return getActivity().dip2px(50);
    }

    @Override
	public int getIconSize() {
		// Scales dip2px(50) again by getDensity and truncates. For example, if dip2px gives 100
		// and getDensity returns 0.8, the size is 80.
		return (int) (getActivity().dip2px(50) * getDensity());
	}
	
	@Override
	public int getAppNameTxtSize() {
		return getActivity().getDimensionPixel(R.dimen.general_rule_f_3);
	}
	
	@Override
	public int getAppNameTxtColor() {
	    return getActivity().getResources().getColor(R.color.general_rule_c_5);
	}

	@Override
	public int getDownloadAreaHeight() {
		return getActivity().dip2px(30);
	}

	@Override
	public int getAppNameTxtBottomMargin() {
		return 0;
	}
	
	@Override
	public int getDownloadAreaWidth() {
	    return LayoutParams.FILL_PARENT;
	}
	
	@Override
    public int getAppNameTxtTopMargin() {
        // Applies the same getDensity scaling to the parent's top margin, truncated to int.
        return (int) (super.getAppNameTxtTopMargin() * getDensity()); 
    }
	
	@Override
	public Drawable getTopBackgroundDrawable() {
	    return null;
	}
	
	@Override
	public int getTopViewHeight() {
	    return LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public void setProStatus(int status) {
	    DetailThemeInfo themeInfo = getActivity().getThemeInfo();
	    // When the activity has theme info with a non-zero style type, the bar's current look is
	    // left as it is.
	    if (themeInfo != null && themeInfo.getStyleType() != 0) {
	        return;
	    }
	    // The defaults equal the status 0 choice, so any status other than 0, 1 or 2 draws the
	    // new-style button.
	    Drawable drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
        switch (status) {
            case 0:
                drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                colorStateList = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                break;
            case 1:
                drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                colorStateList = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
                break;
            case 2:
                drawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                colorStateList = getActivity().getThemeColorStateList(R.color.open_btn_txt);         
                break;             
        }
        // The null check covers rows where no progress bar was built.
        if (mProgress != null) {
            mProgress.setBackgroundDrawable(drawable);
            mProgress.setProgressTextColor(colorStateList);
        }
	}
	
	@Override
	public void refreshState(Integer status) {
		// Display type 2 has no operation view, so refreshes stop here instead of reaching the
		// parent.
		if (mDisplay == 2) {
			return;
		}
		super.refreshState(status);
	}
}
