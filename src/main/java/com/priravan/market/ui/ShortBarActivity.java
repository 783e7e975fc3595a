/*
 * Shows a panel with a grid of up to eleven recent games plus an "all apps" cell, a search box, a
 * row of four recommended apps that a rotate button cycles through, and a popup view that the last
 * grid cell reveals. onCreate builds the views, then a background task loads recommendations into
 * allApps under its lock and posts a first rotation. That rotation copies four entries into
 * visibleApps and builds the item row with initResources, and only then is ready set. Download,
 * install and update callbacks refresh the matching item's state through updateAppItems, which
 * posts the work to the top activity.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.DeskTopRecommandGameListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.priravan.market.ui.holder.UserDownOtherHolder;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.RecentGameStore;
import unnamed.StringUtils;
import unnamed.StatsReporter;
import unnamed.AppSettings;

public class ShortBarActivity extends MarketBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, AppManager.AppUpdateListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
    /**
     * Adapter for the recent-games grid. onResume also checks it to tell whether handleBackKey has
     * already set up the views.
     */
    private RecentGamesAdapter recentAdapter;

    private TextView rotateButton;
    private EditText searchEdit;
    private TextView searchButton;
    private LinearLayout appContainer;

    /**
     * Root of the popup. The blank-space button and back hide it, and the last grid cell shows it
     * once ready is true.
     */
    private View popupView;

    /**
     * Recent games shown in the grid, capped at eleven by loadRecentGames and refilled in place so
     * the adapter keeps reading the same list.
     */
    private List<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>();
    private LayoutInflater inflater = null;
    private PackageManager packageManager;

    /**
     * Recommended apps filled by the background request. It is also the lock shared by that
     * request and the rotation.
     */
    private List<AppInfo> allApps = new ArrayList<AppInfo>();
    // 轮转的位置
    private int rotateOffset = 0;
    /**
     * The apps currently shown in the row, rebuilt by each rotation. Their order sets each item's
     * position.
     */
    private List<AppInfo> visibleApps = new ArrayList<AppInfo>(4);

    /**
     * Holders for the row, indexed like visibleApps and kept across rotations so existing views
     * are reused and only missing ones are created.
     */
    private List<UserDownOtherHolder> appItemViews;
    private boolean dismissed = false;

    /**
     * Becomes true once initResources has built the row. Until then the "all apps" cell ignores
     * clicks.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_menu);
        // Runs first so the grid adapter created in handleBackKey already has data.
        loadRecentGames();
        packageManager = getPackageManager();
        inflater = getLayoutInflater();

        // Finds and wires every view, so it must run after setContentView and before the
        // background task posts the rotation that uses rotateButton and appContainer.
        handleBackKey();
        // The desktop recommended games fill allApps off the UI thread; the first rotation then
        // builds the item row, and only after that does the "all apps" cell open the popup.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The rotation copies from allApps under the same lock, so its copy step waits
                // until the request has finished filling the list.
                synchronized (allApps) {
                    new DeskTopRecommandGameListProtocol(ShortBarActivity.this).setInput(0, 20)
                            .setOutput(allApps).request();
                }
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Acts as a rotate-button click on the UI thread. If fewer than four apps
                        // arrived, the rotation returns early, initResources never runs and ready
                        // stays false.
                        onClick(rotateButton);
                    }
                });
            }
        });
        // Uses the same animation for entering and leaving.
        overridePendingTransition(R.anim.no_bar_animation, R.anim.no_bar_animation);

        EventLogger.getInstance(this).logEvent("DESK_FLODER", 1);
    }

    /**
     * Rebuilds the app row from visibleApps, reusing holders by index. It returns at once when
     * appContainer has not been found yet.
     */
    private synchronized void initResources() {
        if (appContainer == null) {
            return;
        }
        // Views are detached and re-added in visibleApps order, so a rotation keeps the holder
        // objects but binds each one to a new app.
        appContainer.removeAllViews();

        if (appItemViews == null) {
            appItemViews = new ArrayList<UserDownOtherHolder>();
        }
        int oldSize = appItemViews.size();
        for (int i = 0; i < visibleApps.size(); ++i) {
            AppInfo info = visibleApps.get(i);
            UserDownOtherHolder gameAds = null;
            // An index below the old count reuses that holder. Past it, a new holder gets its
            // click handler and is added, so appItemViews grows to the largest row ever built.
            if (i < oldSize) {
                gameAds = appItemViews.get(i);
            } else {
                gameAds = new UserDownOtherHolder(this, info, 3, null) {
                    @Override
                    protected int getOperationClickNode(int actionId) {
                        int resId = super.getOperationClickNode(actionId);
                        switch (actionId) {
                            case 0:
                                resId = 33685506;
                                break;
                            case 5:
                                resId = 33685507;
                            default:
                                break;
                        }
                        return resId;
                    }
                };

                gameAds.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The root's tag is its own holder (set below), so a click reads whichever
                        // AppInfo was bound last rather than the one captured when the holder was
                        // created.
                        Object obj = v.getTag();
                        if (obj != null && obj instanceof UserDownOtherHolder) {
                            AppInfo info = (AppInfo) ((UserDownOtherHolder) obj).getData();
                            if (info == null)
                                return;

                            // Opens the app's details with data type 6 through launchWithMainTab,
                            // so MainActivity hosts it when it is running.
                            Intent intent = new Intent(ShortBarActivity.this, AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 6);
                            intent.putExtra("EXTRA_DATA", info);
                            intent.putExtra("EXTRA_BACK2PARENT", true);
                            launchWithMainTab(intent);
                        }
                    }
                });
                gameAds.getRootView().setTag(gameAds);
                appItemViews.add(gameAds);
            }

            // Each item gets the fixed item width with weight 1, so any extra row width is shared
            // evenly among the items.
            int itemWidth = getDimenPixelSize(R.dimen.item_shortbar_width);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            appContainer.addView(gameAds.getRootView(), lp);

            // Position and data are bound before refreshState(null), so the state redraw uses the
            // newly assigned app. The same index i also becomes its source position.
            info.setSrcPosition(i);
            gameAds.setPosition(i);
            gameAds.setData(info);
            gameAds.setAppNameColor(getThemeColor(R.color.shortbar_app_progress));
            gameAds.setAppNameText(info.getAppName());
            gameAds.setAppNameSize(0, getDimenPixelSize(R.dimen.txt_main_name_size));
            gameAds.refreshState(null);
        }
        // Set only after the loop, so the "all apps" cell stays inert until a full row exists.
        ready.set(true);
    }

    /**
     * Refreshes only the first holder whose app id matches, passing no state value.
     */
    private void refreshItemById(long id) {
        updateAppItems(id, null, false);
    }

    /**
     * Finds holders whose AppInfo aid equals id, or every holder when all is true, and posts
     * refreshState(action) to the top activity. Without all it stops after the first match. It
     * does nothing before the row exists or when there is no top activity.
     */
    private void updateAppItems(long id, Integer action, boolean all) {
        MarketBaseActivity activity = getTopActivity();
        if (activity == null || appContainer == null || appItemViews == null) {
            return;
        }
        for (final UserDownOtherHolder item : appItemViews) {
            AppInfo info = (AppInfo) item.getData();
            if (info.getAid() == id || all) {
                final Integer state = action;
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh runs later, so appContainer is checked again at that point.
                        if (appContainer == null) {
                            return;
                        }
                        item.refreshState(state);
                    }
                });
                if (!all) break;
            }
        }
    }

    /**
     * Finds and wires all views of the layout: the search box and button, the recent-games grid,
     * the close, my-apps, blank-space and rotate buttons, and the popup. It then sizes the main
     * frame to the screen.
     */
    @SuppressLint("NewApi")
    private void handleBackKey() {
        searchEdit = (EditText) findViewById(R.id.search_keywords_edit);
        searchEdit.clearFocus();
        searchEdit.setOnEditorActionListener(this);
        searchButton = (TextView) findViewById(R.id.search_button);
        searchButton.setBackgroundDrawable(getThemeDrawable(R.drawable.button_highlight));
        searchButton.setOnClickListener(this);
        searchButton.setTextColor(getThemeColorStateList(R.color.txt_btn_search_with_bg));

        GridView gridview = (GridView) findViewById(R.id.gridview);
        View quitBtn = findViewById(R.id.close_btn);
        quitBtn.setOnClickListener(this);
        recentAdapter = new RecentGamesAdapter();
        gridview.setAdapter(recentAdapter);
        gridview.setSelector(getDrawableRes(R.drawable.drawable_short_cut_selector));
        gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for move events consumes them before the grid handles them,
                // so dragging does not scroll it. Down and up events still reach the grid, so taps
                // become item clicks.
                return (MotionEvent.ACTION_MOVE == event.getAction());
            }
        });

        gridview.setStretchMode(GridView.STRETCH_SPACING);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the game count are recent games. The one extra position the
                // adapter adds is the "all apps" cell.
                if (position < recentGames.size()) {
                    RecentGameInfo rgi = recentGames.get(position);
                    StatsReporter.report(33685505L);

                    // Pinned games open AppUpdateActivity for their package in a new task. Other
                    // games are launched directly with their aid and logged.
                    if (rgi.isPinned()) {
                        Intent intent = new Intent();
                        intent.setClass(ShortBarActivity.this, AppUpdateActivity.class);
                        intent.putExtra("UPDATE_PKG", rgi.getPackageName());
                        intent.putExtra("IS_FROM_SHORTBAR", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        launchAppTracked(rgi.getPackageName(), rgi.getAid());
                        EventLogger.getInstance(ShortBarActivity.this).logEvent("DESK_FLODER", 2);
                    }
                } else if (ready.get()) {
                    // Ignored until ready is true, so the popup never opens before the row has
                    // been built.
                    popupView.setVisibility(View.VISIBLE);
                }
            }
        });
        View myAppsBtn = findViewById(R.id.my_apps_btn);
        myAppsBtn.setOnClickListener(this);
        popupView = findViewById(R.id.popup_root_view);
        final LinearLayout menuMainFrame = (LinearLayout) findViewById(R.id.menu_main_frame);
        View blankSpaceBtn = findViewById(R.id.popup_blank_space_btn);

        blankSpaceBtn.setOnClickListener(this);
        appContainer = (LinearLayout) findViewById(R.id.app_container);

        this.rotateButton = (TextView) findViewById(R.id.rotate_button);
        rotateButton.setText(getString(R.string.desk_announce));
        rotateButton.setTextColor(this.getThemeColorStateList(R.color.game_pop_menu_btn_txt));
        rotateButton.setBackgroundDrawable(this.getDrawableRes(R.drawable.game_pop_menu_btn_bg_selector));
        rotateButton.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ViewGroup.LayoutParams p = menuMainFrame.getLayoutParams();
        // The frame width is 96.5% of the screen, truncated: a 1080-pixel-wide screen gives
        // 1042.2, so 1042 pixels.
        p.width = (int) (dm.widthPixels * .965);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        menuMainFrame.setLayoutParams(p);
    }

    /**
     * Clears recentGames and copies in at most the first eleven games from the store. For 15
     * stored games, entries 0 to 10 are kept, and with the "all apps" cell the grid shows twelve
     * cells.
     */
    private void loadRecentGames() {
        List<RecentGameInfo> gamesList = RecentGameStore.getInstance(this).getRecentGames();

        recentGames.clear();

        if (gamesList.size() > 11) {
            recentGames.addAll(gamesList.subList(0, 11));
        } else {
            recentGames.addAll(gamesList);
        }
    }

    // 抽屉
    class RecentGamesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One more cell than there are games; the last position is the "all apps" cell.
            return recentGames.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return recentGames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a recycled or newly inflated cell. A game cell gets its installed icon at 90 by 90
         * pixels and its name; the last position gets the all-apps icon and label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Drawable d = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.recent_game_drawer_item_layout, null);
            }

            ImageView iconView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            View statusView = convertView.findViewById(R.id.status);
            // Hidden on every bind because views are recycled. It is shown again only for a pinned
            // game whose icon loaded.
            statusView.setVisibility(View.GONE);
            TextView labelView = (TextView) convertView.findViewById(R.id.label);

            if (position < recentGames.size()) {
                RecentGameInfo rgi = (RecentGameInfo) getItem(position);
                try {
                    // When the package is not installed, NameNotFoundException leaves d null and
                    // no icon is set.
                    d = packageManager.getApplicationIcon(rgi.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (null != d) {
                    // A BitmapDrawable icon is copied. Other drawable types are drawn onto a
                    // new bitmap.
                    Bitmap bitmap;
                    if (d instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) d).getBitmap();
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        d.setBounds(0, 0, 90, 90);
                        d.draw(canvas);
                    }

                    // Both branches end at 90 by 90 pixels, scaled without filtering; for example,
                    // a 144-pixel bitmap icon is shrunk to 90.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, false);

                    if (rgi.isPinned()) {
                        statusView.setVisibility(View.VISIBLE);
                    }

                    iconView.setImageBitmap(bitmap);
                }
                labelView.setText(rgi.getAppName());
            } else {
                iconView.setImageResource(R.drawable.short_cut_all_screen);
                labelView.setText(getString(R.string.sug_selector_all_app));
            }
            return convertView;
        }
    }

    /**
     * On each resume after the views exist, reloads recent games and refreshes the grid. It also
     * registers for download, install and update callbacks, which onDestroy removes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (recentAdapter != null) {
            loadRecentGames();
            notifyAdapterChanged(recentAdapter);
        }
        DownloadManager.getInstance((Context) this).registerDownloadObserver(this);
        DownloadManager.getInstance((Context) this).registerInstallObserver(this);
        AppManager.getInstance((Context) this).addListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.dismissed = true;
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance((Context) this).unregisterDownloadObserver(this);
        DownloadManager.getInstance((Context) this).unregisterInstallObserver(this);
        AppManager.getInstance((Context) this).removeListener(this);
        super.onDestroy();
    }

    /**
     * Back first closes the popup when it is visible and reports the event as handled. The default
     * exit runs only when the popup is hidden.
     */
    @Override
    protected boolean exitToParent() {
        if (popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.GONE);
            return true;
        } else {
            return super.exitToParent();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware search key runs the same action as the search button.
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            onClick(searchButton);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles only the keyboard search action: it hides the keyboard and, for the keywords
        // box, runs the search button's action. Other actions return false so they get default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            if (v.getId() == R.id.search_keywords_edit) {
                onClick(searchButton);
            }
            return true;
        }
        return false;
    }

    /**
     * When MainActivity is alive and not finishing, wraps the intent as a child of a MainActivity
     * intent at tab 0, page 0, so the target opens inside the main screen. Otherwise it starts the
     * intent alone in a new task with the back-to-parent flag.
     */
    private void launchWithMainTab(Intent intent) {
        if (MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
            Intent mainIntent = new Intent(ShortBarActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mainIntent.putExtra("TAB_INDEX", 0);
            mainIntent.putExtra("PAGE_INDEX", 0);
            mainIntent.putExtra("EXTRA_CHILD_INTENT", intent);

            Intent i = new Intent();
            i.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.launchWithIntent(ShortBarActivity.this, i);
        } else {
            intent.putExtra("EXTRA_BACK2PARENT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    }

    /**
     * Dispatches by view id. onCreate also calls it with rotateButton, and onKeyUp and
     * onEditorAction call it with searchButton.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.popup_blank_space_btn:
                popupView.setVisibility(View.GONE);
                break;
            case R.id.rotate_button:
                // With fewer than four apps no rotation happens, and visibleApps and the row stay
                // as they were.
                if (allApps.size() < 4) {
                    return;
                }
                synchronized (allApps) {
                    // size here is the count. For example, with 6 apps, size is 6. Offset 0
                    // takes apps 0 to 3 and sets the next offset to 4. Offset 4 takes apps 4
                    // and 5, then 0 and 1, and sets the next offset to 2.
                    int size = allApps.size();
                    int end = 3;
                    visibleApps.clear();
                    // 取接下来的四个，到末尾时从头补齐
                    if (rotateOffset < size - 3) {
                        end = rotateOffset + 4;
                        visibleApps.addAll(allApps.subList(rotateOffset, end));
                    } else if (rotateOffset < size - 2) {
                        end = rotateOffset + 3;
                        visibleApps.addAll(allApps.subList(rotateOffset, end));
                        visibleApps.add(allApps.get(0));
                        end = 1;
                    } else if (rotateOffset < size - 1) {
                        end = rotateOffset + 2;
                        visibleApps.addAll(allApps.subList(rotateOffset, end));
                        visibleApps.addAll(allApps.subList(0, 2));
                        end = 2;
                    } else if (rotateOffset < size) {
                        end = rotateOffset + 1;
                        visibleApps.addAll(allApps.subList(rotateOffset, end));
                        visibleApps.addAll(allApps.subList(0, 3));
                        end = 3;
                    } else {
                        visibleApps.addAll(allApps.subList(0, 4));
                        end = 4;
                    }

                    rotateOffset = end;
                    // Rebuilds the row while still holding the allApps lock.
                    initResources();
                }
                break;
            case R.id.my_apps_btn:
                // Opens MainActivity on tab 2 through launchWithIntent, with extras to force the
                // tab switch, close the menu and clear the top.
                StatsReporter.report(13631488L);
                Intent intent = new Intent(ShortBarActivity.this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 2);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("EXTRA_CLOSE_MENU", true);
                intent.putExtra("EXTRA_CLEAR_TOP", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent i = new Intent();
                i.putExtra("EXTRA_MAIN_INTENT", intent);
                MainActivity.launchWithIntent(this, i);

                break;
            case R.id.search_button:
                EventLogger.getInstance(this).logEvent("DESK_FLODER", 3);
                StatsReporter.report(33685508L);
                // Concatenation turns the editable text into a String. Text with content goes
                // under SEARCH_KEYWORDS; any other value goes under EXTRA_SEARCH_PARAMS.
                String params = searchEdit.getEditableText() + "";
                Intent searchIntent = new Intent(ShortBarActivity.this, SearchActivityFromMain.class);
                if (StringUtils.hasText((CharSequence) params)) {
                    searchIntent.putExtra("SEARCH_KEYWORDS", params);
                } else {
                    searchIntent.putExtra("EXTRA_SEARCH_PARAMS", params);
                }
                searchIntent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
                launchWithMainTab(searchIntent);
                break;
            default:
                break;
        }
    }

	@Override
	public void onInstallStart(long taskId) {
		if (this == null || this.isFinishing()) {
			return;
		}
        // Install callbacks refresh only the holder whose app id equals the task id.
        refreshItemById(taskId);
	}

	@Override
	public void onInstallCancel(long taskId) {
		if (this == null || this.isFinishing()) {
			return;
		}

        refreshItemById(taskId);
	}

	@Override
	public void onInstallEnd(long id, boolean delFile) {
		if (this == null || this.isFinishing()) {
			return;
		}

        refreshItemById(id);
	}

	@Override
	public void onDownloadProgressed(long id, long current, long total) {
		if (this == null || this.isFinishing()) {
			return;
		}

        // Runs on each progress step and refreshes the matching holder without a state value.
        refreshItemById(id);
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int state, int reason) {
		if (this == null || this.isFinishing()) {
			return;
		}

        // State 5 is skipped while the root quick-install setting is on.
        if (AppSettings.getInstance(this).isRootQuickInstall()
                && 5 == state) {
            return;
        }

        // Only the first id is used, and state is passed on to refreshState.
        if (ids.length > 0) {
            long aid = ids[0];
            updateAppItems(aid, state, false);
        }
	}

	@Override
	public void onDownloadCreated(DownloadInfo taskInfo) {
		if (this == null || this.isFinishing()) {
			return;
		}

        // The new task is matched by its app id.
        refreshItemById(taskInfo.getAid());
	}

	@Override
	public void onUpdateChecked(int code, int count, String detailUrl,
			boolean forceUpdate) {
		if (this == null || this.isFinishing()) {
			return;
		}
        // Every update check refreshes all holders; the id 0 is ignored because all is true.
        updateAppItems(0, null, true);
	}

	@Override
	public void onInformingCountChanged(int count) {
		 
	}

    @Override
    public void onDownloadDeleted(long[] ids) {
        if (this == null || this.isFinishing()) {
            return;
        }

        // Only the first deleted id is refreshed.
        if (ids.length > 0) {
            long id = ids[0];
            refreshItemById(id);
        }
    }
}
