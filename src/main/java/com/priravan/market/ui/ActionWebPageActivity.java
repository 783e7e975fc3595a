/*
 * Shows one action's web page. initExtras reads the action id, URL, name, source and sid from the
 * intent, getPageUrl adds session and action parameters to that URL, and loadPage reports a failed
 * load through PostActivityLoader. For shared actions, canPullRefresh first fetches the action's
 * details and either fills in the URL and name or hands over to ActionListWithTabActivity. Stats
 * events are tracked before super.onCreate, and the page ends in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.priravan.market.model.ActionInfo;

import unnamed.ActionDetailRequest;
import unnamed.AppPrefs;
import unnamed.Logger2;
import unnamed.PostActivityLoader;
import unnamed.StatsReporter;
import unnamed.StringUtils2;

public class ActionWebPageActivity extends WebPageBaseActivity
{

    private int actionFrom;
    private String actionUrl, actionName, actionSid;
    private long actionId;
    private boolean sharedAction = false;
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // actionFrom is only filled in later by initExtras, so read the source from the intent here
        if (getIntent().getIntExtra("ACTION_FROM", 1) == 3) {
            StatsReporter.trackEvent(196614L);
        }
        // -1 is the default and adds no event; any other value is tracked as an event id.
        int preOptPath = getIntent().getIntExtra("EXTRA_PRE_OPTPATH", -1);
        if (preOptPath != -1) {
            StatsReporter.trackEvent(preOptPath);
        }
        StatsReporter.trackEvent(1507328L);
        // Captured after the events above and before super.onCreate, and later used as the path of
        // every request this screen sends.
        path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getPageUrl()
    {
        return buildCommentRequest(actionUrl);
    }

    @Override
    protected String initViews()
    {
        return actionName;

    }

    @Override
    protected void loadPage(String errorText)
    {
        PostActivityLoader loader = new PostActivityLoader(this, sourceUrl);
        loader.setPath(path);
        loader.setInput(Long.valueOf(actionId), actionUrl, Integer.valueOf(getLoadErrorCode()), Integer.valueOf(actionFrom)).send();
    }

    /**
     * Starts a query with ? when url has none and extends it with & otherwise. So page becomes
     * page?sid=... and page?x=1 becomes page?x=1&sid=..., with the values appended as they are. An
     * empty or null url gives an empty string.
     */
    private String buildCommentRequest(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.indexOf("?") == -1 ? "?" : "&");
        sb.append("sid=").append(AppPrefs.getInstance(this).getKpsid());
        sb.append("&aid=").append(actionId);
        sb.append("&ainfo=").append(sourceUrl);
        sb.append("&from=").append(actionFrom);
        // actsid is added only when ACTION_SID is non-empty.
        if (!StringUtils2.isEmpty((CharSequence) actionSid))
        {
            sb.append("&actsid=").append(actionSid);
        }
        Logger2.log(sb.toString());
        return sb.toString();
    }

    @Override
    protected void initExtras()
    {
        Intent data = getIntent();
        sourceUrl = data.getStringExtra("EXTRA_PUSH_INFO");
        actionUrl = data.getStringExtra("ACTION_URL");
        actionId = data.getLongExtra("ACTION_ID", 0);
        // Default source 1 is the same default onCreate reads, so the source-3 event and the from
        // parameter agree.
        actionFrom = data.getIntExtra("ACTION_FROM", 1);
        actionName = data.getStringExtra("ACTION_NAME");
        actionSid = data.getStringExtra("ACTION_SID");
        sharedAction = data.getBooleanExtra("EXTRA_SHARED_ACTION", false);

        setParams(actionId, actionName, actionUrl);
        Logger2.log("anzhilog mActUrl:" + actionUrl + "  mActID:" + actionId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        StatsReporter.endPage(1507328L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }

    /**
     * For a shared action it sends an ActionDetailRequest keyed by actionId and actionSid and
     * waits for its status. A 200 with an empty getActionName copies getActionIcon into actionUrl
     * and getActionId into actionName. A non-empty name instead opens ActionListWithTabActivity
     * titled with it and finishes this screen. It returns true on 200 and false on any other
     * status; non-shared actions always return true.
     */
    @Override
    protected boolean canPullRefresh()
    {
        if (sharedAction)
        {
            ActionDetailRequest actionDetailRequest = new ActionDetailRequest(this);
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.setStartTime(actionId);
            actionDetailRequest.setPath(path);
            int actionDetailStatus = actionDetailRequest.setInput(Long.valueOf(actionInfo.getStartTime()),
                    actionSid).setOutput(actionInfo).send();
            if (actionDetailStatus == 200)
            {
                if (StringUtils2.isEmpty((CharSequence) actionInfo.getActionName()))
                {
                    actionUrl = actionInfo.getActionIcon();
                    actionName = actionInfo.getActionId();
                }
                else
                {
                    Intent intent = new Intent(this, ActionListWithTabActivity.class);
                    intent.putExtra("EXTRA_TITLE", actionInfo.getActionName());
                    startActivity(intent);
                    finish();
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void backToParent()
    {
        if (back2Parent) {
            Intent aIntent;
            // EXTRA_FROM 7 goes back to SubscribeActionAppActivity, and any other value, including
            // the default 4, to ActionListWithTabActivity; both are marked with EXTRA_BACK2PARENT.
            if (getIntent().getIntExtra("EXTRA_FROM", 4) == 7) {
                aIntent = new Intent(this, SubscribeActionAppActivity.class);
            } else {
                aIntent = new Intent(this, ActionListWithTabActivity.class);
            }
            aIntent.putExtra("EXTRA_BACK2PARENT", true);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(aIntent);
        }
    }

}
