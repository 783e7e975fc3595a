/*
 * Shows one action banner in a list row and opens a web page for it when tapped. The constructor
 * builds an ActionItemView only when the data carries action info. getKey then copies that info's
 * name, type-dependent button text and state color into the view, and onShow forwards to the
 * banner before the inherited icon load. A tap reports a click, posts a launch-result request on a
 * background task, and starts ActionWebPageActivity with the action's name, URL and id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.MarketListView;

public class ActionBannerHolder extends AsyncIconHolder<ActionDataInfo> implements View.OnClickListener, ItemView
{
    /** 广告条目View */
    private ActionItemView banner;

    /** 广告条目 */
    private RelativeLayout  rootView;
    
    public ActionBannerHolder(MarketBaseActivity activity, ActionDataInfo data, ListItemController parentAdapter, boolean isListFootAdapter)
    {
        super(activity, data, parentAdapter, isListFootAdapter);
        buildView();
    }

    private void buildView()
    {
        // Without action info nothing is built, so banner and rootView stay null; getKey and
        // onShow check banner, and getRootView then returns null.
        if (null == getData().getActionInfo())
        {
            return;
        }

        // 广告控件
        banner = new ActionItemView(getActivity(), parent, null, new MarketListView(getActivity()));
        rootView = (RelativeLayout)banner.getRootView();
        // Only the root layout takes clicks, so onClick is the single tap entry for the row.
        rootView.setOnClickListener(this);
    }

    /**
     * Fills the banner from the current action info, and does nothing when the banner was never
     * built or the info is now null.
     */
    public void getKey()
    {
        if (null != banner && null != getData().getActionInfo())
        {
            banner.setData(getData().getActionInfo());
            banner.refreshContent();
            banner.setTitle(getData().getActionInfo().getName());
            // Type 2 gets the detail label; every other type gets the share label.
            banner.setButtonText(getActivity().getText(
                    getData().getActionInfo().getType() == 2 ? R.string.action_detail
                            : R.string.action_share));
            banner.setStateColor(getData().getActionInfo().getType());
        }
    }

    @Override
    public void onClick(View v)
    {
        StatsReporter.reportClick(25165885L);
        // The listener is attached only when action info existed at construction, and the extras
        // below read that info again without a null check.
        reportAction(getData().getKey());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActionWebPageActivity.class);
        intent.putExtra("ACTION_NAME", getData().getActionInfo().getName());
        intent.putExtra("ACTION_URL", getData().getActionInfo().getUrl());
        intent.putExtra("ACTION_ID", getData().getActionInfo().getId());
        intent.putExtra("ACTION_FROM", 1);
        // When the host is ShortCutActivity, the page starts in a new task with clear-top and
        // carries EXTRA_BACK2PARENT.
        if (getActivity() instanceof ShortCutActivity) {
        	intent.putExtra("EXTRA_BACK2PARENT", true);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        getActivity().startActivity(intent);
    }

    /**
     * 汇报活动的点击事件
     * 
     * @param key 活动的key
     */
    protected void reportAction(final String key)
    {
        // Nothing is reported without data, when the activity is gone or finishing, or when
        // StringUtils.b holds for the key.
        if (null == getData() || null == this.activity || this.activity.isFinishing() || StringUtils.b((CharSequence)key))
        {
            return;
        }

        // The path is read on the calling thread at click time, not later when the task runs.
        final String path = StatsReporter.getPath();

        // The request is built and sent on a TaskExecutor2 task rather than the UI thread.
        TaskExecutor2.execute(new Runnable()
        {
            @Override
            public void run()
            {
                PostLaunchResultRequest request = new PostLaunchResultRequest(
                        ActionBannerHolder.this.activity, "");
                request.setExtra(key);
                request.setParams(
                        0,
                        1,
                        getData().getKey() == null ? "" : getData().getKey(),
                        ActionBannerHolder.this.activity.getCooperation());
                request.setPath(path);
                request.send();
            }
        });
    }

    

    @Override
    public void onShow()
    {
        if (null != banner)
        {
            banner.onShow();
        }
        // The banner refreshes first, then the base class restarts its icon load.
        super.onShow();
    }

    @Override
    public View getRootView()
    {
        return this.rootView;
    }
}
