/*
 * Binds ActionInfo items to countdown rows and loads pages of actions for the source given at
 * construction. On a tap, it opens the action's web page and closes the service's current window.
 * onItemClick, requestActions and createItem override the LoadMoreAdapter hooks, and createItem
 * reuses an existing ActionCountdownView when one is offered.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.ActionWebPageActivity;

import java.util.List;

public class ActionListAdapter extends LoadMoreAdapter<ActionInfo> {

    private String source;

    public ActionListAdapter(Context context, List<? extends ActionInfo> items,
                             ListView listView, RecentGameService service, String source) {
        super(context, items, listView, service);
        this.source = source;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Out-of-range positions are ignored before any reporting or navigation happens.
        if (position < 0 || position >= items.size())
            return;
        StatsReporter.report(51576833L);
        AdStatistics.getInstance().reportClicked(items.get(position));
        Intent intent_action_details = new Intent(context,
                ActionWebPageActivity.class);
        // The extras carry the action's id, page address and name under the keys that
        // ActionWebPageActivity reads.
        intent_action_details.putExtra("ACTION_ID",
                items.get(position).getActId());
        intent_action_details.putExtra("ACTION_URL", items
                .get(position).getActUrl());
        intent_action_details.putExtra("ACTION_NAME",
                items.get(position).getActionName());
        // The new-task flag is required when starting an activity from a context that is not an
        // Activity.
        intent_action_details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_action_details);
        // With no service, only the page is opened and no window is closed.
        if (service != null)
            service.closeWindow(service.getCurrentWindow());
    }

    @Override
    protected int requestActions(List<ActionInfo> actions,
                                 List<AppBaseInfo2> appBaseInfos, int startPosition, int count) {
        // The task fills the given actions list in place, and the source from the constructor is
        // sent with the paging arguments. The value of request() is passed back to the base class
        // unchanged.
        SoftActivityDataListTask task = new SoftActivityDataListTask(getContext());
        return task.setRequestArgs(startPosition, count, null, source)
                .setResultList(actions).request();
    }

    @Override
    protected ItemView createItem(int position, ItemView reuseItem) {
        if (position < 0 || position >= items.size())
            return null;
        ActionInfo info = items.get(position);
        ActionCountdownView actionView = null;
        if (reuseItem instanceof ActionCountdownView) {
            actionView = (ActionCountdownView) reuseItem;
        } else {
            actionView = new ActionCountdownView(context);
        }
        // Data is set before updateCountdown, which reads it. updateCountdown also cancels any
        // timer left on a reused view from its previous item.
        actionView.setPosition(position);
        actionView.setData(info);
        actionView.setTitle(info.getActionName());
        actionView.updateCountdown();
        return actionView;
    }
}
