/*
 * Builds a tappable news row for a search thumbnail item, made of a label with fixed text on a
 * blue background, the title of the app's first news entry, and a right arrow. creatNewsView
 * builds the row and picks the first entry of getNewsList(), and setData picks it again and shows
 * or hides the row when the holder is rebound. The click listener reads the shared areaItem field
 * only at click time, so it always opens AreaListWebPageActivity with the entry bound most
 * recently. setupPadding changes the bottom padding of mLayoutScreen depending on whether any news
 * exists.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

/** 飞升格式的缩略图 */
public class GameFastAscendThumbnailsHolder extends SearchThumbnailsHolder{

	private TextView flagText;//标记文字
	private TextView newTitle;//文章标题
	private LinearLayout bottom;
	/**
	 * Always non-null after creatNewsView, because a blank AreaItemInfo is put here when there is
	 * no news.
	 */
	private AreaItemInfo areaItem;//新闻的相应信息
	
	public GameFastAscendThumbnailsHolder(MarketBaseActivity activity,
			ImageListAdapter listAdapter, AppInfo appInfo) {
		super(activity, listAdapter, appInfo);
	}
	private void setNewsTxt() {
		flagText.setText("新闻");
		flagText.setBackgroundColor(0xff488ae6);
		newTitle.setText(areaItem.getAName());
	}

	@Override
	protected View creatNewsView() {
		bottom = new LinearLayout(getActivity());
		// A null or empty news list hides the row but still sets a placeholder item, so setNewsTxt
		// below and the click listener never dereference null.
		if (getData().getNewsList()==null||getData().getNewsList().size()<1) {
			areaItem = new AreaItemInfo();
			bottom.setVisibility(View.GONE);
		} else {
			areaItem = getData().getNewsList().get(0);
		}
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundResource(R.drawable.bg_list_item);
		// The listener is attached once and reads areaItem when tapped, so a later setData
		// switches its target without creating a new listener.
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Appends this fixed node to the path record before the page is launched.
				PathAnalysis.append(50462734);
				Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
				intent.putExtra("EXTRA_LAUNCH", true);
				intent.putExtra("EXTRA_PACKAGENAME",
						getData().getPackageName());
				intent.putExtra("EXTRA_TYPE",
						areaItem.getDataType());
				intent.putExtra("EXTRA_TITLE",
						areaItem.getAName());
				intent.putExtra("EXTRA_URL", areaItem.getUrl2());
				getActivity().startActivity(intent);
			}
		});
		bottom.setPadding(getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10));
		flagText = new TextView(getActivity());
		flagText.setGravity(Gravity.CENTER);
		flagText.setTextColor(Color.WHITE);
		flagText.setPadding(getActivity().dip2px(3), 0, getActivity().dip2px(3), 0);
		// 设置文章标题
		newTitle = new TextView(getActivity());
		newTitle.setSingleLine();
		newTitle.setEllipsize(TextUtils.TruncateAt.END);
		newTitle.setTextColor(getActivity()
				.getThemeColor(R.color.item_content));
		// The size is converted with dip2px and then applied as raw pixels, so it scales with
		// screen density and not with the user's font setting.
		newTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dip2px(14));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin=getActivity().dip2px(5);
		params2.rightMargin=getActivity().dip2px(5);
		// Weight 1 lets the title take all the width left between the label and the arrow, which
		// keeps the arrow at the right edge and lets the END ellipsis cut long titles.
		params2.weight=1.0f;
		bottom.addView(flagText, params1);
		bottom.addView(newTitle, params2);
		ImageView view = new ImageView(getActivity());
		view.setImageResource(R.drawable.arrow_right_sigle);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottom.addView(view,params3);
		// This must run after flagText and newTitle are created above, because setNewsTxt writes
		// into both views.
		setNewsTxt();
		return bottom;
	}

	/**
	 * With no news, 10dp of bottom padding goes on mLayoutScreen. When the news row is present,
	 * the padding is zero.
	 */
	public void setupPadding() {
		if (getData().getNewsList()==null||getData().getNewsList().size()<1) {
			mLayoutScreen.setPadding(0, 0, 0, getActivity().dip2px(10));
		} else {
			mLayoutScreen.setPadding(0, 0,0, 0);
		}
	}

	@Override
	public void setData(AppInfo data) {
		super.setData(data);
		// This uses the same empty test as creatNewsView. It dereferences bottom, so creatNewsView
		// must already have built the row. In the else branch, areaItem keeps the earlier entry,
		// but the row is hidden.
		if (data.getNewsList()!=null&&data.getNewsList().size()>0) {
			bottom.setVisibility(View.VISIBLE);
			areaItem = data.getNewsList().get(0);
			setNewsTxt();
		} else {
			bottom.setVisibility(View.GONE);
		}
	}
}
