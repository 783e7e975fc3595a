/*
 * Extends the single-column banner with a one-line review text below the content and a one-pixel
 * divider at the bottom of the root view. Review text is set from the banner data in the
 * constructors and setData. On a theme change, its visibility and the content's bottom margin
 * follow whether the data has review text. getMarginBottom reports that margin.
 * addTopSingleHolderClick wires the root view to log the click and open the banner's launch
 * target.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerSingleWithReviewHolder extends BannerSingleHolder {

    /**
     * Created in initView; until then the setters below do nothing.
     */
    protected TextView mTxtReviews;

    private View bLine;

    public BannerSingleWithReviewHolder(MarketBaseActivity activity, AbsListView lv,
            SingleColumnsBanner data, ViewGroup.LayoutParams layoutParam,
            boolean hasTitle, boolean hasDivider, ImageListAdapter adapter) {
        super(activity, lv, data, layoutParam, hasTitle, hasDivider, adapter);
        // Only has an effect if mTxtReviews already exists when the parent constructor returns;
        // otherwise the null check in setReviewsText skips it.
        if (data != null) {
            setReviewsText(data.getReviewsContent());
        }
    }

    public BannerSingleWithReviewHolder(MarketBaseActivity activity, AbsListView lv,
            SingleColumnsBanner data, boolean hasTitle, boolean hasDivider, ImageListAdapter adapter) {
        super(activity, lv, data, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), hasTitle, hasDivider, adapter);
        if (data != null) {
            setReviewsText(data.getReviewsContent());
        }
    }

    /**
     * Last bottom margin set on the content view by adjustMarginBottom; 0 until onThemeChanged
     * runs with data present.
     */
    private int mMarginBottom = 0;

    @Override
    public int getMarginBottom() {
        return mMarginBottom;
    }

    public void setBottomLineVisibility(boolean visibility) {
        if (bLine != null) {
            bLine.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called after the root view exists, or no listener is set. Clicks do nothing without
     * data or a launch parameter.
     */
    public void addTopSingleHolderClick() {
        if (getRootView() != null) {
            getRootView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getData() != null && getData().getLaunchParam() != null) {
                        // A second click within the 500 threshold is dropped before any logging or
                        // launch.
                        if (CommonUtils.isDoubleClick(500)) {
                            return;
                        }
                        PathAnalysis.append(getBannerOperatorClickNode(0));
                        AdsAnalyze.getInstance().clicked(getData());
                        // Runs before launch, so whatever it writes into the launch parameter is
                        // in place when LaunchManager reads it.
                        getData().adsInfoCopy(getData().getLaunchParam());
                        LaunchManager.getInstance().launch(
                                getData().getLaunchParam(), getPosition(),
                                getActivity(), 1,
                                getData().getId());
                    }
                };
            });
        }
    }

    protected void setReviewsTextVisible(boolean visibility) {
        if (mTxtReviews != null) {
            // The visibility change is wrapped between blockLayoutRequest and
            // unblockLayoutRequest.
            blockLayoutRequest();
            mTxtReviews.setVisibility(visibility ? View.VISIBLE : View.GONE);
            unblockLayoutRequest();
        }
    }

    public void setReviewsText(CharSequence text) {
        // Empty or null text is ignored, so the view keeps its earlier text rather than being
        // cleared.
        if (mTxtReviews != null && !StringUtils.isEmpty(text)) {
            mTxtReviews.setText(text);
        }
    }
    
    @Override
    public void setData(SingleColumnsBanner data) {
        super.setData(data);
        if (data != null) {
            setReviewsText(data.getReviewsContent());
        }
    }

    @Override
    public void initView(MarketBaseActivity activity) {
        // The parent must create mContentView and mRootView first. The review line is then
        // appended to the bottom of the content, and the divider last on the root so it sits below
        // everything.
        super.initView(activity);
        mTxtReviews = new TextView(mActivity);
        mTxtReviews.setSingleLine();
        mTxtReviews.setEllipsize(TextUtils.TruncateAt.END);
        mTxtReviews.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.general_rule_f_2));
        mTxtReviews.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTxtReviews.setTextColor(activity.getThemeColor(R.color.general_rule_c_3));
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.topMargin = mActivity.dip2px(7);
        mContentView.addView(mTxtReviews, lp3);
        bLine = new View(mActivity);
        bLine.setBackgroundDrawable(mActivity
                .getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mRootView.addView(bLine, lp5);
        // The divider is shown or removed from the start according to hasDivider.
        setBottomLineVisibility(hasDivider);
    }

    @Override
    protected void onThemeChanged() {
        // Without data the review line is hidden and the parent's theme handling is skipped.
        if (getData() == null) {
            setReviewsTextVisible(false);
            return;
        }
        super.onThemeChanged();
        boolean noTxt = StringUtils.isEmpty(getData().getReviewsContent());
        setReviewsTextVisible(!noTxt);
        adjustMarginBottom(!noTxt);
    }

    private void adjustMarginBottom(boolean hasSubject) {
        // Assumes the content view sits in a LinearLayout. The margin is 7 dp with review text and
        // 12 dp without. requestLayout makes it take effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        mMarginBottom = lp.bottomMargin = hasSubject ? mActivity.dip2px(7)
                : mActivity.dip2px(12);
        mContentView.requestLayout();
    }

    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        super.changeUITheme(themeInfo);
        // A null theme or style type 0 leaves the review colour from initView.
        if (themeInfo == null || themeInfo.getStyleType() == 0) {
            return;
        }
        mTxtReviews.setTextColor(themeInfo.getDesColor());
    }

}
