/*
 * Builds the same app banner row with a one-line label strip on top, which can open its own launch
 * target. The root stacks the label, the banner part, the app row and the recommendation frame,
 * and getRootView returns that root. setData writes the label text, adding " >" when the banner
 * has a label launch target. setLabelClick sets up the matching click behaviour, or turns it off
 * when there is no target.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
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
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerSingleWithAppStyle1WithLabelHolder extends
		BannerSingleWithAppStyle1Holder {

	private LinearLayout rootView;
	private TextView label;
	private View labelView;

	public BannerSingleWithAppStyle1WithLabelHolder(
			MarketBaseActivity activity, AbsListView view,
			SingleColumnsBanner data, boolean initImageAtFirstTime,
			boolean initViewAtFirstTime, ImageListAdapter adapter) {
		super(activity, view, data, initImageAtFirstTime, initViewAtFirstTime,
				adapter);
	}

	public BannerSingleWithAppStyle1WithLabelHolder(MarketBaseActivity activity,
			AbsListView view, SingleColumnsBanner data,
			ViewGroup.LayoutParams params, boolean initImageAtFirstTime,
			boolean initViewAtFirstTime, ImageListAdapter adapter) {
		super(activity, view, data, params, initImageAtFirstTime,
				initViewAtFirstTime, adapter);
	}

	@Override
	public void initView(MarketBaseActivity activity) {
		// The root is kept in this class's own rootView field, which getRootView below returns.
		rootView = new LinearLayout(activity) {

			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				// After the first layout pass, requestLayout calls are dropped while the holder's
				// mBlockLayout flag is set.
				if (mLayouted && mBlockLayout) {
					return;
				}
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				// Set before the parent layout runs, so blocking applies only after the root has
				// been laid out at least once.
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}

		};
		rootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelView = createLabelView();
		// The label strip is added first, so it appears above the banner part.
		rootView.addView(labelView, paramsLabel);

		topView = createTopView();
		topView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_banner_color));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootView.addView(topView, params);

		// The bottom view is held in a local variable here, not in the inherited mContainer field.
		View mContainer = createBottomView();
		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootView.addView(mContainer, paramsContainer);

		View view = createDownloadRecommendView();
		if (view != null) {
			LinearLayout.LayoutParams paramsdownloadView = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rootView.addView(view, paramsdownloadView);
		}

	}

	@Override
	protected LinearLayout createTopView() {
		LinearLayout topView = super.createTopView();
		int padding = getActivity().getDimensionPixel(
				R.dimen.banner_single_padding);
		// Top padding is removed because the padded label strip already sits above the banner
		// part.
		topView.setPadding(padding, 0, padding, 0);
		return topView;
	}

	@Override
	protected View createBottomView() {
		return (LinearLayout) super.createBottomView();
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	public View createLabelView() {
		LinearLayout labelLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The label is centred inside a row with a white background. Its own background uses the
		// banner colour.
		labelLayoutParams.gravity = Gravity.CENTER;
		label = new TextView(getActivity());
		int padding = getActivity().getDimensionPixel(
				R.dimen.banner_single_padding);
		label.setPadding(padding, padding, padding, padding);
		label.isDuplicateParentStateEnabled();
		label.setTextColor(getActivity().getThemeColor(R.color.item_content));
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getThemeDimensionPixel(R.dimen.text_size_14_pt));
		label.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_banner_color));
		labelLayout.addView(label, labelLayoutParams);
		labelLayout.setBackgroundColor(Color.WHITE);
		return labelLayout;
	}

	@Override
    public void setData(final SingleColumnsBanner banner) {
		super.setData(banner);
        // label is null until initView has built the strip, so data set earlier leaves the text
        // empty.
        if(label != null){
            if(banner.getLabelLaunchInfo() != null){
                // The " >" suffix shows only when the label has a launch target. That is the same
                // condition setLabelClick uses to make it clickable.
                label.setText(banner.getLabelStr() + " >");
            }else{
                label.setText(banner.getLabelStr());
            }
        }
	}

    @Override
    public int getLabelViewHeight() {
        // Uses the measured height, which is 0 until the strip has been laid out.
        return labelView.getHeight();
    }

    public void setLabelClick(final SingleColumnsBanner banner){
		// Without a launch target, the old listener is removed and the label is made
		// non-clickable, so a reused row does not keep an earlier banner's action.
		if (label != null && banner.getLabelLaunchInfo() != null) {
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A repeat tap inside the isDoubleClick(500) window is ignored.
					if (banner == null || CommonUtils.isDoubleClick(500)) {
						return;
					}
					// The label click records fixed path node 131100 and always launches with type
					// 27, whatever kind of banner it is.
					PathAnalysis.append(131100L);
					AdsAnalyze.getInstance().clicked(banner);
					banner.adsInfoCopy(banner.getLabelLaunchInfo());
					LaunchManager.getInstance().launch(banner.getLabelLaunchInfo(),
                            getPosition(), getActivity(), 27, banner.getId());
				}
			});

		} else if (label != null) {
			label.setOnClickListener(null);
			label.setClickable(false);
		}
	}

	@Override
	public void loadImages() {
		super.loadImages();
	}
}
