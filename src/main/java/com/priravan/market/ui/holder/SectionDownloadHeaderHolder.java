/*
 * Builds a list section header in code rather than from a layout file: a section label pinned left
 * and a start-or-pause-all label pinned right, both vertically centered in an inner RelativeLayout
 * that spans the root's width. The constructor calls createContentView once, so both text fields
 * exist before any setter runs, and the setters skip the call while a field is still null. A
 * single onClick routes taps: a tap on the right label goes to onSectionStartOrPauseClick, and a
 * tap elsewhere on the root goes to onSectionHeaderClick. Nothing is reported until a listener is
 * set.
 */
package com.priravan.market.ui.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.MarketBaseActivity;

public class SectionDownloadHeaderHolder<Data> extends BaseHolder<Data>
        implements ImageItem, View.OnClickListener {
    /**
     * Two callbacks, one for each tap target, which the host implements to react to header taps.
     */
    public interface ISectionHeaderClickListener {
        public void onSectionHeaderClick();

        public void onSectionStartOrPauseClick();
    }
    /**
     * Null until setSectionHeaderClickListener is called; onClick checks it before each callback,
     * so taps made before then are dropped.
     */
    private ISectionHeaderClickListener sectionHeaderClickListener;
    public void setSectionHeaderClickListener(ISectionHeaderClickListener l) {
        sectionHeaderClickListener = l;
    }
    protected TextView mTxtStartOrPauseAll, mTxtSectionDownload;
    protected RelativeLayout mRootView;

    /**
     * Building the views here means getRootView returns a non-null root as soon as the holder
     * exists; an override of createContentView in a subclass runs before that subclass's own field
     * initializers.
     */
    public SectionDownloadHeaderHolder(MarketBaseActivity activity, Data data) {
        super(activity, data);
        createContentView();
    }

    public void setStartOrPauseAllText(CharSequence startOrPause) {
        if (mTxtStartOrPauseAll != null) {
            mTxtStartOrPauseAll.setText(startOrPause);
        }
    }
    public void setSectionDownloadText(CharSequence downloadText) {
        if (mTxtSectionDownload != null) {
            mTxtSectionDownload.setText(downloadText);
        }
    }

    /**
     * Both labels use the 18pt dimension as a raw pixel size (COMPLEX_UNIT_PX, because
     * getDimensionPixel already yields pixels) and a 30dp height. The left label's left margin and
     * the right label's right margin come from the same dimension, so the two sit equally inset
     * from the edges.
     */
    protected View createContentView() {
        mRootView = new RelativeLayout(getActivity());
        mRootView.setBackgroundColor(getActivity().getThemeColor(R.color.bg_page));
        RelativeLayout innerRlyt = new RelativeLayout(getActivity());

        mTxtSectionDownload = new TextView(getActivity());
        mTxtSectionDownload.setGravity(Gravity.CENTER);
        mTxtSectionDownload.setTextColor(getActivity().getThemeColor(R.color.section_name));
        mTxtSectionDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_18_pt));

        mTxtStartOrPauseAll = new TextView(getActivity());
        mTxtStartOrPauseAll.setGravity(Gravity.CENTER);
        mTxtStartOrPauseAll.setTextColor(getActivity().getThemeColor(R.color.download_heade_right_color));
        mTxtStartOrPauseAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_18_pt));

        RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                getActivity().dip2px(30));
        txtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        txtLp.leftMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);

        innerRlyt.addView(mTxtSectionDownload, txtLp);

        RelativeLayout.LayoutParams starOrPauseLytLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                getActivity().dip2px(30));
        starOrPauseLytLp.rightMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
        starOrPauseLytLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        starOrPauseLytLp.addRule(RelativeLayout.CENTER_VERTICAL);
        innerRlyt.addView(mTxtStartOrPauseAll, starOrPauseLytLp);

        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(innerRlyt, rootLp);
        // Giving the right label its own listener makes it consume its taps; without it, taps on
        // the label would reach the root and fire onSectionHeaderClick instead.
        mTxtStartOrPauseAll.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        return mRootView;
    }

	@Override
	public View getRootView() {

		return mRootView;
	}

	/**
	 * This header draws no images, so both ImageItem hooks are empty.
	 */
	@Override
	public void loadImages() {

	}

	@Override
	public void cancelLoadImages() {

	}
	/**
	 * Dispatches by identity against the two stored views, so only clicks from mRootView and
	 * mTxtStartOrPauseAll trigger a callback; any other view passed in is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v == mRootView) {
			if(sectionHeaderClickListener != null) {
				sectionHeaderClickListener.onSectionHeaderClick();
			}
		} else if (v == mTxtStartOrPauseAll) {
			if(sectionHeaderClickListener != null) {
				sectionHeaderClickListener.onSectionStartOrPauseClick();
			}
		}
	}
}
