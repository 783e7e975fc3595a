/*
 * Shows the user's overdue prizes in an editable list inside a loading frame, and lets the user
 * exchange them all at once. The loading frame calls fetchPrizes to load, initViews to build the
 * list from the filled prizes object, and shouldShowContent to choose between the list and an
 * empty state whose button opens the lottery screen. The exchange item, added to the action bar in
 * initViews, asks for confirmation and then runs the clear request in the background; on success
 * it empties the list and closes the screen. A login closed with back leaves the screen, and a
 * non-empty "land" preference value reloads it, through observers that onCreate registers and
 * onDestroy removes.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.model.ResultStateInfo;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.tms.ClearPrizeProtocol;
import com.priravan.market.net.protocol.tms.GetMyPrizeProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.MyPrizeListAdapter;
import com.priravan.market.ui.widget.EditListView;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActivityHelper;
import unnamed.BackgroundExecutor;
import unnamed.LoadingDialog;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class OverduePrizeActivity extends ActionBarActivity
        implements ActionBar.OnActionItemClickListener, ActivityHelper.LoginResultListener,
        DataPref.DataPrefObserver {

    /**
     * Replaced by a new empty object at the start of every fetchPrizes call and filled by the
     * request; the adapter is built from its item list and shouldShowContent checks that list.
     */
    private UserPrizeData prizes;
    private EditListView listView;
    private TitleActionBar actionBar;
    private LoadingFrame contentView;
    private MyPrizeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the same page id that onDestroy later passes to onPageEnd.
        StatsReporter.onPageStart(39190528L);
        super.onCreate(savedInstanceState);
        // The attach, the login listener and the preference observer set here are undone by detach
        // and unregister in onDestroy.
        ActivityHelper.getInstance(this).attach();
        ActivityHelper.getInstance(this).setLoginResultListener(this);
        DataPref.getInstance(this).registerDataPrefObserver(this);
    }

    @Override
    public ActionBar createActionBar() {
        actionBar = new TitleActionBar(this);
        actionBar.setTitle(getThemeString(R.string.my_overdue_gift));
        // Hides the two built-in items with these ids; the exchange item is added later, in
        // initViews.
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.GONE);
        return actionBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.getInstance(this).detach();
        DataPref.getInstance(this).unregisterDataPrefObserver(this);
        // Ends the page with the id used in onCreate, then flushes and releases the stats
        // reporter.
        StatsReporter.onPageEnd(39190528L, true);
        StatsReporter.flush();
        StatsReporter.release();
    }

    @Override
    public View createContentView3() {

        // The frame's hooks tie it to this activity: loadContent fetches, createContentView builds
        // the list and shouldShowContent checks the fetched items.
        contentView = new LoadingFrame(this) {

            @Override
            public int getPageID() {

                return 0x20000;
            }

            @Override
            public boolean loadContent(View obj) {

                return fetchPrizes();
            }

            @Override
            public View createContentView() {

                return initViews();
            }

            @Override
            public boolean shouldShowContent() {

                // True only when the last fetch produced at least one item; a null list and an
                // empty list both count as no content.
                return prizes.getItems() != null && prizes.getItems().size() > 0;
            }

            @Override
            public String getNoContentTxtString() {

                return getString(R.string.no_valid_gift);
            }

            @Override
            public String getNoContentBtnTxtString() {

                return getString(R.string.lottery);
            }

            @Override
            public View.OnClickListener getNoContentBtnClickListener() {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the lottery screen and finishes this one, so back from the lottery
                        // does not return to the empty prize screen.
                        startActivity(new Intent(OverduePrizeActivity.this, LotteryActivity.class));
                        finish();
                    }
                };
            }
        };

        // Starts the first fetch as soon as the frame exists.
        contentView.startLoad();
        return contentView;
    }

    protected View initViews() {

        listView = new EditListView(this);
        // The adapter receives the list held by prizes at this moment; the empty string and 1 are
        // passed as they stand.
        adapter = new MyPrizeListAdapter(this, prizes.getItems(), listView, "", 1);
        listView.setAdapter(adapter);
        listView.setOnTouchOutsideEditorListener(new EditListView.OnTouchOutsideEditorListener() {

            @Override
            public void onTouchOutside() {
                hideKeyboard();
                listView.measurePinnedHeader();
            }
        });

        // Id 5 is the value onActionItemClick checks to start an exchange, and 60 dp is converted
        // to pixels for its position.
        ActionItem actionItem = new ActionItem(5, 5, null, getThemeString(R.string.exchange_gift));
        actionItem.setPosition(dpToPx(60.0F));
        actionBar.addActionItem(actionItem);
        actionBar.setOnActionItemClickListener(this);

        return listView;
    }

    private boolean fetchPrizes() {

        prizes = new UserPrizeData();
        // Without a stored user name no request is sent and the load reports false, leaving prizes
        // empty.
        if (DataPref.getInstance(this).userNameIsEmpty()) {
            return false;
        }
        GetMyPrizeProtocol request = new GetMyPrizeProtocol(this);
        request.setPath(StatsReporter.getPath());
        // Sends the arguments 1, 20 and 1 and fills prizes; the load counts as successful on 200
        // and on any code isServerError does not flag, so for example only a code flagged as a
        // server error returns false.
        int rvCode = request.setInput(1, 20, 1).setOutput(prizes).request();
        return rvCode == 200 ? true : !JSONProtocol.isServerError(rvCode);
    }

    @Override
    public void onActionItemClick(View view) {

        // The clicked view carries its ActionItem as its tag; only id 5 is handled, and the
        // exchange starts from the listener passed to the confirmation dialog.
        ActionItem item = (ActionItem) view.getTag();
        int actionId = item.getId();

        if (actionId == 5) {
            showAlertDialog(null, R.string.exchange_gift_tips, null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exchangePrize();
                }
            }, null, null);
        }
    }

    private void exchangePrize() {

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // Not cancelable, so the dialog stays up while the request runs; it is dismissed at the
        // end of the background task whatever the outcome.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(R.string.exchanging_prize);
        loadingDialog.show();

        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                ResultStateInfo resultStateInfo = new ResultStateInfo();
                ClearPrizeProtocol request = new ClearPrizeProtocol(getApplicationContext());
                request.setPath(StatsReporter.getPath());
                int rvCode = request.setOutput(resultStateInfo).request();

                if (rvCode == 200) {
                    Logger2.debug("resultStateInfo:" + resultStateInfo);
                    // Success needs both a 200 code and status 0: the list is emptied on the UI
                    // thread through post2, a success toast shows, result 1001 is set and the
                    // screen finishes. Any other status or code shows the message from
                    // resultStateInfo.
                    if (resultStateInfo.getStatus() == 0) {
                        post2(new Runnable() {
                            @Override
                            public void run() {
                                prizes.setItems(null);
                                adapter.refreshAll();
                            }
                        });
                        showToast(getString(R.string.exchange_prize_ok), Toast.LENGTH_SHORT);
                        setResult(1001);
                        finish();
                    } else {
                        showToast(resultStateInfo.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(resultStateInfo.getMessage(), Toast.LENGTH_SHORT);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoginResult(AccountTransactionsActivity.CloseCode closeCode) {

        // Only a login closed with back leaves: result 1000 is set for the caller before
        // exitToParent, and other close codes are ignored.
        if (closeCode == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            setResult(1000);
            exitToParent();
        }
    }

    @Override
    public void onDataPrefChange(final String key, Object oldValue, final Object newValue) {
        // Posted to the UI thread because it resets the loading frame. Only the "land" key with a
        // non-empty string value reloads; a null, non-string or empty value is ignored, and so is
        // a change that arrives before the frame exists.
        post2(new Runnable() {
            @Override
            public void run() {
                if (key.equals("land")) {
                    if (newValue instanceof String && !StringUtils2.isEmpty((CharSequence) (String) newValue)) {
                        if (contentView != null) {
                            contentView.resetState();
                            contentView.startLoad();
                        }
                    }
                }
            }
        });
    }
}
