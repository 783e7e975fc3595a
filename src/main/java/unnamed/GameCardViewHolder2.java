/*
 * Recycler view holder for one game card. bind fills in the name and an online count, wires the
 * click to launch and report the game, pushes position and theme data into the GameItemView, and
 * defers icon loading. The icon loads at most once per bind, when ViewUtil.isVisibleOnScreen
 * accepts the card at threshold 0.1f, either on the post made from bind or on a later
 * ReloadCallbackHub notification. recycle unregisters that listener and clears the icon.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.common.view.GameItemView;
import com.cmcm.cmgame.common.view.MaskLoadingView;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.FirstPacketManager;

public class GameCardViewHolder2 extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private TextView onlineView;
    private MaskLoadingView loadingView;

    private GameItemView gameItemView;
    private GameInfo gameInfo;
    private CubeContext tabProvider;

    /**
     * These indices keep their last values across binds, so a GameInfo without a point reuses the
     * previous card's indices.
     */
    private int recycleX = 0;
    private int recycleY = 0;
    private String theme = "";
    /**
     * True means the icon is still pending; loadIconIfVisible sets it false once it starts a load.
     */
    private boolean iconLoaded = true;
    private Handler handler;

    public GameCardViewHolder2(@NonNull View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(ResourceIds.IdRes.cmgame_sdk_gameIconIv);
        nameView = (TextView) itemView.findViewById(ResourceIds.IdRes.cmgame_sdk_gameNameTv);
        onlineView = (TextView) itemView.findViewById(ResourceIds.IdRes.cmgame_sdk_onlineNumTv);
        loadingView = (MaskLoadingView) itemView.findViewById(ResourceIds.IdRes.mask_view);
        gameItemView = (GameItemView) itemView;
        handler = new Handler(Looper.getMainLooper());
    }

    public void bind(final GameInfo info) {
        // Resetting the pending flag first lets a rebind load the new icon even if the previous
        // card's icon had already loaded.
        iconLoaded = true;
        this.gameInfo = info;
        // A null info returns before any view is updated, so the previous card's text and click
        // listener remain on the view.
        if (info == null) {
            return;
        }
        nameView.setText(info.getName());

        // OnlineNumUtil.getOnlineNum receives the game id and a value from randomIntRange(10000,
        // 20000); RandomUtil.randomInt(50) is added to its result, and the sum is saved back and
        // shown.
        int onlineNum = OnlineNumUtil.getOnlineNum(info.getGameId(), RandomUtil.randomIntRange(10000, 20000))
                + RandomUtil.randomInt(50);
        OnlineNumUtil.saveOnlineNum(info.getGameId(), onlineNum);
        onlineView.setText(String.format(onlineView.getResources().getString(
                ResourceIds.StringIds.cmgame_sdk_format_online_num), onlineNum));
        onlineView.setVisibility(View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A game without a name is not launched, but the click is still reported; a fast
                // repeat click returns early and skips the report as well.
                if (!TextUtils.isEmpty(info.getName())) {
                    if (GameLauncher.isFastClick()) {
                        return;
                    } else {
                        launchGame(v.getContext());
                    }
                }
                reportClick();
            }
        });

        // applyGameItem reads gameInfo and the tab provider, so both must already be set; the
        // listener is registered before the icon post so that reload notifications can also
        // trigger the load.
        applyGameItem();
        postItemView();
        registerListener();

        scheduleIconLoad();
    }

    /**
     * Posting to the main looper runs the visibility check after the current message, not inside
     * bind itself.
     */
    private void scheduleIconLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadIconIfVisible();
            }
        });
    }

    private void loadIconIfVisible() {
        Context context = iconView.getContext();
        // Loading is skipped when ActivityUtil reports the hosting activity as dead.
        if (context instanceof Activity) {
            if (ActivityUtil.isActivityDead((Activity) context)) {
                return;
            }
        }
        if (iconLoaded && ViewUtil.isVisibleOnScreen(itemView, 0.1f)) {
            iconLoaded = false;
            ImageLoader3.loadImage(context, gameInfo.getIconUrl(), iconView, ResourceIds.DrawableRes.cmgame_sdk_default_loading_game);
        }
    }

    /**
     * Reload notifications retry the icon only while a game is bound; the iconLoaded flag keeps a
     * card whose icon already loaded from loading it again.
     */
    private ReloadCallbackHub.ReloadCallback stateListener = new ReloadCallbackHub.ReloadCallback() {
        @Override
        public void onReload() {
            if (iconView != null && gameInfo != null) {
                loadIconIfVisible();
            }
        }
    };

    private void registerListener() {
        ReloadCallbackHub.getInstance().addListener(stateListener);
    }

    private void unregisterListener() {
        ReloadCallbackHub.getInstance().removeListener(stateListener);
    }

    private void postItemView() {
        itemView.post(new Runnable() {
            @Override
            public void run() {
                gameItemView.a();
            }
        });
    }

    private void applyGameItem() {
        gameItemView.setGameInfo(gameInfo);
        gameItemView.setThemeName(theme);
        gameItemView.setStyleVer("v4");
        gameItemView.setTabId(tabProvider.getTabId());
        Point point = gameInfo.getPoint();
        if (point != null) {
            // The point's x fills recycleY and its y fills recycleX, and these values are what
            // reach GameItemView and the reports.
            recycleY = point.x;
            recycleX = point.y;
        }
        gameItemView.setRecycleViewIndexX(recycleX);
        gameItemView.setRecycleViewIndexY(recycleY);
    }

    void launchGame(Context context) {
        // The start time and the loading stat are recorded before the loading-view check, so they
        // are set even when that check returns early.
        LaunchTracker.getInstance().setStartTime(System.currentTimeMillis());
        new MagicCubeActiveStat().report("section_home_game_loading", "a");
        if (loadingView.isShown() && loadingView.a()) {
            return;
        }
        FirstPacketManager manager = new FirstPacketManager(context);
        manager.a(gameInfo.getH5Game().getH5_game_url());
        // When both FirstPacketManager checks pass, the game starts only from the finish callback,
        // whether succ is true or false; otherwise it starts at once with first-packet-ready set
        // to false.
        if (manager.a() && manager.b()) {
            manager.a(gameInfo.getH5Game().getH5_game_url(), new FirstPacketManager.OnLoadFinishCallback() {

                @Override
                public void onProgress(final int progress) {
                    Log.d("GameHolder", "onProgress: " + progress);
                    // Each progress value is posted to the loading view, so setProgress runs on
                    // that view's UI thread.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setProgress(progress);
                        }
                    });
                }

                @Override
                public void finish(boolean succ) {
                    loadingView.b();
                    LaunchTracker.getInstance().setFirstPacketReady(true);
                    com.cmcm.cmgame.report.do_.do__2 reportInfo = new com.cmcm.cmgame.report.do_.do__2(
                            "hp_list", theme, "v4", recycleX, recycleY);
                    GameLauncher.startGame(gameInfo, reportInfo);
                }
            });

        } else {
            LaunchTracker.getInstance().setFirstPacketReady(false);
            com.cmcm.cmgame.report.do_.do__2 reportInfo = new com.cmcm.cmgame.report.do_.do__2(
                    "hp_list", theme, "v4", recycleX, recycleY);
            GameLauncher.startGame(gameInfo, reportInfo);
        }
    }

    private void reportClick() {
        new GameMainStat().reportGameDetail(3, gameInfo.getName(), recycleX, recycleY,
                GameMainStat.join(gameInfo.getTypeTagList()), theme, 0, 1,
                tabProvider.getTabId());
        com.cmcm.cmgame.report.do_.a().b(gameInfo.getGameId(), "", gameInfo.getTypeTagList(), "hp_list",
                theme, "v4", recycleX, recycleY);
    }

    /**
     * Call this when the holder is recycled so that stateListener stops receiving reloads;
     * resetting the flag lets the next bind load an icon.
     */
    public void recycle() {
        unregisterListener();
        iconView.setImageBitmap(null);
        this.iconLoaded = true;
    }

    /**
     * applyGameItem and reportClick read this without a null check, so it must be set before bind.
     */
    public void setTabProvider(CubeContext tabProvider) {
        this.tabProvider = tabProvider;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
