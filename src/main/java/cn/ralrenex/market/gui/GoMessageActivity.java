/*
 * Lists messages in a search-style page. createLoadingView gets the MessageManager and starts a
 * HistoryHeaderView, loadData blocks until the manager reports it is initialised, and
 * createContentView builds a list backed by a MessageListAdapter. The manager is marked visible on
 * create and hidden on destroy. The list reloads when a detail page reports back with the MSG_ITEM
 * flag.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.BaseSearchActivity;
import unnamed.DialogHelper;
import unnamed.HistoryHeaderView;
import unnamed.HistoryPageListener;
import unnamed.HistoryRequest;
import unnamed.ListView2;
import unnamed.Logger;
import unnamed.MessageListAdapter;
import unnamed.MessageManager;

public class GoMessageActivity extends BaseSearchActivity implements HistoryPageListener {
    protected HistoryHeaderView headerView;
    private MessageManager messageManager;
    private ListView listView;
    private MessageListAdapter listAdapter;

    // Waits for the message manager to finish initialising, giving up after 300 tries of 200 ms.
    @Override
    public int loadData(HistoryRequest request) {
        int i = 0;
        // loadData needs messageManager, which is assigned only in createLoadingView, so that
        // method has to have run first.
        for (boolean waiting = true;!messageManager.isInitialized() && waiting;) {
            try {
                Logger.debug("========================init message data thread sleep========================");
                Thread.sleep(200L);
                // Only completed sleeps count toward the limit; an interrupted sleep is logged and
                // the loop tries again without advancing i.
                if (++i > 300)
                    waiting = false;
            } catch (InterruptedException interruptedexception) {
                Logger.error(interruptedexception);
            }
        }

        // Returns 1 whether initialisation finished or the wait ran out.
        return 1;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public int getPageId() {
        return 0xb00000;
    }

    @Override
    protected View createEmptyView() {
        View view = View.inflate(getContext(), 2130903092, null);
        TextView textview = (TextView) view.findViewById(2131493098);
        textview.setText(2131296577);
        return view;
    }

    @Override
    protected View createLoadingView() {
        // messageManager is assigned here rather than in onCreate, which is why onCreate and
        // onDestroy null-check it.
        messageManager = MessageManager.getInstance(this);
        headerView = new HistoryHeaderView(getContext());
        headerView.setListener(this);
        headerView.start();
        return headerView;
    }

    @Override
    public View createContentView() {
        LinearLayout linearlayout = new LinearLayout(getContext());
        listView = new ListView2(this);
        listView.setBackgroundDrawable(loadDrawable(2130837538));
        listAdapter = new MessageListAdapter(this, listView);
        linearlayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setAdapter(listAdapter);
        listAdapter.bindListView(listView);
        // The footer receives the adapter's item count as it is when the view is built.
        DialogHelper.attachFooter(this, linearlayout, listAdapter.getCount());
        return linearlayout;
    }

    @Override
    public void onContentCreated() {
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public int getPageFlags() {
        return 0x10000;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        // Request code 1 plus a true MSG_ITEM extra makes the adapter reload and redraw.
        // GoMessageDetailActivity sets that extra when it marks a message read.
        if (intent != null && i == 1 && intent.getBooleanExtra("MSG_ITEM", false)) {
            listAdapter.reload();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (messageManager != null)
            messageManager.setVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageManager != null)
            messageManager.setVisible(false);
    }
}
