/*
 * Reads the action id from the activity's intent, requests its details and, on a 200 result, posts
 * a screen update. The title is always set; the page is loaded only when the intent carried no
 * ACTION_URL, the reply has an address and the web view exists.
 */
package unnamed;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.ActionManagerActivity;

/**
 * An event opened from a push: fetches the event's title and address, shows the title and, when
 * the push named no address, opens the event's page.
 */
public class LoadActionTask implements Runnable {

    private final ActionManagerActivity activity;

    public LoadActionTask(ActionManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A missing extra gives id 0, which is still sent.
        long actionId = activity.getIntent().getLongExtra("ACTION_ID", 0L);
        final ActionInfo info = new ActionInfo();
        int code = new com.priravan.market.net.protocol.GetActionDetailProtocol(activity)
                .setInput(actionId, DataPref.getInstance(activity).getSID()).setOutput(info).request();
        // Any other result ends the task with nothing changed on screen.
        if (code != 200) {
            return;
        }
        final boolean noUrl = activity.getIntent().getStringExtra("ACTION_URL") == null;
        activity.post(new Runnable() {
            @Override
            public void run() {
                ActionManagerActivity.getTitleBar(activity).setTitle(info.getActionName());
                if (noUrl && info.getActUrl() != null && ActionManagerActivity.getWebView(activity) != null) {
                    ActionManagerActivity.getWebView(activity).loadUrl(info.getActUrl());
                }
            }
        });
    }
}
