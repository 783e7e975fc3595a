/*
 * Builds one list row for an activity entry and wires the click on its state label. The row is a
 * RelativeLayout: an image on the left, a vertical column on its right holding the two-line name
 * and an inflated time module, and a one-pixel divider along the bottom. Clicking the state label
 * records a path code chosen by the hosting activity type, reports the ad click, then either hands
 * the launch parameters to LaunchManager or opens ActionWebPageActivity. setupHolder only calls
 * setupCountDown when data is present.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * 活动模板的里列表Holder，用于列表item展示，可点击
 * 
 */
public class ActionInfoDetailHolder extends ActionInfoHolder {

    public ActionInfoDetailHolder(MarketBaseActivity activity, ImageListAdapter adapter, ActionInfo data,
            AbsListView listview) {
        super(activity, adapter, data, listview);
    }

    @Override
    protected void initView() {
        // The root holds the padded container and the divider as siblings, so the divider sits
        // over the container's bottom edge and not inside its padding.
        mRootView = new RelativeLayout(getActivity());
        int bannerPadding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        mWidth = getActivity().dip2px(136f);
        // The image height follows the width at a fixed ratio; for example, a width of 272 px
        // gives (int)(272 × 0.3377193) = 91 px.
        mImgHeight = (int) (mWidth * 0.3377193f);

        // 容器
        container = new RelativeLayout(getActivity());
        container.setPadding(0, bannerPadding, 0, bannerPadding);
        mRootView.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // 图片
        imgLayout = new RelativeLayout(getActivity());

        imgLayout.setId(R.id.action_holder_img_layout);
        mActionImg = new IconView(getThemeContext());
        mActionImg.setId(R.id.action_item_image);
        mActionImg.setStyle(16, false);
        mActionImg.setStyle(1, false);
        mActionImg.setDefaultResource(R.drawable.ic_app_default);
        LayoutParams bannerImgLP = new LayoutParams(mWidth, LayoutParams.MATCH_PARENT);
        imgLayout.addView(mActionImg, bannerImgLP);
        // getBounds() is added after the image with the same size, so it is drawn on top of the
        // image.
        imgLayout.addView(getBounds(), bannerImgLP);
        LayoutParams imgLP = new LayoutParams(mWidth, LayoutParams.MATCH_PARENT);
        imgLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgLP.rightMargin = bannerPadding;
        imgLP.leftMargin = bannerPadding;
        container.addView(imgLayout, imgLP);

        // 包裹在右边的图层
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llP.addRule(RelativeLayout.RIGHT_OF, imgLayout.getId());
        llP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Only a right margin is set here; the left gap comes from the image layout's right
        // margin.
        llP.setMargins(0, 0, getActivity().getThemeDimensionPixel(R.dimen.detail_item_time_pading_right), 0);
        container.addView(linearLayout, llP);

        // 活动名称
        LinearLayout.LayoutParams itemNameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        act_name = new TextView(getActivity());
        act_name.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        act_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_18_pt));
        act_name.setMaxLines(2);
        act_name.setEllipsize(TruncateAt.END);
        linearLayout.setId(R.id.action_item_time);
        linearLayout.addView(act_name, itemNameLP);

        // 时间模块
        View bottomView = inflate(R.layout.action_detail_item_bottom);
        mStateIcon = bottomView.findViewById(R.id.state_timecount);
        mStateIcon.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_time));
        // mTime is looked up by R.id.act_name inside the inflated bottom layout and may be null,
        // hence the check below; act_state is used without one.
        mTime = (TextView) bottomView.findViewById(R.id.act_name);
        act_state = (TextView) bottomView.findViewById(R.id.act_state);

        if (mTime != null)

            mTime.setEllipsize(TruncateAt.END);

        // Together with setClickable, this lets the state label react to its own presses instead
        // of mirroring the row's pressed state.
        act_state.setDuplicateParentStateEnabled(false);
        act_state.setClickable(true);
        act_state.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionInfo ai = getData();
                if (ai == null)
                    return;

                // The path code depends on the host: one for ShortCutActivity and, for
                // ActionListWithTabActivity, one each for list type 1 and 2 and a third for any
                // other type. Any other host records nothing.
                if (getActivity() instanceof ShortCutActivity) {
                    PathAnalysis.append(44040193L);
                }else if (getActivity() instanceof ActionListWithTabActivity) {
                    if (((ActionListWithTabActivity) getActivity()).getListType() == 1) {
                        PathAnalysis.append(53739521L);
                    } else  if (((ActionListWithTabActivity) getActivity()).getListType() == 2){
                        PathAnalysis.append(53805057L);
                    }else{
                        PathAnalysis.append(1441793L);
                    }
                } 

                // 广告2.0上报
                AdsAnalyze.getInstance().clicked(ai);

                // 如果不为空拉取启动参数
                if (ai.getLaunchParam() != null) {
                    // 关联广告
                    ai.adsInfoCopy(ai.getLaunchParam());
                    // The numeric activity id is turned into a string by appending "", and 1 is
                    // passed as a fixed argument.
                    LaunchManager.getInstance().launch(ai.getLaunchParam(), getActivity(), 1, ai.getActId() + "");
                } else {
                    Intent in = new Intent();
                    in.setClass(getActivity(), ActionWebPageActivity.class);
                    in.putExtra("ACTION_NAME", ai.getActionName());
                    in.putExtra("ACTION_URL", ai.getActUrl());
                    in.putExtra("ACTION_ID", ai.getActId());
                    in.putExtra("ACTION_FROM", 1);
                    // When opened from the shortcut screen, the page gets a back-to-parent flag
                    // and NEW_TASK plus CLEAR_TOP.
                    if (getActivity() instanceof ShortCutActivity) {
                        in.putExtra("EXTRA_BACK2PARENT", true);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    getActivity().startActivity(in);
                }
            }
        });
        LinearLayout.LayoutParams time = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        time.gravity = Gravity.BOTTOM;
        linearLayout.addView(bottomView, time);
        btmLine = new View(mActivity);
        btmLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));

        // The divider is 1 px high and fills the root's width at its bottom edge.
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootView.addView(btmLine, lineLP);

    }

    @Override
    public void setupHolder() {
        // With no data there is nothing to count down, so the row keeps its current contents.
        if (getData() == null) {
            return;
        }
        setupCountDown();
    }
}
