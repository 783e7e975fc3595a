/*
 * A base holder for one media search result section. initView builds a vertical LinearLayout made
 * of a 40dp header row, a 1px divider and an optional body taken from getHolderView(). The header
 * holds a tag label on the left, a "more" label on the right that starts invisible, and the query
 * title between them. The whole header is clickable and routes to enterMorePage. The body, the
 * more-page action, and image loading and cancelling are all empty at this level, and the header
 * setters check for null, so calls made before initView are ignored.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class MediaSearchBaseHolder<Data> extends BaseHolder<Data> implements ImageItem, View.OnClickListener {

	protected List< AppInfo > mAppInfos;

	public MediaSearchBaseHolder(MarketBaseActivity activity, Data data, List< AppInfo > appInfos, ImageListAdapter adapter) {
		super(activity, data, adapter);
		mAppInfos = appInfos;
	}
	/**
	 * Loading and cancelling images are both no-ops at this level.
	 */
	@Override
	public void loadImages() {
	}

	@Override
	public void cancelLoadImages() {
	}

	private LinearLayout mRootView = null;
	private TextView tagView;
	private TextView txtQuery;//titleview
	private TextView txtMore;//moreview
	private View topView;

	public View getRootView(){
		return mRootView;
	}

	public View getTopView(){
		return topView;
	}

	public View getTagView(){
		return tagView;
	}

	public View getTxtQueryView(){
		return txtQuery;
	}

	public View getTxtMoreView(){
		return txtMore;
	}

	/**
	 * This returns null here, so initView adds nothing below the divider unless the method is
	 * overridden.
	 */
	public View getHolderView() {
		return null;
	}

	/**
	 * Returns the trimmed title text, or an empty string before initView has created the view.
	 */
	public String getTitleTxt() {
		if (txtQuery != null) {
			return txtQuery.getText().toString().trim();
		}
		return "";
	}

	/**
	 * 设置类型标签文本
	 * @param typeTxt
	 */
	public void setTagViewTxt(String typeTxt){
		if(tagView != null){
			tagView.setText(typeTxt);
		}
	}

	/**
	 * 设置标题文本
	 * @param title 标题文本
	 */
	public void setTitleTxt(String title){
		if(txtQuery != null){
			txtQuery.setText(title);
		}
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the label's space, so the title's LEFT_OF anchor does not
	 * move. The header is disabled while the label is hidden, and a disabled view fires no click,
	 * so enterMorePage can only be reached while "more" shows. Only txtMore is null-checked here,
	 * and topView is assumed to exist alongside it.
	 */
	public void setTextMoreVisibility(boolean visible){
		if(txtMore != null){
			txtMore.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			topView.setEnabled(visible);
		}
	}

	/**
	 * This must run before the getters return views or the setters take effect. Each call builds a
	 * new root and replaces the views made by earlier calls.
	 */
	public void initView(){
		//核心内容
		mRootView = new LinearLayout(mActivity);	
		mRootView.setOrientation(LinearLayout.VERTICAL);
		//头view
		topView = createTopView();
		if(topView != null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getActivity().dip2px(40f));
			mRootView.addView(topView, params);
		}
		//水平分割线
		addHorizontalLine();

		//add 特殊类型的view
		View holderView = getHolderView();
		if (holderView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mRootView.addView(holderView, params);
		}

	}


	private View createTopView() {
		RelativeLayout mTopView = new RelativeLayout(mActivity);
		mTopView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
		//typeName
		tagView = new TextView(mActivity);
		// The fixed ids 1 and 2 give txtQuery's RIGHT_OF and LEFT_OF rules something to point at;
		// they only need to be unique inside this RelativeLayout.
		tagView.setId(1);
		tagView.setGravity(Gravity.CENTER);
		tagView.setPadding(mActivity.dip2px(3f),0,mActivity.dip2px(3f), 0);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
		tagView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(mActivity.dip2px(46f), getActivity().getThemeDimensionPixel(R.dimen.video_tagview_height));
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rLayoutParams.rightMargin = mActivity.dip2px(2f);
		mTopView.addView(tagView, rLayoutParams);

		//more
		txtMore = new TextView(mActivity);
		txtMore.setId(2);
		txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_3));
		txtMore.setTextColor(mActivity.getThemeColor(R.color.featured_btn_txt));
		txtMore.setText(R.string.text_lable_more);
		txtMore.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rLayoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayoutParams3.rightMargin = mActivity.dip2px(12f);
		rLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rLayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		mTopView.addView(txtMore, rLayoutParams3);
		//query
		txtQuery = new TextView(mActivity);
		txtQuery.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_2));
		txtQuery.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
		txtQuery.setSingleLine(true);
		txtQuery.setEllipsize(TextUtils.TruncateAt.END);
		// The title is added after both of its anchors and stretched between them. It is kept to
		// one line with an end ellipsis, so a long query cannot run under the more label.
		RelativeLayout.LayoutParams rLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayoutParams2.addRule(RelativeLayout.RIGHT_OF, tagView.getId());
		rLayoutParams2.addRule(RelativeLayout.LEFT_OF, txtMore.getId());
		rLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		mTopView.addView(txtQuery, rLayoutParams2);
		//onclick
		mTopView.setOnClickListener(this);
		return mTopView;
	}

	private void addHorizontalLine() {
		View line = new View(mActivity);
		line.setBackgroundResource(R.drawable.divider);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mRootView.addView(line,params);
	}

	@Override
	public void onClick(View v) {
		// This holder is registered only on the header, so every click that arrives here opens the
		// more page.
		enterMorePage();
	}

	/**
	 * This does nothing here, so header clicks have no effect unless the method is overridden.
	 */
	public void enterMorePage() {
	}
}
