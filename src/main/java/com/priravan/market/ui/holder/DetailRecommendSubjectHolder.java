/*
 * Builds the "joined subject" block on an app detail page: a three-column grid of recommended apps
 * under a header that opens the subject itself. The constructor inflates and configures the views
 * once, and getView hands the root to AppDetailsActivity. refreshSubjectApps fills the grid and
 * reveals the block only when there is data. Grid taps open the tapped app's detail page, and
 * header taps open the subject page, native or wap, using the subject stored by the last
 * successful refresh.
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
import com.priravan.market.model.DetailRecommendSubjectInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.DetailRecommendChildAdapter;

public class DetailRecommendSubjectHolder implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host activity; it supplies inflation, resources and dp conversion, and starts the activities
     * opened from this block.
     */
    private AppDetailsActivity mActivity;

    private GridView grid;

    private View line;

    private TextView mTitle;

    private RelativeLayout mLayoutSubjectStyle;

    private LinearLayout mLayoutMore;

    /**
     * Inflated root of R.layout.app_recommend_subject_app; every other view field is looked up
     * inside it.
     */
    private View mRootView;

    /**
     * Subject from the last successful refreshSubjectApps call; onClick reads its id, name, type
     * and wap URL.
     */
    private DetailRecommendSubjectInfo subject;

    public DetailRecommendSubjectHolder(AppDetailsActivity activity, AppInfo appInfo) {
        this.mActivity = activity;
        initViews();
    }

    private void initViews() {
        mRootView = mActivity.inflate(R.layout.app_recommend_subject_app);

        grid = (GridView)mRootView.findViewById(R.id.layout_subject_app);
        grid.setVerticalScrollBarEnabled(false);
        grid.setHorizontalScrollBarEnabled(false);
        // With STRETCH_SPACING and a fixed column width, the three columns keep their width and
        // any leftover space goes into the gaps between them.
        grid.setStretchMode(GridView.STRETCH_SPACING);
        grid.setNumColumns(3);
        grid.setSelector(mActivity.getResDrawable(R.drawable.nothing));
        grid.setColumnWidth(mActivity.getDimensionPixel(R.dimen.user_other_download_item_width));

        int padding = mActivity.dip2px(14f);
        grid.setPadding(padding, 0, padding, 0);
        // setOverScrollMode exists from API level 9, so older devices skip this call.
        if (Build.VERSION.SDK_INT > 8) {
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        line = mRootView.findViewById(R.id.line_subject);

        mLayoutSubjectStyle = (RelativeLayout)mRootView.findViewById(R.id.layout_subject_app_style);
        mTitle = (TextView)mRootView.findViewById(R.id.title_layout_subject_app);
        mLayoutMore = (LinearLayout)mRootView.findViewById(R.id.layout_subject_app_more);
    }

    public boolean refreshSubjectApps(DetailRecommendSubjectInfo subjectInfo,
                                         DetailRecommendChildAdapter adapter) {

        // The app list is only checked for being non-empty, and the grid shows whatever the
        // adapter holds; on any false return nothing is shown or wired.
        if (subjectInfo == null || subjectInfo.getApps().size() <= 0) return false;
        if (adapter == null) {
            return false;
        } else {
            subject = subjectInfo;
            grid.setVisibility(View.VISIBLE);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);

            mLayoutSubjectStyle.setVisibility(View.VISIBLE);
            mLayoutMore.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            mTitle.setText(mActivity.getString(R.string.joined_subject_apps)
                + subject.getSubName());
            // The header listener is attached only here, after subject is assigned, so a header
            // click can only arrive once a subject is stored.
            mLayoutSubjectStyle.setOnClickListener(this);
            return true;
        }
    }

    public View getView() {
        return mRootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps whose view tag is a UserDownOtherHolder with non-null data are handled; other
        // taps are ignored.
        Object holder = view.getTag();
        if (holder != null && holder instanceof UserDownOtherHolder) {
            AppInfo info = ((UserDownOtherHolder)holder).getData();
            if (info == null) {
                return;
            }

            PathAnalysis.append(18939908L);
            // App source 2 goes through the third-party wap detail route; any other value reopens
            // AppDetailsActivity with data type 2 and the AppInfo as its extra.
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
            case R.id.layout_subject_app_style:
                // Subtype 1 opens the native subject page with type 1; every other subtype opens
                // the wap page with type 2 plus the subject's wap URL. Both launch with the same
                // request code, so the host's onActivityResult sees one code for either path.
                PathAnalysis.append(18939907L);
                if (subject.getSubType() == 1) {// 不是wap专题
                    Intent intent = new Intent(mActivity, SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID", subject.getSubId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    intent.putExtra("title", subject.getSubName());
                    mActivity.startActivityForResult(intent, 2302738);
                } else {
                    Intent intent = new Intent(
                        mActivity,
                        SpecialSubDetailNewWapActivity.class);
                    intent.putExtra("SUBJECT_ID", subject.getSubId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 2);
                    intent.putExtra("title", subject.getSubName());
                    intent.putExtra("EXTRA_URL", subject.getSubWapUrl());
                    mActivity.startActivityForResult(intent, 2302738);
                }
                break;
        }
    }
}
