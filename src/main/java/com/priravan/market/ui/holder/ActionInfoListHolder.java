/*
 * Builds a detail-page section that lists an app's promotional actions under a divider and a
 * themed title, with one row per ActionInfo. setupHolder() applies the DetailThemeInfo colours and
 * title from the bound AppInfo, then passes that app's action list to refreshActivites.
 * refreshActivites rebuilds the rows from row holders cached by position. Each row's root view
 * carries its ActionInfo as a tag, and onClick reads that tag to open ActionWebPageActivity. Image
 * loading and cancelling are forwarded to every cached row holder.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionInfoListHolder extends BaseHolder<AppInfo> implements
		ImageItem, View.OnClickListener {

	private LinearLayout mRootView;
	private RelativeLayout mTitleView;
	private LinearLayout mContentView;
	protected RelativeLayout.LayoutParams rp;
	private AppDetailsActivity mActivity;
	private AppInfo mAppInfo;
	private List<ActionInfo> mActivitiesList;
	protected TextView mTxtTitle;
	private View topLine;
	/**
	 * Row holders are cached by index across refreshes. The list only grows, so holders left over
	 * from a longer earlier list stay here and still receive loadImages and cancelLoadImages
	 * calls.
	 */
	private List<ActionInfoHolder> holders;

	public ActionInfoListHolder(AppDetailsActivity activity, AppInfo appInfo) {
		super(activity, appInfo);
		mActivity = activity;
		mAppInfo = appInfo;
		initViews();
	}

	/**
	 * Called from the constructor, so every view field is set before setupHolder or
	 * refreshActivites runs. Children are added to the root in the order divider, title bar,
	 * content list.
	 */
	private void initViews() {
		holders = new ArrayList<ActionInfoHolder>();
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		int padding_h = getActivity().getDimensionPixel(
				R.dimen.banner_single_padding);

		topLine = new View(getActivity());
		topLine.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.divider));
		android.widget.LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getActivity()
						.getDimensionPixel(R.dimen.detail_devider_list_height));
		mRootView.addView(topLine, topLineParams);

		mTitleView = new RelativeLayout(getActivity());
		int title_height = getActivity().getDimensionPixel(
				R.dimen.banner_single_title_height);
		android.widget.LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, title_height);
		mRootView.addView(mTitleView, titleParams);

		mContentView = new LinearLayout(getActivity());
		mContentView.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mContentView, contentParams);

		mTxtTitle = new TextView(getActivity());
		mTxtTitle.setId(R.id.banner_single_title);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_24_pt));
		mTxtTitle.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_5));
		mTxtTitle.setGravity(Gravity.BOTTOM);
		mTxtTitle.setText(getActivity().getThemeString(R.string.activity_title));
		mTxtTitle.setPadding(padding_h, 0, padding_h, 0);
		rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTitleView.addView(mTxtTitle, rp);
	}

	/**
	 * For a null or empty list this returns false and leaves the current rows and mActivitiesList
	 * unchanged. Otherwise it replaces every row and returns true.
	 */
	public boolean refreshActivites(List<ActionInfo> activitesList) {
		if (activitesList == null || activitesList.size() <= 0) {
			return false;
		}
		mActivitiesList = activitesList;
		// Cached holders reuse their root views, so those views must be detached here first.
		// Adding a view that still has a parent would throw IllegalStateException.
		mContentView.removeAllViews();
		for (int i = 0; i < activitesList.size(); i++) {
			ActionInfo actInfo = activitesList.get(i);
			if (actInfo != null) {
				ActionInfoHolder actInfoHolder = null;
				// A holder's type is fixed when it is created: index 0 gets a plain
				// ActionInfoHolder and later indices get an ActionInfoDetailHolder. A first
				// refresh with three actions creates plain, detail, detail; a later refresh with
				// two actions reuses the first two.
				if (holders.size() > i) {
					actInfoHolder = holders.get(i);
				} else {
					if (i == 0) {
						actInfoHolder = new ActionInfoHolder(getActivity(),
								null, actInfo, null);
					} else {
						actInfoHolder = new ActionInfoDetailHolder(
								getActivity(), null, actInfo, null);
					}
					holders.add(actInfoHolder);
				}

				// This reads the theme from the bound AppInfo, so getData() must be non-null
				// whenever rows are built.
				actInfoHolder.changeUITheme(getData().getDetailThemeInfo());
				// the bottom line is hidden only when the third item is the last one
				boolean b = i == activitesList.size() - 1 ? (i == 2 ? false
						: true) : true;
				// With three actions the rows get showBtm true, true, false. With one, two or four
				// actions every row gets true.
				setupHolder(actInfoHolder, actInfo, b);
				View v = actInfoHolder.getRootView();
				v.setTag(actInfo);
				v.setOnClickListener(this);
				mContentView.addView(v);
			}
		}
		return true;
	}

	public void setupHolder() {
		if (getData() == null) {
			return;
		}

		DetailThemeInfo detailThemeInfo = getData().getDetailThemeInfo();
		if (detailThemeInfo != null) {
			// Style type 0 keeps the resource colours set in initViews. Any other style overrides
			// the root, title bar, title text and divider with the theme's colours.
			if (detailThemeInfo.getStyleType() != 0) {
				mRootView.setBackgroundColor(detailThemeInfo
						.getModelBackgroundColor());

				mTxtTitle.setTextColor(detailThemeInfo.getTitleColor());

				mTitleView.setBackgroundColor(detailThemeInfo
						.getModelBackgroundColor());
				topLine.setBackgroundColor(detailThemeInfo
						.getDetailBackgroundColor());
			}

			List<String> modelTitles = detailThemeInfo.getModelTitles();
			// The second model title, when present and non-empty, replaces the default title text.
			// A list with fewer than two entries keeps the default.
			if (modelTitles != null
					&& modelTitles.size() >= 2
					&& !StringUtils
							.isEmpty(modelTitles.get(1))) {
				mTxtTitle.setText(modelTitles
						.get(1));
			}
		}

		refreshActivites(((AppInfo) getData()).getActivitesList());
	}

	/**
	 * Fills one row in a fixed order: name, state text and colour, image load, the row's own
	 * setup, then its bottom divider.
	 */
	private void setupHolder(ActionInfoHolder actInfoHolder,
			ActionInfo actInfo, boolean showBtm) {

		if (actInfoHolder == null || actInfo == null) {
			return;
		}

		actInfoHolder.setActName(actInfo.getActionName());
		int stateCode = actInfo.getStateCode();
		CharSequence text = null;
		// State code 2 shows the action_imjoin text, and every other code shows action_imview.
		if (stateCode == 2) {
			text = getActivity().getText(R.string.action_imjoin);
		} else {
			text = getActivity().getText(R.string.action_imview);
		}
		actInfoHolder.setActState(text);
		actInfoHolder.setActStateColor(stateCode);
		actInfoHolder.loadImages();
		actInfoHolder.setupHolder();
		actInfoHolder.changBtmLine(showBtm);
	}

	@Override
	public void onClick(View v) {
		if (mActivitiesList == null || mActivitiesList.size() <= 0) {
			return;
		}

		// Only views tagged with an ActionInfo launch the web page. The intent carries the
		// action's name, URL and id, plus a fixed ACTION_FROM value of 5.
		if (v.getTag() != null && v.getTag() instanceof ActionInfo) {
			ActionInfo aInfo = (ActionInfo) v.getTag();
			PathAnalysis.append(17891344L);
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActionWebPageActivity.class);
			intent.putExtra("ACTION_NAME",
					aInfo.getActionName());
			intent.putExtra("ACTION_URL",
					aInfo.getActUrl());
			intent.putExtra("ACTION_ID",
					aInfo.getActId());

			intent.putExtra("ACTION_FROM",
					5);
			getActivity().startActivity(intent);
		}

	}

	@Override
	public void loadImages() {
		if (holders != null) {
			for (ActionInfoHolder holder : holders) {
				holder.loadImages();
			}
		}
	}

	@Override
	public void cancelLoadImages() {
		if (holders != null) {
			for (ActionInfoHolder holder : holders) {
				holder.cancelLoadImages();
			}
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

}
