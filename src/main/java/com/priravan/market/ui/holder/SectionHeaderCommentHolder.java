/*
 * Reuses SectionHeaderHolder for comment-list headers, swapping in the section_header_app_comment
 * layout and a comment-count string. The two nested classes only fix the Data type to the
 * subject-detail and app comment groups, and no image adapter is passed to the base. Because this
 * layout supplies only the name and count views, the base's arrow, label and container setters
 * that check for null do nothing here.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.AppCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class SectionHeaderCommentHolder<Data> extends SectionHeaderHolder<Data> {
	public static class SubjectDetailSectionHeaderCommentHolder
			extends SectionHeaderCommentHolder<SubjectDetailCommentGroupInfo> {

		public SubjectDetailSectionHeaderCommentHolder(
				MarketBaseActivity activity, SubjectDetailCommentGroupInfo data) {
			super(activity, data);
		}
	}

	public static class AppSectionHeaderCommentHolder extends
			SectionHeaderCommentHolder<AppCommentGroupInfo> {

		public AppSectionHeaderCommentHolder(MarketBaseActivity activity,
				AppCommentGroupInfo data) {
			super(activity, data);
		}
	}

	public SectionHeaderCommentHolder(MarketBaseActivity activity, Data data) {
		super(activity, data, null);

	}

	/**
	 * Formats with comment_count_txt through the activity, instead of the base's
	 * section_item_count from theme resources; for example, a count of 12 fills that string's
	 * format argument with 12.
	 */
	@Override
	public void setItemCount(int count) {
		if (mTxtItemCount == null)
			return;
		mTxtItemCount.setText(getActivity().getString(
				R.string.comment_count_txt, count));
	}

	/**
	 * Sets only the name and count fields. mContainer, mIvArrow, more_lable and more_layout keep
	 * their null defaults, and the count colour is overridden from the theme.
	 */
	@Override
	protected View createContentView() {
		mRootView = inflate(R.layout.section_header_app_comment);
		mTxtSectionName = (TextView) mRootView
				.findViewById(R.id.txt_section_name);
		mTxtItemCount = (TextView) mRootView.findViewById(R.id.txt_item_count);
		mTxtItemCount.setTextColor(getActivity().getThemeColor(
				R.color.comment_right_tb_txt));
		return mRootView;
	}
}
