/*
 * Builds a section header row for a grouped cleanup list, showing the group name, its total size,
 * a checkbox image, an expand arrow and a loading spinner. The layout is inflated in the
 * constructor. Clicks on the row or on the checkbox area are forwarded, with this header's section
 * index, to callbacks supplied through the setters.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.CleanPhoneInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CleanUtil;

import java.util.List;

/**
 * CleanGroupInfo here is a type parameter that hides the model class of the same name, so any data
 * type can be bound.
 */
public class SectionCheckBoxHeaderHolder<CleanGroupInfo> extends
		BaseHolder<CleanGroupInfo> implements ImageItem, View.OnClickListener {

	protected boolean isCheckbox;
	protected View mRootView;
	protected TextView groupName;
	protected TextView total_groups;
	protected ImageView checkbox;
	protected ImageView arrows;
	protected ImageView upData;
	protected RelativeLayout checkbox_rel;
	protected List<CleanPhoneInfo> items;
	protected int section;

	protected IHeaderCheckbox headerCheckbox;
	protected IHeaderHolderClick headerHolderClick;

	public SectionCheckBoxHeaderHolder(
			final MarketBaseActivity activity, CleanGroupInfo data) {
		super(activity, data);
		createContentView();
	}

	public void setGroupName(CharSequence nameStr) {
		if (nameStr != null) {
			groupName.setText(nameStr);
		}
	}

	/**
	 * The size is formatted by CleanUtil.convertFileSize; nothing happens if the layout lacks the
	 * total view.
	 */
	public void setTotal_groups(long size) {
		if(total_groups != null){
			total_groups.setText(CleanUtil.convertFileSize(size));
		}
	}

	/**
	 * Not checked shows clean_not, checked with fuCheckbox shows half, and checked without it
	 * shows clean_ok. Only the image changes; isCheckbox is not written here.
	 */
	public void setCheckbox(boolean isCheckboxs, boolean fuCheckbox) {
		if (isCheckboxs) {
			if (fuCheckbox) {
				checkbox.setImageResource(R.drawable.half);
			} else {
				checkbox.setImageResource(R.drawable.clean_ok);
			}
		} else {
			checkbox.setImageResource(R.drawable.clean_not);
		}

	}

	/**
	 * While loading, the spinner rotates and the checkbox and size are hidden. When loading ends
	 * they are restored, and only then are click listeners attached, so the header does not
	 * respond to taps before the first non-loading call.
	 */
	public void setUpData(boolean isLoading, Context context) {
		if (isLoading) {
			upData.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			total_groups.setVisibility(View.GONE);
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.rotate_anim);
			upData.startAnimation(ani);
		} else {
			upData.clearAnimation();
			upData.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			total_groups.setVisibility(View.VISIBLE);
			mRootView.setOnClickListener(this);
			checkbox_rel.setOnClickListener(this);
		}

	}

	public void setArrows(boolean isPack) {
		if (isPack) {
			arrows.setImageResource(R.drawable.clean_arrow_up);
		} else {
			arrows.setImageResource(R.drawable.clean_arrow_right);
		}

	}

	public boolean getCheckboxState() {
		return isCheckbox;
	}

	protected View createContentView() {
		mRootView = inflate(R.layout.section_header_checkbox_item);
		total_groups = (TextView) mRootView.findViewById(R.id.total_groups);
		checkbox = (ImageView) mRootView.findViewById(R.id.checkbox);
		upData = (ImageView) mRootView.findViewById(R.id.upData);
		groupName = (TextView) mRootView.findViewById(R.id.groupName);
		arrows = (ImageView) mRootView.findViewById(R.id.arrows);
		checkbox_rel = (RelativeLayout) mRootView
				.findViewById(R.id.checkbox_rel);
		return mRootView;
	}

	public List<CleanPhoneInfo> getItems() {
		return items;
	}

	public void setItems(List<CleanPhoneInfo> items) {
		this.items = items;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setHeaderHolderClick(IHeaderHolderClick headerHolderClick) {
		this.headerHolderClick = headerHolderClick;
	}

	public void setHeaderCheckbox(IHeaderCheckbox headerCheckbox) {
		this.headerCheckbox = headerCheckbox;
	}

	@Override
	public void loadImages() {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mRootView)) {
			headerHolderClick.sectionHeaderClickListener(mRootView, getSection());
		} else if (v.equals(checkbox_rel)) {
			headerCheckbox.sectionHeaderCheckboxListener(checkbox, getSection());
		}

	}

	public interface IHeaderCheckbox {
		void sectionHeaderCheckboxListener(View checkbox, int section);
	};

	public interface IHeaderHolderClick {
		void sectionHeaderClickListener(View view, int section);
	}

	@Override
	public void cancelLoadImages() {
	}

}
