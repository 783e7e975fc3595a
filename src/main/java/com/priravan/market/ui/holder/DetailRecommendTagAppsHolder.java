/*
 * Builds the "more by tag" block on an app detail page: a three-column grid of related apps plus a
 * header that opens the full tag listing. The constructor keeps the current AppInfo, inflates the
 * views and sets the header text from that app's file type, and getView returns the root for the
 * activity to attach. refreshTagApps then fills and reveals the grid when there is data. After
 * that, grid taps open an app's details, and header taps open TagMoreAppsActivity with the current
 * app's tag ids and the same type-based title.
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
import com.priravan.market.ui.TagMoreAppsActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.DetailRecommendChildAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailRecommendTagAppsHolder implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AppDetailsActivity mActivity;

    /**
     * App whose detail page is shown; its file type picks the header wording and its tag ids seed
     * the more-apps page. It may be null, in which case the header text is left as inflated and
     * the launched page gets null tag ids and no title.
     */
    private AppInfo mAppInfo;

    private GridView grid;

    private TextView mTagMore;

    private RelativeLayout mLayoutTagAppsStyle;

    private LinearLayout mLayoutMore;

    private View line;

    private View mRootView;

    public DetailRecommendTagAppsHolder(AppDetailsActivity activity, AppInfo appInfo) {
        this.mActivity = activity;
        mAppInfo = appInfo;
        initViews();
    }

    private void initViews() {
        mRootView = mActivity.inflate(R.layout.app_recommend_tag_app);
        int padding = mActivity.dip2px(14f);

        grid = (GridView)mRootView.findViewById(R.id.layout_tag_app);
        grid.setVerticalScrollBarEnabled(false);
        grid.setHorizontalScrollBarEnabled(false);
        grid.setStretchMode(GridView.STRETCH_SPACING);
        grid.setNumColumns(3);
        grid.setSelector(mActivity.getResDrawable(R.drawable.nothing));
        grid.setColumnWidth(mActivity.getDimensionPixel(R.dimen.user_other_download_item_width));

        grid.setPadding(padding, 0, padding, 0);
        // Overscroll mode arrived in API level 9; older devices skip this call.
        if (Build.VERSION.SDK_INT > 8) {
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        line = mRootView.findViewById(R.id.line_tag_apps);

        mLayoutTagAppsStyle = (RelativeLayout)mRootView.findViewById(R.id.layout_tag_app_style);
        mLayoutMore = (LinearLayout)mRootView.findViewById(R.id.layout_tag_app_more);
        mTagMore = (TextView)mRootView.findViewById(R.id.title_layout_tag_app);

        if (mAppInfo != null) {
            int ft = mAppInfo.getFileType();
            // File type 1 maps to the apps wording, 2 to games and 3 to ebooks, and any other
            // value falls back to apps; onClick repeats the same mapping for the launched page's
            // title.
            switch (ft) {
                case 1:
                    mTagMore.setText(mActivity.getString(R.string.tags_moreover_apps));
                    break;
                case 2:
                    mTagMore.setText(mActivity.getString(R.string.tags_moreover_games));
                    break;
                case 3:
                    mTagMore.setText(mActivity.getString(R.string.tags_moreover_ebooks));
                    break;
                default:
                    mTagMore.setText(mActivity.getString(R.string.tags_moreover_apps));
                    break;
            }
        }
    }

    public View getView() {
        return mRootView;
    }

    public boolean refreshTagApps(List<AppInfo> infos, DetailRecommendChildAdapter adapter) {

        // infos is only checked for being non-empty, and the grid shows whatever the adapter
        // holds. Unlike the grid, the more-row and the divider, the header's own visibility is not
        // changed here.
        if (infos == null || infos.size() <= 0) return false;
        if (adapter == null) {
            return false;
        } else {
            grid.setVisibility(View.VISIBLE);
            grid.setAdapter(adapter);

            grid.setOnItemClickListener(this);
            mLayoutMore.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            // The header becomes clickable only after a successful refresh, so the more-apps page
            // cannot be opened while the block is empty.
            mLayoutTagAppsStyle.setOnClickListener(this);

            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object holder = view.getTag();
        // Item handling mirrors the subject block: only views tagged with a UserDownOtherHolder
        // holding data act. Source 2 goes to the third-party wap detail, and anything else reopens
        // AppDetailsActivity with data type 2.
        if (holder != null && holder instanceof UserDownOtherHolder) {
            AppInfo info = ((UserDownOtherHolder)holder).getData();
            if (info == null) {
                return;
            }

            PathAnalysis.append(18939908L);
            if (info.getAppFrom() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(mActivity, info);
            } else {
                Intent in = new Intent(mActivity, AppDetailsActivity.class);
                in.putExtra("EXTRA_DATA_TYPE", 2);
                in.putExtra("EXTRA_DATA", info);
                mActivity.startActivity(in);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_tag_app_style:
                PathAnalysis.append(18939906L);
                Intent in = new Intent(mActivity, TagMoreAppsActivity.class);
                // Without mAppInfo the page is started with null tag ids and no title extra, since
                // the switch below is skipped.
                List<String> tagIds = mAppInfo != null ? mAppInfo.getTagIds() : null;
                if (mAppInfo != null) {
                    int ft = mAppInfo.getFileType();
                    switch (ft) {
                        case 1:
                            in.putExtra("EXTRA_TAG_MORE_NAME",
                                mActivity.getString(R.string.tags_moreover_apps));
                            break;
                        case 2:
                            in.putExtra("EXTRA_TAG_MORE_NAME",
                                mActivity.getString(R.string.tags_moreover_games));
                            break;
                        case 3:
                            in.putExtra("EXTRA_TAG_MORE_NAME",
                                mActivity.getString(R.string.tags_moreover_ebooks));
                            break;
                        default:
                            in.putExtra("EXTRA_TAG_MORE_NAME",
                                mActivity.getString(R.string.tags_moreover_apps));
                            break;
                    }
                }
                // The tag ids travel as a string ArrayList extra, so the list returned by
                // getTagIds must be an ArrayList at runtime for this cast to succeed.
                in.putStringArrayListExtra("EXTRA_TAG_IDS",
                    (ArrayList<String>)tagIds);
                mActivity.startActivity(in);
                break;

            default:
                break;
        }
    }
}
