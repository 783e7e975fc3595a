/*
 * Turns a banner entry into a clickable activity card by reusing an ActionInfoHolder for its
 * views. When the banner has no action info, no views are built and getRootView returns null.
 * setupHolder copies the action's name, state text and state color into the inner holder. A click
 * records a path step, reports the click in the background and opens the activity's web page.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.net.protocol.PostLaunchResultProtocol;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.MarketListView;

public class BannerActionCardHolder extends BannerBaseHolder<BannerActionCardInfo> implements View.OnClickListener, ImageItem {

    private ActionInfoHolder holder;

    private RelativeLayout mRootView = null;

    public BannerActionCardHolder(MarketBaseActivity activity, BannerActionCardInfo data, ImageListAdapter adapter, boolean recycle) {
        super(activity, data, adapter, recycle);
        initView();
    }

    /**
     * The click listener is attached only after the action info is found non-null. onClick depends
     * on this when it reads that info.
     */
    private void initView() {
        if (getData().getActionInfo() == null) {
            return;
        }
        holder = new ActionInfoHolder(getActivity(), mAdapter, null, new MarketListView(getActivity()));
        mRootView = (RelativeLayout) holder.getRootView();
        mRootView.setOnClickListener(this);
    }

    public void setupHolder() {
        if (holder != null && getData().getActionInfo() != null) {
            holder.setData(getData().getActionInfo());
            holder.setupHolder();
            holder.setActName(getData().getActionInfo().getActionName());
            // State code 2 shows the join label; any other code shows the view label.
            holder.setActState(getActivity().getText(getData().getActionInfo().getStateCode() == 2 ? R.string.action_imjoin : R.string.action_imview));
            holder.setActStateColor(getData().getActionInfo().getStateCode());
        }
    }

    @Override
    public void onClick(View v) {
        PathAnalysis.append(25165885L);

        // 异步上报点击
        postLaunchResult(getData().getId());
        // 进入活动详情界面
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActionWebPageActivity.class);
        intent.putExtra("ACTION_NAME", getData().getActionInfo().getActionName());
        intent.putExtra("ACTION_URL", getData().getActionInfo().getActUrl());
        intent.putExtra("ACTION_ID", getData().getActionInfo().getActId());
        intent.putExtra("ACTION_FROM", 1);
        // When opened from a shortcut screen, the page starts in a new task, clears activities
        // above it and is told to return to its parent.
        if (getActivity() instanceof ShortCutActivity) {
            intent.putExtra("EXTRA_BACK2PARENT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        getActivity().startActivity(intent);
    }

    protected void postLaunchResult(final String value) {
        // Skips the report when the data or the activity is missing, when the activity is
        // finishing, or when the value is empty.
        if (getData() == null || mActivity == null || mActivity.isFinishing() || StringUtils.isEmpty(value)) {
            return;
        }
        // The path is read now, on the calling thread, so the report carries the path from click
        // time rather than from when the task runs.
        final String path = PathAnalysis.getPath();
        UnimportantTaskExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                PostLaunchResultProtocol protocol = new PostLaunchResultProtocol(mActivity, "");
                protocol.setExtra(value);
                // A null banner id is sent as an empty string.
                protocol.setInput(0, 1, getData().getId() != null ? getData().getId() : "", mActivity.getCooperation());
                protocol.setPath(path);
                protocol.request();
            }
        });
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void loadImages() {
        // The inner card loads its images before the banner base class loads its own.
        if (holder != null) {
            holder.loadImages();
        }
        super.loadImages();
    }

}
