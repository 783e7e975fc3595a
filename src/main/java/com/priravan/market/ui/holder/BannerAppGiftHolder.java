/*
 * Renders a banner list row that pairs an app header with a gift panel showing a brief tip, gift
 * name, deadline, a remaining-count progress bar and an operation button. The constructor gets the
 * GiftManager and then builds the panel, so every view field exists before setupHolder fills it
 * from the holder's BannerAppGiftInfo. setupHolder writes the text and progress and then calls
 * refreshOperatorView. That method uses the gift's obtain state and the GiftManager to choose the
 * button label, whether it is enabled, and whether the reservation info or the progress area is
 * shown. Button clicks go to a registered OnOperationClickListener, while clicks on the
 * app_gift_bottom_lay view open GiftDetailActivity with the gift.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerAppGiftInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * The base class supplies mContainer, mRootView and mAppNameTv and receives clicks that this class
 * does not handle itself.
 */
public class BannerAppGiftHolder extends SimpleAppInfoHolderForBanner<BannerAppGiftInfo> {

    /**
     * Hidden when the data's brief tip is empty; otherwise it shows that tip.
     */
    private TextView mBrifeTipTxt;

    private TextView mGiftOperator;

    private TextView mGiftTitle;

    private TextView mGiftDeadLine;

    private MarketProgressBar mGiftProgressBar;

    private TextView mGiftResverInfo;

    /**
     * Either this progress area or mGiftResverInfo is shown, never both; changeReservVisable
     * switches between them.
     */
    private View mGiftProgressOutterLay;

    private TextView mGiftProgessRemain;

    /**
     * Used both to check whether an obtain request is running or finished and to format the
     * reservation count.
     */
    private GiftManager mGiftManager = null;

    /**
     * While null, taps on the operation button do nothing.
     */
    private OnOperationClickListener mOnOperationClickListener = null;

    /**
     * Receives the holder itself, so the caller can read its data and update it through setters
     * such as setGiftOperatorTxt.
     */
    public static interface OnOperationClickListener {
        public void onOperationClick(BannerAppGiftHolder appInfoHolder);
    }

    /**
     * Delegates with reversedLayout set to false.
     */
    public BannerAppGiftHolder(MarketBaseActivity context, BannerAppGiftInfo data,
                               ImageListAdapter imageAdapter, AppInfo appInfo) {
        this(context, data, imageAdapter, appInfo, false);

    }

    public BannerAppGiftHolder(MarketBaseActivity context, BannerAppGiftInfo data,
                               ImageListAdapter imgaeAdapter,
                               AppInfo appInfo,
                               boolean reversedLayout
    ) {
        super(context, data, imgaeAdapter, appInfo, reversedLayout);
        // Fetched before initView; setupHolder and refreshOperatorView both depend on it.
        mGiftManager = GiftManager.getInstance(context);
        // Uses mContainer and mRootView, so these must already be set when the superclass
        // constructor returns.
        initView();
    }

    private void initView() {
        // Adds 12dp of padding above and below; horizontal padding is zero.
        mContainer.setPadding(0, getActivity().dip2px(12),
                              0, getActivity().dip2px(12));

        View layout = mContainer.findViewById(R.id.grp_content);
        // The cast assumes grp_content sits in a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout bottom = (LinearLayout)getActivity().inflate(R.layout.banner_app_gift_bottom);
        // Taps on the panel that no child view consumes are sent to onClick.
        bottom.setOnClickListener(this);

        mBrifeTipTxt = (TextView)bottom.findViewById(R.id.brife_tip_txt);

        mGiftOperator = (TextView)bottom.findViewById(R.id.app_gift_operrator);
        // The button has its own listener, so its taps go to the operator case in onClick and
        // never reach the panel's case.
        mGiftOperator.setOnClickListener(this);

        mGiftTitle = (TextView)bottom.findViewById(R.id.app_gift_title);
        mGiftDeadLine = (TextView)bottom.findViewById(R.id.app_gift_deadline);
        mGiftResverInfo = (TextView)bottom.findViewById(R.id.app_gift_reserve_info);
        mGiftProgressOutterLay = bottom.findViewById(R.id.app_gift_progress_outer_lay);

        mGiftProgessRemain = (TextView)bottom
                                     .findViewById(R.id.app_gift_progress_remain_txt);
        // Built in code with a blue fill over a bottom track, starting empty. Because it copies
        // the parent's drawable state, it shows the parent's pressed look.
        mGiftProgressBar = new MarketProgressBar(getActivity());
        mGiftProgressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        mGiftProgressBar.setInitialProgress(0);
        mGiftProgressBar.setProgressResource(R.drawable.bg_progress_blue);
        mGiftProgressBar.setDuplicateParentStateEnabled(true);
        RelativeLayout progressBarLayout = (RelativeLayout)bottom
                                                   .findViewById(
                                                           R.id.app_gift_progress_lay);
        // The bar is fixed at 110dp wide, and its height comes from download_progress_height.
        progressBarLayout
                .addView(mGiftProgressBar, new RelativeLayout.LayoutParams(
                        getActivity().dip2px(110),
                        getActivity().getDimensionPixel(R.dimen.download_progress_height)
                ));

        // The panel is appended to the root, after the content the base class has already added.
        mRootView.addView(bottom);
    }

    @Override
    protected View createContentView() {
        // Assigns the base class's mAppNameTv as the content view: one line, cut with an ellipsis,
        // sized in pixels from the themed 18pt dimension.
        mAppNameTv = new TextView(getActivity());
        mAppNameTv.setSingleLine();
        mAppNameTv.setEllipsize(TextUtils.TruncateAt.END);
        mAppNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               getActivity().getThemeDimensionPixel(R.dimen.text_size_18_pt));
        mAppNameTv.setTextColor(getActivity().getThemeColor(R.color.item_title));
        mAppNameTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return mAppNameTv;
    }

    public void setOnOperationClickListener(OnOperationClickListener listener) {
        mOnOperationClickListener = listener;
    }

    /**
     * Each setter below does nothing while its view is still null.
     */
    public void setGiftTitle(CharSequence title) {
        if (mGiftTitle != null) {
            mGiftTitle.setText(title);
        }
    }

    public void setGiftDeadLine(CharSequence deadline) {
        if (mGiftDeadLine != null) {
            mGiftDeadLine.setText(deadline);
        }
    }

    public void setGiftProgressBar(float percent) {
        if (mGiftProgressBar != null) {
            mGiftProgressBar.setProgress(percent);
        }
    }

    public void setGiftProgessRemain(CharSequence remain) {
        if (mGiftProgessRemain != null) {
            mGiftProgessRemain.setText(remain);
        }
    }

    public void setGiftOperatorTxt(CharSequence text) {
        if (mGiftOperator != null) {
            mGiftOperator.setText(text);
        }
    }

    public void setGiftOperatorEnable(boolean enabled) {
        if (mGiftOperator != null) {
            mGiftOperator.setEnabled(enabled);
        }
    }

    public void setGiftReserveInfo(CharSequence resevert) {
        if (mGiftResverInfo != null) {
            mGiftResverInfo.setText(resevert);
        }
    }

    /**
     * True shows the reservation text and hides the progress area; false does the reverse.
     */
    private void changeReservVisable(boolean isReserv) {
        if (isReserv) {
            if (mGiftResverInfo != null) {
                mGiftResverInfo.setVisibility(View.VISIBLE);
            }
            if (mGiftProgressOutterLay != null) {
                mGiftProgressOutterLay.setVisibility(View.GONE);
            }
        } else {
            if (mGiftResverInfo != null) {
                mGiftResverInfo.setVisibility(View.GONE);
            }
            if (mGiftProgressOutterLay != null) {
                mGiftProgressOutterLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the data holds no GiftInfo, only the brief tip is updated and the gift views keep their
     * old content.
     */
    public void setupHolder() {
        if (StringUtils.isEmpty(getData().getBriefTipTxg())) {
            mBrifeTipTxt.setVisibility(View.GONE);
        } else {
            mBrifeTipTxt.setText(getData().getBriefTipTxg());
            mBrifeTipTxt.setVisibility(View.VISIBLE);
        }

        GiftInfo info = getData().getGiftInfo();
        if (info != null) {
            setGiftTitle(info.getGiftName());
            setGiftDeadLine(getActivity().getThemeString(
                                    R.string.gift_list_deadline, info.getEndTime()));
            // With a surplus of 30 and a total of 200, the format argument becomes "30/200".
            String progressTxt = getActivity().getThemeString(R.string.gift_list_num,
                                                              info.getSurplus() + "/" + info.getTotalGift());

            // Colours the span from just after the full-width colon to just before the slash,
            // which is the surplus number. If there is no colon, indexOf returns -1 and the span
            // starts at 0.
            CharSequence highLightTxt = StringUtils.getHighLightText(progressTxt,
                                                               getActivity().getThemeColor(R.color.gift_list_surplus),
                                                               progressTxt.indexOf("：") + 1, progressTxt.indexOf("/"));
            setGiftProgessRemain(highLightTxt);
            setGiftReserveInfo(mGiftManager
                                       .formatReserveStr(info.getReserveCount(),
                                                         getActivity()));
            try {
                // For a surplus of 3 and a total of 500: 3/500*100 = 0.6, truncated to 0; surplus
                // 3 is above 0, so the line below raises it to 1. If either string fails to parse,
                // the error is logged and the bar keeps its previous progress.
                int percentInt = (int) ((Float.parseFloat(info.getSurplus()) / Float
                        .parseFloat(info.getTotalGift())) * 100f);
                percentInt = (Integer.parseInt(info.getSurplus()) <= 0 || percentInt != 0) ? percentInt
                        : 1;// 礼包仍有剩余但不足1%时显示为1
                setGiftProgressBar(percentInt);
            } catch (NumberFormatException e) {
                LogUtils.e(e);
            }
            // Passing null merges no new state into the stored gift; the controls are only redrawn
            // from it.
            refreshOperatorView(null);
        }

    }

    /**
     * If the given info has the same gift id and its obtain state is not 2, its isObtain and state
     * are copied onto the stored gift before the controls are redrawn. Only the first branch that
     * matches applies. An isObtain value matched by no branch leaves the button's text and enabled
     * state as they were.
     */
    private void refreshOperatorView(GiftInfo info) {
        GiftInfo giftInfo = getData().getGiftInfo();
        if (info != null && giftInfo.getGiftId().equals(info.getGiftId())
                && info.getGiftObtainState() != 2) {
            giftInfo.setIsObtain(info.getIsObtain());
            giftInfo.setState(info.getState());
        }
        // These views are reset to visible first because the reservation branches hide them;
        // without the reset they would stay hidden after a change of state.
        mGiftProgressBar.setVisibility(View.VISIBLE);
        mGiftProgessRemain.setVisibility(View.VISIBLE);
        // A running or finished obtain request wins over any isObtain value and disables the
        // button.
        if (mGiftManager != null && mGiftManager.isObtainingGift(giftInfo)) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(false);
                mGiftOperator.setText(getActivity().getThemeString(
                                              R.string.game_gift_obtaining));
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && mGiftManager.isOverObtainingGift(giftInfo)) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(false);
                mGiftOperator.setText(getActivity().getThemeString(
                                              R.string.game_gift_over_obtaining));
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 1) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(true);
                mGiftOperator.setText(giftInfo.getState());
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 5) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(true);
                mGiftOperator.setText(giftInfo.getState());
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 0) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(false);
                mGiftOperator.setText(giftInfo.getState());
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 4) {
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(true);
                mGiftOperator.setText(giftInfo.getState());
            }
            changeReservVisable(false);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 2) { // 预约
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(true);
                mGiftOperator.setText(getActivity().getString(R.string.reserve_gift));
            }
            // In both reservation states the progress bar and count are hidden, the deadline
            // becomes the release time built from the start time, and the reservation count is
            // shown instead.
            mGiftProgressBar.setVisibility(View.INVISIBLE);
            mGiftDeadLine.setText(
                    getActivity().getThemeString(R.string.gift_list_release_time,
                                                 giftInfo.getStartTime()));
            mGiftProgessRemain.setVisibility(View.INVISIBLE);
            changeReservVisable(true);
        } else if (mGiftManager != null && giftInfo.getIsObtain() == 3) { // 取消预约
            if (mGiftOperator != null) {
                mGiftOperator.setEnabled(true);
                mGiftOperator.setText(getActivity().getString(R.string.cancel_reserve_gift));
            }
            mGiftProgressBar.setVisibility(View.INVISIBLE);
            mGiftDeadLine.setText(
                    getActivity().getThemeString(R.string.gift_list_release_time,
                                                 giftInfo.getStartTime()));
            mGiftProgessRemain.setVisibility(View.INVISIBLE);
            changeReservVisable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Operator taps are handed to the listener; the holder does not change the gift here.
            case R.id.app_gift_operrator:
                if (mOnOperationClickListener != null) {
                    mOnOperationClickListener.onOperationClick(this);
                }
                break;
            case R.id.app_gift_bottom_lay:
                // Logs the same path node that position 0 uses in getBannerOperatorClickNode.
                PathAnalysis.append(25165871L);
                Intent giftHead = new Intent();
                giftHead.setClass(getActivity(), GiftDetailActivity.class);
                giftHead.putExtra(GiftDetailActivity.GIFT_INFO, getData()
                                                                        .getGiftInfo());
                // The detail screen receives the stored GiftInfo and request type 4.
                giftHead.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 4);
                getActivity().startActivity(giftHead);
                break;
            default:
                // Other views, such as those from the app header, are handled by the base class.
                super.onClick(v);
                break;
        }
    }

    // path analysis node ids for the banner operator clicks
    @Override
    public long getBannerOperatorClickNode(int iconPosition) {
        // Positions 0 to 3 map to fixed node ids; note that 2 maps to ...874 and 3 to ...873. Any
        // other position falls back to the base class.
        switch (iconPosition) {
            case 0:
                return 25165871L;
            case 1:
                return 25165872L;
            case 2:
                return 25165874L;
            case 3:
                return 25165873L;

            default:
                break;
        }
        return super.getBannerOperatorClickNode(iconPosition);
    }

    @Override
    public void blockLayoutRequest() {

    }

    @Override
    public void unblockLayoutRequest() {

    }

}
