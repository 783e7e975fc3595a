/*
 * Builds the "more in this category" block on an app detail page: a three-column grid of
 * recommended apps and a header whose text depends on the detail app's file type. refreshCateApps
 * shows the grid and the "more" layout only when it gets a non-empty list and an adapter, and it
 * makes this object both the grid's item listener and the header's click listener. Tapping a grid
 * item opens that app's detail, or a third-party web detail when its app-from value is 2. Tapping
 * the header opens the category page built from the detail app's category tag.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.DetailRecommendChildAdapter;

import java.util.List;

public class DetailRecommendCateAppsHolder implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AppDetailsActivity mActivity;

    private View mRootView;

    private AppInfo mAppInfo;

    private GridView grid;

    private TextView mCateMore;

    private RelativeLayout mLayoutCateStyle;

    private LinearLayout mLayoutMore;

    public DetailRecommendCateAppsHolder(AppDetailsActivity activity, AppInfo appinfo) {
        mActivity = activity;
        mAppInfo = appinfo;
        initViews();
    }

    private void initViews() {
        mRootView = mActivity.inflate(R.layout.app_recommend_cate_app);

        // The same padding is applied to the grid's left and right edges.
        int pading = mActivity.dip2px(14);
        grid = (GridView) mRootView.findViewById(R.id.layout_cate_app);
        grid.setVerticalScrollBarEnabled(false);
        grid.setHorizontalScrollBarEnabled(false);
        grid.setStretchMode(GridView.STRETCH_SPACING);
        grid.setNumColumns(3);

        grid.setSelector(mActivity.getResDrawable(R.drawable.nothing));

        grid.setColumnWidth(mActivity
                .getDimensionPixel(R.dimen.user_other_download_item_width));

        grid.setPadding(pading, 0, pading, 0);

        // setOverScrollMode exists only from API level 9, so the call is guarded by SDK_INT > 8.
        if (Build.VERSION.SDK_INT > 8) {
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mLayoutCateStyle = (RelativeLayout) mRootView
                .findViewById(R.id.layout_cate_app_style);

        mLayoutMore = (LinearLayout) mRootView
                .findViewById(R.id.layout_cate_app_more);

        mCateMore = (TextView) mRootView.findViewById(R.id.title_layout_cate_app);

        // File type 1 uses the apps label, 2 games, 3 ebooks, and any other value falls back to
        // apps; a null app info leaves the inflated header text unchanged.
        if (mAppInfo != null) {
            int type = mAppInfo.getFileType();
            switch (type) {
                case 1:
                    mCateMore.setText(mActivity.getString(R.string.cate_moreover_apps));
                    break;
                case 2:
                    mCateMore.setText(mActivity.getString(R.string.cate_moreover_games));
                    break;
                case 3:
                    mCateMore.setText(mActivity.getString(R.string.cate_moreover_ebooks));
                    break;
                default:
                    mCateMore.setText(mActivity.getString(R.string.cate_moreover_apps));
                    break;
            }
        }
    }

    public View getView() {
        return mRootView;
    }

    /**
     * Returns false and leaves the views as inflated when the list is null or empty, or when the
     * adapter is null; true means the grid and the "more" layout are now visible and wired.
     */
    public boolean refreshCateApps(List<AppInfo> apps, DetailRecommendChildAdapter adapter) {
        if (apps != null && apps.size() > 0) {
            if (adapter == null)
                return false;
            grid.setVisibility(View.VISIBLE);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            mLayoutMore.setVisibility(View.VISIBLE);
            mLayoutCateStyle.setOnClickListener(this);
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Acts only when the row's tag is a UserDownOtherHolder with non-null data; the path code
        // is appended before navigating.
        Object tag = view.getTag();

        if (tag != null && tag instanceof UserDownOtherHolder) {
            AppInfo app = ((UserDownOtherHolder) tag).getData();
            if (app == null)
                return;

            PathAnalysis.append(18939908L);
            if (app.getAppFrom() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(mActivity, app);
            } else {
                Intent intent = new Intent(mActivity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                intent.putExtra("EXTRA_DATA", app);
                mActivity.startActivity(intent);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_cate_app_style: {

                // When the tag request is 0, the file type serves as the category id with the
                // ebook label; otherwise the tag id string is parsed as an int, which throws on
                // non-numeric text.
                if (mAppInfo.getCategoryTag() == null)
                    return;
                PathAnalysis.append(18939905L);
                Intent intent = new Intent(mActivity, CategoryDetailActivity.class);

                if (mAppInfo.getCategoryTag().getTagRequest() == 0) {
                    intent.putExtra("EXTRA_CATE_ID", mAppInfo.getFileType());
                    intent.putExtra("EXTRA_CATE_NAME", mActivity.getString(R.string.ebook));
                    intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", 0);
                    intent.putExtra("EXTRA_IS_HOT", true);
                } else {
                    int tagId = Integer.parseInt(mAppInfo.getCategoryTag().getTagId());
                    intent.putExtra("EXTRA_CATE_ID", tagId);
                    intent.putExtra("EXTRA_CATE_NAME", mAppInfo.getCategoryTag().getKeywords());
                    intent.putExtra("EXTRA_TAG_ID", -1);
                    intent.putExtra("EXTRA_IS_HOT", true);
                }
                // File type 2 maps to soft type 2, and every other type maps to 1.
                if (mAppInfo.getFileType() == 2)
                    intent.putExtra("EXTRA_SOFT_TYPE", 2);
                else
                    intent.putExtra("EXTRA_SOFT_TYPE", 1);
                mActivity.startActivity(intent);
            }
            break;
            default:
                break;
        }

    }
}
