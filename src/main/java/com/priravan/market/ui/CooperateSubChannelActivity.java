/*
 * Hosts a CooperateSubChannelGroup for the channel described by intent extras. The anonymous
 * group's getters read this activity's fields each time they are called. onCreate and onNewIntent
 * fill those fields and then call loadChannel, so the group shows whichever channel was last
 * requested. The resume, pause and destroy events are forwarded to the group. Back navigation may
 * be taken over by BackAdManager for the channel's cooId.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.priravan.market.control.BackAdManager;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class CooperateSubChannelActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    private CooperateSubChannelGroup subChannelView;

    /**
     * These defaults apply when an extra is missing: 0 for ids, and 1 for channel and first type.
     */
    private int id;
    private int cooId; // 渠道ID
    private int channelType;
    private int firstType;
    private int relativeWapId;

    private String relativeWapName;
    
    private NavigationTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        id = intent.getIntExtra("ID", 0);
        cooId = intent.getIntExtra("COOID", 0);
        channelType = intent.getIntExtra("CH_TYPE", 1);
        // CH_TYPE 2 selects one stats page and every other value selects the other; onDestroy uses
        // the same test to exit the matching page.
        if (channelType == 2) {
            StatsReporter.enterPage(54853632L);
        } else {
            StatsReporter.enterPage(54919168L);
        }
        firstType = intent.getIntExtra("FIRST_TYPE", 1);
        relativeWapName = intent.getStringExtra("TITLE");
        relativeWapId = intent.getIntExtra("EXTRA_RELATIVE_WAP_ID", 0);
        // The fields are set before super.onCreate, so they are already populated for anything it
        // triggers.
        super.onCreate(savedInstanceState);
        // loadChannel uses subChannelView, so createContentView3 must have run before this point.
        loadChannel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's channel replaces the fields that onCreate read, so loadChannel and the
        // group's requests use the requested channel.
        id = intent.getIntExtra("ID", 0);
        cooId = intent.getIntExtra("COOID", 0);
        channelType = intent.getIntExtra("CH_TYPE", 1);
        firstType = intent.getIntExtra("FIRST_TYPE", 1);
        relativeWapName = intent.getStringExtra("TITLE");
        relativeWapId = intent.getIntExtra("EXTRA_RELATIVE_WAP_ID", 0);
        loadChannel();
    }

    @Override
    public ActionBar createActionBar() {
        titleBar = new NavigationTitleBar(this);
        titleBar.setOnNavigationListener(this);
        // The title is set only for a non-empty TITLE extra.
        if (!StringUtils.isEmpty((CharSequence) relativeWapName))
        	titleBar.setTitle(relativeWapName);
        titleBar.setItemVisibility(-4, View.VISIBLE);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        return titleBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(subChannelView != null) {
            subChannelView.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(subChannelView != null) {
            subChannelView.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
       if (subChannelView != null) {
           subChannelView.onActivityDestroy();
       }
       // The channelType test mirrors onCreate, so the page exited is the one entered.
       if (channelType == 2)
         StatsReporter.exitPage(54853632L, true);
       else
         StatsReporter.exitPage(54919168L, true);
	   StatsReporter.commit();
	   StatsReporter.flush();
       super.onDestroy();
    }

    @Override
    protected void notifyParamsReady() {

    }

    public CooperateSubChannelGroup getPageGroup() {
        return subChannelView;
    }

    /**
     * Returns false and stays open when BackAdManager handles the back action. Otherwise it exits
     * a stats page for channel types 2 and 3 only, flushes the stats and leaves. When already
     * finishing or on an exception, it goes straight to the parent behaviour.
     */
    @Override
    protected boolean exitToParent() {
    	try {
            if (!isFinishing()) {
                if((BackAdManager.getInstaince().onCooperateBackMotion(System.currentTimeMillis(), CooperateSubChannelActivity.this, cooId))) {
                    return false;
                }
                switch (channelType) {
                    case 2:
                   	   StatsReporter.exitPage(5111808L, true);
                        break;
                    case 3:
                   	   StatsReporter.exitPage(5046272L, true);
                        break;
                }
                StatsReporter.commit();
                StatsReporter.flush();
                return super.exitToParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
        return super.exitToParent();
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    @Override
    public View createContentView3() {
        // The getters return the current field values rather than copies taken here, so updates
        // from onNewIntent reach the group.
        subChannelView = new CooperateSubChannelGroup(this, false) {

            @Override
            public int getID() {
                return id;
            }

            @Override
            public int getCooID() {
                return cooId;
            }

            @Override
            public int getFirstType() {
                return firstType;
            }

            @Override
            public String getRelativeWapName() {
                return relativeWapName;
            }

            @Override
            public int getRelativeWapId() {
                return relativeWapId;
            }

            @Override
            public int getChannelType() {
                return channelType;
            }
        };

        subChannelView.setBackgroundColor(Color.TRANSPARENT);
        // The group is initialised before being returned as the content view.
        subChannelView.init();
        return subChannelView;
    }

    private void loadChannel() {
        // Runs directly when called on the activity's own thread; otherwise it posts the same
        // steps to the UI thread, so show and initBackAD always run there.
        if (Process.myTid() == getThreadId()) {
            subChannelView.show();
            BackAdManager.getInstaince().initBackAD(CooperateSubChannelActivity.this, cooId);
        } else {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    subChannelView.show();
                    BackAdManager.getInstaince().initBackAD(CooperateSubChannelActivity.this, cooId);
                }
            });
        }

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // A result code of 12 from any started activity also closes this one.
        if (resultCode == 12)
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
