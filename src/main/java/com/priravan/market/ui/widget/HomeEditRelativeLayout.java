/*
 * Builds a search bar in code: this LinearLayout wraps a RelativeLayout holding a search icon and
 * a non-editable TextView whose hint shows the current keyword. A tap on the bar or the text
 * records a path-analysis event, reports an ad click when this layout's own tag holds a BaseInfo,
 * and opens SearchActivityFromMain. The hint is passed as SEARCH_KEYWORDS only when
 * SearchManager's default search list has entries. setSearchKeywords swaps the hint and replays a
 * scale-and-fade animation built once in init; theme and top-margin changes are applied to the
 * inner RelativeLayout.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.SearchManager;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivityFromMain;

public class HomeEditRelativeLayout extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Id of the ActionItem tagged on the search text view; onClick reads this layout's tag, not
	 * that one.
	 */
	public final static int MENU_SEARCH_INPUT = -1;

	protected MarketBaseActivity mActivity = null;
	private RelativeLayout mRootView;  //顶部栏布局控件
	private ImageView mIvSearch;   // 搜索图标
	private TextView mEditSearch;  // 搜索框
	/**
	 * Created with the field so init can add children to it; the same set is replayed on every
	 * setSearchKeywords call.
	 */
	private AnimationSet as = new AnimationSet(true);

	public HomeEditRelativeLayout(MarketBaseActivity activity) {
		super(activity);
		mActivity = activity;
		init();
	}

	/**
	 * 初始化顶部栏控件
	 */
	private void init() {
		// 初始化顶部栏布局
		mRootView = new RelativeLayout(mActivity) {

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}

		};
		// The theme refresh later uses editview_search_btn, a different drawable from this initial
		// one.
		mRootView.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.editview_search_normal));
		// Listening on the container makes the whole bar a tap target, not only the text.
		mRootView.setOnClickListener(this);

		// 初始化搜索图标
		mIvSearch = new ImageView(mActivity);
		// The id is required because the text view is positioned RIGHT_OF this icon.
		mIvSearch.setId(R.id.action_search_icon);
		mIvSearch.setImageDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_search_main));
		// Not clickable, so a tap on the icon falls through to mRootView and still reaches
		// onClick.
		mIvSearch.setClickable(false);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				mActivity.getDimensionPixel(R.dimen.action_bar_top_search_height));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = mActivity
				.getThemeDimensionPixel(R.dimen.two_dim_code_right_margin);
		mRootView.addView(mIvSearch, layoutParams);

		mEditSearch = new TextView(mActivity) {
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);

			}
		};

		mEditSearch.setHint(R.string.actionbar_search_hint);
		mEditSearch.setId(R.id.action_search);
		// COMPLEX_UNIT_PX makes the value count as raw pixels, with no extra sp scaling.
		mEditSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.action_editsearch_hint_size));
		mEditSearch.setHintTextColor(mActivity
				.getThemeColor(R.color.action_bar_editsearch_hint_color));
		// The text view only shows the hint and takes clicks; it never gains focus or shows a
		// cursor.
		mEditSearch.setFocusable(false);
		mEditSearch.setCursorVisible(false);
		mEditSearch.setLines(1);
		mEditSearch.setEllipsize(TextUtils.TruncateAt.END);

		ActionItem item = new ActionItem(MENU_SEARCH_INPUT, -1, null, null);
		mEditSearch.setTag(item);

		mEditSearch.setOnClickListener(this);
		// Clearing the background lets the container's drawable show behind the text.
		mEditSearch.setBackgroundDrawable(null);
		mEditSearch.setPadding(mActivity.dip2px(3f), 0, 0, 0);
		mEditSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				mActivity.getDimensionPixel(R.dimen.action_bar_top_search_height));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, mIvSearch.getId());
		// The right margin keeps the text clear of a strip as wide as the two_dim_code_width
		// dimension at the bar's right edge.
		layoutParams.rightMargin = mActivity
				.getThemeDimensionPixel(R.dimen.two_dim_code_width);
		mRootView.addView(mEditSearch, layoutParams);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				mActivity.getDimensionPixel(R.dimen.action_bar_top_search_height));
		// Centers mRootView inside this layout; 1dp margins on each side keep it just off the
		// edges.
		setGravity(Gravity.CENTER);
		lp.leftMargin = lp.rightMargin = mActivity.dip2px(1f);
		this.addView(mRootView, lp);

		// Grows from half to full size, pivoting on the view's own center (0.5 of its width and
		// height).
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		AlphaAnimation ap = new AlphaAnimation(0, 1);
		ap.setDuration(100);

		sa.setDuration(400);

		as.addAnimation(sa);
		as.addAnimation(ap);
		// Because the set was built with true (shared interpolator), this accelerating curve
		// drives both the scale and the fade.
		as.setInterpolator(new AccelerateInterpolator());
		as.setDuration(500);

	}

	public TextView getEditView() {
		return mEditSearch;
	}

	public void onClick(View v) {
		if (v == mEditSearch || v == mRootView) {
			// 首页搜索框点击统计
			PathAnalysis.append(27262981);

			// 搜索热词点击广告分析
			if (getTag() instanceof BaseInfo) {
				// The ad report depends on callers having set a BaseInfo as this layout's tag; any
				// other tag skips it.
				AdsAnalyze.getInstance().clicked((BaseInfo) getTag());
			}

			Intent intent = new Intent();
			intent.setClass(mActivity, SearchActivityFromMain.class);

			// 将搜索热词通过Intent传送到searchActivity;
			long defsearch_versiontemp = SearchManager.getInstance(mActivity).getDefSearchList().size();
			// The keyword is sent only when SearchManager holds at least one default search entry.
			if (defsearch_versiontemp > 0 ) {
				intent.putExtra("SEARCH_KEYWORDS", getSearchKeywords());
			} else {
				// The String cast selects the String overload, so the extra is present with a null
				// value rather than absent.
				intent.putExtra("SEARCH_KEYWORDS", (String) null);
			}
			
			intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
			
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Returns the trimmed hint: the default hint string resource until setSearchKeywords replaces
	 * it.
	 */
	private String getSearchKeywords() {
		String result = "";
		if (mEditSearch != null) {
			result = mEditSearch.getHint().toString().trim();
		}
		return result;
	}

	/**
	 * 仅读取二维码显示设置，参数未使用
	 */
	public void setTwoDimcodeVisible(int visible) {
		DataPref dataPref = DataPref.getInstance(mActivity);
		boolean isDispDimcode = dataPref.getTwoDimcode() == 1;

	}

	/**
	 * onchange theme
	 */
	public void refreshActionBarOnChangeTheme() {

		// Both views are rebuilt from the current theme's drawable and color.
		if (mActivity!=null) {

			mRootView.setBackgroundDrawable(mActivity
					.getThemeDrawable(R.drawable.editview_search_btn));
			mEditSearch.setHintTextColor(mActivity.getThemeColor(R.color.action_bar_editsearch_hint_color));
		}
	}

	/**
	 * Replacing the hint restarts the shared scale-and-fade animation on the text.
	 */
	public void setSearchKeywords(String keywords) {
		mEditSearch.setHint(keywords);
		mEditSearch.startAnimation(as);
	}

	public View getRootLayoutView() {
		return mRootView;
	}

	/**
	 * Casts to LinearLayout params, as the root view is added with LinearLayout params.
	 */
	public void setRootViewMargin(int top) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
		lp.topMargin = top;
		// Setting the params again requests a new layout, so the changed top margin takes effect.
		mRootView.setLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
