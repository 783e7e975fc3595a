/*
 * Shows the recent-games screen: a list of the games the user played, with an edit mode where
 * entries can be checked and deleted. onCreate builds the views and starts the loading view. The
 * list is then filled through loadGames and built through createGameList, which helpers in the
 * unnamed package call. Action bar item 1 enters edit mode and item 2 leaves it, showing or hiding
 * the select-all bar. The select-all box checks or unchecks every entry and enables or disables
 * the delete button, whose click opens a confirmation dialog.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FallbackGamesRequest;
import unnamed.SessionInfo;
import unnamed.RecentGamesRequest;
import unnamed.AppSettings;
import unnamed.ActionLog;
import unnamed.CategoryActionBarDelegate;
import unnamed.CategoryActionBarListener;
import unnamed.RefreshRunnable;
import unnamed.RecentGamesLoadingView;
import unnamed.DeleteConfirmListener;
import unnamed.RecentGamesAdapter;
import unnamed.ActionBarItem;
import unnamed.ActionBarDelegate;
import unnamed.ActionBarListener;
import unnamed.LoadingView;
import unnamed.ConfirmDialogBuilder;
import unnamed.LoadingDialog;
import unnamed.EventRecorder;
import unnamed.Statistics;
import unnamed.IconLoader;
import unnamed.SettingsDao;

public class UserRecentGamesActivity extends ActionBarActivity implements CategoryActionBarListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActionBarListener {
    /**
     * Not read anywhere in this class; it is public so that other code can reach it.
     */
    public SessionInfo sessionInfo;
    /**
     * Taken once in onCreate and given to both the recent-games request and the fallback request.
     */
    private String cacheKey;
    /**
     * Holds RecentGameInfo entries. It is shared by reference with the adapter and is cleared and
     * refilled in place by loadRecentGames.
     */
    private List games = new ArrayList();
    private RecentGamesAdapter adapter;
    private LoadingView contentView;
    private MarketListView listView;
    private RelativeLayout listContainer;
    private boolean editMode = false;
    private CheckBox selectAllBox;
    private View deleteButton;
    private RelativeLayout toggleLayout;
    private RelativeLayout rootView;
    /**
     * Set once the fallback list has loaded, so that createListView adds the header view. Nothing
     * in this class sets it back to false.
     */
    private boolean hasHeader = false;
    private boolean needsRefresh = false;
    private int pageSize = 30;
    private Runnable refreshTask = new RefreshRunnable(this);

    @Override
    public void onCreate(Bundle bundle) {
        // The views are built before super.onCreate. This way rootView already exists whenever
        // createRootView returns it, and contentView is set before attachContentView adds it to
        // the container.
        this.cacheKey = Statistics.getCacheKey();
        // 30 << 20 equals 31457280. onDestroy passes the same value to restoreCacheLimit.
        Statistics.setCacheLimit(30 << 20);
        initViews();
        super.onCreate(bundle);
        attachContentView();
        EventRecorder.getInstance(this).record("RECENT_GAME",1);
    }

    /**
     * Builds the action bar with an edit item and a done item, both hidden at first.
     */
    @Override
    public ActionBarDelegate createActionBar() {
        // Items 1 and 2 added here are the same ids that onActionItemClick switches on and that
        // updateDeleteButton shows or hides.
        CategoryActionBarDelegate actionBar = new CategoryActionBarDelegate(this);
        actionBar.setTitle(this.getString(2131493564));
        actionBar.setActionBarListener(((CategoryActionBarListener) this));
        int editItemId = 1;
        actionBar.addItem(editItemId, (2130838187), ((CharSequence) null));
        actionBar.setItemVisibility(-1, View.GONE);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(editItemId, View.GONE);
        actionBar.addItem(2, (2130838188), ((CharSequence) null));
        actionBar.setItemVisibility(2, View.GONE);
        return actionBar;
    }

    /**
     * Inflates the root layout and looks up its child views.
     */
    @SuppressLint(value = { "InlinedApi" })
    private void initViews() {
        this.rootView = ((RelativeLayout) this.inflate(2130903112));
        this.listContainer = ((RelativeLayout) this.rootView.findViewById(2131427819));
        this.toggleLayout = ((RelativeLayout) this.rootView.findViewById(2131427820));
        this.toggleLayout = ((RelativeLayout) this.rootView.findViewById(2131427820));
        this.selectAllBox = ((CheckBox) this.rootView.findViewById(2131427824));
        this.selectAllBox.setBackgroundDrawable(this.getThemeDrawable(2130837536));
        this.selectAllBox.setOnCheckedChangeListener(this);
        this.deleteButton = this.rootView.findViewById(2131427825);
        this.deleteButton.setOnClickListener(this);
        this.deleteButton.setEnabled(false);
    }

    /**
     * Starts loading and places the loading view in the list container.
     */
    @SuppressLint(value = { "InlinedApi" })
    public void attachContentView() {
        if(this.contentView != null) {
            this.contentView.startLoading();
        }

        // The loading view matches the list container in both directions, so it fills it.
        this.listContainer.addView(((View) this.contentView), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the loading view and returns the root layout.
     */
    @Override
    public View createRootView() {
        this.contentView = new RecentGamesLoadingView(this, this);
        return this.rootView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is only refreshed when a list has already been built and needsRefresh is
        // set. If neither is true, nothing happens here.
        if(this.adapter != null && this.needsRefresh) {
            this.refreshAdapterViewSafe(this.adapter);
        }
    }

    @Override
    protected void onDestroy() {
        if(this.adapter != null) {
            // The adapter is released before super.onDestroy. After that, the cache limit is
            // restored and Statistics is cleared and released.
            this.adapter.release();
        }

        super.onDestroy();
        Statistics.restoreCacheLimit(30 << 20, true);
        Statistics.clear();
        Statistics.release();
    }

    /**
     * Loads the recent games; if there are none, loads a fallback list shown below a header.
     */
    private boolean loadRecentGames(View view) {
        boolean success = true;
        SettingsDao settingsDao = SettingsDao.getInstance(this);

        if(this.games!=null){
            this.games.clear();
            List gamePackageList = settingsDao.getGamePackages();
            RecentGamesRequest recentRequest = new RecentGamesRequest(this);
            recentRequest.setCacheKey(this.cacheKey);

        // The request reads the package list and fills games in place, along with the launch
        // counts, play durations and last play times. Only a 200 status clears the pending data,
        // resets the upload time and logs the action.
        if(200 == recentRequest.setInput(gamePackageList).setOutput(this.games, settingsDao.getLaunchCounts(), settingsDao.getPlayDurations(), settingsDao.getLastPlayTimes()).request()) {
            settingsDao.clearPending();
            settingsDao.clearPendingTimes();
            settingsDao.resetUploadTime();

            new ActionLog(this, "GET_DATA_CNT").commit();
        }

        // A non-empty list counts as success even when the status was not 200. In that case the
        // fallback request is skipped and the stored count is the list size.
        if(this.games.size() != 0) {
            AppSettings.getInstance(this).setRecentGameCount(this.games.size());
            settingsDao.setLoaded(true);
            return success;
        }

        // The fallback is only reached with an empty list. It asks with the inputs 0 and 20 and
        // writes into the same games list. Success also sets the header flag and stores a count of
        // 0.
        FallbackGamesRequest fallbackRequest = new FallbackGamesRequest(this);
        fallbackRequest.setCacheKey(this.cacheKey);
        if(200 == fallbackRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(this.games).request()) {
            this.hasHeader = true;
            AppSettings.getInstance(this).setRecentGameCount(0);
            settingsDao.setLoaded(true);
            // Success is returned on status 200 even if the fallback list is still empty. If games
            // is null, or the fallback does not return 200, the method returns false.
            return success;
        }
        }
        return false;
    }

    /**
     * Shows or hides action item 1 (edit), not the delete button. The choice depends only on
     * whether the first entry is editable. With an empty list the visibility stays as it was,
     * which after createActionBar means hidden.
     */
    private void updateDeleteButton() {
        if(this.games.size() > 0) {
            if(((RecentGameInfo) this.games.get(0)).isEditable()) {
                this.getActionBarDelegate().setItemVisibility(1, View.VISIBLE);
            }
            else {
                this.getActionBarDelegate().setItemVisibility(1, View.GONE);
            }
        }
    }

    private View createListView() {
        this.listView = new MarketListView(this);
        // The adapter gets the same games list, so later changes to that list show up after a
        // refresh without building a new adapter.
        this.adapter = new RecentGamesAdapter(this, this, this.games, this.listView);
        this.adapter.init();
        if(this.hasHeader) {
            View headerView = this.inflate(2130903114);
            ImageView headerImage = ((ImageView) headerView.findViewById(2131427678));
            Drawable drawable = IconLoader.getInstance(this).getDrawable(64, true);
            if(drawable != null) {
                if((drawable instanceof BitmapDrawable)) {
                    float density = this.getResources().getDisplayMetrics().density;
                    ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if(bitmap != null) {
                        // scale the bitmap size from 1.5x density to the device density
                        layoutParams.height = ((int) (((float) bitmap.getHeight()) * 1.0f * density / 1.5f));
                        layoutParams.width = ((int) (((float) bitmap.getWidth()) * 1.0f * density / 1.5f));
                        headerImage.setLayoutParams(layoutParams);
                    }
                }

                // Any non-null drawable is set. Only a BitmapDrawable with a bitmap gets its size
                // changed first.
                headerImage.setImageDrawable(drawable);
            }

            // The header is added before setAdapter is called on the next line.
            this.listView.addHeaderView(headerView);
        }

        this.listView.setAdapter(this.adapter);
        // Runs after every list build, so the edit item reflects the list that was just loaded.
        this.updateDeleteButton();
        return ((View) this.listView);
    }

    private boolean hasGames() {
        boolean result = this.games.size() > 0 ? true : false;
        return result;
    }

    private void refreshListAdapter() {
        this.refreshAdapterViewSafe(this.adapter);
    }

    @Override
    public void onActionBarBack() {
        this.finish();
    }

    /**
     * Switches edit mode on or off from the action bar items.
     */
    @Override
    public void onActionItemClick(View view) {
        // Item 1 enters edit mode and item 2 leaves it; each hides itself and shows the other, and
        // the select-all bar is shown or gone to match.
        switch(((ActionBarItem) view.getTag()).getItemId()) {
            case 1: {
                this.editMode = true;
                this.getActionBarDelegate().setItemVisibility(1, View.GONE);
                this.getActionBarDelegate().setItemVisibility(2, View.VISIBLE);
                this.toggleLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                this.editMode = false;
                this.getActionBarDelegate().setItemVisibility(1, View.VISIBLE);
                this.getActionBarDelegate().setItemVisibility(2, View.GONE);
                this.toggleLayout.setVisibility(View.GONE);
                break;
            }
        }

        // Runs for every item click, including ids other than 1 and 2. This lets the rows redraw
        // for the new editMode value.
        this.adapter.refresh();
    }

    /**
     * Asks for confirmation before deleting.
     */
    @Override
    public void onClick(View view) {
        // Every click on a view that uses this listener opens dialog 15. In this class that is
        // only the delete button. The deleting itself is left to DeleteConfirmListener.
        this.showDialogSafe(15);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        switch(id) {
            case 14: {
                LoadingDialog loadingDialog = new LoadingDialog(this);
                dialog=loadingDialog;
                // The loading dialog cannot be cancelled, so the user cannot dismiss it while it
                // is shown.
                dialog.setCancelable(false);
                loadingDialog.setMessage(this.getString(2131493563));
                break;
            }
            case 15: {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
                builder.setMessage(this.getString(2131493567));
                builder.setPositiveListener(new DeleteConfirmListener(this));
                dialog= builder.create();
                break;
            }
            default: {
                dialog=super.onCreateDialog(id, bundle);
            }
        }

        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i;
        Object item;
        // Every entry gets the box's state, including entries the user had set one by one before.
        for(i = 0; i < this.games.size(); ++i) {
            item = this.games.get(i);
            ((RecentGameInfo) item).setChecked(isChecked);
        }

        // CompoundButton only tells its listener about real changes. So setting the same state
        // here does not call this method again.
        this.selectAllBox.setChecked(isChecked);
        if(isChecked) {
            // The delete button is enabled exactly when select-all is checked.
            this.deleteButton.setEnabled(true);
        } else {
            this.deleteButton.setEnabled(false);
        }

        // Redraws the rows so that each one shows its new checked state.
        this.refreshAdapterViewSafe(this.adapter);
    }

    // The screen's helpers in unnamed (loading view, refresh task, adapter, delete confirmation)
    // reach its list and state through these.
    public boolean loadGames(View view) {
        // Returns loadRecentGames' success flag. The view argument is passed along, but
        // loadRecentGames does not use it.
        return loadRecentGames(view);
    }

    public View createGameList() {
        return createListView();
    }

    public void refreshGameList() {
        refreshListAdapter();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public List getGames() {
        // Returns the live list itself, not a copy. Callers that change it change what the adapter
        // shows.
        return games;
    }
}
